/*
 * Checks what the application sets up at start and what its delayed startup task does. Start must
 * have created the data store, written the default switchCity and star filter preferences, made
 * the history folder and read the screen width. The later part places cache files with chosen ages
 * in the files folder, advances the main looper past the task's delay and checks which files it
 * removed. A second test sends a location fix and reads the coordinates back from the preferences.
 */
package com.garvario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startSetsPathsAndFiltersAndDelayedInitClearsStaleCache() throws Exception {
		// No activity is started: the application's start alone must have written these values.
		AppUtils prefs = AppUtils.getInstance();
		assertNotNull(GarvarioApp.dataStore);
		assertEquals("Y", prefs.getPrefString("switchCity", ""));
		assertEquals("星级不限", prefs.getPrefString("hkeystar", ""));
		String histroy = prefs.getPrefString("histroypath", "");
		// The history path ends in either folder name, depending on which storage root the app
		// chose.
		assertTrue(histroy.endsWith("garvario/histroy/") || histroy.endsWith("com.tools.garvario/histroy/"));
		assertTrue(new File(histroy).isDirectory());
		assertTrue(GarvarioApp.screenWidth > 0);

		// InitTask runs 100 ms after start and drops cache files older than 60 hours.
		File files = GarvarioApp.instance.getFilesDir();
		// Two hex-looking cache names and one ordinary file name, so the test shows which names
		// the cleanup treats as cache.
		File stale = new File(files, "0123abcd"), fresh = new File(files, "4567ef01"), named = new File(files, "keep.txt");
		for (File f : new File[] { stale, fresh, named }) {
			f.createNewFile();
		}
		// 61 hours is past the 60-hour limit; the ordinary file gets the same age to show that age
		// alone does not get a file removed.
		stale.setLastModified(System.currentTimeMillis() - 61 * 3600 * 1000L);
		named.setLastModified(System.currentTimeMillis() - 61 * 3600 * 1000L);
		// 200 ms covers the task's 100 ms delay.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertFalse(stale.exists());
		assertTrue(fresh.exists());
		assertTrue(named.exists());
	}

	@Test
	public void aLocationFixReachesThePreferences() throws Exception {
		backend.StubServer.start();
		// The fix is stored as the plain decimal text of each coordinate, latitude under gxpos and
		// longitude under gypos.
		assertTrue(host.App.locate(23.125, 113.25));
		assertEquals("23.125", AppUtils.getInstance().getPrefString("gxpos", ""));
		assertEquals("113.25", AppUtils.getInstance().getPrefString("gypos", ""));
	}
}
