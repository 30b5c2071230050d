/*
 * Runs what every BaseActivity screen shares through an empty subclass. One test opens the options
 * menu and checks two of its entries by id. Another counts requests on a local HTTP server to show
 * that getCachedRefNoCache always fetches while getCachedRef reuses the saved page. The last sends
 * location fixes to show the offer to switch city, and that once declined it is not made again.
 */
package com.garvario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;

import com.sun.net.httpserver.HttpServer;
import com.tools.garvario.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What every BaseActivity screen gets, seen through a plain subclass. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Empty subclass, because an activity class has to be concrete and public to be built.
	 */
	public static class Screen extends BaseActivity {
	}

	@Test
	public void optionsMenuOffersHomeAndSettings() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.openOptionsMenu();
		Menu menu = shadowOf(screen).getOptionsMenu();
		// Menu item 7 is the home entry and 5 the settings entry.
		assertEquals("首页", menu.findItem(7).getTitle().toString());
		assertEquals("设置", menu.findItem(5).getTitle().toString());
	}

	/** A page with items is saved: getCachedRefNoCache asks the server again each time, getCachedRef reuses the saved page. */
	@Test
	public void onlyTheFetchWithoutCacheAsksTheServerAgain() throws Exception {
		backend.StubServer.start(); // the OAuth host that signs the requests
		AtomicInteger hits = new AtomicInteger();
		// Binds an ephemeral port, and each reply carries the running hit count, so every body
		// shows which request served it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// maincnt 1 marks the page as having items, which is what lets it be saved at all.
			byte[] b = ("{\"maincnt\":\"1\",\"reply\":\"" + hits.incrementAndGet() + "\"}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		server.start();
		try {
			Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
			// The first call is hit 1; the second fetch without cache must reach the server again
			// and get hit 2.
			screen.getCachedRefNoCache("list", url, true).get();
			assertTrue(((String) screen.getCachedRefNoCache("list", url, true).get()).contains("\"reply\":\"2\""));
			// The cached call returns the page saved by the last fetch, so the hit count stays at
			// 2.
			assertTrue(((String) screen.getCachedRef("list", url, true).get()).contains("\"reply\":\"2\""));
			assertEquals(2, hits.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aNewGpsCityIsOfferedUntilDeclined() throws Exception {
		backend.StubServer.start();
		AppUtils.getInstance().putPrefString("city", "广州");
		// The stored city differs from the city found for this fix, so the next screen asks
		// whether to switch.
		assertTrue(App.locate(22.543099, 114.057868));
		Robolectric.buildActivity(Screen.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS定位到您当前在深圳，需要切换吗？", shadowOf(dialog).getMessage().toString());

		// The dialog cannot be dismissed with back, so the user has to answer it.
		assertFalse(shadowOf(dialog).isCancelable());
		// Declining keeps the stored city and sets switchCity to N.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("广州", AppUtils.getInstance().getPrefString("city", ""));
		assertEquals("N", AppUtils.getInstance().getPrefString("switchCity", ""));

		ShadowAlertDialog.reset();
		// A fix in yet another city after the refusal brings no new dialog.
		assertTrue(App.locate(31.230393, 121.473704));
		Robolectric.buildActivity(Screen.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
