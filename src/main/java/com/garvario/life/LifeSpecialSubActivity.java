/*
 * Shows a paged list of life specials for the current city. Background tasks build a request URL,
 * fetch the page through a city-keyed cache and parse it into items, subtype names and page
 * counters. onCreate starts the first load at once for second-level or favourite pages; for any
 * other page it first shows a locating prompt. InitialLoadTask rebuilds the list and attaches the
 * adapter, and LoadMoreTask appends the next page. Both tasks share pageNo, items, itemMap and
 * resetFlag, so a reload puts pageNo back to 1 and sets resetFlag before it starts, and each
 * successful load ends with a shop request.
 */
package com.garvario.life;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.ShareHandler;
import com.garvario.net.NetException;
import com.garvario.profile.LoginActivity;
import com.garvario.service.LifeDataSource;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeSpecialSubActivity extends BaseActivity {
    SpecialListAdapter adapter;
    private View loadMoreView;
    private RelativeLayout loadMoreLayout;
    private ProgressBar progressBar;
    private ImageLoader imageFetcher;
    private ImageView filterImage;
    MyListView listView;
    int sortIndex = 0;
    /**
     * Page to request next. It starts at 1 and is advanced only after a page has been fetched and
     * parsed without error.
     */
    private int pageNo = 1;
    /**
     * The total page count and the page just returned, both parsed from the response's ppagecount
     * and ppage values; when the two are equal the last page has arrived.
     */
    private int pageCount = 0;
    private int currentPage = 0;
    /**
     * Stays -1 until parsePage first reads the subtype list from a response, after which parsePage
     * sets it to 0.
     */
    int selectedIndex = -1;
    /**
     * Raw text of the last fetched page, written by fetchPage and read by parsePage.
     */
    private String pageContent = "";
    private String cacheKey = "";
    String city = "";
    private String title = "";
    private String specialId = "";
    /**
     * "Y" marks a second-level list. buildUrl, updateFilterVisibility and the load tasks each
     * branch on it.
     */
    String isSecond = "N";
    /**
     * Value sent as dist in the main list request; reloadList treats "100.0" as the whole city,
     * and distanceText is the label shown in the title otherwise.
     */
    String distance = "";
    String distanceText = "";
    String subtype = "";
    String xPos = "";
    String yPos = "";
    private String shopName = "";
    /**
     * Set to "D" when the special is already favourited and to "I" otherwise; it is sent as the
     * action parameter.
     */
    String favAction = "";
    private String favFlag = "";
    String favPage = "";
    /**
     * One builder reused for every request; buildUrl empties it before appending.
     */
    private StringBuffer urlBuilder = new StringBuffer("");
    List items = new ArrayList();
    Map itemMap = new HashMap();
    ActionBar actionBar = null;
    String[] subtypes = null;
    /**
     * True for a fresh load, so parsePage starts new collections; loadMore clears it so the next
     * page is added to a copy of the current list.
     */
    private boolean resetFlag = true;
    /**
     * Cleared by buildUrl once firstLoad is false; after that the coordinate parameters are sent
     * empty.
     */
    private boolean useLocation = true;
    boolean firstLoad = true;
    private boolean favorited = false;
    /**
     * Labels offered by showSubtypeDialog.
     */
    final String[] distanceOptions = {"500米", "1000米", "2000米", "5000米", "全城"};
    int maxRange = 4000;
    int minRange = 3000;
    int lastVisibleItem = 0;
    /**
     * Both handlers post their runnables with a 100 ms delay, after removing any pending post;
     * onDestroy removes both posts.
     */
    protected Handler locateHandler = new Handler();
    protected Handler loadHandler = new Handler();
    private BackgroundTask loadTask = new InitialLoadTask();
    private BackgroundTask moreTask = new LoadMoreTask();

    Runnable loadRunnable = new PositionRefreshRunnable(this);

    Runnable locateRunnable = new LocationWaitRunnable(this);


    /**
     * mallCallback receives the requestShop response, and favCallback receives the response to the
     * favourite request sent by FavoriteAction.
     */
    private TaskManager.ResultCallback mallCallback = new LifeSpecialSubSaveCallback(this);
    private TaskManager.ResultCallback favCallback = new LifeSpecialSubTextCallback(this);

    /**
     * Fetches the next page for the load-more footer; any exception becomes -1 and success becomes
     * 0.
     */
    private class LoadMoreTask extends BackgroundTask {

        @Override
        protected Integer doInBackground(Object... params) {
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
        protected void onPostExecute(Object res) {
            handleResult((Integer) res);
        }

        /**
         * The spinner is hidden either way. On success the footer is removed once currentPage
         * equals pageCount (for example page 3 of 3), then pageNo advances and the enlarged list
         * goes to the adapter.
         */
        protected void handleResult(Integer code) {
            progressBar.setVisibility(View.GONE);
            if (code == 0) {
                if (pageCount == currentPage) {
                    listView.removeFooterView(loadMoreView);
                }
                pageNo++;
                refreshAdapter();
                adapter.notifyDataSetChanged();
                requestShop();
            } else {
                showRefreshError(getString(R.string.error_server_down));
            }
        }

        @Override
        protected void onPreExecute() {
        }

    }

    /**
     * Loads the first page after a reset; a NetException or ApiException becomes -1.
     */
    private class InitialLoadTask extends BackgroundTask {
        @Override
        protected Integer doInBackground(Object... params) {
            try {
                fetchPage();
            } catch (NetException e) {
                return -1;
            } catch (ApiException e) {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Object res) {
            handleResult((Integer) res);
        }

        /**
         * The fav flag of the response decides the initial favourite state; for second-level lists
         * the action bar is rebuilt with a FavoriteAction, whose icon reads that state.
         */
        protected void handleResult(Integer code) {
            if (code == 0) {
                if (!("Y".equals(isSecond) || "Y".equals(favPage)))
                    filterImage.setVisibility(View.VISIBLE);
                if ("Y".equals(favFlag)) {
                    favorited = true;
                }
                if ("Y".equals(isSecond)) {
                    actionBar.removeAllActions();
                    actionBar.addAction(new FavoriteAction());
                }
                refreshAdapter();
                // The footer is added only when there is more than one page, so a single-page
                // result shows no load-more row.
                if (pageCount > 1) {
                    listView.addFooterView(loadMoreView);
                }
                listView.setListAdapter(adapter);
                listView.refreshComplete(true, "updtimeGroupon");
                adapter.notifyDataSetChanged();
                hideRefresh();
                // With pageNo at 2 here, the next loadMore requests the second page.
                pageNo++;
                requestShop();
            } else {
                showRefreshError(getString(R.string.error_server_down));
            }

        }

        @Override
        protected void onPreExecute() {
            showRefresh(getString(R.string.processmsg));
        }

    }

    /**
     * Shows the locating message, then schedules locateRunnable 100 ms later; removing the earlier
     * post first keeps only one queued.
     */
    private void initEmpty() {
        ShareHandler.create(1, LifeSpecialSubActivity.this).showLoading(
                getString(R.string.processtitle), "正在定位，请稍候...");
        locateHandler.removeCallbacks(locateRunnable);
        locateHandler.postDelayed(locateRunnable, 100);

    }

    final boolean hasLocation() {
        AppUtils.getInstance().putPrefString("locgxos", "0");
        return !xPos.equals("") && !getStringPref("locgxos", "").equals("");
    }

    /**
     * Cancels a running first-page load, resets paging, drops the footer, sets the title and
     * starts a new InitialLoadTask. A non-empty passed title is used as it is; otherwise the title
     * is subtype plus a range suffix: whole city for distance "100.0", or distanceText such as
     * 1000米.
     */
    final void reloadList() {
        if (loadTask != null
                && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
            loadTask.cancel(true);
        }
        pageNo = 1;
        resetFlag = true;
        listView.removeFooterView(loadMoreView);
        if ("100.0".equals(distance))
            actionBar.setTitle("".equals(title) ? subtype + "推荐-范围全城" : title);
        else
            actionBar
                    .setTitle("".equals(title) ? subtype + "推荐-范围" + distanceText + "内"
                            : title);
        loadTask = new InitialLoadTask();
        loadTask.execute();
    }

    /**
     * A tap while a load-more task is running cancels that task and hides the spinner instead of
     * starting another. Otherwise resetFlag is cleared so parsePage appends, and a fresh task
     * starts.
     */
    final void loadMore() {
        if (moreTask != null
                && moreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
            moreTask.cancel(true);
            progressBar.setVisibility(View.GONE);
        } else {
            resetFlag = false;
            progressBar.setVisibility(View.VISIBLE);
            moreTask = new LoadMoreTask();
            moreTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_special_subitem);
        super.initMapActivity(GarvarioApp.mapManager);
        // The city defaults to 广州 when no preference is stored; cacheKey keeps cached pages
        // separate per city.
        city = AppUtils.getInstance().getPrefString("city", "广州");
        cacheKey = "rt_slife" + city;
        Bundle b = getIntent().getExtras();
        // Extras other than the displayed title are URL-encoded once here, before they are put
        // into request URLs.
        specialId = urlEncode(b.getString("id"));
        // Turns an id such as 12.0 into 12; String.replace removes every ".0" in the string, not
        // only a trailing one.
        specialId = specialId.replace(".0", "");
        title = b.getString("title", "");
        favPage = urlEncode(b.getString("favpage"));
        isSecond = urlEncode(b.getString("isSecond"));
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new BaseActivity.BackAction());
        actionBar.setTitle("".equals(title) ? subtype + "推荐" : title);
        // The starting range pairs distance "1.0" with the label 1000米.
        distance = "1.0";
        distanceText = "1000米";
        setupImageFetcher();
        initRefreshView();
        setupViews();
        // Second-level and favourite requests send no coordinates, so these pages load at once and
        // hide the filter icon; all other pages wait for a location through initEmpty.
        if ("Y".equals(isSecond) || "Y".equals(favPage)) {
            reloadList();
            filterImage.setVisibility(View.GONE);
        } else
            initEmpty();
    }

    /**
     * Lists the distance labels; LifeSpecialSubSortClickListener handles the choice.
     */
    private void showSubtypeDialog() {
        AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
        builder.setItems(distanceOptions, new LifeSpecialSubSortClickListener(this));
        builder.show();
    }

    /**
     * Uses the shopName that parsePage took from the last page.
     */
    private void requestShop() {
        String url = "http://www.citylife.example/mobTuanShop.html?city="
                + urlEncode(city) + "&shopname=" + urlEncode(shopName);
        TaskManager.getInstance().fetchString(url, mallCallback);
    }

    /**
     * On the first load, a distance below 1 hides the icon unless the page is second-level. For
     * example "0.5" hides it, while "1.0" falls through to the other checks. Second-level and
     * favourite pages always hide it.
     */
    final void updateFilterVisibility() {
        if (AppUtils.getInstance().toFloat((Object) distance) < 1 && firstLoad
                && !"Y".equals(isSecond))
            filterImage.setVisibility(View.GONE);
        else if ("Y".equals(isSecond) || "Y".equals(favPage))
            filterImage.setVisibility(View.GONE);
        else
            filterImage.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the subtypes read from the first response. The window is sized after show(); on a
     * 720×1280 screen it becomes 695×740.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
        builder.setItems(subtypes, new LifeSpecialSubTypeClickListener(this));

        final AlertDialog dialog = builder.create();

        dialog.show();
        // 设置dialog的大小
        dialog.getWindow().setLayout(GarvarioApp.screenWidth - 25, GarvarioApp.screenHeight / 2 + 100);
    }

    /**
     * Passes the two page-kind flags along with the data so the adapter knows which list it is
     * showing.
     */
    private void refreshAdapter() {
        adapter.setData(items, itemMap, isSecond, favPage);
    }

    /**
     * Runs inside a load task: takes the page for pageNo through getCachedRef under the city cache
     * key, then parses it.
     */
    private void fetchPage() throws NetException, ApiException {
        pageContent = (String) getCachedRef(cacheKey, buildUrl(pageNo), Boolean.valueOf(true)).get();
        parsePage();
    }

    /**
     * Chooses one of three request forms: favourites, the second level of specialId, or the main
     * list with coordinates, distance and subtype. Every form ends with ppage, and both list forms
     * send sa=next after the first page, so page 2 yields sa=next&ppage=2.
     */
    private String buildUrl(int page) {
        urlBuilder.delete(0, urlBuilder.length());
        // After the first load the request covers the whole city: coordinates are dropped,
        // distance is emptied and the title shows the city name.
        if (!firstLoad) {
            // This runs inside the load task, so the views are touched on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    actionBar.setTitle(subtype + "推荐-" + city);
                    ShareHandler.create(1, LifeSpecialSubActivity.this).hideLoading("");
                }
            });
            useLocation = false;
            distance = "";
        }
        if ("Y".equals(favPage))
            urlBuilder.append("http://www.citylife.example/mobgetfav.html?id="
                    + getStringPref("", ""));
        else if ("Y".equals(isSecond))
            urlBuilder.append("http://www.citylife.example/mobLifeSpecial.html?city="
                    + urlEncode(city) + "&relspecialid="
                    + urlEncode(specialId) + "&speciallevel=2&id="
                    + AppUtils.getInstance().getPrefString("", "") + "&sa="
                    + (page > 1 ? "next" : ""));
        else
            urlBuilder.append("http://www.citylife.example/mobLifeSpec.html?city="
                    + urlEncode(city) + "&distxpos="
                    + (useLocation ? urlEncode(xPos) : "") + "&distypos="
                    + (useLocation ? urlEncode(yPos) : "") + "&dist="
                    + urlEncode(distance) + "&subtype="
                    + urlEncode(subtype) + "&id="
                    + AppUtils.getInstance().getPrefString("", "") + "&sa="
                    + (page > 1 ? "next" : ""));
        urlBuilder.append("&ppage=" + page);
        return urlBuilder.toString();
    }

    /**
     * A reset starts new collections. Otherwise items becomes a copy of the current list, itemMap
     * is kept, and the new page is added to the copy.
     */
    private void parsePage() {
        if (resetFlag) {
            items = new ArrayList();
            itemMap = new HashMap();
        } else {
            items = new ArrayList(items);
        }
        // Adds the parsed entries to items and returns the shop name used by requestShop.
        shopName = LifeDataSource.getInstance().fillLifeDetailList(pageContent, items);
        if (selectedIndex == -1) {
            subtypes = LifeDataSource.getInstance().getDynamicTypes(pageContent);
            selectedIndex = 0;
        }
        pageCount = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(pageContent, "ppagecount"));
        currentPage = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(pageContent, "ppage"));
        favFlag = AppUtils.getInstance().toText((Object) JsonUtil.getInstance().getValue(pageContent, "fav"));
    }

    /**
     * Schedules loadRunnable 100 ms later, then builds the adapter with the application context
     * and inflates the footer. The activity itself handles clicks on the footer, the list items
     * and the filter icon. The icon starts hidden and updateFilterVisibility decides whether to
     * show it.
     */
    private void setupViews() {
        loadHandler.removeCallbacks(loadRunnable);
        loadHandler.postDelayed(loadRunnable, 100);
        adapter = new SpecialListAdapter(GarvarioApp.instance.getApplicationContext(),
                imageFetcher);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreLayout = (RelativeLayout) loadMoreView
                .findViewById(R.id.rl_load_more);
        progressBar = (ProgressBar) loadMoreView
                .findViewById(R.id.rectangleProgressBar);
        listView = (MyListView) findViewById(R.id.life_special_list);
        filterImage = (ImageView) findViewById(R.id.filterimg);
        filterImage.setVisibility(View.GONE);
        listView.setDivider(null);
        listView.setSelector(R.drawable.hide_listview_select);
        updateFilterVisibility();
        loadMoreLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        filterImage.setOnClickListener(this);
        listView.setOnScrollListener(new LifeSpecialSubScrollListener(this));
    }

    /**
     * The memory cache takes a third of the memory class, so 48 MB gives 16 MB. Images are sized
     * to the screen width plus 60 by a third of the height plus 120, so a 720×1280 screen gives
     * 780×546.
     */
    private void setupImageFetcher() {
        ImageCache.Config config = new ImageCache.Config("images");
        int memClass = DeviceUtils.getMemoryClassMb(this);
        config.memoryCacheSize = (1024 * 1024 * memClass / 3);
        imageFetcher = new ImageLoader(this, GarvarioApp.screenWidth + 60,
                GarvarioApp.screenHeight / 3 + 120);
        imageFetcher.setLoadingImage(R.drawable.detail_pic_loading,
                GarvarioApp.screenWidth + 60, GarvarioApp.screenHeight / 3 + 120);
        imageFetcher.setImageCache(ImageCache.create(config));
    }

    /**
     * The icon follows favorited. When the preference read is "Y", the add or delete request is
     * sent, favorited flips at once without waiting for favCallback, and the action bar is rebuilt
     * so the icon is read again. Otherwise LoginActivity opens.
     */
    public class FavoriteAction implements ActionBar.Action {
        @Override
        public int getDrawable() {
            return favorited ? R.drawable.favorite_on
                    : R.drawable.favorite_off;
        }

        @Override
        public void performAction(View view) {
            if (favorited) {
                favAction = "D";
            } else {
                favAction = "I";
            }

            Bundle b = new Bundle();
            if ("Y".equals(AppUtils.getInstance().getPrefString("N", ""))) {
                TaskManager
                        .getInstance()
                        .fetchString(
                                "http://www.citylife.example/mobaddfav.html?type=sugg&city="
                                        + AppUtils.getInstance().getPrefString("city", "广州")
                                        + "&uniqueid="
                                        + urlEncode(specialId)
                                        + "&value=level2&id="
                                        + AppUtils.getInstance().getPrefString("", "") + "&action="
                                        + favAction, favCallback);
                actionBar.removeAllActions();
                favorited = !favorited;
                actionBar.addAction(new FavoriteAction());
            } else
                startActivityNew(LoginActivity.class, b);
        }

    }

    /**
     * Opens the distance dialog.
     */
    public class FilterAction implements ActionBar.Action {
        @Override
        public int getDrawable() {
            return R.drawable.ic_dialog;
        }

        @Override
        public void performAction(View view) {
            showSubtypeDialog();
        }

    }

    /**
     * Routes clicks by view id; the refresh row reloads from page 1.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filterimg:
                showFilterDialog();
                break;
            case R.id.rl_load_more:
                loadMore();
                break;
            case R.id.rl_load_refresh:
                reloadList();
                break;
        }
    }

    /**
     * Resumes image loading and redraws rows that may have changed while paused; onPause pauses
     * loading again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imageFetcher.setPauseWork(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setPauseWork(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts so neither runnable fires after the activity is destroyed.
        locateHandler.removeCallbacks(locateRunnable);
        loadHandler.removeCallbacks(loadRunnable);
    }
}
