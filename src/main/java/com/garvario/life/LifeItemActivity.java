/*
 * Shows a paged list of nearby shops for a category or search word, with a map view that can
 * replace the list and three filter tabs: distance, category and sort. onCreate reads the intent
 * extras into query fields, starts locating, posts delayed runnables and builds the tabs.
 * RefreshTask and LoadMoreTask call requestPage on a background thread. requestPage builds the
 * query with buildListUrl and reads the response through getCachedRef. parseResponse then fills
 * shopList and the paging fields, and each task's handleResult binds the adapter, the load-more
 * footer and the map overlays on the UI thread. The "page" preference holds the next page to
 * request, and isFirstPage decides whether parsing starts a fresh list.
 */
package com.garvario.life;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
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
import com.garvario.service.LifeDataSource;
import com.garvario.util.AppConfig2;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.Callbacks;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.MarkerOverlay;
import com.garvario.util.RequestExecutor;
import com.garvario.util.TaskManager;
import com.garvario.view.ExpandTabView;
import com.garvario.view.ViewLeft;
import com.garvario.view.ViewMiddle;
import com.garvario.view.ViewRight;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeItemActivity
  extends BaseActivity implements AdapterView.OnItemSelectedListener
{
  View popView;
  MapView mapView;
  private View loadMoreView;
  LifeListAdapter adapter;
  ViewLeft leftView;
  ViewRight rightView;
  private ImageLoader imageLoader;
  MyListView listView;
  private RelativeLayout loadMoreLayout;
  private ProgressBar loadMoreProgress;
  TextView addressText;
  TextView popTextView;
  TextView popPriceView;
  ImageView popStarView;
  private LinearLayout filterLayout;
  private LinearLayout popLayout;
  ExpandTabView expandTabView;
  ViewMiddle middleView;
  String cacheKey;
  LifeDataSource dataParser = LifeDataSource.getInstance();
  String historyKey = "";
  String city = "";
  private String filterText = "";
  private String type = "";
  private String zone = "";
  private String bizZone = "";
  private String subtype = "";
  private String mainImageName = "";
  String response = "";
  private String searchLocation = "";
  private String searchWord = "";
  String gxPos = "";
  String gyPos = "";
  private String distance = "";
  private String sortType = "";
  private String priceStart = "0";
  private String priceEnd = "0";
  private String firstShopName = "";
  private String isAdjusted = "";
  private String adjustX = "";
  private String adjustY = "";
  String mapX = "";
  String mapY = "";
  private String isAddress = "";
  /**
   * Totals and the position in the result, read from each response (maincnt, ppagecount, ppage);
   * pageCount also decides whether the load-more footer is shown.
   */
  private int mainCount = 0;
  private int pageCount = 0;
  private int currentPage = 0;
  boolean hasDistance = true;
  private boolean listVisible = true;
  /**
   * Set by onDataLoaded and when switching to the map; a completed load redraws the map overlays
   * only while it is true.
   */
  private boolean mapPending = false;
  private boolean loadFinished = Boolean.FALSE;
  /**
   * Sort choices for the right tab; the list without the distance entry is used when hasDistance
   * is false.
   */
  private final String[] distanceSortItems = { "按人气排序", "按距离排序", "按口味排序", "按环境排序" };
  final String[] noDistanceSortItems = { "按人气排序", "按口味排序", "按环境排序" };
  /**
   * Maps a distance value sent as dist, such as "0.5", to its tab title, such as "500米"; filled in
   * initViews.
   */
  private final HashMap distanceLabels = new HashMap();
  private final HashMap sortLabels = new HashMap();
  private String[] shopTypes = null;
  private Callbacks poiOverlay = null;
  private GeoPoint centerPoint = null;
  int maxRadius = 4000;
  int minRadius = 3000;
  int startIndex = 0;
  int page = 1;
  /**
   * -1 until the first successful refresh parses the category tree for the middle tab; set to 0
   * afterwards, so the tree is parsed only once.
   */
  private int categoryIndex = -1;
  private String tag7 = "LifeItemActivity";
  HashMap adapterCache = new HashMap();
  List shopList = new ArrayList();
  private List overlayItems = new ArrayList();
  private ArrayList categoryList = new ArrayList();
  private SparseArray subCategoryMap = new SparseArray();
  Map promoteMap = new HashMap();
  /**
   * One buffer reused by buildListUrl, which empties it before building each request.
   */
  private StringBuffer urlBuilder = new StringBuffer("");
  protected Handler handler = new Handler();
  protected Handler locateHandler = new Handler();
  protected Handler initHandler = new Handler();
  private Handler delayHandler = new Handler();
  /**
   * True for a refresh from the first page, so parseResponse starts a new list; loadMore sets it
   * to false.
   */
  boolean isFirstPage = true;
  private ActionBar actionBar = null;
  private ArrayList tabViews = new ArrayList();
  private BackgroundTask refreshTask = new RefreshTask();
  private BackgroundTask loadMoreTask = new LoadMoreTask();
  private Runnable initRunnable = new ResultUpdateTask(this);
  Runnable updateRunnable = new LocationRefreshTask(this);
  Runnable locateRunnable = new LocationCheckTask(this);
  TaskManager.ResultCallback addressCallback = new LocationResultCallback(this);
  private Runnable mapLoadRunnable = new MapViewSetupTask(this);
  private Callbacks.PoiOverlayListener poiTapListener = new ShopInfoCallback(this);
  private TaskManager.ResultCallback shopDetailCallback = new LifeShareCallback(this);
  RequestExecutor.RequestListener cacheCallback = new LifeLoadCallback(this);

  /**
   * Restarts the listing from page one. A running refresh is cancelled first so two refreshes
   * never write shopList at once. A fresh task instance is created for each run rather than
   * re-executing the old one.
   */
  final void initEmpty()
  {
    if ((this.refreshTask != null) && (this.refreshTask.getStatus() == BackgroundTask.TaskStatus.RUNNING))
      this.refreshTask.cancel(true);
    resetListState();
    this.isFirstPage = true;
    this.refreshTask = new RefreshTask();
    this.refreshTask.execute(new Object[0]);
  }

  /**
   * A tap while a load-more task is running cancels it and hides the progress bar instead of
   * starting a second one, so a second tap acts as a stop.
   */
  final void loadMore()
  {
    if ((this.loadMoreTask != null) && (this.loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING))
    {
      this.loadMoreTask.cancel(true);
      this.loadMoreProgress.setVisibility(View.GONE);
      return;
    }
    this.isFirstPage = false;
    this.loadMoreProgress.setVisibility(View.VISIBLE);
    this.loadMoreTask = new LoadMoreTask();
    this.loadMoreTask.execute(new Object[0]);
  }

  /**
   * Shows the locating dialog, then schedules locateRunnable 100 ms later. Removing the pending
   * callback first means repeated calls leave only one check queued.
   */
  private void startLocating()
  {
    ShareHandler.create(1, this).showLoading(getString(R.string.processtitle), "正在定位，请稍候...");
    // A search around a place waits for the place's position, which PlaceLocateCallback stores.
    if (!this.searchLocation.equals(""))
      TaskManager.getInstance().fetchString(AppUtils.getInstance().geocodeUrl(this.city + this.searchLocation), new PlaceLocateCallback());
    this.locateHandler.removeCallbacks(this.locateRunnable);
    this.locateHandler.postDelayed(this.locateRunnable, 100L);
  }

  /**
   * Creates the three tab views. The sort tab gets four items when distance applies and three when
   * it does not.
   */
  private void initTabs()
  {
    this.expandTabView = ((ExpandTabView)findViewById(R.id.expandtab_view));
    this.middleView = new ViewMiddle(this);
    this.leftView = new ViewLeft(this);
    this.rightView = new ViewRight(this);
    this.rightView.setItems(this.hasDistance ? this.distanceSortItems : this.noDistanceSortItems);
  }

  /**
   * The order of tabViews fixes the indexes: 0 is distance, 1 is category, 2 is sort.
   * onFilterSelected and the setTitle calls rely on these indexes.
   */
  private void setupTabs()
  {
    this.tabViews.add(this.middleView);
    this.tabViews.add(this.leftView);
    this.tabViews.add(this.rightView);
    ArrayList tabTitles = new ArrayList();
    tabTitles.add("距离");
    tabTitles.add("类别");
    tabTitles.add("排序");
    this.distance = getStringPref("lifepopdist", "1.0");
    // A search word holding "shop:" forces the distance value to "100" in place of the stored one.
    if (this.searchWord.indexOf("shop:") >= 0)
      this.distance = "100";
    this.expandTabView.setValue(tabTitles, this.tabViews);
    this.expandTabView.setTitle((String)this.distanceLabels.get(this.distance), 0);
    this.expandTabView.setTitle((String)this.sortLabels.get(this.sortType), 2);
    // Without distance, the distance tab title is replaced by the no-limit label, whatever the
    // lookup above produced.
    if (!this.hasDistance)
      this.expandTabView.setTitle("不限距离", 0);
  }

  private void bindTabListeners()
  {
    this.middleView.setOnSelectListener(new LifeItemTextListener(this));
    this.leftView.setOnSelectListener(new RightViewListener(this));
    this.rightView.setOnSelectListener(new LeftViewListener(this));
  }

  // Static bridge to onFilterSelected.
  static void applyFilter(LifeItemActivity activity, View view, String text)
  {
    activity.onFilterSelected(view, text);
  }

  /**
   * Closes the open tab panel and updates the title of the tab that fired. It then re-reads all
   * three titles to rebuild the query: tab 0 is mapped through AppConfig2.mapScales, tab 1 becomes
   * the subtype ("所有类别" means no subtype), and tab 2 is mapped through AppConfig2.sortOrders.
   * Distance and subtype are stored, then the list restarts from page one.
   */
  private void onFilterSelected(View view, String text)
  {
    this.expandTabView.onPressBack();
    int i = indexOfView(view);
    if ((i >= 0) && (!this.expandTabView.getTitle(i).equals(text)))
      this.expandTabView.setTitle(text, i);
    this.distance = ((String)AppConfig2.mapScales.get(this.expandTabView.getTitle(0)));
    this.subtype = this.expandTabView.getTitle(1);
    this.subtype = "所有类别".equals(this.subtype) ? "" : this.subtype;
    this.sortType = ((String)AppConfig2.sortOrders.get(this.expandTabView.getTitle(2)));
    putStringPref("lifepopdist", this.distance);
    putStringPref("lifepopsubtype", this.subtype);
    initEmpty();
  }

  /**
   * Compares by identity and returns -1 for a view that is not one of the three tab views, so
   * onFilterSelected then leaves all titles unchanged.
   */
  private int indexOfView(View view)
  {
    for (int i = 0; i < this.tabViews.size(); i++)
    {
      if (this.tabViews.get(i) == view)
        return i;
    }
    return -1;
  }

  @Override
  public void onBackPressed()
  {
    // The activity finishes only when the tab view did not handle the back press itself.
    if (!this.expandTabView.onPressBack())
      finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.life_list_item);
    super.initMapActivity(GarvarioApp.mapManager);
    initImageLoader();
    this.actionBar = ((ActionBar)findViewById(R.id.actionbar));
    this.actionBar.setHomeAction(new BaseActivity.BackAction());
    this.type = urlEncode(getIntent().getExtras().getString("type"));
    // With neither a type nor a search word, the type defaults to "美食". After this line an empty
    // type therefore means a search word was given, which is what isSearchMode tests.
    this.type = "".equals(this.type) && "".equals(urlEncode(getIntent().getExtras().getString("searchwd"))) ? "美食" : this.type;
    this.searchWord = urlEncode(getIntent().getExtras().getString("searchwd"));
    this.sortType = urlEncode(getIntent().getExtras().getString("lifepopsort"));
    GarvarioApp.category = "";
    GarvarioApp.extraParam = "";
    this.subtype = urlEncode(getIntent().getExtras().getString("subtype"));
    // Clears the stored subtype so that RefreshTask titles the category tab as all categories
    // instead of reusing an earlier screen's choice.
    putStringPref("lifepopsubtype", "");
    this.distance = getStringPref("lifepopdist", "1.0");
    // For a search, the distance comes from the "dist" extra and is stored only when that extra is
    // non-empty.
    if (!"".equals(this.searchWord))
    {
      this.distance = urlEncode(getIntent().getExtras().getString("dist"));
      if (!"".equals(this.distance))
        putStringPref("lifepopdist", this.distance);
    }
    this.isAddress = urlEncode(getIntent().getExtras().getString("isAddr"));
    this.searchLocation = urlEncode(getIntent().getExtras().getString("searchloc"));
    this.mainImageName = urlEncode(getIntent().getExtras().getString("mainimgname"));
    this.city = AppUtils.getInstance().getPrefString("city", "广州");
    this.historyKey = (this.city + "hisLife1.2.6");
    // The cache key joins city, type and search word, so each listing keeps its own cached
    // responses and promotion data.
    this.cacheKey = ("rt_life" + this.city + this.type + this.searchWord);
    this.adapter = new LifeListAdapter(GarvarioApp.instance.getApplicationContext(), this.imageLoader);
    if (isSearchMode())
    {
      if (!this.searchLocation.equals(""))
        this.actionBar.setTitle(urlDecode(this.searchLocation) + "周边" + urlDecode(this.searchWord));
      else
        this.actionBar.setTitle(urlDecode(this.searchWord) + this.mainImageName);
      startLocating();
    }
    else
    {
      this.actionBar.setTitle(urlDecode(this.type) + this.mainImageName);
      this.gxPos = getStringPref("gxpos", "");
      this.gyPos = getStringPref("gypos", "");
      startLocating();
    }
    this.actionBar.addAction(new SearchAction());
    this.actionBar.addAction(new MapToggleAction());
    // Stores the starting page (1 on a new activity), which requestPage reads as the page to
    // fetch.
    AppUtils.getInstance().putPrefInt("page", this.page);
    // initViews must run before setupTabs because it fills the label maps that setupTabs reads.
    // initTabs must create the tab views before they are set up and given listeners. The runnables
    // posted in initViews run only after onCreate returns, by which time the tabs exist.
    initRefreshView();
    initViews();
    initTabs();
    setupTabs();
    bindTabListeners();
  }

  private void initImageLoader()
  {
    ImageCache.Config config = new ImageCache.Config("images");
    // The memory cache is a third of the app's memory class in bytes; for example, a 48 MB class
    // gives 48 * 1048576 / 3 = 16777216 bytes.
    config.memoryCacheSize = (1048576 * DeviceUtils.getMemoryClassMb(this) / 3);
    this.imageLoader = new ImageLoader(this, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
    this.imageLoader.setLoadingImage(R.drawable.detail_pic_loading, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
    this.imageLoader.setImageCache(ImageCache.create(config));
  }

  private void initViews()
  {
    // Starts updateRunnable after 100 ms and initRunnable on the next message loop pass. Each is
    // removed first so only one copy is ever pending.
    this.handler.removeCallbacks(this.updateRunnable);
    this.handler.postDelayed(this.updateRunnable, 100L);
    this.initHandler.removeCallbacks(this.initRunnable);
    this.initHandler.postDelayed(this.initRunnable, 0L);
    this.loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
    this.loadMoreLayout = ((RelativeLayout)this.loadMoreView.findViewById(R.id.rl_load_more));
    this.loadMoreProgress = ((ProgressBar)this.loadMoreView.findViewById(R.id.rectangleProgressBar));
    this.listView = ((MyListView)findViewById(R.id.life_list_item_sub));
    this.addressText = ((TextView)findViewById(R.id.address));
    // Shows the last stored address, or the locating placeholder when none has been stored yet.
    this.addressText.setText(getStringPref("gaddress", "正在定位您所在的位置"));
    this.filterLayout = ((LinearLayout)findViewById(R.id.llfilter));
    this.popView = getLayoutInflater().inflate(R.layout.popview, null);
    this.popTextView = ((TextView)this.popView.findViewById(R.id.pop_text));
    this.popPriceView = ((TextView)this.popView.findViewById(R.id.pop_price));
    this.popStarView = ((ImageView)this.popView.findViewById(R.id.pop_star));
    this.popLayout = ((LinearLayout)this.popView.findViewById(R.id.ll_1));
    this.mapView = ((MapView)findViewById(R.id.bmapView));
    // Map setup is delayed by 500 ms; onDestroy removes this runnable if it has not run yet.
    this.delayHandler.postDelayed(this.mapLoadRunnable, 500L);
    this.filterLayout.setVisibility(View.VISIBLE);
    this.addressText.setVisibility(View.VISIBLE);
    // The keys are the sort codes sent as sorttype, and setupTabs looks up the sort tab title by
    // the current code.
    this.sortLabels.put("5", "按人气排序");
    this.sortLabels.put("7", "按距离排序");
    this.sortLabels.put("3", "按口味排序");
    this.sortLabels.put("4", "按环境排序");
    this.distanceLabels.put("0.5", "500米");
    this.distanceLabels.put("1.0", "1000米");
    this.distanceLabels.put("2.0", "2000米");
    this.distanceLabels.put("5.0", "5000米");
    this.distanceLabels.put("15.0", "15千米");
    this.popLayout.setOnClickListener(this);
    this.loadMoreLayout.setOnClickListener(this);
    this.listView.setOnItemClickListener(this);
    this.listView.setOnItemLongClickListener(this);
    this.listView.setOnRefreshListener(new ListRefreshListener(this));
    this.listView.setOnScrollListener(new ListScrollListener(this));
  }

  /**
   * Stops location updates on every my-location overlay. It runs before the overlays are cleared
   * and in onDestroy, so no overlay keeps locating once it is dropped.
   */
  private void disableLocationOverlays()
  {
    if ((this.mapView != null) && (this.mapView.getOverlays() != null))
      for (Object overlay : this.mapView.getOverlays())
        if (overlay instanceof MyLocationOverlay)
          ((MyLocationOverlay)overlay).disableMyLocation();
  }

  /**
   * Rebuilds all overlays from scratch: the shop markers from shopList, a my-location overlay and
   * a single centre marker. The zoom level comes from the current distance through
   * getPriceRangeCode.
   */
  private void drawMapOverlays()
  {
    if ((this.mapView != null) && (this.mapView.getOverlays() != null))
    {
      disableLocationOverlays();
      this.mapView.getOverlays().clear();
      Map centerItem = new HashMap();
      Drawable poiDrawable = getResources().getDrawable(R.drawable.mapitem);
      Drawable centerDrawable = getResources().getDrawable(R.drawable.select_poi);
      poiDrawable.setBounds(0, 0, poiDrawable.getIntrinsicWidth(), poiDrawable.getIntrinsicHeight());
      centerDrawable.setBounds(0, 0, centerDrawable.getIntrinsicWidth(), centerDrawable.getIntrinsicHeight());
      this.overlayItems = new ArrayList();
      this.poiOverlay = new Callbacks(poiDrawable, this.shopList, this.mapView, this.popView, this.poiTapListener);
      this.mapView.getOverlays().add(this.poiOverlay);
      MyLocationOverlay myLocationOverlay = new MyLocationOverlay(this, this.mapView);
      myLocationOverlay.enableMyLocation();
      this.mapView.getOverlays().add(myLocationOverlay);
      this.mapView.getController().setZoom(AppUtils.getInstance().getPriceRangeCode(this.distance));
      // The centre is chosen in this order: the server's adjusted position, then mapX/mapY, then
      // the device position gxPos/gyPos. Degree strings are scaled to integer microdegrees; for
      // example "23.129" becomes 23129000.
      if ((!"".equals(this.adjustX)) && (!"".equals(this.adjustY)))
      {
        this.centerPoint = new GeoPoint((int)(AppUtils.getInstance().toDouble(this.adjustX) * 1E06), (int)(AppUtils.getInstance().toDouble(this.adjustY) * 1E06));
        centerItem.put("mapxpos", this.adjustX);
        centerItem.put("mapypos", this.adjustY);
      }
      else if ((!"".equals(this.mapX)) && (!"".equals(this.mapY)))
      {
        this.centerPoint = new GeoPoint((int)(AppUtils.getInstance().toDouble(this.mapX) * 1E06), (int)(AppUtils.getInstance().toDouble(this.mapY) * 1E06));
        centerItem.put("mapxpos", this.mapX);
        centerItem.put("mapypos", this.mapY);
      }
      else
      {
        this.centerPoint = new GeoPoint((int)(AppUtils.getInstance().toDouble(this.gxPos) * 1E06), (int)(AppUtils.getInstance().toDouble(this.gyPos) * 1E06));
        centerItem.put("mapxpos", this.gxPos);
        centerItem.put("mapypos", this.gyPos);
      }
      this.mapView.getController().setCenter(this.centerPoint);
      // The centre marker is added with an empty title.
      centerItem.put("maptitle", "");
      this.overlayItems.add(centerItem);
      this.mapView.getOverlays().add(new MarkerOverlay(centerDrawable, this.overlayItems));
    }
  }

  /**
   * Switches between map and list. Switching to the map sets mapPending so the map is redrawn
   * after the next load. flingEnabled is "N" while the map shows and "Y" while the list shows.
   */
  private void toggleMapList()
  {
    if (this.listVisible)
    {
      this.mapView.setVisibility(View.VISIBLE);
      this.listView.setVisibility(View.GONE);
      this.mapPending = true;
      this.listVisible = false;
      this.flingEnabled = "N";
      return;
    }
    this.mapView.setVisibility(View.GONE);
    this.listView.setVisibility(View.VISIBLE);
    this.listVisible = true;
    this.flingEnabled = "Y";
  }

  final boolean isLocationReady()
  {
    // Needs the device latitude. A search around a place also needs the place latitude that
    // PlaceLocateCallback stores. For example, no place and a gxPos of "23.1" gives true, while a
    // place search with no locgxos yet gives false.
    return (!this.gxPos.equals("")) && (this.searchLocation.equals("") || !getStringPref("locgxos", "").equals(""));
  }

  private boolean isSearchMode()
  {
    return this.type.equals("");
  }

  @Override
  public void onClick(View view)
  {
    Bundle extras = new Bundle();
    switch (view.getId())
    {
    case R.id.bt_title_action:
      toggleMapList();
      break;
    case R.id.bt_title_actionhome:
      extras.putString("suggtype", "life");
      startActivityWithResult(LifeSearchActivity.class, extras);
      break;
    case R.id.rl_load_more:
      loadMore();
      break;
    case R.id.rl_load_refresh:
      initEmpty();
      break;
    case R.id.please_input_keywords:
      extras.putString("suggtype", "life");
      startActivityWithResult(LifeSearchActivity.class, extras);
      break;
    case R.id.ll_1:
    {
      // Reads the shop behind the tapped map popup and passes it to the detail screen, along with
      // its serialized promotion data when promoteMap holds an entry for that shop, or an empty
      // string otherwise.
      HashMap shopData = (HashMap)this.poiOverlay.getSelectedData();
      AppUtils.getInstance().putShopExtras(extras, shopData);
      if (this.promoteMap.containsKey(toStr(shopData.get("shop"))))
        extras.putString("promote", AppUtils.getInstance().serialize(this.promoteMap.get(toStr(shopData.get("shop")))));
      else
        extras.putString("promote", "");
      // The detail screen receives this listing's cache key as rootname.
      extras.putString("rootname", this.cacheKey);
      extras.putString("hdbar", "N");
      startActivityNew(LifeItemDetailActivity.class, extras);
      break;
    }
    default:
      break;
    }
  }

  /**
   * Requests details for the first shop name returned by the last parse; the response goes to
   * shopDetailCallback.
   */
  final void fetchShopInfo()
  {
    String str = "http://www.citylife.example/mobTuanShop.html?city=" + urlEncode(this.city) + "&shopname=" + urlEncode(this.firstShopName);
    TaskManager.getInstance().fetchString(str, this.shopDetailCallback);
  }

  // Static bridge to buildListUrl.
  static String pageUrl(LifeItemActivity activity, int pageNo)
  {
    return activity.buildListUrl(pageNo);
  }

  /**
   * Builds the list query for one page and changes several fields as it goes. Distance is cleared
   * when it does not apply. A place search replaces gxPos/gyPos with the place position. "shop:"
   * is removed from the search word for good. The zone comes from GarvarioApp.category unless it
   * is empty or "附近". Coordinates are sent only when location is used.
   */
  private String buildListUrl(int pageNo)
  {
    boolean useLocation;
    if (!this.hasDistance)
    {
      this.distance = "";
      useLocation = false;
    }
    else
    {
      useLocation = true;
    }
    if (!this.searchLocation.equals(""))
    {
      this.gxPos = getStringPref("locgxos", "");
      this.gyPos = getStringPref("locgyos", "");
      useLocation = true;
    }
    this.searchWord = this.searchWord.replace("shop:", "");
    if ((!"附近".equals(GarvarioApp.category)) && (!"".equals(GarvarioApp.category)))
    {
      this.zone = GarvarioApp.category;
      this.bizZone = GarvarioApp.extraParam;
    }
    else
    {
      this.zone = "";
      this.bizZone = "";
    }
    // Empties the shared buffer so the previous query does not stay at its front.
    this.urlBuilder.delete(0, this.urlBuilder.length());
    this.urlBuilder.append(new StringBuilder("http://www.citylife.example/mobLifeZS.html?city=").append(urlEncode(this.city)).append("&isadj=")
        .append(urlEncode(this.isAdjusted)).append("&isAddr=").append(urlEncode(this.isAddress)).append("&type=").append(urlEncode(this.type)).append("&subtype=")
        .append(urlEncode(this.subtype)).append("&searchwd=").append(urlEncode(this.searchWord)).append("&zone=").append(urlEncode(this.zone)).append("&bzzone=")
        .append(urlEncode(this.bizZone)).append("&sa=").append(pageNo <= 1 ? "" : "next").toString());
    this.urlBuilder.append(new StringBuilder("&distxpos=").append(useLocation ? urlEncode(this.gxPos) : "").append("&distypos=")
        .append(useLocation ? urlEncode(this.gyPos) : "").append("&dist=").append(urlEncode(this.distance)).append("&pricestart=").append(urlEncode(this.priceStart))
        .append("&priceend=").append(urlEncode(this.priceEnd)).append("&sorttype=").append(urlEncode(this.sortType)).append("&ppage=").toString());
    this.urlBuilder.append(pageNo);
    return this.urlBuilder.toString();
  }

  private void requestPage() throws NetException, ApiException
  {
    // Reads the page to request from the stored "page" value, which each successful load advances
    // and resetListState sets back to 1. It runs on the background thread, and parseResponse then
    // updates the shared fields from there.
    this.page = AppUtils.getInstance().getPrefInt("page", 1);
    this.response = ((String)getCachedRef(this.cacheKey, buildListUrl(this.page), true).get());
    parseResponse();
  }

  final void parseResponse()
  {
    // Only a first-page load starts a new list and promotion map. On later pages the existing list
    // is passed to the parser again instead of a new one.
    if (this.isFirstPage)
    {
      this.shopList = new ArrayList();
      this.promoteMap = new HashMap();
    }
    this.firstShopName = this.dataParser.fillShopInfoList(this.response, this.shopList, this.searchWord);
    this.shopTypes = this.dataParser.getShopTypes(this.response);
    this.mainCount = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(this.response, "maincnt"));
    this.pageCount = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(this.response, "ppagecount"));
    this.currentPage = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(this.response, "ppage"));
    this.isAdjusted = AppUtils.getInstance().toText(JsonUtil.getInstance().getValue(this.response, "isadj"));
    this.adjustX = AppUtils.getInstance().toText(JsonUtil.getInstance().getValue(this.response, "adjxpos"));
    this.adjustY = AppUtils.getInstance().toText(JsonUtil.getInstance().getValue(this.response, "adjypos"));
    this.filterText = AppUtils.getInstance().toText(JsonUtil.getInstance().getValue(this.response, "filter"));
    // Puts the distance group in front of the server's filter text, in the same "name:item,item,;"
    // form that parseCategoryMap reads for the middle tab.
    if (this.hasDistance)
      this.filterText = "附近:500米,1000米,2000米,5000米,15千米,;" + this.filterText;
  }

  private void onDataLoaded()
  {
    // Marks the map for redrawing after every completed load. It shows a no-data message when the
    // response reports zero items and titles the bar with the search word, or with the type when
    // there is no search word.
    this.mapPending = true;
    if (this.mainCount == 0)
      showMessage("暂时没有数据");
    if ("".equals(this.searchWord))
      this.actionBar.setTitle(urlDecode(this.type));
    else
      this.actionBar.setTitle(urlDecode(this.searchWord));
  }

  private void updateAdapter()
  {
    this.adapter.setData(this.shopList, this.promoteMap, this.cacheKey, this.adapterCache, false);
  }

  private void resetListState()
  {
    // Removes the footer only when the previous result had more than one page, which matches the
    // condition under which RefreshTask added it.
    if (this.pageCount > 1)
      this.listView.removeFooterView(this.loadMoreView);
    this.filterLayout.setVisibility(View.GONE);
    this.loadFinished = Boolean.FALSE;
    this.shopList = new ArrayList();
    this.promoteMap = new HashMap();
    // Sets the next page back to 1 so the following request fetches the first page.
    AppUtils.getInstance().putPrefInt("page", 1);
  }

  @Override
  public void onNothingSelected(AdapterView parent)
  {
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // 1 is the portrait orientation constant. Image work paused in onPause resumes here, and the
    // adapter is refreshed so images load again.
    setRequestedOrientation(1);
    this.imageLoader.setImageSize(180, 130);
    this.imageLoader.setPauseWork(false);
    this.adapter.notifyDataSetChanged();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    this.imageLoader.setPauseWork(true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // -1 is Activity.RESULT_OK; an OK result for request code 0 closes this screen as well.
    if ((requestCode == 0) && (resultCode == -1))
      finish();
  }

  @Override
  protected void onDestroy()
  {
    // Removes every runnable still pending so none runs against a destroyed activity, then stops
    // the location overlays.
    super.onDestroy();
    this.initHandler.removeCallbacks(this.initRunnable);
    this.handler.removeCallbacks(this.updateRunnable);
    this.locateHandler.removeCallbacks(this.locateRunnable);
    this.delayHandler.removeCallbacks(this.mapLoadRunnable);
    disableLocationOverlays();
  }

  /**
   * Loads the next page and appends it to the list. Any exception during the request becomes -1,
   * and 0 means the page was read and parsed.
   */
  private class LoadMoreTask extends BackgroundTask
  {
    @Override
    protected void onPostExecute(Object result)
    {
      handleResult((Integer)result);
    }

    protected void handleResult(Integer result)
    {
      LifeItemActivity.this.loadMoreProgress.setVisibility(View.GONE);
      if (result.intValue() == 0)
      {
        LifeItemActivity.this.onDataLoaded();
        // Removes the footer once the last page has arrived; for example, with ppagecount 3,
        // loading ppage 3 removes it.
        if (LifeItemActivity.this.pageCount == LifeItemActivity.this.currentPage)
          LifeItemActivity.this.listView.removeFooterView(LifeItemActivity.this.loadMoreView);
        LifeItemActivity.this.adapter.setData(LifeItemActivity.this.shopList, LifeItemActivity.this.promoteMap, LifeItemActivity.this.cacheKey, LifeItemActivity.this.adapterCache, false);
        // Advances the stored page so the next tap requests the following page.
        AppUtils.getInstance().putPrefInt("page", LifeItemActivity.this.page + 1);
        LifeItemActivity.this.adapter.notifyDataSetChanged();
        LifeItemActivity.this.fetchShopInfo();
        if (LifeItemActivity.this.mapPending)
          LifeItemActivity.this.drawMapOverlays();
      }
      else
      {
        LifeItemActivity.this.showRefreshError(LifeItemActivity.this.getString(R.string.error_server_down));
      }
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Integer doInBackground(Object... params)
    {
      try
      {
        LifeItemActivity.this.requestPage();
      }
      catch (NetException e)
      {
        return Integer.valueOf(-1);
      }
      catch (ApiException e)
      {
        return Integer.valueOf(-1);
      }
      catch (Exception e)
      {
        return Integer.valueOf(-1);
      }
      return Integer.valueOf(0);
    }
  }

  /**
   * Reloads from the first page and rebinds the whole list. Network and API errors become -1, and
   * 0 means the page was read and parsed.
   */
  private class RefreshTask extends BackgroundTask
  {
    @Override
    protected void onPostExecute(Object result)
    {
      handleResult((Integer)result);
    }

    protected void handleResult(Integer result)
    {
      if (result.intValue() == 0)
      {
        // When the server reports an adjusted position, the distance is set to 0.5 and stored.
        // isAdjusted is then set back to "N" so later requests send the adjustment flag as "N".
        if ("Y".equals(LifeItemActivity.this.isAdjusted))
        {
          LifeItemActivity.this.distance = "0.5";
          AppUtils.getInstance().putPrefString("lifepopdist", LifeItemActivity.this.distance);
          LifeItemActivity.this.isAdjusted = "N";
        }
        LifeItemActivity.this.leftView.setItems(LifeItemActivity.this.shopTypes);
        // Titles the category tab with the stored subtype, or with the all-categories label when
        // that subtype is empty.
        LifeItemActivity.this.expandTabView.setTitle("".equals(LifeItemActivity.this.getStringPref("lifepopsubtype", "所有类别"))
            ? "所有类别"
            : LifeItemActivity.this.getStringPref("lifepopsubtype", "所有类别"), 1);
        if (LifeItemActivity.this.categoryIndex == -1)
        {
          LifeItemActivity.this.dataParser.parseCategoryMap(LifeItemActivity.this.filterText, LifeItemActivity.this.categoryList, LifeItemActivity.this.subCategoryMap);
          LifeItemActivity.this.middleView.setData(LifeItemActivity.this.categoryList, LifeItemActivity.this.subCategoryMap);
          LifeItemActivity.this.categoryIndex = 0;
        }
        LifeItemActivity.this.updateAdapter();
        LifeItemActivity.this.onDataLoaded();
        // A result with more than one page gets the load-more footer; resetListState removes it
        // under the same condition.
        if (LifeItemActivity.this.pageCount > 1)
          LifeItemActivity.this.listView.addFooterView(LifeItemActivity.this.loadMoreView);
        LifeItemActivity.this.listView.setListAdapter(LifeItemActivity.this.adapter);
        LifeItemActivity.this.listView.refreshComplete(true, "updtimeLife");
        LifeItemActivity.this.adapter.setData(LifeItemActivity.this.shopList, LifeItemActivity.this.promoteMap, LifeItemActivity.this.cacheKey, LifeItemActivity.this.adapterCache, false);
        LifeItemActivity.this.hideRefresh();
        // After a first-page refresh, the same first-page query is also queued on the request
        // executor with cacheCallback.
        if (LifeItemActivity.this.page == 1)
          RequestExecutor.getInstance().enqueueRequest(LifeItemActivity.this.cacheKey, LifeItemActivity.this.buildListUrl(1), false, LifeItemActivity.this.cacheCallback);
        AppUtils.getInstance().putPrefInt("page", LifeItemActivity.this.page + 1);
        LifeItemActivity.this.fetchShopInfo();
        if (LifeItemActivity.this.mapPending)
          LifeItemActivity.this.drawMapOverlays();
        // Marks the refresh as done and shows the filter bar again, which resetListState had
        // hidden.
        LifeItemActivity.this.loadFinished = Boolean.TRUE;
        LifeItemActivity.this.filterLayout.setVisibility(View.VISIBLE);
      }
      else
      {
        LifeItemActivity.this.showRefreshError(LifeItemActivity.this.getString(R.string.error_server_down));
      }
    }

    @Override
    protected void onPreExecute()
    {
      LifeItemActivity.this.showRefresh(LifeItemActivity.this.getString(R.string.processmsg));
    }

    @Override
    protected Integer doInBackground(Object... params)
    {
      try
      {
        LifeItemActivity.this.requestPage();
      }
      catch (NetException e)
      {
        return Integer.valueOf(-1);
      }
      catch (ApiException e)
      {
        return Integer.valueOf(-1);
      }
      return Integer.valueOf(0);
    }
  }

  /**
   * The icon shows the mode a tap switches to: the map icon while the list is visible and the list
   * icon while the map is visible.
   */
  public class MapToggleAction
    implements ActionBar.Action
  {
    @Override
    public int getDrawable()
    {
      return LifeItemActivity.this.listVisible ? R.drawable.icon_dialog_map : R.drawable.ic_dialog_list;
    }

    @Override
    public void performAction(View view)
    {
      LifeItemActivity.this.toggleMapList();
    }
  }

  /**
   * Stores the geocoded position of the searched place as locgxos (lat) and locgyos (lng).
   */
  private class PlaceLocateCallback implements TaskManager.ResultCallback
  {
    @Override
    public void onResult(String key, String result)
    {
      // Each extracted value still carries its key label, which replace strips so that only the
      // number text is stored.
      LifeItemActivity.this.putStringPref("locgyos", AppUtils.getInstance().extractJsonNumber(result, "lng").replace("\"lng\":", ""));
      LifeItemActivity.this.putStringPref("locgxos", AppUtils.getInstance().extractJsonNumber(result, "lat").replace("\"lat\":", ""));
    }
  }

  /**
   * Opens the search screen with the "life" suggestion type, as the two title buttons do in
   * onClick.
   */
  public class SearchAction
    implements ActionBar.Action
  {
    @Override
    public int getDrawable()
    {
      return R.drawable.icon_search;
    }

    @Override
    public void performAction(View view)
    {
      Bundle extras = new Bundle();
      extras.putString("suggtype", "life");
      LifeItemActivity.this.startActivityWithResult(LifeSearchActivity.class, extras);
    }
  }
}
