/*
 * Shows one performance's name, price, venue, date and poster from intent extras, then requests
 * its description by id. onCreate configures the image loader before any view is filled, sets up
 * the action bar, shows a refresh indicator and hands the description request to TaskManager with
 * a DescriptionCallback. The description view opens a popup once it has text. The button records a
 * feedback hit and then opens fromLink in WebViewActivity. The share text view and the action-bar
 * action both use shareParams, and image loading is paused in onPause and resumed in onResume.
 */
package com.garvario.detail;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.service.LifeServiceData;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.DiskImageCache;
import com.garvario.util.GarvarioApp;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;
import com.tools.garvario.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PerformanceInfoActivity extends BaseActivity {
	private TextView nameView;
	TextView descView;
	private TextView priceView;
	private TextView dateView;
	private TextView venueView;
	private TextView shareView;
	private ImageView posterView;
	private ImageLoader imageFetcher;
	LifeServiceData cinemaDataManager = LifeServiceData.getInstance();
	private String performanceId = "";
	private String dataKey = "";
	private String cityCode = "";
	private String dateValue = "";
	String cityName = "";
	private String fromLink = "";
	public final String logTag = "PerformanceInfoActivity";

	DiskImageCache imageCache = new DiskImageCache(GarvarioApp.instance.getApplicationContext());
	List loadedList = new ArrayList();
	HashMap imageMap = new HashMap();
	private HashMap shareParams = new HashMap();
	private ActionBar actionBar = null;
	Html.ImageGetter imageGetter = new HtmlImageGetter(this);

	private Button feedbackButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_per_info_activity);
		// Runs first because fillViews calls imageFetcher.loadImage.
		initEmpty();
		// actionBar must be assigned before fillViews, which removes and adds its actions.
		actionBar = ((ActionBar) findViewById(R.id.actionbar));
		actionBar.setTitle(getIntent().getExtras().getString("perName"));
		actionBar.setHomeAction(new BackAction());
		performanceId = urlEncode(getIntent().getExtras().getString("perid"));
		cityCode = urlEncode(getIntent().getExtras().getString("perCity"));
		dateValue = urlEncode(getIntent().getExtras().getString("perdate"));
		fromLink = urlEncode(getIntent().getExtras().getString("fromlink"));
		// Key built as "rt_p" plus the encoded city plus the encoded id.
		dataKey = "rt_p" + cityCode + performanceId;
		initViews();
		fillViews();
		initRefreshView();
		showRefresh(getString(R.string.processmsg));
		// Only the performance id goes into the request; the city and time parameters are left
		// empty.
		TaskManager.getInstance().fetchString("http://www.showtimes.example/per2.html?city=&time=&uid="
				+ performanceId + "&type=&flag=N", new DescriptionCallback(this));
	}

	private void initEmpty() {
		// With a memory class of 48 MB the size below is 1048576*48/3 = 16777216 bytes;
		// multiplying before dividing avoids losing a fraction.
		ImageCache.Config config = new ImageCache.Config("images");
		// A third of the app's memory class, in bytes
		config.memoryCacheSize = 1048576 * DeviceUtils.getMemoryClassMb(this) / 3;
		// The target size is the screen width plus 8 by a third of the height plus 50; a 720x1280
		// screen gives 728 by 1280/3+50 = 426+50 = 476.
		imageFetcher = new ImageLoader(this, GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50);
		imageFetcher.setLoadingImage(R.drawable.detail_pic_loading);
		imageFetcher.setImageCache(ImageCache.create(config));

	}

	private void initViews() {
		posterView = ((ImageView) findViewById(R.id.perimg));
		nameView = ((TextView) findViewById(R.id.pername));
		descView = ((TextView) findViewById(R.id.perdesc));
		priceView = ((TextView) findViewById(R.id.perprice));
		venueView = ((TextView) findViewById(R.id.perchangguan));
		shareView = ((TextView) findViewById(R.id.sharewx));
		dateView = ((TextView) findViewById(R.id.perdate));
		feedbackButton = (Button) findViewById(R.id.btn1);
		feedbackButton.setOnClickListener(this);
		shareView.setOnClickListener(this);
	}

	private void fillViews() {
		// Cleared so that a repeat call does not keep keys from an earlier fill.
		shareParams.clear();
		shareParams.put("type", "performance");
		shareParams.put("uniqueid", performanceId);
		shareParams.put("sharetitle", AppUtils.getInstance().toText(
				(Object) getIntent().getExtras().getString("perName")));
		// The share title and the share description both take the perName extra.
		shareParams.put("sharedesc", AppUtils.getInstance().toText(
				(Object) getIntent().getExtras().getString("perName")));
		shareParams.put("shareimg", AppUtils.getInstance().toText(
				(Object) getIntent().getExtras().getString("perimg")));
		shareParams.put("sharedate", AppUtils.getInstance().toText(
				(Object) getIntent().getExtras().getString("perdate")));
		shareParams.put("addr", AppUtils.getInstance().toText(
				(Object) getIntent().getExtras().getString("changguan")));
		// Clearing first leaves exactly one ShareAction2 on the bar even if fillViews runs again.
		actionBar.removeAllActions();
		nameView.setText(getIntent().getExtras().getString("perName"));
		priceView.setText("价格：" + getIntent().getExtras().getString("price"));
		venueView.setText("场馆："+getIntent().getExtras().getString("changguan"));
		dateView.setText("日期："+getIntent().getExtras().getString("perdate"));
		actionBar.addAction(new ShareAction2());

		imageFetcher.loadImage(getIntent().getExtras().getString("perimg"),posterView, 80, 110, true);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.perdesc:
			// An empty description means nothing has been filled in yet, so no popup is shown.
			if (!getPopupText().equals("")) {
				showPopup();
			}
            break;
		case R.id.btn1:
			// The feedback request's result goes to EmptyCallback, and the web page opens without
			// waiting for it.
			TaskManager.getInstance().fetchString(
					"http://www.showtimes.example/mobfeedback.html?modname=fbper&modmapkey=" + performanceId
							+ "&desc=clickper", new EmptyCallback(this));
			Bundle bun = new Bundle();
			// fromLink holds the fromlink extra after it was URL-encoded in onCreate.
			bun.putString("weburl", fromLink);
			bun.putString("actionBarTitle", "大麦网演出");
			startActivityNew(WebViewActivity.class, bun);
			break;
		case R.id.sharewx:
			showShareDialog(shareParams);
			break;
       
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the image work that onPause stopped.
		imageFetcher.setPauseWork(false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses image work while the activity is not in the foreground.
		imageFetcher.setPauseWork(true);
	}

	/**
	 * The perdesc popup shows the loaded description.
	 */
	@Override
	public String getPopupText() {
		return descView.getText().toString();
	}

	public class ShareAction2 implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return R.drawable.ic_share;
		}

		@Override
		public void performAction(View view) {
			AppUtils.getInstance().shareContent(false, null, shareParams);
		}
	}

}
