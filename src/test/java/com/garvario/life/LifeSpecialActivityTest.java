/*
 * Opens the specials screen for the located city, waits for its two entries, and taps the first
 * entry's image. It follows the started intent into a LifeSpecialSubActivity and triggers the
 * favourite action there. Then it opens a second sub screen in favourites mode and checks that the
 * special just saved is the first row.
 */
package com.garvario.life;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tools.garvario.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LifeSpecialActivityTest {

	@Before
	public void located() throws Exception {
		LifeTestSupport.locatedInGuangzhou();
	}

	@Test
	public void specialsOfTheCityOpenTheirItems() throws Exception {
		final LifeSpecialActivity specials = Robolectric.buildActivity(LifeSpecialActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LifeSpecialActivity.class)).setup().get();
		// The adapter fills asynchronously; waitFor idles the main looper until exactly two
		// specials are there, or fails after about twenty seconds.
		LifeTestSupport.waitFor(() -> specials.adapter.getCount() == 2);

		// getView with a null convertView inflates a fresh row, so the click reaches the listener
		// the adapter binds to that row's image.
		specials.adapter.getView(0, null, specials.listView).findViewById(R.id.simg).performClick();
		Intent intent = LifeTestSupport.nextStarted();
		assertEquals("广州早茶地图", intent.getStringExtra("title"));
		assertEquals("Y", intent.getStringExtra("isSecond"));
		final LifeSpecialSubActivity items = Robolectric.buildActivity(LifeSpecialSubActivity.class, intent).setup().get();
		LifeTestSupport.waitFor(() -> items.adapter.getCount() == 3);
		assertEquals("点都德(聚福楼)", ((Map) items.adapter.getItem(0)).get("shopname"));

		// The star of a special's list keeps the special among the user's favourites.
		items.new FavoriteAction().performAction(null);
		LifeTestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The favourites list is the same activity class, switched into that mode by favpage set
		// to Y.
		final LifeSpecialSubActivity favs = Robolectric.buildActivity(LifeSpecialSubActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LifeSpecialSubActivity.class).putExtra("title", "收藏")
						.putExtra("favpage", "Y")).setup().get();
		LifeTestSupport.waitFor(() -> favs.adapter.getCount() > 0);
		// Newest first.
		assertEquals("level2", ((Map) favs.adapter.getItem(0)).get("level"));
		assertEquals("31", ((Map) favs.adapter.getItem(0)).get("id"));
	}
}
