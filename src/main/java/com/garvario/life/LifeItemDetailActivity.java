/*
 * Shows the detail screen for one local shop. onCreate copies the shop's fields from the launching
 * intent's extras, binds the preview views, posts detailRunnable and starts a DetailLoadTask. That
 * task builds a request URL in the shared urlBuilder, stores the reply in detailResponse and
 * parses comment entries into comments, then binds the image grid and comment previews; onResume
 * rebinds them from the same stored reply once detailLoaded is set. bindShopViews and fillShopInfo
 * put the shop data into views and build shareParams for the share action, and a FeedbackTask
 * posts a correction and reports the server's updstatus. Clicks on the bound views open related
 * screens with bundles built from the same fields.
 */
package com.garvario.life;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.discount.GrouponActivity;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.SocialManager;
import com.garvario.net.NetException;
import com.garvario.profile.FriendPathActivity;
import com.garvario.service.LifeDataSource;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.EventManager;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.CommentActivity;
import com.tools.garvario.HistroyActivity;
import com.tools.garvario.ImageGridActivity;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeItemDetailActivity extends BaseActivity {
	public final String TAG;
	/**
	 * Sent as the desc parameter of the correction request; bindShopViews sets it to "clicklife".
	 */
	String feedbackDesc = "";
	private ImageView starImage;
	private Handler handler;
	private BackgroundTask detailTask;
	private BackgroundTask feedbackTask;
	/**
	 * Set once a detail load succeeds; onResume rebinds the previews only while this is true.
	 */
	private boolean detailLoaded;
	private Runnable detailRunnable;
	/**
	 * Filled by fillShopInfo and handed whole to the share action; it stays empty until
	 * fillShopInfo has run.
	 */
	HashMap shareParams;
	private ActionBar actionBar;
	/**
	 * onFeedbackResult shows a message only while this is true; the constructor starts it false.
	 */
	boolean feedbackPending;
	SocialManager.AuthCallback detailListener;

	/**
	 * Read from the star extra and passed to setImageResource in fillShopInfo.
	 */
	private int star = 0;
	/**
	 * Read from the xiaofei extra; fillShopInfo shows "-" for zero or less.
	 */
	private int price = 0;
	// Baidu coordinates in micro-degrees
	private int bdLngE6 = 0;
	private int bdLatE6 = 0;

	private List grouponList;
	/**
	 * Labels of the correction dialog; bindShopViews appends three, and fillShopInfo appends one
	 * more when promotions exist.
	 */
	List errorOptions;

	/**
	 * One buffer reused by fetchDetail, postFeedback and fillShopInfo; each clears it before
	 * writing, so its content only holds for the writer that cleared it last.
	 */
	private StringBuffer urlBuilder;
	private String grouponImageUrl;
	private ImageView grouponImage;
	private LinearLayout grouponSection;
	private TextView grouponDescText;
	private TextView grouponUidText;
	private TextView grouponText;
	private LinearLayout grouponEntry;
	private ImageView userAvatar;
	private ImageLoader thumbImageFetcher;
	private ImageLoader bigImageFetcher;

	private RatingBar ratingBar;
	private LinearLayout friendPathEntry;
	private String traffic;
	private TextView subTypeText;
	private TextView shopDescText;
	private TextView businessTimeText;
	private TextView suggestText;
	private TextView telText;
	private TextView addressText;
	private TextView milesText;
	private TextView trafficText;
	private TextView shopNameText;
	private TextView priceText;
	private String suggest;
	private String address;
	private String businessTime;
	private LinearLayout commentSection;
	private TextView userCommentText;
	private TextView userNameText;
	private TextView userTimeText;
	private List reviewers;
	/**
	 * Read as a string from the intent and forwarded as an int to CommentActivity, as is
	 * pageComments.
	 */
	private int totalComments;
	private int pageComments;
	private RecyclingImageView prevImg1;
	private RecyclingImageView prevImg2;
	private RecyclingImageView prevImg3;
	private RecyclingImageView prevImg4;
	private RecyclingImageView prevImg5;
	private RecyclingImageView talkImg1;
	private RecyclingImageView talkImg2;
	private RecyclingImageView talkImg3;
	private TextView prevImgProgressLabel;
	private TextView prevImgTitle;
	private TextView prevComment1;
	private TextView prevComment2;
	private TextView prevComment3;
	private TextView prevCommProgressLabel;
	private TextView prevCommTitle;
	private TextView prevCommMore;
	private ProgressBar prevImgProgress;
	private ProgressBar prevCommProgress;
	private LinearLayout prevImgContent;
	private LinearLayout prevImgLayout;
	private LinearLayout prevCommLayout1;
	private LinearLayout prevCommLayout2;
	private LinearLayout prevCommLayout3;
	private LinearLayout prevCommContent;
	private TextView errorText;
	private TextView sameShopText;
	private String telNo;
	private LifeDataSource dataStore;
	/**
	 * Raw reply of the last detail request; both the image grid and the comment preview parse it.
	 */
	private String detailResponse;
	private String feedbackResponse = "";
	private String shopLink;
	private String shopName;
	private String shareImage;
	private String description;
	private String rootName;
	private String shopId;
	private String promoteInfo;
	private String subType;

	private String miles;
	/**
	 * Space-joined uids of the shop's groupon entries, built by fillShopInfo from an empty start.
	 */
	private String grouponUid;

	/**
	 * When this is "Y", the action bar is hidden and push-up and push-down transitions are used on
	 * open and on pause.
	 */
	private String hideActionBar;
	/**
	 * Page number for the next detail request; it starts at 1 and each fetchDetail call increments
	 * it.
	 */
	private int pageIndex;
	private String uniqueId;
	/**
	 * Filled from detailResponse by fetchDetail and read by bindCommentList.
	 */
	private List comments;

	/**
	 * Starts a fresh detail load. A task that is still running is asked to cancel first, and a new
	 * DetailLoadTask is created each time instead of rerunning the instance already in the field.
	 */
	private void initEmpty() {
		if (detailTask != null
				&& detailTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			detailTask.cancel(true);
		}
		detailTask = new DetailLoadTask();
		detailTask.execute();
	}

	/**
	 * Same pattern as initEmpty for the correction request. postFeedback also writes urlBuilder,
	 * the same field the detail load uses.
	 */
	final void submitFeedback() {
		if (feedbackTask != null
				&& feedbackTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			feedbackTask.cancel(true);
		}
		feedbackTask = new FeedbackTask();
		feedbackTask.execute();
	}

	/**
	 * Starts every string field empty and every list or map empty, so the activity has defined
	 * values before onCreate overwrites them from the extras. pageIndex starts at 1, so the first
	 * request asks for page one without sa=next.
	 */
	public LifeItemDetailActivity() {
		this.TAG = "LifeItemDetailActivity";
		this.dataStore = LifeDataSource.getInstance();
		this.detailResponse = "";
		this.shopLink = "";
		this.shopName = "";
		this.shareImage = "";
		this.description = "";
		this.rootName = "";
		this.shopId = "";
		this.promoteInfo = "";
		this.subType = "";
		this.traffic = "";
		this.miles = "";
		this.grouponUid = "";
		this.address = "";
		this.suggest = "";
		this.businessTime = "";
		this.telNo = "";
		this.feedbackDesc = "";
		this.hideActionBar = "";
		this.pageIndex = 1;
		this.grouponImageUrl = "";
		this.uniqueId = "";
		this.errorOptions = new ArrayList();
		this.totalComments = 0;
		this.pageComments = 0;
		this.grouponList = new ArrayList();
		this.comments = new ArrayList();
		this.reviewers = new ArrayList();
		this.shareParams = new HashMap();
		this.feedbackPending = false;
		this.urlBuilder = new StringBuffer("");
		this.actionBar = null;
		this.handler = new Handler();
		this.detailTask = new DetailLoadTask();
		this.feedbackTask = new DetailLoadTask();
		this.detailLoaded = Boolean.FALSE;
		// The runnable and the callback are both built with this activity; onDestroy removes the
		// runnable's pending posts.
		this.detailRunnable = new ItemDetailRefreshRunnable(this);
		this.detailListener = new ItemDetailCallback(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_info_activity);
		initImageFetchers();
		this.actionBar = (ActionBar) findViewById(R.id.actionbar);
		this.actionBar.setTitle(getIntent().getExtras().getString(
				"shopname"));
		this.actionBar.setHomeAction(new BaseActivity.BackAction());
		this.actionBar.addAction(new ShareActionItem());
		this.hideActionBar = urlEncode(this.getIntent().getExtras()
				.getString("hdbar"));
		this.shopName = this.getIntent().getExtras().getString("shopname");
		this.description = this.getIntent().getExtras()
				.getString("description");
		this.shopId = this.getIntent().getExtras().getString("shop");
		this.shopLink = this.getIntent().getExtras().getString("shoplink");
		this.miles = this.getIntent().getExtras().getString(
				"miles");
		// Counts and rating arrive as strings in the extras and are converted with toInteger.
		this.totalComments = toInteger(this.getIntent().getExtras()
				.getString("totalcomm"));
		this.pageComments = toInteger(this.getIntent().getExtras()
				.getString("pagecomm"));
		this.star = toInteger(this.getIntent().getExtras()
				.getString("star"));
		this.price = toInteger(this.getIntent().getExtras()
				.getString("xiaofei"));
		this.promoteInfo = this.getIntent().getExtras()
				.getString("promote");
		this.uniqueId = urlEncode(this.getIntent().getExtras()
				.getString("uniqueid"));
		this.shareImage = urlEncode(this.getIntent().getExtras()
				.getString("shareimg"));
		// Coordinates arrive as decimal strings, are scaled by one million and truncated by the
		// int cast; for example "31.5" becomes 31500000.
		this.bdLngE6 = (int) (1000000 * toDouble(this.getIntent().getExtras()
				.getString("bxpos")));
		this.bdLatE6 = (int) (1000000 * toDouble(this.getIntent().getExtras()
				.getString("bypos")));
		this.rootName = this.getIntent().getExtras().getString("rootname");
		// With hdbar "Y" the screen opens with the push-up animation and without its action bar;
		// onPause plays the matching push-down pair.
		if (this.hideActionBar.equals("Y")) {
			overrideTransition(R.anim.push_up_in, R.anim.push_up_out);
			this.actionBar.setVisibility(View.GONE);
		}
		this.telNo = this.getIntent().getExtras().getString("telno");
		this.traffic = this.getIntent().getExtras().getString(
				"traffic");
		this.address = this.getIntent().getExtras().getString(
				"address");
		this.suggest = this.getIntent().getExtras().getString(
				"suggest");
		this.businessTime = this.getIntent().getExtras().getString(
				"businesstime");
		this.subType = this.getIntent().getExtras().getString(
				"subtype");
		// Preview views are bound before initEmpty because the load's completion writes into them;
		// the refresh runnable is posted with no delay, and then the load starts.
		bindPreviewViews();
		initRefreshView();
		this.handler.postDelayed(this.detailRunnable, 0);
		initEmpty();
	}

	/**
	 * Creates two loaders that share one cache configuration: 64x64 for avatars and comment
	 * pictures, and 100x100 for the image grid and the groupon picture.
	 */
	private void initImageFetchers() {
		ImageCache.Config config = new ImageCache.Config("images");
		// a third of the app's memory class, in bytes
		config.memoryCacheSize = (1048576 * DeviceUtils
				.getMemoryClassMb(this)) / 3;
		this.thumbImageFetcher = new ImageLoader(this, 64, 64);
		this.thumbImageFetcher.setLoadingImage(R.drawable.detail_pic_loading, 64,
				64);
		this.thumbImageFetcher.setImageCache(ImageCache
				.create(config));
		this.bigImageFetcher = new ImageLoader(this, 100, 100);
		this.bigImageFetcher.setLoadingImage(R.drawable.detail_pic_loading,
				100, 100);
		this.bigImageFetcher.setImageCache(ImageCache
				.create(config));
	}

	/**
	 * Looks up the image-grid and comment-preview views that DetailLoadTask and onResume fill, and
	 * routes clicks on the grid, the three comment rows and the more link to onClick.
	 */
	private void bindPreviewViews() {
		this.prevImg1 = (RecyclingImageView) findViewById(R.id.previmg1);
		this.prevImg2 = (RecyclingImageView) findViewById(R.id.previmg2);
		this.prevImg3 = (RecyclingImageView) findViewById(R.id.previmg3);
		this.prevImg4 = (RecyclingImageView) findViewById(R.id.previmg4);
		this.prevImg5 = (RecyclingImageView) findViewById(R.id.previmg5);
		this.prevImgProgressLabel = (TextView) findViewById(R.id.previmgProgressTitle);
		this.prevImgTitle = (TextView) findViewById(R.id.previmgtitle);
		this.prevImgProgress = (ProgressBar) findViewById(R.id.previmgProgress);
		this.prevImgContent = (LinearLayout) findViewById(R.id.ll_previmgcontent);
		this.prevImgLayout = (LinearLayout) findViewById(R.id.ll_previmg);
		this.prevComment1 = (TextView) findViewById(R.id.moviecomment1);
		this.prevComment2 = (TextView) findViewById(R.id.moviecomment2);
		this.prevComment3 = (TextView) findViewById(R.id.moviecomment3);
		this.prevCommProgressLabel = (TextView) findViewById(R.id.prevcommProgressTitle);
		this.prevCommTitle = (TextView) findViewById(R.id.prevcommtitle);
		this.prevCommMore = (TextView) findViewById(R.id.prevcommmore);
		this.talkImg1 = (RecyclingImageView) findViewById(R.id.talkimg1);
		this.talkImg2 = (RecyclingImageView) findViewById(R.id.talkimg2);
		this.talkImg3 = (RecyclingImageView) findViewById(R.id.talkimg3);
		this.prevCommLayout1 = (LinearLayout) findViewById(R.id.ll_prevcomm1);
		this.prevCommLayout2 = (LinearLayout) findViewById(R.id.ll_prevcomm2);
		this.prevCommLayout3 = (LinearLayout) findViewById(R.id.ll_prevcomm3);
		this.prevCommContent = (LinearLayout) findViewById(R.id.ll_prevcommcontent);
		this.prevCommProgress = (ProgressBar) findViewById(R.id.prevcommProgress);
		this.prevCommMore.setOnClickListener(this);
		this.prevImgLayout.setOnClickListener(this);
		this.prevCommLayout1.setOnClickListener(this);
		this.prevCommLayout2.setOnClickListener(this);
		this.prevCommLayout3.setOnClickListener(this);
	}

	/**
	 * Looks up the shop info views that fillShopInfo writes into, seeds the correction reasons and
	 * the feedback desc, starts the event detail load into the comment section with the thumbnail
	 * loader, and routes clicks on the phone, address, correction, same-shop, friend-path and
	 * groupon entries to onClick.
	 */
	final void bindShopViews() {
		this.grouponEntry = (LinearLayout) findViewById(R.id.ll_5);
		this.errorText = (TextView) findViewById(R.id.lifeerror);
		this.sameShopText = (TextView) findViewById(R.id.lifesameshop);
		this.commentSection = (LinearLayout) findViewById(R.id.llfcomm);
		this.friendPathEntry = (LinearLayout) findViewById(R.id.ull_4);
		this.shopNameText = (TextView) findViewById(R.id.shopname);
		this.milesText = (TextView) findViewById(R.id.miles);
		this.addressText = (TextView) findViewById(R.id.lifeaddr);
		this.telText = (TextView) findViewById(R.id.lifetel);
		this.suggestText = (TextView) findViewById(R.id.lifesugg);
		this.priceText = (TextView) findViewById(R.id.price);
		this.subTypeText = (TextView) findViewById(R.id.lifesubtype);
		this.businessTimeText = (TextView) findViewById(R.id.lifebtime);
		this.trafficText = (TextView) findViewById(R.id.lifetraffic);
		this.userCommentText = (TextView) findViewById(R.id.ucomm);
		this.userNameText = (TextView) findViewById(R.id.uname);
		this.userTimeText = (TextView) findViewById(R.id.utime);
		this.shopDescText = (TextView) findViewById(R.id.shopdesc);
		this.userAvatar = (ImageView) findViewById(R.id.utalkimg);
		this.ratingBar = (RatingBar) findViewById(R.id.frate);
		this.grouponText = (TextView) findViewById(R.id.groupon);
		this.grouponSection = (LinearLayout) findViewById(R.id.ll_groupon);
		this.grouponImage = (ImageView) findViewById(R.id.gimg);
		this.grouponDescText = (TextView) findViewById(R.id.groupondesc);
		this.grouponUidText = (TextView) findViewById(R.id.grouponuid);
		this.starImage = (ImageView) findViewById(R.id.star);
		this.errorOptions.add("此商家已关门");
		this.errorOptions.add("此商家地址有误");
		this.errorOptions.add("电话,公交信息有误");
		this.feedbackDesc = "clicklife";
		EventManager.getInstance2().loadEventDetail(this.shopLink,
				this.reviewers, this.commentSection, this.ratingBar,
				this.userAvatar, this.userCommentText, this.userNameText,
				this.userTimeText, this.thumbImageFetcher);
		this.telText.setOnClickListener(this);
		this.addressText.setOnClickListener(this);
		this.errorText.setOnClickListener(this);
		this.sameShopText.setOnClickListener(this);
		this.friendPathEntry.setOnClickListener(this);
		this.grouponEntry.setOnClickListener(this);
	}

	/**
	 * The reply is stored in feedbackResponse, and FeedbackTask reads "updstatus" from there.
	 */
	private void postFeedback() throws NetException, ApiException {
		// Clears the shared buffer first; without this the URL would continue from whatever
		// fetchDetail or fillShopInfo left in it.
		this.urlBuilder.delete(0, this.urlBuilder.length());
		this.urlBuilder.append("http://www.citylife.example/mobfeedback.html?")
				.append("modname=").append("fblife").append("&")
				.append("modmapkey=").append(this.shopLink);
		this.urlBuilder.append("&").append("desc=").append(this.feedbackDesc);
		this.feedbackResponse = ((String) getCachedRefNoCache(this.rootName,
				this.urlBuilder.toString(), true).get());
	}

	/**
	 * Builds the detail URL for the current page, fetches it and parses comment entries from the
	 * reply into comments. Only shopLink is encoded here, because uniqueId was already encoded in
	 * onCreate. Trace: the first call with pageIndex 1 sends sa empty and ppage=1 and leaves
	 * pageIndex at 2; the next sends sa=next and ppage=2. NetException and ApiException pass to
	 * the caller, and if the fetch throws, detailResponse keeps its earlier value.
	 */
	private void fetchDetail() throws NetException, ApiException {
		this.urlBuilder.delete(0, this.urlBuilder.length());
		this.urlBuilder.append("http://www.citylife.example/mobLifeDetail.html?")
				.append("&uid=").append(this.uniqueId).append("&")
				.append("shoplink=").append(urlEncode(this.shopLink))
				.append("&").append("sa=")
				.append(this.pageIndex <= 1 ? "" : "next").append("&")
				.append("ppage=");
		this.urlBuilder.append(this.pageIndex++);
		this.detailResponse = ((String) getCachedRefNoCache(this.rootName,
				this.urlBuilder.toString(), true).get());
		this.dataStore.fillDescriptions(this.detailResponse, this.comments);
	}

	@Override
	public void onClick(View v) {
		// Each branch fills this new bundle with the extras for its target screen and then starts
		// that screen.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// The home action and the history button both open history, after storing "life" under
		// hisType.
		case R.id.bt_title_actionhome:
		case R.id.bunhistory:
			putStringPref("hisType", "life");
			startActivityWithResult(HistroyActivity.class, bundle);
			break;
		case R.id.bunmycomm:
			// Both coordinate pairs from the extras, xpos/ypos and bxpos/bypos, are passed as
			// encoded strings.
			EventManager.getInstance2().openEventComments(
					this,
					this.shopLink,
					this.shopName,
					AppUtils.getInstance().lifeWapUrl(this.uniqueId),
					urlEncode(this.getIntent().getExtras().getString("xpos")),
					urlEncode(this.getIntent().getExtras().getString("ypos")),
					urlEncode(this.getIntent().getExtras().getString("bxpos")),
					urlEncode(this.getIntent().getExtras()
							.getString("bypos")));
			break;
		case R.id.lifesameshop:
			bundle.putString("searchwd", "shop:" + this.shopId);
			bundle.putString("isDist", "N");
			startActivityNew(LifeItemActivity.class, bundle);
			break;
		case R.id.lifeaddr:
			// The map gets the raw bxpos/bypos decimals from the extras, not the scaled
			// micro-degree fields.
			openMap(toDouble(this.getIntent().getExtras()
					.getString("bxpos")).doubleValue(),
					toDouble(this.getIntent().getExtras()
							.getString("bypos")).doubleValue(),
					this.shopName);
			break;
		case R.id.lifetel:
			// Uses the number as shown in telText, which fillShopInfo sets from telNo.
			showPhoneChoices(this.telText.getText().toString());
			break;
		case R.id.lifeerror:
			showErrorDialog();
			break;
		case R.id.ull_4:
			bundle.putString("eventid", this.shopLink);
			bundle.putString("title", this.shopName);
			bundle.putString("opendirectly", "Y");
			startActivityNew(FriendPathActivity.class, bundle);
			break;
		case R.id.ll_5:
			bundle.putString("mainGroupon", "N");
			bundle.putString("grouponsortfield", "qsold");
			bundle.putString("grouponsorttype", "0");
			// The shop id is passed as the groupon list title, together with the space-joined
			// groupon uids.
			bundle.putString("actionBarTitle", this.shopId);
			bundle.putString("uid", this.grouponUid);
			startActivityNew(GrouponActivity.class, bundle);
			break;
		case R.id.ll_previmg:
			bundle.putString("type", "modLife");
			bundle.putString("uid", this.uniqueId);
			bundle.putString("title", this.shopName);
			bundle.putString("rootname", this.rootName);
			startActivityNew(ImageGridActivity.class, bundle);
			break;
		// Any of the three comment rows and the more link open the full comment list with the
		// counts read in onCreate.
		case R.id.ll_prevcomm1:
		case R.id.ll_prevcomm2:
		case R.id.ll_prevcomm3:
		case R.id.prevcommmore:
			bundle.putString("shopname", this.shopName);
			bundle.putString("shoplink", this.shopLink);
			bundle.putString("rootname", this.rootName);
			bundle.putInt("totalcomm", this.totalComments);
			bundle.putInt("pagecomm", this.pageComments);
			bundle.putString("type", "modLife");
			startActivityNew(CommentActivity.class, bundle);
			break;
		case R.id.test:
			dismissPopup();
		}
	}

	/**
	 * Shows the correction reasons as a single-choice list with nothing preselected (-1); the
	 * choice goes to an ItemDetailChoiceClickListener built with this activity. toArray takes a
	 * copy at show time, so reasons appended later appear only on the next call.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
		builder.setTitle("商家纠错");
		builder.setSingleChoiceItems(
				(CharSequence[]) this.errorOptions.toArray(new String[this.errorOptions
						.size()]), -1, new ItemDetailChoiceClickListener(this));
		builder.show();
	}

	/**
	 * Writes the shop fields into the views looked up by bindShopViews, so those views must be
	 * bound first. It also rebuilds shareParams and, when promotions are present, shows the
	 * groupon section.
	 */
	final void fillShopInfo() {
		// A price of 0 or less shows "-", while 58 shows "58元"; the same text goes into
		// shareprice.
		String price_ = this.price > 0 ? String.valueOf(this.price) + "元"
				: "-";
		this.priceText.setText(price_);
		this.starImage.setImageResource(this.star);
		this.shopNameText.setText(this.shopName);
		this.addressText.setText(this.address);
		this.telText.setText(this.telNo);
		this.milesText.setText(this.miles);
		this.suggestText.setText(AppUtils.getInstance().valueOrDefault(
				this.suggest, "暂无推荐"));
		this.subTypeText.setText(this.subType);
		// The description view is made visible only when a non-empty description was passed.
		if (!"".equals(this.description)) {
			this.shopDescText.setVisibility(View.VISIBLE);
			this.shopDescText.setText(this.description);
		}
		this.businessTimeText.setText(AppUtils.getInstance().valueOrDefault(
				this.businessTime, "暂无营业时间"));
		this.trafficText.setText(AppUtils.getInstance().valueOrDefault(
				this.traffic, "暂无交通线路"));
		this.shareParams.put("type", "life");
		this.shareParams.put("name", this.shopName);
		this.shareParams.put("addr", this.address);
		this.shareParams.put("tel", this.telNo);
		this.shareParams.put("uniqueid", this.uniqueId);
		this.shareParams.put("sharetitle", this.shopName);
		this.shareParams.put("sharesubtype", this.subType);
		this.shareParams.put("shareprice", price_);
		this.shareParams.put("sharedesc", this.address);
		this.shareParams.put("shareimg", this.shareImage);
		this.shareParams.put("sharelat", urlEncode(this.getIntent().getExtras()
				.getString("xpos")));
		this.shareParams.put("sharelng", urlEncode(this.getIntent().getExtras()
				.getString("ypos")));
		// promoteInfo holds a serialized list of maps; when it is non-empty it is deserialized,
		// and the shared buffer is cleared and reused to hold the first entry's title for the
		// description text.
		if (!this.promoteInfo.equals("")) {
			this.urlBuilder.delete(0, this.urlBuilder.length());
			this.grouponEntry.setVisibility(View.VISIBLE);
			this.grouponText.setVisibility(View.VISIBLE);
			this.grouponSection.setVisibility(View.VISIBLE);
			this.grouponList = (List) AppUtils.getInstance().deserialize(
					this.promoteInfo);
			// collect all groupon uids; title and image come from the first one
			for (int i = 0; i < this.grouponList.size(); ++i) {
				Map pMap = (Map) this.grouponList.get(i);
				// Each uid is appended after a space, so two entries with uids 11 and 12 give " 11
				// 12", and the label shows a count of 2.
				this.grouponUid = (this.grouponUid + " " + pMap.get("uid"));
				if (i <= 0) {
					this.urlBuilder.append(pMap.get("title"));
					this.grouponImageUrl = AppUtils.getInstance().toText(
							pMap.get("imgname"));
				}
			}
			this.bigImageFetcher.loadImage(this.grouponImageUrl,
					this.grouponImage, 130, 90, true);
			this.grouponText
					.setText("该商家有(" + this.grouponList.size() + ")条团购");
			this.grouponDescText.setText(this.urlBuilder.toString());
			this.grouponUidText.setText(this.grouponUid);
			// The groupon-related correction reason is added only in this branch, so the dialog
			// offers it only for shops with promotions.
			this.errorOptions.add("团购关联有误");
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 0, sets the app-wide forceRefresh flag, replaces the reviewer list with
		// a new empty one and reloads the event detail into the same comment views.
		if (requestCode == 0) {
			GarvarioApp.instance.forceRefresh = true;
			this.reviewers = new ArrayList();
			GarvarioApp.instance.forceRefresh = true;
			EventManager.getInstance2().loadEventDetail(this.shopLink,
					this.reviewers, this.commentSection, this.ratingBar,
					this.userAvatar, this.userCommentText, this.userNameText,
					this.userTimeText, this.thumbImageFetcher);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending post of detailRunnable so that it does not run after the activity is
		// destroyed.
		this.handler.removeCallbacks(this.detailRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.thumbImageFetcher.setPauseWork(false);
		this.bigImageFetcher.setPauseWork(false);
		if (this.detailLoaded) {
			AppUtils.getInstance().bindImageGrid("餐厅图片", this.detailResponse,
					this.prevImgProgressLabel, this.prevImgTitle,
					this.prevImgProgress, this.prevImgContent, this.prevImg1,
					this.prevImg2, this.prevImg3, this.prevImg4, this.prevImg5,
					this.bigImageFetcher);
			AppUtils
					.getInstance()
					.bindCommentList("大家都在说", "浏览更多评论", this.detailResponse,
							this.comments, this.prevCommProgressLabel,
							this.prevCommProgress, this.prevCommContent,
							this.prevCommLayout1, this.prevCommLayout2,
							this.prevCommLayout3, this.talkImg1, this.talkImg2,
							this.talkImg3, this.prevCommTitle,
							this.prevCommMore, this.prevComment1,
							this.prevComment2, this.prevComment3,
							this.thumbImageFetcher);
		}
	}

	@Override
	protected void onPause() {
		// Sets both loaders to paused; onResume clears the flag again.
		super.onPause();
		if (this.hideActionBar.equals("Y")) {
			overrideTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		this.thumbImageFetcher.setPauseWork(true);
		this.bigImageFetcher.setPauseWork(true);
	}

	/**
	 * Action bar entry with the share icon. Tapping it passes the current shareParams, so the
	 * share carries whatever fillShopInfo last put there, or an empty map if it has not run.
	 */
	public class ShareActionItem implements ActionBar.Action {
		public ShareActionItem() {
		}

		@Override
		public int getDrawable() {
			return R.drawable.ic_share;
		}

		@Override
		public void performAction(View view) {
			AppUtils.getInstance().shareContent(false, null,
					LifeItemDetailActivity.this.shareParams);
		}
	}

	/**
	 * Runs fetchDetail and reports 0 on success or -1 on a network or API error; other exceptions
	 * are not caught here.
	 */
	private class DetailLoadTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Object... params)  {
			try {
				fetchDetail();
				return Integer.valueOf(0);
			} catch (NetException e) {
				return Integer.valueOf(-1);
			} catch (ApiException e) {
				return Integer.valueOf(-1);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			onDetailLoaded((Integer) result);
		}

		/**
		 * On success, sets detailLoaded so onResume can rebind, then binds the image section and
		 * the comment preview from detailResponse; on failure, shows the server-down message
		 * through showRefreshError.
		 */
		protected void onDetailLoaded(Integer ret) {
			if (ret.intValue() == 0) {
				LifeItemDetailActivity.this.detailLoaded = Boolean.TRUE;
				AppUtils.getInstance().bindImageGrid("餐厅图片",
						LifeItemDetailActivity.this.detailResponse,
						LifeItemDetailActivity.this.prevImgProgressLabel,
						LifeItemDetailActivity.this.prevImgTitle,
						LifeItemDetailActivity.this.prevImgProgress,
						LifeItemDetailActivity.this.prevImgContent,
						LifeItemDetailActivity.this.prevImg1,
						LifeItemDetailActivity.this.prevImg2,
						LifeItemDetailActivity.this.prevImg3,
						LifeItemDetailActivity.this.prevImg4,
						LifeItemDetailActivity.this.prevImg5,
						LifeItemDetailActivity.this.bigImageFetcher);
				AppUtils
						.getInstance()
						.bindCommentList(
								"大家都在说",
								"浏览更多评论",
								LifeItemDetailActivity.this.detailResponse,
								LifeItemDetailActivity.this.comments,
								LifeItemDetailActivity.this.prevCommProgressLabel,
								LifeItemDetailActivity.this.prevCommProgress,
								LifeItemDetailActivity.this.prevCommContent,
								LifeItemDetailActivity.this.prevCommLayout1,
								LifeItemDetailActivity.this.prevCommLayout2,
								LifeItemDetailActivity.this.prevCommLayout3,
								LifeItemDetailActivity.this.talkImg1,
								LifeItemDetailActivity.this.talkImg2,
								LifeItemDetailActivity.this.talkImg3,
								LifeItemDetailActivity.this.prevCommTitle,
								LifeItemDetailActivity.this.prevCommMore,
								LifeItemDetailActivity.this.prevComment1,
								LifeItemDetailActivity.this.prevComment2,
								LifeItemDetailActivity.this.prevComment3,
								LifeItemDetailActivity.this.thumbImageFetcher);
			} else {
				LifeItemDetailActivity.this
						.showRefreshError(LifeItemDetailActivity.this
								.getString(R.string.error_server_down));
			}
		}
	}

	/**
	 * Same shape as DetailLoadTask, built around postFeedback instead of fetchDetail.
	 */
	private class FeedbackTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Object... params)  {
			try {
				postFeedback();
				return Integer.valueOf(0);
			} catch (NetException e) {
				return Integer.valueOf(-1);
			} catch (ApiException e) {
				return Integer.valueOf(-1);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			onFeedbackResult((Integer) result);
		}

		/**
		 * A message appears only when the request succeeded and feedbackPending is set. An
		 * updstatus of 1 in the reply, as converted by toInt, counts as accepted, and any other
		 * value shows the failure message.
		 */
		protected void onFeedbackResult(Integer ret) {
			if ((ret.intValue() == 0)
					&& (LifeItemDetailActivity.this.feedbackPending)) {
				if (AppUtils
						.getInstance()
						.toInt(JsonUtil.getInstance().getValue(
								LifeItemDetailActivity.this.feedbackResponse,
								"updstatus")).intValue() == 1) {
					LifeItemDetailActivity.this.showMessage("提交成功");
				} else {
					LifeItemDetailActivity.this.showMessage("商家纠错提交失败");
				}
			}
		}
	}
}
