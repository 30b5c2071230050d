/*
 * Runs HttpManager against a JDK HttpServer on a free local port, started and stopped around each
 * test. Its three contexts each send a body back. One sends a plain body with a trailing newline,
 * one a gzip-compressed body. The third echoes the request method and the URL-decoded body. The
 * tests compare these with what HttpManager returns, and the last stops the server to see the
 * failure come out as NetException.
 */
package com.garvario.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The trailing newline lets the first test check that get drops line breaks from the body.
		server.createContext("/plain", ex -> reply(ex.getResponseHeaders(), ex, "{\"a\":\"1\"}\n", false));
		server.createContext("/zipped", ex -> reply(ex.getResponseHeaders(), ex, "{\"city\":\"广州\"}", true));
		server.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			reply(ex.getResponseHeaders(), ex, ex.getRequestMethod() + " " + URLDecoder.decode(body, "UTF-8"), false);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * The length is taken after compression so Content-Length matches the bytes written, and the
	 * gzip header is added before sendResponseHeaders, which sends the headers.
	 */
	private static void reply(com.sun.net.httpserver.Headers h, com.sun.net.httpserver.HttpExchange ex, String text, boolean gzip) throws java.io.IOException {
		byte[] body = text.getBytes("UTF-8");
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			// Closing the gzip stream writes its trailer, so the bytes are taken only after the
			// try block ends.
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(body);
			}
			body = zipped.toByteArray();
			h.add("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	@Test
	public void getReadsTheBodyWithoutLineBreaks() throws Exception {
		assertEquals("{\"a\":\"1\"}", HttpManager.getInstance().get(base + "/plain").getBody());
	}

	@Test
	public void gzipReplyIsUnzipped() throws Exception {
		assertEquals("{\"city\":\"广州\"}", HttpManager.getInstance().get(base + "/zipped").getBody());
	}

	@Test
	public void postFormSendsTheFields() throws Exception {
		ArrayList pairs = new ArrayList();
		pairs.add(new BasicNameValuePair("desc", "好玩"));
		pairs.add(new BasicNameValuePair("mobid", "42"));
		// The echo URL-decodes the form body, so the expected text shows the Chinese value
		// arriving intact and the fields in list order.
		assertEquals("POST desc=好玩&mobid=42", HttpManager.getInstance().postForm(base + "/echo", pairs, false, null).getBody());
	}

	@Test
	public void unreachableHostThrowsNetException() throws Exception {
		// With the server stopped nothing listens on the port, so the request cannot connect.
		server.stop(0);
		try {
			HttpManager.getInstance().get(base + "/plain").getBody();
			fail("no exception");
		} catch (NetException expected) {
		}
	}
}
