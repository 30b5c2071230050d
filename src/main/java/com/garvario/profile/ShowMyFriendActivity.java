/*
 * Shows either the user's friend list or incoming friend requests in one list, switched by two
 * radio tabs and an intent extra. onCreate builds the views, then initEmpty starts a
 * FriendInitTask that fetches and parses into a fresh list in the background and binds it to the
 * adapter matching the current mode. The mode flag, the shared friends list and the page counters
 * are read by both the init and paging tasks. A load-more footer starts FriendPageTask, which
 * appends to the same list. The image loader is paused in onPause and resumed in onResume.
 */
package com.garvario.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class ShowMyFriendActivity extends BaseActivity {
	 
	private View loadMoreView;
	private RadioButton leftButton;
	private RadioButton rightButton;
	MyListView friendListView;
	private LinearLayout listContainer;
	
 	private RelativeLayout loadMoreLayout;
	private ProgressBar loadMoreProgress;
 	private UserDataService dataParser = UserDataService.getInstance();  
 	private ImageLoader imageLoader;
	/**
	 * totalPages and lastPage decide whether the load-more footer is added or removed, and
	 * pageIndex feeds the stored "friendpage" preference.
	 */
	private int totalPages = 0;
	private int lastPage = 0;	
	private int pageIndex = 1;
 	private String responseData;
	/**
	 * Rows shared by both modes. The list is replaced, not cleared, on each full reload, so an
	 * older task keeps writing to its own list.
	 */
	private List friends = new ArrayList();
	FriendListAdapter friendAdapter;
	private FriendRequestAdapter requestAdapter ;
	private String userId  ; 
 	int scrollPosition = 0; 
 	/**
 	 * False shows friends and true shows requests. This flag picks the endpoint, cache key,
 	 * adapter and empty-list message.
 	 */
 	private boolean isRequestMode = false;
 	private boolean loading=false;
  	private ActionBar actionBar = null;
 	
 	private BackgroundTask initTask = new FriendInitTask();
 	private BackgroundTask pageTask = new FriendPageTask();
 	
 	
 	/**
 	 * Cancels any running init task, gives the activity a new empty list, and starts a new task,
 	 * which captures that list when it is constructed.
 	 */
 	private void initEmpty() {
		if (initTask != null && initTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			initTask.cancel(true);
		}
		friends = new ArrayList();
		initTask = new FriendInitTask();
		initTask.execute();
	}
 	
 	/**
 	 * The footer acts as a toggle. Tapping it while a page load runs cancels the load and hides
 	 * the spinner; otherwise a new page task starts and the spinner shows.
 	 */
 	private void loadMore() {
		if (pageTask != null && pageTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			pageTask.cancel(true);
			loadMoreProgress.setVisibility(View.GONE);
		} else {
 			 loadMoreProgress.setVisibility(View.VISIBLE);
 			 pageTask = new FriendPageTask();
 			 pageTask.execute();
		}
	}
    
 	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.friendshow); 
		
		setupImageLoader();
		// Records the starting page, 1, before loading. A successful initial load later stores
		// pageIndex + 1, which is 2.
		com.garvario.util.AppUtils.getInstance().putPrefInt("friendpage", pageIndex);	
		initRefreshView();
 		initViews();
 		initEmpty();
	}  
  
 	
	private void setupImageLoader() {
		// initialize image cache
		ImageCache.Config config = new ImageCache.Config("images");
		// A third of the app's memory class, in bytes: a 48 MB class gives 1024 * 1024 * 48 / 3 =
		// 16,777,216 bytes for the memory cache.
		config.memoryCacheSize = (1024 * 1024 * DeviceUtils.getMemoryClassMb(this)) / 3;
 		imageLoader = new ImageLoader(this, 70, 70);
 		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, 70, 70);
 		imageLoader.setImageCache(ImageCache.create(config));
		
	}
	private  void initViews() {
		
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.rl_load_more);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.rectangleProgressBar);
       	
		friendAdapter = new FriendListAdapter(this,imageLoader);  
		requestAdapter = new FriendRequestAdapter(this,imageLoader); 
		friendListView = (MyListView) findViewById(R.id.friendlist);
		listContainer = (LinearLayout) findViewById(R.id.ll2);
  		 	 
  		userId=getStringPref("","");
  		
  		leftButton = (RadioButton) findViewById(R.id.top_btn_left);
		rightButton = (RadioButton) findViewById(R.id.top_btn_right);

   		// The launching intent must carry extras. Only a "request" value of "Y" switches to
   		// request mode; any other value keeps the friend list.
   		String fparam=  getIntent().getExtras().getString("request") ; 
   		 
  		 String frq= urlEncode(fparam);
  		 if ("Y".equals(frq)) isRequestMode=true;
   		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BackAction());
		actionBar.addAction(new AddFriendAction()); 
		
		// Both tabs are greyed first so that exactly one ends up white for the current mode.
		resetTabColors(); 
		if(!isRequestMode){
			leftButton.setTextColor(Color.WHITE);
			actionBar.setTitle("我的好友");
		} else {
			rightButton.setTextColor(Color.WHITE);
			actionBar.setTitle("好友请求");
		}
		
		listContainer.setVisibility(View.VISIBLE); 
 
		// The load-more footer and both tabs route their clicks to this activity's onClick.
		friendListView.setOnScrollListener(new FriendScrollListener2(this));
   		loadMoreLayout.setOnClickListener(this);
   		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
 
	}
	
 	public class AddFriendAction implements ActionBar.Action {


		@Override
		public int getDrawable() {
 			return R.drawable.find_more_friend;
		}

		@Override
		public void performAction(View view) {
 			startActivityNew(AddMyFriendActivity.class, new Bundle());
 				
		}
 	}
	 
	private void resetTabColors() {
		leftButton.setTextColor(Color.GRAY);
		rightButton.setTextColor(Color.GRAY); 
	}
	
	/**
	 * Pushes the shared list to whichever adapter matches the current mode.
	 */
	private  void updateList() {  
		if(!isRequestMode){
			friendAdapter.setItemsWithFlag(friends, true); 
		} else {
			requestAdapter.setData(friends);
  		}
		
 	
 	}
	
	@Override
	public void onClick(View v) {
 		switch (v.getId()) { 

		case R.id.bt_title_home:
			
			startActivityNew(AddMyFriendActivity.class, new Bundle());

			break;
		case R.id.top_btn_left: 
			resetTabColors();
			leftButton.setTextColor(Color.WHITE);
			actionBar.setTitle("我的好友");
			// Switching tabs reloads only when the mode actually changes. The friend adapter is
			// emptied first, so stale rows disappear before the new fetch completes.
			if(isRequestMode){
 				isRequestMode=false;
 				friends= new ArrayList();
 				friendAdapter.setItemsWithFlag(friends, true); 
   				initEmpty();
			}
			break; 
	
		case R.id.top_btn_right: 
			resetTabColors();
			rightButton.setTextColor(Color.WHITE);
  			actionBar.setTitle("好友请求");
 					
			if(!isRequestMode){
 				isRequestMode=true;
 				friends= new ArrayList();
 				friendAdapter.setItemsWithFlag(friends, true); 
   				initEmpty();
			}
			break;
	
		case R.id.rl_load_more:
			loadMore();
			break;  
			
		// The refresh view discards the current list and starts a full reload in the current mode.
		case R.id.rl_load_refresh: 
			initEmpty();
			break;
		 }  
	}
 		
	private class FriendInitTask extends BackgroundTask {

		/**
		 * This field is set at construction, after initEmpty has assigned the new list. The task
		 * therefore fills the list it was created for, even if a later reload replaces friends.
		 */
		private final List target = friends;

		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
 		}

		 @Override
			protected void onPostExecute(Object result) {
		          onInitResult((Integer)result);
			}
		 
  		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchFriends(target);
			}
 			catch (NetException e) {
 				return -1;
			} catch (ApiException e) {
				return -1;
  			}
 			return 0;
 		}

  		protected void onInitResult(Integer result) {
 			if (result == 0) {
 				updateList();
 				// The load-more footer is added only when more than one page is known.
 				if (totalPages > 1)
					friendListView.addFooterView(loadMoreView);
 	  			
 	  			if(!isRequestMode){
 	  				if(friends.size()<=0){
 	  					showMessage("暂无好友");
 	  				}
 	  				// The list view's adapter is set again on each init result, because the mode
 	  				// may have changed since the previous load.
 	  				friendListView.setListAdapter(friendAdapter); 
 	  				friendAdapter.setItemsWithFlag(friends, true);
 	  			} else {
 	  			 
 	  				if(friends.size()<=0){
 	  				showMessage("暂无好友请求");
 	  				}
 	  				friendListView.setListAdapter(requestAdapter);
 	  				requestAdapter.setData(friends);
  	  			} 
 	  			
 	  				
 	  			hideRefresh();
 	  			// On success, the next page number, pageIndex + 1, is saved as "friendpage".
 	  			com.garvario.util.AppUtils.getInstance().putPrefInt("friendpage", (pageIndex+1)); 		
  			} else {
 			
 				showRefreshError(getString(R.string.error_server_down));
  			}
 		}
  	}
 	
 	
 	private class FriendPageTask extends  BackgroundTask {
 		@Override
 		protected void onPostExecute(Object result) {
 				onPageResult((Integer)result);
 		}
 		
 		@Override
 		protected void onPreExecute() {
 		}
 		  
 		@Override
 		protected Integer doInBackground(Object... params) { 

 			try {
 				// Appends to whatever list friends refers to at this moment, not to a list
 				// captured at construction.
 				fetchFriends();
 			}  
 			catch (NetException e) {
  				return -1;
 			} catch (ApiException e) { 
 				return -1;
 			}  catch (Exception e) {
 				return -1;
 			}
 			return 0;
 		} 
 			 
 	 
 		protected void onPageResult(Integer result) {
 			// The spinner is hidden on both outcomes. On success, the footer is removed once
 			// lastPage equals totalPages.
 			loadMoreProgress.setVisibility(View.GONE);
 			if (result == 0) {
  				
 				if (totalPages == lastPage)
					friendListView.removeFooterView(loadMoreView);
  					if(!isRequestMode){  	 
						friendAdapter.setItemsWithFlag(friends, true);
  	 	  			} else { 
 	 	  				requestAdapter.setData(friends);
  		  			} 
 					com.garvario.util.AppUtils.getInstance().putPrefInt("friendpage", (pageIndex+1)); 
 					friendAdapter.notifyDataSetChanged(); 
				 
 			} else { 
 				showRefreshError(getString(R.string.error_server_down));
 			}
 		}
  	}
 	
 	
 	private void fetchFriends() throws NetException, ApiException {
 		fetchFriends(friends);
 	}

 	/**
 	 * Chooses the endpoint and cache key by mode. The keys differ ("smfa" or "smfar", plus the
 	 * user id), so friend and request responses are cached separately. The get() result is cast to
 	 * String and parsed into target by UserDataService. Both tasks call this from doInBackground.
 	 */
 	private void fetchFriends(List target) throws NetException, ApiException {
 	 		if(!isRequestMode){  	
 				responseData = (String) getCachedRefNoCache("smfa"+userId,"http://www.friendapp.example/frel.html?mobid="+userId,true).get(); 
 				dataParser.getFriendList(responseData, target); }
 			else {
 				responseData = (String) getCachedRefNoCache("smfar"+userId,	"http://www.friendapp.example/freq.html?mobid="+userId,true).get();
 				dataParser.getFriendList(responseData, target); 			
 			} 
 			  
 	}
 	
 	
 	@Override
	public void onResume() {
		super.onResume();
		// Image work resumes here and is paused in onPause, so the loader is told to hold off
		// while the activity is in the background.
		imageLoader.setPauseWork(false);

		friendAdapter.notifyDataSetChanged();

 	}
 	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
 	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		imageLoader.setPauseWork(true);
 	}
 	
  
}
