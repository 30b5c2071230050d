/*
 * Holds app-wide state in static fields and sets it up once per process. The constructor publishes
 * the instance. onCreate then builds the cache manager, image cache and map manager, resets the
 * city switch and search filters, and starts two background fetches. It also measures the screen,
 * chooses a storage root and stores the derived folder paths as preferences, creates those
 * folders, schedules a delayed init task and starts the push service. initMap later registers
 * location updates and map search on the same map manager. onTerminate stops location and destroys
 * that manager.
 */
package com.garvario.util;

import android.app.Application;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKSearch;
import com.garvario.imagecache.ImageCache;
import com.tools.garvario.R;

import java.io.File;

/*
 * APP全局变量类，由Application对象实现
 */
public class GarvarioApp extends Application {
	/**
	 * Set in the constructor, so it is already non-null when onCreate and createDirectories call
	 * instance.getApplicationContext().
	 */
	public static GarvarioApp instance = null;			// APP单例对象
	public static CacheManager dataStore = null;		// 本地存储管理器
	public static BMapManager mapManager = null;	// 百度地图管理器	
	public static ImageCache imageCache = null;			// 图片内存缓存
	
	
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	/**
	 * Orientation-independent screen sides, filled in onCreate.
	 */
	public static int shortSide = 0;
	public static int longSide = 0;
		
	public static float scaleFactor = 0.25f;			// 缩放因子
	public static int currentIndex = 0;					// 当前索引
	public static int offset = 0;						// 偏移值
	
	public static int searchRadius = 1000;				// 搜索半径
	public static String priceRange = "价格不限";		// 价格范围
	public static String lastQuery = "";				// 设备标识(android_id)
	public static String extraParam = "";				// 扩展参数
	public static String category = "";					// 分类 
	public static int minPrice = 0;						// 价格下限
	public static int maxPrice = 1000;					// 价格上限
	public static String channel = "";					// 渠道标识
	// Called by each screen's onDestroy; nothing is held, so releasing does nothing.
	public static Session session = new Session();

	public static class Session {
		public void release() {
		}
	}

	public static int thumbWidth = 170;
	public static int thumbHeight = 110;
	
	String userAgent = AppConfig.getBdmKey();
	private LocationListener locationListener = null;	// 位置监听器
	MKSearch mapSearch = null;							// 百度地图搜索
	/**
	 * Cleared by GeneralListener when the map library reports permission code 300. Nothing here
	 * sets it back to true.
	 */
	boolean permissionGranted = true;
	boolean initialized = true;
	private String rootPath = "";
	
	public boolean busy = false;
	
	public boolean ready = true;
	
	public boolean forceRefresh = false;
	// Set when a new post is shared; the timeline reloads on its next resume.
	public boolean refreshPath = false;
	public boolean refreshPending = false;
	
	private Handler handler = new Handler(); // 任务句柄
	
	// 意见反馈的后台回调
	private TaskManager.ResultCallback feedbackCallback = new EmptyCallback2(this);
	// 弹窗的后台回调
	private TaskManager.ResultCallback popupCallback = new SearchCallbackImpl(this);
	
	/**
	 * Runs before onCreate, and field initializers such as delayedTask and the callbacks run here
	 * too.
	 */
	public GarvarioApp(){
		instance = this;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	@Override
	public void onCreate() {
		// Created first because cache write tasks read GarvarioApp.dataStore directly.
		dataStore = new CacheManager(instance.getApplicationContext());
		imageCache = ImageCache.create(new ImageCache.Config("appimages"));
		mapManager = new BMapManager(this);
		AppUtils.getInstance().putPrefString("switchCity", "Y");
		// 清除搜索条件 
		AppUtils.getInstance().clearSearchFilters();
		com.c.a.d.g(this);

		// 建立后台任务：提交意见反馈的请求
		TaskManager.getInstance().fetchString(buildFeedbackUrl(), feedbackCallback);
						
		// 建立后台任务：获取弹窗
		TaskManager.getInstance().fetchString("http://www.mapguide.example/moblfpop.html", popupCallback);

		// Pixel size at startup, e.g. 720×1280 gives shortSide 720 and longSide 1280.
		screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		
		shortSide = screenWidth > screenHeight ? screenHeight : screenWidth;
		longSide = screenHeight > screenWidth ? screenHeight : screenWidth;
		
		// Both branches start from getStoragePath. Only the folder name depends on whether the
		// card is mounted.
		if (Common.SdCard.isMounted()) {
			this.setRootPath(Common.SdCard.getStoragePath() + "garvario/");

		} else {
			this.setRootPath(Common.SdCard.getStoragePath() + "com.tools.garvario/");
		}

		// These preferences must be written before createDirectories, which reads filepath,
		// histroypath and save back from them.
		AppUtils.getInstance().putPrefString("cimgpath", getRootPath() + "images/");
		AppUtils.getInstance().putPrefString("basepath", getRootPath());
		AppUtils.getInstance().putPrefString("filepath", getRootPath() + "files/");
		AppUtils.getInstance().putPrefString("histroypath", getRootPath() + "histroy/");
		AppUtils.getInstance().putPrefString("bgpath", getRootPath() + "bgpath/");
		AppUtils.getInstance().putPrefString("save", getRootPath() + "save/");

		lastQuery = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		createDirectories();
		// Removing any pending post first leaves at most one queued run of delayedTask, which
		// executes about 100 ms later on this handler's thread.
		handler.removeCallbacks(delayedTask);
		handler.postDelayed(delayedTask, 100);
		// The push connection lives in its own service, which follows the network state.
		startService(new android.content.Intent(this, com.tools.garvario.PushService.class));
		super.onCreate();
	}

	class GeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Shows the toast for any reported error code, without checking iError.
			Toast.makeText(instance.getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				instance.permissionGranted = false;
			}
		}
	}

	/**
	 * 初始化定位和地图搜索
	 */
	final void initMap() {
		// The listener is created before startLocation, which registers it for updates.
		locationListener = new LocationUpdateListener(this);
		startLocation();
		mapSearch = new MKSearch();
		mapSearch.init(mapManager, new SearchListener(this));
	}
	
	/**
	 * 创建各类常用的文件和目录
	 */
	private void createDirectories() {
		File storeDir = new File(getRootPath() + "images/");
		if (!storeDir.exists()) {
			storeDir.mkdirs();
		}
		
		File filesDir = new File(AppUtils.getInstance().getPrefString("filepath", ""));
		
		if (!filesDir.exists()) {
			filesDir.mkdirs();
		}
		
		File histroyDir = new File(AppUtils.getInstance().getPrefString("histroypath", ""));
		
		if (!histroyDir.exists()) {
			histroyDir.mkdirs();
		}
		
		// Same folder as the bgpath preference, built without the trailing slash.
		File bgDir = new File(getRootPath() + "bgpath");
		if (!bgDir.exists()) {
			bgDir.mkdirs();
		}
		File saveDir = new File(AppUtils.getInstance().getPrefString("save", ""));
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// Grid.ca in internal storage is deleted only when it is larger than 1,100,000 bytes.
		File myzip = new File(instance.getApplicationContext().getFilesDir() + "/Grid.ca");
		if (myzip.exists() && myzip.length() > 1100000L) {
			myzip.delete();
		}
	}
	
	private String buildFeedbackUrl() {
		StringBuffer furl = new StringBuffer("");
		furl.delete(0, furl.length());

		// modmapkey is sent empty. desc carries the saved city, defaulting to 广州, appended
		// unencoded.
		furl.append("http://www.mapguide.example/mobfeedback.html?modname=").append("fbApp").append("&modmapkey=");
		furl.append("&desc=").append(AppUtils.getInstance().getPrefString("city", "广州"));

		return furl.toString();
	}
	
	/*
	 * 清除前一次定位所获得的位置信息
	 */
	final void clearLocationCache() {
		// Resets the four stored location fields to empty strings.
		AppUtils.getInstance().putPrefString("gaddress", "");
		AppUtils.getInstance().putPrefString("gcity", "");
		AppUtils.getInstance().putPrefString("gxpos", "");
		AppUtils.getInstance().putPrefString("gypos", "");
	}
	
	private void stopLocation() {
		// Updates are unregistered before the manager stops, mirroring startLocation in reverse.
		mapManager.getLocationManager().removeUpdates(locationListener);
		mapManager.stop();
	}
		
	private void startLocation() {
		mapManager.getLocationManager().disableProvider(0);
		mapManager.getLocationManager().requestLocationUpdates(locationListener);
		mapManager.start();
	}
	
	@Override
	public void onTerminate() {
		if (mapManager != null) {
			// 先停止定位，再销毁地图管理器
			stopLocation();
			mapManager.destroy();
			// Nulling the manager makes a repeated onTerminate skip this block.
			mapManager = null;
		}

		super.onTerminate();
	}
		
	/**
	 * Initialised during construction, so it exists before onCreate posts it.
	 */
	private Runnable delayedTask = new InitTask(this);
	
}
//--------------------------------- APP全局变量类定义完毕
