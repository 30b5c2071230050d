package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The hotel paths: brand and zone keyword groups (mobhotelbr, mobhotelbz), the hotel search
 * (mobhotel), a hotel's details (mobhotelinfo) and its room prices (mobhotelp).
 * Data: hotel_hotels.json, hotel_keywords.json, hotel_rooms.json.
 */
final class HotelRoutes {
	static final int PAGE = 10;

	private HotelRoutes() {
	}

	static void register() {
		StubServer.route("www.hotelguide.example", "/mobhotelbr.html", req -> keywords(req, "brands"));
		StubServer.route("www.hotelguide.example", "/mobhotelbz.html", req -> keywords(req, "zones"));
		StubServer.route("www.hotelguide.example", "/mobhotel.html", HotelRoutes::hotels);
		StubServer.route("www.lifeinfo.example", "/mobhotelinfo.html", HotelRoutes::info);
		StubServer.route("www.hotel-prices.example", "/mobhotelp.html", HotelRoutes::rooms);
	}

	/** {hotelList:[{mapkey, mapvalue, maptype}]}: the city's brands or zones. */
	private static Object keywords(Req req, String kind) {
		JsonObject out = new JsonObject();
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (JsonObject row : Data.where(Data.list("hotel_keywords", kind), "city", req.get("city")))
			list.add(row.deepCopy());
		out.add("hotelList", list);
		return out;
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Kilometres between two lat/lng points. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		return 12742 * Math.asin(Math.sqrt(h));
	}

	private static boolean anyWord(String words, String value) {
		String w = words.trim();
		return w.isEmpty() || Arrays.asList(w.split("\\s+")).contains(value);
	}

	/**
	 * The city's hotels, or those within dist km of xpos/ypos when no city is sent, narrowed by
	 * search word, brand, zone, star codes and price range, sorted (price, rank, star, bdist) and
	 * paged. A search word that names a zone (isAddr=Y) is answered around that zone, with isadj=Y
	 * and its position in adjxpos/adjypos.
	 */
	private static Object hotels(Req req) {
		String city = req.get("city"), words = req.get("searchword");
		double x = num(req.get("xpos")), y = num(req.get("ypos")), dist = num(req.get("dist"));
		String adj = "N", adjX = "", adjY = "";
		if ("Y".equals(req.get("isAddr")) && !words.isEmpty()) {
			for (JsonObject z : Data.where(Data.list("hotel_keywords", "zones"), "", "")) {
				if ((city.isEmpty() || city.equals(Data.text(z, "city"))) && words.trim().equals(Data.text(z, "mapvalue"))) {
					adj = "Y";
					adjX = Data.text(z, "lat");
					adjY = Data.text(z, "lng");
					x = num(adjX);
					y = num(adjY);
					dist = 3;
					words = "";
				}
			}
		}
		boolean near = x > 0 && y > 0 && (city.isEmpty() || "Y".equals(adj));
		if (dist <= 0)
			dist = 15;
		double from = num(req.get("pricefrom")), to = num(req.get("priceto"));
		boolean anyPrice = from <= 1 && (to <= 0 || to >= 10000);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject h : Data.where(Data.list("hotel_hotels", "hotels"), "", "")) {
			double d = near ? km(x, y, num(Data.text(h, "hotelbxpos")), num(Data.text(h, "hotelbypos"))) : 0;
			if (near ? d > dist : !city.equals(Data.text(h, "city")))
				continue;
			if (!words.isEmpty() && !(Data.text(h, "hotelname") + Data.text(h, "hoteladdress")).contains(words.trim()))
				continue;
			if (!anyWord(req.get("brand"), Data.text(h, "brand")) || !anyWord(req.get("bzzone"), Data.text(h, "bzzone"))
					|| !anyWord(req.get("star"), Data.text(h, "star")))
				continue;
			double price = num(Data.text(h, "lowestprice"));
			if (!anyPrice && (price < from || (to > 0 && price > to)))
				continue;
			JsonObject row = h.deepCopy();
			row.addProperty("bdist", d);
			rows.add(row);
		}
		String field = req.get("sortfield");
		if ("bdist".equals(field)) {
			rows.sort(Comparator.comparingDouble(r -> num(Data.text(r, "bdist"))));
		} else if ("price".equals(field) || "rank".equals(field) || "star".equals(field)) {
			String key = "price".equals(field) ? "lowestprice" : "rank".equals(field) ? "hotelrank" : "star";
			Comparator<JsonObject> by = Comparator.comparingDouble(r -> num(Data.text(r, key)));
			rows.sort("1".equals(req.get("sorttype")) ? by : by.reversed());
		}
		JsonObject out = Data.page(rows, req.getInt("ppage", 1), PAGE, "hotelList");
		out.addProperty("isadj", adj);
		out.addProperty("adjxpos", adjX);
		out.addProperty("adjypos", adjY);
		return out;
	}

	/** {hotelList:[the hotel hoteluid]}. */
	private static Object info(Req req) {
		JsonObject out = new JsonObject();
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (JsonObject h : Data.where(Data.list("hotel_hotels", "hotels"), "hotelpgid", req.get("hoteluid")))
			list.add(h.deepCopy());
		out.add("hotelList", list);
		return out;
	}

	/** {hotelList:[rooms of hoteluid]}: a Friday or Saturday check-in costs 50 more. */
	private static Object rooms(Req req) {
		JsonObject out = new JsonObject();
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		int extra = 0;
		try {
			int day = java.time.LocalDate.parse(req.get("checkin")).getDayOfWeek().getValue();
			extra = day == 5 || day == 6 ? 50 : 0;
		} catch (java.time.DateTimeException e) {
			// no dates: the plain price
		}
		for (JsonObject r : Data.where(Data.list("hotel_rooms", "rooms"), "hoteluid", req.get("hoteluid"))) {
			JsonObject row = r.deepCopy();
			row.addProperty("price", (long) num(Data.text(r, "price")) + extra);
			list.add(row);
		}
		out.add("hotelList", list);
		return out;
	}
}
