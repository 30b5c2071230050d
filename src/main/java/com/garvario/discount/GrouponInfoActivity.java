/*
 * Shows the details of one group-buy deal passed in through Intent extras. onCreate copies the
 * extras into fields, builds the share map, wires the views in initViews and fills them in
 * bindData, then starts two background tasks: one fetches comments and one fetches the taocan
 * HTML, and their post-execute handlers fill the comment rows and the WebView. Scroll events
 * compare the scroll offset with the buy bar's top, recorded when the window gains focus, to
 * switch between an inline and a pinned buy bar. Clicks are routed by view id to the deal page,
 * sharing, comment screens or the image grid, and the image loaders pause in onPause and resume in
 * onResume.
 */
package com.garvario.discount;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvario.base.MyListView;
import com.garvario.base.MyScrollView;
import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.Platform;
import com.garvario.model.SocialManager;
import com.garvario.net.NetException;
import com.garvario.service.ScenicTicketService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.ListTagHandler;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.CommentActivity;
import com.tools.garvario.ImageGridActivity;
import com.tools.garvario.R;
import com.tools.garvario.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the scroll view's listener in onCreate and passed as click listener to its own
 * views through setOnClickListener(this), so onClick receives those clicks.
 */
public class GrouponInfoActivity extends BaseActivity implements
		MyScrollView.OnScrollChangedListener {
	
	
	
	/**
	 * View sizes are only known after layout, so the buy bar's height and top are captured when
	 * focus arrives; until then both stay 0 and any scroll offset of 0 or more shows the pinned
	 * bar.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if(hasFocus) {
	    	buyHeight = buyLayout.getHeight();
	    	buyTop = buyLayout.getTop();
	    }
	}
	// Swap the inline buy bar for the pinned one once it has been scrolled past
	@Override
	public void onScrollChanged(int y) {
		// Example with buyTop 400 and buyHeight 60: y 450 shows the pinned bar, y 300 fails the
		// first test and passes the second, restoring the inline bar; since heights are not
		// negative, any y below buyTop passes the second test.
		if(y>=buyTop) {
			buyLayout.setVisibility(View.GONE);
			buyLayout2.setVisibility(View.VISIBLE);
		} else if (y<=buyTop+buyHeight) {
			buyLayout.setVisibility(View.VISIBLE);
			buyLayout2.setVisibility(View.GONE);
		}
	}

	private String title;
	private String tips;
	private String endDate;
	private String price;
	private String value;
	private String dealUrl;
	private String quantitySold;
	private String dealId;
	private String uid;
	private String discountPer;
	private String city;
	private String refundFlag;
	private String reservationFlag;
	private String shopLabel;
	private String webId;
	private String siteName;
	private String siteId;
	/**
	 * Stays empty when the deal URL contains none of the site markers checked in onCreate; it
	 * becomes the web page's action bar title.
	 */
	private String dealSourceTitle = "";
	private String taocanContent;
	private String taocanHtml;
	private String rootName;
	private String commentJson;
	private String commentUniqueId;
	private String medImage;
	private String shareImage;
	/**
	 * URL-encoded "hdbar" extra; the value "Y" hides the same-deal section and switches the enter
	 * and exit animations.
	 */
	private String hdBarFlag;
	private RecyclingImageView contentImage;
	private ImageLoader imageLoader;
	private ImageLoader smallImageLoader;
	/**
	 * Filled on the background thread by getNewsList in fetchComments and bound to the three
	 * comment rows; onResume rebinds only when it holds entries.
	 */
	private List commentList = new ArrayList();
	private TextView commentView1;
	private TextView commentView2;
	private TextView commentView3;
	private TextView prevCommProgressTitle;
	private TextView prevCommTitle;
	private TextView prevCommMore;
	private RecyclingImageView talkImage1;
	private RecyclingImageView talkImage2;
	private RecyclingImageView talkImage3;
	private Button visitButton1;
	private Button visitButton2;
	private TextView nameView;
	private TextView shopNameView;
	private TextView tipsView;
	private TextView endDateView;
	private TextView priceView;
	private TextView valueView;
	private TextView valueView2;
	private TextView dealUrlView;
	private TextView shareView;
	private TextView originalPriceView;
	private TextView originalPriceView2;
	private TextView soldView;
	private TextView discountView;
	private TextView refundView;
	private TextView refundActView;
	private TextView reservationView;
	private TextView reservationActView;
	private TextView shareSinaView;
	private TextView shareQqView;
	private LinearLayout commLayout;
	private ProgressBar progress;
	private ProgressBar taocanProgress;

	private LinearLayout prevCommLayout1;
	private LinearLayout prevCommLayout2;
	private LinearLayout prevCommLayout3;
	private LinearLayout prevCommContentLayout;
	private LinearLayout sameGrouponLayout;
	private LinearLayout tipLayout;
	private LinearLayout taocanLayout;
	private LinearLayout imgCoverLayout;
	private WebView webView;
	/**
	 * Set from the "imgcnt" field of the taocan response; a positive count makes the image cover
	 * visible.
	 */
	private int imgCount = 0;
	/**
	 * One task instance each; startCommentTask and initEmpty cancel a running one before calling
	 * execute again.
	 */
	private BackgroundTask commentTask = new CommentLoadTask();
	private BackgroundTask taocanTask = new TaocanLoadTask();

	private MyScrollView scrollView;
	private LinearLayout buyLayout;
	private LinearLayout buyLayout2;
	private int buyHeight;
	private int buyTop;
	/**
	 * Share payload built once in onCreate; the two platform share buttons add a "sharemsgto"
	 * entry, which stays in the map for later shares.
	 */
	HashMap shareParams = new HashMap();
	/**
	 * Filled by fetchComments on the background thread and read when the comm layout is clicked,
	 * so a click before that fetch ends finds no entries.
	 */
	private Map shopInfo = new HashMap();

	private ActionBar actionBar = null;
	private MyListView sameGrouponList;
	private GrouponSameShopAdapter sameGrouponAdapter;

	/**
	 * Starts the taocan fetch through taocanTask.
	 */
	private void initEmpty() {
		if (taocanTask != null
				&& taocanTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			taocanTask.cancel(true);
		}
		taocanTask.execute();
	}

	/**
	 * Starts the comment fetch through commentTask.
	 */
	private void startCommentTask() {
		if (commentTask != null
				&& commentTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			commentTask.cancel(true);
		}
		commentTask.execute();
	}

	/**
	 * doInBackground maps a NetException or ApiException to -1 and success to 0; onPostExecute
	 * hands that code to handleCommentResult on the UI thread.
	 */
	private class CommentLoadTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchComments();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e1) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Object result) {
			handleCommentResult((Integer) result);
		}

		/**
		 * On 0 binds the fetched comments into the three rows using the 64 by 64 loader; any other
		 * code shows the server-down error.
		 */
		protected void handleCommentResult(Integer result) {
			switch (result) {
			case 0:
				AppUtils.getInstance().bindCommentList("大家评论", "浏览更多评论",
						commentJson, commentList, prevCommProgressTitle,
						progress, prevCommContentLayout, prevCommLayout1,
						prevCommLayout2, prevCommLayout3, talkImage1,
						talkImage2, talkImage3, prevCommTitle, prevCommMore,
						commentView1, commentView2, commentView3,
						smallImageLoader);
				break;
			default:
				showRefreshError(getString(R.string.error_server_down));
			}
		}

	}

	/**
	 * Same result codes as CommentLoadTask, but runs fetchTaocan and feeds the package HTML to the
	 * WebView.
	 */
	private class TaocanLoadTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchTaocan();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e1) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Object result) {
			handleTaocanResult((Integer) result);
		}

		protected void handleTaocanResult(Integer result) {
			// Checked before the result switch, so the image cover appears whenever a count above
			// zero was parsed, even if the task then reports failure.
			if (imgCount > 0)
				imgCoverLayout.setVisibility(View.VISIBLE);
			switch (result) {
			case 0:
				// Empty taocan content hides the whole package section instead of loading a blank
				// page.
				if ("".equals(urlEncode(taocanContent)) || taocanContent == null) {
					taocanLayout.setVisibility(View.GONE);
				} else {
					// Loads the HTML as UTF-8 text with an empty base URL, then swaps the spinner
					// for the section and WebView.
					webView.loadDataWithBaseURL("", taocanContent, "text/html",
							"utf-8", "");
					taocanProgress.setVisibility(View.GONE);
					taocanLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				taocanLayout.setVisibility(View.GONE);
				showRefreshError(getString(R.string.error_server_down));
			}
		}

	}

	/**
	 * Given to SocialManager.authorize when the chosen platform is not yet authorized.
	 */
	SocialManager.AuthCallback shareCallback2 = new GrouponInfoLoadListener(this);

	/**
	 * Order matters: loaders are built before any image load, fields are read before initViews and
	 * bindData use them, and rootName is set before the tasks start, since both fetches pass it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_info);
		scrollView = (MyScrollView)findViewById(R.id.scrollView);
		buyLayout = (LinearLayout)findViewById(R.id.buy);
		buyLayout2 = (LinearLayout)findViewById(R.id.buy2);
		// Only the inline buy bar shows until scrolling passes it.
		buyLayout2.setVisibility(View.GONE);
		scrollView.setOnScrollChangedListener(this);
		initImageLoaders();
		// Stored city preference with a built-in default; it forms part of rootName.
		city = AppUtils.getInstance().getPrefString("city", "广州");
		title = getIntent().getExtras().getString("title");
		tips = getIntent().getExtras().getString("tips");
		endDate = getIntent().getExtras().getString("enddate");
		price = getIntent().getExtras().getString("price");
		value = getIntent().getExtras().getString("value");
		dealUrl = getIntent().getExtras().getString("dealmoburl");
		quantitySold = getIntent().getExtras().getString("quantitysold");
		dealId = getIntent().getExtras().getString("id");
		uid = getIntent().getExtras().getString("uid");
		discountPer = getIntent().getExtras().getString("discountper");
		medImage = getIntent().getExtras().getString("medimage");
		// The shared image is the deal image shown here, which the image cache holds once loaded.
		shareImage = medImage;
		reservationFlag = getIntent().getExtras().getString("reservation");
		refundFlag = getIntent().getExtras().getString("refund");
		// Example: shopname "Cafe" gives "shop:Cafe"; the share map strips the prefix again to
		// send "Cafe".
		shopLabel = "shop:"
				+ getIntent().getExtras().getString("shopname");
		webId = getIntent().getExtras().getString("webid");
		siteId = getIntent().getExtras().getString("siteid");
		siteName = getIntent().getExtras().getString("sitename");
		hdBarFlag = urlEncode(getIntent().getExtras().getString("hdbar"));
		// Clears any earlier entries before the share map is rebuilt.
		shareParams.clear();
		shareParams.put("type", "groupon");
		shareParams.put("uniqueid", this.uid);
		shareParams.put("sharetitle", title);
		shareParams.put("shareimg", shareImage);
		shareParams.put("shareprice", price);
		shareParams.put("shareorgprice", value);
		shareParams.put("sharedeal", dealUrl);
		shareParams.put("smallimage", this.medImage);
		shareParams.put("name", shopLabel.replaceAll("shop:", ""));
		shareParams.put("sharetdate", endDate);
		initRefreshView();
		// First matching marker in the deal URL wins; with none, the title stays empty.
		if (dealUrl.indexOf("dianping") >= 0) {
			dealSourceTitle = "点评团购";
		} else if (dealUrl.indexOf("meituan") >= 0) {
			dealSourceTitle = "美团团购";
		} else if (dealUrl.indexOf("lashou") >= 0) {
			dealSourceTitle = "拉手团购";
		} else if (dealUrl.indexOf("vipshop") >= 0) {
			dealSourceTitle = "唯品会团购";
		} else if (dealUrl.indexOf("jmshop") >= 0) {
			dealSourceTitle = "聚美团购";
		} else if (dealUrl.indexOf("jtshop") >= 0) {
			dealSourceTitle = "聚划算团购";
		}
		// Example: city "X" gives "rt_grouponX", the cache root passed to both fetches and to the
		// screens opened from here.
		rootName = "rt_groupon" + city;
		initViews();
		bindData();
		// Both tasks start after the views exist because their post-execute handlers touch them.
		startCommentTask();
		initEmpty();
		// Main image size: on a 1080 by 1920 screen, 1080 + 8 = 1088 wide and 1920 / 3 + 50 = 690
		// high.
		imageLoader.loadImage(medImage, contentImage, GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50, true);
		actionBar.setTitle(getIntent().getExtras().getString("shopname"));
		actionBar.setHomeAction(new BackAction());
		actionBar.addAction(new ActionBarShareAction());
	}
	/**
	 * Builds a large loader for the deal image and a 64 by 64 one for comment rows, each with a
	 * loading placeholder and an ImageCache from the same config.
	 */
	private void initImageLoaders() {
        ImageCache.Config config = new ImageCache.Config("images");
        // A third of the device memory class, in bytes
        config.memoryCacheSize = 1024 * 1024 * DeviceUtils.getMemoryClassMb(this) / 3;
		imageLoader = new ImageLoader(this, GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50);
		imageLoader.setImageCache(ImageCache.create(config));
		smallImageLoader = new ImageLoader(this, 64, 64);
		smallImageLoader.setLoadingImage(R.drawable.detail_pic_loading, 64, 64);
		smallImageLoader.setImageCache(ImageCache.create(config));
	}


	/**
	 * Binds the comment row views and hides the same-deal section; each row and the "more" link
	 * open the comment list in onClick.
	 */
	private void initCommentViews() {
		commentView1 = (TextView) findViewById(R.id.moviecomment1);
		commentView2 = (TextView) findViewById(R.id.moviecomment2);
		commentView3 = (TextView) findViewById(R.id.moviecomment3);
		prevCommProgressTitle = (TextView) findViewById(R.id.prevcommProgressTitle);
		prevCommTitle = (TextView) findViewById(R.id.prevcommtitle);
		prevCommMore = (TextView) findViewById(R.id.prevcommmore);
		talkImage1 = (RecyclingImageView) findViewById(R.id.talkimg1);
		talkImage2 = (RecyclingImageView) findViewById(R.id.talkimg2);
		talkImage3 = (RecyclingImageView) findViewById(R.id.talkimg3);
		prevCommLayout1 = (LinearLayout) findViewById(R.id.ll_prevcomm1);
		prevCommLayout2 = (LinearLayout) findViewById(R.id.ll_prevcomm2);
		prevCommLayout3 = (LinearLayout) findViewById(R.id.ll_prevcomm3);
		prevCommContentLayout = (LinearLayout) findViewById(R.id.ll_prevcommcontent);
		sameGrouponLayout = (LinearLayout) findViewById(R.id.ll_samegroupon);
		progress = (ProgressBar) findViewById(R.id.prevcommProgress);
		sameGrouponLayout.setVisibility(View.GONE);
		prevCommMore.setOnClickListener(this);
		prevCommLayout1.setOnClickListener(this);
		prevCommLayout2.setOnClickListener(this);
		prevCommLayout3.setOnClickListener(this);
	}
	
	/**
	 * Runs on the background thread; requests page 1 of comments for siteId and webId under
	 * rootName, then pulls the unique id, fills commentList and records shop data for the comm
	 * click.
	 */
	private void fetchComments() throws NetException, ApiException {
		commentJson = (String) getCachedRefNoCache(
				rootName,
				"http://www.dealserver.example/mobTuan.html?city=nothis&type=no&siteid="
						+ siteId + "&id=" + webId + "&page=1", true).get();
		commentUniqueId = AppUtils.getInstance().toText(
				JsonUtil.getInstance().getValue(commentJson, "uniqueid"));
		ScenicTicketService.getInstance().getNewsList(commentJson,
				commentList);
		// The shop's comment screen (comm) reads these: the deal's uid is its shop's link.
		shopInfo.put("shopname", getIntent().getExtras().getString("shopname"));
		shopInfo.put("shoplink", uid);
		shopInfo.put("totalcomm", JsonUtil.getInstance().getValue(commentJson, "commcnt"));
		shopInfo.put("pagecomm", JsonUtil.getInstance().getValue(commentJson, "ppagecount"));
	}
	
	/**
	 * Runs on the background thread; dealId passes through toInt before it goes into the request,
	 * and the response gives the package HTML and its image count.
	 */
	private void fetchTaocan() throws NetException, ApiException {
		taocanHtml = (String) getCachedRefNoCache(rootName,
				"http://www.dealserver.example/mobTuanTc.html?id="
						+ AppUtils.getInstance().toInt(dealId), true).get();
		taocanContent = AppUtils.getInstance().toText(
				JsonUtil.getInstance().getValue(taocanHtml, "taocan"));
		imgCount = AppUtils.getInstance().toInt(
				JsonUtil.getInstance().getValue(taocanHtml, "imgcnt"));
		// Stretch embedded images to the WebView width
		taocanContent = taocanContent.replaceAll("<img", "<img width='100%' ");
	}

	/**
	 * Looks up every view, sets up the WebView, hides optional sections based on the extras, and
	 * registers this activity as click listener.
	 */
	private void initViews() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		sameGrouponList = (MyListView) findViewById(R.id.same_groupon);
		sameGrouponAdapter = new GrouponSameShopAdapter(GarvarioApp.instance
				.getApplicationContext());
		visitButton1 = (Button) findViewById(R.id.btn1);
		visitButton2 = (Button) findViewById(R.id.btn2);
		nameView = (TextView) findViewById(R.id.gnname);
		shopNameView = (TextView) findViewById(R.id.gshopname);
		tipsView = (TextView) findViewById(R.id.gtips);
		webView = (WebView) findViewById(R.id.gtc);
		
		// DOM storage on, pages fitted by overview mode, scroll bars overlaid inside the content.
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// From API level 11 the background is black with alpha 1 of 255, so nearly transparent;
		// below that it is fully transparent.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setBackgroundColor(0x01000000);
		} else {
			webView.setBackgroundColor(0x00000000);
		}
		endDateView = (TextView) findViewById(R.id.genddate);
		originalPriceView = (TextView) findViewById(R.id.grprice);
		originalPriceView2 = (TextView) findViewById(R.id.grprice2);
		valueView = (TextView) findViewById(R.id.gvalue);
		valueView2 = (TextView) findViewById(R.id.gvalue2);
		priceView = (TextView) findViewById(R.id.gprice);
		soldView = (TextView) findViewById(R.id.gsold);
		discountView = (TextView) findViewById(R.id.gdiscount);
		dealUrlView = (TextView) findViewById(R.id.gdealurl);
		shareView = (TextView) findViewById(R.id.share);
		shareSinaView = (TextView) findViewById(R.id.sharesina);
		shareQqView = (TextView) findViewById(R.id.shareqq);
		commLayout = (LinearLayout) findViewById(R.id.comm);
		contentImage = (RecyclingImageView) findViewById(R.id.imgcontent);
		taocanProgress = (ProgressBar) findViewById(R.id.prevtcProgress);
		reservationView = (TextView) findViewById(R.id.reservation);
		refundView = (TextView) findViewById(R.id.refund);
		reservationActView = (TextView) findViewById(R.id.reservation_act);
		refundActView = (TextView) findViewById(R.id.refund_act);
		tipLayout = (LinearLayout) findViewById(R.id.ll_tipgroupon);
		taocanLayout = (LinearLayout) findViewById(R.id.ll_tcgroupon);
		imgCoverLayout = (LinearLayout) findViewById(R.id.ll_imgcover);
		imgCoverLayout.setVisibility(View.GONE);
		initCommentViews();
		sameGrouponList.setListAdapter(sameGrouponAdapter);
		// With no deal URL the first visit button is hidden, since it only opens that URL.
		if ("".equals(dealUrl))
			visitButton1.setVisibility(View.GONE);
		
		// Push-up animations here pair with the push-down ones set in onPause.
		if(hdBarFlag.equals("Y")) {
			sameGrouponLayout.setVisibility(View.GONE);
			overrideTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		// An empty tips string hides the tips section.
		if ("".equals(tips))
			tipLayout.setVisibility(View.GONE);
		visitButton1.setOnClickListener(this);
		visitButton2.setOnClickListener(this);
		shareView.setOnClickListener(this);
		shareSinaView.setOnClickListener(this);
		shareQqView.setOnClickListener(this);
		commLayout.setOnClickListener(this);
		contentImage.setOnClickListener(this);
	}

	/**
	 * Copies the extras into the views and derives visibility from the flags and values.
	 */
	private void bindData() {
		nameView.setText(title);
		// Html.fromHtml passes tags it does not handle to ListTagHandler; a break right after the
		// list opening tag is removed first.
		tipsView
				.setText(Html.fromHtml(tips.replace("<ul><br>", "<ul>"), null,
						new ListTagHandler()));
		endDateView.setText(endDate + "截止");
		dealUrlView.setText(dealUrl);
		originalPriceView.setText("￥" + price);
		originalPriceView2.setText("￥" + price);
		priceView.setText("现价：" + price);
		valueView.setText(value + "元");
		valueView2.setText(value + "元");
		// A value of "0" hides both original-value views.
		if ("0".equals(value)) {
			valueView.setVisibility(View.GONE);
			valueView2.setVisibility(View.GONE);
		}
		// A sold count of "0" hides the view, and its text is only set when the URL lacks the
		// fourth site marker checked in onCreate.
		if ("0".equals(quantitySold))
			soldView.setVisibility(View.GONE);
		if (dealUrl.indexOf("vipshop") < 0)
			soldView.setText(quantitySold + "人购买");
		discountView.setText("折扣：" + discountPer + "折");
		shopNameView.setText(getIntent().getExtras().getString(
				"shopname"));
		visitButton1.setText("去" + siteName + "网");
		visitButton2.setText("去" + siteName + "网");

		// Flag "1" shows the positive view, any other value the negative one; the reservation flag
		// works the same way.
		if ("1".equals(refundFlag)) {
			refundActView.setVisibility(View.VISIBLE);
			refundActView.setText("支持随时退款");
		} else {
			refundView.setVisibility(View.VISIBLE);
			refundView.setText("不支持随时退款");
		}
		if ("1".equals(reservationFlag)) {
			reservationActView.setVisibility(View.VISIBLE);
			reservationActView.setText("支持过期退款");
		} else {
			reservationView.setVisibility(View.VISIBLE);
			reservationView.setText("不支持过期退款");
		}
		// "-1" in either flag hides all four views, e.g. refund "1" with reservation "-1" shows
		// neither line.
		if ("-1".equals(refundFlag) || "-1".equals(reservationFlag)) {
			refundActView.setVisibility(View.GONE);
			refundView.setVisibility(View.GONE);
			reservationActView.setVisibility(View.GONE);
			reservationView.setVisibility(View.GONE);
		}
		// If the date is before today, both visit buttons are relabelled as expired and the name
		// and date turn grey.
		if (AppUtils.getInstance().isBeforeToday(
				endDateView.getText().toString().replace("截止日期：", ""))) {
			visitButton1.setText("该团已过期");
			visitButton2.setText("该团已过期");
			nameView.setTextColor(Color.GRAY);
			endDateView.setTextColor(Color.GRAY);
		}
		// Strikes through only the first value view.
		valueView.getPaint().setFlags(valueView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Builds a fresh Bundle on each click and starts the screen matching the clicked view's id.
	 */
	public void onClick(View v) {
		Bundle b = new Bundle();
		switch (v.getId()) {
		// The visit buttons and the description open the deal URL in WebViewActivity, titled with
		// the source title.
		case R.id.btn1:
		case R.id.btn2:
		case R.id.desc:
			b.putString("weburl", dealUrl);
			b.putString("actionBarTitle", dealSourceTitle);
			startActivityNew(WebViewActivity.class, b);
			break;
		case R.id.share:
			showShareDialog(shareParams);
			break;
		// Passes the shop data saved by fetchComments, with "modLife" as type, to CommentActivity.
		case R.id.comm:
			b.putString("shopname", toStr(shopInfo.get("shopname")));
			b.putString("shoplink", toStr(shopInfo.get("shoplink")));
			b.putString("rootname", rootName);
			b.putInt("totalcomm", toInteger(shopInfo.get("totalcomm")));
			b.putInt("pagecomm", toInteger(shopInfo.get("pagecomm")));
			b.putString("type", "modLife");
			startActivityNew(CommentActivity.class, b);
			break;
		case R.id.sharesina:
			// Shares straight away if the platform is authorized, otherwise authorizes first with
			// shareCallback2.
			shareParams.put("sharemsgto", "sharesina");
			if (SocialManager.getInstance().isAuthorized(Platform.SINA))
				share(this.shareParams);
			else
				SocialManager.getInstance().authorize(this, Platform.SINA,
						shareCallback2);
			break;
		case R.id.shareqq:
			shareParams.put("sharemsgto", "shareqq");
			if (SocialManager.getInstance().isAuthorized(Platform.TENC))
				share(this.shareParams);
			else
				SocialManager.getInstance().authorize(this, Platform.TENC,
						shareCallback2);
			break;
		// Opens the image grid for this deal id under rootName.
		case R.id.imgcontent:
			b.putString("type", "modGroupon");
			b.putString("sceneryid", dealId);
			b.putString("title",
					getIntent().getExtras().getString("shopname"));
			b.putString("rootname", rootName);
			startActivityNew(ImageGridActivity.class, b);
			break;
		// commentUniqueId is only set once fetchComments has run, so earlier clicks pass null.
		case R.id.ll_prevcomm1:
		case R.id.ll_prevcomm2:
		case R.id.ll_prevcomm3:
		case R.id.prevcommmore:
			b.putString("shopname",
					getIntent().getExtras().getString("shopname"));
			b.putString("rootname", rootName);
			b.putString("uniqueid", commentUniqueId);
			b.putString("siteid", siteId);
			b.putString("webid", webId);
			b.putString("type", "modGroupon");
			startActivityNew(CommentActivity.class, b);
			break;
		}
	}

	/**
	 * Refreshes the share icons, restores the main image size, unpauses both loaders and, when
	 * comments exist, rebinds them with the large loader and reloads the deal image.
	 */
	protected void onResume() {
		super.onResume();
		setShareIcons(shareSinaView, shareQqView);
		imageLoader.setImageSize(GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50);
		imageLoader.setPauseWork(false);
		smallImageLoader.setPauseWork(false);
		if (commentList.size() > 0) {
			AppUtils.getInstance().bindCommentList("大家评论", "浏览更多评论",
					commentJson, commentList, prevCommProgressTitle, progress,
					prevCommContentLayout, prevCommLayout1, prevCommLayout2,
					prevCommLayout3, talkImage1, talkImage2, talkImage3,
					prevCommTitle, prevCommMore, commentView1, commentView2,
					commentView3, imageLoader);
			imageLoader.loadImage(medImage, contentImage, GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50, true);
		}
		
	}

	/**
	 * Releases the WebView along with the activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/**
	 * Pauses both image loaders while the screen is hidden and applies the push-down animations
	 * for the "Y" hdbar case.
	 */
	protected void onPause() {
		super.onPause();
		if(hdBarFlag.equals("Y")) {
			sameGrouponLayout.setVisibility(View.GONE);
			overrideTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		imageLoader.setPauseWork(true);
		smallImageLoader.setPauseWork(true);
	}
	/**
	 * Action bar share icon; hands the same share map to shareContent.
	 */
	public class ActionBarShareAction implements ActionBar.Action {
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
