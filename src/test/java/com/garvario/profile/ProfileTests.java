package com.garvario.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvario.util.AppUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the profile screens' tests share: the stand-in server, the signed-in user, waiting for replies. */
final class ProfileTests {
	private ProfileTests() {
	}

	static void startServer() throws Exception {
		backend.StubServer.start();
	}

	/** No one signed in and no Weibo/QQ tokens (the app's singletons outlive a test). */
	static void signOut() {
		for (String key : new String[] { "", "loginname", "S_UID", "S_ACCESS_TOKEN", "T_UID", "T_ACCESS_TOKEN" })
			AppUtils.getInstance().putPrefString(key, "");
		AppUtils.getInstance().putPrefString("N", "N");
	}

	/** Signs mobid in as the app does after a login ("" = mobid, N = Y). */
	static void signIn(String mobid, String name) {
		AppUtils.getInstance().putPrefString("", mobid);
		AppUtils.getInstance().putPrefString("N", "Y");
		AppUtils.getInstance().putPrefString("loginname", name);
	}

	/** Starts the screen as startActivityNew does: the class and a bundle of string extras. */
	static <T extends Activity> T open(Class<T> type, String... extras) {
		Bundle b = new Bundle();
		for (int i = 0; i + 1 < extras.length; i += 2)
			b.putString(extras[i], extras[i + 1]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(b);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (the app's tasks reply through it). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The rows of a list's own adapter (without the pull-to-refresh header or the footer). */
	static int rows(ListView list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		return a == null ? 0 : a.getCount();
	}

	/** Whether the image loader has put the fetched picture in place of its loading image. */
	static boolean loaded(ImageView view) {
		return view.getDrawable() instanceof TransitionDrawable || view.getDrawable().getClass() == BitmapDrawable.class;
	}

	/** The width of the picture the image loader put in place (0 while none is). */
	static int shownWidth(ImageView view) {
		android.graphics.drawable.Drawable d = view.getDrawable();
		d = d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** A reply of the stand-in server, read as the app's hosts resolve. */
	static JsonObject server(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** The first row of a list reply of the stand-in server. */
	static JsonObject firstRow(String url) throws Exception {
		return server(url).getAsJsonArray("list").get(0).getAsJsonObject();
	}
}
