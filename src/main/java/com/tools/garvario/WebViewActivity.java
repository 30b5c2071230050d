/*
 * Shows a web page in a WebView under an action bar whose title and visibility come from intent
 * extras. The page is the "weburl" extra unless the "CODEFLAG" extra selects one of two OAuth
 * authorize URLs built from AppConfig. Loading progress and page navigation go to
 * WebProgressClient and WebAuthClient, both constructed with this activity. The back key steps
 * back through web history before leaving, and the WebView is destroyed along with the activity.
 */
package com.tools.garvario;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garvario.model.SocialManager;
import com.garvario.net.HttpManager;
import com.garvario.util.AppConfig;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

public class WebViewActivity extends BaseActivity {


	private WebView webView;
	ProgressBar progressBar;

	/**
	 * Taken from the SocialManager singleton in onCreate, before the page starts loading.
	 */
	SocialManager.AuthCallback session;

	String headerText = "";
	String hintText = "";
	String subtitle = "";
	String footerText = "";
	String tipText = "";
	String noteText = "";
	private String url;
	private String actionBarTitle = "";
	private String hideBarFlag = "";
	/**
	 * Stays 0 when the CODEFLAG extra is absent, since Bundle.getInt defaults to 0.
	 */
	int codeFlag = 0;

	LinearLayout containerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = SocialManager.getInstance().getCallback();

		// Android requires window features to be requested before setContentView and throws
		// otherwise, so this call must come first.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webview);
		actionBarTitle = urlEncode(getIntent().getExtras().getString(
				"actionBarTitle"));
		hideBarFlag = urlEncode(getIntent().getExtras().getString(
				"isHiddenBar"));

		ActionBar mMyActionBar = (ActionBar) findViewById(R.id.actionbar);
		mMyActionBar.setTitle(actionBarTitle);
		mMyActionBar.setHomeAction(new CloseAction());
		// Only the exact value "Y" hides the bar; null or any other value keeps it visible.
		if ("Y".equals(hideBarFlag))
			mMyActionBar.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.webview);

		progressBar = (ProgressBar) findViewById(R.id.rectangleProgressBar);
		containerLayout = (LinearLayout) findViewById(R.id.ll1);

		// 100 matches the 0 to 100 scale on which WebView reports page progress.
		progressBar.setMax(100);

		url = getIntent().getExtras().getString("weburl");

		codeFlag = AppUtils.getInstance().toInt(getIntent().getExtras().getInt("CODEFLAG"));

		// Flag 1 or 2 replaces weburl with an authorization-code request (response_type=code)
		// carrying the configured client id and redirect URI, and flag 2 also adds a state and a
		// scope. Any other value keeps weburl.
		switch (codeFlag) {
		case 1: 
			url = AppConfig.getSinaAuthorize() + "?client_id=" + AppConfig.getSinaKey()
					+ "&redirect_uri=" + AppConfig.getSinaCallback()
					+ "&display=mobile&response_type=code";  
			break;
		case 2: 
			url = AppConfig.getQQAuthorize() + "?client_id=" + AppConfig.getQQKey()
					+ "&redirect_uri=" + AppConfig.getQQCallback()
					+ "&display=mobile&response_type=code&state=test&scope="
					+ AppConfig.getQQScope();

			break;
		default: 
			break;
		}
		// JavaScript is enabled before the clients are set and before loadUrl, so the first page
		// already runs with it.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebProgressClient(this));
		webView.setWebViewClient(new WebAuthClient(this));
		webView.loadUrl(url);
	}

	// 网络加载
	final String promptCitySwitch(String cityFlag) {
		// Fetches cityFlag through HttpManager.getCached with false as its flag. Any exception is
		// printed and "" is returned, so callers get an empty string instead of an exception.
		String returnMsg = "";
		try {
			returnMsg = HttpManager.getInstance().getCached(cityFlag, false)
					.getBody();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		return returnMsg;
	}

	/**
	 * Posts args as a form to url and follows the same failure rule, returning "" on any
	 * exception.
	 */
	String convertTextWithArgs(String url, ArrayList args) {
		String returnMsg = "";
		try {
			returnMsg = HttpManager.getInstance().postForm(url, args, false,
					null).getBody();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		return returnMsg;
	}

	/**
	 * Home action of the bar, which shows the clear icon and finishes the activity when tapped.
	 */
	public class CloseAction implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return R.drawable.ic_clear;
		}

		@Override
		public void performAction(View view) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 网页可后退时先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();

			// Returning true consumes the key, so the activity stays open while web history
			// remains.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		flingEnabled = "N";
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Child views are removed and the WebView is destroyed after super.onDestroy, and the
		// WebView must not be used after destroy().
		super.onDestroy();
		webView.removeAllViews();
		webView.destroy();
	}

}
