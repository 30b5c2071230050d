/*
 * Logs a user in with an id and password, or starts SINA or TENC authorization through
 * SocialManager. The login button reads both fields, hashes the password with md5 and starts
 * LoginTask. The task's doLogin sends the device id, the id and the hash, and checks the response
 * with dataStore. A failed check throws, so the task returns -1 and shows errorMsg. On success,
 * the first row of the response "list" supplies the name and pictures, which are saved to
 * preferences. The screen then finishes or forwards to the order or comment screen chosen by
 * returnTo, which onResume reads from the launching intent.
 */
package com.garvario.profile;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.Platform;
import com.garvario.model.ShareHandler;
import com.garvario.model.SocialManager;
import com.garvario.model.UserInfo;
import com.garvario.net.HttpResponseException;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.JsonUtil;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	UserDataService dataStore = UserDataService.getInstance();
	private String response = "";
	private String mobId = "";
	String password = "";
	String pendingTarget = "";
	/**
	 * Written by doInBackground when a step fails and shown by handleResult after onPostExecute.
	 */
	private String errorMsg = "";
	/**
	 * An empty value means the screen only closes after login. "torder" or "snscomm" choose the
	 * screen to open next.
	 */
	private String returnTo = "";
	String pendingName = "";
	String deviceId = "";
	private TextView sinaButton;
	private TextView qqButton;
	private StringBuffer urlBuilder = new StringBuffer("");

	UserInfo loginManager = new UserInfo();
	List pendingList = new ArrayList();
	private ActionBar actionBar = null;
	private BackgroundTask loginTask = new LoginTask();
	

	TaskManager.ResultCallback loginCallback = new LoginResultCallback(this);

	SocialManager.AuthCallback shareListener = new LoginAuthListener(this);
	private void initEmpty() {
		// Cancels a running login so that only one response is handled.
		if (loginTask != null && loginTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loginTask.cancel(true);
		}
		loginTask = new LoginTask();
		loginTask.execute(new Object[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initViews();
	}

	public void onClick(View view) {
        switch (view.getId()) {
		case R.id.sharesina:
			SocialManager.getInstance().authorize(this, Platform.SINA, shareListener);
			break;
		case R.id.shareqq:
			SocialManager.getInstance().authorize(this, Platform.TENC, shareListener);
			break; 			
		case R.id.loginbtn:
			mobId = ((EditText) findViewById(R.id.profileid)).getText().toString().trim();
			// Only the md5 hash of the trimmed password is kept. doLogin sends that hash in the
			// request.
			password = AppUtils.getInstance().md5(((EditText) findViewById(R.id.profilepwd)).getText().toString().trim());
			initEmpty();
			break;
		case R.id.bt_title_home:
			// Opens registration with the ticket extras, so returnTo and the ticket fields carry
			// over.
			startActivityNew(RegisterActivity.class,buildTicketExtras());
			break;
		}
	}

	final void showLoadingDialog() {
		ShareHandler.create(1, this).showLoading("",
				getString(R.string.login_status_logging_in));
	}

	final void promptCitySwitch(String errorMsg) {
		ShareHandler.create(1, this).showToast(errorMsg);
	}

	/**
	 * Saves the profile fields to preferences and sets "N" to "Y". For "torder" or "snscomm" it
	 * opens the next screen. It closes the login screen in every case.
	 */
	final void onLoginSuccess(String mobid,String loginname,String loginpic,String loginlpic,String snsbgimg) {
		putStringPref("", mobid);

		putStringPref("N", "Y");
		putStringPref("loginname", loginname);
		putStringPref("loginpic", loginpic);
		putStringPref("loginlpic", loginlpic);
		putStringPref("snsbgimg", snsbgimg);
		if(returnTo.equals("")){
			finish();
		}
		else if(returnTo.equals("torder")){
			startActivityNew(OrderTicketInfoSubmitActivity.class,buildTicketExtras());
		}
		else if(returnTo.equals("snscomm")){
			startActivityNew(SNSCommentActivity.class,buildSnsExtras());
		} 
		finish();
	}
	
	private Bundle buildSnsExtras() {
		Bundle extras = new Bundle();
		// Copies values from the launching intent, so getExtras() must not be null when returnTo
		// is "snscomm".
		extras.putString("eventid", getIntent().getExtras().getString("eventid"));
		extras.putString("eventtitle", getIntent().getExtras().getString("eventtitle"));
		extras.putString("eventpara", getIntent().getExtras().getString("eventpara"));
		extras.putString("sharelat", getIntent().getExtras().getString("sharelat"));
		extras.putString("sharelng", getIntent().getExtras().getString("sharelng"));
		extras.putString("shareblat", getIntent().getExtras().getString("shareblat"));
		extras.putString("shareblng", getIntent().getExtras().getString("shareblng"));
		extras.putString("", returnTo);
		return extras;
	}
	
	
	private Bundle buildTicketExtras() {
		Bundle extras = new Bundle();
		extras.putString("destname",getIntent().getExtras().getString("destname"));
		extras.putString("ticketid",getIntent().getExtras().getString("ticketid"));
		extras.putString("sceneryid",getIntent().getExtras().getString("sceneryid"));
		extras.putString("ticketname",getIntent().getExtras().getString("ticketname"));
		extras.putString("price",getIntent().getExtras().getString("price"));
		extras.putString("",returnTo);
		return extras;
	}

	private class LoginTask extends BackgroundTask {


		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		protected void handleResult(Integer resultCode) {
			if (resultCode == 0) {
				ShareHandler.create(1, LoginActivity.this)
						.hideLoading("");
				// Uses the first map in "list". An empty list makes get(0) throw.
				Map row = (Map) JsonUtil.getInstance().getList(response, "list", new ArrayList()).get(0);
				onLoginSuccess(mobId, AppUtils.getInstance().toText(row.get("name")), AppUtils.getInstance().toText(row.get("pic")),
						AppUtils.getInstance().toText(row.get("lpic")), AppUtils.getInstance().toText(row.get("bgimg")));
			} else {
				promptCitySwitch(errorMsg);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				doLogin();
			} catch (NetException e) {
				// doLogin throws HttpResponseException when the credential check fails, and that
				// case is reported as a wrong id or password. Any other NetException is reported
				// as a network error.
				if (e instanceof HttpResponseException) {
					errorMsg = getString(R.string.login_status_id_or_password_error);
				} else {
					errorMsg = getString(R.string.login_status_network_or_connection_error);
				}
				return -1;
			} catch (ApiException e) {
				errorMsg = getString(R.string.login_status_network_or_connection_error);
				return -1;
			}
			return 0;
		}

	}

	private void doLogin() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://www.travel-app.example/moblogin.html?deviceid="+deviceId+"&mobid=" + mobId
				+ "&password=" + password);
		response = (String) getCachedRefNoCache("", urlBuilder.toString(), true)
				.get();
		// A false result means the login was rejected. It becomes an HttpResponseException so that
		// doInBackground reports a wrong id or password.
		boolean succeed = dataStore.hasOrders(mobId, response);
		if (!succeed) {
			throw new HttpResponseException("error");
		}
	}

	private void initViews(){ 
		sinaButton = (TextView) this.findViewById(R.id.sharesina);
		qqButton = (TextView) this.findViewById(R.id.shareqq);
		// The platform's ANDROID_ID, sent with each login as the deviceid parameter.
		deviceId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("个人中心( 登录 )");
		actionBar.setHomeAction(new BackAction());
		sinaButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
 	}
	
	@Override
	public void onResume() {
			super.onResume();
			// Read again on every resume. It relies on the launching intent having extras.
			returnTo = AppUtils.getInstance().toText(getIntent().getExtras().getString(""));
	}

	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}

}
