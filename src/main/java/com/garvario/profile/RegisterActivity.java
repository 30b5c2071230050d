/*
 * Registers a new account from a mobile number and a password typed twice. onClick validates the
 * fields, then initEmpty starts a LoginTask. The task's doInBackground runs performLogin, which
 * MD5-hashes the password and makes two server requests, throwing if either check fails so the
 * task reports -1. On result 0, the activity stores the number and sets a flag preference. It then
 * opens ProfileActivity, or the ticket order form when the launching intent's source is "torder".
 */
package com.garvario.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.ShareHandler;
import com.garvario.net.HttpResponseException;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

public class RegisterActivity extends BaseActivity {

	private TextView mobIdInput;
	private TextView passwordInput;
	private TextView passwordRetryInput;
	private Button loginButton;
	private Button homeButton;
	private UserDataService m_AccountService = UserDataService.getInstance();
	/**
	 * result and urlBuffer are shared by both request steps in performLogin; the buffer is cleared
	 * before each use.
	 */
	private String result = "";
	private String mobid = "";
	private String password = "";
	private String src = "";
	private StringBuffer urlBuffer = new StringBuffer("");
	private ActionBar actionBar = null;
	private LoginTask _LoginTask = new LoginTask();

	private void initEmpty() {

		// A still-running task is cancelled before being replaced, so repeated taps on the button
		// do not leave two registrations in flight from this field.
		if ((_LoginTask != null)
				&& (_LoginTask.getStatus() == BackgroundTask.TaskStatus.RUNNING))
			_LoginTask.cancel(true);

		_LoginTask = new LoginTask();
		_LoginTask.execute(new Object[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.register_activity);

		initViews();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.loginbtn:

			// The task starts only when validateInput has accepted the fields and shown no
			// message.
			if (validateInput())
				initEmpty();

			break;

		default:

			break;
		}
	}

	// 绑定Views
	private void initViews() {

		mobIdInput = (EditText) findViewById(R.id.profileid);
		passwordInput = (EditText) findViewById(R.id.profilepwd);
		passwordRetryInput = (EditText) findViewById(R.id.profilepwd_retry);
		loginButton = (Button) findViewById(R.id.loginbtn);
		homeButton = (Button) findViewById(R.id.bt_title_home);
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("个人中心( 注册 )");
		actionBar
				.setHomeAction(new BackAction());
		homeButton.setText("返回");
		loginButton.setOnClickListener(this);

	}

	

	// 登录时显示Loading
	private void showLoginProgress() {
		// Shown from onPreExecute and hidden in onLoginSucceeded; the failure path shows a toast
		// instead.
		ShareHandler.create(1, this).showLoading("",
				getString(R.string.login_status_register_in));
	}

	// 显示toast
	private void promptCitySwitch(String message) {
		ShareHandler.create(1, this)
				.showToast(message);
	}

	// 调用登录接口
	private void performLogin() throws NetException, ApiException {
		mobid = mobIdInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();

		// The trimmed password is hashed once, and the same hash goes into both requests below.
		password = AppUtils.getInstance().md5(password);

		urlBuffer.delete(0, urlBuffer.length());
		urlBuffer.append("http://www.appsite.example/moblogin.html" + "?mobid=" + mobid + "&password="
				+ password);
		// A non-null get() result cast to String is required here; a different type would fail the
		// cast inside the background task.
		result = (String) getCachedRefNoCache("", urlBuffer.toString(), true).get();
		// A true result aborts before the account-creation request is sent.
		if (m_AccountService.hasEntries(mobid, result))
			throw new HttpResponseException("error");

		// do generate login
		urlBuffer.delete(0, urlBuffer.length());
		urlBuffer.append("http://www.appsite.example/genlogin.html" + "?name=" + mobid
				+ "&lpic=&&pic=&mobid=" + mobid + "&password=" + password);
		result = (String) getCachedRefNoCache("", urlBuffer.toString(), true).get();
		// A false check throws NetException, which doInBackground turns into -1.
		if (!m_AccountService.isUpdatedIn(mobid, result))
			throw new NetException("error");

	}

	// 登录成功
	private void onLoginSucceeded() {

		ShareHandler.create(1, this).hideLoading("");
		// Stores the trimmed number under the same preference key that ProfileActivity reads for
		// its ID.
		putStringPref("", mobIdInput.getText().toString().trim());

		navigateAfterLogin();

	}

	private void navigateAfterLogin() {

		putStringPref("N", "Y");

		// src is set in onResume. Empty means open the profile, "torder" means open the order
		// form, and any other value starts nothing.
		if (src.equals(""))
			startActivityNew(ProfileActivity.class, new Bundle());
		else {

			if (src.equals("torder"))
				startActivityNew(OrderTicketInfoSubmitActivity.class,
						buildOrderBundle());

		}

	}

	private Bundle buildOrderBundle() {
		Bundle bundle = new Bundle();

		// Copies order details from the launching intent, so that intent must carry extras when
		// src is "torder".
		bundle.putString("destname",
				getIntent().getExtras().getString("destname"));
		bundle.putString("ticketid",
				getIntent().getExtras().getString("ticketid"));
		bundle.putString("sceneryid",
				getIntent().getExtras().getString("sceneryid"));
		bundle.putString("ticketname",
				getIntent().getExtras().getString("ticketname"));
		bundle.putString("price", getIntent().getExtras().getString("price"));

		return bundle;
	}

	// 登录异步任务
	private class LoginTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		protected void handleResult(Integer result) {

			// 0 means both steps passed; any other value shows the failure toast.
			if (result.intValue() == 0) {
				onLoginSucceeded();
			} else {
				promptCitySwitch("登录失败");
			}

		}

		@Override
		protected void onPreExecute() {

			showLoginProgress();
		}

		@Override
		protected Integer doInBackground(Object[] params) {

			// Only ApiException and NetException turn into -1; any other exception is not caught
			// here.
			int finalResult = 0;

			try {
				performLogin();
			} catch (ApiException e) {
				finalResult = -1;
			} catch (NetException e) {
				finalResult = -1;
			}

			return Integer.valueOf(finalResult);
		}
	}

	// 验证手机号和密码格式
	private boolean validateInput() {
		boolean flag = false;
		// The checks run in order: number format, then whether the passwords match, then empty
		// fields. Two empty passwords with a valid number pass the match check and stop at the
		// third.
		if (!AppUtils.getInstance().isMobileNumber(
				mobIdInput.getText().toString().trim())) {
			showMessage("请输入正确的手机号");

		} else if (!passwordRetryInput.getText().toString().trim()
				.equals(passwordInput.getText().toString().trim())){

			showMessage("你输入的二次密码不相同");
		}
		else if (("".equals(mobIdInput.getText().toString().trim()))
				|| ("".equals(passwordInput.getText().toString().trim()))
				|| ("".equals(passwordRetryInput.getText().toString().trim()))) {

			showMessage("请输入注册的手机号和密码");

		} else
			flag = true;

		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Re-read on every resume from the launching intent's extras; the intent must carry an
		// extras Bundle.
		this.src = AppUtils.getInstance().toText((Object) intent.getExtras().getString(""));
		
	}

}
