/*
 * Shows the signed-in user's profile screen: stored ID, name and avatar, binding toggles for the
 * SINA and TENC platforms, badges for new activity and friend requests, and entries to friend,
 * order, share and logout actions. onCreate reads the login preferences, then bindViews fills the
 * views and sends every click to this activity's onClick, which dispatches on the view ID. Binding
 * state lives in SocialManager, and display names and counts live in preferences. On each
 * onResume, refreshPlatformStatus and refreshBadgeCounts re-read them and a profile fetch starts
 * through TaskManager. The image loader is built before bindViews starts the avatar load, and it
 * is paused in onPause and resumed in onResume.
 */
package com.garvario.profile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.Platform;
import com.garvario.model.SocialManager;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.TaskManager;
import com.garvario.util.WeChatShare;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 个人中心页面
 *
 */
public class ProfileActivity extends BaseActivity {
	private ImageView movieImage;
	private ImageLoader imageLoader;
	private TextView tv;
	private TextView nameText;
	private TextView tv2;
	private TextView requestCountText;
	private TextView tv3;
	private TextView pathCountText;
	private TextView ticketOrderText;
	private TextView hotelOrderText;
	private TextView t_num;
	private TextView p_num;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	private LinearLayout addByQQLayout;
	private LinearLayout addBySinaLayout;
	private LinearLayout addByWXLayout;
	private Button button;
	private ToggleButton btn2;
	private ToggleButton btn3;
	/**
	 * These login values are read once in onCreate and are not re-read on resume, so the ID, name
	 * and avatar keep the values read at creation.
	 */
	private String mobid = "";
	String loginname = "";
	private String loginlpic = "";

	List items = new ArrayList();

	private ActionBar actionBar = null;

	/**
	 * Passed to SocialManager.authorize when a platform toggle is tapped while unbound; the
	 * listener is built with a reference to this activity.
	 */
	SocialManager.AuthCallback loginListener = new ProfileLoginTypeListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before bindViews, because bindViews calls imageLoader.loadImage.
		initImageLoader();

		setContentView(R.layout.profile_activity);
		actionBar = (ActionBar) findViewById(R.id.actionbar);

		mobid = getStringPref("", "");
		loginname = getStringPref("loginname", "");
		loginlpic = getStringPref("loginlpic", "");
		bindViews();
	}

	// 创建ImageLoader
	private void initImageLoader() {
		ImageCache.Config config = new ImageCache.Config("images");
		// Memory cache is a third of the device memory class in bytes. For a 48 MB class: 1048576
		// * 48 / 3 = 16777216 bytes. Multiplying before dividing keeps the fraction of a megabyte.
		config.memoryCacheSize = 1024 * 1024 * DeviceUtils
				.getMemoryClassMb(this) / 3;

		// 新建ImageLoader对象
		imageLoader = new ImageLoader(this, 100, 100);
		// 设置正在加载中显示的图片
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, 100, 100);
		// 设置ImageCache
		imageLoader.setImageCache(ImageCache.create(config));
	}

	// 绑定View
	private void bindViews() {

		tv = (TextView) findViewById(R.id.mobid);
		nameText = (TextView) findViewById(R.id.name);
		ticketOrderText = (TextView) findViewById(R.id.mTicketOrder);
		hotelOrderText = (TextView) findViewById(R.id.mHotelOrder);
		addByQQLayout = (LinearLayout) findViewById(R.id.addByQQ);
		addBySinaLayout = (LinearLayout) findViewById(R.id.addBySina);
		addByWXLayout = (LinearLayout) findViewById(R.id.addByWX);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv3 = (TextView) findViewById(R.id.tv_3);
		t_num = (TextView) findViewById(R.id.friendmy);
		p_num = (TextView) findViewById(R.id.friendactivity);
		requestCountText = (TextView) findViewById(R.id.reqcnt);
		pathCountText = (TextView) findViewById(R.id.pathcnt);
		btn2 = (ToggleButton) findViewById(R.id.btn2);
		btn3 = (ToggleButton) findViewById(R.id.btn3);
		movieImage = (ImageView) findViewById(R.id.movieimg);

		ll2 = (LinearLayout) findViewById(R.id.ll_2);
		ll3 = (LinearLayout) findViewById(R.id.ll_3);
		ll4 = (LinearLayout) findViewById(R.id.ll_4);

		button = (Button) findViewById(R.id.submitbtn);
		// Uses mobid and loginname read in onCreate, so bindViews must run after those reads. With
		// no stored name, the title shows empty parentheses.
		tv.setText(mobid);
		nameText.setText(loginname);
		actionBar.setTitle("个人中心( " + loginname + " )");
		actionBar
				.setHomeAction(new BackAction());

		// Requests a 100x100 avatar; the placeholder set in initImageLoader shows until it
		// arrives.
		imageLoader.loadImage(loginlpic, movieImage,
				100, 100, true);

		// Every listener is this activity, so all taps arrive in onClick below; that call compiles
		// only because BaseActivity implements View.OnClickListener.
		button.setOnClickListener(this);
		ticketOrderText.setOnClickListener(this);
		hotelOrderText.setOnClickListener(this);
		addByQQLayout.setOnClickListener(this);
		addBySinaLayout.setOnClickListener(this);
		addByWXLayout.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		// Only authorized platforms issue a request, so nothing happens here for an unbound
		// platform.
		loadPlatformFriends(Platform.SINA);
		loadPlatformFriends(Platform.TENC);
	}

	@Override
	public void onClick(View v) {

		// A fresh Bundle for each click; only some branches add extras, and the rest start their
		// screen with it empty.
		Bundle b1 = new Bundle();
		switch (v.getId()) {

		case R.id.btn2:
			togglePlatformBinding(Platform.SINA);
			break;
		case R.id.btn3:
			togglePlatformBinding(Platform.TENC);
			break;
		case R.id.ll_3:
			// A positive NEWREQCNT tells the friend list to open with request "Y"; a zero or
			// missing count sends no flag.
			if (getIntPref("NEWREQCNT", 0) > 0) {
				b1.putString("request", "Y");
			}
			startActivityNew(ShowMyFriendActivity.class, b1);
			break;
		case R.id.ll_4:

			startActivityNew(FriendPathActivity.class, b1);

			break;
		case R.id.bt_title_actionhome:
			finish();
			break;
		case R.id.addBySina:
			if (SocialManager.getInstance().isAuthorized(Platform.SINA)) {
				b1.putString("type", "sharesina");
				startActivityNew(ShowFriendFromPlatformActivity.class, b1);
			} else {
				showMessage(getString(R.string.no_bind_sina));
			}
			break;
		case R.id.addByQQ:
			if (SocialManager.getInstance().isAuthorized(Platform.TENC)) {
				b1.putString("type", "shareqq");
				startActivityNew(ShowFriendFromPlatformActivity.class, b1);
			} else {
				showMessage(getString(R.string.no_bind_tqq));
			}
			break;
		case R.id.addByWX:
			// The share text replaces the #h placeholder with "你" and appends the user's stored
			// ID. WeChatShare then sends the text.
			String desc_template = "乐游这个应用还挺好用的，推荐 #h 用一下。下载地址http://www.appsite.example/app.apk";
			String message = desc_template.replace("#h", "你");
			message += " " + "记得安装后加我的ID号：" + getStringPref("", "");

			WeChatShare.getInstance().shareText(this, message);
			break;
		case R.id.submitbtn:
			showLogoutDialog();
			break;
		case R.id.mTicketOrder:
			startActivityNew(OrderListActivity.class, b1);
			break;
		case R.id.mHotelOrder:
			startActivityNew(OrderHotelListActivity.class, b1);
			break;
		default:
			break;
		}
	}


	// 加载第三方平台的好友信息
	void loadPlatformFriends(Platform platform) {
		// Each bound platform issues a TaskManager call keyed by "sharesina" or "shareqq", the
		// same type strings onClick passes to ShowFriendFromPlatformActivity. SINA uses
		// ProfileReloadCallback and TENC uses ProfileRefreshCallback.
		switch (platform) {
		case SINA:
			if (SocialManager.getInstance().isAuthorized(platform)) {
				TaskManager.getInstance().deleteItem("sharesina", platform,
						new ProfileReloadCallback(this));
			}
			break;

		case TENC:
			if (SocialManager.getInstance().isAuthorized(platform)) {
				TaskManager.getInstance().deleteItem("shareqq", platform,
						new ProfileRefreshCallback(this));
			}
			break;
		default:
			break;
		}
	}

	// 切换第三方平台的绑定状态
	private void togglePlatformBinding(Platform platform) {

		final Platform pf = platform;
		// Bound platform: tokens are cleared and the labels refresh at once. Unbound:
		// authorization starts and loginListener gets the outcome; this branch does not reset the
		// toggle itself.
		if (SocialManager.getInstance().isAuthorized(platform)) {
			SocialManager.getInstance().clearTokens(platform);
			refreshPlatformStatus();

		} else {
			SocialManager.getInstance().authorize(this,

			pf, loginListener);
		}
	}

	private void showLogoutDialog() {

		// The dialog cannot be cancelled, so it stays open until OK or Cancel is pressed.
		AlertDialog.Builder adBuilder = DeviceUtils
				.createDialogBuilder(ProfileActivity.this);
		adBuilder.setTitle("注销" + loginname).setCancelable(false)
				.setIcon(android.R.drawable.ic_menu_help)
				.setPositiveButton(R.string.okBtn, new LogoutConfirmListener(this))
				.setNegativeButton(R.string.cancelBtn, new ProfileCancelListener(this));

		AlertDialog ad = adBuilder.create();
		ad.show();

	}

	// 刷新第三方平台绑定状态
	final void refreshPlatformStatus() {
		// Toggle state comes from SocialManager, not from the tap, so a ToggleButton flipped by a
		// click is set back to the real binding here. A label reads, for example, "abc(关注:12人)"
		// for S_NAME "abc" and S_FRIENDCNT 12.
		if (SocialManager.getInstance().isAuthorized(Platform.SINA)) {
			btn2.setChecked(true);
			tv2.setText(getStringPref("S_NAME", "") + "(关注:"
					+ getIntPref("S_FRIENDCNT", 0) + "人)");
		} else {
			tv2.setText(getString(R.string.no_bind_sina));
			btn2.setChecked(false);
		}
		// 刷新腾讯平台

		if (SocialManager.getInstance().isAuthorized(Platform.TENC)) {
			btn3.setChecked(true);
			tv3.setText(getStringPref("T_NAME", "") + "(关注:"
					+ getIntPref("T_FRIENDCNT", 0) + "人)");
		} else {
			tv3.setText(getString(R.string.no_bind_tqq));
			btn3.setChecked(false);
		}

	}

	// 刷新界面上的新动态数和好友请求数徽标
	final void refreshBadgeCounts() {

		// The activity badge shows new paths plus new replies, e.g. 3 + 2 shows "5". A zero total
		// uses GONE, so the badge takes no layout space.
		if ((getIntPref("NEWPATHCNT", 0) + getIntPref("NEWREPLYCNT", 0)) > 0) {
			pathCountText.setVisibility(View.VISIBLE);
			pathCountText.setText(String.valueOf(getIntPref("NEWPATHCNT", 0)
					+ getIntPref("NEWREPLYCNT", 0)));
		} else {
			pathCountText.setVisibility(View.GONE);
		}
		// The request badge follows the same rule using NEWREQCNT alone.
		if (getIntPref("NEWREQCNT", 0) > 0) {
			requestCountText.setVisibility(View.VISIBLE);
			requestCountText.setText(String.valueOf(getIntPref("NEWREQCNT", 0)));

		} else {
			requestCountText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored ID is appended as the mobid query value, and ProfileDataCallback receives the
		// response. The two refreshes below read preferences as they stand when onResume runs.
		String profileUrl = "http://www.appsite.example/mobprofile.html" + "?mobid="
				+ AppUtils.getInstance().getPrefString("", "");

		TaskManager.getInstance().fetchString(profileUrl,
				new ProfileDataCallback(this));
		refreshBadgeCounts();
		refreshPlatformStatus();
		// Resumes image work paused in onPause.
		imageLoader.setPauseWork(false);

	}

	@Override
	public void onPause() {

		super.onPause();
		// Stops image loading while the screen is not in front.
		imageLoader.setPauseWork(true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
