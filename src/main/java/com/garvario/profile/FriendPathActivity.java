/*
 * Shows a paged timeline of path events, either for the signed-in user or, when the isRelated
 * extra is "N", for another user whose id, name and images come from the intent extras. onCreate
 * builds the views and then initEmpty starts a RefreshTask. That task calls fetchPathData, which
 * builds the URL, parses the response into pathList through promptCitySwitch, and hands the list
 * to PathListAdapter. The load-more footer runs LoadMoreTask through the same fetch path to append
 * later pages. The next page number lives in the "page" preference, which both tasks advance on
 * success, and the refreshing flag tells the shared fetch whether to restart at page 1 and replace
 * the list. Header taps, onResume and a finished refresh can also queue a page-1 request through
 * RequestExecutor, whose result goes to requestCallback.
 */
package com.garvario.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvario.base.MyListView;
import com.garvario.base.MyTextView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.ShareHandler;
import com.garvario.model.SocialManager;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.DiskImageCache;
import com.garvario.util.EventManager;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.RequestExecutor;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Hosts the timeline list and its optional header, and launches the background loads and uploads
 * that feed it.
 */
public class FriendPathActivity extends BaseActivity {
    private TextView replyCountView;
    private Uri imageUri;
    private File compressedImage;
    private Animation rotateAnimation;
    private ImageLoader imageLoader;
    private ImageView contentImage;
    private ImageView myIcon;
    private ImageView loadingIcon;
    /**
     * Adapter for pathList; rows decode images through the shared imageLoader.
     */
    PathListAdapter pathAdapter;
    MyListView pathListView;
    private RelativeLayout loadMoreLayout;
    private ProgressBar loadProgress;
    private View loadMoreView;
    private LinearLayout topLayout;
    private LinearLayout replyLayout;
    private UserDataService dataParser = UserDataService.getInstance();
    private String responseData = "";
    private String eventId = "";
    /**
     * Cache slot for page responses, shared by the task fetches and the RequestExecutor requests
     * so both read and write the same entry.
     */
    String cacheKey = "";
    private String imagePath = "";
    private String title = "";
    /**
     * "Y" means the signed-in user's own timeline; initViews sets "N" only when the extra is
     * exactly "N".
     */
    String isRelated = "Y";
    private String relatedName = "";
    private String relatedId = "";
    private String relatedBgImage = "";
    private String relatedIconImage = "";
    /**
     * Reused by every buildPathUrl call, which is why that method is synchronized.
     */
    private StringBuffer urlBuilder = new StringBuffer("");
    /**
     * Items parsed from each response; replaced on refresh, appended to on load-more.
     */
    List pathList = new ArrayList();
    /**
     * Paging totals read from the last response and compared in LoadMoreTask to decide when to
     * drop the footer.
     */
    private int mainCount = 0;
    private int pageCount = 0;
    private int currentPage = 0;
    /**
     * Page requested by the last fetch; the tasks store page + 1 into the "page" preference.
     */
    int page = 1;
    int savedIndex = 0;
    int scrollPosition = 0;
    /**
     * Set by initEmpty and cleared by loadMore; fetchPathData and promptCitySwitch read it on the
     * worker thread.
     */
    boolean refreshing = false;
    /**
     * When true the header, rotate animation and load-more footer are never created, so
     * header-related fields stay null.
     */
    boolean openDirectly = false;
    private DiskImageCache imageCompressor = new DiskImageCache(GarvarioApp.instance.getApplicationContext());
    private String[] photoMenuItems = {"更换封面照片"};
    private String[] friendMenuItems = {"添加好友", "查看已加好友"};
    private ActionBar actionBar = null;
    private BackgroundTask refreshTask = new RefreshTask();
    private BackgroundTask loadMoreTask = new LoadMoreTask();
    /**
     * Receives results of the page-1 requests queued through RequestExecutor.
     */
    RequestExecutor.RequestListener requestCallback = new FriendPathLoadCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendpath);
        initImageLoader();
        // Seeds the next-page preference, which load-more fetches read before any task has
        // advanced it.
        AppUtils.getInstance().putPrefInt("page", this.page);
        initRefreshView();
        initViews();
        // Must follow initViews, because buildPathUrl needs eventId, isRelated and relatedId read
        // there, and the task result uses pathListView and loadMoreView.
        initEmpty();
    }

    private void initImageLoader() {
        ImageCache.Config cacheConfig = new ImageCache.Config("images");
        // One MiB times the device memory class, divided by three; a memory class of 48 gives
        // 1048576 * 48 / 3 = 16777216 bytes.
        cacheConfig.memoryCacheSize = 1048576 * DeviceUtils.getMemoryClassMb(this) / 3;
        // Target decode size is screen width plus 8 by a third of the height plus 50; on a
        // 720x1280 screen that is 728 by 426 + 50 = 476.
        this.imageLoader = new ImageLoader(this, GarvarioApp.screenWidth + 8, (GarvarioApp.screenHeight / 3) + 50);
        this.imageLoader.setLoadingImage(R.drawable.detail_pic_loading, GarvarioApp.screenWidth + 8, (GarvarioApp.screenHeight / 3) + 50);
        this.imageLoader.setImageCache(ImageCache.create(cacheConfig));
    }

    /**
     * Cancels a running refresh so only one refresh writes pathList. It then sets refreshing so
     * the new fetch asks for page 1 and replaces the list.
     */
    private void initEmpty() {
        if (this.refreshTask != null && this.refreshTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
            this.refreshTask.cancel(true);
        }
        this.refreshing = true;
        this.refreshTask = new RefreshTask();
        this.refreshTask.execute(new Object[0]);
    }

    /**
     * A tap while a load-more is running cancels it and hides the spinner instead of starting a
     * second one. Otherwise it clears refreshing so the fetch uses the stored page and appends.
     */
    final void loadMore() {
        if (this.loadMoreTask != null && this.loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
            this.loadMoreTask.cancel(true);
            this.loadProgress.setVisibility(View.GONE);
            return;
        }
        this.refreshing = false;
        this.loadProgress.setVisibility(View.VISIBLE);
        this.loadMoreTask = new LoadMoreTask();
        this.loadMoreTask.execute(new Object[0]);
    }

    private void initViews() {
        this.loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        this.loadMoreLayout = (RelativeLayout) this.loadMoreView.findViewById(R.id.rl_load_more);
        this.loadProgress = (ProgressBar) this.loadMoreView.findViewById(R.id.rectangleProgressBar);
        this.pathAdapter = new PathListAdapter(this, this.imageLoader);
        this.pathListView = (MyListView) findViewById(R.id.path_list_sub);
        // Requires the intent to carry extras, since getExtras() is dereferenced for every field
        // below.
        this.eventId = urlEncode(getIntent().getExtras().getString("eventid"));
        this.isRelated = "N".equals(urlEncode(getIntent().getExtras().getString("isRelated"))) ? "N" : "Y";
        this.relatedName = getIntent().getExtras().getString("isRelatedName");
        this.relatedId = urlEncode(getIntent().getExtras().getString("isRelatedId"));
        this.relatedBgImage = getIntent().getExtras().getString("isRelatedBgimg");
        this.relatedIconImage = getIntent().getExtras().getString("isRelatedIconimg");
        // Only an exact "Y" opens the list without header, footer and header actions.
        this.openDirectly = "Y".equals(urlEncode(getIntent().getExtras().getString("opendirectly")));
        this.title = getIntent().getExtras().getString("title");
        // The suffix is the same stored preference value sent as mobid and uid in this activity's
        // requests.
        this.cacheKey = "path_" + AppUtils.getInstance().getPrefString("", "");
        this.topLayout = (LinearLayout) findViewById(R.id.ll1);
        this.pathListView.setDivider(null);
        this.pathListView.setSelector(R.drawable.hide_listview_select);
        this.actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Header, action bar actions and the spinner animation exist only on this branch;
        // startLoadAnimation, stopLoadAnimation and onResume check openDirectly before touching
        // them.
        if (!this.openDirectly) {
            if ("N".equals(this.isRelated)) {
                this.actionBar.setTitle(this.relatedName);
            } else {
                this.actionBar.setTitle("朋友圈");
            }
            this.actionBar.addAction(new FindFriendAction());
            this.actionBar.addAction(new RefreshAction());
            View header = getLayoutInflater().inflate(R.layout.friendpathimg, null);
            this.contentImage = (ImageView) header.findViewById(R.id.imgcontent);
            this.myIcon = (ImageView) header.findViewById(R.id.myimgicon);
            this.loadingIcon = (ImageView) header.findViewById(R.id.testicon);
            this.replyLayout = (LinearLayout) header.findViewById(R.id.imgtotalreply);
            this.replyCountView = (TextView) header.findViewById(R.id.pathcnt);
            // Shows a 60x60 icon: the other user's icon image, or the stored loginlpic preference
            // for the own timeline.
            this.imageLoader.loadImage("N".equals(this.isRelated) ? this.relatedIconImage : getStringPref("loginlpic", ""), this.myIcon, 60, 60, true);
            this.replyLayout.setVisibility(View.VISIBLE);
            // The reply-count badge is only for the own timeline.
            if ("N".equals(this.isRelated)) {
                this.replyLayout.setVisibility(View.GONE);
            }
            // A zero-length animation with fillAfter holds the reply layout at 0.7 opacity from
            // the start.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 0.7f);
            alphaAnimation.setDuration(0L);
            alphaAnimation.setFillAfter(true);
            this.replyLayout.startAnimation(alphaAnimation);
            this.pathListView.addHeaderView(header);
            this.contentImage.setAdjustViewBounds(true);
            this.contentImage.setOnClickListener(this);
            this.replyLayout.setOnClickListener(this);
            loadBackground();
            // Spins the loading icon about its centre once per second and repeats until
            // stopLoadAnimation clears it.
            this.rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.rotateAnimation.setDuration(1000L);
            this.rotateAnimation.setStartOffset(0L);
            this.rotateAnimation.setRepeatCount(Animation.INFINITE);
            this.rotateAnimation.setRepeatMode(Animation.RESTART);
            this.loadingIcon.setOnClickListener(this);
        } else {
            // Same view as found above; only the title differs on this branch.
            this.actionBar = (ActionBar) findViewById(R.id.actionbar);
            this.actionBar.setTitle(this.title);
        }
        this.actionBar.setHomeAction(new BaseActivity.BackAction());
        this.pathListView.setOnRefreshListener(new FriendPathRefreshListener(this));
        this.pathListView.setOnScrollListener(new FriendPathScrollListener(this));
        // The footer view is only added to the list later, by RefreshTask, but its click is wired
        // here.
        this.loadMoreLayout.setOnClickListener(this);
    }

    final void loadBackground() {
        // the shown timeline's image: isRelatedBgimg for another user's, the snsbgimg pref for mine; loaded only when set
        String bgImage = "N".equals(this.isRelated) ? this.relatedBgImage : getStringPref("snsbgimg", "");
        if (!"".equals(bgImage)) {
            this.imageLoader.loadImage(bgImage, this.contentImage, GarvarioApp.screenWidth + 8, (GarvarioApp.screenHeight / 3) + 50, true);
        }
    }

    /**
     * Called from the worker thread in fetchPathData and from the UI thread, so access to the
     * shared builder is serialized. Page 1 gives "&sa=&ppage=1"; page 3 gives "&sa=next&ppage=3".
     * mobid is relatedId for another user's timeline, else the stored user value. eventauth lists
     * the public and friends privacy names, each in single quotes.
     */
    synchronized String buildPathUrl(int firstPage) {
        this.urlBuilder.delete(0, this.urlBuilder.length());
        this.urlBuilder.append("http://www.appserver.example").append("/fpath.html").append("?mobid=").append("N".equals(this.isRelated) ? this.relatedId : AppUtils.getInstance().getPrefString("", "")).append("&eventid=").append(this.eventId).append("&isRelated=").append(urlEncode(this.isRelated)).append("&eventauth='").append(SocialManager.getInstance().privacyName(SocialManager.Privacy.PUB)).append("','").append(SocialManager.getInstance().privacyName(SocialManager.Privacy.FRI)).append("'").append("&sa=").append(firstPage <= 1 ? "" : "next");
        this.urlBuilder.append("&ppage=").append(firstPage);
        return this.urlBuilder.toString();
    }

    private void fetchPathData() throws NetException, ApiException {
        // a refresh always asks for page 1; otherwise the page comes from the "page" pref rather
        // than the field; onCreate seeds it with 1 and each successful task advances it
        this.page = this.refreshing ? 1 : AppUtils.getInstance().getPrefInt("page", 1);
        // Runs on a task's worker thread; the response text comes from get() on the returned
        // object and is kept in responseData.
        this.responseData = (String) getCachedRefNoCache(this.cacheKey, buildPathUrl(this.page), true).get();
        promptCitySwitch(this.responseData);
    }

    /**
     * Fills pathList from the response, then reads maincnt, ppagecount and ppage through toInt;
     * pageCount and currentPage drive footer handling in both tasks.
     */
    final void promptCitySwitch(String data) {
        // a fresh load replaces the list instead of appending to it
        if (this.refreshing) {
            this.pathList = new ArrayList();
        }
        this.dataParser.getEventList(data, this.pathList);
        this.mainCount = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(data, "maincnt"));
        this.pageCount = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(data, "ppagecount"));
        this.currentPage = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(data, "ppage"));
    }

    /**
     * Header and title views all route here; the cover image opens its menu only on the own
     * timeline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_title_action:
                showFriendMenu();
                return;
            case R.id.bt_title_actionhome:
                EventManager.getInstance2().openEventComments(this, "", "", "", "", "", "", "");
                return;
            case R.id.rl_load_refresh:
                initEmpty();
                return;
            case R.id.rl_load_more:
                loadMore();
                return;
            case R.id.imgcontent:
                if (!"N".equals(this.isRelated)) {
                    showPhotoMenu();
                    return;
                }
                return;
            case R.id.imgtotalreply:
                startActivityNew(FriendPathReplyActivity.class, new Bundle());
                return;
            case R.id.testicon:
                startLoadAnimation();
                // Reloads page 1 through RequestExecutor while the icon spins; the reply arrives
                // in requestCallback, not in a task.
                RequestExecutor.getInstance().enqueueRequest(this.cacheKey, buildPathUrl(1), true, this.requestCallback);
                return;
            default:
                return;
        }
    }

    /**
     * Guarded because loadingIcon and rotateAnimation are null when opened directly.
     */
    final void startLoadAnimation() {
        if (!this.openDirectly) {
            this.loadingIcon.startAnimation(this.rotateAnimation);
        }
    }

    final void stopLoadAnimation() {
        if (!this.openDirectly) {
            this.loadingIcon.clearAnimation();
        }
    }

    /**
     * FriendPathOptionsListener receives the index of the chosen entry in friendMenuItems.
     */
    private void showFriendMenu() {
        AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
        builder.setItems(this.friendMenuItems, new FriendPathOptionsListener(this));
        builder.show();
    }

    /**
     * Single-entry menu for the cover photo, handled by FriendPathMenuListener.
     */
    private void showPhotoMenu() {
        AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
        builder.setItems(this.photoMenuItems, new FriendPathMenuListener(this));
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 3 with RESULT_OK (-1); other results are ignored.
        if (requestCode == 3 && resultCode == -1) {
            this.imageUri = data.getData();
            // content URIs are resolved to a file path through getPathFromUri; other schemes use
            // the URI path as is.
            if (this.imageUri.getScheme().equals("content")) {
                this.imagePath = getPathFromUri(this.imageUri);
            } else {
                this.imagePath = this.imageUri.getPath();
            }
            try {
                // compressed from quality 95 down; if compression throws, no upload is started
                this.compressedImage = this.imageCompressor.compressFile(new File(this.imagePath), 95);
            } catch (Exception e) {
                return;
            }
            // Shows a loading message, then uploads the compressed file with the user id and
            // pictype BKG; FriendBackgroundUpdateCallback handles the reply.
            ShareHandler.create(1, this).showLoading("", "更新背景图片......");
            TaskManager.getInstance().fetchList("http://www.appserver.example/uploadimg.html", AppUtils.getInstance().toPairList(new BasicNameValuePair("uid", AppUtils.getInstance().getPrefString("", "")), new BasicNameValuePair("pictype", "BKG")), this.compressedImage, new FriendBackgroundUpdateCallback(this));
        }
    }

    private void updateList() {
        this.pathAdapter.setItems(this.pathList, this.isRelated, this.openDirectly);
    }

    /**
     * Shows the NEWREPLYCNT preference as a badge when positive; zero or negative hides it.
     */
    private void updateReplyCount() {
        if (getIntPref("NEWREPLYCNT", 0) > 0) {
            this.replyCountView.setVisibility(View.VISIBLE);
            this.replyCountView.setText(String.valueOf(getIntPref("NEWREPLYCNT", 0)));
            return;
        }
        this.replyCountView.setVisibility(View.GONE);
    }

    /**
     * Zeroes NEWPATHCNT first, so the pathcnt value read back for the request reflects the reset.
     * The request also reports the request and reply counts, sends no file, and hands the reply to
     * FriendPathEmptyCallback.
     */
    private void updateProfileCounts() {
        AppUtils.getInstance().putPrefInt("NEWPATHCNT", 0);
        TaskManager.getInstance().fetchList("http://www.appserver.example/updProfilecnt.html", AppUtils.getInstance().toPairList(new BasicNameValuePair("mobid", AppUtils.getInstance().getPrefString("", "")), new BasicNameValuePair("msgtype", "FRIENDMSG"), new BasicNameValuePair("processtype", ""), new BasicNameValuePair("reqcnt", String.valueOf(AppUtils.getInstance().getPrefInt("NEWREQCNT", 0))), new BasicNameValuePair("pathcnt", String.valueOf(AppUtils.getInstance().getPrefInt("NEWPATHCNT", 0))), new BasicNameValuePair("replycnt", String.valueOf(AppUtils.getInstance().getPrefInt("NEWREPLYCNT", 0)))), null, new FriendPathEmptyCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        setRequestedOrientation(1);
        if (!this.openDirectly) {
            updateReplyCount();
        }
        // With auto font size the adapter is set again so rows are rebuilt, and the saved scroll
        // position is restored.
        if (MyTextView.isAutoFontSize()) {
            this.pathListView.setListAdapter(this.pathAdapter);
            this.pathListView.setSelection(this.scrollPosition);
        }
        this.pathListView.setSelection(this.scrollPosition);
        // The app-wide refreshPath flag is consumed once here and triggers one page-1 reload.
        if (GarvarioApp.instance.refreshPath) {
            GarvarioApp.instance.refreshPath = false;
            startLoadAnimation();
            RequestExecutor.getInstance().enqueueRequest(this.cacheKey, buildPathUrl(1), true, this.requestCallback);
        }
        // Resumes image decoding paused in onPause and redraws rows.
        this.imageLoader.setPauseWork(false);
        this.pathAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops image decoding while the activity is hidden.
        this.imageLoader.setPauseWork(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Full reload of page 1. doInBackground maps NetException and ApiException to -1 and success
     * to 0; other exceptions are not caught here.
     */
    private class RefreshTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
            FriendPathActivity.this.showRefresh(FriendPathActivity.this.getString(R.string.processmsg));
        }

        @Override
        protected Integer doInBackground(Object... args) {
            try {
                FriendPathActivity.this.fetchPathData();
                return 0;
            } catch (NetException e) {
                return -1;
            } catch (ApiException e2) {
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onRefreshResult((Integer) result);
        }

        /**
         * On success the footer is added only when there is more than one page, the list is not
         * opened directly, and no footer is present, so repeated refreshes do not stack footers.
         * page is 1 whenever the fetch ran with refreshing set, so a page-1 request is also queued
         * through RequestExecutor with the spinner running. Storing page + 1 makes the next
         * load-more ask for page 2.
         */
        protected void onRefreshResult(Integer result) {
            if (result.intValue() == 0) {
                FriendPathActivity.this.updateList();
                if (FriendPathActivity.this.pageCount > 1 && !FriendPathActivity.this.openDirectly && FriendPathActivity.this.pathListView.getFooterViewsCount() == 0) {
                    FriendPathActivity.this.pathListView.addFooterView(FriendPathActivity.this.loadMoreView);
                }
                FriendPathActivity.this.pathListView.setListAdapter(FriendPathActivity.this.pathAdapter);
                FriendPathActivity.this.pathAdapter.setItems(FriendPathActivity.this.pathList, FriendPathActivity.this.isRelated, FriendPathActivity.this.openDirectly);
                FriendPathActivity.this.hideRefresh();
                if (FriendPathActivity.this.page == 1) {
                    FriendPathActivity.this.startLoadAnimation();
                    RequestExecutor.getInstance().enqueueRequest(FriendPathActivity.this.cacheKey, FriendPathActivity.this.buildPathUrl(1), true, FriendPathActivity.this.requestCallback);
                }
                AppUtils.getInstance().putPrefInt("page", FriendPathActivity.this.page + 1);
                FriendPathActivity.this.updateProfileCounts();
                return;
            }
            FriendPathActivity.this.showRefreshError(FriendPathActivity.this.getString(R.string.error_server_down));
        }
    }

    /**
     * Appends the next page; unlike RefreshTask it maps every exception to -1.
     */
    private class LoadMoreTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                FriendPathActivity.this.fetchPathData();
                return 0;
            } catch (NetException e) {
                return -1;
            } catch (ApiException e2) {
                return -1;
            } catch (Exception e3) {
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadMoreResult((Integer) result);
        }

        /**
         * The spinner is hidden on both outcomes. When the response's ppage equals ppagecount, for
         * example 3 of 3, the footer is removed because no page is left. After page 2 succeeds the
         * preference becomes 3.
         */
        protected void onLoadMoreResult(Integer result) {
            FriendPathActivity.this.loadProgress.setVisibility(View.GONE);
            if (result.intValue() == 0) {
                if (FriendPathActivity.this.pageCount == FriendPathActivity.this.currentPage) {
                    FriendPathActivity.this.pathListView.removeFooterView(FriendPathActivity.this.loadMoreView);
                }
                FriendPathActivity.this.pathAdapter.setItems(FriendPathActivity.this.pathList, FriendPathActivity.this.isRelated, FriendPathActivity.this.openDirectly);
                AppUtils.getInstance().putPrefInt("page", FriendPathActivity.this.page + 1);
                FriendPathActivity.this.pathAdapter.notifyDataSetChanged();
                return;
            }
            FriendPathActivity.this.showRefreshError(FriendPathActivity.this.getString(R.string.error_server_down));
        }
    }

    /**
     * Shows the refresh icon, but tapping it opens event comments with empty arguments, the same
     * call as the bt_title_actionhome click.
     */
    public class RefreshAction implements ActionBar.Action {
        @Override
        public int getDrawable() {
            return R.drawable.friendactivity_refresh;
        }

        @Override
        public void performAction(View view) {
            EventManager.getInstance2().openEventComments(FriendPathActivity.this, "", "", "", "", "", "", "");
        }
    }

    /**
     * Opens the same friend menu as the bt_title_action click.
     */
    public class FindFriendAction implements ActionBar.Action {
        @Override
        public int getDrawable() {
            return R.drawable.find_more_friend;
        }

        @Override
        public void performAction(View view) {
            FriendPathActivity.this.showFriendMenu();
        }
    }
}
