/*
 * Answers the movie, cinema, city-activity and show requests by binding each host and path to a
 * handler that reads rows through Data, filters them by request parameters and builds a new JSON
 * reply. Rows store dates as whole-day offsets, which handlers turn into ISO dates counted from
 * the request's date for movies, or from today for activities and shows. Rows are copied before
 * fields are removed or added, so the shared in-memory data stays as loaded.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Movies and cinemas (movies.json), city activities (cactivities.json) and shows (performances.json).
 * Dates in the data are day offsets from the request's date (or today), so the lists stay current.
 */
final class DetailRoutes {
	private static final int ACTIVITY_PAGE = 4;
	private static final int SHOW_PAGE = 10;
	private static final String TIMES = "今天,一周内,一月内";

	private DetailRoutes() {
	}

	static void register() {
		StubServer.route("www.cityguide.example", "/movie.html", req -> movies(req, false));
		StubServer.route("www.cityguide.example", "/latermovie.html", req -> movies(req, true));
		StubServer.route("www.showtimes.example", "/cinema.html", DetailRoutes::cinemas);
		StubServer.route("www.lifeinfo.example", "/movieinfo.html", DetailRoutes::movieInfo);
		StubServer.route("www.appsite.example", "/mobcactivity.html", DetailRoutes::activities);
		StubServer.route("www.eventsapp.example", "/mobcactivity.html", DetailRoutes::activities);
		StubServer.route("www.eventsapp.example", "/mobcactivity2.html", DetailRoutes::related);
		StubServer.route("www.showtimes.example", "/per2.html", DetailRoutes::shows);
		StubServer.route("www.showsite.example", "/per2.html", DetailRoutes::shows);
	}

	/**
	 * Reads the date parameter in ISO form; an empty or malformed value falls back to today in the
	 * JVM's default zone.
	 */
	private static LocalDate day(Req req) {
		try {
			return LocalDate.parse(req.get("date"));
		} catch (DateTimeParseException e) {
			return LocalDate.now();
		}
	}

	/**
	 * The field must hold a whole number such as -3. An absent field reads as "", and
	 * Integer.parseInt then throws NumberFormatException out of the handler.
	 */
	private static int offset(JsonObject row, String field) {
		return Integer.parseInt(Data.text(row, field));
	}

	private static String city(Req req) {
		return req.get("city").replaceFirst("市$", "");
	}

	/** The cinemas of city that show movieid (every cinema of the city when movieid is ""). */
	private static List<JsonObject> cinemasOf(String city, String movieid) {
		List<JsonObject> out = new ArrayList<>();
		// The movies array is matched as JSON text with the id in quotes, so movieid 12 matches
		// ["12"] but not ["112"], and an entry stored as a bare number never matches.
		for (JsonObject c : Data.where(Data.list("movies", "cinemas"), "city", city))
			if (movieid.isEmpty() || c.getAsJsonArray("movies").toString().contains("\"" + movieid + "\""))
				out.add(c);
		return out;
	}

	/**
	 * {"movieList":[...]} for city and date: showing (released, in at least one of the city's
	 * cinemas) or, for latermovie, coming (release date after date, diffday days away).
	 */
	private static Object movies(Req req, boolean later) {
		LocalDate date = day(req);
		JsonArray list = new JsonArray();
		for (JsonElement e : Data.list("movies", "movies")) {
			JsonObject m = e.getAsJsonObject();
			int diff = offset(m, "releaseoffset");
			// This count is computed for coming movies too, because totalcinema and opercnt report
			// it either way; each call scans every cinema of the city.
			int cinemas = cinemasOf(city(req), Data.text(m, "movieid")).size();
			// The conditional binds last, so a coming list keeps offsets above zero, and a showing
			// list keeps offsets of zero or below that some cinema shows. For example, offset -3
			// with 2 cinemas is showing, released three days before the date, with opercnt 10.
			if (later ? diff <= 0 : diff > 0 || cinemas == 0)
				continue;
			JsonObject r = Data.obj("movieid", Data.text(m, "movieid"), "moviename", Data.text(m, "moviename"),
					"rate", Data.text(m, "rate"), "movietype", Data.text(m, "movietype"), "actors", Data.text(m, "actors"),
					"director", Data.text(m, "director"), "imagepath", Data.text(m, "imagepath"),
					"largeimg", Data.text(m, "largeimg"), "videoname", Data.text(m, "videoname"),
					"is3d", Data.text(m, "is3d"), "moviedur", Data.text(m, "moviedur"), "wantsee", Data.text(m, "wantsee"),
					"releasedate", date.plusDays(diff).toString(), "searchdt", date.plusDays(diff).toString(),
					"diffday", String.valueOf(diff), "totalcinema", String.valueOf(cinemas),
					"opercnt", String.valueOf(cinemas * 5));
			list.add(r);
		}
		JsonObject out = new JsonObject();
		out.add("movieList", list);
		return out;
	}

	/** {"cinemaList":[...]}: the cinemas of city showing movieid. */
	private static Object cinemas(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject c : cinemasOf(city(req), req.get("movieid"))) {
			JsonObject r = c.deepCopy();
			r.remove("movies");
			r.remove("city");
			list.add(r);
		}
		JsonObject out = new JsonObject();
		out.add("cinemaList", list);
		return out;
	}

	/** A movie's detail page: movieInfoList [{description}], movieCommList, commcnt, imgcnt, img1..img4. */
	private static Object movieInfo(Req req) {
		JsonObject out = new JsonObject();
		JsonArray info = new JsonArray();
		JsonArray comments = new JsonArray();
		JsonArray images = new JsonArray();
		List<JsonObject> rows = Data.where(Data.list("movies", "movies"), "movieid", req.get("movieid"));
		// Later pages (sa=next) carry no more descriptions or comments.
		if (!req.get("movieid").isEmpty() && !rows.isEmpty() && req.getInt("ppage", 1) <= 1) {
			info.add(Data.obj("description", Data.text(rows.get(0), "description")));
			comments = rows.get(0).getAsJsonArray("comments").deepCopy();
			images = rows.get(0).getAsJsonArray("images");
		}
		out.add("movieInfoList", info);
		out.add("movieCommList", comments);
		out.addProperty("commcnt", comments.size());
		// imgcnt counts every image, but at most four are sent as img1..img4. A later page or an
		// unknown id gives zero counts and empty lists.
		out.addProperty("imgcnt", images.size());
		for (int i = 0; i < images.size() && i < 4; i++)
			out.addProperty("img" + (i + 1), images.get(i).getAsString());
		return out;
	}

	/** Whether [start, end] (day offsets from today) falls in the time choice ("" for any). */
	private static boolean inTime(String time, int start, int end) {
		// A negative end means the event ended before today and never matches; otherwise only the
		// start is bounded. For example, start 5 and end 10 pass 一周内 but not 今天.
		if (end < 0)
			return false;
		switch (time) {
		case "今天":
			return start <= 0;
		case "一周内":
			return start <= 7;
		case "一月内":
			return start <= 30;
		default:
			return true;
		}
	}

	/**
	 * Haversine distance on a sphere of radius 6371 km; the first value of each pair is taken as
	 * latitude, as activities passes bxpos.
	 */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}

	/**
	 * {"tuanList":[...], maincnt, ppagecount, ppage}: a city's activities by time, area (当前位置: any), type and
	 * distance (miles km from bxpos/bypos), or the one activity uid names. The first row carries the
	 * filter choices dyntime, dynbzzone and dyntypename.
	 */
	private static Object activities(Req req) {
		LocalDate today = LocalDate.now();
		List<JsonObject> out = new ArrayList<>();
		Set<String> zones = new LinkedHashSet<>(), types = new LinkedHashSet<>();
		// With a uid the city filter is "", and Data.where then returns every city's rows, so the
		// one activity is found in any city.
		for (JsonObject a : Data.where(Data.list("cactivities", "activities"), "city", req.get("uid").isEmpty() ? city(req) : "")) {
			// Zones and types are gathered before any filter, so the choices list every value of
			// the scanned rows, not only the matching ones.
			zones.add(Data.text(a, "bzzone"));
			types.add(Data.text(a, "typename"));
			int start = offset(a, "startoffset"), end = offset(a, "endoffset");
			if (!req.get("uid").isEmpty() && !req.get("uid").equals(Data.text(a, "id")))
				continue;
			// && binds tighter than ||, so a row is dropped when it is outside the time window,
			// when an area other than 当前位置 is asked and differs, or when a type is asked and
			// differs.
			if (!inTime(req.get("time"), start, end) || !req.get("bzzone").isEmpty() && !"当前位置".equals(req.get("bzzone")) && !req.get("bzzone").equals(Data.text(a, "bzzone"))
					|| !req.get("type").isEmpty() && !req.get("type").equals(Data.text(a, "typename")))
				continue;
			// This filter applies only when miles and bxpos are both sent; bypos and the row's
			// coordinates must then parse, or parseDouble throws.
			if (!req.get("miles").isEmpty() && !req.get("bxpos").isEmpty() && km(Double.parseDouble(req.get("bxpos")),
					Double.parseDouble(req.get("bypos")), Double.parseDouble(Data.text(a, "bxpos")),
					Double.parseDouble(Data.text(a, "bypos"))) > Double.parseDouble(req.get("miles")))
				continue;
			JsonObject r = a.deepCopy();
			r.remove("images");
			r.remove("startoffset");
			r.remove("endoffset");
			r.addProperty("starttime", today.plusDays(start).toString());
			r.addProperty("endtime", today.plusDays(end).toString());
			// This is the last millisecond of the end day in the JVM's zone, computed as the start
			// of the next day minus one. End offset 2 gives 23:59:59.999 two days from today.
			r.addProperty("endtimelong", String.valueOf(today.plusDays(end + 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1));
			out.add(r);
		}
		JsonObject page = Data.page(out, req.getInt("ppage", 1), ACTIVITY_PAGE, "tuanList");
		JsonArray rows = page.getAsJsonArray("tuanList");
		// Choices go on the page's first row only, and are left out when the page is empty; 当前位置
		// is added as the last area.
		if (rows.size() > 0) {
			JsonObject first = rows.get(0).getAsJsonObject();
			first.addProperty("dyntime", TIMES);
			first.addProperty("dynbzzone", String.join(",", zones) + ",当前位置");
			first.addProperty("dyntypename", String.join(",", types));
		}
		return page;
	}

	/**
	 * An activity's pictures and the activities uarid names:
	 * imgcnt, img1..img4, relcnt, relimgN, reltitleN, relidN.
	 */
	private static Object related(Req req) {
		JsonObject out = new JsonObject();
		List<JsonObject> self = Data.where(Data.list("cactivities", "activities"), "id", req.get("uid"));
		JsonArray images = req.get("uid").isEmpty() || self.isEmpty() ? new JsonArray() : self.get(0).getAsJsonArray("images");
		out.addProperty("imgcnt", images.size());
		for (int i = 0; i < images.size() && i < 4; i++)
			out.addProperty("img" + (i + 1), images.get(i).getAsString());
		int n = 0;
		// Blank ids are skipped along with unknown ones, because Data.where with "" would return
		// every row. n counts only hits, so "7, ,9" with no row 9 gives relid1=7 and relcnt 1.
		for (String id : req.get("uarid").split(",")) {
			List<JsonObject> rel = Data.where(Data.list("cactivities", "activities"), "id", id.trim());
			if (id.trim().isEmpty() || rel.isEmpty())
				continue;
			n++;
			out.addProperty("relid" + n, id.trim());
			out.addProperty("reltitle" + n, Data.text(rel.get(0), "title"));
			out.addProperty("relimg" + n, "http://image.eventsapp.example/cactivity/" + Data.text(rel.get(0), "smallimg"));
		}
		out.addProperty("relcnt", n);
		return out;
	}

	/**
	 * {"perList":[...], maincnt, ppagecount, ppage}: a city's shows by time and type, or the one
	 * show uid names. The first row carries dyntime and dyntypename.
	 */
	private static Object shows(Req req) {
		LocalDate today = LocalDate.now();
		List<JsonObject> out = new ArrayList<>();
		Set<String> types = new LinkedHashSet<>();
		for (JsonObject p : Data.where(Data.list("performances", "performances"), "perCity", req.get("uid").isEmpty() ? city(req) : "")) {
			types.add(Data.text(p, "typename"));
			int start = offset(p, "startoffset"), end = offset(p, "endoffset");
			if (!req.get("uid").isEmpty() && !req.get("uid").equals(Data.text(p, "perid")))
				continue;
			if (!inTime(req.get("time"), start, end) || !req.get("type").isEmpty() && !req.get("type").equals(Data.text(p, "typename")))
				continue;
			JsonObject r = p.deepCopy();
			r.remove("startoffset");
			r.remove("endoffset");
			r.addProperty("fromdate", today.plusDays(start).toString());
			r.addProperty("enddate", today.plusDays(end).toString());
			out.add(r);
		}
		JsonObject page = Data.page(out, req.getInt("ppage", 1), SHOW_PAGE, "perList");
		JsonArray rows = page.getAsJsonArray("perList");
		if (rows.size() > 0) {
			// As in activities, only the first row of the page gets the choices.
			rows.get(0).getAsJsonObject().addProperty("dyntime", TIMES);
			rows.get(0).getAsJsonObject().addProperty("dyntypename", String.join(",", types));
		}
		return page;
	}
}
