/*
 * Walks one shop's detail screen opened from the food list: once its replies arrive it shows 7
 * comments, 2 groupons, the shop name and a friend's post. The groupon link opens a list of the
 * two deals, and the error link's dialog sends a correction. A pause and resume must keep the
 * pictures and the comment count, and the comment link must pass the total of 7 on to
 * CommentActivity.
 */
package com.garvario.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvario.discount.GrouponActivity;
import com.tools.garvario.CommentActivity;
import com.tools.garvario.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LifeItemDetailActivityTest {

	@Before
	public void located() throws Exception {
		LifeTestSupport.locatedInGuangzhou();
	}

	@Test
	public void shopDetailShowsCommentsGrouponsAndTakesACorrection() throws Exception {
		LifeItemActivity list = LifeTestSupport.foodList();
		Intent intent = LifeTestSupport.openFirstShop(list);
		ActivityController<LifeItemDetailActivity> controller = Robolectric.buildActivity(LifeItemDetailActivity.class, intent).setup();
		LifeItemDetailActivity detail = controller.get();
		final TextView more = detail.findViewById(R.id.prevcommmore);
		// Waits because the comment count is only filled in after setup returns.
		LifeTestSupport.waitFor(() -> more.getText().toString().contains("7"));
		assertEquals("该商家有(2)条团购", ((TextView) detail.findViewById(R.id.groupon)).getText().toString());
		assertEquals("点都德(聚福楼)", ((TextView) detail.findViewById(R.id.shopname)).getText().toString());
		// A friend's post about this shop.
		LifeTestSupport.waitFor(() -> "这家店的早茶很好吃".equals(((TextView) detail.findViewById(R.id.ucomm)).getText().toString()));
		// The groupon link lists the two deals.
		detail.findViewById(R.id.ll_5).performClick();
		ListView deals = Robolectric.buildActivity(GrouponActivity.class, LifeTestSupport.nextStarted()).setup().get()
				.findViewById(R.id.g_list_item_sub);
		// The adapter's count includes header and footer rows, which are subtracted so that only
		// the deals are counted.
		LifeTestSupport.waitFor(() -> deals.getAdapter() != null && deals.getAdapter().getCount() - deals.getHeaderViewsCount() - deals.getFooterViewsCount() == 2);

		detail.findViewById(R.id.lifeerror).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The correction dialog offers four choices; the second is picked.
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(1);
		// The toast follows the submit reply, so it is awaited rather than read at once.
		LifeTestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Coming back to the screen still shows the shop's pictures and comments.
		controller.pause().resume();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_previmgcontent).getVisibility());
		assertTrue(more.getText().toString().contains("7"));

		more.performClick();
		Intent comments = LifeTestSupport.nextStarted();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(7, comments.getIntExtra("totalcomm", 0));
	}
}
