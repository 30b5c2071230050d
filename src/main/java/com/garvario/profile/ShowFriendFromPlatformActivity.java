/*
 * Shows the user's friend list from the SINA or TENC platform, chosen by the "type" extra, one
 * page at a time with a load-more footer. onCreate resets the stored page cursor to 1 and starts
 * InitialLoadTask, and a footer click starts LoadMoreTask for the next page. Both tasks call
 * fetchPage in the background, which reads the cursor pref, appends the fetched page to friendList
 * and records loadedPage. On success their handlers refresh the adapter, call reportInstall and
 * store the next page number.
 */
package com.garvario.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.Platform;
import com.garvario.model.SocialManager;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class ShowFriendFromPlatformActivity extends BaseActivity {
	
	
	FriendListAdapter adapter;	

	UserDataService userService=UserDataService.getInstance();
	/**
	 * totalPages comes from the stored friend count at 20 per page; the load-more handler removes
	 * the footer once loadedPage equals it.
	 */
	private int totalCount=0;
	
	private int totalPages=0;	
	
	private int loadedPage=0;
	
	
	
	/**
	 * Last page number read by fetchPage; the success handlers write page+1 back to the pref.
	 */
	private int page=1;
	
	
	/**
	 * 1 selects SINA; fetchPage treats any other value, including the default 0, as TENC.
	 */
	private int platformType=0;
	
	private ImageLoader imageLoader;

	
	private RelativeLayout loadMoreLayout;
	
	private ProgressBar progressBar;
	
 
	/**
	 * Grows across pages; the adapter is given the whole list each time, along with requestIds and
	 * addedIds.
	 */
	List friendList = new ArrayList();
	
	private List pageList=new ArrayList();
	
	List requestIds=new ArrayList();
	
	List addedIds=new ArrayList();
	
	/**
	 * Emptied before each fetchFriends call and then read by reportInstall for the mobid query
	 * value.
	 */
	private StringBuffer mobIds=new StringBuffer();
	
	private String relId;
	
	private String title;
	
	private String type;
	
	MyListView listView;
	
	private View footerView;	
	
	int pendingCount=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendshow);		
		setupImageLoader();
		// The "platformpage" pref is the paging cursor. It is reset to 1 here, read by fetchPage and
		// advanced to page+1 after each successful load.
		AppUtils.getInstance().putPrefInt("platformpage", page);
		initRefreshView();
		setupViews();		
		loadInitial();
	}
	
	private void setupImageLoader(){
		
		ImageCache.Config config=new ImageCache.Config("images");
		// A device memory class of 48 MB gives 48*1048576/3 = 16777216 bytes.
		config.memoryCacheSize=1048576*DeviceUtils.getMemoryClassMb(this)/3;
		
		imageLoader=new ImageLoader(this, 70,70);	
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading,70,70);
		imageLoader.setImageCache(ImageCache.create(config));
		
	}
	
	
	private void setupViews() {
		


		footerView = getLayoutInflater().inflate(R.layout.load_more,null);
		
		loadMoreLayout = (RelativeLayout) footerView.findViewById(R.id.rl_load_more);
		progressBar = (ProgressBar) footerView.findViewById(R.id.rectangleProgressBar);
		
		adapter = new FriendListAdapter(this,imageLoader);
		
		
		listView = (MyListView)findViewById(R.id.friendlist);
		
		type=urlEncode(getIntent().getExtras().getString("type"));
		
		if("sharesina".equals(type)){
			
			platformType=1;
			
			title="新浪微博";
			
			totalCount=getIntPref("S_FRIENDCNT", 0);
			
			// Float division makes a partial page count: 45 friends give ceil(2.25) = 3 pages, and
			// 0 friends give 0.
			totalPages=(int)Math.ceil(totalCount/20.0F);			
		}else if("shareqq".equals(type)){
			
			platformType=2;
			
			title="腾讯微博";
			
			totalCount=getIntPref("T_FRIENDCNT", 0);
			
			totalPages=(int)Math.ceil(totalCount/20.0F);
			
		}	
		relId=getStringPref("", "");
		
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BackAction());
		actionBar.setTitle("我的"+title+"好友");
		
		listView.setOnScrollListener(new FriendScrollListener(this));
		loadMoreLayout.setOnClickListener(this);
		
	}

	/**
	 * Cancels an initial load that is still running before starting a new one; clicks on
	 * rl_load_refresh also land here.
	 */
	private void loadInitial(){
		
			if(initialTask!=null && initialTask.getStatus()==BackgroundTask.TaskStatus.RUNNING){
				initialTask.cancel(true);
			}
			
			initialTask = new InitialLoadTask();
			initialTask.execute();
	}
	private BackgroundTask initialTask = new InitialLoadTask();
	
	private class InitialLoadTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			
			showRefresh(getString(R.string.processmsg));		
			
		}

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
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}
		

		protected void handleResult(Integer result) {
			if (result == 0) {
				
				updateAdapter();
				
				// The footer is added at most once, and only when there is more than one page.
				if(totalPages>1 && listView.getFooterViewsCount()==0){
				   
					listView.addFooterView(footerView);
				
				}						
				
				listView.setListAdapter(adapter);
				
				adapter.setItemsWithIds(friendList, requestIds, addedIds);
				
				hideRefresh();
				
				reportInstall();
				
				
				// Advances the stored cursor so the next fetchPage asks for the following page;
				// after a failure the cursor stays, so a retry fetches the same page again.
				AppUtils.getInstance().putPrefInt("platformpage", page+1);				
				
				
				
				
			} else {
			
				showRefreshError(getString(R.string.error_server_down));
				
			}
		
		}
	}
	private void updateAdapter(){

		adapter.setItemsWithIds(friendList, requestIds, addedIds);

	}
	
	/**
	 * A click while a load is running cancels it instead of starting another, so a second click
	 * acts as cancel.
	 */
	final void loadMore() {

		if (loadMoreTask != null && loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			progressBar.setVisibility(View.GONE);
		}
		else {
			progressBar.setVisibility(View.VISIBLE);
			loadMoreTask = new LoadMoreTask();
			loadMoreTask.execute();
		}
	}
	private BackgroundTask loadMoreTask = new LoadMoreTask();

	private class LoadMoreTask extends BackgroundTask {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchPage();	
								
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}catch(Exception e){
				return -1;
			}

			return 0;
		}

		@Override
		protected void onPreExecute() {			
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
			
		}

		protected void handleResult(Integer result) {
			
			if (result == 0) {
				
				progressBar.setVisibility(View.GONE);
				// Once the page just loaded equals the computed total, for example page 3 of 3,
				// the footer is removed.
				if(totalPages==loadedPage){
				    listView.removeFooterView(footerView);
				}
				
				adapter.setItemsWithIds(friendList, requestIds, addedIds);									
				
				reportInstall();
				AppUtils.getInstance().putPrefInt("platformpage", page+1);				
				adapter.notifyDataSetChanged();				
			} else {
				progressBar.setVisibility(View.GONE);
				showRefreshError(getString(R.string.error_server_down));
			}		
		
		}
	}
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_load_more:
			loadMore();
			break;
		case R.id.rl_load_refresh:
			loadInitial();			
			break;	
		default:
			break;
		}
	}
	
	
	/**
	 * Exceptions go to the calling task; friendList and loadedPage change only after fetchFriends
	 * returns, so a failed page leaves both untouched.
	 */
	private void fetchPage() throws NetException, ApiException {
		
		page=AppUtils.getInstance().getPrefInt("platformpage", 1);
		
		pageList=SocialManager.getInstance().fetchFriends((platformType==1)?Platform.SINA:Platform.TENC,page,mobIds.delete(0, mobIds.length()));
		friendList.addAll(pageList);
		
		loadedPage=page;
	}

	/**
	 * Sends relId and the current contents of mobIds to the server; PlatformLoadCallback is given
	 * this activity.
	 */
	private void reportInstall(){	
			
		TaskManager.getInstance()
		.fetchString("http://www.appserver.example/finstall.html?mobrelid="+relId+"&mobid="+mobIds.toString(),new PlatformLoadCallback(this));
		
	}
	
	/**
	 * Image loading resumes here and pauses in onPause, so the loader works only while the
	 * activity is in the foreground.
	 */
	@Override
	public void onResume() {		
		
		super.onResume();		
		   imageLoader.setPauseWork(false);

           adapter.notifyDataSetChanged(); 
		
	}	
	
	@Override
	public void onPause() {
		
		super.onPause();
		imageLoader.setPauseWork(true);
	}


	@Override
	protected void onDestroy(){	
		
		super.onDestroy();	
	}
}
