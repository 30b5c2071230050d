/*
 * Shows a paged list of recommendations with images for the city held in preferences, fetched
 * through a cached request and parsed from the response text. The next page number lives in the
 * page preference: a refresh resets it to 1 and each successful fetch stores page + 1, so
 * RefreshTask and LoadMoreTask share progress through it. Each fetch fills the shared items list
 * on a background thread and reads page counts from the same response, and the UI side hands the
 * adapter a copy of items. A footer that triggers load-more is added only when there is more than
 * one page and removed on the last.
 */
package com.garvario.life;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.LifeDataSource;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class LifeSpecialActivity extends BaseActivity {

	private RelativeLayout loadMoreLayout;
	SpecialItemAdapter adapter;
	int lastPosition = 0;
	MyListView listView;

	private LinearLayout containerLayout;

	private View footerView;
	private ProgressBar progressBar;
	/**
	 * Page last fetched, re-read from preferences by fetchPage; the value stored back is this plus
	 * one.
	 */
	private int page = 1;
	private int lastPage = -1;
	/**
	 * Counts read from each response: total items, number of pages, and the page the server says
	 * it returned; pageCount and currentPage decide the footer.
	 */
	private int mainCount = 0;
	private int pageCount = 0;
	private int currentPage = 0;
	private String resultUrl = "";
	/**
	 * Cache key for getCachedRef, one per city: rt_slife followed by the city name.
	 */
	private String cacheKey = "";
	private String city = "";
	private String subType = "0";
	/**
	 * Reused by buildUrl, which empties it before each build.
	 */
	private StringBuffer urlBuilder = new StringBuffer("");
	/**
	 * Filled by the background tasks; the adapter only receives copies through refreshAdapter.
	 */
	private List items = new ArrayList();
	private ImageLoader imageFetcher;

	private ActionBar actionBar = null;
	
	/**
	 * Replaced by fresh instances before each run; their status is checked so a run still in
	 * progress can be cancelled.
	 */
	private BackgroundTask refreshTask = new RefreshTask();
	private BackgroundTask loadMoreTask = new LoadMoreTask();
	
	private void initEmpty() {

		// A refresh still running is cancelled before a new one starts, so two refreshes do not
		// clear and fill items at once; the page preference then restarts at 1.
		if (refreshTask != null
				&& refreshTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			refreshTask.cancel(true);
		}

		AppUtils.getInstance().putPrefInt("page", 1);
		refreshTask = new RefreshTask();
		refreshTask.execute();

	}

	final void startLoadMore() {

			// A tap while a load is running cancels it and hides the spinner instead of starting
			// another.
			if (loadMoreTask != null
					&& loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
				loadMoreTask.cancel(true);
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				loadMoreTask = new LoadMoreTask();
				loadMoreTask.execute();
			}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.life_special_subitem);

		city = AppUtils.getInstance().getPrefString("city", "广州");
		cacheKey = "rt_slife" + city;

		// Seeds the page preference with 1 before the first refresh reads it.
		AppUtils.getInstance().putPrefInt("page", page);
		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BackAction());
		actionBar.setTitle("吃货推荐");
		
		initImageLoader();
		initRefreshView();
		initViews();
		initEmpty();

	}

	private void refreshAdapter() {
		// Copying means later background changes to items do not alter what the list shows until
		// the next call.
		adapter.setItems(new ArrayList(items));
	}

	private void fetchPage() throws NetException, ApiException {

		// The page comes from preferences, not the field, so whatever the last successful task
		// stored decides which page is fetched.
		page = AppUtils.getInstance().getPrefInt("page", 1);
		// The response text is what lands in resultUrl, fetched under the per-city cache key.
		resultUrl = (String) getCachedRef(cacheKey, buildUrl(page), true).get();
		parseResult();

	}

	private String buildUrl(int page) {

		// Example: page 1 gives sa= and ppage=1, page 3 gives sa=next and ppage=3; subType stays 0
		// and only the city is URL-encoded.
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.citylife.example/mobLifeSpecial.html?city="
						+ urlEncode(city) + "&relspecialid=" + subType + "&speciallevel=1"
						+ "&sa=" + (page <= 1 ? "" : "next"));
		urlBuilder.append("&ppage=" + page);
		return urlBuilder.toString();

	}

	private void parseResult() {
		

		// Refresh clears items before this call while load-more does not, so on load-more the list
		// still holds earlier pages.
		LifeDataSource.getInstance().fillLifeDetailList(resultUrl, items);

		// maincnt, ppagecount and ppage are read from the same response as the items.
		mainCount = AppUtils.getInstance().toInt(
				(Object) JsonUtil.getInstance().getValue(resultUrl, "maincnt"));
		pageCount = AppUtils.getInstance().toInt(
				(Object) JsonUtil.getInstance().getValue(resultUrl, "ppagecount"));
		currentPage = AppUtils.getInstance().toInt(
				(Object) JsonUtil.getInstance().getValue(resultUrl, "ppage"));

	}

	private void initViews() {

		adapter = new SpecialItemAdapter(
				GarvarioApp.instance.getApplicationContext(), imageFetcher);

		footerView = getLayoutInflater().inflate(R.layout.load_more, null);
		containerLayout = (LinearLayout) findViewById(R.id.ll1);

		loadMoreLayout = (RelativeLayout) footerView
				.findViewById(R.id.rl_load_more);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.rectangleProgressBar);

		listView = (MyListView) this.findViewById(R.id.life_special_list);

		listView.setDivider(null);
		listView.setSelector(R.drawable.hide_listview_select);

		// Footer taps go to onClick, which routes rl_load_more to startLoadMore; scrolling is
		// handled by LifeSpecialScrollListener given this activity.
		loadMoreLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new LifeSpecialScrollListener(this));

	}	

	private void initImageLoader() {

		ImageCache.Config cacheParams = new ImageCache.Config("images");
		// a third of the memory class, in bytes
		cacheParams.memoryCacheSize = 1024 * 1024
				* DeviceUtils.getMemoryClassMb(this) / 3;

		// Images are requested at screen width + 20 by a third of screen height + 60, the same
		// size as the loading placeholder.
		imageFetcher = new ImageLoader(
				LifeSpecialActivity.this, GarvarioApp.screenWidth + 20, GarvarioApp.screenHeight / 3 + 60);
		imageFetcher.setLoadingImage(R.drawable.detail_pic_loading, GarvarioApp.screenWidth + 20,
				GarvarioApp.screenHeight / 3 + 60);
		imageFetcher.setImageCache(ImageCache.create(cacheParams));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_load_more:
			startLoadMore();
			break;
		case R.id.rl_load_refresh:
			initEmpty();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Image work is paused while the screen is in the background and resumed here; the adapter
		// is notified so rows redraw.
		imageFetcher.setPauseWork(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();

		imageFetcher.setPauseWork(true);

	}

	private class RefreshTask extends BackgroundTask<Object, Void, Integer> {
		@Override
		protected Integer doInBackground(Object... objects) {

			try {

				// Cleared so a refresh holds only the first page's results.
				items.clear();
				fetchPage();
			} catch (NetException e) {
				// Network and API failures both map to -1, which onPostExecute shows as a server
				// error.
				return -1;
			} catch (ApiException e) {
				return -1;
			}

			return 0;
		}

		@Override
		protected void onPreExecute() {

			showRefresh(getString(R.string.processmsg));

		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {

				refreshAdapter();

				// Removing first keeps the footer from being added twice across refreshes; it
				// returns only when there is more than one page.
				listView.removeFooterView(footerView);
				if (pageCount > 1) {
					listView.addFooterView(footerView);
				}
				
				listView.setListAdapter(adapter);
				
				listView.refreshComplete(true, "updtimeGroupon");
				adapter.notifyDataSetChanged();

				hideRefresh();

				// Stores the next page, so after a refresh of page 1 the following load-more asks
				// for page 2.
				AppUtils.getInstance().putPrefInt("page", page + 1);

			} else {

				showRefreshError(getString(R.string.error_server_down));

			}
		}

	}

	private class LoadMoreTask extends BackgroundTask<Object, Void, Integer> {
		@Override
		protected Integer doInBackground(Object... objects) {
			try {

				fetchPage();

			} catch (NetException e) {

				return -1;
			} catch (ApiException e) {

				return -1;
			} catch (Exception e) {
				// Unlike refresh, any other exception also yields -1.
				return -1;
			}

			return 0;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The spinner is hidden whether the load succeeded or not.
			progressBar.setVisibility(View.GONE);
			if (result == 0) {

				// When the returned page equals the page count, this was the last page and the
				// footer is removed.
				if (pageCount == currentPage) {
					listView.removeFooterView(footerView);
				}

				// Advances only on success, so a failed load asks for the same page next time.
				AppUtils.getInstance().putPrefInt("page", page + 1);

				refreshAdapter();
				adapter.notifyDataSetChanged();

			} else {

				showRefreshError(getString(R.string.error_server_down));

			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
