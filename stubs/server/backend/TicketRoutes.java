package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Scenic-spot tickets (scenery.json): the spot list by city and page, a spot's prices, its detail page. */
final class TicketRoutes {
	private static final int PAGE = 10;

	private TicketRoutes() {
	}

	static void register() {
		StubServer.route("api.ticketsite.example", "/ticket.html", TicketRoutes::spots);
		StubServer.route("api.ticketsite.example", "/ticketp.html", TicketRoutes::prices);
		StubServer.route("www.lifeinfo.example", "/ticket2.html", TicketRoutes::detail);
	}

	/** The spot's row, or null. */
	static JsonObject spot(String id) {
		List<JsonObject> rows = Data.where(Data.list("scenery", "spots"), "sceneryid", id);
		return id.isEmpty() || rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * {"ticketList":[spots], maincnt, ppagecount, ppage}: the spots of city (every city when empty),
	 * or the one spot sceneryid names; PAGE a page.
	 */
	private static Object spots(Req req) {
		List<JsonObject> rows = Data.where(Data.list("scenery", "spots"), "city", req.get("city").replaceFirst("市$", ""));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : rows) {
			if (!req.get("sceneryid").isEmpty() && !req.get("sceneryid").equals(Data.text(row, "sceneryid")))
				continue;
			JsonObject r = row.deepCopy();
			r.remove("prices");
			r.remove("comments");
			r.remove("images");
			r.remove("city");
			out.add(r);
		}
		return Data.page(out, req.getInt("ppage", 1), PAGE, "ticketList");
	}

	/** {"ticketList":[{ticketid, ticketname, price, value, paymode, sceneryid}]}: the spot's tickets. */
	private static Object prices(Req req) {
		JsonObject spot = spot(req.get("sceneryid"));
		JsonArray list = new JsonArray();
		if (spot != null) {
			for (com.google.gson.JsonElement p : spot.getAsJsonArray("prices")) {
				JsonObject t = p.getAsJsonObject().deepCopy();
				t.addProperty("sceneryid", Data.text(spot, "sceneryid"));
				list.add(t);
			}
		}
		JsonObject out = new JsonObject();
		out.add("ticketList", list);
		return out;
	}

	/** The spot's detail page: {"list":[comments], commcnt, imgcnt, img1..img4}. */
	private static Object detail(Req req) {
		JsonObject spot = spot(req.get("sceneryid"));
		JsonObject out = new JsonObject();
		JsonArray comments = spot == null ? new JsonArray() : spot.getAsJsonArray("comments").deepCopy();
		out.add("list", comments);
		out.addProperty("commcnt", comments.size());
		JsonArray images = spot == null ? new JsonArray() : spot.getAsJsonArray("images");
		out.addProperty("imgcnt", images.size());
		for (int i = 0; i < images.size() && i < 4; i++)
			out.addProperty("img" + (i + 1), images.get(i).getAsString());
		return out;
	}
}
