/*
 * Covers the sign-in, registration, profile and weather screens against the server that
 * ProfileTests.startServer starts once for the class. ProfileTests.signOut clears the session
 * before each test. Each test drives a screen through its views and waits with
 * ProfileTests.waitFor until the screen finishes or a toast or list appears. It then reads the
 * app's preference strings to see what the session stored. Social sign-in runs by building the
 * started WebViewActivity and calling its WebViewClient's onPageStarted with a callback URL
 * carrying a code.
 */
package com.garvario.profile;

import static com.garvario.profile.ProfileTests.open;
import static com.garvario.profile.ProfileTests.server;
import static com.garvario.profile.ProfileTests.signIn;
import static com.garvario.profile.ProfileTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvario.model.Platform;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;
import com.tools.garvario.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The stand-in's HTTPS side (Weibo/QQ) needs the JDK's own TLS, which Conscrypt's EC parameters break.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ProfileTests.startServer();
	}

	@Before
	public void signOut() {
		ProfileTests.signOut();
	}

	/**
	 * Empty is the default, so an absent key and an empty value look the same to the assertions.
	 */
	private static String pref(String key) {
		return AppUtils.getInstance().getPrefString(key, "");
	}

	@Test
	public void phoneLoginSignsInWithTheTypedNumberAndPassword() {
		LoginActivity login = open(LoginActivity.class, "", "");
		((EditText) login.findViewById(R.id.profileid)).setText("13800000001");
		((EditText) login.findViewById(R.id.profilepwd)).setText("123456");
		login.findViewById(R.id.loginbtn).performClick();
		// Login is asynchronous; the screen finishing marks the reply as handled, after which the
		// stored preferences are checked.
		waitFor(login::isFinishing);
		assertEquals("13800000001", pref(""));
		assertEquals("Y", pref("N"));
		assertEquals("小王", pref("loginname"));
	}

	@Test
	public void wrongPasswordStaysSignedOut() {
		LoginActivity login = open(LoginActivity.class, "", "");
		((EditText) login.findViewById(R.id.profileid)).setText("13800000001");
		((EditText) login.findViewById(R.id.profilepwd)).setText("654321");
		login.findViewById(R.id.loginbtn).performClick();
		waitFor(() -> "手机号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertNotEquals("Y", pref("N"));
	}

	@Test
	public void weiboSignInThroughTheWebPageLogsIn() {
		LoginActivity login = open(LoginActivity.class, "", "");
		login.findViewById(R.id.sharesina).performClick();
		Intent auth = shadowOf(login).getNextStartedActivity();
		// CODEFLAG 1 comes with the Weibo flow; the QQ test below expects 2 in the same extra.
		assertEquals(1, auth.getExtras().getInt("CODEFLAG"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, auth).setup().get();
		WebView web = page.findViewById(R.id.webview);
		// The browser's part: the service redirects to the callback with a code.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://sns.whalecloud.com/sina2/callback?code=abc", null);
		waitFor(login::isFinishing);
		assertEquals("wb-abc", pref("S_ACCESS_TOKEN"));
		assertEquals("2600000009", pref(""));
		assertEquals("微博测试", pref("loginname"));
	}

	@Test
	public void failedSocialLoginIsReported() {
		LoginActivity login = open(LoginActivity.class, "", "");
		AppUtils.getInstance().putPrefString("S_UID", "2600000009");
		AppUtils.getInstance().putPrefString("S_ACCESS_TOKEN", "expired");
		// onAuthorized is called directly with an expired token already stored, so the sign-in
		// fails and the failure toast must appear.
		login.shareListener.onAuthorized(new Bundle(), Platform.SINA);
		waitFor(() -> "登录失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNotEquals("Y", pref("N"));
	}

	@Test
	public void registerCreatesTheAccountAndOpensTheProfile() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, "", "");
		((EditText) reg.findViewById(R.id.profileid)).setText("13911112222");
		((EditText) reg.findViewById(R.id.profilepwd)).setText("abc123");
		((EditText) reg.findViewById(R.id.profilepwd_retry)).setText("abc123");
		reg.findViewById(R.id.loginbtn).performClick();
		waitFor(() -> "Y".equals(pref("N")));
		// After registering, the screen starts ProfileActivity; Robolectric only records that
		// intent, so its class name is checked.
		assertEquals(ProfileActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13911112222", pref(""));
		// The account is kept: a phone login with it finds it.
		assertEquals(1, server("http://www.travel-app.example/moblogin.html?mobid=13911112222&password="
				+ AppUtils.getInstance().md5("abc123")).getAsJsonArray("list").size());
	}

	@Test
	public void profileShowsTheUserAndLogsOut() {
		signIn("13800000003", "老张");
		ProfileActivity profile = open(ProfileActivity.class);
		assertEquals("13800000003", ((TextView) profile.findViewById(R.id.mobid)).getText().toString());
		TextView pathCount = profile.findViewById(R.id.pathcnt);
		// The path count loads after the screen opens, so the wait needs both the view shown and
		// its text at 2.
		waitFor(() -> pathCount.getVisibility() == View.VISIBLE && "2".equals(pathCount.getText().toString()));
		profile.findViewById(R.id.submitbtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog signs out: the session preferences are cleared and LoginActivity
		// is started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(profile::isFinishing);
		assertEquals("", pref(""));
		assertEquals("N", pref("N"));
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindingQqOnTheProfileAndUnbinding() {
		signIn("13800000002", "小李");
		// Built through its controller rather than open, so the test can pause it while the
		// sign-in page runs and resume it afterwards.
		ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtras(new Bundle())).setup();
		ProfileActivity profile = screen.get();
		TextView qq = profile.findViewById(R.id.tv_3);
		profile.findViewById(R.id.btn3).performClick();
		Intent auth = shadowOf(profile).getNextStartedActivity();
		assertEquals(2, auth.getExtras().getInt("CODEFLAG"));
		screen.pause();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, auth).setup().get();
		WebView web = page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.qq.com?code=xyz", null);
		// The sign-in stores the QQ name, then its follow count.
		waitFor(() -> page.isFinishing() && AppUtils.getInstance().getPrefInt("T_FRIENDCNT", 0) != 0);
		// The sign-in page closes and the profile shows again with the QQ name and its follow count.
		screen.resume();
		// The label is redrawn on resume, so it now ends with the follow count of 2.
		assertTrue(qq.getText().toString().endsWith("(关注:2人)"));
		assertEquals("QQOPENID0009", pref("T_UID"));
		// A second click on the bound button unbinds: the label returns to the unbound text and
		// the stored token is cleared.
		profile.findViewById(R.id.btn3).performClick();
		assertEquals("还没有绑定QQ", qq.getText().toString());
		assertEquals("", pref("T_ACCESS_TOKEN"));
	}

	@Test
	public void weatherListsTheCityForecast() {
		WeatherActivity weather = open(WeatherActivity.class);
		ListView list = weather.findViewById(R.id.order_list);
		// Passes once the forecast list shows three rows as counted by ProfileTests.rows.
		waitFor(() -> ProfileTests.rows(list) == 3);
	}
}
