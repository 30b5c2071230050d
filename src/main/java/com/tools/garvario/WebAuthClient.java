/*
 * Keeps OAuth navigation inside the WebView and, when a redirect carries an authorization code,
 * exchanges it for an access token. The result is stored in preferences and reported to the
 * activity's session. The code, openid and openkey query parameters go into activity fields.
 * codeFlag chooses between the Sina and QQ exchanges, and any other value skips both. A non-empty
 * tipText afterwards closes the activity and calls onAuthorized.
 */
package com.tools.garvario;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvario.model.Platform;
import com.garvario.util.AppConfig;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class WebAuthClient extends WebViewClient {
	final WebViewActivity activity;
	WebAuthClient(WebViewActivity activity) {
		this.activity=activity;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading every link in the same WebView and returning true keeps the redirect inside this
		// client, so onPageStarted can see the code.
		view.loadUrl(url);
		return true;
	}
	@Override
	public void onReceivedError(WebView view, int errorCode,
			 String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// This is a plain substring test, so any URL containing the text is treated as a redirect.
		if (url.contains("code=")) {
			Uri uri=Uri.parse(url);
			activity.headerText=uri.getQueryParameter("code");
			activity.hintText=uri.getQueryParameter("openid");
			activity.subtitle=uri.getQueryParameter("openkey");
			switch (activity.codeFlag) {
			case 1:
				activity.footerText=activity.convertTextWithArgs(AppConfig.getSinaToken(),AppUtils.getInstance().toPairList(new BasicNameValuePair("client_id",AppConfig.getSinaKey()),new BasicNameValuePair("client_secret",AppConfig.getSinaSecret()),new BasicNameValuePair("redirect_uri",AppConfig.getSinaCallback()),new BasicNameValuePair("grant_type","authorization_code"),new BasicNameValuePair("code",activity.headerText)));
				try{
					// The Sina token response is parsed as JSON. A missing field throws and is
					// silently skipped, which leaves any preferences written before it in place
					// and tipText unchanged.
					JSONObject obj=new JSONObject(activity.footerText);
					activity.tipText=obj.getString("access_token");
					//添加认证信息存储u1
					AppUtils.getInstance().putPrefString("S_EXPIRES_IN", obj.getString("expires_in"));
					AppUtils.getInstance().putPrefString("S_ACCESS_TOKEN", obj.getString("access_token"));
					AppUtils.getInstance().putPrefString("S_REMIND_IN", obj.getString("remind_in"));
					AppUtils.getInstance().putPrefString("S_UID", obj.getString("uid"));
					// The task call is made only after all four Sina values have been stored.
					TaskManager.getInstance().deleteItem("sharesina", Platform.SINA, new SecondValueListener(this));
				}catch(JSONException e){
				}
				break;
			case 2:
				activity.footerText=activity.convertTextWithArgs(AppConfig.getQQToken(),AppUtils.getInstance().toPairList(new BasicNameValuePair("client_id",AppConfig.getQQKey()),new BasicNameValuePair("client_secret",AppConfig.getQQSecret()),new BasicNameValuePair("redirect_uri",AppConfig.getQQCallback()),new BasicNameValuePair("grant_type","authorization_code"),new BasicNameValuePair("code",activity.headerText)));
				// The QQ response is read as a query string by appending it to the callback URL
				// and parsing out the parameters.
				Uri qquri = Uri.parse(AppConfig.getQQCallback()+"?"+activity.footerText);
				activity.tipText=AppUtils.getInstance().toText((Object) qquri.getQueryParameter("access_token"));
				activity.noteText=AppUtils.getInstance().toText((Object) qquri.getQueryParameter("expires_in"));
				//添加认证信息存储u1
				AppUtils.getInstance().putPrefString("T_EXPIRES_IN", activity.noteText);
				AppUtils.getInstance().putPrefString("T_ACCESS_TOKEN", activity.tipText);
				// T_REMIND_IN receives the same expires_in value as T_EXPIRES_IN.
				AppUtils.getInstance().putPrefString("T_REMIND_IN", activity.noteText);
				if (!"".equals(activity.tipText)) {
					// Fetch the openid that belongs to the access token
					activity.footerText=activity.promptCitySwitch("https://graph.z.qq.com/moc2/me?access_token="+activity.tipText);
					qquri = Uri.parse(AppConfig.getQQCallback()+"?"+activity.footerText);
					activity.hintText=AppUtils.getInstance().toText((Object) qquri.getQueryParameter("openid"));
					AppUtils.getInstance().putPrefString("T_UID", activity.hintText);
				}
				// The user info is fetched once the openid it is asked with is stored.
				TaskManager.getInstance().deleteItem("shareqq", Platform.TENC, new FirstValueListener(this));
				break;
			}
			// Success is judged only by tipText being non-empty. The activity finishes before the
			// session is told which platform authorized.
			if (!"".equals(activity.tipText)) {
				activity.finish();
				// A codeFlag of 1 reports SINA, and any other value reports TENC.
				activity.session.onAuthorized(new Bundle(),activity.codeFlag==1?Platform.SINA:Platform.TENC);
			}
		} 
	}
}
