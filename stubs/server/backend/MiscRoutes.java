package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Trains (train_trains.json: each train's stops with times, miles and city; whole-route prices
 * price1/price2 = first/second class for G, D and C trains, middle hard sleeper/hard seat for the
 * others; remaining tickets, absent when there is no ticket information), the background image list,
 * the photo lists of movies, activities, spots, hotels and deals (from those areas' data files),
 * Baidu's coordinate conversion and static map picture (a placeholder), and the router's host
 * www.citylife.example, which asks the areas' own hosts.
 */
final class MiscRoutes {
	private static final int TRAIN_PAGE = 4;
	private static final int PHOTO_PAGE = 9;

	private MiscRoutes() {
	}

	static void register() {
		StubServer.route("www.trains.example", "/shike.html", MiscRoutes::between);
		StubServer.route("www.trains.example", "/chezhan.html", MiscRoutes::through);
		StubServer.route("www.timetable.example", "/lieche.html", MiscRoutes::stops);
		StubServer.route("www.appsite.example", "/mobbgimg.html", req -> Data.file("backgrounds"));
		StubServer.route("www.lifeguide.example", "/mobimg.html", MiscRoutes::photos);
		StubServer.route("api.map.baidu.com", "/ag/coord/convert", MiscRoutes::convert);
		StubServer.route("api.map.baidu.com", "/staticimage", req -> Png.solid(req.get("center").hashCode()));
		// The router's host (WrapActivity) asks for one item by id; the areas' own hosts hold the data.
		StubServer.route("www.citylife.example", "/movie.html", req -> movie(req, "www.cityguide.example"));
		StubServer.route("www.citylife.example", "/latermovie.html", req -> movie(req, "www.cityguide.example"));
		StubServer.route("www.citylife.example", "/ticket.html", req -> forward(req, "api.ticketsite.example"));
		StubServer.route("www.citylife.example", "/mobTuan.html", req -> forward(req, "www.groupbuy.example"));
		StubServer.route("www.citylife.example", "/mobcactivity.html", req -> forward(req, "www.eventsapp.example"));
		StubServer.route("www.citylife.example", "/per2.html", req -> forward(req, "www.showsite.example"));
	}

	/** The same path and parameters asked of another host of this server, its reply as is. */
	private static String forward(Req req, String host) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> p : req.params.entrySet())
			query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue(), "UTF-8"));
		try (InputStream in = new URL("http://" + host + req.path + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The movie list of the city and date, narrowed to the movieid asked. */
	private static Object movie(Req req, String host) throws Exception {
		JsonObject all = JsonParser.parseString(forward(req, host)).getAsJsonObject();
		JsonArray one = new JsonArray();
		for (JsonElement m : all.getAsJsonArray("movieList"))
			if (req.get("movieid").isEmpty() || req.get("movieid").equals(Data.text(m, "movieid")))
				one.add(m);
		all.add("movieList", one);
		return all;
	}

	private static JsonArray trains() {
		return Data.list("train_trains", "trains");
	}

	/** Minutes from the first day's midnight, "" counting as -1. */
	private static int minutes(JsonObject stop, String field) {
		String t = Data.text(stop, field);
		if (t.isEmpty())
			return -1;
		int day = Data.text(stop, "day").isEmpty() ? 0 : Integer.parseInt(Data.text(stop, "day"));
		return day * 1440 + Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(3, 5));
	}

	private static boolean highSpeed(String trainno) {
		return trainno.startsWith("G") || trainno.startsWith("D") || trainno.startsWith("C");
	}

	/**
	 * One result row for the part of a train from stop i to stop j, with prices in proportion to
	 * the miles and the sort keys kept aside under "_".
	 */
	private static JsonObject row(JsonObject train, int i, int j) {
		JsonArray stops = train.getAsJsonArray("stops");
		JsonObject from = stops.get(i).getAsJsonObject(), to = stops.get(j).getAsJsonObject();
		int dep = minutes(from, "depart"), arr = minutes(to, "arrive");
		int miles = Integer.parseInt(Data.text(to, "miles")) - Integer.parseInt(Data.text(from, "miles"));
		double share = (double) miles / Integer.parseInt(Data.text(stops.get(stops.size() - 1), "miles"));
		String no = Data.text(train, "trainno");
		String p1 = String.valueOf(Math.round(Integer.parseInt(Data.text(train, "price1")) * share));
		String p2 = String.valueOf(Math.round(Integer.parseInt(Data.text(train, "price2")) * share));
		boolean fast = highSpeed(no);
		JsonObject r = Data.obj("trainno", no, "starttime", Data.text(from, "depart"), "arrivetime", Data.text(to, "arrive"),
				"totaltime", (arr - dep) / 60 + "小时" + (arr - dep) % 60 + "分",
				"fromstation", Data.text(from, "station"), "tostation", Data.text(to, "station"),
				"fromstationflag", i == 0 ? "S" : "", "tostationflag", j == stops.size() - 1 ? "Z" : "",
				"totalmiles", String.valueOf(miles),
				"firstclassseat", fast ? p1 : "0", "secondclassseat", fast ? p2 : "0",
				"hardsleep_med", fast ? "0" : p1, "hardseat", fast ? "0" : p2);
		r.add("_", Data.obj("starttime", String.format("%05d", dep % 1440), "arrivetime",
				String.format("%05d", arr % 1440), "totaltime", String.format("%05d", arr - dep)));
		return r;
	}

	/** The hours of a time, "00" written as "24" as the app's slots do. */
	private static String hour(String time) {
		String h = time.substring(0, 2);
		return h.equals("00") ? "24" : h;
	}

	private static Set<String> words(String s) {
		return new HashSet<>(Arrays.asList(s.trim().isEmpty() ? new String[0] : s.trim().split("\\s+")));
	}

	/** Keeps the rows matching the types and time slots asked, sorted by sortfield/sorttype. */
	private static List<JsonObject> filterSort(List<JsonObject> rows, Req req) {
		Set<String> types = words(req.get("traintype")), starts = words(req.get("starttime")),
				arrives = words(req.get("arrivetime"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : rows)
			if ((types.isEmpty() || types.contains(Data.text(r, "trainno").substring(0, 1)))
					&& (starts.isEmpty() || starts.contains(hour(Data.text(r, "starttime"))))
					&& (arrives.isEmpty() || arrives.contains(hour(Data.text(r, "arrivetime")))))
				out.add(r);
		String field = req.get("sortfield").isEmpty() ? "starttime" : req.get("sortfield");
		Comparator<JsonObject> by = Comparator.comparing(r -> Data.text(r.getAsJsonObject("_"), field));
		out.sort(req.get("sorttype").equals("1") ? by.reversed() : by);
		for (JsonObject r : out)
			r.remove("_");
		return out;
	}

	/** Trains from a station of fromcity to a later station of tocity, with their remaining tickets. */
	private static Object between(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		JsonArray tickets = new JsonArray();
		for (JsonElement t : trains()) {
			JsonArray stops = t.getAsJsonObject().getAsJsonArray("stops");
			for (int i = 0; i < stops.size(); i++)
				for (int j = i + 1; j < stops.size(); j++)
					if (Data.text(stops.get(i), "city").equals(req.get("fromcity"))
							&& Data.text(stops.get(j), "city").equals(req.get("tocity")))
						rows.add(row(t.getAsJsonObject(), i, j));
			JsonObject left = t.getAsJsonObject().getAsJsonObject("tickets");
			if (left != null) {
				JsonObject ticket = Data.obj("lineno", Data.text(t, "trainno"));
				for (String seat : new String[] { "firstseat", "secondseat", "hardseat", "hardsleep", "softsleep" })
					ticket.addProperty(seat, left.has(seat) ? left.get(seat).getAsString() : "0");
				tickets.add(ticket);
			}
		}
		JsonObject page = Data.page(filterSort(rows, req), req.getInt("ppage", 1), TRAIN_PAGE, "trainList");
		page.add("ticketList", tickets);
		return page;
	}

	/** Trains stopping at the station (or a station of that city), from there to their terminal. */
	private static Object through(Req req) {
		String station = req.get("station");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement t : trains()) {
			JsonArray stops = t.getAsJsonObject().getAsJsonArray("stops");
			for (int i = 0; i < stops.size() - 1; i++)
				if (Data.text(stops.get(i), "station").equals(station) || Data.text(stops.get(i), "city").equals(station)) {
					rows.add(row(t.getAsJsonObject(), i, stops.size() - 1));
					break;
				}
		}
		return Data.page(filterSort(rows, req), req.getInt("ppage", 1), TRAIN_PAGE, "trainList");
	}

	/** The stops of one train (any case of its number): {trainList:[...], maincnt}. */
	private static Object stops(Req req) {
		JsonArray list = new JsonArray();
		for (JsonElement t : trains())
			if (Data.text(t, "trainno").equalsIgnoreCase(req.get("trainno").trim())) {
				JsonArray stops = t.getAsJsonObject().getAsJsonArray("stops");
				for (int i = 0; i < stops.size(); i++) {
					JsonObject s = stops.get(i).getAsJsonObject();
					int arr = minutes(s, "arrive"), dep = minutes(s, "depart");
					list.add(Data.obj("stationname", Data.text(s, "station"),
							"arrivetime", i == 0 ? "始发站" : Data.text(s, "arrive"),
							"drivetime", i == stops.size() - 1 ? "站点站" : Data.text(s, "depart"),
							"stoptime", arr < 0 || dep < 0 ? "-" : (dep - arr) + "分", "runmiles", Data.text(s, "miles")));
				}
			}
		JsonObject out = new JsonObject();
		out.add("trainList", list);
		out.addProperty("maincnt", list.size());
		return out;
	}

	/**
	 * The photos of an item, paged: uniqueid mvi_MOVIEID, aci_ACTIVITYID, hi_HOTELPGID, gpi_DEALID or
	 * a bare scenery id. Movies, activities and spots list their images; hotels and deals only
	 * count them (imgcnt), so their photos are numbered images.
	 */
	private static Object photos(Req req) {
		String id = req.get("uniqueid");
		List<String> images = new ArrayList<>();
		if (id.startsWith("mvi_"))
			images(images, "movies", "movies", "movieid", id.substring(4));
		else if (id.startsWith("aci_"))
			images(images, "cactivities", "activities", "id", id.substring(4));
		else if (id.startsWith("hi_"))
			counted(images, "hotel_hotels", "hotels", "hotelpgid", id.substring(3), "http://image.example/hotel/");
		else if (id.startsWith("gpi_"))
			counted(images, "deals_deals", "deals", "id", id.substring(4), "http://image.example/deal/");
		else
			images(images, "scenery", "spots", "sceneryid", id);
		List<JsonObject> rows = new ArrayList<>();
		for (String img : images)
			rows.add(Data.obj("smallimg", img, "medimg", img));
		return Data.page(rows, req.getInt("ppage", 1), PHOTO_PAGE, "list");
	}

	private static void images(List<String> out, String file, String key, String field, String value) {
		for (JsonObject item : Data.where(Data.list(file, key), field, value.isEmpty() ? "\u0000" : value))
			if (item.has("images"))
				for (JsonElement img : item.getAsJsonArray("images"))
					out.add(img.getAsString());
	}

	private static void counted(List<String> out, String file, String key, String field, String value, String base) {
		for (JsonObject item : Data.where(Data.list(file, key), field, value.isEmpty() ? "\u0000" : value)) {
			int n = Data.text(item, "imgcnt").isEmpty() ? 0 : Integer.parseInt(Data.text(item, "imgcnt"));
			for (int i = 1; i <= n; i++)
				out.add(base + value + "_" + i + ".jpg");
		}
	}

	/**
	 * Baidu's conversion of a GPS position (x = longitude, y = latitude) to its own, the result
	 * Base64-encoded as Baidu sends it. The offset is the usual one near Chinese cities.
	 */
	private static Object convert(Req req) {
		double x = Double.parseDouble(req.get("x")) + 0.0065, y = Double.parseDouble(req.get("y")) + 0.0060;
		Base64.Encoder b64 = Base64.getEncoder();
		// Written by hand: Gson would escape the Base64 padding "=" as \u003d, which Baidu does not.
		return "{\"error\":0,\"x\":\"" + b64.encodeToString(String.format(Locale.ROOT, "%.6f", x).getBytes(StandardCharsets.UTF_8))
				+ "\",\"y\":\"" + b64.encodeToString(String.format(Locale.ROOT, "%.6f", y).getBytes(StandardCharsets.UTF_8)) + "\"}";
	}
}
