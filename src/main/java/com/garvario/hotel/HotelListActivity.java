/*
 * Shows hotel search results as a paged list or as map markers, and lets the user sort, filter and
 * open a hotel's details. onCreate reads the search criteria from the intent extras and builds the
 * image loader and views. It then either starts locating (nearby mode "Y") through posted
 * runnables, or geocodes the city through locationCallback. A refresh or a load-more runs a
 * BackgroundTask whose doInBackground calls fetchPage, which builds the request from the criteria
 * fields and parses the reply into hotelList and the paging fields. The UI-thread handleResult
 * then binds the list, updates the header and footer, and redraws the map if needed. The "page"
 * preference is shared paging state: resetPaging sets it to 1, each successful load stores page +
 * 1, and fetchPage reads it back.
 */
package com.garvario.hotel;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.ShareHandler;
import com.garvario.net.NetException;
import com.garvario.service.HotelDataSource;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.Callbacks;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.MarkerOverlay;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 酒店列表
 */

public class HotelListActivity extends BaseActivity {
    /**
     * Shown in place of the list when listMode is false; refreshMap rebuilds all its overlays
     * after a load.
     */
    private MapView mapView;
    private LinearLayout popLayout;
    private View popView;
    private RelativeLayout loadMoreLayout;
    MyListView listView;
    TextView popText, popPrice;
    ImageView popStar;
    private AlertDialog dialog;
    Button sortTypeButton;
    private Button sortSubtypeButton;
    HotelListAdapter hotelAdapter;
    private ImageLoader imageLoader;
    /**
     * Shared parser that appends the hotels found in a response to the list it is given.
     */
    private HotelDataSource dataParser = HotelDataSource.getInstance();
    
    View loadMoreView;

    
    /**
     * Labels for the single-choice sort dialog; the chosen index is handled by SortDialogListener.
     */
    final String[] sortNames = { "默认", "价格 从低到高", "评分 从高到低", "档次 从高到低" };
    final String[] sortValues = new String[] { "0", "1", "2", "3" };

    private ProgressBar loadMoreProgress;
    private TextView checkInText, checkOutText, filterText;
    /**
     * cityCode goes into every request and into rootName; onResume replaces it when the "hcity"
     * preference differs.
     */
    private String cityCode = "", checkIn = "", checkOut = "";
    /**
     * An empty xPos means no position; hasXPos tests only xPos, and refreshMap falls back to these
     * coordinates last.
     */
    String xPos = "", yPos = "";

    /**
     * Search filters sent as query parameters; nearbyMode "Y" makes distance the default sort and
     * makes onCreate start by locating.
     */
    private String distance = "0", star = "", priceFrom = "", priceTo = "", brand = "",
            bizZone = "", nearbyMode = "N",isAddr="";
    String searchCity = "";
    private String checkInDisplay = "", checkOutDisplay = "";
    private String responseText = "";
    /**
     * Cache key "rt_hotel" plus the city code, used for requests and passed on to the detail
     * screen.
     */
    private String rootName = "";
    private String searchWord = "";

    String sortField = "", sortType = "";

    /**
     * isAdjusted and the adjusted coordinates come from each response; isAdjusted is sent back as
     * "isadj", and the adjusted coordinates win as the map centre.
     */
    private String priceKey = "", isAdjusted = "", adjXPos = "", adjYPos = "";
    /**
     * Second choice for the map centre, used when no adjusted coordinates are present.
     */
    String hotelXPos = "", hotelYPos = "";

    /**
     * mainCount is the total record count, pageCount the number of pages, and currentPageCount the
     * page just returned; the footer is removed once the last two are equal.
     */
    private int mainCount = 0;// 记录数
    int pageCount = 0;// 页数
    private int currentPageCount = 0;
    int maxDelay = 4000;
    int minDelay = 3000;
    /**
     * Last seen value of the boolean preference "1"; onResume rebinds the adapter when that value
     * changes.
     */
    private boolean lastFlag = true;

    /**
     * True while the list is visible; it also picks the action bar icon.
     */
    private boolean listMode = true;
    /**
     * Set by updateHeader after every successful load and by switching to the map; while true,
     * each load also redraws the map.
     */
    private boolean needMapRefresh = false;

    private Callbacks mapOverlay = null;
    private GeoPoint mapCenter = null;
    private MyLocationOverlay myLocationOverlay = null;
    private String logTag = "HotelListActivity";
    int loadCount = 0;

    /**
     * Page number last read from the "page" preference by fetchPage; handlers store page + 1 after
     * a success.
     */
    private int page = 1;
    private int sortIndexCache = -1;
    private int filterIndexCache = -1;
    private int itemOffset = 0;
    private int itemCount = 0;
    /**
     * fetchPage replaces this list instead of mutating it, so the worker thread never edits the
     * list the adapter currently holds.
     */
    List hotelList = new ArrayList();
    private List mapItems = new ArrayList();
    private StringBuffer filterSummary = new StringBuffer("");
    private StringBuffer requestUrl = new StringBuffer("");
    /**
     * Both handlers are created with the activity on the main thread; uiHandler runs mapRunnable
     * and delayHandler runs listRunnable.
     */
    protected Handler uiHandler = new Handler();
    protected Handler delayHandler = new Handler();
    /**
     * True for a refresh and false for a load-more; fetchPage reads it on the worker thread to
     * choose between a new list and an appended copy.
     */
    private boolean freshLoad = true;
    private ActionBar actionBar = null;
    /**
     * Initial instances give refresh and loadMore a task to check status on; each run replaces
     * them with a new instance.
     */
    private BackgroundTask refreshTask = new RefreshTask();
    private BackgroundTask loadMoreTask = new LoadMoreTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_list_item);
        // Must run before initViews, because the adapter is built with this image loader.
        initEmpty();
        super.initMapActivity(GarvarioApp.mapManager);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new BackAction());
        this.actionBar.addAction(new ActionBarItemListener());

        // Every extra passes through textOrEmpty, so later equals checks and URL encoding see ""
        // instead of null.
        Bundle extras = getIntent().getExtras();
        cityCode = textOrEmpty(extras.getString("hcity"));
        searchWord = textOrEmpty(extras.getString("searchwd"));

        checkIn = textOrEmpty(extras.getString("hcheckin"));
        checkOut = textOrEmpty(extras.getString("hcheckout"));
        checkInDisplay = AppUtils.getInstance().substringFrom(checkIn, 5);
        checkOutDisplay = AppUtils.getInstance().substringFrom(checkOut, 5);

        brand = textOrEmpty(extras.getString("hbrand"));
        bizZone = textOrEmpty(extras.getString("hbzzone"));

        star = textOrEmpty(extras.getString("hstar"));
        priceFrom = textOrEmpty(extras.getString("hpricefrom"));
        priceTo = textOrEmpty(extras.getString("hpriceto"));

        distance = textOrEmpty(extras.getString("hdist"));
        nearbyMode = textOrEmpty(extras.getString("hloc"));
        isAddr = textOrEmpty(extras.getString("isAddr"));
        // Called after nearbyMode is read, because the default sort depends on it.
        initSortState();

        // The page field starts at 1, so the first fetchPage asks for page 1 and sends an empty
        // "sa".
        AppUtils.getInstance().putPrefInt("page", page);
        initRefreshView();
        initViews();

        // In nearby mode a location pass runs first: locate posts listRunnable and this posts
        // mapRunnable, each 100 ms later, removing any pending copy so neither runs twice.
        // Otherwise the city is geocoded and locationCallback carries on.
        if (nearbyMode.equals("Y")) {
            locate();
            uiHandler.removeCallbacks(mapRunnable);
            uiHandler.postDelayed(mapRunnable, 100);
        } else {
            ShareHandler.create(1, this).showLoading(
                    getString(R.string.processtitle),
                    "正在定位城市，请稍候...");
            TaskManager.getInstance().fetchString(
                    AppUtils.getInstance().geocodeUrl(cityCode), locationCallback);

        }

    }

    /**
     * Maps null to "", so a missing extra behaves like an empty criterion.
     */
    private static String textOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The memory cache gets a third of the app's memory class; for a 48 MB class this is
     * 1024*1024*48/3 = 16,777,216 bytes. Multiplying before dividing keeps the result exact for
     * such values.
     */
    public void initEmpty() {
        ImageCache.Config icConfig = new ImageCache.Config("images");
        int memClass = DeviceUtils.getMemoryClassMb(this);
        icConfig.memoryCacheSize = 1024 * 1024 * memClass / 3;
        imageLoader = new ImageLoader(this, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
        imageLoader.setLoadingImage(R.drawable.detail_pic_loading,
                GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
        imageLoader.setImageCache(ImageCache.create(icConfig));
    }

    /**
     * Cancels any running task, since cancel(true) interrupts it and fetchPage then throws instead
     * of touching the list. resetPaging clears the list and sets the page preference to 1.
     * freshLoad must be true before the new task starts so fetchPage builds a new list.
     */
    final void refresh() {
        if (refreshTask != null && refreshTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
            refreshTask.cancel(true);
        }
        if (loadMoreTask != null && loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
            loadMoreTask.cancel(true);
            loadMoreProgress.setVisibility(View.GONE);
        }
        resetPaging();
        freshLoad = true;

        refreshTask = new RefreshTask();
        refreshTask.execute(new Object[] {});
    }

    /**
     * Tapping the footer while a load-more runs cancels it instead of starting a second one;
     * otherwise the progress bar shows and the next page is fetched into an appended copy.
     */
    final void loadMore() {
        if (loadMoreTask != null && loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
            loadMoreTask.cancel(true);
            loadMoreProgress.setVisibility(View.GONE);
        } else {
            freshLoad = false;
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreTask = new LoadMoreTask();
            loadMoreTask.execute(new Object[] {});
        }

    }

    final boolean hasXPos() {
        return !xPos.equals("");
    }

    /**
     * The overlays are rebuilt from scratch: a hotel overlay over hotelList that shows popView, a
     * new my-location overlay (the old one is disabled first so it stops updating), and one centre
     * marker. The zoom comes from getPriceRangeCode(distance). Coordinates are degrees times 1E6,
     * truncated to int; for example, "23.5" becomes 23500000.
     */
    private void refreshMap() {
        if (this.mapView != null && this.mapView.getOverlays() != null) {
            this.mapView.getOverlays().clear();
            Map infoMap = new HashMap();
            Drawable marker = this.getResources().getDrawable(R.drawable.select_poi);
            Drawable poiMarker = this.getResources().getDrawable(R.drawable.mapitem);
            poiMarker.setBounds(0, 0, poiMarker.getIntrinsicWidth(),
                    poiMarker.getIntrinsicHeight());
            marker.setBounds(0, 0, marker.getIntrinsicWidth(),
                    marker.getIntrinsicHeight());
            mapItems = new ArrayList();
            mapOverlay = new Callbacks(poiMarker, hotelList,
                    this.mapView, popView, overlayListener);
            this.mapView.getOverlays().add(mapOverlay);

            if (myLocationOverlay != null) {
                myLocationOverlay.disableMyLocation();
            }
            myLocationOverlay = new MyLocationOverlay(
                    this, mapView);
            myLocationOverlay.enableMyLocation();
            mapView.getOverlays().add(myLocationOverlay);
            mapView.getController().setZoom(
                    AppUtils.getInstance().getPriceRangeCode(distance));

            // The centre is taken from the adjusted coordinates when both are set, else the hotel
            // coordinates, else xPos/yPos.
            if (!"".equals(adjXPos) && !"".equals(adjYPos)) {
                mapCenter = new GeoPoint(
                        (int) (AppUtils.getInstance().toDouble(adjXPos) * 1E6),
                        (int) (AppUtils.getInstance().toDouble(adjYPos) * 1E6));
                infoMap.put("mapxpos", adjXPos);
                infoMap.put("mapypos", adjYPos);
            } else if (!"".equals(hotelXPos) && !"".equals(hotelYPos)) {
                mapCenter = new GeoPoint(
                        (int) (AppUtils.getInstance().toDouble(hotelXPos) * 1E6),
                        (int) (AppUtils.getInstance().toDouble(hotelYPos) * 1E6));
                infoMap.put("mapxpos", hotelXPos);
                infoMap.put("mapypos", hotelYPos);
            } else {
                mapCenter = new GeoPoint(
                        (int) (AppUtils.getInstance().toDouble(xPos) * 1E6),
                        (int) (AppUtils.getInstance().toDouble(yPos)* 1E6));
                infoMap.put("mapxpos", xPos);
                infoMap.put("mapypos", yPos);
            }
            infoMap.put("maptitle", "");
            mapItems.add(infoMap);
            this.mapView.getOverlays().add(new MarkerOverlay(marker, mapItems));
            this.mapView.getController().setCenter(mapCenter);
        }

    }

    /**
     * Switching only swaps visibility and sets needMapRefresh; the map markers are drawn on the
     * next successful load, not here. flingEnabled is "N" while the map is shown.
     */
    private void toggleMapList() {
        if (listMode) {
            mapView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            needMapRefresh = true;
            listMode = false;
            flingEnabled = "N";
        } else {
            mapView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listMode = true;
            flingEnabled = "Y";
        }
    }

    /**
     * Reads the stored sort with mode-dependent defaults. A stored "bdist" or "price" field is
     * always reset to the current mode's default: for example, a stored "bdist" with nearbyMode
     * "N" becomes price with type "1". Other stored fields keep their stored type.
     */
    private void initSortState() {
        sortField = AppUtils.getInstance().getPrefString("hotelsortfield", nearbyMode
                .equals("Y") ? "bdist" : "price");
        sortType = AppUtils.getInstance().getPrefString("hotelsorttype", nearbyMode
                .equals("Y") ? "0" : "1");
        if (sortField.equals("bdist") || sortField.equals("price")) {
            resetSortToDefault();
        }
    }

    /**
     * Nearby searches sort by "bdist" with type "0"; all others sort by "price" with type "1".
     */
    final void resetSortToDefault() {
        if (nearbyMode.equals("Y")) {
            sortField = "bdist";
            sortType = "0";
        } else {
            sortField = "price";
            sortType = "1";
        }
    }

    private void initViews() {

        rootName = "rt_hotel" + cityCode;
        hotelAdapter = new HotelListAdapter(
                GarvarioApp.instance.getApplicationContext(), imageLoader);
        // The load-more footer is inflated once and attached only when there is more than one
        // page.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreLayout = (RelativeLayout) loadMoreView
                .findViewById(R.id.rl_load_more);
        loadMoreProgress = (ProgressBar) loadMoreView
                .findViewById(R.id.rectangleProgressBar);
        listView = (MyListView) this
                .findViewById(R.id.g_list_item_sub);
        checkInText = (TextView) findViewById(R.id.title_cin);
        checkOutText = (TextView) findViewById(R.id.title_cout);
        filterText = (TextView) findViewById(R.id.title1);
        sortTypeButton = (Button) findViewById(R.id.g_dropdwn_type);
        sortSubtypeButton = (Button) findViewById(R.id.g_dropdwn_subtype);
        sortTypeButton.setText(this.getStringPref("hotelsortstr", "排序"));
        // The activity itself handles these clicks; onClick dispatches them by view id.
        loadMoreLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        sortTypeButton.setOnClickListener(this);
        sortSubtypeButton.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.setBuiltInZoomControls(true);
        mapView.setDrawOverlayWhenZooming(true);
        popView = getLayoutInflater().inflate(R.layout.popview, null);
        popText = (TextView) popView.findViewById(R.id.pop_text);
        popPrice = (TextView) popView.findViewById(R.id.pop_price);
        popStar = (ImageView) popView.findViewById(R.id.pop_star);
        popLayout = (LinearLayout) popView.findViewById(R.id.ll_1);
        // The popup is added to the map hidden; the hotel overlay positions it and shows it, and
        // tapping its layout opens the selected hotel.
        mapView.addView(popView, new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
                Gravity.TOP | Gravity.LEFT));
        popView.setVisibility(View.GONE);
        popLayout.setOnClickListener(this);
        listView.setOnScrollListener(new HotelListScrollListener(this));

    }

    /**
     * Returns 0 on success and -1 when fetchPage throws, including the NetException thrown after a
     * cancel.
     */
    private class RefreshTask extends BackgroundTask {

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            showRefresh(getString(R.string.processmsg));
        }

        @Override
        protected Integer doInBackground(Object[] params) {
            try {
                fetchPage();
            } catch (NetException e) {
                return -1;
            } catch (ApiException e) {
                return -1;
            }
            return 0;
        }

        /**
         * Positive adjusted coordinates switch to nearby mode. If the server adjusted the search,
         * distance becomes "0.5" and the sort is re-derived, now defaulting to distance because
         * nearbyMode was set first. isAdjusted then becomes "N" so the next request does not
         * repeat the adjustment.
         */
        protected void handleResult(Integer result) {
            if (result.intValue() == 0) {
                if (toDouble(adjXPos) > 0 && toDouble(adjYPos) > 0) {
                    nearbyMode = "Y";

                }
                    if ("Y".equals(isAdjusted)) {
                        distance = "0.5";
                        initSortState();
                        isAdjusted = "N";

                    }
                bindAdapter();
                updateHeader();
                // The footer is added only for multi-page results; resetPaging removes it under
                // the same condition.
                if (pageCount > 1) {
                    listView.addFooterView(loadMoreView);
                }
                listView.setListAdapter(hotelAdapter);
                listView.refreshComplete(true, "updtimeHotel");
                hotelAdapter.notifyDataSetChanged();
                hideRefresh();
                if (needMapRefresh) {
                    refreshMap();
                }
                // Stores the next page number for the following load-more.
                AppUtils.getInstance().putPrefInt("page", page + 1);
            } else {
                showRefreshError(getString(R.string.error_server_down));
            }

        }
    }

    /**
     * Unlike RefreshTask, this task also turns any other exception into -1, and it shows no
     * refresh indicator before running.
     */
    private class LoadMoreTask extends BackgroundTask {

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Object[] params) {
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

        /**
         * The progress bar is hidden whatever the result. The footer is removed when the page just
         * returned is the last one, such as page 3 of 3, and the appended list is then bound.
         */
        protected void handleResult(Integer result) {
            loadMoreProgress.setVisibility(View.GONE);
            if (result.intValue() == 0) {
                updateHeader();
                if (pageCount == currentPageCount) {
                    listView.removeFooterView(loadMoreView);
                }
                bindAdapter();
                if (needMapRefresh) {
                    refreshMap();
                }
                AppUtils.getInstance().putPrefInt("page", page + 1);
                hotelAdapter.notifyDataSetChanged();
            } else {
                showRefreshError(getString(R.string.error_server_down));
            }

        }
    }

    /**
     * The preselected item comes from the int preference "hotelSortDefValue"; the default 0 is the
     * first entry.
     */
    private void showSortDialog() {
        AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
        builder.setTitle(GarvarioApp.instance.getApplicationContext().getResources()
                .getString(R.string.sorttitle));
        builder.setSingleChoiceItems(sortNames,
                this.getIntPref("hotelSortDefValue", 0), new SortDialogListener(this));
        builder.show();
    }

    /**
     * The title is the search city, or else the "hcity" preference, followed by the hotel suffix;
     * non-empty search keywords replace it. The summary buffer is cleared first so each call does
     * not append to the last summary.
     */
    private void updateHeader() {
        needMapRefresh = true;
        actionBar.setTitle( (("".equals(searchCity)) ? getStringPref("hcity", "广州") : searchCity) + "酒店");
        if(!AppUtils.getInstance().buildSearchKeywords().equals("")){
            actionBar.setTitle(AppUtils.getInstance().buildSearchKeywords());
        }
        checkInText.setText(checkInDisplay);
        checkOutText.setText(checkOutDisplay);
        filterSummary.delete(0, filterSummary.length());
        filterSummary.append("筛选：");
        filterSummary.append(GarvarioApp.priceRange).append(" ");
        // The star and distance preferences hold comma-separated values, shown here with spaces
        // between them.
        filterSummary
                .append(
                        AppUtils.getInstance().getPrefString("hkeystar",
                                "").replaceAll(",", " ")).append(" ");
        filterSummary
                .append(
                        AppUtils.getInstance().getPrefString("hkeydist", "")
                                .replaceAll(",", " ")).append(" ");

        filterText.setText(filterSummary.toString());

    }

    @Override
    public void onClick(View view) {
        Bundle extras = new Bundle();
        switch (view.getId()) {
        case R.id.bt_title_actionhome:
            toggleMapList();
            break;
        case R.id.rl_load_more:
            loadMore();
            break;
        case R.id.rl_load_refresh:
            refresh();
            break;
        // The map popup was tapped; the overlay's selected hotel, the stay dates and the cache key
        // go to the detail screen.
        case R.id.ll_1:
            AppUtils.getInstance().putHotelExtras(extras, (HashMap) mapOverlay.getSelectedData());
            extras.putString("hcheckin", checkIn);
            extras.putString("hcheckout", checkOut);
            extras.putString("rootname", rootName);
            startActivityNew(HotelInfoActivity.class, extras);
            break;
        case R.id.g_dropdwn_type:
            showSortDialog();
            break;
        // The filter screen is told to offer distance only in nearby mode. onResume applies new
        // filters when the "hchanged" preference is "Y".
        case R.id.g_dropdwn_subtype:
            extras.putString("type", "base");
            extras.putString("isneedflag","Y");
            if(nearbyMode.equals("Y")) extras.putString("isdist","Y");
            extras.putString("iskw","Y");
            startActivityNew(HotelFilterActivity.class, extras);
            break;

        default:
            break;
        }

    }

    /**
     * Each row is a LinearLayout; only clicks from the results list are handled.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        LinearLayout itemContainer = (LinearLayout) v;

        switch (parent.getId()) {
        case R.id.g_list_item_sub:// 列表
            openDetail(itemContainer);
            break;
        default:
            break;
        }
    }

    /**
     * The icon shows the mode that a tap will switch to: the map icon while the list is visible.
     */
    public class ActionBarItemListener implements ActionBar.Action {
        @Override
        public int getDrawable() {
            return (listMode ? R.drawable.icon_dialog_map : R.drawable.ic_dialog_list);
        }

        @Override
        public void performAction(View v) {
            toggleMapList();
        }
    }

    /**
     * The hotel's fields are read from the text views inside the row's first child, so the row
     * layout must keep those ids there. The counts are parsed with toInt.
     */
    private void openDetail(LinearLayout itemContainer) {

        Bundle extras = new Bundle();

        TextView hotelXPosText = null, hotelYPosText = null, hotelIdText = null, hotelNameText = null, hotelCommentCountText = null, hotelImgCountText = null, hotelImgBaseNameText = null, hotelMinPriceText = null;
        hotelXPosText = (TextView) itemContainer.getChildAt(0).findViewById(
                R.id.hxpos);
        hotelYPosText = (TextView) itemContainer.getChildAt(0).findViewById(
                R.id.hypos);
        hotelIdText = (TextView) itemContainer.getChildAt(0).findViewById(
                R.id.hid);
        hotelNameText = (TextView) itemContainer.getChildAt(0).findViewById(
                R.id.htitle);
        hotelCommentCountText = (TextView) itemContainer.getChildAt(0)
                .findViewById(R.id.hcommcnt);
        hotelImgCountText = (TextView) itemContainer.getChildAt(0)
                .findViewById(R.id.himgcnt);
        hotelImgBaseNameText = (TextView) itemContainer.getChildAt(0)
                .findViewById(R.id.himglink);
        hotelMinPriceText = (TextView) itemContainer.getChildAt(0)
                .findViewById(R.id.hPrice);

        extras.putString("hotelbxpos", hotelXPosText.getText()
                .toString());
        extras.putString("hotelbypos", hotelYPosText.getText()
                .toString());
        extras.putString("hcheckin", checkIn);
        extras.putString("hcheckout", checkOut);
        extras.putString("hotelpgid", hotelIdText.getText().toString());
        extras.putString("hotelname", hotelNameText.getText()
                .toString());
        extras.putInt("commcnt", AppUtils.getInstance()
                .toInt(hotelCommentCountText.getText().toString()));
        extras.putInt("imgcnt", AppUtils.getInstance()
                .toInt(hotelImgCountText.getText().toString()));
        extras.putString("basename", hotelImgBaseNameText
                .getText().toString());
        extras.putString("lowestprice", hotelMinPriceText
                .getText().toString());
        extras.putString("rootname", rootName);
        startActivityNew(HotelInfoActivity.class, extras);
    }

    /**
     * The footer is removed only when pageCount > 1, the same condition under which handleResult
     * added it.
     */
    private void resetPaging() {
        if (pageCount > 1) {
            listView.removeFooterView(loadMoreView);
        }
        itemOffset = 0;
        itemCount = 0;
        hotelList = new ArrayList();
        AppUtils.getInstance().putPrefInt("page", 1);
    }

    /**
     * Runs on the worker thread and writes fields that handleResult reads on the UI thread after
     * it finishes. "sa" is "next" for any page above 1, and "ppage" carries the page number
     * itself.
     */
    private void fetchPage() throws NetException, ApiException {

        page = AppUtils.getInstance().getPrefInt("page",
                1);
        requestUrl.delete(0, requestUrl.length());
        requestUrl
                .append("http://")
                .append("www.hotelguide.example")
                .append("/mobhotel.html?")
                .append("city")
                .append("=")
                .append(urlEncode(cityCode))
                .append("&")
                .append("isadj")
                .append("=")
                .append(urlEncode(isAdjusted))
                .append("&")
                .append("isAddr")
                .append("=")
                .append(urlEncode(isAddr))
                .append("&")
                .append("checkin")
                .append("=")
                .append(urlEncode(checkIn))
                .append("&")
                .append("checkout")
                .append("=")
                .append(urlEncode(checkOut))
                .append("&")
                .append("searchword")
                .append("=")
                .append(urlEncode(searchWord))
                .append("&")
                .append("sa")
                .append("=")
                .append(page <= 1 ? "" : "next");
        requestUrl.append(
                "&" + "xpos" + "=" + urlEncode(xPos) + "&"
                        + "ypos" + "=" + urlEncode(yPos) + "&"
                        + "dist" + "=" + urlEncode(distance) + "&"
                        + "star" + "=" + urlEncode((star)) + "&"
                        + "pricefrom" + "="
                        + urlEncode(priceFrom)
                        + "&"
                        + "priceto" + "=" + urlEncode(priceTo)
                        + "&" + "brand" + "="
                        + urlEncode(brand) + "&" + "bzzone"
                        + "=" + urlEncode(bizZone) + "&"
                        + "sortfield" + "="
                        + urlEncode(sortField) + "&"
                        + "sorttype" + "=" + urlEncode(sortType)
                        + "&" + "ppage" + "=" + page);
        responseText = (String) getCachedRefNoCache(rootName,
                requestUrl.toString(), true).get();
        // A task cancelled meanwhile (cancel interrupts its thread) leaves the list and paging as they are.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetException("cancelled");
        }

        // Only a refresh starts a new list; load-more appends to a copy, which the UI thread binds.
        hotelList = freshLoad ? new ArrayList() : new ArrayList(hotelList);
        dataParser.fillHotelMapInfo(responseText, hotelList, searchWord,cityCode);
        // The paging counts come from the response's top-level values through toInt.
        mainCount = AppUtils.getInstance().toInt(
                JsonUtil.getInstance().getValue(responseText, "maincnt"));
        pageCount = AppUtils.getInstance().toInt(
                JsonUtil.getInstance().getValue(responseText, "ppagecount"));
        currentPageCount = AppUtils.getInstance().toInt(
                JsonUtil.getInstance().getValue(responseText, "ppage"));
        // The adjusted values are kept both for the next request and for handleResult's switch to
        // nearby mode.
        isAdjusted = AppUtils.getInstance().toText(
                JsonUtil.getInstance().getValue( responseText, "isadj"));
        adjXPos = AppUtils.getInstance().toText(
                JsonUtil.getInstance().getValue( responseText,
                        "adjxpos"));
        adjYPos = AppUtils.getInstance().toText(
                JsonUtil.getInstance().getValue( responseText,
                        "adjypos"));

    }

    private void bindAdapter() {
        hotelAdapter.setItems(hotelList);
    }

    /**
     * Shows the locating dialog and posts listRunnable after 100 ms, first removing any pending
     * copy.
     */
    private void locate() {
        ShareHandler.create(1, this).showLoading(
                getString(R.string.processtitle),
                "正在定位，请稍候...");
        delayHandler.removeCallbacks(listRunnable);
        delayHandler.postDelayed(listRunnable, 100);
    }

    /**
     * These helpers each take this activity and act back on its fields and methods.
     */
    Runnable mapRunnable = new LocationUpdater(this), listRunnable = new LocationPollTask(this);

    private TaskManager.ResultCallback locationCallback = new LocationCallback(this);

    private Callbacks.PoiOverlayListener overlayListener = new HotelInfoCallback(this);

    /**
     * If the city preference changed while away, the new city is used and paging restarts at page
     * 1. A change of preference "1" rebinds the current list.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!cityCode.equals("")
                && !cityCode.equals(getStringPref("hcity", "广州"))) {
            cityCode = getStringPref("hcity", "广州");
            AppUtils.getInstance().putPrefInt("page", 1);
        }
        if (lastFlag != AppUtils.getInstance().getPrefBoolean("1",
                true)) {
            hotelAdapter.setItems(hotelList);
        }
        lastFlag = AppUtils.getInstance().getPrefBoolean("1",
                true);


        // New filter preferences are normalised into request parameters, and "hchanged" is set to
        // "N" so the same change is not reapplied on the next resume.
        if ("Y".equals(getStringPref("hchanged", "N"))) {
            brand = AppUtils.getInstance()
                    .getPrefString("hkeybrand", "")
                    .replaceAll(",", " ")
                    + AppUtils.getInstance()
                    .getPrefString("hkeyhbrand", "")
                    .replaceAll(",", " ");
            bizZone = AppUtils.getInstance()
                    .getPrefString("hkeybzzone", "")
                    .replaceAll(",", " ");
            priceKey = AppUtils.getInstance().getPrefString(
                    "hkeyprice", "").replaceAll(",", " ");
            star = AppUtils.getInstance().getPrefString("hkeystar",
                    "").replaceAll(",", " ");
            distance = AppUtils.getInstance().getPrefString(
                    "hkeydist", "").replaceAll(",", " ");
            searchWord = AppUtils.getInstance().getPrefString("hsearchwd",
                    "").replaceAll(",", " ");
            distance = AppUtils.getInstance().distanceParam(distance.trim());
            bizZone = AppUtils.getInstance().normalizeDistrict(bizZone.trim());
            star = AppUtils.getInstance().starLevelParam(star.trim());
            AppUtils.getInstance().putPrefString("hchanged", "N");
            // A minimum price of 0 is sent as 1, and a maximum of 1000 is sent as 10000. For
            // example, 0 and 1000 become "1" and "10000", while 200 and 600 stay "200" and "600".
            priceFrom = String.valueOf(GarvarioApp.minPrice==0?1:GarvarioApp.minPrice);
            priceTo = String.valueOf(GarvarioApp.maxPrice==1000?10000:GarvarioApp.maxPrice);
            resetPaging();
            listView.removeFooterView(loadMoreView);
            refresh();

        }
        // Resumes image loading, which onPause suspends.
        imageLoader.setImageSize(180, 130);
        imageLoader.setPauseWork(false);
        hotelAdapter.notifyDataSetChanged();
    }

    /**
     * Dismisses the dialog, restores flingEnabled, drops a pending mapRunnable and stops location
     * updates so they do not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        flingEnabled = "Y";
        uiHandler.removeCallbacks(mapRunnable);
        if (myLocationOverlay != null) {
            myLocationOverlay.disableMyLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses image work while the screen is not visible; onResume turns it back on.
        imageLoader.setPauseWork(true);
    }
}
