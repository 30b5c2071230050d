/*
 * Shows a detail screen for a movie, a scenic-spot ticket or a hotel, with the mode chosen by the
 * "type" extra ("modMovie", "modTicket" or "modHotel"). onCreate reads that mode's extras,
 * inflates its layout into the ll1 container, and calls initEmpty to start a DataLoadTask. On a
 * background thread the task fetches one page with getCachedRefNoCache and parses it into infoList
 * and commentList. On success, fillViews binds the parsed text, the image grid and the comment
 * previews. onClick routes taps to other activities, sharing, maps or the description toggle, and
 * onResume/onPause resume and pause the three image loaders.
 */
package com.tools.garvario;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.destticket.TicketPriceActivity;
import com.garvario.discount.GrouponActivity;
import com.garvario.detail.MovieCinemaActivity;
import com.garvario.hotel.HotelPriceActivity;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.Platform;
import com.garvario.model.SocialManager;
import com.garvario.net.NetException;
import com.garvario.profile.FriendPathActivity;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.EventManager;
import com.garvario.util.GarvarioApp;

import java.util.HashMap;
import java.util.List;

/**
 * Serves three display modes from one class, and the type string set once in onCreate decides
 * which layout, parser and click branches run. Most view fields are bound only by the setup method
 * for their own mode. For example, hotelNameText and hotelStar are set only by setupHotelView, so
 * they stay null in the other modes.
 */
public class InfoActivity extends BaseActivity {
	public final String TAG = "InfoActivity";
	/**
	 * Singleton parsers: in movie mode movieParser fills infoList and commentList, and in hotel
	 * mode hotelParser fills infoList.
	 */
	com.garvario.service.LifeServiceData movieParser = com.garvario.service.LifeServiceData.getInstance();
	com.garvario.service.HotelDataSource hotelParser = com.garvario.service.HotelDataSource.getInstance();
	/**
	 * Raw page text from the latest load. The load methods and cacheResult parse it, fillViews
	 * passes it again to bindImageGrid and bindCommentList, and onDestroy resets it to empty.
	 */
	private String html = "";
	private RecyclingImageView hotelStar;
	private ProgressBar previewProgress;
	private ProgressBar prevCommProgress;
	private TextView infoText;
	private TextView shareText;
	private TextView sinaShareText;
	private TextView qqShareText;
	private TextView descText;
	private RecyclingImageView movieImage;
	private TextView grouponText;
	private TextView premovieText;
	private TextView cinemaText;
	private RatingBar rateBar;
	private TextView descArrow;
	private TextView userCommentText;
	private TextView userNameText;
	private TextView userTime;
	private RecyclingImageView userTalkImage;
	private LinearLayout commentLayout;
	private LinearLayout friendPathLayout;
	private TextView priceText;
	// 酒店
	private TextView hotelNameText;
	private TextView hotelRankText;
	private TextView hotelTelText;
	private TextView hotelDialText;
	private TextView hotelAddressText;
	private TextView hotelDetailAddressText;
	private TextView roomsText;
	private TextView openTimeText;
	private TextView roomFacilityText;
	private TextView hotelFacilityText;
	private Button actionButton;
	private RecyclingImageView hotelImage;
	private LinearLayout infoLayout;
	// 景点门票
	private TextView destNameText;
	private TextView destDescText;
	private TextView trafficText;
	private TextView addressText;
	private TextView ticketShareText;
	private RecyclingImageView contentImage;
	// 预览
	private LinearLayout previewLayout;
	private LinearLayout contentLayout;
	private LinearLayout previewContentLayout;
	private LinearLayout prevCommContentLayout;
	private LinearLayout prevComm1Layout;
	private LinearLayout prevComm2Layout;
	private LinearLayout prevComm3Layout;
	private TextView previewTitle;
	private TextView previewProgressTitle;
	private TextView prevCommProgressTitle;
	private TextView prevCommTitle;
	private TextView prevCommMore;
	private RecyclingImageView previewImg1;
	private RecyclingImageView previewImg2;
	private RecyclingImageView previewImg3;
	private RecyclingImageView previewImg4;
	private RecyclingImageView previewImg5;

	private TextView movieComment1;
	private TextView movieComment2;
	private TextView movieComment3;
	private RecyclingImageView talkImg1;
	private RecyclingImageView talkImg2;
	private RecyclingImageView talkImg3;

	/**
	 * First record of infoList, set by fillViews. It stays null while the list is empty, which is
	 * why fillViews returns early for movie and hotel modes before any infoMap.get call.
	 */
	private HashMap infoMap = null;

	// 电影上映日期，分享时使用
	private String releaseDate;
	// 电影相关
	private String city = "";
	private String date = "";
	private String movieId = "";
	private String rootName = "";
	private String type = "";
	private String description = "";
	private String movieName = "";
	private String movieActors = "";
	private String movieDuration = "";
	private String destName = "";
	/**
	 * Days until release, from the "diffday" int extra. A positive value switches the movie layout
	 * to a countdown and makes shares send sharelatermv "1". Bundle.getInt returns 0 when the key
	 * is absent, so a missing extra is treated as already released.
	 */
	private int dayOffset;

	// 酒店相关
	private String hotelPgId = "";
	private String lowestPrice = "";
	private String hotelName = "";
	private String checkInDate = "";
	private String checkOutDate = "";

	// 景点门票相关
	private String imageName = "";
	private String mainImageName = "";
	private String sceneryId = "";
	private String address = "";
	private double xPos = 0.0;
	private double yPos = 0.0;

	// 好友Path数据
	private String eventId = "";
	/**
	 * Page number for the movie URL. loadMovie increments it after building the URL, so the first
	 * load asks for "&sa=&ppage=1" and the second for "&sa=next&ppage=2".
	 */
	private int pageIndex = 1;

	/**
	 * Parsed info records appended by the parsers; fillViews only ever reads index 0.
	 */
	private List infoList = new java.util.ArrayList();
	private List friendCommentList = new java.util.ArrayList();
	HashMap shareData = new HashMap();
	/**
	 * Reused request-URL buffer. Each load method empties it with delete(0, length) before
	 * appending, so parts of an earlier URL are never carried into the next request.
	 */
	private StringBuffer urlBuilder = new StringBuffer("");

	private String previewVideoUrl = "";
	/**
	 * True while the description is expanded to 50 lines; taps on desc or descarr flip it in
	 * onClick.
	 */
	private boolean descExpanded = Boolean.valueOf(false);
	/**
	 * Comment records appended by cacheResult and handed to bindCommentList in fillViews.
	 */
	private List commentList = new java.util.ArrayList();
	private String is3D = "";

	// 箭头的上下箭头
	private Drawable arrowUp = GarvarioApp.instance.getResources().getDrawable(
			R.drawable.arrow_up);
	private Drawable arrowDown = GarvarioApp.instance.getResources().getDrawable(
			R.drawable.arrow_down);

	private ImageLoader imageLoader;
	private ImageLoader thumbLoader;
	private ImageLoader largeImageLoader;

	private BackgroundTask loadTask;

	/**
	 * Gives initEmpty a non-null task to inspect. This instance is never started; its status is
	 * not RUNNING, so initEmpty simply replaces it.
	 */
	public InfoActivity() {
		loadTask = new DataLoadTask();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info);

		// Must run before the setup methods, because setupTicketView and setupMovieView call
		// loadImage on these loaders straight away.
		initImageLoaders();

		// getExtras() is dereferenced directly here and below, so the launching intent must carry
		// an extras bundle.
		type = AppUtils.getInstance().toText(
				(Object) getIntent().getExtras().getString("type"));
		rootName = AppUtils.getInstance().toText(
				(Object) getIntent().getExtras().getString("rootname"));

		setProgressBarIndeterminateVisibility(true);

		// contentLayout has to be found before any setup method calls addView on it.
		initContainer();

		// Each branch reads its own extras first and then builds the view, because setupMovieView
		// reads movieName and dayOffset. Only then does initEmpty start the load. Any other type
		// value builds no view and loads nothing.
		if (type.equals("modMovie")) {
			city = toStr(getIntent().getExtras().getString("city"));
			movieId = toStr(getIntent().getExtras().getString("movieid"));
			date = toStr(getIntent().getExtras().getString("date"));
			dayOffset = getIntent().getExtras().getInt("diffday");
			movieName = getIntent().getExtras().getString("moviename");
			setupMovieView();
			initEmpty();
		} else if (type.equals("modTicket")) {
			description = toStr(getIntent().getExtras().getString("description"));
			sceneryId = toStr(getIntent().getExtras().getString("sceneryid"));
			xPos = toDouble((Object) getIntent().getExtras().getString("xpos"));
			yPos = toDouble((Object) getIntent().getExtras().getString("ypos"));
			setupTicketView();
			initEmpty();

		} else if (type.equals("modHotel")) {
			// Only hotel mode uses the refresh overlay. A tap on its rl_load_refresh view calls
			// initEmpty again to retry.
			initRefreshView();
			hotelPgId = toStr(getIntent().getExtras().getString("hotelpgid"));
			imageName = toStr(getIntent().getExtras().getString("basename"));
			lowestPrice = toStr(getIntent().getExtras().getString("lowestprice"));
			hotelName = toStr(getIntent().getExtras().getString("hotelname"));
			checkInDate = toStr(getIntent().getExtras().getString("hcheckin"));
			checkOutDate = toStr(getIntent().getExtras().getString("hcheckout"));
			setupHotelView();
			initEmpty();
		}
	}

	// 取消正在运行的加载任务并重新加载
	private void initEmpty() {
		// A task that is still running is cancelled first, so two loads do not append to the
		// shared lists at the same time; a fresh task is then created and started.
		if (loadTask != null) {
			if (loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
				loadTask.cancel(true);
			}
		}
		loadTask = new DataLoadTask();
		loadTask.execute(new Object[0]);
	}

	private void initImageLoaders() {
		// The memory cache gets a third of the app's memory class in bytes. For example, 96 MB
		// gives 1024*1024*96/3 = 33,554,432 bytes, because the multiplication happens before the
		// integer division.
		ImageCache.Config cacheConfig = new ImageCache.Config("images");
		cacheConfig.memoryCacheSize = 1024 * 1024
				* DeviceUtils.getMemoryClassMb(this) / 3;
		// All three loaders use the same cache config and the same loading placeholder. They
		// differ only in default size: 64x64 for imageLoader and thumbLoader, 100x100 for
		// largeImageLoader.
		imageLoader = new ImageLoader(this, 64, 64);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading,
				64, 64);
		imageLoader.setImageCache(ImageCache.create(cacheConfig));

		thumbLoader = new ImageLoader(this, 64, 64);
		thumbLoader.setLoadingImage(R.drawable.detail_pic_loading,
				64, 64);
		thumbLoader.setImageCache(ImageCache.create(cacheConfig));

		// Loads the large images
		largeImageLoader = new ImageLoader(this, 100, 100);
		largeImageLoader.setLoadingImage(
				R.drawable.detail_pic_loading, 100, 100);
		largeImageLoader.setImageCache(ImageCache.create(cacheConfig));

	}

	/**
	 * Runs on the task's background thread from doInBackground. NetException and ApiException
	 * propagate to the task, which turns them into result -1.
	 */
	private void loadData() throws NetException, ApiException {
		if (type.equals("modMovie"))
			loadMovie();
		else if (type.equals("modTicket"))
			loadTicket();
		else if (type.equals("modHotel"))
			loadHotel();
	}

	/**
	 * Asks for the hotel page by hotelPgId and blocks on get() until the text arrives. The basic
	 * hotel fields are parsed into infoList, then cacheResult parses the comments from the same
	 * text.
	 */
	private void loadHotel() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://www.lifeinfo.example/mobhotelinfo.html?hoteluid="
				+ toStr(hotelPgId));
		html = (String) getCachedRefNoCache(rootName,
				urlBuilder.toString(), true).get();
		hotelParser.fillHotelBasicInfo(html, infoList);
		cacheResult();
	}

	/**
	 * Builds the movie URL from city, date, movieId and the current page, then advances pageIndex
	 * so the next call fetches the following page.
	 */
	private void loadMovie() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://www.lifeinfo.example/movieinfo.html?city="
				+ toStr(city) + "&date=" + toStr(date) + "&movieid=" + toStr(movieId)
				+ "&sa=" + (pageIndex <= 1 ? "" : "next") + "&ppage="
				+ pageIndex);
		pageIndex++;
		html = (String) getCachedRefNoCache(rootName,
				urlBuilder.toString(), true).get();
		movieParser.addMovieDescriptions(html, infoList);
		cacheResult();
	}

	/**
	 * Ticket mode parses no info records, so infoList stays empty. fillViews lets this mode
	 * through anyway and binds only the image grid and comments.
	 */
	private void loadTicket() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://www.lifeinfo.example/ticket2.html?sceneryid="
				+ toStr(sceneryId) + "&sa=");
		urlBuilder.append("&ppage=1");
		html = (String) getCachedRefNoCache(rootName,
				urlBuilder.toString(), true).get();
		cacheResult();
	}

	/**
	 * The ll1 container that receives whichever inflated layout onCreate's mode selects.
	 */
	private void initContainer() {
		contentLayout = (LinearLayout) findViewById(R.id.ll1);
	}

	/**
	 * Binds the preview-image and comment-preview views that all three detail layouts share. Each
	 * layout must provide these ids, because the click listeners below are set on the results
	 * without null checks.
	 */
	private void bindViews(View root) {
		previewImg1 = (RecyclingImageView) root.findViewById(R.id.previmg1);
		previewImg2 = (RecyclingImageView) root.findViewById(R.id.previmg2);
		previewImg3 = (RecyclingImageView) root.findViewById(R.id.previmg3);
		previewImg4 = (RecyclingImageView) root.findViewById(R.id.previmg4);
		previewImg5 = (RecyclingImageView) root.findViewById(R.id.previmg5);
		previewTitle = (TextView) root.findViewById(R.id.previmgtitle);
		previewProgressTitle = (TextView) root
				.findViewById(R.id.previmgProgressTitle);
		previewProgress = (ProgressBar) root.findViewById(R.id.previmgProgress);

		movieComment1 = (TextView) root.findViewById(R.id.moviecomment1);
		movieComment2 = (TextView) root.findViewById(R.id.moviecomment2);
		movieComment3 = (TextView) root.findViewById(R.id.moviecomment3);

		prevCommProgressTitle = (TextView) root
				.findViewById(R.id.prevcommProgressTitle);
		prevCommTitle = (TextView) root.findViewById(R.id.prevcommtitle);
		prevCommMore = (TextView) root.findViewById(R.id.prevcommmore);

		talkImg1 = (RecyclingImageView) root.findViewById(R.id.talkimg1);
		talkImg2 = (RecyclingImageView) root.findViewById(R.id.talkimg2);
		talkImg3 = (RecyclingImageView) root.findViewById(R.id.talkimg3);
		prevComm1Layout = (LinearLayout) root.findViewById(R.id.ll_prevcomm1);
		prevComm2Layout = (LinearLayout) root.findViewById(R.id.ll_prevcomm2);
		prevComm3Layout = (LinearLayout) root.findViewById(R.id.ll_prevcomm3);
		prevCommContentLayout = (LinearLayout) root
				.findViewById(R.id.ll_prevcommcontent);

		prevCommProgress = (ProgressBar) root.findViewById(R.id.prevcommProgress);

		// 点击 更多评论
		prevCommMore.setOnClickListener(this);
		prevComm1Layout.setOnClickListener(this);
		prevComm2Layout.setOnClickListener(this);
		prevComm3Layout.setOnClickListener(this);

	}

	// 酒店详情
	private void setupHotelView() {
		infoText = (TextView) findViewById(R.id.info);

		LayoutInflater inflater = getLayoutInflater();
		View root = inflater.inflate(R.layout.hotel_info, null);

		infoLayout = (LinearLayout) root.findViewById(R.id.ll_1);
		previewLayout = (LinearLayout) root.findViewById(R.id.ll_previmg);
		previewContentLayout = (LinearLayout) root
				.findViewById(R.id.ll_previmgcontent);

		hotelNameText = (TextView) root.findViewById(R.id.hname);
		hotelStar = (RecyclingImageView) root.findViewById(R.id.hstar);
		hotelRankText = (TextView) root.findViewById(R.id.hrank);
		hotelTelText = (TextView) root.findViewById(R.id.htel);
		hotelDialText = (TextView) root.findViewById(R.id.hdtel);
		hotelAddressText = (TextView) root.findViewById(R.id.haddress);
		hotelDetailAddressText = (TextView) root.findViewById(R.id.hdaddress);
		roomsText = (TextView) root.findViewById(R.id.hrooms);
		openTimeText = (TextView) root.findViewById(R.id.hbtime);
		descText = (TextView) root.findViewById(R.id.desc);
		roomFacilityText = (TextView) root.findViewById(R.id.hroomsfac);
		hotelFacilityText = (TextView) root.findViewById(R.id.hfac);
		descArrow = (TextView) root.findViewById(R.id.descarr);
		actionButton = (Button) root.findViewById(R.id.btn1);
		priceText = (TextView) root.findViewById(R.id.price);

		bindViews(root);

		// The generic info text is hidden so that only the inflated detail layout shows.
		infoText.setVisibility(View.GONE);

		hotelImage = (RecyclingImageView) root.findViewById(R.id.himg);

		contentLayout.addView(root);

		actionButton.setOnClickListener(this);

		hotelDialText.setOnClickListener(this);
		hotelDetailAddressText.setOnClickListener(this);

		// 点击预览图片
		previewLayout.setOnClickListener(this);
		// 点击简介
		descText.setOnClickListener(this);
		descArrow.setOnClickListener(this);
	}

	/**
	 * Unlike the other modes, the ticket view fills its name, address, price, traffic and grade
	 * text straight from the intent extras, without waiting for the load. When the traffic or
	 * grade extras are missing or empty, toTextOr shows fallback text instead.
	 */
	private void setupTicketView() {
		infoText = (TextView) findViewById(R.id.info);

		LayoutInflater inflater = getLayoutInflater();
		View root = inflater.inflate(R.layout.ticketinfo, null);
		TextView destTitleText = (TextView) root.findViewById(R.id.dtname);
		TextView destGradeText = (TextView) root.findViewById(R.id.dtgrade);
		previewLayout = (LinearLayout) root.findViewById(R.id.ll_previmg);

		previewContentLayout = (LinearLayout) root
				.findViewById(R.id.ll_previmgcontent);

		trafficText = (TextView) root.findViewById(R.id.traffic);
		destNameText = (TextView) root.findViewById(R.id.destname);
		destDescText = (TextView) root.findViewById(R.id.destdesc);
		addressText = (TextView) root.findViewById(R.id.taddress);
		ticketShareText = (TextView) root.findViewById(R.id.tshare);

		userCommentText = (TextView) root.findViewById(R.id.ucomm);
		userNameText = (TextView) root.findViewById(R.id.uname);
		userTime = (TextView) root.findViewById(R.id.utime);
		userTalkImage = (RecyclingImageView) root.findViewById(R.id.utalkimg);
		commentLayout = (LinearLayout) root.findViewById(R.id.llfcomm);
		friendPathLayout = (LinearLayout) root.findViewById(R.id.ull_4);
		rateBar = (RatingBar) root.findViewById(R.id.frate);

		descArrow = (TextView) root.findViewById(R.id.descarr);
		priceText = (TextView) root.findViewById(R.id.price);

		contentImage = (RecyclingImageView) root
				.findViewById(R.id.imgcontent);

		actionButton = (Button) root.findViewById(R.id.btn1);
		descArrow = (TextView) root.findViewById(R.id.descarr);
		bindViews(root);

		contentLayout.addView(root);

		destName = getIntent().getExtras().getString("destname");
		imageName = toStr(getIntent().getExtras().getString("imgname"));
		mainImageName = toStr(getIntent().getExtras().getString("mimgname"));
		address = getIntent().getExtras().getString("address");
		lowestPrice = getIntent().getExtras().getString("bestprice");
		priceText.setText("￥" + lowestPrice);
		destTitleText.setText(destName);
		addressText.setText(address);
		destDescText.setText(description);
		this.destNameText.setText(destName);
		this.trafficText
				.setText(AppUtils.getInstance().toTextOr(
						(Object) getIntent().getExtras().getString("traffic"),
						"暂无交通路线"));
		destGradeText
				.setText(AppUtils.getInstance().toTextOr(
						(Object) getIntent().getExtras().getString("grade"),
						"暂无等级"));
		// Prefers mainImageName and falls back to imageName when it is empty. The target size is
		// the screen width plus 8 by a third of the screen height plus 50; for a 720x1280 screen
		// that is 728 x (426 + 50) = 476.
		if ("".equals(mainImageName)) {
			imageLoader.loadImage(imageName, contentImage,
					GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50, true);
		} else {
			imageLoader.loadImage(mainImageName, contentImage,
					GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50, true);
		}

		addressText.setOnClickListener(this);
		ticketShareText.setOnClickListener(this);
		contentImage.setOnClickListener(this);
		actionButton.setOnClickListener(this);

		friendPathLayout.setOnClickListener(this);
		// 点击预览图片
		previewLayout.setOnClickListener(this);

	}

	/**
	 * Inflates the movie layout and fills the title, type, director, actors, duration and poster
	 * from the intent extras. The description, image grid and comments are filled later by
	 * fillViews.
	 */
	private void setupMovieView() {
		infoText = (TextView) findViewById(R.id.info);

		LayoutInflater inflater = getLayoutInflater();
		View root = inflater.inflate(R.layout.movieinfo,
				null);
		infoLayout = (LinearLayout) root.findViewById(R.id.ll_1);
		previewLayout = (LinearLayout) root.findViewById(R.id.ll_previmg);
		previewContentLayout = (LinearLayout) root.findViewById(R.id.ll_previmgcontent);
		TextView movieNameText = (TextView) root.findViewById(R.id.moviename);
		TextView movieRateText = (TextView) root.findViewById(R.id.movierate);
		TextView movieTypeText = (TextView) root.findViewById(R.id.movietype);
		TextView movieDirText = (TextView) root.findViewById(R.id.moviedir);
		TextView movieActText = (TextView) root.findViewById(R.id.movieact);
		TextView movieDurText = (TextView) root.findViewById(R.id.moviedur);
		TextView movieCinemaText = (TextView) root.findViewById(R.id.moviecinema);
		TextView waitDayText = (TextView) root.findViewById(R.id.waitday);

		descArrow = (TextView) root.findViewById(R.id.descarr);

		bindViews(root);
		descText = (TextView) root.findViewById(R.id.desc);
		movieImage = (RecyclingImageView) root.findViewById(R.id.movieimg);
		grouponText = (TextView) root.findViewById(R.id.rgroupon);
		premovieText = (TextView) root.findViewById(R.id.rpremovie);
		cinemaText = (TextView) root.findViewById(R.id.rcinema);
		shareText = (TextView) root.findViewById(R.id.share);
		sinaShareText = (TextView) root.findViewById(R.id.sharesina);
		qqShareText = (TextView) root.findViewById(R.id.shareqq);

		userCommentText = (TextView) root.findViewById(R.id.ucomm);
		userNameText = (TextView) root.findViewById(R.id.uname);
		userTime = (TextView) root.findViewById(R.id.utime);
		userTalkImage = (RecyclingImageView) root.findViewById(R.id.utalkimg);
		commentLayout = (LinearLayout) root.findViewById(R.id.llfcomm);
		friendPathLayout = (LinearLayout) root.findViewById(R.id.ull_4);
		LinearLayout cinemaLayout = (LinearLayout) root.findViewById(R.id.ll_cinema);
		LinearLayout movieLayout = (LinearLayout) root.findViewById(R.id.ll_movie);
		rateBar = (RatingBar) root.findViewById(R.id.frate);

		infoText.setVisibility(View.GONE);

		contentLayout.addView(root);

		movieNameText.setText(movieName);
		// Unreleased movie: with a diffday of 3 this shows "还剩 3 天" and hides both cinema entries.
		// Otherwise it shows the rating and cinema line.
		if (dayOffset > 0) {
			waitDayText.setVisibility(View.VISIBLE);
			waitDayText.setText("还剩 " + String.valueOf(dayOffset) + " 天");
			cinemaText.setVisibility(View.GONE);
			cinemaLayout.setVisibility(View.GONE);
		} else {
			movieRateText.setVisibility(View.VISIBLE);
			movieCinemaText.setVisibility(View.VISIBLE);
			movieRateText.setText(getIntent().getExtras().getString("movierate"));
			movieCinemaText.setText("影院："
					+ getIntent().getExtras().getString("moviecinema"));
		}
		movieDuration = getIntent().getExtras().getString("moviedur");
		movieActors = getIntent().getExtras().getString("movieact");
		releaseDate = getIntent().getExtras().getString("releasedate");
		previewVideoUrl = toStr(getIntent().getExtras().getString("videoname"));
		is3D = getIntent().getExtras().getString("is3d");

		// setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to
		// its minimum size first.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_3d);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		// The trailer entry is made visible only when a video URL was passed; the rpremovie tap
		// then opens it.
		if (!"".equals(previewVideoUrl)) {
			premovieText.setText("播放预告片");
			premovieText.setVisibility(View.VISIBLE);
			movieLayout.setVisibility(View.VISIBLE);
		}
		// The 3D icon is shown to the right of the title only when is3d is exactly "Y".
		movieNameText
				.setCompoundDrawables(null, null, ("Y".equals(is3D)) ? drawable
						: null, null);

		movieTypeText.setText("类型："
				+ getIntent().getExtras().getString("movietype"));
		movieDirText.setText("导演："
				+ getIntent().getExtras().getString("moviedir"));
		movieActText.setText("演员：" + movieActors);
		movieDurText.setText("时长：" + movieDuration);
		// Keeps the poster name so the share and QQ-share taps can send it as shareimg.
		imageName = toStr(getIntent().getExtras().getString("movieimg"));
		largeImageLoader.loadImage(toStr(getIntent().getExtras()
				.getString("movieimg")), movieImage, 100, 140, true);

		movieImage.setOnClickListener(this);
		movieCinemaText.setOnClickListener(this);
		friendPathLayout.setOnClickListener(this);
		grouponText.setOnClickListener(this);
		cinemaText.setOnClickListener(this);

		shareText.setOnClickListener(this);

		sinaShareText.setOnClickListener(this);
		qqShareText.setOnClickListener(this);

		// 点击预览图片
		previewLayout.setOnClickListener(this);
		// 点击简介
		descText.setOnClickListener(this);
		descArrow.setOnClickListener(this);
		premovieText.setOnClickListener(this);
	}

	/**
	 * Parses the comment records out of the same page text into commentList. The hotel and ticket
	 * modes use the same ScenicTicketService parser. It runs at the end of each load method, on
	 * the background thread.
	 */
	private void cacheResult() {
		if (type.equals("modMovie")) {
			movieParser.addMovieComments(html, commentList);
		} else if (type.equals("modHotel")) {
			com.garvario.service.ScenicTicketService.getInstance()
					.getNewsList(html, commentList);
		} else if (type.equals("modTicket")) {
			com.garvario.service.ScenicTicketService.getInstance()
					.getNewsList(html, commentList);
		}
	}

	/**
	 * Runs on the UI thread, after a successful load and again on every onResume once dataLoaded
	 * is set. With no info records, movie and hotel modes return without binding; ticket mode
	 * continues, since its branch does not read infoMap.
	 */
	private void fillViews() {
		if (infoList.size() != 0 && infoList != null) {
			infoMap = (HashMap) infoList.get(0);
		} else if (type.equals("modTicket")) {
			// 处理景点门票无相关信息
		} else {
			return;
		}
		if (type.equals("modMovie")) {
			// Keeps the parsed description so the share taps can send it as sharedesc.
			description = this.nullToEmpty(toStr(infoMap.get("description")));
			descText.setText(description);
			descArrow.setVisibility(View.VISIBLE);

			infoText.setText("");
			// Starts collapsed at 6 lines, matching descExpanded being false.
			descText.setMaxLines(6);

			AppUtils.getInstance().bindImageGrid("剧照与海报", html,
					previewProgressTitle,
					previewTitle, previewProgress, previewContentLayout,
					previewImg1, previewImg2, previewImg3, previewImg4,
					previewImg5, largeImageLoader);
			AppUtils.getInstance().bindCommentList("大家都在说",
					"浏览更多评论", html, commentList,
					prevCommProgressTitle, prevCommProgress, prevCommContentLayout, prevComm1Layout, prevComm2Layout,
					prevComm3Layout, talkImg1, talkImg2, talkImg3, prevCommTitle,
					prevCommMore, movieComment1, movieComment2, movieComment3,
					thumbLoader);
		} else if (type.equals("modHotel")) {
			infoLayout.setVisibility(View.VISIBLE);
			hotelNameText.setText(this.nullToEmpty(toStr(infoMap.get("hotelname"))));
			hotelRankText.setText("评分："
					+ this.nullToEmpty(toStr(infoMap.get("hotelrank"))) + " 分");
			hotelTelText
					.setText("电话：" + this.nullToEmpty(toStr(infoMap.get("telno"))));
			hotelDialText.setText(this.nullToEmpty(toStr(infoMap.get("telno"))));
			hotelAddressText.setText("地址："
					+ this.nullToEmpty(toStr(infoMap.get("hoteladdress"))));
			hotelDetailAddressText.setText(this.nullToEmpty(toStr(infoMap
					.get("hoteladdress"))));
			// Strips the unit from the passed price, so "299元" is shown as "￥299".
			priceText.setText("￥" + lowestPrice.replace("元", ""));
			roomsText.setText("房间："
					+ this.nullToEmpty(toStr(infoMap.get("rooms"))));
			openTimeText.setText("开业时间："
					+ this.nullToEmpty(toStr(infoMap.get("setuptime"))));
			descText.setText(AppUtils.getInstance().toTextOr(
					(Object) this.nullToEmpty(toStr(infoMap.get("hotelshortintro"))),
					"暂无酒店介绍"));
			// The arrow is shown only when a real introduction was parsed, which is detected by
			// comparing the text against the fallback string.
			if (!descText.getText().toString().equals("暂无酒店介绍")) {
				descArrow.setVisibility(View.VISIBLE);
			}
			descText.setMaxLines(6);
			roomFacilityText
					.setText(AppUtils.getInstance().toTextOr(
							(Object) this.nullToEmpty(toStr(infoMap
									.get("roomfacility"))), "暂无房间设施介绍"));
			hotelFacilityText.setText(AppUtils.getInstance().toTextOr(
					(Object) this.nullToEmpty(toStr(infoMap.get("hotelfacility"))),
					"暂无酒店设施介绍"));
			// Replaces the coordinates with those parsed from the hotel page; the hdaddress tap
			// passes them to openMap.
			xPos = toDouble(infoMap.get("hotelbxpos"));
			yPos = toDouble(infoMap.get("hotelbypos"));
			largeImageLoader.loadImage(imageName,
					hotelImage, 100, 130, true);
			// The star image is chosen by starIcon from the parsed star description text.
			hotelStar.setImageResource(AppUtils.getInstance()
					.starIcon(
							AppUtils.getInstance().toText(
									infoMap.get("hotelstardesc"))));

			AppUtils.getInstance().bindImageGrid("酒店图片", html,
					previewProgressTitle,
					previewTitle, previewProgress, previewContentLayout,
					previewImg1, previewImg2, previewImg3, previewImg4,
					previewImg5, largeImageLoader);
			AppUtils.getInstance().bindCommentList("大家都在说",
					"浏览更多评论", html, commentList,
					prevCommProgressTitle, prevCommProgress, prevCommContentLayout, prevComm1Layout, prevComm2Layout,
					prevComm3Layout, talkImg1, talkImg2, talkImg3, prevCommTitle,
					prevCommMore, movieComment1, movieComment2, movieComment3,
					thumbLoader);
			infoText.setText("");
		} else if (type.equals("modTicket")) {
			AppUtils.getInstance().bindImageGrid("景点图片", html,
					previewProgressTitle,
					previewTitle, previewProgress, previewContentLayout,
					previewImg1, previewImg2, previewImg3, previewImg4,
					previewImg5, largeImageLoader);
			AppUtils.getInstance().bindCommentList("大家都在说",
					"浏览更多评论", html, commentList,
					prevCommProgressTitle, prevCommProgress, prevCommContentLayout, prevComm1Layout, prevComm2Layout,
					prevComm3Layout, talkImg1, talkImg2, talkImg3, prevCommTitle,
					prevCommMore, movieComment1, movieComment2, movieComment3,
					thumbLoader);
		}
	}

	/**
	 * Turns the literal text "null" into an empty string, ignoring surrounding spaces, so " null "
	 * becomes "". Any other string is returned unchanged, including its own spaces. The argument
	 * must be non-null, because trim() is called on it.
	 */
	private String nullToEmpty(String in) {
		if (in.trim().equals("null")) {
			return "";
		}
		return in;
	}

	@Override
	public void onClick(View v) {
		// A fresh Bundle is built for every tap. Some view ids, such as movieimg, imgcontent and
		// ll_previmg, lead to the same branch, and the type string then decides which extras are
		// sent.
		Bundle extras = new Bundle();
		switch (v.getId()) {
		case R.id.taddress:
			this.openMap(xPos, yPos, this.destName);
			break;
		case R.id.movieimg:
		case R.id.imgcontent:
		case R.id.ll_previmg:
			if (type.equals("modMovie")) {
				extras.putString("type", "modMovie");
				extras.putString("city", city);
				extras.putString("movieid", movieId);
				extras.putString("date", date);
				extras.putString("title", movieName);
				extras.putString("rootname", rootName);
				this.startActivityNew(ImageGridActivity.class, extras);
			} else if (type.equals("modHotel")) {
				extras.putString("type", "modHotel");
				extras.putString("hotelpgid", hotelPgId);
				extras.putString("title", hotelName);
				extras.putString("rootname", rootName);
				this.startActivityNew(ImageGridActivity.class, extras);
			} else if (type.equals("modTicket")) {
				extras.putString("type", "modTicket");
				extras.putString("sceneryid", sceneryId);
				extras.putString("title", destName);
				extras.putString("rootname", rootName);
				this.startActivityNew(ImageGridActivity.class, extras);
			}
			break;
		case R.id.rgroupon:
			// Opens the group-buy list fixed to the movie-ticket search term, sorted by the
			// "qsold" field with sort type "0".
			extras.putString("searchwd", "电影票");
			extras.putString("mainGroupon", "N");
			extras.putString("grouponsortfield", "qsold");
			extras.putString("grouponsorttype", "0");
			extras.putString("actionBarTitle", "(电影票)");
			this.startActivityNew(GrouponActivity.class, extras);
			break;
		case R.id.rcinema:
		case R.id.moviecinema:
			extras.putString("city", city);
			extras.putString("date", date);
			extras.putString("movieid", movieId);
			extras.putString("moviename", movieName);
			extras.putString("movieimg",
					toStr(getIntent().getExtras().getString(
							"movieimg")));
			this.startActivityNew(MovieCinemaActivity.class, extras);
			break;
		// The friend-path event id depends on the mode: sceneryId for tickets and movieId for
		// movies. For movies, destName is also set to movieName so the title extra carries the
		// movie's name.
		case R.id.ull_4:
			if (type.equals("modTicket")) {
				eventId = sceneryId;
			} else if (type.equals("modMovie")) {
				eventId = movieId;
				destName = movieName;
			}
			extras.putString("eventid", eventId);
			extras.putString("opendirectly", "Y");
			extras.putString("title", destName);
			this.startActivityNew(FriendPathActivity.class, extras);
			break;
		case R.id.btn1:
			if (type.equals("modTicket")) {
				extras.putString("type", "modTicket");
				extras.putString("sceneryid", sceneryId);
				extras.putString("destname", this.city + this.destName);
				extras.putString("rootname", rootName);
				this.startActivityNew(TicketPriceActivity.class, extras);
			} else if (type.equals("modHotel")) {
				extras.putString("type", "modHotel");
				extras.putString("hotelname", hotelName);
				extras.putString("hotelpgid", hotelPgId);
				extras.putString("hcheckin", checkInDate);
				extras.putString("hcheckout", checkOutDate);
				extras.putString("rootname", rootName);
				this.startActivityNew(HotelPriceActivity.class, extras);
			}
			break;
		// Collects the movie's fields for the share dialog. sharelatermv is "1" for an unreleased
		// movie (dayOffset > 0) and "0" otherwise, and sharedate is today's date formatted by
		// formatDate.
		case R.id.share:
			shareData = new HashMap();
			shareData.put("name", this.movieName);
			shareData.put("sharedur", this.movieDuration);
			shareData.put("shareact", this.movieActors);
			shareData.put("type", "movie");
			shareData.put("uniqueid", this.movieId);
			shareData.put("sharetitle", this.movieName);
			shareData.put("sharedesc", this.description);
			shareData.put("shareimg", this.imageName);
			shareData.put("sharecity", this.city);
			shareData.put("sharemoviedate", this.releaseDate);
			shareData.put("sharedate", AppUtils.getInstance().formatDate(new java.util.Date()));
			shareData.put("sharelatermv", (this.dayOffset > 0) ? "1" : "0");
			this.showShareDialog(shareData);
			break;
		case R.id.desc:
		case R.id.descarr:
			// Expands to 50 lines with an up arrow, or collapses back to 6 lines with a down
			// arrow. Bounds are set each time because setCompoundDrawables uses them as they
			// stand.
			if (!descExpanded) {
				descText.setMaxLines(50);
				arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(),
						arrowUp.getMinimumHeight());
				descArrow.setCompoundDrawables(null, null, null, arrowUp);
				descExpanded = Boolean.valueOf(true);
			} else {
				arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(),
						arrowDown.getMinimumHeight());
				descArrow.setCompoundDrawables(null, null, null, arrowDown);
				descText.setMaxLines(6);
				descExpanded = Boolean.valueOf(false);
			}
			break;
		case R.id.rpremovie:
			// Opens the trailer URL in whichever app handles video content.
			Uri uri = Uri.parse(previewVideoUrl);
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(uri, "video/*");
			startActivity(it);
			break;
		case R.id.sharesina:
			shareData = new HashMap();
			shareData.put("name", this.movieName);
			shareData.put("sharedur", this.movieDuration);
			shareData.put("shareact", this.movieActors);
			shareData.put("type", "movie");
			shareData.put("uniqueid", this.movieId);
			shareData.put("sharetitle", this.movieName);
			shareData.put("sharedesc", this.description);
			shareData.put("shareimg", toStr(getIntent().getExtras().getString(
					"movieimg")));
			shareData.put("sharecity", this.city);
			shareData.put("sharemoviedate", this.releaseDate);
			shareData.put("sharedate", AppUtils.getInstance().formatDate(new java.util.Date()));
			shareData.put("sharelatermv", (this.dayOffset > 0) ? "1" : "0");
			shareData.put("sharemsgto", "sharesina");

			// Shares straight away when the account is already authorized; otherwise it starts
			// authorization with shareListener as the callback, and the share is not sent in this
			// call.
			if (SocialManager.getInstance().isAuthorized(Platform.SINA)) {
				share(shareData);
			} else {
				SocialManager.getInstance().authorize(this, Platform.SINA, shareListener);
			}
			break;
		case R.id.shareqq:
			shareData = new HashMap();
			shareData.put("name", this.movieName);
			shareData.put("sharedur", this.movieDuration);
			shareData.put("shareact", this.movieActors);
			shareData.put("type", "movie");
			shareData.put("uniqueid", this.movieId);
			shareData.put("sharetitle", this.movieName);
			shareData.put("sharedesc", this.description);
			shareData.put("shareimg", this.imageName);
			shareData.put("sharecity", this.city);
			shareData.put("sharemoviedate", this.releaseDate);
			shareData.put("sharedate", AppUtils.getInstance().formatDate(new java.util.Date()));
			shareData.put("sharelatermv", (this.dayOffset > 0) ? "1" : "0");
			shareData.put("sharemsgto", "shareqq");

			if (SocialManager.getInstance().isAuthorized(Platform.TENC)) {
				share(shareData);
			} else {
				SocialManager.getInstance().authorize(this, Platform.TENC, shareListener);
			}
			break;
		// Retry tap from the hotel refresh overlay; it starts a new load the same way onCreate
		// does.
		case R.id.rl_load_refresh:
			this.initEmpty();
			break;
		// Ticket share: sends the scenery id, destination name, address as description, and
		// imageName.
		case R.id.tshare:
			this.shareData = new HashMap();
			this.shareData.put("type", "ticket");
			this.shareData.put("uniqueid", this.sceneryId);
			this.shareData.put("sharetitle", this.destName);
			this.shareData.put("sharedesc", this.address);
			this.shareData.put("shareimg", this.imageName);
			this.showShareDialog(shareData);
			break;
		// The "more comments" link and the three comment rows all open CommentActivity, with ids
		// chosen by mode.
		case R.id.prevcommmore:
		case R.id.ll_prevcomm1:
		case R.id.ll_prevcomm2:
		case R.id.ll_prevcomm3:
			if (type.equals("modMovie")) {
				extras.putString("type", "modMovie");
				extras.putString("shopname", movieName);
				extras.putString("city", city);
				extras.putString("movieid", movieId);
				extras.putString("date", date);
				extras.putString("rootname", rootName);
			} else if (type.equals("modHotel")) {
				extras.putString("type", "modHotel");
				extras.putString("shopname", hotelName);
				extras.putString("hotelpgid", hotelPgId);
				extras.putString("rootname", rootName);
			} else if (type.equals("modTicket")) {
				extras.putString("type", "modTicket");
				extras.putString("shopname", destName);
				extras.putString("sceneryid", sceneryId);
				extras.putString("rootname", rootName);
			}
			this.startActivityNew(CommentActivity.class, extras);
			break;
		case R.id.hdtel:
			// Offers the number currently shown in the dial field, which fillViews set from the
			// parsed telno.
			this.showPhoneChoices(hotelDialText.getText().toString());
			break;
		case R.id.hdaddress:
			// Uses the parsed hotel coordinates and the name currently displayed.
			this.openMap(xPos, yPos, hotelNameText.getText().toString());
		}
	}

	@Override
	protected void onResume() {
		// Restarts the friend-comment load on every resume with a new list and forceRefresh set,
		// so returning from FriendPathActivity shows current data. Ticket mode also reloads its
		// main image.
		super.onResume();
		if (type.equals("modMovie")) {
			this.setShareIcons(this.sinaShareText, this.qqShareText);
		}
		if (type.equals("modTicket")) {
			eventId = sceneryId;
			friendCommentList = new java.util.ArrayList();
			GarvarioApp.instance.forceRefresh = true;
			if ("".equals(mainImageName)) {
				imageLoader.loadImage(imageName, contentImage,
						GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50, true);
			} else {
				imageLoader.loadImage(mainImageName, contentImage,
						GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50, true);
			}
			EventManager.getInstance2().loadEventDetail(eventId, friendCommentList, commentLayout, rateBar,
					userTalkImage, userCommentText, userNameText, userTime, thumbLoader);
		} else if (type.equals("modMovie")) {
			eventId = movieId;
			friendCommentList = new java.util.ArrayList();
			GarvarioApp.instance.forceRefresh = true;
			EventManager.getInstance2().loadEventDetail(eventId, friendCommentList, commentLayout, rateBar,
					userTalkImage, userCommentText, userNameText, userTime, thumbLoader);
		}
		// Restores each mode's main image size on the loaders before work resumes. The values
		// match those used by the setup methods: the screen-based size for tickets and 100x140 for
		// the movie poster.
		if (type.equals("modTicket")) {
			imageLoader.setImageSize(GarvarioApp.screenWidth + 8,
					GarvarioApp.screenHeight / 3 + 50);
		} else if (type.equals("modMovie")) {
			largeImageLoader.setImageSize(100, 140);
		}
		// Undoes the pause set in onPause, so queued image loads continue.
		imageLoader.setPauseWork(false);
		thumbLoader.setPauseWork(false);
		largeImageLoader.setPauseWork(false);
		// On the first resume the load has not finished, so this is false and handleResult does
		// the first fill. On later resumes fillViews binds the views again from the already loaded
		// lists.
		if (dataLoaded) {
			fillViews();
		}
	}

	@Override
	protected void onPause() {
		// Image loading is paused while the screen is not in the foreground and resumed in
		// onResume.
		super.onPause();
		imageLoader.setPauseWork(true);
		thumbLoader.setPauseWork(true);
		largeImageLoader.setPauseWork(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the page text, which may be large, when the activity is destroyed.
		html = "";
	}

	/**
	 * doInBackground returns 0 on success and -1 on a network or API failure. onPostExecute runs
	 * on the UI thread and passes that code to handleResult.
	 */
	private class DataLoadTask extends BackgroundTask {

		@Override
		protected void onPostExecute(final Object result) {
			handleResult((Integer) result);
		}

		protected void handleResult(int result) {
			// On 0, marks the data as loaded, fills the views and, in hotel mode, hides the
			// overlay. On -1, only hotel mode reacts, replacing the overlay with the server-down
			// message and leaving the other modes unfilled.
			if (result == 0) {
				dataLoaded = Boolean.TRUE;
				fillViews();
				if (type.equals("modHotel")) {
					hideRefresh();
				}
			} else {
				if (type.equals("modHotel")) {
					showRefreshError(getString(R.string.error_server_down));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Only hotel mode shows a progress overlay while loading.
			if (type.equals("modHotel")) {
				showRefresh(getString(R.string.processmsg));
			}
		}

		@Override
		protected Integer doInBackground(final Object... params) {
			// Only NetException and ApiException become -1 here; any other exception from loadData
			// is not caught in this method.
			try {
				loadData();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Set on the first successful load and read by onResume to decide whether to call fillViews.
	 */
	private boolean dataLoaded = Boolean.valueOf(false);

	/**
	 * Callback handed to SocialManager.authorize by the two direct-share taps; it is built with a
	 * reference to this activity.
	 */
	com.garvario.model.SocialManager.AuthCallback shareListener = new InfoLoadCallback(this);
}
