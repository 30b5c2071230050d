/*
 * Shows one friend's timeline event with its comments in a paged list, and lets the user add emoji
 * and post a new comment. onCreate reads the event from the intent extras and builds the views. It
 * then calls initEmpty, whose InitialLoadTask runs fetchPage: buildUrl makes the request,
 * parsePage fills the shared comments list, and onResult binds the adapter and stores the next
 * page number in the "commpage" preference. LoadMoreTask takes the same path with isRefresh false,
 * so it appends to the list instead of replacing it. The refresh icon, the app-wide refresh flag
 * and the first page-1 load also queue a page-1 request through RequestExecutor, whose answer goes
 * to requestCallback.
 */
package com.garvario.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvario.base.MyListView;
import com.garvario.base.RecyclingImageView;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.ShareHandler;
import com.garvario.model.SocialManager;
import com.garvario.model.SocialManager.ShareType;
import com.garvario.service.UserDataService;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.net.NetException;
import com.garvario.util.AppConfig2;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.BitmapUtils;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.RequestExecutor;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.ImageShowActivity;
import com.tools.garvario.MapViewActivity;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * The activity registers itself as the click, grid item-click and text listener for its own views,
 * so onClick and onItemClick pick their action by view id.
 */
public class FriendPathCommActivity extends BaseActivity implements TextWatcher {
	MyListView commentList;
	private LinearLayout inputLayout;
	private LinearLayout emotionBarLayout;
	View loadMoreView;
	FriendPathCommentAdapter commentAdapter;
	EditText commentInput;
	private ImageView refreshIcon;
	private Button sendButton;
	private RecyclingImageView friendImageView;
	private ImageView contentImage;
	private ImageView avatarImage;
	private GridView imageGrid;
	private RelativeLayout loadMoreLayout;
	private ProgressBar loadMoreProgress;
	private RotateAnimation spinAnimation;
	private EmotionAdapter imageAdapter;
	private ImageLoader imageLoader;
	private UserDataService dataStore = UserDataService.getInstance();
	/**
	 * Raw JSON of the latest page, set by fetchPage or cacheResponse and read by parsePage.
	 */
	private String responseBody = "";
	private String eventUid = "";
	private String eventId = "";
	/**
	 * Built in onCreate as "fpc_" + eventUid + eventId; for example uid "7" and id "42" give
	 * "fpc_742". The cached fetch and every page-1 request share this key.
	 */
	String cacheKey = "";

	private String imagePath = "";
	private String iconUrl = "";
	private String eventDesc = "";
	private String eventTime = "";
	private String eventType = "";
	private String xPos = "";
	private String yPos = "";
	private String mapUrl = "";
	private String pathId = "";
	private String userId = "";
	private String bgImageUrl = "";
	private String nickname = "";

	/**
	 * "Y" unless the "isRelated" extra is exactly "N", so a missing extra also gives "Y"; it is
	 * passed to the adapter with each set of comments.
	 */
	String relatedFlag = "";

	/**
	 * Cleared and refilled on each buildUrl call, which is synchronized because the tasks'
	 * background work and UI-thread handlers both use this one buffer.
	 */
	private StringBuffer urlBuilder = new StringBuffer("");
	/**
	 * List of comment maps: parsePage replaces it on a refresh and appends to it on load-more.
	 */
	List comments = new ArrayList();

	private int totalCount = 0;

	/**
	 * pageCount and serverPage are compared after a load-more to decide when the footer goes away.
	 */
	int pageCount = 0; // number of pages
	private int serverPage = 0; // page returned by the server

	int currentPage = 1; // current page
	int pendingCount = 0;
	int listSelection = 0; // for scroll to selection

	/**
	 * Input height per text line, in the units setHeight takes; onTextChanged multiplies it by the
	 * line count.
	 */
	private int lineHeight = 35; // edit line height in input
	private int lastLineCount = 0; // cached input line count
	/**
	 * Set true by initEmpty and false by loadMore; fetchPage and parsePage read it on the task's
	 * background thread to choose the page and whether to replace the list.
	 */
	boolean isRefresh = false; // whether the list is being refreshed
	// bottom bar for emotion show or not
	private boolean emotionBarVisible = false;

	/**
	 * Each run creates a new task object; these first instances only give the status checks in
	 * initEmpty and loadMore a non-null value.
	 */
	private BackgroundTask initialTask = new InitialLoadTask();
	private BackgroundTask moreTask = new LoadMoreTask();
	RequestExecutor.RequestListener requestCallback = new FriendPathCommLoadCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendpathcomm);

		// 初始化图片加载
		initImageLoader();

		// The launching intent must carry extras. Every value except the description and nickname
		// goes through urlEncode; those two go through toText because they are shown as text.
		iconUrl = urlEncode(getIntent().getExtras().getString("iconimg"));
		imagePath = urlEncode(getIntent().getExtras().getString("imgpath"));
		eventId = urlEncode(getIntent().getExtras().getString("eventid"));
		eventUid = urlEncode(getIntent().getExtras().getString("eventuid"));
		eventDesc = AppUtils.getInstance().toText((Object) getIntent().getExtras().getString("eventdesc"));
		eventTime = urlEncode(getIntent().getExtras().getString("eventtime"));
		eventType = urlEncode(getIntent().getExtras().getString("eventtype"));
		xPos = urlEncode(getIntent().getExtras().getString("xpos"));
		yPos = urlEncode(getIntent().getExtras().getString("ypos"));
		pathId = urlEncode(getIntent().getExtras().getString("pathid"));
		userId = urlEncode(getIntent().getExtras().getString("uid"));
		bgImageUrl = urlEncode(getIntent().getExtras().getString("bgimg"));
		nickname = AppUtils.getInstance().toText((Object) getIntent().getExtras().getString("nickname"));
		relatedFlag = "N".equals(urlEncode(getIntent().getExtras().getString(
				"isRelated"))) ? "N" : "Y";

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		// The title shows the event time as a relative age.
		actionBar.setTitle(AppUtils.getInstance().timeAgo(eventTime));
		actionBar.setHomeAction(new BackAction());
		// Paging state lives in the "commpage" preference, not only in the field (its own key, so
		// the timeline's "page" stays put): fetchPage
		// reads it back and each successful load stores the next page number. Resetting it to 1
		// here makes the first load fetch page 1.
		AppUtils.getInstance().putPrefInt("commpage", currentPage);
		cacheKey = "fpc_" + eventUid + eventId;
		// Order matters: initImageLoader has already run because the comment adapter takes
		// imageLoader, and initViews must come before initEmpty because the task's onResult uses
		// commentList and commentAdapter.
		initRefreshView();
		initViews();
		initEmpty();
	}

	/**
	 * 初始化图片加载库
	 */
	private void initImageLoader() {
		ImageCache.Config cacheConfig = new ImageCache.Config("images");

		// 根据应用可用内存配置缓存大小
		// Use 1/3rd of the available memory for the memory cache
		cacheConfig.memoryCacheSize = 1024 * 1024 * DeviceUtils.getMemoryClassMb(this) / 3;

		// 创建图片加载对象
		imageLoader = new ImageLoader(this, GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3
				+ 50);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading,
				GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50);
		imageLoader.setImageCache(ImageCache.create(cacheConfig));
	}

	/**
	 * Cancels an initial load that is still running, then restarts from page 1 with the list
	 * replaced.
	 */
	private void initEmpty() {
		if (initialTask != null
				&& initialTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			initialTask.cancel(true);
		}
		isRefresh = true;
		initialTask = new InitialLoadTask();
		initialTask.execute();
	}

	/**
	 * A tap while a load-more is running cancels it and hides the spinner without starting
	 * another, so a second tap acts as a stop.
	 */
	final void loadMore() {
		if (moreTask != null
				&& moreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			moreTask.cancel(true);
			loadMoreProgress.setVisibility(View.GONE);
			return;
		}
		isRefresh = false;
		loadMoreProgress.setVisibility(View.VISIBLE);
		moreTask = new LoadMoreTask();
		moreTask.execute();
	}

	/**
	 * Only when this is true are contentImage, avatarImage, refreshIcon and spinAnimation created,
	 * which is why the animation methods check it first.
	 */
	private boolean showsHeaderImage() {
		return !"MSG".equals(eventType)
				&& !"MOVIE".equals(eventType);
	}

	private void initViews() {
		// The footer is inflated here but added only by InitialLoadTask, and only when there is
		// more than one page.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView
				.findViewById(R.id.rl_load_more);
		loadMoreProgress = (ProgressBar) loadMoreView
				.findViewById(R.id.rectangleProgressBar);
		commentAdapter = new FriendPathCommentAdapter(
				GarvarioApp.instance.getApplicationContext(), imageLoader);
		imageAdapter = new EmotionAdapter(
				GarvarioApp.instance.getApplicationContext());

		commentList = (MyListView) findViewById(R.id.pathcomm_list_sub);
		sendButton = (Button) findViewById(R.id.commsend);
		friendImageView = (RecyclingImageView) findViewById(R.id.friendimg);
		commentInput = (EditText) findViewById(R.id.comminput);
		imageGrid = (GridView) findViewById(R.id.gridimg);
		commentInput.setPadding(10, 0, 0, 0);
		commentInput.setHeight(lineHeight);
		inputLayout = (LinearLayout) findViewById(R.id.ll1);
		// Initialize the emotion view
		emotionBarLayout = (LinearLayout) findViewById(R.id.commbaremotion);
		commentList.setDivider(null);// 去掉listview自带的分隔线
		commentList.setSelector(R.drawable.hide_listview_select);

		// Loads the smiley set into the emoji grid adapter before the grid is bound.
		applyGridStyle();
		imageGrid.setAdapter(imageAdapter);
		imageAdapter.refresh();
		// MSG and MOVIE events have no header image
		if (showsHeaderImage()) {
			// setUp listView header images
			LayoutInflater thisInflater = getLayoutInflater();
			View mlistHead = thisInflater.inflate(R.layout.friendpathimg, null);
			contentImage = (ImageView) mlistHead.findViewById(R.id.imgcontent);

			avatarImage = (ImageView) mlistHead.findViewById(R.id.myimgicon);
			refreshIcon = (ImageView) mlistHead.findViewById(R.id.testicon);

			// 加载用户头像
			com.garvario.util.ImageLoader.getInstance().display(iconUrl, avatarImage,
					 BitmapUtils.decodeResource(
							R.drawable.detail_pic_loading), 100,
							100, 50.0F, false);

			// Spins the refresh icon about its centre once per second, repeating until
			// stopRefreshAnimation clears it.
			spinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			spinAnimation.setDuration(1000L);
			spinAnimation.setStartOffset(0L);
			spinAnimation.setRepeatCount(Animation.INFINITE);
			spinAnimation.setRepeatMode(Animation.RESTART);
			refreshIcon.setOnClickListener(this);
			contentImage.setOnClickListener(this);
			// The header is added here, before InitialLoadTask sets the list adapter.
			commentList.addHeaderView(mlistHead);

			contentImage.setAdjustViewBounds(true);
			loadHeaderImage();
		}
		commentList.setOnScrollListener(new FriendPathCommScrollListener(this));
		// emotion list click listener
		imageGrid.setOnItemClickListener(this);
		// send button listener
		sendButton.setOnClickListener(this);
		// friendImage click listener
		friendImageView.setOnClickListener(this);
		// input text change listener
		commentInput.addTextChangedListener(this);
		// input click listener
		commentInput.setOnClickListener(this);
		// load more
		loadMoreLayout.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each grid cell is a RelativeLayout whose second child holds the emoji name in
		// mainimgname; that name is turned into a spannable and inserted at the cursor.
		RelativeLayout layout = (RelativeLayout) view;
		TextView textView = null;
		switch (parent.getId()) {
		case R.id.gridimg:
			View childView = layout.getChildAt(1);
			textView = (TextView) childView
					.findViewById(R.id.mainimgname);
			commentInput
					.getText()
					.insert(commentInput.getSelectionEnd(),
							AppUtils.getInstance().buildEmojiSpannable(this,
									textView.getText().toString(), 0, 3, -18, -18));
			break;
		default:
			break;
		}
	}

	// init gridView
	private void applyGridStyle() {
		imageAdapter.setData(AppConfig2.smileys);
	}

	// build url for request
	synchronized String buildUrl(final int pageNumber) {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://www.service.example/fpathcomm.html?");
		urlBuilder.append("&pathid=").append(urlEncode(pathId));
		final String saCat = pageNumber <= 1 ? "" : "next";
		urlBuilder.append("&sa=").append(saCat);
		urlBuilder.append("&ppage=").append(pageNumber);
		return urlBuilder.toString();
	}

	private void fetchPage() throws NetException, ApiException {
		// A refresh always fetches page 1; otherwise currentPage comes from the preference, so the
		// page fetched is whatever the last successful load stored, defaulting to 1.
		currentPage = isRefresh ? 1 : AppUtils.getInstance().getPrefInt("commpage", 1);
		// fetchPage runs only inside the tasks' doInBackground, so reading the result with get()
		// stays off the UI thread.
		responseBody = (String) getCachedRefNoCache(cacheKey,
				buildUrl(this.currentPage), true).get();
		parsePage();
	}

	/**
	 * Saves the body under the given key in preferences and makes it the body that the next
	 * parsePage reads.
	 */
	final void cacheResponse(String key, String data) {
		savePref(key, data);
		responseBody = data;
	}

	final void parsePage() {
		if (isRefresh) {
			comments = new ArrayList();
		}
		// getCommentList adds the comments parsed from the body to the list it is given, which is
		// fresh on a refresh and the existing list on load-more.
		dataStore.getCommentList(responseBody, comments);
		totalCount = AppUtils.getInstance().toInt(
				(Object) JsonUtil.getInstance().getValue(responseBody, "maincnt"));
		pageCount = AppUtils.getInstance().toInt(
				(Object) JsonUtil.getInstance().getValue(responseBody, "ppagecount"));
		serverPage = AppUtils.getInstance().toInt(
				(Object) JsonUtil.getInstance().getValue(responseBody, "ppage"));

		// The event's own text is added as an extra row after the parsed comments, only when the
		// list was rebuilt (not on load-more) and a description was passed in.
		if (isRefresh && !"".equals(eventDesc)) {
			Map<String, Object> commentIntro = new HashMap<String, Object>();
			commentIntro.put("comm", eventDesc);
			commentIntro.put("commtimelong", eventTime);
			commentIntro.put("pic", iconUrl);
			commentIntro.put("eventid", eventId);
			commentIntro.put("fuid", userId);
			commentIntro.put("bgimg", bgImageUrl);
			commentIntro.put("nickname", nickname);
			comments.add(commentIntro);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.testicon:
			// The refresh icon does not restart a task: it queues a page-1 request whose result
			// goes to requestCallback, and it spins the icon meanwhile.
			RequestExecutor.getInstance().enqueueRequest(cacheKey, buildUrl(1), true, requestCallback);
			startRefreshAnimation();
			break;
		case R.id.rl_load_more:
			loadMore();
			break;
		// Retries the whole first-page load.
		case R.id.rl_load_refresh:
			this.initEmpty();
			break;
		case R.id.imgcontent:
			Bundle bundle = new Bundle();
			// go to Map activity
			if (eventType.equals(SocialManager.getInstance().shareTypeName(
					ShareType.POS))) {
				bundle.putString("shopname", "");
				// Coordinates become integer microdegrees; for example "116.404" becomes
				// 116404000, well inside int range for any longitude or latitude.
				bundle.putInt("bxpos",
						(int) (toDouble((Object) xPos) * 1E6));
				bundle.putInt("bypos",
						(int) (toDouble((Object) yPos) * 1E6));
				startActivityNew(MapViewActivity.class, bundle);
			} else if (eventType.equals(SocialManager.getInstance()
					.shareTypeName(ShareType.IMG))) {
				bundle.putString("imgpath", imagePath);
				startActivityNew(ImageShowActivity.class, bundle);

			}
			break;
		case R.id.friendimg:
			// hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the emoji bar opens so the two do not overlap.
			imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
			// show bottom emotion bar
			toggleEmotionBar();
			break;
		case R.id.comminput:
			// Scrolls to the saved position or, failing that, to the first row after the header (2
			// with a header image, 1 without), and closes the emoji bar.
			commentList.setSelection(listSelection > 1 ? listSelection
					: (showsHeaderImage() ? 2 : 1));
			hideRefresh();
			emotionBarLayout.setVisibility(View.GONE);
			emotionBarVisible = false;
			break;
		case R.id.commsend:
			// A comment of only whitespace is never sent.
			if (commentInput.getText().toString().trim().length() > 0) {
				sendComment();
			}
			break;
		}
	}

	private void toggleEmotionBar() {
		if (!emotionBarVisible) {
			emotionBarLayout.setVisibility(View.VISIBLE);
			emotionBarVisible = true;
		} else {
			emotionBarLayout.setVisibility(View.GONE);
			emotionBarVisible = false;
		}
	}

	private void sendComment() {
		// Shows a loading dialog, then posts the form; CommentResultCallback handles the server's
		// answer. The raw input text is sent as eventdesc.
		ShareHandler.create(1, this).showLoading("", "发送评论");
		TaskManager.getInstance().fetchList("http://www.service.example/fbpathcomm.html",
				AppUtils.getInstance().toPairList(
						new BasicNameValuePair("mobid", AppUtils.getInstance().toText((Object) eventUid)),
						new BasicNameValuePair("pathid", AppUtils.getInstance().toText((Object) pathId)),
						new BasicNameValuePair("eventdesc", commentInput
								.getText().toString()),
						new BasicNameValuePair("fuid", getStringPref("", "")),
						new BasicNameValuePair("eventid", AppUtils.getInstance().toText((Object) eventId))), null,
				new CommentResultCallback(this));
	}

	private void loadHeaderImage() {
		if (eventType.equals(SocialManager.getInstance().shareTypeName(
				ShareType.POS))) {
			// For POS events the header is a static map centred on yPos,xPos with a marker at the
			// same point, as wide as the screen in pixels, 300 high and at zoom 16.
			mapUrl = "http://api.map.baidu.com/staticimage?center="
					+ yPos
					+ ","
					+ xPos
					+ "&width="
					+ getApplicationContext().getResources()
							.getDisplayMetrics().widthPixels
					+ "&height=300&markers=" + yPos + "," + xPos + "&zoom=16";
			imageLoader.loadImage(mapUrl, contentImage, GarvarioApp.screenWidth + 8,
					GarvarioApp.screenHeight / 3 + 50, true);
		} else if (eventType.equals(SocialManager.getInstance().shareTypeName(
				ShareType.IMG))) {
			imageLoader.loadImage(imagePath, contentImage, GarvarioApp.screenWidth + 8,
					GarvarioApp.screenHeight / 3 + 50, true);
		}
	}

	@Override
	public void afterTextChanged(final Editable s) {
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	/**
	 * Example with a lineHeight of 35: one line gives 35, two give 70 and four give 140. A fifth
	 * line returns early, so the height stays 140. Deleting back to three lines gives 105, because
	 * 3 differs from the stored 4.
	 */
	@Override
	public void onTextChanged(final CharSequence currentText, final int start,
			final int before, final int count) {
		// grow the input with its text, up to four lines
		if (commentInput.getLineCount() > 4
				|| lastLineCount == commentInput.getLineCount())
			return;
		commentInput.setHeight(lineHeight * commentInput.getLineCount());
		lastLineCount = commentInput.getLineCount();
	}

	/**
	 * Loads the first page and builds the list. It shows the progress view
	 * first and shows an error view on a network or API failure.
	 */
	private class InitialLoadTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		@Override
		protected Integer doInBackground(final Object... params) {
			try {
				// Only NetException and ApiException become -1 here; LoadMoreTask also maps any
				// other Exception to -1.
				fetchPage();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(final Object result) {
			onResult((Integer) result);
		}

		/**
		 * On success it binds the list, adds the footer once when pageCount is above 1, and stores
		 * the next page. For example, after page 1 "commpage" becomes 2. A page-1 load also queues
		 * a fresh page-1 request through requestCallback.
		 */
		protected void onResult(final Integer result) {
			if (result.intValue() == 0) {
				bindComments();
				if (pageCount > 1 && commentList.getFooterViewsCount() == 0)
					commentList.addFooterView(loadMoreView);
				commentList.setListAdapter(commentAdapter);
				commentAdapter.setData(comments, relatedFlag);
				hideRefresh();
				if (currentPage == 1)
					RequestExecutor.getInstance().enqueueRequest(cacheKey, buildUrl(1), true, requestCallback);
				AppUtils.getInstance().putPrefInt("commpage", currentPage + 1);
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}
	}

	private class LoadMoreTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(final Object... params) {
			try {
				fetchPage();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			} catch (Exception e) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(final Object result) {
			onResult((Integer) result);
		}

		/**
		 * The spinner is hidden whatever the result. When the page the server returned equals the
		 * page count, for example 3 of 3, the footer is removed, so further load-more taps are
		 * impossible.
		 */
		protected void onResult(final Integer result) {
			loadMoreProgress.setVisibility(View.GONE);
			if (result.intValue() == 0) {
				if (pageCount == serverPage)
					commentList.removeFooterView(loadMoreView);
				commentAdapter.setData(comments, relatedFlag);
				AppUtils.getInstance().putPrefInt("commpage", currentPage + 1);
				commentAdapter.notifyDataSetChanged();
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}
	}

	private void bindComments() {
		commentAdapter.setData(comments, relatedFlag);
	}

	/**
	 * Takes the app-wide refreshPending flag at most once: it is cleared before the page-1 request
	 * is queued, so the next resume does not refresh again.
	 */
	private void checkRefreshFlag() {
		if (GarvarioApp.instance.refreshPending) {
			GarvarioApp.instance.refreshPending = false;
			startRefreshAnimation();
			RequestExecutor.getInstance().enqueueRequest(cacheKey, buildUrl(1), true, requestCallback);
		}
	}

	private void startRefreshAnimation() {// 开始动画效果
		if (!showsHeaderImage())
			return;
		refreshIcon.startAnimation(spinAnimation);
	}

	final void stopRefreshAnimation() {// 停止动画效果
		if (!showsHeaderImage())
			return;
		refreshIcon.clearAnimation();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean consumed = false;
		// Only the first back press with text in the input asks for confirmation; a held key
		// (repeat count above 0) or an empty input falls through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0
				&& commentInput.getText().toString().length() > 0) {
			AlertDialog.Builder dialogBuilder = DeviceUtils
					.createDialogBuilder(FriendPathCommActivity.this);
			dialogBuilder
					.setTitle(R.string.giveupmsg)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_menu_help)
					.setPositiveButton(R.string.okBtn,
							new FriendPathFinishListener(this))
					.setNegativeButton(R.string.cancelBtn,
							new FriendPathDismissListener(this));
			dialogBuilder.create().show();
		} else {
			// When the dialog is shown, super is not called, so the activity stays open while the
			// dialog, which cannot be cancelled, waits for a button.
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.checkRefreshFlag();
		imageLoader.setPauseWork(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		imageLoader.setPauseWork(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
