/*
 * Shows the list of stops for one train. onCreate reads the train number, root name and the two
 * station names from the launching intent, then starts a background load. The task downloads the
 * train's timetable page and parses its stations into trainList and the stop count into stopCount.
 * On the UI thread it then either fills the list adapter or shows a server error. Tapping the
 * refresh view reruns the same load.
 */
package com.garvario.train;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.TrainQuery;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class TrainCheciActivity extends BaseActivity {
	
	private String trainNo = "", responseHtml = "", rootName = "", fromStation = "", toStation = "";
	private int stopCount = 0;

	/**
	 * Replaced as a whole on the background thread by fetchTimetable, and read on the UI thread
	 * only after the task finishes.
	 */
	private List trainList = new ArrayList();
	
	private StopListAdapter adapter;
	
	private ListView listView;
	
	private ActionBar actionBar = null;

	// cancels a load still in progress before starting a new one
	private void initEmpty() {
		if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}

        loadTask = new LoadTask();
        loadTask.execute();
	}
	
	/**
	 * This first instance is never executed. initEmpty replaces it before running a task.
	 */
	private BackgroundTask loadTask = new LoadTask();
	
	private class LoadTask extends BackgroundTask{
		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}
	
		protected void handleResult(Integer rs) {
			// 0 means the fetch and parse succeeded. -1 comes from a network or API failure, and
			// any other exception is not caught in doInBackground.
			if (rs == 0) {
				refreshAdapter();
				// The empty message depends on the page's "maincnt" value, not on the size of the
				// parsed list.
				showEmptyMessage();
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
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
			try{
				fetchTimetable();
			}catch(NetException e){
				return -1;
			}catch(ApiException e){
				return -1;
			}
			return 0;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_detail_list);
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		initRefreshView();
		// Fails if the launching intent carries no extras. The train number and root name are URL-encoded once, here; the station names are kept as given.
		fromStation = getIntent().getExtras().getString("fromstation");
		toStation = getIntent().getExtras().getString("tostation");
		trainNo = urlEncode(getIntent().getExtras().getString("checi"));
		rootName = urlEncode(getIntent().getExtras().getString("rootname"));
		actionBar.setTitle(trainNo + "时刻表");
		actionBar.setHomeAction(new BackAction());
		adapter = new StopListAdapter(GarvarioApp.instance.getApplicationContext());
		listView = (ListView)findViewById(R.id.list1);
		initEmpty();
	}
	
	private void fetchTimetable() throws NetException, ApiException {
		// trainNo is inserted already URL-encoded from onCreate.
		String url = "http://www.timetable.example/lieche.html?trainno="+trainNo+"&sa=&page=1";
		responseHtml = (String) getCachedRefNoCache(rootName, url, true).get();
		List stations = new ArrayList();
		TrainQuery.getInstance().addTrainStations(responseHtml, stations);
		trainList = stations;
		// The stop count is read from the same response text that the stations were parsed from.
		stopCount = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(responseHtml, "maincnt"));
	}
	
	private void showEmptyMessage() {
		if(stopCount == 0){
			showMessage("暂时没有数据");
		}
	}

	private void refreshAdapter() {
		adapter.setItems(trainList,fromStation,toStation);
	}

	public void onClick(View v) {
		switch(v.getId()){
            case R.id.rl_load_refresh:
                initEmpty();
                break;
			default:break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
