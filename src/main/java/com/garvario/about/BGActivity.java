/*
 * Loads a list of background images off the UI thread and shows them in a grid. onCreate sets up
 * the views and then starts a load task. The task's doInBackground fetches page text through the
 * inherited cache helper and passes it, with bgList, to the ticket service. On status 0 the list
 * goes to the adapter and the grid; on any other status an error message replaces the progress
 * display.
 */
package com.garvario.about;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvario.base.TitleBar;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.ScenicTicketService;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 背景图设置
 */
public class BGActivity extends BaseActivity{

	private GridView gridView;
	private BackgroundListAdapter adapter;

	private View loadMoreView;
	private RelativeLayout loadMoreLayout;
	private ProgressBar progressBar;
	private ScenicTicketService dataStore = ScenicTicketService.getInstance();
 
	private String cachedBgData = "";
	private String cacheKey ="";
	
	public final String tag = "BGActivity";
	/**
	 * Passed to the service during the background fetch and handed to the adapter on the UI thread
	 * once the task finishes.
	 */
	private List bgList = new ArrayList();


	private StringBuffer urlBuilder = new StringBuffer("");

	private TitleBar titleBar = new TitleBar();

	/**
	 * initViews must run before initEmpty, because the task started there binds the adapter to
	 * gridView when it completes.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bg);
		titleBar.setup(3, this);
		titleBar.setTitle("背景设置");
		cacheKey = "rt_bg";
		initRefreshView();
		initViews();
		initEmpty();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_actionhome:
			finish();
			break;
		}

	}

	private void initViews() {		
		gridView = (GridView) findViewById(R.id.bg); 
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null); 
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.rl_load_more);
		progressBar = (ProgressBar) loadMoreView.findViewById(R.id.rectangleProgressBar);
		adapter = new BackgroundListAdapter(GarvarioApp.instance.getApplicationContext());
		
		titleBar.getBackButton().setImageResource(R.drawable.icon_back);
		titleBar.getBackButton().setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		
	}

	private void bindAdapterData() {
		adapter.setData(bgList);
	}

	/**
	 * 执行背景图的加载操作
	 */
	private void fetchBgList() throws NetException, ApiException {	 
		// The buffer is a field reused on every fetch, so it is emptied first; otherwise the
		// address would be appended to the previous one.
		urlBuilder.delete(0, urlBuilder.length());  
		urlBuilder.append("http://www.appsite.example/mobbgimg.html");

		// cacheKey is "rt_bg", set in onCreate; the cast assumes get() returns a String.
		cachedBgData = (String) this.getCachedRefNoCache(this.cacheKey, urlBuilder.toString(), true).get();
		 
		dataStore.getImageLinks(cachedBgData, bgList);
		 
	}
	

	private BackgroundTask loadTask = new BackgroundLoadTask();


	private class BackgroundLoadTask extends BackgroundTask {
		@Override
		protected void onPostExecute(Object result) {				
			handleResult((Integer)result);
		}

		protected void handleResult(Integer status) {
			// 0 means fetchBgList returned without a NetException or ApiException.
			if(status == 0){ //加载成功

				bindAdapterData();
				gridView.setAdapter(adapter);
				hideRefresh();

			}else{
				showRefreshError(getString(R.string.error_server_down));
			}

		}

		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));

		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchBgList();
			} catch (NetException e) {			
				// Both checked exception types map to -1; any other exception is not caught here.
				return -1;
			}catch (ApiException e) {			
				return -1;
			}
			return 0;
		}
	}
 

	private void initEmpty(){
		// Cancels a load still in progress so that a new one does not overlap it on bgList.
		if(loadTask!=null && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING){
			loadTask.cancel(true);
		}

		loadTask = new BackgroundLoadTask();
		loadTask.execute();
	}

}
