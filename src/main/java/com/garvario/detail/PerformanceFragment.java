/*
 * Shows a paged list of performances for the saved city, filtered by a time spinner and a type
 * spinner. refresh cancels running tasks, resets paging and starts a RefreshTask. Its background
 * loadPage reads the "page" preference, builds the URL, fetches through the cache and parses into
 * items; onResult then hands items to the adapter. loadMore runs a LoadMoreTask that appends the
 * next page. The two tasks, the parse and the adapter share the "page" preference, replaceList,
 * reloadNeeded and items.
 */
package com.garvario.detail;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.GroupBuyService;
import com.garvario.service.LifeServiceData;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseFragment;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.RequestExecutor;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class PerformanceFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener {

	LifeServiceData store = LifeServiceData.getInstance();
	private ProgressBar loadMoreProgress;
	private View loadMoreView;
	private RelativeLayout  loadMoreLayout;
	MyListView  listView;
	private Spinner bzzoneSpinner,timeSpinner, typeSpinner;
	LinearLayout filterLayout;
	PerformanceAdapter adapter;
	private ImageView  filterImage;
	/**
	 * The raw response of the last loaded page; initSpinners reads the categories from it.
	 */
	private String pageContent = "";
	/**
	 * Spinner labels joined with commas, saved to preferences and restored in onCreateView while
	 * reloadNeeded is false.
	 */
	private String timeOptions = "", typeOptions = "";
	private String city = "", uid = "", expertType = "",expertTime = "", pendingText = "";
    private TextView spinnerTextView;
	/**
	 * One cache key per city; onResume rebuilds it when the city preference changes.
	 */
	String cacheKey = "";
	private int pageIndex;
	private int pageCount =0;
	private int totalCount =0;
	private int currentPage = 1;
	private int timeSelectedPos;
	private int bzzoneSelectedPos;
	private int typeSelectedPos;
	int scrollPosition;
	private int savedScrollPos;
	/**
	 * Stays -1 until the first successful refresh, so the spinners are rebuilt from a response
	 * only once.
	 */
	private int initState = -1;
	/**
	 * true makes parsePage start a new list; loadMore sets it false so the page is appended.
	 */
	boolean replaceList = true;
	/**
	 * Set false after the first load when a saved filter is non-empty. The next selection change
	 * on that spinner then only flips the flag back, with no refresh, and resetPaging skips its
	 * reset meanwhile.
	 */
	private boolean timeAll = Boolean.TRUE, typeAll = Boolean.TRUE;
	/**
	 * RefreshTask fetches only while this is true and clears it first; resetPaging sets it again.
	 */
	private boolean reloadNeeded = Boolean.TRUE;
    private View rootView;
 	List items = new ArrayList();
 	 
 	private StringBuffer urlBuilder = new StringBuffer("");
 	//图文配置
 	private boolean lastShowImages = true;
 	private ImageLoader imageLoader;

	private String currentContentKey = "PerformanceFragment:CURR_KEY_CONTENT";
	private String fileContentKey = "PerformanceFragment:FILE_KEY_CONTENT";
	
 	TextView titleView;
 	int pageOffset;
 	/**
 	 * Created up front so that refresh and onDestroy can test or cancel them before any real run.
 	 */
 	private BackgroundTask loadTask = new RefreshTask();
 	private BackgroundTask moreTask = new LoadMoreTask();
 	
 	public void onCreate(Bundle bundle) {
 		super.onCreate(bundle);
 		initState=-1;
  		city = getPrefString("city", "广州");
 		cacheKey = "rt_p"+city;
 		expertTime = AppUtils.getInstance().getPrefString("lexpertime", "");
		expertType= AppUtils.getInstance().getPrefString("lexpertype", "");
 		// currentPage is 1 here, so the list always starts from the first page.
 		AppUtils.getInstance().putPrefInt("page", currentPage);
 		
		int memClass = DeviceUtils.getMemoryClassMb(getActivity());
		ImageCache.Config config = new ImageCache.Config("images");
		// The memory cache gets a third of the memory class. For example, 48 MB gives 48 * 1048576
		// / 3 = 16777216 bytes.
		config.memoryCacheSize = 1024 * 1024 * memClass / 3;
		imageLoader = new ImageLoader(getActivity(), 85, 110);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, 85, 110);
		imageLoader.setImageCache(ImageCache.create(config));
 	}

	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 			Bundle savedInstanceState) {
 		
 		// The list saved by saveItems is shown again until the refresh replaces it.
 		items = loadCacheList(fileContentKey);
 		
 		if(!reloadNeeded){
 			timeOptions = getPrefString("spinnerTimeStr", "");
 			typeOptions = getPrefString("spinnerTypeStr", "");
 		}
 	
 		rootView = inflater.inflate(R.layout.act_per_activity, container, false);
 		savedScrollPos=getPrefInt(currentContentKey, 0);
 		initViews(inflater);
		initRefreshView(rootView, inflater);
 		
 		// split drops trailing empty strings, so "a,b," gives two labels, while an empty string
 		// gives one empty label.
 		String[] timeList = timeOptions.split(",");
		timeSpinner = setupSpinner(R.id.g_dropdwn_time, timeList, expertTime,
				rootView);
		timeSpinner.setOnItemSelectedListener(this);
		String[] typeList = typeOptions.split(",");
		typeSpinner = setupSpinner(R.id.g_dropdwn_type, typeList, expertType,
				rootView);
		typeSpinner.setOnItemSelectedListener(this);		

		// refresh may reuse the restored list: if reloadNeeded is false, RefreshTask skips the
		// network load.
		refresh();
 		return rootView;
 	}

	 private void saveItems() {
			// An empty result never overwrites the saved file, so the previous list survives.
			if (items != null && items.size() > 0) {
				saveCacheList(items, fileContentKey);
			}
		}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initViews(LayoutInflater inflater) {
		
		loadMoreView = inflater.inflate(R.layout.load_more, null);
		loadMoreLayout=(RelativeLayout) loadMoreView.findViewById(R.id.rl_load_more);
		loadMoreProgress = (ProgressBar)loadMoreView.findViewById(R.id.rectangleProgressBar);
		listView = (MyListView) rootView.findViewById(R.id.perlist1);
		filterLayout = (LinearLayout) rootView.findViewById(R.id.llfilter);
		filterImage = (ImageView)rootView.findViewById(R.id.filterimg);
		adapter = new PerformanceAdapter(GarvarioApp.instance.getApplicationContext(),imageLoader);
		bzzoneSpinner = (Spinner) rootView.findViewById(R.id.g_dropdwn_bzzone);
		titleView =(TextView) rootView.findViewById(R.id.title);
		// The business-zone spinner is not used on this screen.
		bzzoneSpinner.setVisibility(View.GONE);
		filterImage.setOnClickListener(this);
		titleView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		loadMoreLayout.setOnClickListener(this);
		listView.setOnRefreshListener(new PullRefreshListener(this));
		listView.setOnScrollListener(new DetailScrollListener(this));
	}
	
	
	
	final void saveScrollPosition() {
		// onCreateView reads this back as savedScrollPos; onDestroy resets it to 0.
		putPrefInt(currentContentKey, scrollPosition);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_load_more:
			loadMore();
			break;
		case R.id.rl_load_refresh:
			refresh();
			break;
		case R.id.title:
		case R.id.filterimg:
			toggleFilter();
			break;
		default:
			break;
		}
	}
	
	private void toggleFilter() {
		// The title and the filter bar take turns on screen; an INVISIBLE bar is left as it is.
		if (filterLayout.getVisibility() == View.VISIBLE) {
			filterLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		} else if (filterLayout.getVisibility() == View.GONE) {
			filterLayout.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 解析演出列表的时间和类型下拉框
	 */
	private void initSpinners() {
	
		String[] timeList = GroupBuyService.getInstance().resolveCategories(
				pageContent, "dyntime", "全部时间", "perList");
		String[] typeList = GroupBuyService.getInstance().resolveCategories(
				pageContent, "dyntypename", "全部类型", "perList");
		
		timeSpinner = setupSpinner(R.id.g_dropdwn_time, timeList, expertTime,
				rootView);
		typeSpinner = setupSpinner(R.id.g_dropdwn_type, typeList, expertType,
				rootView);		

		// Each label is appended with a trailing comma to any text already in the option strings,
		// and the result is saved for onCreateView.
		for (int o = 0; o < timeList.length; o++) {
			timeOptions += timeList[o] + ",";
		}
		for (int k = 0; k < typeList.length; k++) {
			typeOptions += typeList[k] + ",";
		}
		
		putPrefString("spinnerTimeStr", timeOptions);
		putPrefString("spinnerTypeStr", typeOptions);
	}
	
	   // 当选择其中一项时
	   @Override
	   public void onItemSelected(AdapterView parent, View view, int position,
	      long id) {
	    // The selected label is used for both spinners.
	    String time = parent.getItemAtPosition(position).toString();

	    switch (parent.getId()) {
	    case R.id.g_dropdwn_time:
	     // Repeated callbacks for the same position do nothing. For a change, the all-entries
	     // label becomes an empty filter, and paging restarts from page 1.
	     if (timeSelectedPos != position) {
	      expertTime = "全部时间".equals(time) ? "" : time;
	      spinnerTextView = (TextView)view;
	      spinnerTextView.setGravity(Gravity.CENTER);
	      timeSelectedPos=0;
	      resetPaging();
	      putPrefString("lexpertime", expertTime);
	      // A suppressed first callback only restores the flag. Any other change reloads the list
	      // with the new filter.
	      if (!timeAll) {
	       timeAll = Boolean.TRUE;
	      } else {
	       refresh();
	      }
	     }
	     timeSelectedPos=position;
	     break;
	    case R.id.g_dropdwn_type:
	     if (typeSelectedPos != position) {
	      expertType = "全部类型".equals(time) ? "" : time;
	      spinnerTextView = (TextView)view;
	      spinnerTextView.setGravity(Gravity.CENTER);
	      typeSelectedPos = 0;
	      resetPaging();
	      putPrefString("lexpertype", expertType);
	      if (!typeAll) {
	       typeAll = Boolean.TRUE;
	      } else {
	       refresh();
	      }
	     }
	     typeSelectedPos=position;
	     break;
	    default:
	     break;
	    }
	   }

	   // 没有选择时
	   @Override
	   public void onNothingSelected(AdapterView parent) {
	   }
	   
	   /**
	    * The builder is cleared and reused on each call. Page 1 or lower sends an empty sa value;
	    * a later page sends "next". For example, page 3 ends with sa=next and ppage=3.
	    */
	   String buildUrl(int page) {
		   	urlBuilder.delete(0, urlBuilder.length());
			urlBuilder.append("http://www.showsite.example/per2.html?city="
					+ encodeJson(city) + "&time=" + encodeJson(expertTime)
					+ "&uid=" + encodeJson(uid) + "&type="
					+ encodeJson(expertType) + "&flag=Y&sa="
					+ (page <= 1 ? "" : "next") + "&ppage=");
			urlBuilder.append(page);

			return urlBuilder.toString();
		}
	   
	  /**
	   * Runs on the task's background thread. The get on the cache reference waits for the
	   * response.
	   */
	  private void loadPage() throws NetException, ApiException {
			currentPage = AppUtils.getInstance().getPrefInt("page", 1);
			String url = buildUrl(currentPage);
			pageContent = (String) getCacheRef(cacheKey, url,
					true).get();
			parsePage(pageContent);
		}
	  
	  void parsePage(String pageContent) {
			List list = new ArrayList();

			// A refresh starts a new list. Load-more appends to a copy of the list the adapter
			// holds.
			if (replaceList) {
				items = new ArrayList();
			} else {
				items = new ArrayList(items);
			}

			// addPerformances fills the local list from the response, and it is appended to items
			// only after the paging counters are read.
			store.addPerformances(pageContent, list);

			totalCount = AppUtils.getInstance().toInt(
					JsonUtil.getInstance().getValue(pageContent,
							"maincnt"));
			pageCount = AppUtils.getInstance().toInt(
					JsonUtil.getInstance().getValue(pageContent,
							"ppagecount"));
			pageIndex = AppUtils.getInstance().toInt(
					JsonUtil.getInstance().getValue(pageContent,
							"ppage"));
			items.addAll(list);
		}
		 
	  /**
	   * Saves before handing over. The adapter keeps this list object until the next call hands
	   * it a new one.
	   */
	  final void refreshAdapter() {
			saveItems();
			adapter.setItems(items);
	  }
		 
	 private void resetPaging() {

			// The footer is removed only when more than one page exists and no spinner callback is
			// pending suppression.
			if (pageCount > 1 && timeAll && typeAll ) {
				listView.removeFooterView(loadMoreView);
			}

		    if(timeAll && typeAll ){
		    	reloadNeeded = Boolean.TRUE;
		    	// Later loads then start again from the first page.
		    	AppUtils.getInstance().putPrefInt("page", 1);
		    }
		

		}
	 
	   
	   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			menu.add(Menu.NONE, Menu.FIRST, 0, R.string.omenu_city)
					.setIcon(android.R.drawable.ic_menu_add);
			MenuItem imageMenuItem;
			// Preference "1" chooses which label the image item shows.
			boolean showImages = AppUtils.getInstance().getPrefBoolean("1", true);
			if (showImages) {
				imageMenuItem = menu.add(Menu.NONE, Menu.FIRST + 5, 0,
						R.string.omenu_showimg);
			} else {
				imageMenuItem = menu.add(Menu.NONE, Menu.FIRST + 5, 0,
						R.string.omenu_hideimg);
			}
			imageMenuItem.setIcon(android.R.drawable.ic_menu_upload_you_tube);
			super.onCreateOptionsMenu(menu, inflater);
		}

	@Override
	public void onResume() {
		super.onResume();
		// A city change rebuilds the cache key and reloads from page 1.
		if (!city.equals("") && !city.equals(getPrefString("city", "广州"))) {
			city = getPrefString("city", "广州");
			cacheKey = "rt_p"+city;
			AppUtils.getInstance().putPrefInt(
					"page", 1);
			refresh();
		}

		// A changed image preference makes the adapter rebind rows with the current setting.
		if (lastShowImages != AppUtils.getInstance().getPrefBoolean(
				"1", true)) {

			refreshAdapter();
		}
		lastShowImages = AppUtils.getInstance().getPrefBoolean("1", true);
		// Image loading pauses in onPause and resumes here.
		imageLoader.setPauseWork(false);
		adapter.notifyDataSetChanged();

	}

	
	public void onPause() {
		super.onPause();
		imageLoader.setPauseWork(true);
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Clears the saved list, spinner options and scroll position, so a new instance starts
		// fresh.
		deleteCache(fileContentKey);
		putPrefString("spinnerTimeStr", "");
		putPrefString("spinnerTypeStr", "");
		putPrefInt(currentContentKey, 0);
		loadTask.cancel(true);
		moreTask.cancel(true);
	}
	
	 // 刷新
	   private class RefreshTask extends BackgroundTask<Object, Void, Integer> {
	    @Override
	    protected void onPreExecute() {
	     showRefresh(getString(R.string.processmsg));
	    }

	    @Override
	    protected Integer doInBackground(Object... ignore) {
	     try {
	      if (reloadNeeded) {
	       // Cleared before loading, so a failed load stays cleared until resetPaging sets it
	       // again.
	       reloadNeeded = Boolean.FALSE;
	       loadPage();
	      }
	     } catch (NetException e) {
	      return -1;
	     } catch (ApiException e) {
	      return -1;
	     }
	     // Also returned when no load was needed; onResult then redisplays the current items.
	     return 0;
	    }

	    @Override
	    protected void onResult(Integer errNo) {
	     if (0 == errNo) {

	      // On the first success, spinners are built from the response. Any saved filter marks its
	      // spinner's next change callback for suppression.
	      if (initState == -1) {
	       initSpinners();
	       initState = 0;
	       if (!expertTime.equals(""))
	        timeAll = Boolean.FALSE;
	       if (!expertType.equals(""))
	        typeAll = Boolean.FALSE;

	      }
	      titleView.setText(("".equals(expertTime) ? "时间全部" : expertTime)
	    		  + "+" + ("".equals(expertType) ? "类型全部" : expertType));
	      refreshAdapter();

	      // The footer is removed before it is added, so it appears at most once, and only when
	      // more pages exist.
	      listView.removeFooterView(loadMoreView);
	      if (pageCount > 1) {
	    	  listView.addFooterView(loadMoreView);
	      }
	      listView.setListAdapter(adapter);
	      listView.setSelection(savedScrollPos);
	      putPrefInt(currentContentKey, savedScrollPos);
	      listView.refreshComplete(true, "updtimePer");
	      hideRefresh();
	      //更新缓存
		  RequestExecutor.getInstance().enqueueRequest(cacheKey,buildUrl(1), false, loadCallback);
	      // Page preference becomes currentPage + 1. For example, after page 1 the next loadMore
	      // fetches page 2 and then stores 3.
	      AppUtils.getInstance().putPrefInt(
	     		 "page", currentPage+1);

	     } else {
	      showRefreshError(getString(R.string.error_server_down));
	     }
	    }
	   }
	   
	   
	   private class LoadMoreTask extends BackgroundTask<Object, Void, Integer> {
		 	    @Override
		 	    protected void onPreExecute() {
		 	    }

		 	    @Override
		 	    protected Integer doInBackground(Object... ignore) {
		 	     try {
		 	      loadPage();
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
		 	    protected void onResult(Integer errNo) {
		 	     loadMoreProgress.setVisibility(View.GONE);
		 	     if (0 == errNo) {
		 	      // Reaching the last page removes the footer. For example, with 3 pages it goes
		 	      // after page 3 loads.
		 	      if (pageCount == pageIndex) {
		 	    	  listView.removeFooterView(loadMoreView);
		 	      }
		 	      refreshAdapter();
		 	      AppUtils.getInstance().putPrefInt(
		 	     		 "page", (currentPage+1));
                  adapter.notifyDataSetChanged();
		 	     } else {
		 	      showRefreshError(getString(R.string.error_server_down));
		 	     }
		 	    }
		 	   }

	   private void refresh(){
		   // Running tasks are cancelled before a new refresh starts, so only the latest task
		   // updates the list.
		   if (loadTask != null
			      && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			     loadTask.cancel(true);

			    }
		   if (moreTask != null
			      && moreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			     moreTask.cancel(true);
			     loadMoreProgress.setVisibility(View.GONE);
			    }
		   resetPaging();
			    replaceList = true;
			    // A fresh task object is created for every run.
			    loadTask = new RefreshTask();
			    loadTask.execute();
	   }
	   
	   
	   final void loadMore(){

		    // A tap while a load-more is running cancels it instead of starting another.
		    if (moreTask != null
		      && moreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
		     moreTask.cancel(true);
		    } else {
		     replaceList = false;
		     loadMoreProgress.setVisibility(View.VISIBLE);
		     moreTask = new LoadMoreTask();
		    moreTask.execute();
		    }
		  
		   
		   }
	   
	   /**
	    * Handles the background page-1 cache update queued by RefreshTask.
	    */
	   RequestExecutor.RequestListener loadCallback  = new DataLoadCallback(this);
}
