/*
 * Builds the home screen of the life tab: a background image, a weather strip, login-dependent
 * icons, six entry buttons and a sliding side menu. onCreate wires views and listeners, sets up
 * the image loader and starts a background fetch. onResume calls refreshHomeData, so the image,
 * icons, reply badge and weather request are redone on every return to the screen. Network results
 * go to callback objects that receive this activity, such as BackgroundImageCallback and
 * WeatherUpdateListener. The package-private view fields and the lists and strings below them can
 * be reached from those classes in the same package. The image loader is paused in onPause and
 * resumed in onResume, so loads stop while the screen is hidden.
 */
package com.tools.garvario;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvario.about.ConfActivity;
import com.garvario.about.SwitchCityActivity;
import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.life.LifeSearchActivity;
import com.garvario.profile.FriendPathActivity;
import com.garvario.profile.FriendPathReplyActivity;
import com.garvario.util.AppUtils;
import com.garvario.util.BitmapUtils;
import com.garvario.util.GarvarioApp;
import com.garvario.util.TaskManager;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class LifeMainActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	private HomeButton deliciousButton;
	private HomeButton deliciousRankButton;
	private HomeButton activityButton;
	private HomeButton destButton;
	private HomeButton grouponButton;
	private HomeButton hotelButton;
	TextView aqiText;
	private ImageLoader imageLoader;
	private SlidingMenu slidingMenu;
	private RecyclingImageView contentImage;
	private LinearLayout totalReplyLayout;
	LinearLayout weatherLayout;
	private LinearLayout leftLayout;
	private LinearLayout weatherCityLayout;
	private LinearLayout tipLayout;
	private TextView pathCommentText;
	private TextView pathCountText;
	TextView dayText;
	private TextView locationCityText;
	TextView tempText;
	TextView tempDescText;
	ProgressBar progressBar;
	private ImageView myIcon;
	private ImageView timelineIcon;
	private ImageView testIcon;
	private final String tag = LifeMainActivity.class.getSimpleName();

	private AlertDialog dialog;
	private String cityName = "";

	/**
	 * The menu is offset by half the screen width minus 50 pixels; for a 720-pixel-wide screen
	 * that is 360 - 50 = 310.
	 */
	private void configureSlidingMenu() {
		this.slidingMenu = this.getSlidingMenu();
		this.slidingMenu.setShadowWidth(0);
		this.slidingMenu.setShadowDrawable(R.drawable.shadow);
		int width = GarvarioApp.screenWidth / 2;
		this.slidingMenu.setBehindOffset(width - 50);
		this.slidingMenu.setFadeDegree(0.35f);
		this.slidingMenu.setTouchModeAbove(1);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		// The image loader is created here, before the first onResume, because refreshHomeData
		// uses it without a null check.
		initImageLoader();
		// The behind view is the sliding menu's own layout, and the menu fragment is placed into
		// its menu container.
		super.setBehindContentView(R.layout.drawmenu_main);
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

		MenuFragment menuFragment = new MenuFragment();
		transaction.replace(R.id.menu, menuFragment);

		transaction.commit();

		configureSlidingMenu();
		// Falls back to the default city when no "city" preference is stored; onResume reads the
		// value again.
		cityName = getPreference("city", "广州");
		deliciousButton = (HomeButton) findViewById(R.id.decilious);
		deliciousRankButton = (HomeButton) findViewById(R.id.deciliousrank);
		grouponButton = (HomeButton) findViewById(R.id.groupon);
		destButton = (HomeButton) findViewById(R.id.dest);
		activityButton = (HomeButton) findViewById(R.id.activity);
		hotelButton = (HomeButton) findViewById(R.id.hotel);
		tipLayout = (LinearLayout) findViewById(R.id.lltip);
		contentImage = (RecyclingImageView) findViewById(R.id.imgcontent);
		myIcon = (ImageView) findViewById(R.id.myimgicon);
		testIcon = (ImageView) findViewById(R.id.testicon);
		timelineIcon = (ImageView) findViewById(R.id.timeline);
		totalReplyLayout = (LinearLayout) findViewById(R.id.imgtotalreply);
		weatherLayout = (LinearLayout) findViewById(R.id.wlay);
		weatherCityLayout = (LinearLayout) findViewById(R.id.wcity);
		leftLayout = (LinearLayout) findViewById(R.id.llleft);
		weatherCityLayout.setVisibility(View.VISIBLE);
		pathCountText = (TextView) findViewById(R.id.pathcnt);
		tempText = (TextView) findViewById(R.id.wtemp);
		tempDescText = (TextView) findViewById(R.id.wtempdesc);
		dayText = (TextView) findViewById(R.id.wday);
		aqiText = (TextView) findViewById(R.id.waqi);
		pathCommentText = (TextView) findViewById(R.id.pathcomm);
		locationCityText = (TextView) findViewById(R.id.wloccity);
		dayText.setShadowLayer(1f, 1f, 1f, 0xFF000000);
		aqiText.setShadowLayer(1f, 1f, 1f, 0xFF000000);
		tempText.setShadowLayer(1f, 1f, 1f, 0xFF000000);
		pathCommentText.setShadowLayer(1f, 1f, 1f, 0xFF000000);
		tempDescText.setShadowLayer(1f, 1f, 1f, 0xFF000000);
		locationCityText.setShadowLayer(1f, 1f, 1f, 0xFF000000);
		leftLayout.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.previmgProgress);
		contentImage.setAdjustViewBounds(true);
		contentImage.setOnClickListener(this);
		totalReplyLayout.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		myIcon.setOnClickListener(this);
		weatherLayout.setOnClickListener(this);
		weatherCityLayout.setOnClickListener(this);
		tipLayout.setOnClickListener(this);

		deliciousButton.setClickListener(new FoodEntryListener(this));
		deliciousRankButton.setClickListener(new RecommendEntryListener(this));
		grouponButton.setClickListener(new GrouponEntryListener(this));
		destButton.setClickListener(new TicketEntryListener(this));
		activityButton.setClickListener(new HdTestLauncher(this));
		hotelButton.setClickListener(new HotelEntryListener(this));
		// Starts the background-image request at once; its result is handled by
		// BackgroundImageCallback, which is given this activity.
		fetchBackground();
	}

	private void initImageLoader() {
		// The memory cache gets a third of the app's memory class in bytes; a 48 MB class gives 48
		// * 1024 * 1024 / 3 = 16,777,216 bytes.
		ImageCache.Config config = new ImageCache.Config("images");
		config.memoryCacheSize = DeviceUtils.getMemoryClassMb(this) * 1024
				* 1024 / 3;
		// Images are sized to the screen width plus 8 by a third of the screen height plus 20; a
		// 720x1280 screen gives 728 by 446. refreshHomeData passes the same sizes, so both places
		// must change together.
		imageLoader = new ImageLoader(this, 8 + GarvarioApp.screenWidth, 20 + GarvarioApp.screenHeight
				/ 3);
		imageLoader.setLoadingImage(R.drawable.path_background, 8 + GarvarioApp.screenWidth,
				20 + GarvarioApp.screenHeight / 3);
		imageLoader.setImageCache(ImageCache.create(config));
	}

	private void fetchBackground() {
		TaskManager.getInstance().fetchString(
				"http://www.cityguide.example/bg.html",
				new BackgroundImageCallback(this));
	}

	/**
	 * Package-private so that classes in this package can reach them; refreshHomeData gives
	 * dataList a fresh empty list on each refresh.
	 */
	List dataList = new ArrayList();
	String lastCity = "";
	String lastDate = "";

	/**
	 * Loads the stored background image URL and hides the login-only views by default. It shows
	 * the avatar and reply area only when the "N" preference equals "Y". It then marks the app
	 * busy, hides the weather strip behind a progress bar and requests weather for the stored city
	 * and today's date. WeatherUpdateListener receives the response.
	 */
	final void refreshHomeData() {
		imageLoader.loadImage(getPreference("bgimg", ""), contentImage,
				8 + GarvarioApp.screenWidth, 20 + GarvarioApp.screenHeight / 3, true);
		totalReplyLayout.setVisibility(View.GONE);
		totalReplyLayout.setVisibility(View.GONE);
		myIcon.setVisibility(View.GONE);
		testIcon.setVisibility(View.GONE);
		timelineIcon.setVisibility(View.GONE);
		if ("Y".equals(getPreference("N", ""))) {
			myIcon.setVisibility(View.VISIBLE);
			totalReplyLayout.setVisibility(View.VISIBLE);
			com.garvario.util.ImageLoader.getInstance().display(
					getPreference("loginlpic", ""), myIcon, BitmapUtils
							.decodeResource(R.drawable.detail_pic_loading), 100,
					100, 60f, false);
		}
		updateReplyCount();
		GarvarioApp.instance.busy = true;
		dataList = new ArrayList();
		weatherLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// The city and date are passed through encodeText so that spaces in them become %20 in the
		// query string.
		TaskManager.getInstance().fetchString(
				"http://www.cityguide.example/mobweather.html?city="
						+ encodeText(getPreference("city", "广州"))
						+ "&tdate="
						+ encodeText(AppUtils.getInstance()
								.formatDate(AppUtils.getInstance().now())),
				new WeatherUpdateListener(this));
	}

	/**
	 * The badge shows only for a positive count; zero, a negative count or a missing key (default
	 * 0) hide it.
	 */
	private void updateReplyCount() {
		if (this.getIntPreference("NEWREPLYCNT", 0) > 0) {
			pathCountText.setVisibility(View.VISIBLE);
			pathCountText.setText(String.valueOf(this.getIntPreference(
					"NEWREPLYCNT", 0)));
		} else {
			pathCountText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		Bundle extras = new Bundle();
		// Each case is chosen by the clicked view's id. Ids without a case do nothing, but a new
		// Bundle is still created.
		switch (view.getId()) {
		case R.id.please_input_keywords:
			extras.putString("suggtype", "life");
			this.startActivityForResultWithExtras(LifeSearchActivity.class,
					extras);
			break;
		case R.id.llleft:
			this.slidingMenu.toggle();
			break;
		case R.id.wlay:
			Toast.makeText(this, "天气模块还在完善中", Toast.LENGTH_SHORT).show();
			break;
		case R.id.wcity:
			// The city switcher is opened with an empty type, an empty keyword and a distance of
			// "15.0".
			this.startActivityWithExtras(
					SwitchCityActivity.class,
					this.buildSearchArgs("", "", "15.0"));
			break;
		case R.id.myimgicon:
			this.startActivityWithExtras(FriendPathActivity.class, extras);
			break;
		case R.id.imgtotalreply:
			this.startActivityWithExtras(FriendPathReplyActivity.class,
					new Bundle());
			break;
		case R.id.lltip:
			this.startActivityWithExtras(ConfActivity.class, new Bundle());
			break;
		}
	}

	/**
	 * With null extras nothing is launched at all, because the class and the start call are both
	 * inside the null check.
	 */
	void startActivityWithExtras(Class<?> activity, Bundle extras) {
		Intent intent = new Intent();
		if (extras != null) {
			intent.putExtras(extras);
			intent.setClass(this, activity);
			this.startActivity(intent);
		}
	}

	private void startActivityForResultWithExtras(Class<?> activity,
			Bundle extras) {
		Intent intent = new Intent();
		if (extras != null) {
			intent.putExtras(extras);
			intent.setClass(this, activity);
			// Request code 0 is used, so a result handler cannot tell this launch apart from other
			// launches that also use 0.
			this.startActivityForResult(intent, 0);
		}
	}

	public String getPreference(String key, String value) {
		return AppUtils.getInstance().getPrefString(key, value);
	}

	public void setPreference(String key, String value) {
		AppUtils.getInstance().putPrefString(key, value);
	}

	/** Converts the value to text with spaces encoded as %20 for use in URLs. */
	public String encodeText(String text) {
		return AppUtils.getInstance().toText((Object) text).replaceAll(" ", "%20");
	}

	public String toText(Object value) {
		return AppUtils.getInstance().toText(value);
	}

	public int getIntPreference(String key, int defValue) {
		return AppUtils.getInstance().getPrefInt(key, defValue);
	}

	/**
	 * Locks the screen to portrait and records "mainlife" as the current tab type. It also
	 * refreshes the city label, since the user may have changed the city on another screen.
	 */
	public void onResume() {
		super.onResume();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppUtils.getInstance().putPrefString("tabType", "mainlife");
		cityName = AppUtils.getInstance().getPrefString("city", "广州");
		locationCityText.setText(cityName);
		// The tip bar shows only when Wi-Fi is not connected and the boolean preference "1" is
		// false; otherwise it is hidden.
		if (!AppUtils.getInstance().isWifiConnected(this)
				&& !AppUtils.getInstance().getPrefBoolean("1", false)) {
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			tipLayout.setVisibility(View.GONE);
		}
		if (this.dialog != null)
			dialog.hide();
		// Runs the full refresh on every resume, so the background image and the weather request
		// are repeated each time the screen returns.
		refreshHomeData();
		this.imageLoader.setExitTasksEarly(false);
	}

	public void onPause() {
		super.onPause();
		// Tells the image loader to stop pending work early while the screen is not visible;
		// onResume turns this off again.
		this.imageLoader.setExitTasksEarly(true);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Packs the three values under the keys "type", "searchwd" and "dist", which the launched
	 * screen reads.
	 */
	private Bundle buildSearchArgs(String type, String keyword, String dist) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("searchwd", keyword);
		bundle.putString("dist", dist);
		return bundle;
	}

}
