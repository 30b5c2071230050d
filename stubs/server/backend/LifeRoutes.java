package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The paths of the shop and recommendation screens (com.garvario.life, the life history and all
 * comments): shops, their comments, pictures and groupons from life_shops.json; specials, their
 * items and each user's favourites from life_specials.json (favourites and added specials change
 * in memory).
 */
final class LifeRoutes {
	private static final int PAGE = 10;
	private static final int SHOP_PAGE = 5;
	private static final int COMMENT_PAGE = 5;

	private LifeRoutes() {
	}

	static void register() {
		StubServer.route(StubServer.ANY, "/mobLifeZS.html", LifeRoutes::shopList);
		StubServer.route(StubServer.ANY, "/mobTuanShop.html", LifeRoutes::tuanShop);
		StubServer.route(StubServer.ANY, "/mobLifeDetail.html", LifeRoutes::detail);
		StubServer.route(StubServer.ANY, "/moblifeimg.html", LifeRoutes::images);
		StubServer.route(StubServer.ANY, "/mobLifeSpecial.html", LifeRoutes::special);
		StubServer.route(StubServer.ANY, "/mobLifeSpec.html", LifeRoutes::recommend);
		StubServer.route(StubServer.ANY, "/mobgetfav.html", LifeRoutes::favourites);
		StubServer.route(StubServer.ANY, "/mobaddfav.html", LifeRoutes::addFavourite);
		StubServer.route(StubServer.ANY, "/mobupdspecial.html", LifeRoutes::addSpecial);
	}

	private static JsonArray shops() {
		return Data.list("life_shops", "shops");
	}

	/** Kilometres between two lat/lng positions. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.PI / 180;
		double a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
				+ Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	private static double num(String s, double def) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The shop's distance from the position sent as distxpos (lat), distypos (lng); -1 without one. */
	private static double distance(Req req, JsonObject shop) {
		double lat = num(req.get("distxpos"), 0), lng = num(req.get("distypos"), 0);
		if (lat == 0 || lng == 0)
			return -1;
		return km(lat, lng, num(Data.text(shop, "bxpos"), 0), num(Data.text(shop, "bypos"), 0));
	}

	/**
	 * Shops of the city, type, uid, subtype, zone/bzzone and keyword within dist km of the position,
	 * sorted by sorttype (5 popularity, 7 distance, 3 taste, 4 environment), one page of
	 * shopinfoList with the zone filter and the type's subtypes.
	 */
	private static Object shopList(Req req) {
		String city = req.get("city"), type = req.get("type"), word = req.get("searchwd");
		double dist = num(req.get("dist"), 0);
		List<JsonObject> rows = new ArrayList<>();
		Map<String, Set<String>> zones = new LinkedHashMap<>();
		Set<String> subtypes = new LinkedHashSet<>();
		for (JsonObject s : Data.where(shops(), "city", city)) {
			if (!type.isEmpty() && !type.equals(Data.text(s, "type")))
				continue;
			// A deep link (WrapActivity, type=life) asks for one shop by its uniqueid.
			if (!req.get("uid").isEmpty() && !req.get("uid").equals(Data.text(s, "uniqueid")))
				continue;
			zones.computeIfAbsent(Data.text(s, "zone"), z -> new LinkedHashSet<>()).add(Data.text(s, "bzzone"));
			subtypes.add(Data.text(s, "subtype"));
			if (!req.get("subtype").isEmpty() && !req.get("subtype").equals(Data.text(s, "subtype")))
				continue;
			if (!req.get("zone").isEmpty() && !req.get("zone").equals(Data.text(s, "zone")))
				continue;
			if (!req.get("bzzone").isEmpty() && !req.get("bzzone").equals(Data.text(s, "bzzone")))
				continue;
			if (!word.isEmpty() && !(Data.text(s, "shopname") + " " + Data.text(s, "subtype") + " "
					+ Data.text(s, "address") + " " + Data.text(s, "suggest")).contains(word))
				continue;
			double d = distance(req, s);
			if (dist > 0 && d > dist)
				continue;
			rows.add(s);
		}
		Comparator<JsonObject> order = null;
		switch (req.get("sorttype")) {
		case "5":
			order = Comparator.comparingInt(s -> -s.getAsJsonArray("comments").size());
			break;
		case "7":
			order = Comparator.comparingDouble(s -> distance(req, s));
			break;
		case "3":
			order = Comparator.comparingDouble(s -> -num(Data.text(s, "taste"), 0));
			break;
		case "4":
			order = Comparator.comparingDouble(s -> -num(Data.text(s, "env"), 0));
			break;
		}
		if (order != null)
			rows.sort(order);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : rows)
			out.add(shopRow(s, String.join(",", subtypes)));
		JsonObject page = Data.page(out, req.getInt("ppage", 1), SHOP_PAGE, "shopinfoList");
		StringBuilder filter = new StringBuilder();
		for (Map.Entry<String, Set<String>> z : zones.entrySet())
			filter.append(filter.length() == 0 ? "" : ";").append(z.getKey()).append(':').append(String.join(",", z.getValue()));
		page.addProperty("filter", filter.toString());
		page.addProperty("isadj", "N");
		page.addProperty("adjxpos", "");
		page.addProperty("adjypos", "");
		return page;
	}

	private static JsonObject shopRow(JsonObject s, String dynamictype) {
		JsonObject row = s.deepCopy();
		JsonArray imgs = (JsonArray) row.remove("imgs");
		row.addProperty("totalcomm", ((JsonArray) row.remove("comments")).size());
		row.addProperty("pagecomm", COMMENT_PAGE);
		row.addProperty("imglink", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
		row.addProperty("dynamictype", dynamictype);
		return row;
	}

	/** tuaninfoList: the city's groupons of the shops named in shopname (names separated by spaces). */
	private static Object tuanShop(Req req) {
		List<String> names = Arrays.asList(req.get("shopname").split(" +"));
		JsonArray list = new JsonArray();
		for (JsonObject t : Data.where(Data.list("life_shops", "tuan"), "city", req.get("city")))
			if (names.contains(Data.text(t, "shopname")))
				list.add(t.deepCopy());
		JsonObject out = new JsonObject();
		out.add("tuaninfoList", list);
		return out;
	}

	private static JsonObject shop(Req req) {
		for (JsonElement s : shops())
			if ((!req.get("uid").isEmpty() && req.get("uid").equals(Data.text(s, "uniqueid")))
					|| (!req.get("shoplink").isEmpty() && req.get("shoplink").equals(Data.text(s, "shoplink"))))
				return s.getAsJsonObject();
		return null;
	}

	/**
	 * One page of the shop's comments as lifeDetail, with commcnt, imgcnt and img1..img4 (the
	 * detail screen's previews); a shop not found has none.
	 */
	private static Object detail(Req req) {
		JsonObject shop = shop(req);
		List<JsonObject> comments = new ArrayList<>();
		JsonArray imgs = new JsonArray();
		if (shop != null) {
			for (JsonElement c : shop.getAsJsonArray("comments"))
				comments.add(c.getAsJsonObject());
			imgs = shop.getAsJsonArray("imgs");
		}
		JsonObject out = Data.page(comments, req.getInt("ppage", 1), COMMENT_PAGE, "lifeDetail");
		out.addProperty("commcnt", comments.size());
		out.addProperty("imgcnt", imgs.size());
		for (int i = 0; i < 4; i++)
			out.addProperty("img" + (i + 1), i < imgs.size() ? imgs.get(i).getAsString() : "");
		return out;
	}

	/** The image grid's pages of a shop (uniqueid): list of {smallimg, medimg}. */
	private static Object images(Req req) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject s : Data.where(shops(), "uniqueid", req.get("uniqueid")))
			for (JsonElement img : s.getAsJsonArray("imgs"))
				list.add(Data.obj("smallimg", img.getAsString(), "medimg", img.getAsString()));
		return Data.page(list, req.getInt("ppage", 1), PAGE, "list");
	}

	private static JsonObject specials() {
		return Data.file("life_specials");
	}

	/** The user's favourites as "level1:itemid" / "level2:specialid". */
	private static JsonArray favs(String user) {
		JsonObject all = specials().getAsJsonObject("favs");
		synchronized (all) {
			if (!all.has(user))
				all.add(user, new JsonArray());
			return all.getAsJsonArray(user);
		}
	}

	private static boolean isFav(String user, String key) {
		JsonArray f = favs(user);
		synchronized (f) {
			for (JsonElement e : f)
				if (e.getAsString().equals(key))
					return true;
		}
		return false;
	}

	/** A special's item with its shop, the city's other specials as related ones, and the user's fav flag. */
	private static JsonObject itemRow(JsonObject item, String user, String dynamictype) {
		JsonObject shop = null;
		for (JsonObject s : Data.where(shops(), "uniqueid", Data.text(item, "relid")))
			shop = s;
		JsonObject row = Data.obj("id", Data.text(item, "id"), "img", Data.text(item, "img"),
				"imgremark", Data.text(item, "imgremark"), "relid", Data.text(item, "relid"),
				"relspecialid", Data.text(item, "special"), "level", "", "dynamictype", dynamictype,
				"fav", isFav(user, "level1:" + Data.text(item, "id")) ? "Y" : "");
		if (shop != null) {
			row.addProperty("relword", Data.text(shop, "shop"));
			row.addProperty("shopname", Data.text(shop, "shopname"));
			row.addProperty("avgprice", Data.text(shop, "xiaofei"));
			row.addProperty("address", Data.text(shop, "address"));
			row.addProperty("bxpos", Data.text(shop, "bxpos"));
			row.addProperty("bypos", Data.text(shop, "bypos"));
			List<String> ids = new ArrayList<>(), titles = new ArrayList<>();
			for (JsonObject sp : Data.where(specials().getAsJsonArray("specials"), "city", Data.text(shop, "city")))
				if (!Data.text(sp, "id").equals(Data.text(item, "special"))) {
					ids.add(Data.text(sp, "id"));
					titles.add(Data.text(sp, "imgremark"));
				}
			row.addProperty("relspecialids", String.join(",", ids));
			row.addProperty("relspecialtitles", String.join(",", titles));
		}
		return row;
	}

	private static JsonObject specialRow(JsonObject sp, String user) {
		return Data.obj("id", Data.text(sp, "id"), "img", Data.text(sp, "img"), "imgremark", Data.text(sp, "imgremark"),
				"level", "level2", "fav", isFav(user, "level2:" + Data.text(sp, "id")) ? "Y" : "");
	}

	private static String cityOf(JsonObject item) {
		for (JsonObject sp : Data.where(specials().getAsJsonArray("specials"), "id", Data.text(item, "special")))
			return Data.text(sp, "city");
		return "";
	}

	/** The subtypes of the city's items, for the subtype filter. */
	private static String subtypes(String city) {
		Set<String> set = new LinkedHashSet<>();
		for (JsonObject item : Data.where(specials().getAsJsonArray("items"), "", ""))
			if (city.equals(cityOf(item)))
				set.add(Data.text(item, "subtype"));
		return String.join(",", set);
	}

	/** Level 1: the city's specials; level 2: the items of relspecialid, with the special's fav flag. */
	private static Object special(Req req) {
		String user = req.get("id");
		List<JsonObject> rows = new ArrayList<>();
		JsonObject out;
		if ("2".equals(req.get("speciallevel"))) {
			String types = subtypes(req.get("city"));
			for (JsonObject item : Data.where(specials().getAsJsonArray("items"), "special", req.get("relspecialid")))
				rows.add(itemRow(item, user, types));
			out = Data.page(rows, req.getInt("ppage", 1), PAGE, "lifeDetail");
			out.addProperty("fav", isFav(user, "level2:" + req.get("relspecialid")) ? "Y" : "N");
		} else {
			for (JsonObject sp : Data.where(specials().getAsJsonArray("specials"), "city", req.get("city")))
				rows.add(specialRow(sp, user));
			out = Data.page(rows, req.getInt("ppage", 1), PAGE, "lifeDetail");
		}
		return out;
	}

	/** The city's items of subtype within dist km of the position (all of the city without one), nearest first. */
	private static Object recommend(Req req) {
		String city = req.get("city"), types = subtypes(city);
		double dist = num(req.get("dist"), 0);
		List<Object[]> found = new ArrayList<>();
		for (JsonObject item : Data.where(specials().getAsJsonArray("items"), "", "")) {
			if (!city.equals(cityOf(item)))
				continue;
			if (!req.get("subtype").isEmpty() && !req.get("subtype").equals(Data.text(item, "subtype")))
				continue;
			double d = -1;
			for (JsonObject s : Data.where(shops(), "uniqueid", Data.text(item, "relid")))
				d = distance(req, s);
			if (dist > 0 && d > dist)
				continue;
			found.add(new Object[] { d, itemRow(item, req.get("id"), types) });
		}
		found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
		List<JsonObject> rows = new ArrayList<>();
		for (Object[] o : found)
			rows.add((JsonObject) o[1]);
		return Data.page(rows, req.getInt("ppage", 1), PAGE, "lifeDetail");
	}

	/** The user's favourite specials (level2 rows) and items, newest first. */
	private static Object favourites(Req req) {
		String user = req.get("id");
		List<JsonObject> rows = new ArrayList<>();
		JsonArray f = favs(user);
		List<String> keys = new ArrayList<>();
		synchronized (f) {
			for (JsonElement e : f)
				keys.add(0, e.getAsString());
		}
		for (String key : keys) {
			String[] kv = key.split(":", 2);
			if (kv[0].equals("level2"))
				for (JsonObject sp : Data.where(specials().getAsJsonArray("specials"), "id", kv[1]))
					rows.add(specialRow(sp, user));
			else
				for (JsonObject item : Data.where(specials().getAsJsonArray("items"), "id", kv[1]))
					rows.add(itemRow(item, user, ""));
		}
		return Data.page(rows, req.getInt("ppage", 1), PAGE, "lifeDetail");
	}

	/** action I adds, D removes uniqueid (value level1 = item, level2 = special) for user id. */
	private static Object addFavourite(Req req) {
		String key = req.get("value") + ":" + req.get("uniqueid");
		JsonArray f = favs(req.get("id"));
		synchronized (f) {
			for (int i = f.size() - 1; i >= 0; i--)
				if (f.get(i).getAsString().equals(key))
					f.remove(i);
			if ("I".equals(req.get("action")))
				f.add(key);
		}
		return Data.obj("specialtxt", "I".equals(req.get("action")) ? "收藏成功" : "已取消收藏");
	}

	/** Keeps a proposed local speciality (title, name) for the city. */
	private static Object addSpecial(Req req) {
		JsonArray added = specials().getAsJsonArray("added");
		synchronized (added) {
			added.add(Data.obj("city", req.get("city"), "type", req.get("type"), "subtype", req.get("subtype"),
					"title", req.get("title"), "name", req.get("name")));
		}
		return Data.obj("updstatus", "1");
	}
}
