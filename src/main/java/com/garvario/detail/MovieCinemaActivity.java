/*
 * Shows the cinemas playing one movie in one city on one date. onCreate reads and URL-encodes the
 * city, date and movie id, and schedules two runnables to run 100 ms later. CinemaLoadTask calls
 * fetchCinemas off the UI thread, which stores the response in cinemaResponse and fills cinemaList
 * through LifeServiceData. On success, onPostExecute attaches the adapter and hides the refresh
 * view; on failure it shows a server error. The two top radio buttons and the sort dialog store a
 * sort value and re-parse the last cinemaResponse, which stays empty until a load succeeds.
 */
package com.garvario.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.service.LifeServiceData;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovieCinemaActivity extends BaseActivity {

	private LifeServiceData cinemaDataManager = LifeServiceData.getInstance();
	private String cinemaResponse = "";
	/**
	 * Cache key for the fetched page, built from the encoded city and date only; for example, city
	 * "bj" and date "d1" give "rt_mbjd1".
	 */
	private String cacheKey = "";
	private String cityCode = "";
	private String dateValue = "";
	private String movieId = "";
	String cityName = "";
	String movieName = "";
	public final String logTag = "MovieCinemaActivity";
	private List cinemaList = new ArrayList();
	private CinemaListAdapter cinemaAdapter;
	private ListView listView;
	/**
	 * Reused for every fetch and emptied at the start of fetchCinemas.
	 */
	private StringBuffer urlBuilder = new StringBuffer("");
	TextView addressView;
	private RadioButton leftButton;
	private RadioButton rightButton;
	int shortDelayMs=4000;
	int longDelayMs=3000;
	protected Handler mainHandler=new Handler();
	protected Handler delayHandler=new Handler();
	private ActionBar actionBar=null;
	/**
	 * Exists before any load so onOptionsItemSelected can read its status; initEmpty replaces it
	 * with a new instance for each reload.
	 */
	private BackgroundTask loadTask = new CinemaLoadTask();
	/**
	 * Posted on delayHandler 100 ms after initViews and removed again in onDestroy.
	 */
	Runnable reloadRunnable = new LocationRefreshTask(this);

	/**
	 * Posted on mainHandler by scheduleInitLoad and removed again in onDestroy.
	 */
	Runnable initRunnable = new LocationPollTask(this);

	/**
	 * Cancels a load that is still running before starting a new one, so one task at a time writes
	 * cinemaResponse and cinemaList. It is reached from the refresh view's click.
	 */
	final void initEmpty(){
		if(loadTask!=null&&loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new CinemaLoadTask();
		loadTask.execute(new Object[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_movie_cinema);
		actionBar = ((ActionBar) findViewById(R.id.actionbar));
		actionBar.setTitle("播放 "+getIntent().getExtras().getString("moviename")+" 的影院");
		actionBar.setHomeAction(new BackAction());
		// The extras are encoded here because fetchCinemas concatenates them straight into the
		// query string.
		cityCode = urlEncode(getIntent().getExtras().getString("city"));
		dateValue = urlEncode(getIntent().getExtras().getString("date"));
		movieId = urlEncode(getIntent().getExtras().getString("movieid"));
		cacheKey = "rt_m" + cityCode + dateValue;
		initRefreshView();
		initViews();
		// Runs last, after the views and listeners exist that the posted runnable may touch.
		scheduleInitLoad();
	}

	private void initViews() {

		listView = (ListView) findViewById(R.id.list1);
		addressView = ((TextView) findViewById(R.id.address));
		leftButton = ((RadioButton) findViewById(R.id.top_btn_left));
		rightButton = ((RadioButton) findViewById(R.id.top_btn_right));
		// Removing before posting leaves at most one pending reloadRunnable if this runs again.
		delayHandler.removeCallbacks(reloadRunnable);
		delayHandler.postDelayed(reloadRunnable,100);
		// Built on the application context and not attached to listView until the first successful
		// load.
		cinemaAdapter = new CinemaListAdapter(GarvarioApp.instance.getApplicationContext());
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftButton.setTextColor(Color.WHITE);
	}

	private void scheduleInitLoad() {
		mainHandler.removeCallbacks(initRunnable);
		mainHandler.postDelayed(initRunnable,100);
	}

	final boolean isCityChosen() {
		return !cityName.equals("");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		// Retry from the refresh view restarts the whole load.
		case R.id.rl_load_refresh:
			initEmpty();
			break;
		case R.id.top_btn_left:
			resetTabColors();
			leftButton.setTextColor(Color.WHITE);
			// The left button stores sort value "0", which is also the default that showSortDialog
			// preselects; the right button stores "1".
			promptCitySwitch("0");
			break;
		case R.id.top_btn_right:
			resetTabColors();
			rightButton.setTextColor(Color.WHITE);
			promptCitySwitch("1");
			break;
		}
	}

	private void resetTabColors() {
		// The selected tab is shown white and the other grey.
		leftButton.setTextColor(Color.GRAY);
		rightButton.setTextColor(Color.GRAY);
	}

	private void refreshAdapter() {
		cinemaAdapter.setItems(cinemaList);
	}

	private void fetchCinemas() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.showtimes.example/cinema.html?city=" + cityCode + "&date="
						+ dateValue + "&movieid=" + movieId);
		// The response is kept in a field so that sort changes can re-parse it later without
		// another request.
		cinemaResponse = (String) getCachedRefNoCache(cacheKey, urlBuilder.toString(), true).get();
		cinemaDataManager.addCinemas(cinemaResponse, cinemaList, "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 3 is the value that onOptionsItemSelected matches to open the sort dialog.
		menu.add(0, 3, 0, R.string.omenu_sort).setIcon(
				android.R.drawable.ic_menu_sort_by_size);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	// Stores the chosen sort order and rebuilds the list from the last response.
	final void promptCitySwitch(String value) {
		putStringPref("cinemaSortDefValue", value);
		// A new list replaces the one the adapter holds, so refreshAdapter must hand it over
		// again.
		cinemaList = new ArrayList();
		cinemaDataManager.addCinemas(cinemaResponse, cinemaList, "");
		refreshAdapter();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean retVal = true;
		switch (menuItem.getItemId()) {
		default:
			retVal = super.onOptionsItemSelected(menuItem);
			break;

		case 3:
			// While a load runs, the press is consumed and true is returned without opening the
			// dialog.
			if (loadTask.getStatus() != BackgroundTask.TaskStatus.RUNNING) {
				showSortDialog();
			}
			break;
		}
		return retVal;
	}

	private void showSortDialog() {
		AlertDialog.Builder dialogBuilder = DeviceUtils.createDialogBuilder(this);
		dialogBuilder.setTitle(GarvarioApp.instance.getApplicationContext().getResources()
				.getString(R.string.sorttitle));
		HashMap theHash = AppUtils.getInstance().buildMapFromArrays(R.array.cinema_sort_code, R.array.cinema_sort_value);
		// The dialog labels are the map's keys in HashMap iteration order. The stored sort value
		// is used as a position in this array to preselect an item.
		String[] theArr = (String[]) theHash.keySet().toArray(new String[theHash.size()]);
		DialogInterface.OnClickListener dialogListener = new CinemaPickerListener(this, theHash, theArr);
		dialogBuilder.setSingleChoiceItems(theArr,
				toInteger(getStringPref("cinemaSortDefValue", "0")), dialogListener);
		dialogBuilder.show();
	}

	private class CinemaLoadTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object o) {
			handleResult((Integer) o);
		}
		protected void handleResult(Integer result) {
			// Zero means success; doInBackground returns -1 for both network and API failures.
			if (result.intValue() == 0) {
				cinemaAdapter.refresh();
				refreshAdapter();
				listView.setAdapter(cinemaAdapter);
				cinemaAdapter.notifyDataSetChanged();
				// Each successful load stores sort value "0" and rebuilds the list from the fresh
				// response.
				promptCitySwitch("0");
				hideRefresh();

			} else {
				showRefreshError(getString(R.string.error_server_down));
			}

		}

		@Override
		protected void onPreExecute() {
			// The progress message is shown before the background work begins.
			MovieCinemaActivity.this.showRefresh(MovieCinemaActivity.this.getString(R.string.processmsg));
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {

				// Runs on the background thread; any NetException or ApiException becomes the
				// result -1 rather than propagating.
				fetchCinemas();
			} catch (NetException e) {
				return Integer.valueOf(-1);
			} catch (ApiException e) {
				return Integer.valueOf(-1);
			}
			return Integer.valueOf(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending reloadRunnable and initRunnable so they cannot run after the activity is destroyed.
		delayHandler.removeCallbacks(reloadRunnable);
		mainHandler.removeCallbacks(initRunnable);
	}

}
