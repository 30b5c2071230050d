/*
 * Opens the life channel and checks that tapping its first module, 美食, starts LifeItemActivity
 * with that module as its type and a distance of 0.5, and that the search button starts
 * LifeSearchActivity.
 */
package com.garvario.life;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.tools.garvario.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifeActivityTest {

	@Before
	public void located() throws Exception {
		// Runs before the activity is built, so the screen starts from this setup.
		LifeTestSupport.locatedInGuangzhou();
	}

	@Test
	public void lifeChannelOpensTheListOfTheModuleTapped() throws Exception {
		LifeActivity channel = Robolectric.buildActivity(LifeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LifeActivity.class)).setup().get();
		ListView modules = channel.findViewById(R.id.life_pd_list);
		assertEquals("美食", modules.getAdapter().getItem(0));
		modules.performItemClick(null, 0, 0);
		Intent intent = LifeTestSupport.nextStarted();
		assertEquals(LifeItemActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("美食", intent.getStringExtra("type"));
		// The distance travels as a string extra, so it is compared as text.
		assertEquals("0.5", intent.getStringExtra("dist"));

		channel.findViewById(R.id.search).performClick();
		assertEquals(LifeSearchActivity.class.getName(), LifeTestSupport.nextStarted().getComponent().getClassName());
	}
}
