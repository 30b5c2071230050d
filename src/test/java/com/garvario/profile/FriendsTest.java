/*
 * Covers the friend screens: the own friend list and its requests, searching for a user and
 * sending a request. It also covers friends from Weibo and QQ, marked by whether they can be added
 * or invited. Each test signs a user in through ProfileTests.signIn and drives a screen. It checks
 * the result on screen and, where data changes, by querying the server's friend and request lists
 * directly. Rows are drawn through the row helper, which skips the list's header views.
 */
package com.garvario.profile;

import static com.garvario.profile.ProfileTests.loaded;
import static com.garvario.profile.ProfileTests.open;
import static com.garvario.profile.ProfileTests.rows;
import static com.garvario.profile.ProfileTests.server;
import static com.garvario.profile.ProfileTests.signIn;
import static com.garvario.profile.ProfileTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The stand-in's HTTPS side (Weibo/QQ) needs the JDK's own TLS, which Conscrypt's EC parameters break.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ProfileTests.startServer();
	}

	@Before
	public void signOut() {
		ProfileTests.signOut();
	}

	/**
	 * The adapter's positions include header views, so the header count is added; with one header,
	 * row 0 is asked for at position 1.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void myFriendsTabListsFriends() {
		signIn("13800000001", "小王");
		ShowMyFriendActivity screen = open(ShowMyFriendActivity.class, "request", "");
		// With request empty the list shows friends, marked 已添加; with Y, as in the next test, it
		// shows pending requests.
		waitFor(() -> rows(screen.friendListView) == 1);
		View first = row(screen.friendListView, 0);
		assertEquals("小李", ((TextView) first.findViewById(R.id.gname)).getText().toString());
		assertEquals("已添加", ((TextView) first.findViewById(R.id.gstatus)).getText().toString());
	}

	@Test
	public void acceptingARequestMakesBothFriends() throws Exception {
		signIn("13800000004", "老赵");
		ShowMyFriendActivity screen = open(ShowMyFriendActivity.class, "request", "Y");
		waitFor(() -> rows(screen.friendListView) == 1);
		row(screen.friendListView, 0).findViewById(R.id.ll1).performClick();
		// Item 0 of the row's dialog accepts; the row then leaves the list, and the server shows
		// 13800000005 as a friend with no request left.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> rows(screen.friendListView) == 0);
		assertEquals("13800000005", server("http://www.friendapp.example/frel.html?mobid=13800000004")
				.getAsJsonArray("list").get(0).getAsJsonObject().get("uid").getAsString());
		assertEquals(0, server("http://www.friendapp.example/freq.html?mobid=13800000004").getAsJsonArray("list").size());
	}

	@Test
	public void searchAndSendAFriendRequest() throws Exception {
		signIn("13800000006", "小孙");
		AddMyFriendActivity screen = open(AddMyFriendActivity.class);
		((EditText) screen.findViewById(R.id.please_input_keywords)).setText("13800000003");
		screen.findViewById(R.id.search).performClick();
		// The number search finds one user; tapping the row sends the request, confirmed by the
		// 已发送 toast and by the target's request list holding the sender.
		waitFor(() -> rows(screen.lv) == 1);
		row(screen.lv, 0).findViewById(R.id.ll1).performClick();
		waitFor(() -> "已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(server("http://www.friendapp.example/freq.html?mobid=13800000003").toString().contains("13800000006"));
	}

	@Test
	public void noRequestToOneself() throws Exception {
		signIn("13800000006", "小孙");
		AddMyFriendActivity screen = open(AddMyFriendActivity.class);
		((EditText) screen.findViewById(R.id.please_input_keywords)).setText("13800000006");
		screen.findViewById(R.id.search).performClick();
		waitFor(() -> rows(screen.lv) == 1);
		row(screen.lv, 0).findViewById(R.id.ll1).performClick();
		// The own-number refusal shows at once with no wait, and the server's request list for
		// that user stays empty.
		assertEquals("不允许发送请求给自己", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server("http://www.friendapp.example/freq.html?mobid=13800000006").getAsJsonArray("list").size());
	}

	@Test
	public void weiboFriendsAreMarkedAddedAddableOrInvitable() {
		signIn("2600000009", "微博测试");
		AppUtils.getInstance().putPrefString("S_UID", "2600000009");
		AppUtils.getInstance().putPrefString("S_ACCESS_TOKEN", "wb-t");
		AppUtils.getInstance().putPrefInt("S_FRIENDCNT", 3);
		ShowFriendFromPlatformActivity screen = open(ShowFriendFromPlatformActivity.class, "type", "sharesina");
		// addedIds is awaited too, since the row statuses depend on which friends are already
		// added.
		waitFor(() -> rows(screen.listView) == 3 && !screen.addedIds.isEmpty());
		String[] status = new String[3];
		for (int i = 0; i < 3; i++) {
			View r = row(screen.listView, i);
			status[i] = ((TextView) r.findViewById(R.id.gname)).getText() + ":" + ((TextView) r.findViewById(R.id.gstatus)).getText();
		}
		// Each entry is name:status, so the three friends show the three statuses 添加, 已添加 and 邀请
		// in row order.
		assertEquals("阿杰:添加 小美:已添加 路人甲:邀请", String.join(" ", status));
	}

	/** QQ friends show their heads (QQ's head URL with the size appended). */
	@Test
	public void qqFriendsShowTheirPictures() {
		signIn("13800000009", "QQ测试");
		AppUtils.getInstance().putPrefString("T_UID", "QQOPENID0009");
		AppUtils.getInstance().putPrefString("T_ACCESS_TOKEN", "qq-t");
		AppUtils.getInstance().putPrefInt("T_FRIENDCNT", 2);
		ShowFriendFromPlatformActivity screen = open(ShowFriendFromPlatformActivity.class, "type", "shareqq");
		waitFor(() -> rows(screen.listView) == 2);
		ImageView head = row(screen.listView, 0).findViewById(R.id.gimg);
		// ProfileTests.loaded is polled because the head image arrives after the row is drawn.
		waitFor(() -> loaded(head));
	}

	/** frel.html sends the whole list (the app asks no page): every friend shows at once, with no load-more footer. */
	@Test
	public void aLongFriendListShowsWholeWithoutLoadMore() {
		signIn("13800000011", "小郑");
		ShowMyFriendActivity screen = open(ShowMyFriendActivity.class, "request", "");
		waitFor(() -> rows(screen.friendListView) > 0);
		// All twelve friends arrive in the first reply, so the count is checked right after the
		// list first fills.
		assertEquals(12, rows(screen.friendListView));
		assertEquals(0, screen.friendListView.getFooterViewsCount());
		assertNull(screen.findViewById(R.id.rl_load_more));
	}

	/** The refresh bar (shown while loading and after an error) reloads: each friend once, as the server has them now. */
	@Test
	public void refreshShowsTheListOnceWithTheServersChange() throws Exception {
		signIn("13800000014", "小褚");
		ShowMyFriendActivity screen = open(ShowMyFriendActivity.class, "request", "");
		waitFor(() -> rows(screen.friendListView) == 1);
		// Binding user 13800000013 on the server gives the reload a change to show, growing the
		// list from one friend to two.
		server("http://www.friendapp.example/fbrel.html?mobid=13800000014&fuid=13800000013&eventtype=SINA");
		// A plain View carrying the refresh bar's id is passed to onClick, so the refresh runs
		// without the bar being on screen.
		View refresh = new View(screen);
		refresh.setId(R.id.rl_load_refresh);
		screen.onClick(refresh);
		// The bar leaves the layout when the reload ends, so its absence marks the new list as
		// ready.
		waitFor(() -> screen.findViewById(R.id.rl_load_refresh) == null);
		String names = "";
		for (int i = 0; i < rows(screen.friendListView); i++)
			names += ((TextView) row(screen.friendListView, i).findViewById(R.id.gname)).getText() + " ";
		// Each name once, including the new friend, shows the reload replaced the rows instead of
		// appending to them.
		assertEquals("小冯 小陈 ", names);
	}

	/** The WeChat stand-in takes nothing: the invite leaves the user on the screen, with no message. */
	@Test
	public void weChatInviteStaysOnTheScreen() {
		signIn("13800000006", "小孙");
		AddMyFriendActivity screen = open(AddMyFriendActivity.class);
		screen.findViewById(R.id.addByWX).performClick();
		// Idling runs whatever the click posted, so the absent toast and started activity are
		// checked after it has had its chance.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}
}
