/*
 * Shows one event's details along one of two paths, chosen by the "flag" extra, which defaults to
 * true. With true, every field arrives as an extra: populateViews fills the screen at once and
 * loadRelatedActivities requests the related list. With false, only an "id" arrives, a progress
 * view is shown and the details are fetched by that id through DetailLoadCallback. Tapping a
 * related row opens this same screen again on the by-id path. shareParams, built in populateViews,
 * feeds both the share dialog and the share action in the action bar.
 */
package com.garvario.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.DiskImageCache;
import com.garvario.util.GarvarioApp;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.ImageGridActivity;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Clicks on every bound view go through onClick, which bindDetailViews and bindRelatedViews
 * register as the listener.
 */
public class LexInfoActivity extends BaseActivity {

	private TextView titleView;
	private TextView addressView;
	private TextView addressView2;
	private TextView timeView;
	private TextView nameView;
	TextView descView;
	private TextView dateView;
	private TextView wisherView;
	private TextView paciView;
	private TextView priceView;
	private RecyclingImageView mainImage;
	private TextView shareWxView;
	private TextView descArrowView;
	RecyclingImageView previewImage1;
	RecyclingImageView previewImage2;
	RecyclingImageView previewImage3;
	RecyclingImageView previewImage4;
	RecyclingImageView previewImage5;
	TextView previewProgressTitleView;
	TextView previewTitleView;
	ProgressBar previewProgress;
	LinearLayout previewContent;
	private LinearLayout previewLayout;
	LinearLayout relatedContent;
	LinearLayout relatedLayout1;
	LinearLayout relatedLayout2;
	LinearLayout relatedLayout3;
	LinearLayout relatedLayout4;
	LinearLayout relatedLayout5;
	TextView relatedTitle;
	TextView relatedProgressTitle;
	TextView relatedTitle1;
	TextView relatedTitle2;
	TextView relatedTitle3;
	TextView relatedTitle4;
	TextView relatedTitle5;
	ProgressBar relatedProgress;
	RecyclingImageView relatedImage1;
	RecyclingImageView relatedImage2;
	RecyclingImageView relatedImage3;
	RecyclingImageView relatedImage4;
	RecyclingImageView relatedImage5;
	/**
	 * Ids opened by tapping related rows 1 to 5; each becomes the "id" extra of a new by-id
	 * instance.
	 */
	String relatedId1;
	String relatedId2;
	String relatedId3;
	String relatedId4;
	String relatedId5;
	ImageLoader imageWorker;
	private String cityName = "";
	String activityTitle = "";
	String address = "";
	String wishers = "";
	String participants = "";
	String relatedUarId = "";
	String activityId = "";
	String organizerName = "";
	String bxPos = "";
	String byPos = "";
	String smallImage = "";
	String time = "";
	String content = "";
	String date = "";
	private String price = "";
	private HashMap shareParams = new HashMap();
	/**
	 * Loaded at construction through GarvarioApp.instance, so the application object must exist
	 * before this activity is created.
	 */
	private Drawable arrowUpDrawable = GarvarioApp.instance.getResources().getDrawable(
			R.drawable.arrow_up);
	private Drawable arrowDownDrawable = GarvarioApp.instance.getResources()
			.getDrawable(R.drawable.arrow_down);
	/**
	 * True while the description shows up to 100 lines; taps on the description or its arrow
	 * toggle it.
	 */
	private boolean expanded = false;
	boolean fromList = true;
	List items = new ArrayList();
	List extraItems = new ArrayList();
	/**
	 * Read by bindActivityView for the price on the by-id path.
	 */
	HashMap extraMap = new HashMap();
	private ActionBar actionBar = null;
	DiskImageCache diskImageCache = new DiskImageCache(
			GarvarioApp.instance.getApplicationContext());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cactivity_info);
		// The image loader must exist before populateViews, which loads the main picture through
		// it.
		initEmpty();

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BackAction());
		cityName = AppUtils.getInstance().getPrefString("city", "广州");
		// Read before the view binding below, which hides the related section when it is false.
		fromList = getIntent().getExtras().getBoolean("flag",
				Boolean.TRUE.booleanValue());
		activityId = AppUtils.getInstance().toText(
				getIntent().getExtras().getString("id"));
		bindDetailViews();
		bindRelatedViews();

		// By-id path: only the id is known, so the progress view stays up until bindActivityView
		// hides it.
		if (!fromList) {
			initRefreshView();
			showRefresh(getString(R.string.processmsg));
			TaskManager.getInstance().fetchString(
					"http://www.eventsapp.example/mobcactivity.html?uid=" + activityId,
					new DetailLoadCallback(LexInfoActivity.this));
		} else {
			activityTitle = getIntent().getExtras().getString("title");
			address = getIntent().getExtras().getString("address");
			wishers = getIntent().getExtras().getString("wishers");
			participants = getIntent().getExtras().getString("participants");
			content = getIntent().getExtras().getString("content");
			relatedUarId = AppUtils.getInstance().toText(
					getIntent().getExtras().getString("relids"));
			organizerName = getIntent().getExtras().getString("name");
			bxPos = getIntent().getExtras().getString("bxpos");
			byPos = getIntent().getExtras().getString("bypos");
			smallImage = getIntent().getExtras().getString("smallimg");
			time = getIntent().getExtras().getString("time");
			date = getIntent().getExtras().getString("date");
			price = getIntent().getExtras().getString("price");
			// List path fills the views from extras first, then asks for related events using
			// relids and the id.
			populateViews();
			loadRelatedActivities();

		}

	}

	final void loadRelatedActivities() {

		// Sends relatedUarId and activityId as query parameters; the reply goes to a
		// LexInfoResponseHandler holding this activity.
		TaskManager
				.getInstance()
				.fetchString(
						"http://www.eventsapp.example/mobcactivity2.html?uarid="
								+ relatedUarId + "&uid=" + activityId,
						new LexInfoResponseHandler(LexInfoActivity.this));

	}

	private void initEmpty() {
		ImageCache.Config config = new ImageCache.Config("images");
		// Use a third of the memory class for the memory cache
		int pct = 1024 * 1024 * DeviceUtils.getMemoryClassMb(this) / 3;
		// The divided value is a byte count: with a 96 MB memory class it is 1024*1024*96/3 =
		// 33,554,432 bytes, which is 32 MB.
		config.memoryCacheSize = pct ;
		// Thumbnails are requested at 64 by 64 pixels, with a placeholder of the same size shown
		// until each one loads.
		imageWorker = new ImageLoader(this, 64, 64);
		imageWorker.setLoadingImage(R.drawable.detail_pic_loading, 64, 64);
		imageWorker.setImageCache(ImageCache.create(config));

	}

	private void bindRelatedViews() {
		previewImage1 = (RecyclingImageView) findViewById(R.id.previmg1);
		previewImage2 = (RecyclingImageView) findViewById(R.id.previmg2);
		previewImage3 = (RecyclingImageView) findViewById(R.id.previmg3);
		previewImage4 = (RecyclingImageView) findViewById(R.id.previmg4);
		previewImage5 = (RecyclingImageView) findViewById(R.id.previmg5);
		previewProgressTitleView = (TextView) findViewById(R.id.previmgProgressTitle);
		previewTitleView = (TextView) findViewById(R.id.previmgtitle);
		previewProgress = (ProgressBar) findViewById(R.id.previmgProgress);
		previewContent = (LinearLayout) findViewById(R.id.ll_previmgcontent);
		previewLayout = (LinearLayout) findViewById(R.id.ll_previmg);

		relatedContent = (LinearLayout) findViewById(R.id.ll_prevrelcontent);
		relatedTitle = (TextView) findViewById(R.id.prevreltitle);
		relatedProgressTitle = (TextView) findViewById(R.id.prevrelProgressTitle);
		relatedProgress = (ProgressBar) findViewById(R.id.prevrelProgress);
		relatedTitle1 = (TextView) findViewById(R.id.reltitle1);
		relatedImage1 = (RecyclingImageView) findViewById(R.id.talkimg1);
		relatedLayout1 = (LinearLayout) findViewById(R.id.ll_prevrel1);

		relatedTitle2 = (TextView) findViewById(R.id.reltitle2);
		relatedImage2 = (RecyclingImageView) findViewById(R.id.talkimg2);
		relatedLayout2 = (LinearLayout) findViewById(R.id.ll_prevrel2);

		relatedTitle3 = (TextView) findViewById(R.id.reltitle3);
		relatedImage3 = (RecyclingImageView) findViewById(R.id.talkimg3);
		relatedLayout3 = (LinearLayout) findViewById(R.id.ll_prevrel3);

		relatedTitle4 = (TextView) findViewById(R.id.reltitle4);
		relatedImage4 = (RecyclingImageView) findViewById(R.id.talkimg4);
		relatedLayout4 = (LinearLayout) findViewById(R.id.ll_prevrel4);

		relatedTitle5 = (TextView) findViewById(R.id.reltitle5);
		relatedImage5 = (RecyclingImageView) findViewById(R.id.talkimg5);
		relatedLayout5 = (LinearLayout) findViewById(R.id.ll_prevrel5);
		// Depends on fromList and on descView from bindDetailViews, so it must run after both are
		// set. On the by-id path the description gets effectively no line cap, the related section
		// is removed from the layout and the push-up transition is applied; onPause applies the
		// push-down pair on the same path.
		if (!fromList) {
			descView.setMaxLines(1000);
	
			relatedContent.setVisibility(View.GONE);
			overrideTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		// All six tappable rows share onClick, which tells them apart by view id.
		previewLayout.setOnClickListener(this);
		relatedLayout1.setOnClickListener(this);
		relatedLayout2.setOnClickListener(this);
		relatedLayout3.setOnClickListener(this);
		relatedLayout4.setOnClickListener(this);
		relatedLayout5.setOnClickListener(this);
	}

	private void bindDetailViews() {
		titleView = (TextView) findViewById(R.id.title);
		addressView = (TextView) findViewById(R.id.address);
		addressView2 = (TextView) findViewById(R.id.address2);
		timeView = (TextView) findViewById(R.id.time);
		nameView = (TextView) findViewById(R.id.name);
		descView = (TextView) findViewById(R.id.desc);
		dateView = (TextView) findViewById(R.id.date);
		wisherView = (TextView) findViewById(R.id.wisher);
		paciView = (TextView) findViewById(R.id.paci);
		priceView = (TextView) findViewById(R.id.price);
		mainImage = (RecyclingImageView) findViewById(R.id.img);
		shareWxView = (TextView) findViewById(R.id.sharewx);
		descArrowView = (TextView) findViewById(R.id.descarr);

		// Starts collapsed at six lines, matching the expanded=false state that onClick toggles.
		descView.setMaxLines(6);

		descArrowView.setVisibility(View.VISIBLE);

		shareWxView.setOnClickListener(this);
		addressView.setOnClickListener(this);
		descView.setOnClickListener(this);
		descArrowView.setOnClickListener(this);

	}

	final void populateViews() {
		titleView.setText(activityTitle);
		addressView.setText(address);
		addressView2.setText(address);
		timeView.setText(time);
		nameView.setText(organizerName);
		// Inline images in the HTML body go through htmlImageGetter; that field is set at
		// construction, so it is ready here even though it is declared last.
		descView.setText(Html.fromHtml(content, htmlImageGetter, null));
		dateView.setText(date);
		wisherView.setText(wishers);
		paciView.setText(participants);
		priceView.setText(price);

		// When bxPos parses to 0, the plain address view replaces the tappable one that opens the
		// map, so no map is offered for that value.
		if (AppUtils.getInstance().toDouble(bxPos) == 0) {
			addressView2.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.GONE);
		}

		// Cleared and rebuilt so the share dialog and ShareAction see only this event's entries.
		shareParams.clear();
		shareParams.put("type", "cityactivity");
		shareParams.put("uniqueid", activityId);
		shareParams.put("sharetitle", activityTitle);
		shareParams.put("sharedesc", activityTitle);
		shareParams.put("shareimg", smallImage);
		shareParams.put("addr", address);
		shareParams.put("sharedate", time);

		// Removing first keeps a single share action if this method runs again.
		actionBar.removeAllActions();
		actionBar.addAction(new ShareAction());
		imageWorker.loadImage(smallImage, mainImage, 80, 110, true);
		actionBar.setTitle(activityTitle);

	}

	/**
	 * Ends the by-id load: fills the price the list extras would have carried and hides the
	 * progress view shown in onCreate.
	 */
	final void bindActivityView() {
		priceView.setText(toStr(extraMap.get("price")));
		hideRefresh();
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = null;

		switch (view.getId()) {

		case R.id.address:
			// Opens the map at bxPos and byPos, passing the event title along.
			this.openMap(AppUtils.getInstance().toDouble(bxPos), AppUtils
					.getInstance().toDouble(byPos), activityTitle);
			break;

		case R.id.sharewx:
			showShareDialog(shareParams);
			break;

		case R.id.desc:
		case R.id.descarr:
			// setCompoundDrawables uses each drawable's bounds as given, so the bounds are set to
			// the drawable's minimum size first; otherwise a drawable that has no bounds set would
			// draw nothing.
			if (!expanded) {
				descView.setMaxLines(100);
				arrowUpDrawable.setBounds(0, 0,
						arrowUpDrawable.getMinimumWidth(),
						arrowUpDrawable.getMinimumHeight());
				descArrowView.setCompoundDrawables(null, null, null,
						arrowUpDrawable);
				expanded = true;
			} else {
				arrowDownDrawable.setBounds(0, 0,
						arrowDownDrawable.getMinimumWidth(),
						arrowDownDrawable.getMinimumHeight());
				descArrowView.setCompoundDrawables(null, null, null,
						arrowDownDrawable);
				descView.setMaxLines(6);
				expanded = false;
			}
			break;

		// Opens the image grid for this event, identified by type "modAct" plus its uid and title.
		case R.id.ll_previmg:
			bundle = new Bundle();
			bundle.putString("type", "modAct");
			bundle.putString("uid", activityId);
			bundle.putString("title", activityTitle);
			startActivityNew(ImageGridActivity.class, bundle);
			break;

		// Each related row reopens this activity with flag false, so the new instance loads the
		// chosen event by id and hides its own related section.
		case R.id.ll_prevrel1:
			bundle = new Bundle();
			bundle.putBoolean("flag", Boolean.FALSE);
			bundle.putString("id", relatedId1);

			startActivityNew(LexInfoActivity.class, bundle);

			break;
		case R.id.ll_prevrel2:
			bundle = new Bundle();
			bundle.putBoolean("flag", Boolean.FALSE);
			bundle.putString("id", relatedId2);

			startActivityNew(LexInfoActivity.class, bundle);

			break;
		case R.id.ll_prevrel3:
			bundle = new Bundle();
			bundle.putBoolean("flag", Boolean.FALSE);
			bundle.putString("id", relatedId3);

			startActivityNew(LexInfoActivity.class, bundle);

			break;
		case R.id.ll_prevrel4:
			bundle = new Bundle();
			bundle.putBoolean("flag", Boolean.FALSE);
			bundle.putString("id", relatedId4);

			startActivityNew(LexInfoActivity.class, bundle);

			break;
		case R.id.ll_prevrel5:
			bundle = new Bundle();
			bundle.putBoolean("flag", Boolean.FALSE);
			bundle.putString("id", relatedId5);

			startActivityNew(LexInfoActivity.class, bundle);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shareParams = null;
	}

	public class ShareAction implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return R.drawable.ic_share;
		}

		@Override
		public void performAction(View view) {

			// Shares the same map the dialog uses, built in populateViews.
			AppUtils.getInstance().shareContent(false, null, shareParams);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the push-up transition set in bindRelatedViews for by-id screens.
		if (!fromList) {
			overrideTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		// Image work is paused while the screen is not in front and resumed in onResume.
		imageWorker.setPauseWork(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		imageWorker.setPauseWork(false);
	}

	/**
	 * Passed to Html.fromHtml in populateViews to fetch images embedded in the description.
	 */
	Html.ImageGetter htmlImageGetter = new LexInfoImageGetter(this);

}
