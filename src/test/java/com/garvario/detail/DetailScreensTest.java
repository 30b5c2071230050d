/*
 * Drives the detail screens reached from the lists: a movie with its embedded InfoActivity, the
 * cinemas showing it, one cinema, a city activity and a show. Each test builds its activity with
 * the extras the calling row sends and waits for the loads that complete after setup. It then
 * reads fields and the intents that clicks start. The next and title helpers come from HDTestTest
 * in the same package. setUp starts backend.StubServer and stores city 广州 and switchCity N before
 * every test.
 */
package com.garvario.detail;

import static com.garvario.detail.HDTestTest.next;
import static com.garvario.detail.HDTestTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.InfoActivity;
import com.tools.garvario.MapViewActivity;
import com.tools.garvario.R;
import com.tools.garvario.WebViewActivity;

import host.App;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	@Before
	public void setUp() throws Exception {
		backend.StubServer.start();
		AppUtils.getInstance().putPrefString("city", "广州");
		AppUtils.getInstance().putPrefString("switchCity", "N");
	}

	/**
	 * Reads a view's text by id. The cast fails if the view is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The intent a movie row sends: the InfoActivity tab (modMovie) with its description, and the cinemas. */
	@Test
	public void movieDetail() {
		// The intent a movie row sends. The info tab's rootname is rt_m, then the city, then the
		// date, so 广州 and 2026-12-16 give rt_m广州2026-12-16.
		Intent intent = new Intent().putExtra("type", "modMovie").putExtra("city", "广州").putExtra("date", "2026-12-16")
				.putExtra("movieid", "m1003").putExtra("moviename", "极速追踪").putExtra("movierate", "7.2 分")
				.putExtra("movieimg", "http://image.cityguide.example/movie/m1003.jpg").putExtra("movietype", "动作/犯罪")
				.putExtra("moviedir", "林超").putExtra("movieact", "彭于晏,张静初").putExtra("moviecinema", "今天3家影院放映15场")
				.putExtra("moviedur", "118分钟").putExtra("largeimg", "").putExtra("diffday", -3)
				.putExtra("releasedate", "2026-12-13").putExtra("videoname", "").putExtra("is3d", "Y");
		MovieInfoActivity a = Robolectric.buildActivity(MovieInfoActivity.class, intent).setup().get();
		assertEquals("极速追踪", title(a));
		final InfoActivity info = (InfoActivity) a.getLocalActivityManager().getCurrentActivity();
		assertEquals("rt_m广州2026-12-16", info.getIntent().getStringExtra("rootname"));
		// The screen prefixes the cinema and director extras with their labels.
		assertEquals("影院：今天3家影院放映15场", text(info, R.id.moviecinema));
		assertEquals("导演：林超", text(info, R.id.moviedir));
		// The description is fetched after setup, so it is waited for. Once it is shown, the
		// comment count is checked without a wait.
		assertTrue(App.waitFor(() -> text(info, R.id.desc).startsWith("极速追踪：动作/犯罪影片"), 20000));
		assertEquals("查看全部2条评论", text(info, R.id.prevcommmore));
		// The cinemas row passes the movie id and the requested date on.
		info.findViewById(R.id.rcinema).performClick();
		Intent cinemas = next();
		assertEquals(MovieCinemaActivity.class.getName(), cinemas.getComponent().getClassName());
		assertEquals("m1003", cinemas.getStringExtra("movieid"));
		assertEquals("2026-12-16", cinemas.getStringExtra("date"));
		a.findViewById(R.id.bunmycomm).performClick();
		Intent mine = next();
		// Either class is accepted, so the test holds whichever one the comment button starts. The
		// movie id travels as eventid.
		assertTrue(mine.getComponent().getClassName().matches(".*\\.(SNSCommentActivity|LoginActivity)"));
		assertEquals("m1003", mine.getStringExtra("eventid"));
	}

	/** InfoActivity's cinema intent: the city's cinemas showing the movie, nearest first or cheapest first, one opened. */
	@Test
	public void cinemasShowingAMovie() {
		// The fix is set before the activity exists, so the first list is ordered by distance from
		// it. locate must report success.
		assertTrue(App.locate(23.1260, 113.2700));
		Intent intent = new Intent().putExtra("city", "广州").putExtra("date", "2026-12-16").putExtra("movieid", "m1003")
				.putExtra("moviename", "极速追踪").putExtra("movieimg", "");
		MovieCinemaActivity a = Robolectric.buildActivity(MovieCinemaActivity.class, intent).setup().get();
		assertEquals("播放 极速追踪 的影院", title(a));
		// Runs the main looper's queued work for 200 ms so that location-driven steps can post
		// before the list is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		final ListView list = (ListView) a.findViewById(R.id.list1);
		assertTrue(App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 20000));
		assertEquals("广东省广州市越秀区中山五路", text(a, R.id.address));
		View nearest = list.getAdapter().getView(0, null, list);
		assertEquals("金逸影城（北京路店）", ((TextView) nearest.findViewById(R.id.cname)).getText().toString());
		// The nearest cinema is 30 m from the fix.
		assertEquals("30米", ((TextView) nearest.findViewById(R.id.miles)).getText().toString());
		// The right top button re-sorts by price. Afterwards the last row has no price, and the
		// same cinema still comes first.
		a.findViewById(R.id.top_btn_right).performClick();
		View last = list.getAdapter().getView(2, null, list);
		assertEquals("票价：暂无票价信息", ((TextView) last.findViewById(R.id.coperprice)).getText().toString());
		View cheapest = list.getAdapter().getView(0, null, list);
		cheapest.findViewById(R.id.cname).performClick();
		Intent info = next();
		assertEquals(MovieCinemaInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("金逸影城（北京路店）", info.getStringExtra("name"));
		// The phone extra keeps its label prefix; the cinema screen drops it when shown, as
		// cinemaDetail checks.
		assertEquals("电话：020-83279111", info.getStringExtra("telno"));
		// The integer coordinate may differ from the expected value by one.
		assertTrue(Math.abs(info.getIntExtra("bxpos", 0) - 23126400) <= 1);
		// A move along one coordinate only (east, nearer Shenzhen) still updates the address shown.
		assertTrue(App.locate(23.1260, 114.0600));
		// Gives the address lookup five seconds of looper time after the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("广东省深圳市福田区深南大道", text(a, R.id.address));
	}

	/** The cinema row's intent: the cinema's details from the extras, and its map. */
	@Test
	public void cinemaDetail() {
		// operprice and promote are empty, so the screen shows its no-price and no-promotion
		// texts.
		Intent intent = new Intent().putExtra("name", "金逸影城（北京路店）").putExtra("miles", "20")
				.putExtra("address", "广州市越秀区北京路238号名盛广场9楼").putExtra("operprice", "")
				.putExtra("telno", "电话：020-83279111").putExtra("traffic", "地铁2号线公园前站").putExtra("promote", "")
				.putExtra("opertime", "09:30-23:30").putExtra("largeimg", "").putExtra("bxpos", 23126400).putExtra("bypos", 113270200);
		MovieCinemaInfoActivity a = Robolectric.buildActivity(MovieCinemaInfoActivity.class, intent).setup().get();
		assertEquals("金逸影城（北京路店）", text(a, R.id.cname));
		assertEquals("020-83279111", text(a, R.id.ctel));
		assertEquals("暂无票价信息", text(a, R.id.coperprice));
		assertEquals("暂无优惠信息", text(a, R.id.cpromote));
		// ll_2 opens the map with the integer coordinates passed through unchanged.
		a.findViewById(R.id.ll_2).performClick();
		Intent map = next();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(23126400, map.getIntExtra("bxpos", 0));
	}

	/** A list row's intent, then a related activity's intent (by id): fields, pictures, related, price, progress. */
	@Test
	public void activityDetail() {
		// relids lists two related activity ids. Their titles fill the two related rows once
		// fetched.
		Intent intent = new Intent().putExtra("title", "华南植物园花展").putExtra("address", "广州市天河区天源路1190号")
				.putExtra("wishers", "53").putExtra("participants", "43").putExtra("id", "a2003").putExtra("name", "华南植物园")
				.putExtra("bxpos", "23.1884").putExtra("bypos", "113.3686").putExtra("content", "<p>花展</p>")
				.putExtra("relids", "a2001,a2004").putExtra("smallimg", "http://image.sample-app.example/cactivity/a2003.jpg")
				.putExtra("price", "20元").putExtra("time", "2026-12-13 ~ 2027-01-05").putExtra("date", "20");
		final LexInfoActivity a = Robolectric.buildActivity(LexInfoActivity.class, intent).setup().get();
		assertEquals("华南植物园花展", title(a));
		assertTrue(App.waitFor(() -> "岭南民俗文化节".equals(text(a, R.id.reltitle1)), 20000));
		assertEquals("亲子手工坊", text(a, R.id.reltitle2));
		a.findViewById(R.id.ll_prevrel1).performClick();
		Intent rel = next();
		assertEquals(LexInfoActivity.class.getName(), rel.getComponent().getClassName());
		assertEquals("a2001", rel.getStringExtra("id"));
		// getBooleanExtra defaults to true, so this fails both when flag is true and when it is
		// missing.
		assertTrue(!rel.getBooleanExtra("flag", true));

		// Opened from the related intent, which carries the id but none of the fields. The title,
		// the price 免费 and the hidden progress view therefore all come from the fetch by id.
		final LexInfoActivity byId = Robolectric.buildActivity(LexInfoActivity.class, rel).setup().get();
		assertTrue(App.waitFor(() -> "岭南民俗文化节".equals(text(byId, R.id.title)), 20000));
		assertEquals("免费", text(byId, R.id.price));
		assertEquals(View.GONE, byId.findViewById(R.id.test).getVisibility());
	}

	/** A show's intent: the fields, the loaded description in its popup, and the ticket page. */
	@Test
	public void showDetail() {
		Intent intent = new Intent().putExtra("perName", "话剧《茶馆》").putExtra("perid", "p3002").putExtra("price", "120-880元")
				.putExtra("changguan", "广州大剧院").putExtra("perdate", "2026-12-23至2026-12-25")
				.putExtra("perimg", "http://image.example/perimg/p3002.jpg")
				.putExtra("fromlink", "http://m.tickets.example/show/p3002.html").putExtra("perCity", "广州");
		final PerformanceInfoActivity a = Robolectric.buildActivity(PerformanceInfoActivity.class, intent).setup().get();
		assertEquals("场馆：广州大剧院", text(a, R.id.perchangguan));
		// The description is fetched. Tapping it then opens an AlertDialog whose test view
		// includes the price range.
		assertTrue(App.waitFor(() -> text(a, R.id.perdesc).contains("话剧《茶馆》将于广州大剧院上演"), 20000));
		a.findViewById(R.id.perdesc).performClick();
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) popup.findViewById(R.id.test)).getText().toString().contains("票价：120-880元"));
		// btn1 opens WebViewActivity with fromlink as weburl.
		a.findViewById(R.id.btn1).performClick();
		Intent web = next();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.tickets.example/show/p3002.html", web.getStringExtra("weburl"));
	}
}
