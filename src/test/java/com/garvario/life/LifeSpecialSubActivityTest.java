/*
 * Exercises the sub-list screen in its two modes, recommendations with favpage N and favourites
 * with favpage Y, both built by the open helper. One test stars a recommended row and finds it
 * first among the favourites. The other picks a subtype through the filter dialog. It checks that
 * a row drawn afterwards shows, in its from field, the related special titles of that row's own
 * data.
 */
package com.garvario.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.tools.garvario.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LifeSpecialSubActivityTest {

	@Before
	public void located() throws Exception {
		LifeTestSupport.locatedInGuangzhou();
	}

	/**
	 * Builds the screen with setup() so its list load has started; callers still wait on the
	 * adapter, which fills later.
	 */
	private static LifeSpecialSubActivity open(String title, String favpage) {
		// As RecommendEntryListener (推荐) and the side menu (收藏) send it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeSpecialSubActivity.class).putExtra("title", title)
				.putExtra("favpage", favpage);
		return Robolectric.buildActivity(LifeSpecialSubActivity.class, intent).setup().get();
	}

	@Test
	public void recommendationsNearbyAndAFavouriteRowInTheFavourites() throws Exception {
		final LifeSpecialSubActivity near = open("推荐", "N");
		LifeTestSupport.waitFor(() -> near.adapter.getCount() == 3);
		assertEquals("九毛九(北京路店)", ((Map) near.adapter.getItem(0)).get("shopname"));

		// Clicking favimg on a freshly inflated row saves that row's shop, expected below as id
		// 305 in the favourites.
		near.adapter.getView(0, null, near.listView).findViewById(R.id.favimg).performClick();
		LifeTestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		final LifeSpecialSubActivity favs = open("收藏", "Y");
		LifeTestSupport.waitFor(() -> favs.adapter.getCount() > 0);
		// Newest first.
		assertEquals("Y", ((Map) favs.adapter.getItem(0)).get("fav"));
		assertEquals("305", ((Map) favs.adapter.getItem(0)).get("id"));
	}

	@Test
	public void aSubtypeFilterShowsEachRowsOwnRelatedSpecial() throws Exception {
		final LifeSpecialSubActivity near = open("推荐", "N");
		LifeTestSupport.waitFor(() -> near.adapter.getCount() == 3);
		// Row 0 is drawn once from the unfiltered data, so the later check covers a row drawn
		// after the data changed under the same position.
		near.adapter.getView(0, null, near.listView);

		// The filter (filterimg) picks 粤菜: other shops, of the other special, come to the same rows.
		near.findViewById(R.id.filterimg).performClick();
		// The index is looked up in the screen's own subtypes array, so the click still picks 粤菜
		// whatever that array's order is.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Arrays.asList(near.subtypes).indexOf("粤菜"));
		// The wait keys on the first row's relspecialid, since the row count alone could be the
		// same before and after the filter.
		LifeTestSupport.waitFor(() -> near.adapter.getCount() > 0 && "31".equals(((Map) near.adapter.getItem(0)).get("relspecialid")));
		TextView from = near.adapter.getView(0, null, near.listView).findViewById(R.id.from);
		assertEquals(((Map) near.adapter.getItem(0)).get("relspecialtitles"), from.getText().toString());
	}
}
