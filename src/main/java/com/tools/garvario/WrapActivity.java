/*
 * Turns an incoming link into a detail screen. onCreate reads the link from the "passurl" extra or
 * else from the intent's data Uri, keeps its id, type and other query values in fields, and builds
 * a request URL for that type. initEmpty then runs a DataLoadTask whose fetchResponse fills
 * responseBody. When the load reports 0, onTaskResult calls the open method matching type, which
 * parses responseBody and passes the first entry in a Bundle to a detail activity, and this
 * activity then finishes. On failure it shows an error and stays open.
 */
package com.tools.garvario;

import android.net.Uri;
import android.os.Bundle;

import com.garvario.destticket.DestTicketInfoActivity;
import com.garvario.discount.GrouponTabActivity;
import com.garvario.detail.LexInfoActivity;
import com.garvario.detail.MovieInfoActivity;
import com.garvario.detail.PerformanceInfoActivity;
import com.garvario.life.LifeItemDetailActivity;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.GroupBuyService;
import com.garvario.service.LifeDataSource;
import com.garvario.service.LifeServiceData;
import com.garvario.service.ScenicTicketService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import android.util.Base64;
import com.garvario.util.TaskManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The fields are written in onCreate and read later by the background task and the open methods,
 * so together they hold the state of one link.
 */
public class WrapActivity extends BaseActivity { 

	private String itemId = "";
	private String type = "";
	private String city = "";
	private String date = "";
	private String url = "";
	private String passUrl = ""; 
	private String lateMovieFlag = "";
	private Uri uri;
	private String yPos = "";
	private String xPos = "";
	private String latitudeText = "";
	private String longitudeText = "";
	private String cacheKey = "";
	/**
	 * Raw map of visit history read from preferences in openLifeDetail. It stays null until a life
	 * link loads.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap historyCache = null;

	/**
	 * This first task is never executed, because initEmpty replaces it before calling execute.
	 */
	private BackgroundTask currentTask = new DataLoadTask();

	/**
	 * Cancels the current task only when it reports RUNNING, then always starts a new
	 * DataLoadTask. A repeated call therefore asks the earlier load to stop before starting
	 * another.
	 */
	private void initEmpty() {
		if (currentTask != null && currentTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			currentTask.cancel(true);
		}
		currentTask = new DataLoadTask();
		currentTask.execute();
	}
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrap);
		initRefreshView();
		// Shows the processing message while the load runs.
		showRefresh(getString(R.string.processmsg));

		// With no extras at all, passUrl stays "", which sends the code down the data-Uri branch
		// below.
		if (getIntent().getExtras()!=null)
			passUrl = urlEncode(getIntent().getExtras().getString("passurl"));
 
		// A passurl link names its item by "uid", while a link arriving as intent data uses "vid".
		// Both then share the "type" query value.
		if (!"".equals(passUrl)) {
			uri = Uri.parse(passUrl);
			itemId = urlEncode(uri.getQueryParameter("uid"));
		} else {
			uri = getIntent().getData();
			itemId = urlEncode(uri.getQueryParameter("vid"));
		}
		type = urlEncode(uri.getQueryParameter("type"));
		if (type.equals("movie")) {
			city = urlEncode(uri.getQueryParameter("city"));
			date = urlEncode(uri.getQueryParameter("moviedate"));
			lateMovieFlag = urlEncode(uri.getQueryParameter("isLateMovie"));

		}
		// For passurl links these reads overwrite the movie branch, so date now comes from "date"
		// instead of "moviedate". For example, a passurl with date=A and moviedate=B ends with
		// date A. xpos and ypos are read only here, so a map link arriving as intent data leaves
		// them empty.
		if (!"".equals(passUrl)) {
			city = urlEncode(uri.getQueryParameter("city"));
			date = urlEncode(uri.getQueryParameter("date"));
			lateMovieFlag = urlEncode(uri.getQueryParameter("isLateMovie"));
			xPos = urlEncode(uri.getQueryParameter("xpos"));
			yPos = urlEncode(uri.getQueryParameter("ypos"));
		}
		if (type.equals("movie")) {
			// Only an isLateMovie value of "1" picks the later-movie page; any other value,
			// including empty, picks the normal movie page.
			if (lateMovieFlag.equals("1"))
				url = "http://www.citylife.example/latermovie.html?movieid="
						+ urlEncode(itemId) + "&city=" + urlEncode(city)
						+ "&date=" + urlEncode(date);
			else
				url = "http://www.citylife.example/movie.html?movieid="
						+ urlEncode(itemId) + "&city=" + urlEncode(city)
						+ "&date=" + urlEncode(date);

		} else if (type.equals("life")) {
			// The history key is the saved "city" preference, or the default city when none is
			// saved, followed by a fixed suffix. openLifeDetail reads history under this key.
			cacheKey = AppUtils.getInstance().getPrefString("city", "广州")
					+ "hisLife1.2.6";
			
			url = "http://www.citylife.example/mobLifeZS.html?uid="
					+ urlEncode(itemId);
		} else if (type.equals("ticket")) {
			url = "http://www.citylife.example/ticket.html?sceneryid="
					+ urlEncode(itemId);
		} else if (type.equals("groupon")) {
			url = "http://www.citylife.example/mobTuan.html?uid="
					+ urlEncode(itemId);
		} else if (type.equals("map")) {
			// The x parameter carries yPos and the y parameter carries xPos, in that order.
			url = "http://api.map.baidu.com/ag/coord/convert?from=2&to=4&x="
					+ urlEncode(yPos) + "&&y=" + urlEncode(xPos); 
		} else if (type.equals("cityactivity")) {
			url = "http://www.citylife.example/mobcactivity.html?uid="
					+ urlEncode(itemId); 
		}
		else if(type.equals("performance")){
			url = "http://www.citylife.example/per2.html?flag=N&uid="+ urlEncode(itemId); 
			 
		}

		// Runs last so the load sees url, type and itemId already set. A type matching no branch
		// leaves url empty, still loads, and on success finishes without opening anything.
		initEmpty();
	}

	/**
	 * The cache key is type followed by itemId; for example, "ticket" and "88" give "ticket88".
	 * The result is cast to String, and NetException or ApiException pass up to doInBackground.
	 */
	private void fetchResponse() throws NetException, ApiException {
		responseBody = (String) this
				.getCachedRefNoCache(type + itemId, url, true).get();
	}

	private class DataLoadTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			// The result of doInBackground is cast back to Integer: 0 for a loaded body and -1 for
			// a network or API failure.
			onTaskResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Only NetException and ApiException become -1; any other exception is not caught
			// here.
			try {
				fetchResponse();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}
			return 0;
		}

		protected void onTaskResult(Integer num) {
			// On success, finish() follows whichever open method ran. It runs even when that
			// method parsed no entry and started nothing, so this screen never stays up after a
			// good load.
			if (num == 0) {
				// 电影
				if (type.equals("movie")) {
					openMovieInfo();
				} else if (type.equals("life")) {
					openLifeDetail();
				} else if (type.equals("ticket")) {
					openTicketInfo();
				} else if (type.equals("groupon")) {
					openGrouponInfo();
				} else if (type.equals("map")) {
					openMapView();
				} else if (type.equals("cityactivity")) {
					openLexInfo();
				}
				else if (type.equals("performance")) {
					openPerformanceInfo();
				}
				finish();
			} else {
				// On -1 the activity is not finished, and the server-down message is shown in the
				// refresh view.
				showRefreshError(getString(R.string.error_server_down));
			}

		}
	}

	/**
	 * Written by fetchResponse inside the task and parsed by each open method. It stays null until
	 * a load succeeds.
	 */
	private String responseBody;

	/**
	 * Parses responseBody using the late-movie flag as a boolean. It forwards only the first
	 * movie, together with the city, date and id taken from the link.
	 */
	private void openMovieInfo() {
		LifeServiceData lifeServiceData = LifeServiceData.getInstance();
		List<HashMap<String, Object>> movies = new ArrayList<HashMap<String, Object>>();
		lifeServiceData.addMovies(responseBody, movies,
				lateMovieFlag.equals("1"));
		if (movies.size() != 0 && movies != null) {
			Bundle bundle = new Bundle();
			HashMap<String, Object> movie = movies.get(0);
			bundle.putString("city", city);
			bundle.putString("date", date);
			bundle.putString("movieid", itemId);
			bundle.putString("moviename", toStr(movie.get("moviename")));
			bundle.putString("movierate", toStr(movie.get("rate")));
			bundle.putString("movieimg", toStr(movie.get("imagepath")));
			bundle.putString("movietype", toStr(movie.get("movietype")));
			bundle.putString("moviedir", toStr(movie.get("director")));
			bundle.putString("movieact", toStr(movie.get("actors")));
			bundle.putString("moviecinema",
					toStr(movie.get("totalcinema")));
			bundle.putString("moviedur", toStr(movie.get("moviedur")));
			bundle.putString("largeimg", toStr(movie.get("largeimg")));
			bundle.putString("videoname", toStr(movie.get("videoname")));
			// diffday is converted by parseDistanceCode into the int the detail screen receives.
			bundle.putInt(
					"diffday",
					AppUtils.getInstance().parseDistanceCode(
							toStr(movie.get("diffday"))));
			startActivityNew(MovieInfoActivity.class, bundle);

		}

	}

	private void openLifeDetail() {
		LifeDataSource lifeDataSource = LifeDataSource.getInstance();
		List<HashMap<String, Object>> shopInfoList = new ArrayList<HashMap<String, Object>>();
		lifeDataSource.fillShopInfoList(
				responseBody, shopInfoList, "");
		if (shopInfoList.size() != 0 && shopInfoList != null) {
			HashMap<String, Object> infoList = shopInfoList.get(0);
			Bundle bundle = new Bundle();
			AppUtils.getInstance().putShopExtras(bundle, infoList);
			// History map stored under cacheKey. When it is null, no history is written, but the
			// detail screen still opens.
			historyCache = getPrefMap(cacheKey);

			if (historyCache != null) {
				// Stamps the visit with a formatted date and a timestamp before storing it.
				infoList.put("hisdate",
						AppUtils.getInstance().formatDate(new Date()));
				infoList.put("histimestamp",
						AppUtils.getInstance().currentTimeMillis());
				// Entries are keyed by shoplink, so visiting the same shop again replaces its
				// earlier record instead of adding another one.
				historyCache.remove(toStr(infoList.get("shoplink")));
				historyCache.put(toStr(infoList.get("shoplink")), infoList);
				// The key is rebuilt from the current city preference in the same way as cacheKey,
				// so the two match unless that preference changed in between.
				TaskManager
						.getInstance()
						.submitMap(
								historyCache,
								AppUtils.getInstance().getPrefString("city",
										"广州") + "hisLife1.2.6");
			}
			// promote is copied from the launching intent's own extra.
			bundle.putString("promote",
					urlEncode(getIntent().getStringExtra("promote")));
			bundle.putString("miles", toStr(infoList.get("shopdist")));
			bundle.putString("rootname", "");
			bundle.putString("hdbar", "N");
			startActivityNew(LifeItemDetailActivity.class, bundle);

		}

	}
	/**
	 * Parses performances and passes the first one, through putPerformanceExtras, to
	 * PerformanceInfoActivity.
	 */
	private void openPerformanceInfo() {
		List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();

		LifeServiceData.getInstance().addPerformances(responseBody, infoList);
		if (infoList.size() != 0 && infoList != null) {
			HashMap<String, Object> lexInfo = infoList.get(0);
			Bundle bundle = new Bundle();
			AppUtils.getInstance().putPerformanceExtras(bundle, lexInfo);
			startActivityNew(PerformanceInfoActivity.class, bundle);
		}
	}

	/**
	 * cityactivity links are parsed with the group-buy parser and then opened as LexInfoActivity.
	 */
	private void openLexInfo() {
		List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();

		LifeServiceData.getInstance().addGroupBuys(responseBody, infoList);
		if (infoList.size() != 0 && infoList != null) {
			HashMap<String, Object> lexInfo = infoList.get(0);
			Bundle bundle = new Bundle();
			AppUtils.getInstance().putActivityExtras(bundle, lexInfo);
			startActivityNew(LexInfoActivity.class, bundle);
		}
	}

	/**
	 * Copies the first destination's fields by name and sets hdbar to "N", as openLifeDetail does.
	 */
	private void openTicketInfo() {
		ScenicTicketService scenicTicketService = ScenicTicketService
				.getInstance();
		List<HashMap<String, Object>> ticketInfoList = new ArrayList<HashMap<String, Object>>();
		scenicTicketService.getDestinations(responseBody,
				ticketInfoList);

		if (ticketInfoList.size() != 0 && ticketInfoList != null) {
			Bundle bundle = new Bundle();
			HashMap<String, Object> infoList = ticketInfoList.get(0);
			bundle.putString("bestprice", toStr(infoList.get("bestprice")));
			bundle.putString("destname", toStr(infoList.get("destname")));
			bundle.putString("address", toStr(infoList.get("address")));
			bundle.putString("destdesc", toStr(infoList.get("destdesc")));
			bundle.putString("sceneryid", toStr(infoList.get("sceneryid")));
			bundle.putString("traffic", toStr(infoList.get("traffic")));
			bundle.putString("bxpos", toStr(infoList.get("bxpos")));
			bundle.putString("bypos", toStr(infoList.get("bypos")));
			bundle.putString("imgname", toStr(infoList.get("imgname")));
			bundle.putString("grade", toStr(infoList.get("grade")));
			bundle.putString("hdbar", "N");
			startActivityNew(DestTicketInfoActivity.class, bundle);
		}
	}

	private void openGrouponInfo() {
		GroupBuyService groupBuyService = GroupBuyService.getInstance();
		List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();

		groupBuyService.getGroupBuyDetails(responseBody, infoList);
		if (infoList.size() != 0 && infoList != null) {
			Bundle bundle = new Bundle();
			HashMap<String, Object> map = infoList.get(0);
			// The deal's id, images, site and refund fields, which the detail tab reads, come along too.
			AppUtils.getInstance().putGrouponExtras(map, bundle, "", "");
			// imgname is forwarded under the key gimgpath, and rootname is forced to empty.
			bundle.putString("title", toStr(map.get("title")));
			bundle.putString("enddate", toStr(map.get("enddate")));
			bundle.putString("tuandesc", toStr(map.get("tuandesc")));
			bundle.putString("tips", toStr(map.get("tips")));
			bundle.putString("price", toStr(map.get("price")));
			bundle.putString("value", toStr(map.get("value")));
			bundle.putString("gimgpath", toStr(map.get("imgname")));
			bundle.putString("dealmoburl", toStr(map.get("dealmoburl")));
			bundle.putString("ssubtype", toStr(map.get("ssubtype")));
			bundle.putString("shopname", toStr(map.get("shopname")));
			bundle.putString("quantitysold",
					toStr(map.get("quantitysold")));
			bundle.putString("discountper",
					toStr(map.get("discountper")));
			bundle.putString("rootname", "");
			startActivityNew(GrouponTabActivity.class, bundle);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the running load to stop when the activity goes away.
		currentTask.cancel(true);
	}

	private void openMapView(){
		Bundle bundle = new Bundle();
		// The last "y" and "x" values in the body are taken, stripped of quotes and prefixes, then
		// decoded with Base64 before parsing.
		latitudeText = AppUtils.getInstance().lastMatch(
				responseBody, "\"y\":\"(.*?)\"").replace("\"", "").replace("y:", "");
		
		longitudeText = AppUtils.getInstance().lastMatch(
				responseBody, "\"x\":\"(.*?)\"").replace("\"", "").replace("x:", "");
		 
		 	latitudeText= new String(Base64.decode(latitudeText.getBytes(), Base64.DEFAULT));
		 	
		 	longitudeText= new String(Base64.decode(longitudeText.getBytes(), Base64.DEFAULT));
		 	  
		bundle.putString("shopname", "");
		// Both values are scaled by 1E6 and truncated to int; for example, 23.1291 becomes
		// 23129100. bxpos gets the decoded "y" value and bypos the decoded "x" value.
		bundle.putInt("bxpos", (int)( AppUtils.getInstance().toDouble(latitudeText) * 1E6));
		bundle.putInt("bypos", (int)( AppUtils.getInstance().toDouble(longitudeText) * 1E6));
		// Started for a result, though onTaskResult finishes this activity right after it returns.
		startActivityWithResult(MapViewActivity.class, bundle);
		
	}
}
