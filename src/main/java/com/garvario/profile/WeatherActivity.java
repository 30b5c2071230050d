/*
 * Shows a week's forecast for the city stored in preferences, defaulting to 广州 when none is set.
 * initEmpty starts a WeatherLoadTask that builds the request URL, fetches and parses the forecasts
 * in the background, then binds them to the list adapter. Tapping the header opens
 * SwitchCityActivity. onResume reloads when the stored city no longer matches the one shown.
 */
package com.garvario.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvario.about.SwitchCityActivity;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends BaseActivity   {

	private ListView weatherList;
 	private WeatherListAdapter weatherAdapter;
	private ImageLoader imageLoader;
	private UserDataService dataParser = UserDataService.getInstance();
  	private RelativeLayout header;
 	private View divider;
	private String cityName = ""; 
	private String city=""; 
	private TextView cityView;
 	private List weatherItems = new ArrayList(); 
	/**
	 * Scratch buffer for building the request URL; it is read and written only inside a block
	 * synchronized on itself.
	 */
	private StringBuffer responseBuffer = new StringBuffer("");

    private BackgroundTask loadTask = new WeatherLoadTask();
 	
	/**
	 * Cancels a still-running load, then starts a new task instance for each reload.
	 */
	private void initEmpty() {
		if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new WeatherLoadTask();
		loadTask.execute();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);  

 		initImageLoader();
 		city = getStringPref("city", "广州");
	    ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
	 
  		actionBar.setTitle(city+"一周天气预报");
 		actionBar.setHomeAction(new BackAction() );
 
 		
		initRefreshView();
		initViews();
		initEmpty();
	}
	 
	private void initImageLoader() {
		// initialize image cache
		ImageCache.Config config = new ImageCache.Config("images");
		// The memory cache gets a third of the memory class: with a 64 MB class, 1024 * 1024 * 64
		// / 3 = 22,369,621 bytes after integer division.
		config.memoryCacheSize = (1024 * 1024 * DeviceUtils
				.getMemoryClassMb(this)) / 3;
 		imageLoader = new ImageLoader(this, 50, 50);
 		imageLoader.setLoadingImage(R.drawable.detail_pic_loading,50,50);
 		imageLoader.setImageCache(ImageCache.create(config));

	}

	private void initViews() {
    // The adapter receives the application context rather than this activity.
    weatherAdapter = new WeatherListAdapter(GarvarioApp.instance.getApplicationContext(),imageLoader);
     
	weatherList = (ListView) findViewById(R.id.order_list);
	
	cityView = (TextView) findViewById(R.id.more_city); 

	header = (RelativeLayout) findViewById(R.id.rl);
	divider = findViewById(R.id.v);
	divider.setVisibility(View.VISIBLE); 
   
	showCity(); 
	// Header taps are routed to onClick, which opens the city switcher.
	header.setOnClickListener(this);

	weatherList.setOnItemClickListener(this);
  
}
	

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
 
		case R.id.bt_title_actionhome:
			finish();
			break;
 
	    case R.id.rl:
			
        	startActivityNew(SwitchCityActivity.class,  new Bundle());
 
			break ; 
		 }
		 
	}

 
	private void fetchWeather() throws NetException, ApiException {
		// The city is copied first. If onResume switches city while this request is in flight, the
		// check below then drops the stale forecast instead of showing it under the new name.
		String requestCity = city;
		List items = new ArrayList();
		String url;
		// The buffer is cleared and rebuilt under its own lock, so two loads cannot interleave
		// their URL text. The city is URL-encoded before it is appended.
		synchronized (responseBuffer) {
 		responseBuffer.delete(0, responseBuffer.length());
  
		responseBuffer.append("http://www.friendapp.example/mobweather.html?city="+urlEncode(requestCity));
		url = responseBuffer.toString();
		}
		String name = (String) getCachedRefNoCache("",url, true).get();
		cityName = name;
		dataParser.getWeatherForecasts(name, items);
		// Results are kept only when the city is unchanged; otherwise weatherItems stays as
		// onResume reset it.
		if (requestCity.equals(city)) {
			weatherItems = items;
		}
    }
	

 	private void updateAdapter() {

 			weatherAdapter.setItems(weatherItems);
 		
 	}
	
	private void showCity() {
  
	cityView.setText(city); 
	
	}
	

	
	private class WeatherLoadTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
 		}

		@Override
		protected void onPostExecute(Object result) {
 			onLoadResult((Integer) result);
		}

		@Override
		protected Integer doInBackground(Object... params) {
   			try {
   				fetchWeather();
			} catch (NetException e) {
  				return -1;
			} catch (ApiException e) {
  				return -1;
			}
 			return 0;
		}

		/**
		 * On success, the list is pushed to the adapter before the adapter is attached to the list
		 * view, and then the refresh overlay is hidden. On failure, the server-down message is
		 * shown.
		 */
		protected void onLoadResult(Integer result) {
			if (result == 0) {

 		        updateAdapter();
    			weatherList.setAdapter(weatherAdapter); 
				hideRefresh();
					
			} else {

				showRefreshError(getString(R.string.error_server_down));
			}
		}
	}

	
	 @Override
		public void onResume() {
			super.onResume(); 
 			// Reloads only when the stored city differs from the one shown. Before reloading, the
 			// label is updated and the forecast list is emptied.
 			if(!city.equals("")&&
 	 	    	   !city.equals(getStringPref("city", "广州"))){
 				   city= getStringPref("city", "广州");
 		        	showCity(); 
  				    weatherItems = new ArrayList(); 
  					initEmpty();
 		   }
  			
 			// Image work resumes here and is paused again in onPause.
 			imageLoader.setPauseWork(false);
			weatherAdapter.notifyDataSetChanged();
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
