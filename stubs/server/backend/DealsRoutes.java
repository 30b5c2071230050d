package backend;

import com.google.gson.JsonArray;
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
 * The group-buy paths: the deals home by shop (mobTuanHdr), a shop's or a search's deals (mobTuan),
 * the admin category update (mobupdthdr), a deal's comments and its package text (dealserver).
 * Data: deals_shops.json, deals_deals.json, deals_comments.json.
 */
final class DealsRoutes {
	static final int PAGE = 10;

	private DealsRoutes() {
	}

	static void register() {
		StubServer.route("www.tuan.example", "/mobTuanHdr.html", DealsRoutes::shops);
		StubServer.route("www.groupbuy.example", "/mobTuan.html", DealsRoutes::deals);
		StubServer.route("deals.example", "/mobupdthdr.html", DealsRoutes::updateCategory);
		StubServer.route("www.dealserver.example", "/mobTuan.html", DealsRoutes::comments);
		StubServer.route("www.dealserver.example", "/mobTuanTc.html", DealsRoutes::taocan);
	}

	/** A deal matches type/subtype when type is "" or equal, and subtype is "", "全部..." or equal. */
	private static boolean category(JsonObject row, String subField, String type, String subtype) {
		if (!type.isEmpty() && !type.equals(Data.text(row, "type")))
			return false;
		return subtype.isEmpty() || subtype.startsWith("全部") || subtype.equals(Data.text(row, subField));
	}

	/** Every space-separated word of the search occurs in one of the fields. */
	private static boolean search(JsonObject row, String words, String... fields) {
		StringBuilder all = new StringBuilder();
		for (String f : fields)
			all.append(Data.text(row, f)).append(' ');
		for (String w : words.split("\\s+"))
			if (!w.isEmpty() && all.indexOf(w) < 0)
				return false;
		return true;
	}

	/** sorttype "1" is ascending (price, discount from low), anything else descending. */
	private static <T> void sort(List<T> rows, Comparator<T> by, String sortType) {
		rows.sort("1".equals(sortType) ? by : by.reversed());
	}

	private static double num(JsonObject row, String field) {
		try {
			return Double.parseDouble(Data.text(row, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "type:全部type,sub1,sub2;..." of the city's shops, the categories the first tab lists. */
	private static String filter(String city) {
		Map<String, Set<String>> types = new LinkedHashMap<>();
		for (JsonObject s : Data.where(Data.list("deals_shops", "shops"), "city", city))
			types.computeIfAbsent(Data.text(s, "type"), t -> new LinkedHashSet<>(Arrays.asList("全部" + t)))
					.add(Data.text(s, "subtype"));
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Set<String>> e : types.entrySet())
			sb.append(sb.length() == 0 ? "" : ";").append(e.getKey()).append(':').append(String.join(",", e.getValue()));
		return sb.toString();
	}

	/**
	 * One row per shop of the city with deals: {shopname, pricefrom, priceto, shopimg, sold, uids,
	 * discount, ismulti (Y with 4 or more deals), id}, narrowed by category or search word, sorted and paged.
	 */
	private static Object shops(Req req) {
		String city = req.get("city"), words = req.get("searchwd");
		List<JsonObject> deals = Data.where(Data.list("deals_deals", "deals"), "city", city);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject shop : Data.where(Data.list("deals_shops", "shops"), "city", city)) {
			boolean hit = words.isEmpty() ? category(shop, "subtype", req.get("type"), req.get("subtype"))
					: search(shop, words, "shopname", "type", "subtype");
			List<JsonObject> own = new ArrayList<>();
			double from = Double.MAX_VALUE, to = 0, sold = 0, heat = 0, dper = 10;
			for (JsonObject d : deals) {
				if (!Data.text(d, "shopid").equals(Data.text(shop, "id")))
					continue;
				if (!words.isEmpty() && search(d, words, "title"))
					hit = true;
				own.add(d);
				from = Math.min(from, num(d, "price"));
				to = Math.max(to, num(d, "price"));
				sold += num(d, "quantitysold");
				heat += num(d, "incper");
				dper = Math.min(dper, num(d, "discountper"));
			}
			if (!hit || own.isEmpty())
				continue;
			JsonObject row = Data.obj("shopname", Data.text(shop, "shopname"), "shopimg", Data.text(shop, "shopimg"),
					"uids", Data.text(shop, "uid"), "discount", Data.text(shop, "discount"),
					"ismulti", own.size() >= 4 ? "Y" : "N", "id", Data.text(shop, "id"));
			row.addProperty("pricefrom", (long) from);
			row.addProperty("priceto", (long) to);
			row.addProperty("sold", (long) sold);
			row.addProperty("incper", (long) heat);
			row.addProperty("dper", dper);
			rows.add(row);
		}
		String field = req.get("sortfield");
		String key = "price".equals(field) ? "pricefrom" : "qsold".equals(field) ? "sold" : "dper".equals(field) ? "dper" : "incper";
		sort(rows, Comparator.comparingDouble(r -> num(r, key)), req.get("sorttype"));
		JsonObject out = Data.page(rows, req.getInt("ppage", 1), PAGE, "tuanList");
		out.addProperty("filter", filter(city));
		return out;
	}

	/**
	 * The deals of the city, narrowed by the shop uids, "groupon:"+shopname, category and search
	 * word, sorted (time, incper, dper, qsold, price) and paged.
	 */
	private static Object deals(Req req) {
		String city = req.get("city"), words = req.get("searchwd"), shop = req.get("shopname");
		List<String> uids = Arrays.asList(req.get("uid").split("\\s+"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject d : Data.where(Data.list("deals_deals", "deals"), "city", city)) {
			if (!req.get("uid").isEmpty() && !uids.contains(Data.text(d, "uid")))
				continue;
			if (shop.startsWith("groupon:") && !shop.substring(8).equals(Data.text(d, "shopname")))
				continue;
			if (!category(d, "ssubtype", req.get("type"), req.get("subtype")))
				continue;
			if (!words.isEmpty() && !search(d, words, "title", "shopname", "ssubtype"))
				continue;
			rows.add(d);
		}
		String field = req.get("sortfield");
		if ("time".equals(field))
			sort(rows, Comparator.comparing(r -> Data.text(r, "time")), req.get("sorttype"));
		else {
			String key = "qsold".equals(field) ? "quantitysold" : "dper".equals(field) ? "discountper"
					: "price".equals(field) ? "price" : "incper";
			sort(rows, Comparator.comparingDouble(r -> num(r, key)), req.get("sorttype"));
		}
		JsonObject out = Data.page(rows, req.getInt("ppage", 1), PAGE, "tuanList");
		out.addProperty("filter", filter(city));
		return out;
	}

	/** The admin's category change: the shop with that id gets the subtype. */
	private static Object updateCategory(Req req) {
		JsonArray shops = Data.list("deals_shops", "shops");
		synchronized (shops) {
			for (JsonObject s : Data.where(shops, "id", req.get("id")))
				s.addProperty("subtype", req.get("subtype"));
		}
		return Data.obj("updstatus", "1");
	}

	/** {uniqueid, commcnt, list:[{description, imglink, title, rank, time}]} of the deal siteid/id. */
	private static Object comments(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : Data.where(Data.list("deals_comments", "list"), "webid", req.get("id")))
			if (Data.text(c, "siteid").equals(req.get("siteid")))
				rows.add(c);
		JsonObject out = Data.page(rows, req.getInt("page", 1), PAGE, "list");
		out.addProperty("uniqueid", "groupon" + req.get("siteid") + "_" + req.get("id"));
		out.addProperty("commcnt", rows.size());
		return out;
	}

	/** {taocan (HTML), imgcnt} of the deal id; both empty for an unknown id. */
	private static Object taocan(Req req) {
		for (JsonObject d : Data.where(Data.list("deals_deals", "deals"), "id", req.get("id")))
			return Data.obj("taocan", Data.text(d, "taocan"), "imgcnt", Data.text(d, "imgcnt"));
		return Data.obj("taocan", "", "imgcnt", "0");
	}
}
