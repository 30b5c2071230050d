package com.garvario.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tools.garvario.HistroyGrouponActivity;
import com.tools.garvario.ImageGridActivity;
import com.tools.garvario.R;
import com.tools.garvario.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

import host.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The group-buy screens, each started with the extras the program sends, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GrouponScreensTest {

	@BeforeClass
	public static void server() throws Exception {
		backend.StubServer.start();
	}

	private static Intent intent(Class<?> type, Bundle extras) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
	}

	/** The home tile (GrouponEntryListener) sends an empty bundle: one row per shopping shop of 广州. */
	@Test
	public void dealsHomeListsTheCityShopsOnePerRow() {
		GrouponHdrActivity a = Robolectric.buildActivity(GrouponHdrActivity.class,
				intent(GrouponHdrActivity.class, new Bundle())).setup().get();
		assertTrue(App.waitFor(() -> a.adapter.getCount() > 0, 15000));
		assertEquals(6, a.items.size());
		String first = AppUtils.getInstance().toText(((Map) a.items.get(0)).get("shopname"));
		assertEquals("天河城服饰", first);
		for (Object row : a.items)
			assertFalse("陶陶居".equals(((Map) row).get("shopname")));
	}

	/** A pull to refresh after a load-more shows the new page 1 in place of the list. */
	@Test
	public void pullToRefreshAfterLoadMoreShowsPageOneOnce() throws Exception {
		org.robolectric.android.controller.ActivityController<GrouponHdrActivity> controller = Robolectric
				.buildActivity(GrouponHdrActivity.class, intent(GrouponHdrActivity.class, new Bundle()));
		GrouponHdrActivity a = controller.get();
		// The first page's background refresh of page 1 lands first, so it can't reset the paging
		// in the middle of the load-more below.
		final com.garvario.util.RequestExecutor.RequestListener update = a.updateListener;
		final boolean[] refreshed = { false };
		a.updateListener = new com.garvario.util.RequestExecutor.RequestListener() {
			public void onResult(String url, String data) {
				update.onResult(url, data);
				refreshed[0] = true;
			}

			public void onFinished() {
				update.onFinished();
			}
		};
		controller.setup();
		assertTrue(App.waitFor(() -> a.adapter.getCount() > 0 && refreshed[0], 15000));
		int pageOne = a.items.size();
		a.loadMore();
		assertTrue(App.waitFor(() -> a.pageNumber == 3, 15000));
		String url = a.buildUrl(1);
		String reply;
		try (java.io.InputStream in = new java.net.URL(new java.net.URI(url).toASCIIString()).openStream()) {
			reply = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
		a.updateListener.onResult(url, reply);
		assertEquals(pageOne, a.items.size());
	}

	/** A shop row (DiscountShopClickListener) opens its deals by sales; a row tap records the visit and opens the deal. */
	@Test
	public void shopDealsListAndVisitIsRecorded() {
		Bundle b = new Bundle();
		b.putString("mainGroupon", "N");
		b.putString("grouponsortfield", "qsold");
		b.putString("grouponsorttype", "0");
		b.putString("actionBarTitle", "小肥羊火锅");
		b.putString("shopname", "groupon:小肥羊火锅");
		b.putString("ismulti", "N");
		GrouponActivity a = Robolectric.buildActivity(GrouponActivity.class, intent(GrouponActivity.class, b)).setup().get();
		assertTrue(App.waitFor(() -> a.listAdapter.getCount() > 0, 15000));
		assertEquals(2, a.listAdapter.getCount());
		Map first = (Map) a.listAdapter.getItem(0), second = (Map) a.listAdapter.getItem(1);
		assertTrue(AppUtils.getInstance().toInt(first.get("quantitysold")) >= AppUtils.getInstance().toInt(second.get("quantitysold")));

		View row = a.listAdapter.getView(0, null, a.listView);
		row.findViewById(R.id.shopcontent).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GrouponInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(first.get("dealmoburl"), next.getStringExtra("dealmoburl"));
		String key = "广州hisGroupon1.2.6";
		assertTrue(App.waitFor(() -> { Map m = a.getPrefMap(key); return m != null && m.containsKey(first.get("dealmoburl")); }, 5000));
	}

	/** The detail of 小肥羊火锅's best seller (a 聚美 deal with 2 photos), opened from its row of the shop's deals. */
	private static GrouponInfoActivity topDealOfXiaofeiyang() {
		Bundle b = new Bundle();
		b.putString("mainGroupon", "N");
		b.putString("grouponsortfield", "qsold");
		b.putString("grouponsorttype", "0");
		b.putString("shopname", "groupon:小肥羊火锅");
		GrouponActivity a = Robolectric.buildActivity(GrouponActivity.class, intent(GrouponActivity.class, b)).setup().get();
		assertTrue(App.waitFor(() -> a.listAdapter.getCount() == 2, 15000));
		a.listAdapter.getView(0, null, a.listView).findViewById(R.id.shopcontent).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(GrouponInfoActivity.class, next).setup().get();
	}

	/** The deal's picture opens the grid of the deal's photos. */
	@Test
	public void dealPictureOpensItsPhotos() {
		GrouponInfoActivity info = topDealOfXiaofeiyang();
		info.findViewById(R.id.imgcontent).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		GridView grid = Robolectric.buildActivity(ImageGridActivity.class, open).setup().get().findViewById(R.id.gridView);
		assertTrue(App.waitFor(() -> grid.getAdapter().getCount() == 2, 10000));
	}

	/** A 聚美 deal's page opens under its site's title. */
	@Test
	public void jumeiDealPageHasItsSiteTitle() {
		topDealOfXiaofeiyang().findViewById(R.id.btn1).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("聚美团购", web.getStringExtra("actionBarTitle"));
	}

	/** Once the deal's picture shows, Weibo from the detail's share row signs in and posts the deal with that picture. */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void sharingADealToWeiboPostsItsPicture() {
		Bundle b = new Bundle();
		b.putString("mainGroupon", "N");
		b.putString("shopname", "groupon:天河城服饰");
		GrouponActivity list = Robolectric.buildActivity(GrouponActivity.class, intent(GrouponActivity.class, b)).setup().get();
		assertTrue(App.waitFor(() -> list.listAdapter.getCount() > 0, 15000));
		list.listAdapter.getView(0, null, list.listView).findViewById(R.id.shopcontent).performClick();
		GrouponInfoActivity a = Robolectric.buildActivity(GrouponInfoActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		ImageView picture = a.findViewById(R.id.imgcontent);
		// The picture shows (fading in, or at once from the memory cache) in place of the loading image.
		assertTrue(App.waitFor(() -> picture.getDrawable() instanceof TransitionDrawable
				|| picture.getDrawable().getClass() == BitmapDrawable.class, 15000));
		a.findViewById(R.id.sharesina).performClick();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		WebView web = page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://sns.whalecloud.com/sina2/callback?code=d1", null);
		String title = AppUtils.getInstance().toText(((Map) list.listAdapter.getItem(0)).get("title"));
		assertTrue(App.waitFor(() -> socialPosts().asList().stream().map(JsonElement::getAsJsonObject)
				.anyMatch(p -> p.get("path").getAsString().equals("/2/statuses/upload.json")
						&& p.get("text").getAsString().contains(title) && p.get("pic").getAsString().equals("true")), 15000));
	}

	/** The stand-in's Weibo/QQ posts: its data store lives in the system class loader, beside the server. */
	private static JsonArray socialPosts() {
		try {
			return JsonParser.parseString(String.valueOf(Class.forName("backend.Data", true, ClassLoader.getSystemClassLoader())
					.getMethod("list", String.class, String.class).invoke(null, "profile_social", "posts"))).getAsJsonArray();
		} catch (Exception e) {
			return new JsonArray(); // read while the server added a post
		}
	}

	/** A deal's detail: its package text and the comments of its site's deal. */
	@Test
	public void dealDetailShowsPackageAndComments() {
		Map deal = new HashMap();
		deal.put("id", "1001");
		deal.put("title", "天河城服饰：秋冬外套");
		deal.put("tips", "<ul><li>需提前一天预约</li></ul>");
		deal.put("enddate", "2027-03-28");
		deal.put("price", "50");
		deal.put("value", "99");
		deal.put("dealmoburl", "http://m.jumei.com/jmshop/deal/1001.html");
		deal.put("shopname", "天河城服饰");
		deal.put("siteid", "3");
		deal.put("webid", "10010");
		deal.put("sitename", "聚美");
		deal.put("uid", "shop101");
		Bundle b = new Bundle();
		AppUtils.getInstance().putGrouponExtras((HashMap) deal, b, "rt_groupon广州", "");
		GrouponInfoActivity a = Robolectric.buildActivity(GrouponInfoActivity.class, intent(GrouponInfoActivity.class, b)).setup().get();
		TextView more = a.findViewById(R.id.prevcommmore);
		assertTrue(App.waitFor(() -> more.getText().toString().contains("2"), 15000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tcgroupon).getVisibility());
		assertEquals("去聚美网", ((TextView) a.findViewById(R.id.btn1)).getText().toString());
	}

	/** DiscountActivity (declared for the host) opens both tabs: the deals search and the history. */
	@Test
	public void discountHostOpensBothTabs() {
		Bundle b = new Bundle();
		b.putString("searchwd", "火锅");
		DiscountActivity a = Robolectric.buildActivity(DiscountActivity.class, intent(DiscountActivity.class, b)).setup().get();
		a.findViewById(R.id.top_radio_button1).performClick();
		assertEquals(1, a.getTabHost().getCurrentTab());
		assertNotNull(a.getLocalActivityManager().getActivity("1"));
		assertEquals(HistroyGrouponActivity.class, a.getLocalActivityManager().getActivity("1").getClass());
	}

	/** The admin's long press on a shop picture (pref "" = 1000000000) moves the shop to the chosen category. */
	@Test
	public void adminLongPressUpdatesTheShopCategory() throws Exception {
		AppUtils.getInstance().putPrefString("", "1000000000");
		GrouponHdrActivity a = Robolectric.buildActivity(GrouponHdrActivity.class,
				intent(GrouponHdrActivity.class, new Bundle())).setup().get();
		assertTrue(App.waitFor(() -> a.adapter.getCount() > 0, 15000));
		View row = a.adapter.getView(0, null, a.listView);
		row.findViewById(R.id.simg).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		String url = "http://www.tuan.example/mobTuanHdr.html?city=广州&type=购物&subtype=服装鞋帽&ppage=1";
		assertTrue(App.waitFor(() -> fetch(url).contains("天河城服饰"), 10000));
		AppUtils.getInstance().putPrefString("", "");
	}

	private static String fetch(String url) {
		try (java.io.InputStream in = new java.net.URL(new java.net.URI(url).toASCIIString()).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** A search (LifeSearchActivity, grid mode) with exactly one deal opens that deal at once and closes. */
	@Test
	public void searchWithOneDealOpensItDirectly() {
		Bundle b = new Bundle();
		b.putString("searchwd", "单肩包");
		b.putString("isAddr", "Y");
		b.putString("ismulti", "Y");
		GrouponActivity a = Robolectric.buildActivity(GrouponActivity.class, intent(GrouponActivity.class, b)).setup().get();
		assertTrue(App.waitFor(a::isFinishing, 15000));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GrouponInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("北京路鞋城", next.getStringExtra("shopname"));
	}

	/** A deals search from the search screen keeps its word as the list's title once the deals are shown. */
	@Test
	public void searchResultsKeepTheWordAsTitle() {
		Bundle b = new Bundle();
		b.putString("suggtype", "groupon");
		com.garvario.life.LifeSearchActivity search = Robolectric.buildActivity(com.garvario.life.LifeSearchActivity.class,
				intent(com.garvario.life.LifeSearchActivity.class, b)).setup().get();
		((android.widget.EditText) search.findViewById(R.id.et_words)).setText("蓝牙耳机");
		search.findViewById(R.id.search).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		GrouponActivity a = Robolectric.buildActivity(GrouponActivity.class, open).setup().get();
		assertTrue(App.waitFor(() -> a.mainCount == 2 && App.requestsIdle(), 15000));
		TextView title = (TextView) ((android.view.ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(1);
		assertEquals("蓝牙耳机", title.getText().toString());
	}

	/** A history group's child opens the one-tab wrapper; its tab gets the deal's site fields, and 历史 opens the history. */
	@Test
	public void tabWrapperPassesTheDealOn() {
		HashMap deal = new HashMap();
		deal.put("id", "1001");
		deal.put("title", "天河城服饰：秋冬外套");
		deal.put("tips", "");
		deal.put("dealmoburl", "http://m.jumei.com/jmshop/deal/1001.html");
		deal.put("shopname", "天河城服饰");
		deal.put("siteid", "3");
		deal.put("webid", "10010");
		deal.put("sitename", "聚美");
		GrouponExpandableAdapter adapter = new GrouponExpandableAdapter(RuntimeEnvironment.getApplication(), null);
		new GrouponItemClickListener(adapter, deal).onClick(null);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		GrouponTabActivity tab = Robolectric.buildActivity(GrouponTabActivity.class, open).setup().get();
		android.app.Activity info = tab.getLocalActivityManager().getActivity("0");
		assertEquals("10010", info.getIntent().getStringExtra("webid"));
		assertEquals("去聚美网", ((TextView) info.findViewById(R.id.btn1)).getText().toString());
		tab.new HistoryActionListener().performAction(null);
		assertEquals("com.tools.garvario.HistroyActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Scrolling to the end of the last page asks for nothing more. */
	@Test
	public void noLoadMorePastTheLastPage() {
		Bundle b = new Bundle();
		b.putString("mainGroupon", "N");
		b.putString("grouponsortfield", "qsold");
		b.putString("grouponsorttype", "0");
		b.putString("shopname", "groupon:天河城服饰");
		GrouponActivity a = Robolectric.buildActivity(GrouponActivity.class, intent(GrouponActivity.class, b)).setup().get();
		assertTrue(App.waitFor(() -> a.listAdapter.getCount() == 5, 15000));
		a.pageOffset = a.listAdapter.getCount();
		new GrouponScrollListener(a).onScrollStateChanged(a.listView, 0);
		assertEquals(com.garvario.model.BackgroundTask.TaskStatus.PENDING, a.loadMoreTask.getStatus());
	}
}
