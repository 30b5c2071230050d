/*
 * Shows a city's movies for today in two tabs, current and later, chosen by laterMode. Loading
 * runs through MovieLoadTask. Its background step builds a cache key and URL, gets the response
 * through getCacheRef and parses it into movieList via LifeServiceData. On success it binds the
 * adapter, restores the tab's saved scroll position and queues a follow-up request whose result
 * goes to responseListener. Tab clicks, the refresh control and a city change noticed in onResume
 * all restart loading through reloadMovies, while the tab and scroll positions are kept in
 * preferences.
 */
package com.garvario.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.LifeServiceData;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseFragment;
import com.garvario.util.GarvarioApp;
import com.garvario.util.RequestExecutor;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MovieListFragment extends BaseFragment{    
	 MyListView movieListView;
	 MovieListAdapter movieAdapter;      

	 LifeServiceData movieStore =LifeServiceData.getInstance(); 
	
    private  RadioButton leftTabButton, rightTabButton;

     /**
      * false selects the current tab and true the later tab; it picks the URL, the cache key
      * suffix, the scroll preference key and the update-time label.
      */
     boolean laterMode = false;
    private int year, month, day;
    private boolean lastSettingFlag = true;    
    private String responseHtml = "";
    private String city = "";
    private String date = "";    
    String cacheKey="";
    public  final String logTag = "LifeItemActivity";
    /**
     * While true, parseMovies starts a new list instead of adding to movieList; reloadMovies sets
     * it before each load.
     */
    boolean firstLoad=true;
    List movieList=new ArrayList();
	private StringBuffer urlBuilder = new StringBuffer("");	
	private ImageLoader imageLoader;
	int selectedPos=0;
	/**
	 * scrollPos is the last known position; saveScrollPos and tab switches store it for the tab
	 * being left.
	 */
	int scrollPos=0;
	private int laterScrollPos=0;
	private int currentScrollPos=0;
	private View rootView=null;
	private String currentKey="MovieFragment:CURR_KEY_CONTENT";
	private String laterKey="MovieFragment:LATER_KEY_CONTENT";
	private String tabKey="MovieFragment:RB_KEY_CONTENT";
	/**
	 * volatile because doInBackground reads it on a worker thread to check whether it is still the
	 * current task, while reloadMovies replaces it.
	 */
	private volatile BackgroundTask loadTask=new MovieLoadTask() ;
	/**
	 * Makes tasks run fetchMovies one at a time, so two loads do not fill movieList together.
	 */
	private final Object loadLock = new Object();

	
	 /**
	  * Cancels a running task before starting a fresh one. If the old task reaches the lock later,
	  * it sees that loadTask is no longer itself and returns -1 without fetching.
	  */
	 private void reloadMovies() { 		 
	   	 if (loadTask!=null&&loadTask.getStatus()==BackgroundTask.TaskStatus.RUNNING) loadTask.cancel(true);
		 firstLoad=true;		
	   	 loadTask=new MovieLoadTask(); 
	   	 loadTask.execute();  		
	}  
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 广州 is the default city when none is stored.
		city= getPrefString("city", "广州");		
		ImageCache.Config cacheConfig = new ImageCache.Config("images");			
		// The memory cache gets a third of the memory class: a class of 96 gives 1024*1024*96/3 =
		// 33554432 bytes. The multiplication runs before the division.
		cacheConfig.memoryCacheSize = 1024 * 1024 *                         
				DeviceUtils.getMemoryClassMb(getActivity()) / 3;
		imageLoader =new ImageLoader(getActivity(), 85,110);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading,85,110);
		imageLoader.setImageCache(ImageCache.create( cacheConfig));
	}
  
	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle) {
		rootView=layoutinflater.inflate(R.layout.act_movie_activity, viewgroup, false);
		laterScrollPos= getPrefInt(laterKey, 0);
		currentScrollPos= getPrefInt(currentKey, 0);
		// A stored tab of 0 opens the current tab, and any other value opens the later tab.
		int tabPos = getPrefInt(tabKey, 0);
		laterMode = tabPos == 0 ? false: true;
		initRefreshView(rootView,layoutinflater);
		initViews(layoutinflater); 
		// Loading starts only after initViews, because the task's result uses movieListView and
		// movieAdapter.
		reloadMovies();
		return rootView;
	}
   
	@SuppressWarnings("deprecation")
	private void initViews(LayoutInflater layoutinflater) { 
		movieListView = (MyListView) rootView.findViewById(R.id.movielist1);
		leftTabButton = (RadioButton)rootView.findViewById(R.id.top_btn_left);
		rightTabButton = (RadioButton)rootView.findViewById(R.id.top_btn_right);
		movieAdapter = new MovieListAdapter(GarvarioApp.instance.getApplicationContext(),imageLoader);
			
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so 1 is added before the month is formatted into the date
		// sent with each request.
		date = year + "-" +AppUtils.getInstance().twoDigits(month + 1) + "-" + AppUtils.getInstance().twoDigits(day);    
		resetTabColors();
		if(!laterMode){  
			leftTabButton.setTextColor(Color.WHITE);
		}else{
			rightTabButton.setTextColor(Color.WHITE);			
		}
              
		movieListView.setOnItemClickListener(this);
		leftTabButton.setOnClickListener(this);
		rightTabButton.setOnClickListener(this);
		movieListView.setOnRefreshListener(new MovieRefreshListener(this)); 
	 	movieListView.setOnScrollListener(new PagingScrollListener(this));
 
	}
		
	  /**
	   * Stores scrollPos under the key of the tab now showing, so each tab reloads at its own
	   * position.
	   */
	  final void saveScrollPos(){  
          if (laterMode)                             	  
		    putPrefInt(laterKey, scrollPos);   	  
          else
		    putPrefInt(currentKey, scrollPos);    	
      }	      
	  
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		 LinearLayout curView = (LinearLayout)view;	
		 switch ( parent.getId()) {	    
		  case R.id.movielist1:   
			   openMovieInfo(curView);
	  	       break;         
	      }

	}
	/**
	 * 根据影片详情
	 * @param listView
	 */
	private void openMovieInfo(LinearLayout listView){
		// Reads the movie back from the text views that getView filled, not from movieList, and
		// passes it to MovieInfoActivity along with city and date.
		Bundle bundle=new Bundle();		
		
		TextView movieid=(TextView)listView.getChildAt(0).findViewById(R.id.movieid);
		TextView moviename=(TextView)listView.getChildAt(0).findViewById(R.id.moviename);
		TextView movierate=(TextView)listView.getChildAt(0).findViewById(R.id.movierate);
		TextView movieimg=(TextView)listView.getChildAt(0).findViewById(R.id.movieimgpath);
		TextView movietype=(TextView)listView.getChildAt(0).findViewById(R.id.movietype);
		TextView moviedir=(TextView)listView.getChildAt(0).findViewById(R.id.moviedir);
		TextView movieact=(TextView)listView.getChildAt(0).findViewById(R.id.movieact);
		TextView moviecinema=(TextView)listView.getChildAt(0).findViewById(R.id.moviecinema);
		TextView moviedur=(TextView)listView.getChildAt(0).findViewById(R.id.moviedur);
		TextView moviebigimg=(TextView)listView.getChildAt(0).findViewById(R.id.movielargeimgpath);
		TextView waitday =(TextView)listView.getChildAt(0).findViewById(R.id.waitday);
		TextView movierelease =(TextView)listView.getChildAt(0).findViewById(R.id.movierelease);
		TextView videomd5= (TextView)listView.getChildAt(0).findViewById(R.id.videomd5);
		TextView is3d= (TextView)listView.getChildAt(0).findViewById(R.id.is3d);	
		
		
	    bundle.putString("type", "modMovie");
	    bundle.putString("city", this.city);              	
	    bundle.putString("date", this.date);                	
	    bundle.putString("movieid", movieid.getText().toString());
	    bundle.putString("moviename", moviename.getText().toString());
	    bundle.putString("movierate", movierate.getText().toString());   
	    bundle.putString("movieimg", movieimg.getText().toString());
	    bundle.putString("movietype", movietype.getText().toString()); 
	    bundle.putString("moviedir", moviedir.getText().toString()); 
	    bundle.putString("movieact", movieact.getText().toString());
	    bundle.putString("moviecinema", moviecinema.getText().toString()); 
	    bundle.putString("moviedur", moviedur.getText().toString()); 
	    bundle.putString("largeimg", moviebigimg.getText().toString());
	    // diffday is recovered from the shown days-left text by parseDistanceCode, not taken from
	    // the item map.
	    bundle.putInt("diffday", AppUtils.getInstance().parseDistanceCode(waitday.getText().toString())); 	    
	    bundle.putString("releasedate", movierelease.getText().toString()); 
	    bundle.putString("videoname", videomd5.getText().toString()); 
	    bundle.putString("is3d", is3d.getText().toString());       
	    startActivityWithExtras(MovieInfoActivity.class,bundle);
	}
	
	@Override
	public void onClick(View view) {		 
		switch (view.getId()) {
		case R.id.top_btn_left: 
			resetTabColors();
			leftTabButton.setTextColor(Color.WHITE);
			putPrefInt(tabKey, 0); 
			// A reload happens only when the tab actually changes: the scroll position of the tab
			// being left is saved, the list is emptied on screen, and the new mode loads.
			if(laterMode){	
				laterMode = false;
				laterScrollPos=scrollPos;
				movieList = new ArrayList();  
				movieAdapter.setItems(movieList);
				// laterMode was just set to false, so this records the current-movies update time.
				movieListView.refreshComplete(true,laterMode?"updtimeLaterMovie":"updtimeMovie");
				reloadMovies();		
			}  
			break;
		case R.id.top_btn_right:
			resetTabColors();
			rightTabButton.setTextColor(Color.WHITE); 
		    putPrefInt(tabKey, 1); 
			if(!laterMode){
				laterMode = true;
				currentScrollPos=scrollPos;
			    movieList = new ArrayList(); 
			    movieAdapter.setItems(movieList);
			    movieListView.refreshComplete(true,laterMode?"updtimeLaterMovie":"updtimeMovie");
				reloadMovies();	
			}
			break;	
			
		// The refresh control reloads the active tab without emptying the shown list first.
		case R.id.rl_load_refresh:  
			reloadMovies();		 
			break;	
	    }   
	}
    
  	private void resetTabColors() {
    	leftTabButton.setTextColor(Color.GRAY);
    	rightTabButton.setTextColor(Color.GRAY);
    }
	
  
 
	/**
	 * synchronized because urlBuilder is one shared buffer, used both from fetchMovies on the
	 * worker thread and from onLoadResult.
	 */
	synchronized String buildUrl( int pageNo) {
		// Emptied first so the shared buffer holds only this URL. fetchMovies uses the returned
		// string.
		urlBuilder.delete(0, urlBuilder.length());  
			 // Both tabs send the same city and date; only the requested page differs.
			 if (laterMode){                                                                  
                  urlBuilder.append("http://www.cityguide.example/latermovie.html?city="
          				+ encodeJson(city) + "&date="+encodeJson(date));	   
			 }
			 else
		      urlBuilder.append("http://www.cityguide.example/movie.html?city="
							+ encodeJson(city) + "&date="+encodeJson(date));	
		 
		   return urlBuilder.toString();
	}
	  
	 
	/**
	 * Runs on the worker thread under loadLock. For city 广州 in the later tab the key is rt_m, then
	 * 广州, then the date, then Y, and onLoadResult reuses that key for its follow-up request.
	 */
	private void fetchMovies() throws NetException, ApiException {
		// cache key: movie prefix, city, date and the later-movies flag
		cacheKey =new StringBuilder("rt_m").append(city)
                .append(date).append(laterMode?"Y":"N").toString();		
	    // The returned URL is kept locally and read by the next line.
	    String url = buildUrl(1);	
        // The get() result of the cache reference is taken as the response text and parsed
        // straight away.
        responseHtml =(String) this.getCacheRef(this.cacheKey,url, true).get();        
	    parseMovies(responseHtml);	
	} 	
	  
 	void parseMovies(String response){
 	    
 	    // On a first load the list is replaced, so rows from the other tab or city are not kept;
 	    // otherwise addMovies works on the existing list.
 	    if(firstLoad)
 	        movieList= new ArrayList();
 	    
 		movieStore.addMovies(response, movieList,laterMode);
	    	 
    }	
 	
	/**
	 * Hands the current movieList to the adapter, which then redraws.
	 */
	private void refreshAdapter(){
		movieAdapter.setItems(movieList); 
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// An empty city skips the check; a city changed in preferences since the last load empties
		// the list and reloads.
		if (!city.equals("") && !city.equals(getPrefString("city", "广州"))) {
			city = getPrefString("city", "广州");
			movieList = new ArrayList();
			reloadMovies();

		}
 
	   // When preference 1 has changed since the last resume, the adapter is handed the list again
	   // so its rows redraw.
	   if(lastSettingFlag!=AppUtils.getInstance().getPrefBoolean("1",true))
		   movieAdapter.setItems(movieList);   
	   lastSettingFlag =AppUtils.getInstance().getPrefBoolean("1",true); 	   
	   // Uses the same image size as onCreate and restarts the loading that onPause paused.
	   imageLoader.setImageSize(85,110);		
	   imageLoader.setPauseWork(false);
	   movieAdapter.notifyDataSetChanged();
	    
    } 
	
	@Override
	public void onPause() {	 		
		super.onPause();  
		imageLoader.setPauseWork(true);
	}
	
	@Override
	public void onDestroy() {	 
		super.onDestroy();
		putPrefInt(laterKey, 0);    
		putPrefInt(currentKey, 0);  
		putPrefInt(tabKey, 0);     	
		loadTask.cancel(true);
	}
		
	private class MovieLoadTask extends BackgroundTask {		
 	
		@Override	
	    protected Integer doInBackground(Object... params) {
			try{
				synchronized (loadLock) {
					// A task replaced by a newer one leaves the shared list alone.
					if (loadTask != this) return -1;
					fetchMovies(); 
				}
			}catch (NetException e) {
				return -1;			
			} catch (ApiException e) {
				return -1;
			}	
			return 0;
		}		 
		
		@Override
		protected void onPostExecute(Object result) {
			onLoadResult( (Integer) result);
		}
		
	    protected void onLoadResult(Integer result) {
		  if (result == 0){ 
			  refreshAdapter();
		      movieListView.setListAdapter( movieAdapter);
		      movieListView.refreshComplete(true,laterMode?"updtimeLaterMovie":"updtimeMovie");
		      // Moves to the saved position for the active tab and stores that position again
		      // under the tab's key.
		      if(laterMode){ 
		    	  movieListView.setSelection(laterScrollPos);	
		    	  putPrefInt(laterKey, laterScrollPos);    
		      }  else { 
		    	  movieListView.setSelection(currentScrollPos);
		    	  putPrefInt(currentKey, currentScrollPos); 
		      }	
		      hideRefresh();
		      // After the data is shown, the same key and URL are queued with RequestExecutor, and
		      // responseListener receives that result.
		      RequestExecutor.getInstance().enqueueRequest(cacheKey, buildUrl( 1), false, responseListener); 
		  }  else {	  
			  showRefreshError(getString(R.string.error_server_down));				 
		  }  
	   }	
		
		
		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}
		
		
	}	
	
	  
	/**
	 * Receives the result of the request queued in onLoadResult; it is built with this fragment.
	 */
	RequestExecutor.RequestListener responseListener = new MovieLoadCallback(this);	  
  
     
  
  }
