/*
 * Checks the stub server's train routes: trains between two cities (filtered, sorted and paged),
 * trains passing one station, and the stops of one train. Each test fetches a URL, parses the
 * reply as a JSON object and compares train numbers and fields. The server is started once before
 * any test runs.
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class MiscRoutesTest {

	@BeforeClass
	public static void start() throws Exception {
		StubServer.start();
	}

	/**
	 * Reads the whole reply as UTF-8 and parses it as an object; try-with-resources closes the
	 * stream even if parsing throws.
	 */
	private static JsonObject json(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/**
	 * Joins each entry's trainno with single spaces; trim drops the trailing one, so an empty list
	 * yields "".
	 */
	private static String trainnos(JsonArray list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++)
			sb.append(list.get(i).getAsJsonObject().get("trainno").getAsString()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void trainsBetweenCitiesFilteredSortedAndPaged() throws Exception {
		String base = "http://www.trains.example/shike.html?fromcity=" + URLEncoder.encode("北京", "UTF-8")
				+ "&tocity=" + URLEncoder.encode("上海", "UTF-8") + "&date=2026-12-18";
		// With every filter empty, maincnt is 5 but page 1 lists four trains and ppagecount is 2,
		// so a page holds fewer than all five results.
		JsonObject first = json(base + "&traintype=&starttime=&arrivetime=&sortfield=&sorttype=&ppage=1");
		assertEquals("5", first.get("maincnt").getAsString());
		assertEquals("G101 G1 G7 T109", trainnos(first.getAsJsonArray("trainList")));
		assertEquals("2", first.get("ppagecount").getAsString());
		// High-speed trains leaving in the morning, latest arrival first.
		JsonObject g = json(base + "&traintype=%20G%20D&starttime=%2006%2007%2008%2009%2010%2011&arrivetime="
				+ "&sortfield=arrivetime&sorttype=1&ppage=1");
		// traintype "%20G%20D" and starttime decode to space-separated lists (" G D", " 06 07 ...
		// 11"); of page one's trains only G1 and G101 remain.
		assertEquals("G1 G101", trainnos(g.getAsJsonArray("trainList")));
		JsonObject g1 = g.getAsJsonArray("trainList").get(0).getAsJsonObject();
		assertEquals("S", g1.get("fromstationflag").getAsString());
		// Travel time is given as hours then minutes in Chinese units, not as a number.
		assertEquals("4小时48分", g1.get("totaltime").getAsString());
	}

	@Test
	public void trainThroughStationAndItsStops() throws Exception {
		JsonObject through = json("http://www.trains.example/chezhan.html?station=" + URLEncoder.encode("南京", "UTF-8")
				+ "&traintype=&starttime=&arrivetime=&sortfield=&sorttype=&ppage=1");
		assertEquals("D321 T109 G101 G1", trainnos(through.getAsJsonArray("trainList")));
		// The train number is sent in lower case; six stops are expected, and the first one's
		// arrivetime holds the literal 始发站 in place of a time.
		JsonObject stops = json("http://www.timetable.example/lieche.html?trainno=k51&sa=&page=1");
		assertEquals("6", stops.get("maincnt").getAsString());
		JsonObject origin = stops.getAsJsonArray("trainList").get(0).getAsJsonObject();
		assertEquals("始发站", origin.get("arrivetime").getAsString());
	}
}
