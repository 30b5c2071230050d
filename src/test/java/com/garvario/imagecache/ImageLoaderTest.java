/*
 * Serves one generated PNG from a local HTTP server and checks that ImageLoader, given an
 * ImageCache, puts the downloaded bitmap into an ImageView and serves a second load of the same
 * URL from memory. The server is started before the test and stopped after it. The count of
 * requests it answers is what tells a network fetch from a cache hit.
 */
package com.garvario.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

	private HttpServer server;
	/**
	 * Counts each request the /shop.png handler answers; the handler runs on the server's thread,
	 * not the test thread, so the counter is atomic.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	@Before
	public void serveImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The picture is all black; only a valid 40 by 30 PNG is needed.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, read back through getAddress when the URL is
		// built; backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/shop.png", exchange -> {
			requests.incrementAndGet();
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			// Sending the length up front sends the body whole rather than chunked.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void servedImageReachesViewAndSecondLoadHitsCache() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/shop.png";
		ImageLoader loader = new ImageLoader(context, 100, 100);
		loader.setImageCache(new ImageCache(context, new ImageCache.Config("test-images")));
		loader.setImageFadeIn(false);

		ImageView first = new ImageView(context);
		loader.loadImage(url, first, 100, 100, true);
		Bitmap loaded = null;
		// Polls for up to about 5 s (100 × 50 ms), idling the main looper each time so posted
		// results reach the view; the exact class check rejects other drawables and subclasses of
		// BitmapDrawable.
		for (int i = 0; i < 100 && loaded == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Drawable shown = first.getDrawable();
			if (shown != null && shown.getClass() == BitmapDrawable.class) {
				loaded = ((BitmapDrawable) shown).getBitmap();
			}
		}
		assertNotNull("the served image is shown", loaded);
		assertEquals(1, requests.get());

		ImageView second = new ImageView(context);
		loader.loadImage(url, second, 100, 100, true);
		// No idling here: the second view must already hold the same Bitmap when loadImage
		// returns, and the request count must still be 1.
		assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertEquals("the second load comes from the cache", 1, requests.get());
	}
}
