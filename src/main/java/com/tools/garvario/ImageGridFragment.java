/*
 * Shows a paged grid of thumbnails for one movie, ticket, hotel, life, activity or groupon item,
 * chosen by the "type" intent extra. onCreate reads the intent ids and builds the image loader;
 * onCreateView wires up the grid and starts InitialLoadTask, and startLoadMore fetches later pages
 * with PageLoadTask. Both tasks call loadPageByType in doInBackground, which reads the "page"
 * preference, fetches that page's JSON and copies the parsed entries into loadedItems. On success
 * the task publishes loadedItems into the static ItemHolder.items, which the adapter reads, and
 * writes the next page number back to the preference.
 */
package com.tools.garvario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageCache.Config;
import com.garvario.net.NetException;
import com.garvario.service.ScenicTicketService;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.BackgroundTask.TaskStatus;
import com.garvario.util.AppConfig2;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseFragment;
import com.garvario.util.JsonUtil;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageGridFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Raw JSON of the last fetched page; parseResult reads the entries and page counters from it.
	 */
	private String jsonData = "";
	private String city = "";
	private String title = "";
	private String date = "";
	private String movieId = "";
	private String apiKey = "";
	private String modType = "";
	private String itemId = "";
	private String hotelId = "";
	/**
	 * Set to the movie, ticket or hotel id; the life, activity and groupon types leave it as
	 * initialised.
	 */
	private String currentId = "";
	private ScenicTicketService dataStore = ScenicTicketService.getInstance();
	private int startIndex = 0;
	private int endIndex = 0;
	/**
	 * Refreshed from the "page" preference at the start of each load; the request URL and the
	 * value stored back after success are both derived from it.
	 */
	private int currentPage = 1;
	private int mainCount = 0;
	/**
	 * Package-private, like prevPage, so classes in the same package can read the totals parsed
	 * from ppagecount and ppage.
	 */
	int pageCount = 0;
	int prevPage = 0;
	/**
	 * Filled by getSceneryImages on each parse and not cleared in this class, so parseResult
	 * copies whatever it holds after the latest page.
	 */
	private List itemList = new ArrayList();

	/**
	 * Copy of itemList built by the last parse; the load callbacks put it into ItemHolder.items.
	 */
	private ArrayList loadedItems = new ArrayList();

	/**
	 * Shared by every load method, each of which empties it first so an earlier URL never carries
	 * into the next request.
	 */
	private StringBuffer urlBuilder = new StringBuffer("");
	private ActionBar actionBar = null;
	private LinearLayout contentLayout2 = null;
	/**
	 * Set as a side effect of getSmallImageUrl to the entry last looked up.
	 */
	private Map currentItem = null;

	/**
	 * Replaced by a new instance on each run; startInitialLoad and onDestroy cancel the current
	 * one.
	 */
	private BackgroundTask initialTask = new InitialLoadTask();
	private BackgroundTask pageTask = new PageLoadTask();
	private ProgressBar loadMoreProgress;

	/**
	 * Asks a still-running initial load to cancel before creating and executing a new task object,
	 * so two initial loads do not both publish their results.
	 */
	private void startInitialLoad() {
		if (initialTask != null
				&& initialTask.getStatus() == TaskStatus.RUNNING) {
			initialTask.cancel(true);
		}
		initialTask = new InitialLoadTask();
		initialTask.execute();
	}

	private class InitialLoadTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onInitialLoaded((Integer) result);
		}

		/**
		 * Code 0 shows the black content background, publishes the parsed entries, hides the
		 * refresh indicator and advances the page preference, so after page 1 it becomes 2. Any
		 * other code leaves the preference alone and shows the server-down message, so a retry
		 * requests the same page again.
		 */
		protected void onInitialLoaded(Integer result) {
			if (result == 0) {
				contentLayout2.setBackgroundResource(R.color.black);
				ItemHolder.items = loadedItems;
				adapter.notifyDataSetChanged();
				hideRefresh();
				AppUtils.getInstance().putPrefInt("page", currentPage + 1);
			} else {
				showRefreshError(getStringRes(R.string.error_server_down));
			}
		}

		@Override
		protected void onPreExecute() {

			showRefresh(getStringRes(R.string.processmsg));
		}

		/**
		 * Network and API failures both map to -1; unlike PageLoadTask, other exceptions are not
		 * caught here.
		 */
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				loadPageByType();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Same cancel-then-replace pattern as startInitialLoad; the small progress bar shown here is
	 * hidden again by onPageLoaded whatever the outcome.
	 */
	final void startLoadMore() {

		if (pageTask != null && pageTask.getStatus() == TaskStatus.RUNNING) {
			pageTask.cancel(true);
		}
		loadMoreProgress.setVisibility(View.VISIBLE);

		pageTask = new PageLoadTask();
		pageTask.execute();
	}

	private class PageLoadTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onPageLoaded((Integer) result);
		}

		/**
		 * Failures are silent: the progress bar is hidden, but the list and the page preference
		 * stay as they were.
		 */
		protected void onPageLoaded(Integer result) {
			loadMoreProgress.setVisibility(View.GONE);
			if (result == 0) {
				ItemHolder.items = loadedItems;
				adapter.notifyDataSetChanged();
				AppUtils.getInstance().putPrefInt("page", currentPage + 1);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				loadPageByType();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			} catch (Exception e) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * The preference, not the field, is the real page cursor and defaults to 1. An unknown type
	 * matches no branch, so nothing is fetched and the calling task still reports success with
	 * whatever loadedItems already holds.
	 */
	private void loadPageByType() throws NetException, ApiException {
		currentPage = AppUtils.getInstance().getPrefInt("page", 1);
		if (modType.equals("modMovie")) {
			loadMoviePage();

		} else if (modType.equals("modTicket")) {

			loadTicketPage();

		} else if (modType.equals("modHotel")) {
			loadHotelPage();
		} else if (modType.equals("modLife")) {
			loadLifePage();
		}

		else if (modType.equals("modAct")) {

			loadActivityPage();
		} else if (modType.equals("modGroupon")) {
			loadGrouponPage();
		}
	}

	/**
	 * Every known type hands the JSON and itemList to getSceneryImages in the same way; then
	 * maincnt, ppagecount and ppage are read as integers, and a fresh list holding every entry of
	 * itemList becomes loadedItems, which the adapter sees only after the task publishes it.
	 */
	private void parseResult() {
		if (modType.equals("modMovie")) {
			dataStore.getSceneryImages(jsonData, itemList);
		} else if (modType.equals("modTicket")) {
			dataStore.getSceneryImages(jsonData, itemList);
		} else if (modType.equals("modHotel")) {
			dataStore.getSceneryImages(jsonData, itemList);
		} else if (modType.equals("modLife")) {
			dataStore.getSceneryImages(jsonData, itemList);
		} else if (modType.equals("modAct")) {
			dataStore.getSceneryImages(jsonData, itemList);
		} else if (modType.equals("modGroupon")) {
			dataStore.getSceneryImages(jsonData, itemList);
		}

		mainCount = AppUtils.getInstance().toInt(
				JsonUtil.getInstance().getValue(jsonData, "maincnt"));
		pageCount = AppUtils.getInstance().toInt(
				JsonUtil.getInstance().getValue(jsonData, "ppagecount"));
		prevPage = AppUtils.getInstance().toInt(
				JsonUtil.getInstance().getValue(jsonData, "ppage"));
		ArrayList items = new ArrayList();
		for (int i = 0; i < itemList.size(); i++) {
			Map item = (Map) itemList.get(i);
			items.add(item);
		}
		loadedItems = items;
	}

	/**
	 * The uniqueid is "aci_" plus itemId, followed by the page and an sa flag that is empty for
	 * page 1 or lower and "next" otherwise; for example, page 3 gives ppage=3&sa=next.
	 */
	private void loadActivityPage() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.lifeguide.example/mobimg.html?uniqueid=")
				.append("aci_" + itemId
						+ "&ppage="
						+ currentPage
						+ "&sa="
						+ (currentPage <= 1 ? "" : "next"));
		jsonData = (String) getCacheRef(apiKey, urlBuilder.toString(), true)
				.get();
		parseResult();
	}

	/**
	 * Same request shape as loadActivityPage, keyed by "hi_" plus hotelId.
	 */
	private void loadHotelPage() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.lifeguide.example/mobimg.html?uniqueid=")
				.append("hi_" + hotelId
						+ "&ppage="
						+ currentPage
						+ "&sa="
						+ (currentPage <= 1 ? "" : "next"));
		jsonData = (String) getCacheRef(apiKey, urlBuilder.toString(), true)
				.get();
		parseResult();
	}

	/**
	 * Keyed by "mvi_" plus movieId; city and date, though read from the intent, are not sent.
	 */
	private void loadMoviePage() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.lifeguide.example/mobimg.html?uniqueid=")
				.append("mvi_" + movieId
						+ "&ppage="
						+ currentPage
						+ "&sa="
						+ (currentPage <= 1 ? "" : "next"));
		jsonData = (String) getCacheRef(apiKey, urlBuilder.toString(), true)
				.get();
		parseResult();

	}

	/**
	 * Ticket requests send itemId with no prefix.
	 */
	private void loadTicketPage() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.lifeguide.example/mobimg.html?uniqueid=")
				.append(itemId
						+ "&ppage="
						+ currentPage
						+ "&sa="
						+ (currentPage <= 1 ? "" : "next"));
		jsonData = (String) getCacheRef(apiKey, urlBuilder.toString(), true)
				.get();
		parseResult();
	}

	/**
	 * Uses the "gpi_" prefix on itemId, which for this type holds the sceneryid extra.
	 */
	private void loadGrouponPage() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.lifeguide.example/mobimg.html?uniqueid=")
				.append("gpi_" + itemId
						+ "&ppage="
						+ currentPage
						+ "&sa="
						+ (currentPage <= 1 ? "" : "next"));
		jsonData = (String) getCacheRef(apiKey, urlBuilder.toString(), true)
				.get();
		parseResult();
	}

	/**
	 * The only loader that uses the life image page instead of the shared image page; itemId, from
	 * the uid extra, is sent without a prefix.
	 */
	private void loadLifePage() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.lifeguide.example/moblifeimg.html?uniqueid=")
				.append(itemId
						+ "&ppage="
						+ currentPage
						+ "&sa="
						+ (currentPage <= 1 ? "" : "next"));
		jsonData = (String) getCacheRef(apiKey, urlBuilder.toString(), true)
				.get();
		parseResult();
	}

	private static final String IMAGE_CACHE_DIR = "images";
	int thumbnailSize;
	int thumbnailSpacing;
	ImageGridAdapter adapter;
	private com.garvario.imagecache.ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Resets the page cursor so each new fragment starts at page 1, wherever an earlier grid
		// stopped.
		AppUtils.getInstance().putPrefInt("page", 1);
		thumbnailSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		thumbnailSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);

		adapter = new ImageGridAdapter(getActivity());
		// Also reads the intent, so modType, the ids and title are ready before onCreateView sets
		// the title and starts the first load.
		setupImageLoader();
	}

	private void setupImageLoader() {
		readIntentArgs();
		Config cacheParams = new Config(IMAGE_CACHE_DIR);
		// One third of the memory class in bytes; for example, a 48 MB class gives 1024*1024*48/3
		// = 16,777,216. Multiplying before dividing keeps integer division from truncating early.
		cacheParams.memoryCacheSize = 1024 * 1024
				* DeviceUtils.getMemoryClassMb(getActivity()) / 3;
		imageLoader = new com.garvario.imagecache.ImageLoader(getActivity(),
				100, 100);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, 100, 100);
		imageLoader.setImageCache(ImageCache.create(cacheParams));
	}

	/**
	 * Which extras are read depends on modType: movie reads city, movieid and date, ticket and
	 * groupon read sceneryid, hotel reads hotelpgid, and life and activity read uid; every known
	 * type also reads title, and each value passes through encodeJson.
	 */
	private void readIntentArgs() {
		modType = AppUtils.getInstance().toText(
				getActivity().getIntent().getExtras().getString("type"));
		AppConfig2.placeholder = modType;
		if (modType.equals("modMovie")) {
			city = encodeJson(getActivity().getIntent().getExtras()
					.getString("city"));
			movieId = encodeJson(getActivity().getIntent().getExtras()
					.getString("movieid"));
			date = encodeJson(getActivity().getIntent().getExtras()
					.getString("date"));
			title = encodeJson(getActivity().getIntent().getExtras()
					.getString("title"));
			currentId = movieId;
		} else if (modType.equals("modTicket")) {
			itemId = encodeJson(getActivity().getIntent().getExtras()
					.getString("sceneryid"));
			title = encodeJson(getActivity().getIntent().getExtras()
					.getString("title"));
			currentId = itemId;
		} else if (modType.equals("modHotel")) {
			hotelId = encodeJson(getActivity().getIntent().getExtras()
					.getString("hotelpgid"));
			title = encodeJson(getActivity().getIntent().getExtras()
					.getString("title"));
			currentId = hotelId;
		} else if (modType.equals("modLife")) {
			itemId = encodeJson(getActivity().getIntent().getExtras()
					.getString("uid"));
			title = encodeJson(getActivity().getIntent().getExtras()
					.getString("title"));
		} else if (modType.equals("modAct")) {
			itemId = encodeJson(getActivity().getIntent().getExtras()
					.getString("uid"));
			title = encodeJson(getActivity().getIntent().getExtras()
					.getString("title"));
		} else if (modType.equals("modGroupon")) {
			itemId = encodeJson(getActivity().getIntent().getExtras()
					.getString("sceneryid"));
			title = encodeJson(getActivity().getIntent().getExtras()
					.getString("title"));
		}
	}

	RelativeLayout loadMoreLayout;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_grid_fragment,
				container, false);
		final GridView mGridView = (GridView) v.findViewById(R.id.gridView);

		// The refresh view has to exist before the first load starts, since InitialLoadTask shows
		// and hides it.
		this.initRefreshView(v, inflater);
		mGridView.setAdapter(adapter);
		actionBar = (ActionBar) v.findViewById(R.id.actionbar);
		contentLayout2 = (LinearLayout) v.findViewById(R.id.ll1);
		actionBar.setTitle(title + "图片");
		actionBar.setHomeAction(new BackClickListener());
		loadMoreLayout = (RelativeLayout) v.findViewById(R.id.rl_load_more);
		loadMoreProgress = (ProgressBar) v.findViewById(R.id.rectangleProgressBar);

		// Started only after contentLayout2 and loadMoreProgress have been found, because the task
		// callbacks use them.
		startInitialLoad();
		loadMoreLayout.setOnClickListener(this);
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ColumnCountLayoutListener(this, mGridView));
		mGridView.setOnItemClickListener(this);

		mGridView.setOnScrollListener(new LoadMoreScrollListener(this));
		return v;
	}

	public class BackClickListener implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return R.drawable.icon_back;
		}

		@Override
		public void performAction(View v) {
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Image work is paused in onPause and resumed here, and the grid is redrawn on return.
		imageLoader.setPauseWork(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		imageLoader.setPauseWork(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After a load, ItemHolder.items is the same list object as loadedItems, so this clears
		// both before both tasks are cancelled.
		ItemHolder.items.clear();
		initialTask.cancel(true);
		pageTask.cancel(true);
	}

	@Override
	public void onItemClick(AdapterView parentView, View clickView,
			int position, long id) {

		// The id is the entry index with header rows removed (see getItemId), so the detail screen
		// gets an index into ItemHolder.items.
		final Intent i = new Intent(getActivity(), ImageDetailActivity.class);
		i.putExtra("extra_image", (int) id);
		startActivity(i);

	}

	/**
	 * Subtracts headerCount to turn an adapter position into an entry index, records that entry in
	 * currentItem and returns its smallimg value through encodeJson; with 2 headers, position 5
	 * reads entry 3.
	 */
	private String getSmallImageUrl(int i, int headerCounter) {
		if (i - headerCounter > ItemHolder.items.size()) {
			return "";
		}
		currentItem = (Map) ItemHolder.items.get(i - headerCounter);
		return encodeJson(currentItem.get("smallimg"));
	}

	/**
	 * The first headerCount positions are blank spacer views and the rest are thumbnails from
	 * ItemHolder.items, so the count is the number of entries plus headerCount.
	 */
	class ImageGridAdapter extends BaseAdapter {
		private int itemHeight = 0;
		private final Context context;

		private AbsListView.LayoutParams mImageViewLayoutParams;
		private int headerCount = 0;
		private int headerHeight = 0;
		private int columnCount = 0;

		public ImageGridAdapter(Context context) {
			super();
			this.context = context;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			TypedValue typedValue = new TypedValue();
		}

		@Override
		public int getCount() {
			return ItemHolder.items.size() + headerCount;
		}

		@Override
		public Object getItem(int position) {
			return position < headerCount ? null : getSmallImageUrl(position,
					headerCount);
		}

		@Override
		public long getItemId(int position) {
			return position < headerCount ? 0 : position - headerCount;
		}

		@Override
		public int getViewTypeCount() {

			// Type 1 is used for headers and type 0 for images, so a recycled header view never
			// reaches the image branch, where convertView is cast to ImageView.
			return 2;

		}

		@Override
		public int getItemViewType(int position) {
			return (position < headerCount ? 1 : 0);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// Header rows are plain full-width Views with a height of headerHeight.
			if (position < headerCount) {
				if (convertView == null) {

					convertView = new View(context);
				}
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, headerHeight));

				return convertView;
			}

			ImageView imageView;
			if (convertView == null) {
				imageView = new RecyclingImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(mImageViewLayoutParams);
			} else {
				imageView = (ImageView) convertView;
			}
			// A recycled cell created before the last setItemHeight still has the old height, so
			// it gets the current layout params.
			if (imageView.getLayoutParams().height != itemHeight) {
				imageView.setLayoutParams(mImageViewLayoutParams);
			}

			// Every request asks for 100 by 100 pixels, the same size the loader was built with.
			imageLoader.loadImage(getSmallImageUrl(position, headerCount),
					imageView, 100, 100, false);
			return imageView;
		}

		/**
		 * Does nothing when the height is unchanged; otherwise it builds new layout params, passes
		 * the size to the loader and redraws, so getView resizes recycled cells.
		 */
		public void setItemHeight(int height) {
			if (height == itemHeight) {
				return;
			}
			itemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, itemHeight);

			imageLoader.setImageSize(height);
			notifyDataSetChanged();
		}

		public int getColumnCount() {
			return columnCount;
		}

		public void setColumnCount(int columnCount) {
			this.columnCount = columnCount;
		}

		public void setHeaderCount(int headerCount) {
			this.headerCount = headerCount;
		}

		public int getHeaderCount() {
			return headerCount;
		}
	}
}
