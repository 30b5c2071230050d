/*
 * Screen for adding friends by ID search, through a Sina or Tencent friend list, or with a WeChat
 * invitation. On creation it shows the add layout and calls TaskManager for each authorized
 * platform with a callback. Every click goes to onClick, which branches on the view id. The
 * binding toggles either clear a platform's tokens and redraw the status rows, or start
 * authorization with platformListener. Typing in the keyword box hides the add layout while the
 * box holds any text.
 */
package com.garvario.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvario.base.MyListView;
import com.garvario.model.Platform;
import com.garvario.model.ShareHandler;
import com.garvario.model.SocialManager;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.TaskManager;
import com.garvario.util.WeChatShare;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class AddMyFriendActivity extends BaseActivity implements
		TextWatcher {

	private LinearLayout ll2;

	private LinearLayout ll3;

	private ToggleButton btn2;

	private ToggleButton btn3;

	private TextView tv_2;

	private TextView tv_3;

	private LinearLayout addFriendLayout;

	private EditText inputName;

	private Button searchBtn;

	MyListView lv;
	FriendShowAdapter adapter;

	/**
	 * Raw list handed to the adapter in initViews; the search branch of onClick replaces it with a
	 * new empty list before each query.
	 */
	List list = new ArrayList();

	private LinearLayout addByQQ;

	private LinearLayout addBySina;

	private LinearLayout addByWX;

	/**
	 * Given to SocialManager.authorize when a toggle is pressed for a platform that is not yet
	 * bound.
	 */
	SocialManager.AuthCallback platformListener = new AddFriendLoginListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendshow);

		ActionBar ab = (ActionBar) findViewById(R.id.actionbar);
		BackAction back = new BackAction();
		ab.setHomeAction(back);
		ab.setTitle("添加好友");
		initViews();
	}

	private void initViews() {
		lv = (MyListView) findViewById(R.id.friendlist);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);

		addFriendLayout = (LinearLayout) findViewById(R.id.ll_addfriend);

		addByQQ = (LinearLayout) findViewById(R.id.addByQQ);
		addBySina = (LinearLayout) findViewById(R.id.addBySina);
		addByWX = (LinearLayout) findViewById(R.id.addByWX);
		// ll2 is hidden and ll3 shown, so only the add-friend section is visible on this screen.
		ll2.setVisibility(View.GONE);
		ll3.setVisibility(View.VISIBLE);

		addFriendLayout.setVisibility(View.VISIBLE);
		inputName = (EditText) findViewById(R.id.please_input_keywords);
		searchBtn = (Button) findViewById(R.id.search);
		adapter = new FriendShowAdapter(GarvarioApp.instance.getApplicationContext());
		btn2 = (ToggleButton) findViewById(R.id.btn2);

		btn3 = (ToggleButton) findViewById(R.id.btn3);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		// Both fetches start before the adapter is attached; each does nothing for a platform that
		// is not authorized.
		fetchPlatformFriends(Platform.SINA);

		fetchPlatformFriends(Platform.TENC);
		adapter.setData(list);
		lv.setListAdapter(adapter);

		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		inputName.addTextChangedListener(this);
		addByQQ.setOnClickListener(this);
		addBySina.setOnClickListener(this);
		addByWX.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Filled only by the Sina and QQ branches, which pass the platform key to the friend-list
		// screen.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn2:
			togglePlatformBinding(Platform.SINA);
			break;

		case R.id.btn3:
			togglePlatformBinding(Platform.TENC);
			break;

		case R.id.search:
			list = new ArrayList();
			searchFriends();
			break;
		case R.id.addBySina:
			// The empty branch lets an authorized platform fall through and open the list;
			// otherwise a message is shown and the method returns without starting anything.
			if (SocialManager.getInstance().isAuthorized(Platform.SINA))
				;
			else {
				showMessage(getString(R.string.no_bind_sina));
				return;
			}
			// Same key that fetchPlatformFriends uses for Sina, so both paths refer to one
			// platform list.
			bundle.putString("type", "sharesina");
			startActivityNew(ShowFriendFromPlatformActivity.class, bundle);
			break;
		case R.id.addByQQ:
			if (SocialManager.getInstance().isAuthorized(Platform.TENC))
				;
			else {
				showMessage(getString(R.string.no_bind_tqq));
				return;
			}
			bundle.putString("type", "shareqq");
			startActivityNew(ShowFriendFromPlatformActivity.class, bundle);
			break;
		case R.id.addByWX:
			// Builds the invitation by replacing the #h placeholder with 你 and appending the
			// user's ID from preferences.
			WeChatShare
					.getInstance()
					.shareText(
							this,
							new StringBuilder(
									"好玩吗这个应用还挺好用的，推荐 #h 用一下。下载地址http://www.appsite.example/app.apk"
											.replace("#h", "你")).append(
									" 记得安装后加我的ID号：").append(
									getStringPref("", "")).toString());
			break;

		default:
			break;

		}
	}

	/*
	 * 已绑定指定平台时解除绑定并刷新显示，否则发起授权
	 */
	private void togglePlatformBinding(Platform p) {
		// When already bound, the tokens are cleared and both status rows are redrawn at once;
		// when not bound, the UI waits for the authorization listener.
		if (SocialManager.getInstance().isAuthorized(p)) {
			SocialManager.getInstance().clearTokens(p);
			// 刷新显示
			refreshBindingStatus();

		} else {
			SocialManager.getInstance().authorize(this, p, platformListener);
		}
	}

	/*
	 * 若指定平台已绑定，获取绑定平台的好友列表
	 */
	void fetchPlatformFriends(Platform p) {
		// Only SINA and TENC have a fetch; other platforms fall to the default and do nothing.
		switch (p) {
		case SINA:
			if (SocialManager.getInstance().isAuthorized(p)) {
				// Sina results go to AddFriendReloadCallback and Tencent results to
				// AddFriendRefreshCallback.
				TaskManager.getInstance().deleteItem("sharesina", p,
						new AddFriendReloadCallback(this));
			}
			break;

		case TENC:
			if (SocialManager.getInstance().isAuthorized(p)) {
				TaskManager.getInstance().deleteItem("shareqq", p,
						new AddFriendRefreshCallback(this));
			}
			break;

		default:
			break;

		}
	}

	/*
	 * 显示平台绑定状态
	 */
	final void refreshBindingStatus() {
		// 显示新浪微博绑定状态
		if (SocialManager.getInstance().isAuthorized(Platform.SINA)) {
			btn2.setChecked(true);
			// Missing prefs fall back to "" and 0; for example, name "abc" with count 12 shows
			// "abc(关注:12人)".
			tv_2.setText(getStringPref("S_NAME", "") + "(关注:"
					+ getIntPref("S_FRIENDCNT", 0) + "人)");
		} else {
			tv_2.setText(getString(R.string.no_bind_sina));
			btn2.setChecked(false);
		}
		// 显示腾讯微博绑定状态
		if (SocialManager.getInstance().isAuthorized(Platform.TENC)) {
			btn3.setChecked(true);
			tv_3.setText(getStringPref("T_NAME", "") + "(关注:"
					+ getIntPref("T_FRIENDCNT", 0) + "人)");
		} else {
			tv_3.setText(getString(R.string.no_bind_tqq));
			btn3.setChecked(false);

		}
	}

	private void searchFriends() {
		// The loading dialog is shown before the request is sent.
		ShareHandler.create(1, this).showLoading("", "查询好友中...");
		// The input is trimmed first, so typing " 123 " requests mobid=123.
		String friendReq = "http://www.appsite.example/mobprofile.html?mobid="
				+ inputName.getText().toString().trim();
		TaskManager.getInstance().fetchString(friendReq,
				new FriendSearchCallback(this));
	}

	/**
	 * Left empty; only onTextChanged reacts to edits.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// start is the offset where the edit begins, not the text length. The add layout is shown
		// while the field is empty and hidden once it holds any text.
		if (s.length() == 0) {
			addFriendLayout.setVisibility(View.VISIBLE);
		} else {
			addFriendLayout.setVisibility(View.GONE);
		}

	}

}
