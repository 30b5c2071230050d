/*
 * Loads comments one page at a time through RequestExecutor under a cache key built from the type.
 * CommentLoadListener is handed this activity, and the reply body is parsed into commentItems by
 * the parser chosen for the type. Parsing also refreshes pageCount and moves page forward.
 * CommentScrollListener calls loadNextPage again, and loadState set to 1 turns away a second
 * request while one is pending.
 */
package com.tools.garvario;

import android.os.Bundle;
import android.view.View;

import com.garvario.base.MyListView;
import com.garvario.imagecache.ImageLoader;
import com.garvario.life.CommentAdapter;
import com.garvario.service.LifeDataSource;
import com.garvario.service.LifeServiceData;
import com.garvario.service.ScenicTicketService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.JsonUtil;
import com.garvario.util.RequestExecutor;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * All comments of a shop (modLife), film, hotel, scenic spot or deal, paged from the same page the
 * detail screen reads its preview comments from: page 1 on opening, the next page when the list
 * is scrolled to its end, until the reply's ppagecount is reached.
 */
public class CommentActivity extends BaseActivity {
	boolean dataLoaded = false;
	// 1 while a page is requested, 2 once it arrived.
	int loadState = 0;
	String cacheKey = "";
	List commentItems = new ArrayList();
	int firstVisible = 0;
	int lastVisible = 0;
	CommentAdapter adapter;
	MyListView positionTracker;
	private View loadMoreView;
	private String type = "";
	private int page = 1;
	private int pageCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		// Extras must be present with a "type"; it chooses both the reply parser and the URL form.
		type = getIntent().getExtras().getString("type");
		// One key per type, e.g. "rt_commentmodHotel".
		cacheKey = "rt_comment" + type;
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getIntent().getExtras().getString("shopname"));
		actionBar.setHomeAction(new BackAction());
		ImageLoader imageLoader = new ImageLoader(this, 64, 64);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, 64, 64);
		adapter = new CommentAdapter(this, imageLoader);
		positionTracker = (MyListView) findViewById(R.id.comment_list);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		positionTracker.setListAdapter(adapter);
		positionTracker.setOnScrollListener(new CommentScrollListener(this));
		loadNextPage();
	}

	final void loadNextPage() {
		// For example, after page 3 of 3 is shown, page is 4 and 4 > 3, so no request is sent.
		if (loadState == 1 || page > pageCount)
			return;
		loadState = 1;
		// pageUrl reads the current page, so page must not be advanced before this call.
		RequestExecutor.getInstance().enqueueRequest(cacheKey, pageUrl(), true, new CommentLoadListener(this));
	}

	/**
	 * Appends the page's comments to commentItems and advances the page.
	 */
	final void showComments(String body) {
		if (type.equals("modLife"))
			LifeDataSource.getInstance().fillDescriptions(body, commentItems);
		else if (type.equals("modMovie"))
			LifeServiceData.getInstance().addMovieComments(body, commentItems);
		else
			ScenicTicketService.getInstance().getNewsList(body, commentItems);
		// The count is re-read from every reply, so the last page reached follows the server's
		// latest figure.
		pageCount = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(body, "ppagecount"));
		// Trace with ppagecount 3: after page 1, page is 2 and the footer is added; after page 2
		// nothing changes; after page 3, page is 4 and the footer is removed. With ppagecount 1,
		// the footer is never added.
		page++;
		// CommentScrollListener counts this footer: it is there while pages remain.
		if (page > pageCount)
			positionTracker.removeFooterView(loadMoreView);
		else if (page == 2)
			positionTracker.addFooterView(loadMoreView);
	}

	private String pageUrl() {
		Bundle extras = getIntent().getExtras();
		// Page 1 gives "&sa=&ppage=1" and page 2 gives "&sa=next&ppage=2".
		String sa = "&sa=" + (page <= 1 ? "" : "next") + "&ppage=" + page;
		// Any type not matched below, including "modLife", falls through to the shop-detail form
		// keyed by "shoplink".
		if (type.equals("modMovie"))
			return "http://www.lifeinfo.example/movieinfo.html?city=" + urlEncode(extras.getString("city")) + "&date="
					+ urlEncode(extras.getString("date")) + "&movieid=" + urlEncode(extras.getString("movieid")) + sa;
		if (type.equals("modHotel"))
			return "http://www.lifeinfo.example/mobhotelinfo.html?hoteluid=" + urlEncode(extras.getString("hotelpgid")) + sa;
		if (type.equals("modTicket"))
			return "http://www.lifeinfo.example/ticket2.html?sceneryid=" + urlEncode(extras.getString("sceneryid")) + sa;
		// The deal form pages with its own "page" parameter instead of the sa/ppage suffix.
		if (type.equals("modGroupon"))
			return "http://www.dealserver.example/mobTuan.html?city=nothis&type=no&siteid=" + urlEncode(extras.getString("siteid"))
					+ "&id=" + urlEncode(extras.getString("webid")) + "&page=" + page;
		return "http://www.citylife.example/mobLifeDetail.html?&uid=&shoplink=" + urlEncode(extras.getString("shoplink")) + sa;
	}
}
