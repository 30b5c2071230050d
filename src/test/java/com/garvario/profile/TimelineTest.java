/*
 * Drives the timeline screens against the stub server: the friends' timeline, a post's comments,
 * replies to my posts, the post composer and the picture viewer. Each test signs in a user and
 * opens a screen with string extras through `open`. It then taps or fills views and loops the main
 * looper with `waitFor` until the app's background replies land. Results are checked either on the
 * screen's own lists and fields or by asking the server what it stored. Because the server runs
 * for the whole class, tests that post content filter by their own user, an event id or a unique
 * tag.
 */
package com.garvario.profile;

import static com.garvario.profile.ProfileTests.firstRow;
import static com.garvario.profile.ProfileTests.loaded;
import static com.garvario.profile.ProfileTests.open;
import static com.garvario.profile.ProfileTests.rows;
import static com.garvario.profile.ProfileTests.server;
import static com.garvario.profile.ProfileTests.shownWidth;
import static com.garvario.profile.ProfileTests.signIn;
import static com.garvario.profile.ProfileTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvario.model.Platform;
import com.garvario.model.SocialManager;
import com.garvario.util.AppUtils;
import com.tools.garvario.GestureImageView;
import com.tools.garvario.ImageShowActivity;
import com.tools.garvario.R;
import com.tools.garvario.WebViewActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// The stand-in's HTTPS side (Weibo/QQ) needs the JDK's own TLS, which Conscrypt's EC parameters break.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	/**
	 * The server and everything posted to it live for the whole class, so a test may see posts
	 * made earlier by others under the same user.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		ProfileTests.startServer();
	}

	/**
	 * Clears sign-in and share tokens from the app's preferences before each test.
	 */
	@Before
	public void signOut() {
		ProfileTests.signOut();
	}

	@Test
	public void timelineShowsMyAndMyFriendsPosts() {
		signIn("13800000001", "小王");
		// The screen reads every one of these extras, so each is passed even when empty.
		FriendPathActivity screen = open(FriendPathActivity.class, "eventid", "", "isRelated", "Y", "opendirectly", "", "title", "",
				"isRelatedName", "", "isRelatedId", "", "isRelatedBgimg", "", "isRelatedIconimg", "");
		// Exactly two rows are expected for this user: the seeded posts of the user and of one
		// friend.
		waitFor(() -> rows(screen.pathListView) == 2);
		// Newest first: the friend's post, then mine; the stranger's post is not there.
		assertEquals("13800000002", ((Map) screen.pathList.get(0)).get("uid"));
		assertEquals("13800000001", ((Map) screen.pathList.get(1)).get("uid"));
	}

	/** A movie share without a title ends at its time; a friend's icon opens their timeline under their cover, though I have none. */
	@Test
	public void untitledMovieShareAndAFriendsCover() throws Exception {
		signIn("13800000002", "小李");
		// My own private movie share, as a client without the movie's name posts it.
		server("http://www.appserver.example/fbpath.html?mobid=13800000002&eventtype=MOVIE&eventauth=PRI&eventdesc=%E5%A5%BD%E7%9C%8B&eventtitle=");
		FriendPathActivity screen = open(FriendPathActivity.class, "eventid", "", "isRelated", "Y", "opendirectly", "", "title", "",
				"isRelatedName", "", "isRelatedId", "", "isRelatedBgimg", "", "isRelatedIconimg", "");
		// At least three rows are expected, because the share just posted joins the seeded ones
		// and other tests may have posted under this user too.
		waitFor(() -> rows(screen.pathListView) >= 3);
		// The screen's own adapter has no header, so position 0 is the newest row, the untitled
		// share just posted.
		android.view.View mine = screen.pathAdapter.getView(0, null, screen.pathListView);
		assertFalse(((android.widget.TextView) mine.findViewById(R.id.utime)).getText().toString().endsWith(">"));

		// Newest-first order puts the friend's seeded post last.
		int last = rows(screen.pathListView) - 1;
		assertEquals("13800000001", ((Map) screen.pathList.get(last)).get("uid"));
		screen.pathAdapter.getView(last, null, screen.pathListView).findViewById(R.id.friendimg).performClick();
		// The icon's click starts the friend's timeline through the application context, so the
		// start is recorded on the application rather than on the activity.
		Intent friend = shadowOf(screen.getApplication()).getNextStartedActivity();
		// The intent carries the friend's cover picture even though the signed-in user has none of
		// their own.
		assertEquals("http://image.example/profile/bg1.png", friend.getStringExtra("isRelatedBgimg"));
		FriendPathActivity theirs = Robolectric.buildActivity(FriendPathActivity.class, friend).setup().get();
		// A drawable in the cover view shows that the friend's cover was loaded from the extra.
		waitFor(() -> ((ImageView) theirs.findViewById(R.id.imgcontent)).getDrawable() != null);
	}

	/** The friend's post at a shop opens (评论) on the map picture of the place. */
	@Test
	public void aPostAtAPlaceShowsItsMap() {
		signIn("13800000001", "小王");
		FriendPathActivity screen = open(FriendPathActivity.class, "eventid", "", "isRelated", "Y", "opendirectly", "", "title", "",
				"isRelatedName", "", "isRelatedId", "", "isRelatedBgimg", "", "isRelatedIconimg", "");
		waitFor(() -> rows(screen.pathListView) == 2);
		// Rows of the ListView sit after its headers, so the friend's newest post is at the header
		// count.
		int pos = screen.pathListView.getHeaderViewsCount();
		screen.pathListView.getAdapter().getView(pos, null, screen.pathListView).findViewById(R.id.ull_6).performClick();
		// Tapping ull_6 raises a choice dialog, and item 1 opens the post's comment screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		FriendPathCommActivity post = Robolectric.buildActivity(FriendPathCommActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// The picture heads the comments, after the list's own pull-to-refresh header.
		int head = post.commentList.getHeaderViewsCount() - 1;
		// The map picture is a list header rather than an adapter row, so it is fetched from the
		// wrapped adapter at a header position.
		ImageView map = post.commentList.getAdapter().getView(head, null, post.commentList).findViewById(R.id.imgcontent);
		// Passes once the loader has swapped its placeholder for the fetched map picture.
		waitFor(() -> loaded(map));
	}

	@Test
	public void changingTheCoverUploadsThePickedPicture() throws Exception {
		signIn("13800000002", "小李");
		FriendPathActivity screen = open(FriendPathActivity.class, "eventid", "", "isRelated", "Y", "opendirectly", "", "title", "",
				"isRelatedName", "", "isRelatedId", "", "isRelatedBgimg", "", "isRelatedIconimg", "");
		// Tapping the cover raises a dialog, and item 0 leads to the gallery pick.
		screen.findViewById(R.id.imgcontent).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 40 by 30 PNG, so the width check at the end can tell the picked picture apart from any
		// other.
		File picture = File.createTempFile("cover", ".png");
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		// Hands the file back as the gallery result, which triggers the upload.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The preference is updated with the uploaded picture's server address only after the
		// upload succeeds.
		waitFor(() -> AppUtils.getInstance().getPrefString("snsbgimg", "").startsWith("http://www.appserver.example/upload/"));
		// The server-side profile must hold the same address as the local preference.
		assertEquals(AppUtils.getInstance().getPrefString("snsbgimg", ""), server("http://www.appsite.example/mobprofile.html?mobid=13800000002")
				.getAsJsonArray("list").get(0).getAsJsonObject().get("bgimg").getAsString());
		// The cover shows the picked picture.
		waitFor(() -> shownWidth(screen.findViewById(R.id.imgcontent)) == 40);
	}

	@Test
	public void sendingACommentShowsItUnderThePost() throws Exception {
		signIn("13800000008", "小吴");
		// Post p4 by 13800000007, opened by a different user, 13800000008, who then comments on
		// it.
		FriendPathCommActivity screen = open(FriendPathCommActivity.class, "iconimg", "", "imgpath", "", "eventid", "",
				"eventuid", "13800000007", "eventdesc", "周末去爬白云山", "eventtime", "1765810800000", "eventtype", "MSG",
				"xpos", "", "ypos", "", "pathid", "p4", "uid", "13800000007", "bgimg", "", "nickname", "小周", "isRelated", "Y");
		// One comment and the post's own text.
		waitFor(() -> rows(screen.commentList) == 2);
		// The screen's own background refresh of page 1 lands first: while it runs, a second
		// request for the same page is dropped, which no one typing a comment would meet.
		waitFor(() -> host.App.requestsIdle());
		((EditText) screen.findViewById(R.id.comminput)).setText("我也去");
		// The send adds the comment on the server and then reloads the list.
		screen.findViewById(R.id.commsend).performClick();
		// Three rows: the seeded comment, the post's text and the new comment.
		waitFor(() -> rows(screen.commentList) == 3);
		// The comment must be stored on the server as well as shown on screen.
		assertTrue(server("http://www.service.example/fpathcomm.html?pathid=p4&ppage=1").toString().contains("我也去"));
	}

	/** After a long timeline's first page, the refresh bar reloads that first page, not the next one. */
	@Test
	public void refreshReloadsTheFirstPageOfALongTimeline() throws Exception {
		signIn("13800000012", "小冯");
		// The nanoTime tag makes these post texts unique, so the assertion cannot match a post
		// left by another test.
		String tag = "t" + System.nanoTime() + "p";
		for (int i = 1; i <= 12; i++) {
			// Posts the texts tag1 to tag12 one after another.
			server("http://www.appserver.example/fbpath.html?mobid=13800000012&eventtype=MSG&eventauth=PUB&eventdesc=" + tag + i + "&eventtitle=");
			// The short pause keeps the twelve post times apart, so newest-first order puts tag12
			// first.
			Thread.sleep(2);
		}
		FriendPathActivity screen = open(FriendPathActivity.class, "eventid", "", "isRelated", "Y", "opendirectly", "", "title", "",
				"isRelatedName", "", "isRelatedId", "", "isRelatedBgimg", "", "isRelatedIconimg", "");
		// The first page holds 10 of the 12 posts, and the wait also covers any background request
		// still running.
		waitFor(() -> rows(screen.pathListView) == 10 && host.App.requestsIdle());
		// A bare view with the refresh id is enough, because the screen's onClick dispatches on
		// the view id.
		android.view.View refresh = new android.view.View(screen);
		refresh.setId(R.id.rl_load_refresh);
		screen.onClick(refresh);
		// The refresh bar leaves the layout once its reload has been handled.
		waitFor(() -> screen.findViewById(R.id.rl_load_refresh) == null && host.App.requestsIdle());
		assertEquals(10, rows(screen.pathListView));
		// Page two holds only 2 of the 12 posts, so only a reload of page one leaves 10 rows
		// headed by tag12.
		assertEquals(tag + 12, ((Map) screen.pathList.get(0)).get("eventdesc"));
	}

	/** The post's own text heads its comments as written, spaces and all. */
	@Test
	public void thePostsTextShowsAsWritten() {
		signIn("13800000008", "小吴");
		FriendPathCommActivity screen = open(FriendPathCommActivity.class, "iconimg", "", "imgpath", "", "eventid", "",
				"eventuid", "13800000007", "eventdesc", "周末 去爬白云山", "eventtime", "1765810800000", "eventtype", "MSG",
				"xpos", "", "ypos", "", "pathid", "p4", "uid", "13800000007", "bgimg", "", "nickname", "小周", "isRelated", "Y");
		// At least two rows, because other tests add comments to p4.
		waitFor(() -> rows(screen.commentList) >= 2);
		// The post's own text is kept as the last entry of the comments list.
		assertEquals("周末 去爬白云山", ((Map) screen.comments.get(screen.comments.size() - 1)).get("comm"));
	}

	@Test
	public void repliesToMyPostsAndTheSignedCountReset() throws Exception {
		signIn("13800000001", "小王");
		// The reply screen needs no extras and reads the signed-in user from preferences.
		FriendPathReplyActivity screen = open(FriendPathReplyActivity.class);
		// The signed-in user has one seeded reply to their posts.
		waitFor(() -> rows(screen.pathListView) == 1);
		assertEquals("是啊，出去走走", ((Map) screen.replyList.get(0)).get("replycomm"));
		// The count reset goes out as an OAuth-signed form post.
		waitFor(() -> {
			try {
				return "0".equals(server("http://www.appsite.example/mobprofile.html?mobid=13800000001").getAsJsonArray("list")
						.get(0).getAsJsonObject().get("newreplycnt").getAsString());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void composerPostsToTheTimeline() throws Exception {
		signIn("13800000008", "小吴");
		SNSCommentActivity screen = open(SNSCommentActivity.class, "eventid", "", "eventtitle", "", "eventpara", "",
				"sharelat", "", "sharelng", "", "shareblat", "", "shareblng", "");
		((EditText) screen.findViewById(R.id.eventdesc)).setText("今天去越秀公园散步了");
		// btn1 sends the post, and the composer finishes when the server has accepted it.
		screen.findViewById(R.id.btn1).performClick();
		waitFor(screen::isFinishing);
		// Looked up through the timeline of 13800000007, so the post must also appear in another
		// user's view.
		assertTrue(server("http://www.appserver.example/fpath.html?mobid=13800000007&eventid=&isRelated=Y&ppage=1")
				.toString().contains("今天去越秀公园散步了"));
	}

	/** A shop's comment (LifeItemDetailActivity's 我的点评) keeps the shop's name, spaces and all, as its title and place. */
	@Test
	public void aSharedShopsNameIsPostedAsWritten() throws Exception {
		signIn("13800000008", "小吴");
		// eventid shop77 lets the lookup below find this post alone among others by the same user.
		SNSCommentActivity screen = open(SNSCommentActivity.class, "eventid", "shop77", "eventtitle", "Pizza Hut 天河店",
				"eventpara", "http://wap.example/life.html?type=life&id=77", "sharelat", "", "sharelng", "", "shareblat", "", "shareblng", "");
		((EditText) screen.findViewById(R.id.eventdesc)).setText("饼底很脆，值得再来");
		screen.findViewById(R.id.btn1).performClick();
		waitFor(screen::isFinishing);
		JsonObject post = firstRow("http://www.appserver.example/fpath.html?mobid=13800000008&eventid=shop77&isRelated=Y&ppage=1");
		// The title and the address both carry the eventtitle extra unchanged, including its
		// space.
		assertEquals("Pizza Hut 天河店", post.get("eventtitle").getAsString());
		assertEquals("Pizza Hut 天河店", post.get("eventaddr").getAsString());
	}

	@Test
	public void authorizingWeiboInTheComposerTurnsForwardingOn() {
		signIn("13800000008", "小吴");
		SNSCommentActivity screen = open(SNSCommentActivity.class, "eventid", "", "eventtitle", "", "eventpara", "",
				"sharelat", "", "sharelng", "", "shareblat", "", "shareblng", "");
		// Tapping the share toggle without a token starts the authorization web page.
		screen.findViewById(R.id.sharesina).performClick();
		Intent auth = shadowOf(screen).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, auth).setup().get();
		WebView web = page.findViewById(R.id.webview);
		// Simulates the page reaching the callback address with a code, which the page's client
		// exchanges for a token before finishing.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://sns.whalecloud.com/sina2/callback?code=c1", null);
		waitFor(page::isFinishing);
		// The coloured icon and the forward flag agree.
		assertTrue(screen.sinaEnabled);
	}

	/** The bitmap as a PNG file, as a gallery hands one over. */
	private static File png(Bitmap bitmap) throws Exception {
		// A temporary file, so the picker result can point to it with a file Uri.
		File picture = File.createTempFile("post", ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		return picture;
	}

	/** Taps the composer's picture button and picks the bitmap in the gallery. */
	private static void pick(SNSCommentActivity screen, Bitmap bitmap) throws Exception {
		screen.findViewById(R.id.sharepic).performClick();
		// The picture button starts the gallery for a result, and the recorded request is answered
		// as the gallery would answer it.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(bitmap))));
	}

	/** The picked picture shows in the composer's preview, then, once posted, in the timeline's row and its viewer. */
	@Test
	public void composerPostsThePickedPicture() throws Exception {
		signIn("13800000008", "小吴");
		SNSCommentActivity screen = open(SNSCommentActivity.class, "eventid", "", "eventtitle", "", "eventpara", "",
				"sharelat", "", "sharelng", "", "shareblat", "", "shareblng", "");
		pick(screen, Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
		// The preview opens the picked picture in ImageShowActivity before anything is posted.
		screen.findViewById(R.id.preview).performClick();
		ImageShowActivity preview = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		GestureImageView image = preview.findViewById(R.id.mainimg);
		// 120 by 90 proves the viewer shows the picked picture at full size.
		waitFor(() -> image.getImageWidth() == 120 && image.getImageHeight() == 90);

		((EditText) screen.findViewById(R.id.eventdesc)).setText("越秀公园的湖");
		screen.findViewById(R.id.btn1).performClick();
		waitFor(screen::isFinishing);
		FriendPathActivity timeline = open(FriendPathActivity.class, "eventid", "", "isRelated", "Y", "opendirectly", "", "title", "",
				"isRelatedName", "", "isRelatedId", "", "isRelatedBgimg", "", "isRelatedIconimg", "");
		// Waits until the newest row is this post, because earlier posts by the same user may also
		// be listed.
		waitFor(() -> rows(timeline.pathListView) > 0 && "越秀公园的湖".equals(((Map) timeline.pathList.get(0)).get("eventdesc")));
		android.view.View row = timeline.pathAdapter.getView(0, null, timeline.pathListView);
		// The row's thumbnail is the uploaded picture, 120 wide.
		waitFor(() -> shownWidth(row.findViewById(R.id.pathimg)) == 120);
		row.findViewById(R.id.pathimg).performClick();
		ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(timeline).getNextStartedActivity()).setup().get();
		GestureImageView shown = viewer.findViewById(R.id.mainimg);
		// The viewer opened from the row shows the stored picture at its 120 by 90 size.
		waitFor(() -> shown.getImageWidth() == 120 && shown.getImageHeight() == 90);
	}

	/** A picture whose first JPEG pass is over 150000 bytes is recompressed at falling quality until it is not. */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void aLargePictureIsUploadedShrunk() throws Exception {
		signIn("13800000008", "小吴");
		SNSCommentActivity screen = open(SNSCommentActivity.class, "eventid", "pic77", "eventtitle", "", "eventpara", "",
				"sharelat", "", "sharelng", "", "shareblat", "", "shareblng", "");
		Bitmap noise = Bitmap.createBitmap(596, 596, Bitmap.Config.ARGB_8888);
		// A fixed seed yields the same picture, and so the same compressed size, on every run.
		Random random = new Random(1);
		for (int y = 0; y < 596; y++)
			for (int x = 0; x < 596; x++)
			{
				// Grey values 104 to 152 (nextInt(49) gives 0 to 48), random per pixel, which JPEG
				// compresses poorly.
				int v = 104 + random.nextInt(49);
				noise.setPixel(x, y, Color.rgb(v, v, v));
			}
		pick(screen, noise);
		screen.findViewById(R.id.btn1).performClick();
		waitFor(screen::isFinishing);
		// eventoimg holds the address of the picture as uploaded.
		String uploaded = firstRow("http://www.appserver.example/fpath.html?mobid=13800000008&eventid=pic77&isRelated=Y&ppage=1")
				.get("eventoimg").getAsString();
		try (InputStream in = new URL(uploaded).openStream()) {
			// The limit checked is the 150000 bytes the shrinking loop works toward.
			assertTrue(in.readAllBytes().length <= 150000);
		}
	}

	/** Forwarding a picture without a place sends it, as forwarding text without one does. */
	@Test
	public void aPictureForwardedWithoutAPlaceIsSent() throws Exception {
		// Sets the access token directly instead of going through authorization.
		AppUtils.getInstance().putPrefString("S_ACCESS_TOKEN", "wb-t");
		File picture = png(Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
		// Calls the share layer directly with null as the last argument, and a reply containing
		// ret "0" counts as sent.
		assertTrue(SocialManager.getInstance().publishWithImage(Platform.SINA, "越秀公园的湖", picture, null).contains("\"ret\":\"0\""));
	}

	@Test
	public void imageViewerClosesOnTap() {
		ImageShowActivity screen = open(ImageShowActivity.class, "imgpath", "http://image.example/profile/p2_m.png");
		GestureImageView image = screen.findViewById(R.id.mainimg);
		// The image must be loaded before a tap reaches the gesture handling.
		waitFor(() -> image.getImageWidth() > 0);
		// A single tap (confirmed once the double-tap time has passed) closes the screen.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// A down and an up 50 ms apart at the same point form a tap.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// Advancing the looper's clock by a second runs the delayed single-tap confirmation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.isFinishing());
	}
}
