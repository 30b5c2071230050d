package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.UUID;

/** The paths the start calls: home background, weather, popular words, feedback, OAuth request token, geocoder. */
final class StartRoutes {
	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private StartRoutes() {
	}

	static void register() {
		StubServer.route("www.cityguide.example", "/bg.html", StartRoutes::background);
		StubServer.route("www.cityguide.example", "/mobweather.html", StartRoutes::weather);
		StubServer.route("www.mapguide.example", "/moblfpop.html", req -> Data.file("popular"));
		StubServer.route(StubServer.ANY, "/mobfeedback.html", StartRoutes::feedback);
		StubServer.route("www.app-service.example", "/request_token.html", req -> "oauth_token="
				+ UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		StubServer.route("api.map.baidu.com", "/geocoder", StartRoutes::geocoder);
	}

	/** {"bgurl"}: the background of the day, from backgrounds.json. */
	private static Object background(Req req) {
		JsonArray all = Data.list("backgrounds", "list");
		return Data.obj("bgurl", Data.text(all.get(LocalDate.now().getDayOfYear() % all.size()), "imglink"));
	}

	/**
	 * {"list":[3 days from tdate]} for city (weather.json): the month's temperatures, the sky and
	 * wind of the day of the year. An unknown city gets an empty list.
	 */
	static Object weather(Req req) {
		JsonObject data = Data.file("weather");
		JsonObject city = data.getAsJsonObject("cities").getAsJsonObject(req.get("city").replaceFirst("市$", ""));
		JsonArray list = new JsonArray();
		LocalDate day;
		try {
			day = LocalDate.parse(req.get("tdate"));
		} catch (DateTimeParseException e) {
			day = LocalDate.now();
		}
		for (int i = 0; city != null && i < 3; i++, day = day.plusDays(1)) {
			int n = day.getDayOfYear();
			JsonArray temps = city.getAsJsonArray("temps").get(day.getMonthValue() - 1).getAsJsonArray();
			int hi = temps.get(0).getAsInt() + n % 5 - 2, lo = temps.get(1).getAsInt() + n % 3 - 1;
			JsonArray sky = data.getAsJsonArray("sky"), wind = data.getAsJsonArray("wind");
			int aqi = city.get("aqi").getAsInt() + n * 7 % 40 - 20;
			list.add(Data.obj("date", day.toString(), "datedesc", WEEK[day.getDayOfWeek().getValue() - 1],
					"temp", lo + "~" + hi + "℃", "tempdesc", sky.get(n % sky.size()).getAsString(),
					"tempimg", "http://www.cityguide.example/img/weather/w" + n % sky.size() + ".png",
					"kqzs", aqi <= 50 ? "优" : aqi <= 100 ? "良" : "轻度污染", "aqi", String.valueOf(aqi),
					"currsd", (city.get("humidity").getAsInt() + n % 10) + "%", "currtemp", (hi + lo) / 2 + "℃",
					"currwd", wind.get(n % wind.size()).getAsString(), "currws", (n % 3 + 2) + "级"));
		}
		JsonObject out = new JsonObject();
		out.add("list", list);
		return out;
	}

	/** Keeps the feedback (feedback.json, in memory) and answers {"updstatus":"1"}. */
	private static Object feedback(Req req) {
		JsonArray all = Data.list("feedback", "list");
		synchronized (all) {
			all.add(Data.obj("host", req.host, "modname", req.get("modname"), "modmapkey", req.get("modmapkey"),
					"desc", req.get("desc")));
		}
		return Data.obj("updstatus", "1");
	}

	/**
	 * Baidu's geocoder, with numbers as Baidu sends them (the app reads "lat":N.N by regex).
	 * address=CITY... gives the location of the city's district or place it names, else of the city;
	 * location=LAT,LNG gives the nearest city and its address.
	 */
	private static Object geocoder(Req req) {
		JsonObject out = new JsonObject();
		out.addProperty("status", "OK");
		JsonArray cities = Data.list("cities", "list");
		if (!req.get("location").isEmpty()) {
			String[] ll = req.get("location").split(",");
			double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
			JsonElement best = null;
			double bestD = Double.MAX_VALUE;
			for (JsonElement c : cities) {
				double d = Math.pow(lat - Double.parseDouble(Data.text(c, "lat")), 2)
						+ Math.pow(lng - Double.parseDouble(Data.text(c, "lng")), 2);
				if (d < bestD) {
					bestD = d;
					best = c;
				}
			}
			JsonObject r = location(lat, lng);
			String city = Data.text(best, "city") + "市";
			r.addProperty("formatted_address", Data.text(best, "province").replace(city, "") + city
					+ Data.text(best, "district") + Data.text(best, "street"));
			JsonObject comp = new JsonObject();
			comp.addProperty("province", Data.text(best, "province"));
			comp.addProperty("city", city);
			comp.addProperty("district", Data.text(best, "district"));
			comp.addProperty("street", Data.text(best, "street"));
			r.add("addressComponent", comp);
			out.add("result", r);
		} else {
			// The city the address names first (the longest name where two start there), then the
			// longest of that city's places (cities.json "places") that the address names.
			String address = req.get("address");
			JsonElement city = null, found;
			int at = address.length();
			for (JsonElement c : cities) {
				int i = address.indexOf(Data.text(c, "city"));
				if (i >= 0 && (i < at || i == at && Data.text(c, "city").length() > Data.text(city, "city").length())) {
					city = c;
					at = i;
				}
			}
			found = city;
			for (JsonElement p : Data.list("cities", "places"))
				if (city != null && Data.text(p, "city").equals(Data.text(city, "city")) && address.contains(Data.text(p, "place"))
						&& (found == city || Data.text(p, "place").length() > Data.text(found, "place").length()))
					found = p;
			out.add("result", new JsonArray());
			if (found != null) {
				JsonObject r = location(Double.parseDouble(Data.text(found, "lat")), Double.parseDouble(Data.text(found, "lng")));
				r.addProperty("level", found == city ? "城市" : Data.text(found, "level"));
				out.add("result", r);
			}
		}
		return new Gson().toJson(out);
	}

	private static JsonObject location(double lat, double lng) {
		JsonObject loc = new JsonObject();
		loc.addProperty("lng", lng);
		loc.addProperty("lat", lat);
		JsonObject r = new JsonObject();
		r.add("location", loc);
		return r;
	}
}
