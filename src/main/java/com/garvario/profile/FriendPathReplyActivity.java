/*
 * Shows a paged list of friends' replies. onCreate starts a RefreshTask for page 1, and the
 * load-more footer calls loadMore for later pages. Both tasks run fetchPage on a background
 * thread. fetchPage picks the page from the refreshing flag or the saved "replypage" preference,
 * downloads it, and lets parseResponse add rows to replyList and read the page counts. Each task's
 * result handler then pushes replyList into the adapter and writes page+1 back to "replypage", so
 * the next load-more asks for the following page. After a refresh that returns replies, the
 * new-reply counter is reset locally and reported to the server.
 */
package com.garvario.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvario.base.MyListView;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.RequestExecutor;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FriendPathReplyActivity extends BaseActivity{

	private UserDataService dataStore = UserDataService.getInstance();
	private String response = "";
	/**
	 * Built in initViews from a fixed prefix plus a stored preference value. The cached fetch and
	 * the request queued after a page-1 refresh both use it as their key.
	 */
	String cacheKey = "";
	private StringBuffer urlBuilder = new StringBuffer("");
	/**
	 * Rows collected across pages. parseResponse replaces it with a new list only when refreshing
	 * is true, so load-more appends to what is already shown.
	 */
	List replyList = new ArrayList();
	/**
	 * These three counts come from the "maincnt", "ppagecount" and "ppage" fields of the last
	 * parsed response. pageCount equal to currentPage marks the last page.
	 */
	private int mainCount = 0;
	private int pageCount = 0;
	private int currentPage = 0;
	
	PathReplyAdapter adapter;
	MyListView pathListView;
	private RelativeLayout loadMoreLayout;
	private ProgressBar loadMoreProgress;
	private View loadMoreView;
	private LinearLayout contentLayout;
	/**
	 * The page number last requested. The result handlers store page+1 as the next page to load.
	 */
	int page = 1;
	
	int lastVisibleItem = 0;
	int totalItemCount = 0;
	/**
	 * Chooses between refresh mode (page 1, new list) and append mode in fetchPage and
	 * parseResponse. It is set on the UI thread before the task starts, because doInBackground
	 * reads it.
	 */
	boolean refreshing = false;
	private BackgroundTask refreshTask = new RefreshTask();
	private BackgroundTask loadMoreTask = new LoadMoreTask();
	
	RequestExecutor.RequestListener ajaxCallback = new FriendPathReplyLoadCallback(this);
    
	/**
	 * Cancels any running refresh so that two fetches do not both write response and replyList.
	 * refreshing must be set before execute.
	 */
	private void initEmpty() {
		if (refreshTask != null
				&& refreshTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			refreshTask.cancel(true);
		}
		refreshing = true;
		refreshTask = new RefreshTask();
		refreshTask.execute(new Object[0]);
	}

	/**
	 * Works as a toggle. A call while a load is running cancels it and hides the spinner instead
	 * of starting a second one.
	 */
	final void loadMore() {
		if (loadMoreTask != null && loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			loadMoreProgress.setVisibility(View.GONE);
		} else {
			refreshing = false;
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadMoreTask = new LoadMoreTask();
			loadMoreTask.execute(new Object[0]);
		}
	}

	
	private void updateReplyCount(){
		// Zeroes the local count before the parameters are built, so the "replycnt" parameter read
		// below always sends 0.
		AppUtils.getInstance().putPrefInt("NEWREPLYCNT", 0);
		ArrayList pathParams = AppUtils.getInstance().toPairList( 
				new BasicNameValuePair("mobid", AppUtils.getInstance().getPrefString("","")),
				new BasicNameValuePair("msgtype", "FRIENDMSG"),
				new BasicNameValuePair("processtype", ""),
				new BasicNameValuePair("reqcnt", String.valueOf(AppUtils.getInstance().getPrefInt("NEWREQCNT", 0))),
				new BasicNameValuePair("pathcnt", String.valueOf(AppUtils.getInstance().getPrefInt("NEWPATHCNT", 0))),
				new BasicNameValuePair("replycnt", String.valueOf(AppUtils.getInstance().getPrefInt("NEWREPLYCNT", 0)))
				);	 
		TaskManager.getInstance().fetchList("http://www.travel-app.example/updProfilecnt.html", pathParams, null,new FriendPathReplyCallback(this));
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendpath);
        
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar); 
        actionBar.setTitle("朋友回复");
        actionBar.setHomeAction(new BackAction());
    	// Seeds "replypage" with 1 so that any load-more before the first refresh finishes still
    	// starts from a known page.
    	AppUtils.getInstance().putPrefInt("replypage", page);
		initRefreshView();
		initViews();
		initEmpty();
	}
	
	private void initViews(){ 
        loadMoreView =getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.rl_load_more);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.rectangleProgressBar);
		adapter = new PathReplyAdapter(GarvarioApp.instance.getApplicationContext());
		pathListView = ((MyListView)findViewById(R.id.path_list_sub));
		cacheKey = "pathreply_"+AppUtils.getInstance().getPrefString("","");
		contentLayout = (LinearLayout) findViewById(R.id.ll1);
		pathListView.setDivider(GarvarioApp.instance.getApplicationContext().getResources().getDrawable(R.drawable.moment_divider));
		pathListView.setSelector(R.drawable.hide_listview_select);
		pathListView.setOnRefreshListener(new FriendPathReplyRefreshListener(this));
        pathListView.setOnScrollListener(new FriendPathReplyScrollListener(this));
		loadMoreLayout.setOnClickListener(this);
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_load_refresh:
			initEmpty();
			break;
		case R.id.rl_load_more:{
				loadMore();
			}
			break;
		}
	}

	private class LoadMoreTask extends BackgroundTask {
	
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer)result);
		}
		
		protected void handleResult(Integer resultCode) {
			loadMoreProgress.setVisibility(View.GONE);
			if (resultCode == 0) {
				// When the server reports the current page equal to the page count, the footer is
				// removed and no further pages can be requested.
				if(pageCount == currentPage){
					pathListView.removeFooterView(loadMoreView);
				}
				adapter.setItems(replyList);
				// Stores the next page to request. For example, after page 2 loads, the preference
				// becomes 3.
				AppUtils.getInstance().putPrefInt("replypage", page+1);
				adapter.notifyDataSetChanged();
			}
			else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			// Every exception type maps to -1, which handleResult shows as a server-down error.
			try{
				fetchPage();
				
			}catch(NetException e){
				return -1;
			}catch(ApiException e){
				return -1;
			}catch(Exception e){
				return -1;
			}
			return 0;
		}

	}
	
	private void bindAdapter(){
		adapter.setItems(replyList);			
	}
	
	/**
	 * Synchronized because the one shared StringBuffer is cleared and refilled. It is called both
	 * from fetchPage in the background and from RefreshTask on the UI thread. For example, pageNo
	 * 1 gives an empty "sa" and ppage=1, while pageNo 3 gives sa=next and ppage=3.
	 */
	synchronized String buildUrl(int pageNo){
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://www.travel-app.example/fpathreply.html?" +
				"mobid="+AppUtils.getInstance().getPrefString("","")+
				"&sa="+(pageNo<=1?"":"next"));
		urlBuilder.append("&ppage="+pageNo);
		return urlBuilder.toString();
	}		
	
	
	private void fetchPage() throws NetException, ApiException {
		// A refresh always asks for page 1. Load-more uses the saved page, or 1 if none is saved.
		page = refreshing ? 1 : AppUtils.getInstance().getPrefInt("replypage", 1);
		// Blocks the background thread until the request returns its body as a string.
		response= (String) getCachedRefNoCache(cacheKey, buildUrl(page), true).get();
		parseResponse();
	}
	
	/**
	 * Saves data to preferences under key and makes it the response that parseResponse reads next.
	 */
	final void cacheResponse(String key, String data) {
		savePref(key, data);
		response = data;
	}

	final void parseResponse() {
		if (refreshing) {
			replyList = new ArrayList();
		}
		dataStore.getEventList(response, replyList);
		mainCount = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(response,"maincnt"));
		pageCount = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(response,"ppagecount"));
		currentPage = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(response,"ppage"));
	}

	
	private class RefreshTask extends BackgroundTask {
		
		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer)result);
		}

		protected void handleResult(Integer resultCode) {
			if (resultCode == 0) {
				bindAdapter();
				// The footer is added only when there is more than one page and none is attached
				// yet, so repeated refreshes do not stack footers.
				if(pageCount>1 && pathListView.getFooterViewsCount()==0){
					pathListView.addFooterView(loadMoreView);			
				}
				pathListView.setListAdapter(adapter);
				adapter.setItems(replyList);
				hideRefresh();
				if(replyList.size()<=0){
					showMessage("暂时没好友评论");
				}else{
					updateReplyCount();
				}
				// After a first-page refresh, the same page-1 URL is also queued under cacheKey,
				// with ajaxCallback handling the reply.
				if(page==1){
		    		RequestExecutor.getInstance().enqueueRequest(cacheKey, buildUrl(1), true, ajaxCallback);
				}
				// page is 1 after a refresh, so this stores 2 for the first load-more.
				AppUtils.getInstance().putPrefInt("replypage", page+1);
		    }
			else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}

		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}
		

		@Override
		protected Integer doInBackground(Object... params) {
			// Unlike LoadMoreTask, only NetException and ApiException are turned into -1 here.
			try{
				fetchPage();
			}catch(NetException e){
					return -1;
			}catch(ApiException e){
					return -1;
			}
			return 0;
		}

	}


	
	
}
