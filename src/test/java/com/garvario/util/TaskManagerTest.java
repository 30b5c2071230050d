/*
 * Drives TaskManager, ImageLoader and RequestExecutor against an HTTP server on a free loopback
 * port, counting requests per path. The server's reply depends on the path: /paged paths claim 3
 * items, others 0, and /upload paths record the body and Authorization header and answer with a
 * status reply. Callbacks put bodies into results, and Wait.until polls while running what the
 * background threads post to the main looper. Before each test the stored consumer-key preference
 * is set, so requests can be signed.
 */
package com.garvario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cache.BitmapMemoryCache;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import backend.StubServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Background fetch, post, upload, history and the cached-list loader against a local server. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
	/**
	 * Started anew before each test and stopped after; one test stops it early to make a fetch
	 * fail.
	 */
	private HttpServer server;
	private String base;
	/**
	 * Per-path request counts, written from the server's threads, hence the concurrent map and
	 * atomic counters.
	 */
	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
	/**
	 * Written by the server thread and read by the test thread, so both capture fields are
	 * volatile.
	 */
	private volatile String lastUpload = "";
	private volatile String lastAuthorization = "";
	private final List<String> results = new ArrayList<>();
	/**
	 * Keeps only the body; the URL is ignored.
	 */
	private final TaskManager.ResultCallback collect = (url, body) -> results.add(body);

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
			// maincnt 3 on /paged paths marks the page as having items, and 0 elsewhere marks it
			// empty.
			String body = "{\"maincnt\":\"" + (path.startsWith("/paged") ? "3" : "0") + "\",\"path\":\"" + path + "\"}";
			if (path.startsWith("/upload")) {
				// String.valueOf turns a missing header into the text null rather than failing.
				lastAuthorization = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
				lastUpload = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				body = "{\"updstatus\":\"1\"}";
			}
			reply(ex, body);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// An app that has signed in before: the stored OAuth token signs the requests.
		AppUtils.getInstance().putPrefString(AppConfig.getConsumerKey(), "tok&secret");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void reply(HttpExchange ex, String text) throws java.io.IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/**
	 * A path that was never requested counts as 0.
	 */
	private int hitsOf(String path) {
		AtomicInteger n = hits.get(path);
		return n == null ? 0 : n.get();
	}

	@Test
	public void fetchStringCachesPagesWithItems() throws Exception {
		TaskManager.getInstance().fetchString(base + "/paged?p=1", collect);
		Wait.until(() -> results.size() == 1);
		// The second fetch is answered from the cache, so the body matches and the server sees one
		// request.
		TaskManager.getInstance().fetchString(base + "/paged?p=1", collect);
		Wait.until(() -> results.size() == 2);
		assertEquals(results.get(0), results.get(1));
		assertTrue(results.get(0).contains("/paged"));
		assertEquals(1, hitsOf("/paged"));
	}

	@Test
	public void pagesWithoutItemsAreFetchedEachTime() throws Exception {
		TaskManager.getInstance().fetchString(base + "/empty", collect);
		Wait.until(() -> results.size() == 1);
		// A page with maincnt 0 is not cached, so both fetches reach the server.
		TaskManager.getInstance().fetchString(base + "/empty", collect);
		Wait.until(() -> results.size() == 2);
		assertEquals(2, hitsOf("/empty"));
	}

	@Test
	public void aFailedFetchReleasesItsUrl() throws Exception {
		String url = base + "/down";
		// With the server down the connection fails; the URL must leave pendingKeys or a later
		// fetch of it would be held back, and no callback fires.
		server.stop(0);
		TaskManager.getInstance().fetchString(url, collect);
		Wait.until(() -> !TaskManager.getInstance().pendingKeys.contains(url));
		assertTrue(results.isEmpty());
	}

	/** An image download whose connection drops midway gives no picture and leaves no file that a later fetch would decode. */
	@Test
	public void anImageCutOffMidwayIsNotKept() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A raw socket serves the image, so the reply can promise more bytes than it sends.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = cut.accept()) {
					// The header claims 100000 bytes, but only the small PNG follows.
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 100000\r\n\r\n").getBytes("UTF-8"));
					s.getOutputStream().write(png.toByteArray());
					s.getOutputStream().flush();
					Thread.sleep(500);
					// A linger time of zero makes the close reset the connection, so the client
					// sees the stream cut off rather than a clean end.
					s.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			}).start();
			String url = "http://127.0.0.1:" + cut.getLocalPort() + "/w1.png";
			assertNull(ImageLoader.getInstance().fetchBitmap(url, 0));
			// No partial file may be left in the bitmap cache for that URL.
			assertFalse(new BitmapMemoryCache().fileFor(url).exists());
		}
	}

	@Test
	public void uploadPostsTheFileAndFieldsAndDeliversTheReply() throws Exception {
		File pic = new File(GarvarioApp.instance.getCacheDir(), "pic.jpg");
		try (FileWriter w = new FileWriter(pic)) {
			w.write("JPEGDATA");
		}
		ArrayList pairs = new ArrayList();
		pairs.add(new BasicNameValuePair("mobid", "u1"));
		// With a file, fetchList sends a multipart post: the file as the pic part and each pair as
		// its own part.
		TaskManager.getInstance().fetchList(base + "/upload", pairs, pic, collect);
		Wait.until(() -> results.size() == 1);
		assertEquals("{\"updstatus\":\"1\"}", results.get(0));
		assertTrue(lastUpload.contains("name=\"pic\""));
		assertTrue(lastUpload.contains("JPEGDATA"));
		assertTrue(lastUpload.contains("name=\"mobid\""));
	}

	@Test
	public void formPostIsSignedWithANewRequestToken() throws Exception {
		// The request token comes from the backend stand-in (www.app-service.example), which
		// another test JVM on this machine may be serving already.
		try {
			// If the port is already in use, the running server serves the token, so the error is
			// ignored.
			StubServer.start();
		} catch (Exception portTaken) {
		}
		ArrayList pairs = new ArrayList();
		pairs.add(new BasicNameValuePair("desc", "很好"));
		// With a null file the pairs go as a URL-encoded form.
		TaskManager.getInstance().fetchList(base + "/upload-form", pairs, null, collect);
		Wait.until(() -> results.size() == 1);
		// The body is the UTF-8 percent-encoding of the value.
		assertEquals("desc=%E5%BE%88%E5%A5%BD", lastUpload);
		// The header must be an OAuth header that carries a signature.
		assertTrue(lastAuthorization, lastAuthorization.startsWith("OAuth ") && lastAuthorization.contains("oauth_signature="));
	}

	@Test
	public void historySavesReloadsAndForgetsTheLastEntry() throws Exception {
		HashMap history = new HashMap();
		history.put("陶陶居", "uid1");
		// The second argument is the store key the map is saved under.
		TaskManager.getInstance().submitMap(history, "广州hisLife1.2.6");
		// The map is written off the main thread: a read in the middle of the write gives null.
		Wait.until(() -> {
			HashMap saved = GarvarioApp.dataStore.loadMap("广州hisLife1.2.6");
			return saved != null && saved.size() == 1;
		});
		assertEquals("uid1", GarvarioApp.dataStore.loadMap("广州hisLife1.2.6").get("陶陶居"));

		// Saving again after removing the only entry must store an empty map, not keep the old
		// one.
		history.remove("陶陶居");
		TaskManager.getInstance().submitMap(history, "广州hisLife1.2.6");
		Wait.until(() -> {
			HashMap saved = GarvarioApp.dataStore.loadMap("广州hisLife1.2.6");
			return saved != null && saved.isEmpty();
		});
	}

	@Test
	public void requestExecutorLoadsOnlyWhatHasExpired() throws Exception {
		List<String> loaded = new ArrayList<>();
		RequestExecutor.RequestListener listener = new RequestExecutor.RequestListener() {
			public void onResult(String url, String data) {
				loaded.add(data);
			}

			public void onFinished() {
			}
		};
		String url = base + "/paged-list?page=1";
		// The first request for a URL loads it and passes the body to onResult.
		RequestExecutor.getInstance().enqueueRequest("lifeList", url, false, listener);
		Wait.until(() -> loaded.size() == 1);
		assertTrue(loaded.get(0).contains("/paged-list"));

		// A fresh cache file (the default duration is 30 minutes) needs no reload.
		assertFalse(GarvarioApp.dataStore.isExpired(url));
		RequestExecutor.getInstance().enqueueRequest("lifeList", url, false, listener);
		// Nothing gets posted back when no load happens, so a short sleep stands in for waiting
		// and the hit count shows no new request.
		Thread.sleep(200);
		assertEquals(1, hitsOf("/paged-list"));

		for (String name : GarvarioApp.instance.getFilesDir().list()) {
			// Backdating every cache file by 31 minutes moves it past the 30-minute default.
			new File(GarvarioApp.instance.getFilesDir(), name).setLastModified(System.currentTimeMillis() - 31 * 60 * 1000L);
		}
		assertTrue(GarvarioApp.dataStore.isExpired(url));
		RequestExecutor.getInstance().enqueueRequest("lifeList", url, false, listener);
		Wait.until(() -> loaded.size() == 2);
		assertEquals(2, hitsOf("/paged-list"));
	}
}
