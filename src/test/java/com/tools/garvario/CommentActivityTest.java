package com.tools.garvario;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AbsListView;

import com.garvario.life.LifeTestSupport;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void located() throws Exception {
		LifeTestSupport.locatedInGuangzhou();
	}

	@Test
	public void shopCommentsArePagedFromTheServer() throws Exception {
		// As the shop detail sends it (LifeItemDetailActivity, prevcommmore).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("shopname", "点都德(聚福楼)")
				.putExtra("shoplink", "shop1002").putExtra("rootname", "rt_life广州美食").putExtra("totalcomm", 7)
				.putExtra("pagecomm", 5).putExtra("type", "modLife");
		final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		LifeTestSupport.waitFor(() -> comments.adapter.getCount() == 5);
		assertEquals("早茶人很多，周末要排队半小时以上", ((Map) comments.adapter.getItem(0)).get("description"));

		// Scrolled to the end: the next page is appended; past the last page nothing more loads.
		CommentScrollListener scroll = new CommentScrollListener(comments);
		scroll.onScroll(comments.positionTracker, 2, 5, 7);
		scroll.onScrollStateChanged(comments.positionTracker, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		LifeTestSupport.waitFor(() -> comments.adapter.getCount() == 7);
		comments.loadNextPage();
		Thread.sleep(300);
		LifeTestSupport.waitFor(() -> comments.adapter.getCount() == 7);
	}
}
