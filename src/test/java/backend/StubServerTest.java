/*
 * Checks the stub server's replies for several hosts: a background image URL and three-day
 * weather, popular words and feedback, an OAuth request token, geocoding both ways, and
 * placeholder images over HTTP and HTTPS. The fetch helper sends a GET, or a POST when it is given
 * a body, and requires status 200. Several checks compare replies against the fixture lists
 * returned by Data.list.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class StubServerTest {

	@BeforeClass
	public static void start() throws Exception {
		StubServer.start();
		// The second call must not throw, or every test in the class fails at setup.
		StubServer.start();
	}

	/**
	 * A non-null post turns the request into a POST with that UTF-8 body; even "" (as in the
	 * request-token test) makes a POST with an empty body.
	 */
	private static byte[] fetch(String url, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static JsonObject json(String url) throws Exception {
		return JsonParser.parseString(new String(fetch(url, null), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	@Test
	public void homeBackgroundAndWeatherOfTheCityAndDateAsked() throws Exception {
		String bg = json("http://www.cityguide.example/bg.html").get("bgurl").getAsString();
		// Matches against the string form of the backgrounds fixture, so any background URL
		// present in that text passes.
		assertTrue(Data.list("backgrounds", "list").toString().contains(bg));
		JsonArray list = json("http://www.cityguide.example/mobweather.html?city="
				+ URLEncoder.encode("广州", "UTF-8") + "&tdate=2026-07-30").getAsJsonArray("list");
		// Three days are expected, starting on the asked tdate, which the reply labels 周四.
		assertEquals(3, list.size());
		JsonObject day = list.get(0).getAsJsonObject();
		assertEquals("2026-07-30", day.get("date").getAsString());
		assertEquals("周四", day.get("datedesc").getAsString());
		// aqi must be a JSON string even when it holds a number.
		assertTrue(day.get("aqi").getAsJsonPrimitive().isString());
		// Low in the twenties, high in the thirties, e.g. "26~34℃".
		assertTrue(day.get("temp").getAsString().matches("2\\d~3\\d℃"));
		// An unknown city gives an empty list rather than an error status.
		assertEquals(0, json("http://www.cityguide.example/mobweather.html?city=nowhere&tdate=2026-07-30")
				.getAsJsonArray("list").size());
	}

	@Test
	public void popularWordsAndFeedback() throws Exception {
		assertEquals("火锅", json("http://www.mapguide.example/moblfpop.html").getAsJsonArray("list").get(0)
				.getAsJsonObject().get("title").getAsString());
		assertEquals("1", json("http://www.mapguide.example/mobfeedback.html?modname=fbApp&modmapkey=&desc="
				+ URLEncoder.encode("广州", "UTF-8")).get("updstatus").getAsString());
		// The submitted desc must show up in the stored feedback list.
		assertTrue(Data.list("feedback", "list").toString().contains("\"desc\":\"广州\""));
	}

	@Test
	public void oauthRequestToken() throws Exception {
		String reply = new String(fetch("http://www.app-service.example/request_token.html", ""), StandardCharsets.UTF_8);
		// The reply is the failure message; token and secret must be non-empty and free of '&',
		// and the three fields must come in this order.
		assertTrue(reply, reply.matches("oauth_token=[^&]+&oauth_token_secret=[^&]+&oauth_callback_confirmed=true"));
	}

	@Test
	public void geocoderBothWays() throws Exception {
		String city = URLEncoder.encode("深圳", "UTF-8");
		String fwd = new String(fetch("http://api.map.baidu.com/geocoder?address=" + city + "&city=" + city
				+ "&output=json&key=YOUR_BAIDU_MAP_KEY", null), StandardCharsets.UTF_8);
		assertTrue(fwd, fwd.contains("\"lat\":22.543099"));
		JsonObject back = json("http://api.map.baidu.com/geocoder?location=23.1,113.3&output=json").getAsJsonObject("result");
		assertEquals("广州市", back.getAsJsonObject("addressComponent").get("city").getAsString());
		assertEquals("广东省广州市越秀区中山五路", back.get("formatted_address").getAsString());
	}

	@Test
	public void placeholderImagesOverHttpAndHttps() throws Exception {
		// Both image checks look at the PNG signature bytes, 0x89 then 'P', whatever the path's
		// extension.
		assertEquals((byte) 0x89, fetch("http://image.example/bg/bg01.jpg", null)[0]);
		assertEquals('P', fetch("https://api.weibo.com/x/avatar.png", null)[1]);
	}
}
