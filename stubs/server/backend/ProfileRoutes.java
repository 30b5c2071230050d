package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The paths of the account, friends, timeline and order screens (com.garvario.profile), and the
 * Weibo/QQ sign-in and open APIs over HTTPS. Users, friendships, requests, posts, comments and
 * orders live in profile_users.json, profile_posts.json and profile_orders.json, changed in memory.
 */
final class ProfileRoutes {
	private static final int PAGE = 10;

	private ProfileRoutes() {
	}

	static void register() {
		// account
		StubServer.route(StubServer.ANY, "/moblogin.html", ProfileRoutes::mobLogin);
		StubServer.route(StubServer.ANY, "/genlogin.html", ProfileRoutes::genLogin);
		StubServer.route(StubServer.ANY, "/mobprofile.html", ProfileRoutes::mobProfile);
		StubServer.route(StubServer.ANY, "/updProfilecnt.html", ProfileRoutes::updateCounts);
		// friends
		StubServer.route(StubServer.ANY, "/frel.html", req -> friendRows(req.get("mobid"), "friends"));
		StubServer.route(StubServer.ANY, "/freq.html", req -> friendRows(req.get("mobid"), "requests"));
		StubServer.route(StubServer.ANY, "/frelreq.html", ProfileRoutes::friendRequest);
		StubServer.route(StubServer.ANY, "/fbrel.html", req -> answerRequest(req, true));
		StubServer.route(StubServer.ANY, "/fdelreq.html", req -> answerRequest(req, false));
		StubServer.route(StubServer.ANY, "/finstall.html", ProfileRoutes::installed);
		// timeline
		StubServer.route(StubServer.ANY, "/fpath.html", ProfileRoutes::timeline);
		StubServer.route(StubServer.ANY, "/fbpath.html", ProfileRoutes::newPost);
		StubServer.route(StubServer.ANY, "/uploadimg.html", ProfileRoutes::upload);
		StubServer.route(StubServer.ANY, "/fpathcomm.html", ProfileRoutes::comments);
		StubServer.route(StubServer.ANY, "/fbpathcomm.html", ProfileRoutes::newComment);
		StubServer.route(StubServer.ANY, "/fpathreply.html", ProfileRoutes::replies);
		// orders
		StubServer.route(StubServer.ANY, "/genticketorder.html", ProfileRoutes::newTicketOrder);
		StubServer.route(StubServer.ANY, "/mobticketorder.html", req -> orders(req, "tickets"));
		StubServer.route(StubServer.ANY, "/cticketorder.html", req -> cancel(req, "tickets", "ordersts", "orderstsdesc"));
		StubServer.route(StubServer.ANY, "/genhotelorder.html", ProfileRoutes::newHotelOrder);
		StubServer.route(StubServer.ANY, "/mobhotelorder.html", req -> orders(req, "hotels"));
		StubServer.route(StubServer.ANY, "/choteltorder.html", req -> cancel(req, "hotels", "status", "statusdesc"));
		// the weather screen asks this host; the forecast is the start's (StartRoutes, www.cityguide.example)
		StubServer.route("www.friendapp.example", "/mobweather.html", StartRoutes::weather);
		// sign-in services (HTTPS) and their open APIs
		StubServer.route("api.weibo.com", "/oauth2/access_token", req -> Data.obj("access_token",
				"wb-" + req.get("code"), "expires_in", "157679999", "remind_in", "157679999", "uid", social("weibo").get("idstr").getAsString()));
		// Any token starting with wb- gets the same stored profile, whatever uid or screen_name is
		// asked. Weibo returns the user that the uid or screen_name names, and it checks the token
		// itself rather than by its form.
		StubServer.route("api.weibo.com", "/2/users/show.json", req -> req.get("access_token").startsWith("wb-") ? social("weibo")
				: Data.obj("error", "invalid_access_token", "error_code", "21332"));
		// Pages come in a fixed 20 from cursor, ignoring count and the token, with no next_cursor,
		// previous_cursor or total_number; Weibo's reply carries those and sizes its pages by
		// count.
		StubServer.route("api.weibo.com", "/2/friendships/friends.json", req -> page(social("weibo").getAsJsonArray("users"), req.getInt("cursor", 0), "users"));
		// Both status paths answer {ret, id} after checking only that the token is not empty, and
		// they keep the text in memory. Weibo checks the token, publishes the status and returns
		// the created status object, or an error and error_code.
		StubServer.route("api.weibo.com", "/2/statuses/update.json", ProfileRoutes::socialPost);
		StubServer.route("api.weibo.com", "/2/statuses/upload.json", ProfileRoutes::socialPost);
		// Any code yields the token "qq-" plus that code, with no check of the code or of the
		// app's credentials as QQ makes.
		StubServer.route("graph.z.qq.com", "/moc2/token", req -> "access_token=qq-" + req.get("code") + "&expires_in=7776000");
		// The token is ignored and every caller gets the stored openid; QQ resolves the openid
		// from the token and rejects an invalid one.
		StubServer.route("graph.z.qq.com", "/moc2/me", req -> "openid=" + social("qq").get("openid").getAsString());
		StubServer.route("graph.qq.com", "/user/get_info", req -> req.get("access_token").startsWith("qq-")
				&& req.get("openid").equals(social("qq").get("openid").getAsString()) ? wrap("data", social("qq"))
				: Data.obj("ret", "100013", "msg", "access token is illegal"));
		// The token, openid and reqnum are ignored and 20 entries are taken from startindex; QQ
		// checks the token and sizes the page by reqnum.
		StubServer.route("graph.qq.com", "/relation/get_idollist", req -> wrap("data",
				page(social("qq").getAsJsonArray("info"), req.getInt("startindex", 0), "info")));
		// Any non-empty access_token is accepted and the post is only kept in memory; QQ checks
		// the token and openid and publishes the post.
		StubServer.route("graph.qq.com", "/t/add_t", ProfileRoutes::socialPost);
		StubServer.route("graph.qq.com", "/t/add_pic_t", ProfileRoutes::socialPost);
	}

	private static JsonArray users() {
		return Data.list("profile_users", "users");
	}

	private static JsonObject user(String mobid) {
		List<JsonObject> found = Data.where(users(), "mobid", mobid);
		return mobid.isEmpty() || found.isEmpty() ? null : found.get(0);
	}

	private static JsonObject social(String name) {
		return Data.file("profile_social").getAsJsonObject(name);
	}

	private static JsonObject wrap(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	private static JsonObject listOf(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return wrap("list", a);
	}

	/** 20 rows from index start, under key (the Weibo/QQ friend pages). */
	private static JsonObject page(JsonArray all, int start, String key) {
		JsonArray part = new JsonArray();
		for (int i = Math.max(start, 0); i < Math.min(all.size(), start + 20); i++)
			part.add(all.get(i));
		return wrap(key, part);
	}

	/** The profile row of a user, as mobprofile/genlogin/moblogin send it. */
	private static JsonObject profile(JsonObject u) {
		JsonObject out = Data.obj("mobid", Data.text(u, "mobid"), "name", Data.text(u, "name"), "pic", Data.text(u, "pic"),
				"lpic", Data.text(u, "lpic"), "bgimg", Data.text(u, "bgimg"));
		for (String c : new String[] { "newpathcnt", "newreqcnt", "newreplycnt" })
			out.addProperty(c, Data.text(u, c).isEmpty() ? "0" : Data.text(u, c));
		return out;
	}

	/** {"list":[the user]} when mobid and password match a user, else {"list":[]}. */
	private static Object mobLogin(Req req) {
		JsonObject u = user(req.get("mobid"));
		List<JsonObject> rows = new ArrayList<>();
		if (u != null && Data.text(u, "password").equalsIgnoreCase(req.get("password")))
			rows.add(profile(u));
		return listOf(rows);
	}

	/** Creates the user, or updates a known one's name, pictures and password: {"updstatus":"1","list":[profile]}. */
	private static Object genLogin(Req req) {
		String mobid = req.get("mobid");
		if (mobid.isEmpty() || mobid.equals("null"))
			return Data.obj("updstatus", "0");
		JsonArray all = users();
		synchronized (all) {
			JsonObject u = user(mobid);
			if (u == null) {
				u = Data.obj("mobid", mobid, "bgimg", "", "newpathcnt", "0", "newreqcnt", "0", "newreplycnt", "0");
				all.add(u);
			}
			for (String f : new String[] { "name", "pic", "lpic", "password", "sex", "city", "province" })
				if (!req.get(f).isEmpty())
					u.addProperty(f, req.get(f));
			JsonObject out = listOf(List.of(profile(u)));
			out.addProperty("updstatus", "1");
			return out;
		}
	}

	private static Object mobProfile(Req req) {
		JsonObject u = user(req.get("mobid"));
		return listOf(u == null ? List.of() : List.of(profile(u)));
	}

	/** Stores the new-item counters the app reports (reqcnt, pathcnt, replycnt). */
	private static Object updateCounts(Req req) {
		JsonObject u = user(req.get("mobid"));
		if (u == null)
			return Data.obj("updstatus", "0");
		synchronized (users()) {
			u.addProperty("newreqcnt", String.valueOf(req.getInt("reqcnt", 0)));
			u.addProperty("newpathcnt", String.valueOf(req.getInt("pathcnt", 0)));
			u.addProperty("newreplycnt", String.valueOf(req.getInt("replycnt", 0)));
		}
		return Data.obj("updstatus", "1");
	}

	private static void bump(String mobid, String counter) {
		JsonObject u = user(mobid);
		if (u != null)
			u.addProperty(counter, String.valueOf(Integer.parseInt(Data.text(u, counter).isEmpty() ? "0" : Data.text(u, counter)) + 1));
	}

	private static boolean friends(String a, String b) {
		for (JsonElement f : Data.list("profile_users", "friends"))
			if ((Data.text(f, "a").equals(a) && Data.text(f, "b").equals(b)) || (Data.text(f, "a").equals(b) && Data.text(f, "b").equals(a)))
				return true;
		return false;
	}

	private static List<String> friendIds(String mobid) {
		List<String> out = new ArrayList<>();
		for (JsonElement f : Data.list("profile_users", "friends")) {
			if (Data.text(f, "a").equals(mobid))
				out.add(Data.text(f, "b"));
			else if (Data.text(f, "b").equals(mobid))
				out.add(Data.text(f, "a"));
		}
		return out;
	}

	/** My friends, or the requests sent to me: {"list":[{uid,nickname,pic,fuid}]} with uid = fuid = the other user. */
	private static Object friendRows(String mobid, String kind) {
		List<String> ids = new ArrayList<>();
		if (kind.equals("friends"))
			ids = friendIds(mobid);
		else
			for (JsonObject r : Data.where(Data.list("profile_users", "requests"), "to", mobid))
				ids.add(Data.text(r, "from"));
		List<JsonObject> rows = new ArrayList<>();
		for (String id : ids) {
			JsonObject u = user(id);
			rows.add(Data.obj("uid", id, "fuid", id, "nickname", u == null ? id : Data.text(u, "name"), "pic", u == null ? "" : Data.text(u, "pic")));
		}
		return listOf(rows);
	}

	/** A request from mobid to fuid (not to oneself, once); answers {"list":[{"uid":fuid}]}. */
	private static Object friendRequest(Req req) {
		String from = req.get("mobid"), to = req.get("fuid");
		JsonArray requests = Data.list("profile_users", "requests");
		synchronized (requests) {
			if (!from.equals(to) && !friends(from, to) && Data.where(requests, "from", from).stream().noneMatch(r -> Data.text(r, "to").equals(to))) {
				requests.add(Data.obj("from", from, "to", to, "eventtype", req.get("eventtype")));
				bump(to, "newreqcnt");
			}
		}
		return listOf(List.of(Data.obj("uid", to)));
	}

	/** Accepts (both become friends) or rejects the request fuid sent to mobid. */
	private static Object answerRequest(Req req, boolean accept) {
		String me = req.get("mobid"), from = req.get("fuid");
		JsonArray requests = Data.list("profile_users", "requests");
		boolean found = false;
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				JsonElement r = requests.get(i);
				if (Data.text(r, "to").equals(me) && Data.text(r, "from").equals(from)) {
					requests.remove(i);
					found = true;
				}
			}
			if (found && accept && !friends(me, from))
				Data.list("profile_users", "friends").add(Data.obj("a", me, "b", from));
		}
		return Data.obj("updstatus", found ? "1" : "0");
	}

	/** Of the platform ids 'a','b': "list" = app users not yet my friends, "rellist" = my friends. */
	private static Object installed(Req req) {
		String me = req.get("mobrelid");
		JsonArray list = new JsonArray(), rel = new JsonArray();
		for (String id : req.get("mobid").split(",")) {
			id = id.replace("'", "").trim();
			if (friends(me, id))
				rel.add(Data.obj("uid", id));
			else if (user(id) != null)
				list.add(Data.obj("uid", id));
		}
		JsonObject out = wrap("list", list);
		out.add("rellist", rel);
		return out;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	private static List<JsonObject> commentsOf(String pathid) {
		return Data.where(Data.list("profile_posts", "comments"), "pathid", pathid);
	}

	/** A post as fpath.html sends it: author's name and pictures, its first three comments and its latest. */
	private static JsonObject postRow(JsonObject p) {
		JsonObject row = p.deepCopy();
		JsonObject u = user(Data.text(p, "uid"));
		row.addProperty("nickname", u == null ? "" : Data.text(u, "name"));
		row.addProperty("pic", u == null ? "" : Data.text(u, "pic"));
		row.addProperty("lpic", u == null ? "" : Data.text(u, "lpic"));
		row.addProperty("bgimg", u == null ? "" : Data.text(u, "bgimg"));
		row.addProperty("eventtime", time(Long.parseLong(Data.text(p, "eventtimelong"))));
		List<JsonObject> cs = commentsOf(Data.text(p, "pathid"));
		String[] slots = { "fir", "sec", "third" };
		for (int i = 0; i < 3; i++) {
			JsonObject c = i < cs.size() ? cs.get(i) : null;
			JsonObject cu = c == null ? null : user(Data.text(c, "fuid"));
			row.addProperty(slots[i] + "pic", cu == null ? "" : Data.text(cu, "pic"));
			row.addProperty(slots[i] + "comm", c == null ? "" : Data.text(c, "comm"));
			row.addProperty(slots[i] + "commtimelong", c == null ? "" : Data.text(c, "commtimelong"));
		}
		JsonObject last = cs.isEmpty() ? null : cs.get(cs.size() - 1);
		JsonObject lu = last == null ? null : user(Data.text(last, "fuid"));
		row.addProperty("replycomm", last == null ? "" : Data.text(last, "comm"));
		row.addProperty("replycommtimelong", last == null ? "" : Data.text(last, "commtimelong"));
		row.addProperty("replycommtime", last == null ? "" : time(Long.parseLong(Data.text(last, "commtimelong"))));
		row.addProperty("replypic", lu == null ? "" : Data.text(lu, "pic"));
		return row;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows, String field) {
		rows.sort((a, b) -> Long.compare(Long.parseLong(Data.text(b, field)), Long.parseLong(Data.text(a, field))));
		return rows;
	}

	/**
	 * Posts, newest first, PAGE a page: about eventid when given; else the user's own (isRelated=N,
	 * someone else's path: not their private ones) or the user's and their friends' (isRelated=Y).
	 */
	private static Object timeline(Req req) {
		String mobid = req.get("mobid"), eventid = req.get("eventid");
		boolean own = !"N".equals(req.get("isRelated"));
		List<String> authors = own ? friendIds(mobid) : new ArrayList<>();
		authors.add(mobid);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : Data.where(Data.list("profile_posts", "posts"), "", "")) {
			String uid = Data.text(p, "uid");
			boolean visible = !"PRI".equals(Data.text(p, "eventauth")) || (own && uid.equals(mobid));
			boolean match = eventid.isEmpty() ? authors.contains(uid) : eventid.equals(Data.text(p, "eventid"));
			if (visible && match)
				rows.add(postRow(p));
		}
		return Data.page(newestFirst(rows, "eventtimelong"), req.getInt("ppage", 1), PAGE, "list");
	}

	/** A new post by mobid; each friend gets one more new-post count. */
	private static Object newPost(Req req) {
		String mobid = req.get("mobid");
		if (user(mobid) == null)
			return Data.obj("updstatus", "0");
		JsonObject p = Data.obj("pathid", UUID.randomUUID().toString().substring(0, 8), "uid", mobid,
				"eventtimelong", String.valueOf(System.currentTimeMillis()));
		for (String f : new String[] { "eventid", "eventrate", "eventdesc", "eventtype", "eventauth", "eventpos", "eventaddr",
				"eventpara", "eventtitle", "eventsimg", "eventmimg", "eventoimg" })
			p.addProperty(f, req.get(f));
		JsonArray posts = Data.list("profile_posts", "posts");
		synchronized (posts) {
			posts.add(p);
		}
		synchronized (users()) {
			for (String f : friendIds(mobid))
				bump(f, "newpathcnt");
		}
		return Data.obj("updstatus", "1");
	}

	/** A picture upload: the cover (pictype BKG, stored on the user) or a post's picture (SNS). */
	private static Object upload(Req req) {
		JsonObject u = user(req.get("uid"));
		if (u == null || !req.files.containsKey("pic"))
			return Data.obj("updstatus", "0");
		String host = "www.appserver.example", path = "/upload/" + UUID.randomUUID().toString().substring(0, 8), base = "http://" + host + path;
		// Each URL handed back answers with the uploaded bytes.
		byte[] pic = req.files.get("pic");
		for (String p : new String[] { ".jpg", "_s.jpg", "_m.jpg" })
			StubServer.route(host, path + p, r -> pic);
		if ("BKG".equals(req.get("pictype"))) {
			synchronized (users()) {
				u.addProperty("bgimg", base + ".jpg");
			}
			return Data.obj("updstatus", "1", "bgimgurl", base + ".jpg");
		}
		return Data.obj("updstatus", "1", "simgurl", base + "_s.jpg", "mimgurl", base + "_m.jpg", "oimgurl", base + ".jpg");
	}

	/** A post's comments, oldest first, PAGE a page. */
	private static Object comments(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : commentsOf(req.get("pathid"))) {
			JsonObject u = user(Data.text(c, "fuid"));
			rows.add(Data.obj("comm", Data.text(c, "comm"), "commtimelong", Data.text(c, "commtimelong"),
					"commtime", time(Long.parseLong(Data.text(c, "commtimelong"))), "eventid", Data.text(c, "eventid"),
					"fuid", Data.text(c, "fuid"), "eventdesc", Data.text(c, "comm"), "pic", u == null ? "" : Data.text(u, "lpic"),
					"bgimg", u == null ? "" : Data.text(u, "bgimg"), "nickname", u == null ? "" : Data.text(u, "name")));
		}
		return Data.page(rows, req.getInt("ppage", 1), PAGE, "list");
	}

	/** A comment by fuid on post pathid (owner mobid); the owner gets one more new-reply count. */
	private static Object newComment(Req req) {
		String pathid = req.get("pathid"), text = req.get("eventdesc");
		if (Data.where(Data.list("profile_posts", "posts"), "pathid", pathid).isEmpty() || text.isEmpty() || user(req.get("fuid")) == null)
			return Data.obj("updstatus", "0");
		JsonArray cs = Data.list("profile_posts", "comments");
		synchronized (cs) {
			cs.add(Data.obj("pathid", pathid, "fuid", req.get("fuid"), "comm", text, "eventid", req.get("eventid"),
					"commtimelong", String.valueOf(System.currentTimeMillis())));
		}
		if (!req.get("fuid").equals(req.get("mobid")))
			synchronized (users()) {
				bump(req.get("mobid"), "newreplycnt");
			}
		return Data.obj("updstatus", "1");
	}

	/** Others' comments on mobid's posts, newest first: the post's row with that comment as reply*. */
	private static Object replies(Req req) {
		String mobid = req.get("mobid");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : Data.where(Data.list("profile_posts", "posts"), "uid", mobid)) {
			for (JsonObject c : commentsOf(Data.text(p, "pathid"))) {
				if (Data.text(c, "fuid").equals(mobid))
					continue;
				JsonObject row = postRow(p);
				JsonObject cu = user(Data.text(c, "fuid"));
				row.addProperty("replycomm", Data.text(c, "comm"));
				row.addProperty("replycommtimelong", Data.text(c, "commtimelong"));
				row.addProperty("replycommtime", time(Long.parseLong(Data.text(c, "commtimelong"))));
				row.addProperty("replypic", cu == null ? "" : Data.text(cu, "pic"));
				rows.add(row);
			}
		}
		return Data.page(newestFirst(rows, "replycommtimelong"), req.getInt("ppage", 1), PAGE, "list");
	}

	private static String newOrderId() {
		return String.valueOf(System.currentTimeMillis() % 100000000L) + (int) (Math.random() * 90 + 10);
	}

	private static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	/** A ticket order of user fuid: amount = price × count; {"orderdesc":"payUrl|orderid"} (or an error text). */
	private static Object newTicketOrder(Req req) {
		int num = req.getInt("tnum", 0);
		double price;
		try {
			price = Double.parseDouble(req.get("amount"));
		} catch (NumberFormatException e) {
			price = -1;
		}
		if (num <= 0 || price < 0 || req.get("fuid").isEmpty() || req.get("tdate").isEmpty())
			return Data.obj("orderdesc", "订单信息不完整");
		String id = newOrderId();
		JsonObject o = Data.obj("orderid", id, "fuid", req.get("fuid"), "mobid", req.get("mobid"), "destname", req.get("destname"),
				"ticketname", req.get("destname"), "ticketid", req.get("ticketid"), "sceneryid", req.get("sceneryid"),
				"amount", money(price * num), "ticketnum", String.valueOf(num), "traveldate", req.get("tdate"),
				"bookname", req.get("bname"), "bookmobile", req.get("mobid"), "travelname", req.get("tname"),
				"travelmobile", req.get("tmobile"), "paymode", req.get("paymode"), "ordersts", "N", "orderstsdesc", "待游玩");
		JsonArray all = Data.list("profile_orders", "tickets");
		synchronized (all) {
			all.add(o);
		}
		return Data.obj("orderdesc", "http://www.ticketapp.example/pay.html?orderid=" + id + "|" + id);
	}

	/** A hotel order of user fuid: amount = unit price × rooms × nights; {"orderdesc":"ok|orderid"}. */
	private static Object newHotelOrder(Req req) {
		int rooms = req.getInt("roomnum", 0);
		long nights;
		double unit;
		try {
			nights = ChronoUnit.DAYS.between(LocalDate.parse(req.get("checkin")), LocalDate.parse(req.get("checkout")));
			unit = Double.parseDouble(req.get("amount"));
		} catch (RuntimeException e) {
			nights = 0;
			unit = -1;
		}
		if (rooms <= 0 || nights <= 0 || unit < 0 || req.get("fuid").isEmpty())
			return Data.obj("orderdesc", "订单信息不完整|");
		String id = newOrderId();
		JsonObject o = Data.obj("orderid", id, "fuid", req.get("fuid"), "mobid", req.get("mobid"), "hotelid", req.get("hotelid"),
				"hotelname", req.get("hotelname"), "roomname", req.get("roomname"), "roomid", req.get("roomid"),
				"amount", money(unit * rooms * nights), "comedate", req.get("checkin"), "leavedate", req.get("checkout"),
				"roomnum", String.valueOf(rooms), "comez", req.get("cometype"), "comew", req.get("gflag"),
				"guestname", req.get("bname"), "guestmobile", req.get("mobid"), "contactname", req.get("tname"),
				"contactmobile", req.get("tmobile"), "domain", req.get("domain"), "hkey", req.get("refid"),
				"status", "N", "statusdesc", "已确认");
		JsonArray all = Data.list("profile_orders", "hotels");
		synchronized (all) {
			all.add(o);
		}
		return Data.obj("orderdesc", "ok|" + id);
	}

	/** The user's orders, newest first; with orderid, that one order of the user. */
	private static Object orders(Req req, String kind) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : Data.where(Data.list("profile_orders", kind), "fuid", req.get("mobid")))
			if (req.get("orderid").isEmpty() || req.get("orderid").equals(Data.text(o, "orderid")))
				rows.add(0, o.deepCopy());
		return listOf(rows);
	}

	/** Cancels the order orderid booked with phone mobid: {"orderdesc":"0000|..."} or an error code. */
	private static Object cancel(Req req, String kind, String status, String desc) {
		JsonArray all = Data.list("profile_orders", kind);
		synchronized (all) {
			for (JsonObject o : Data.where(all, "orderid", req.get("orderid"))) {
				if (!Data.text(o, "mobid").equals(req.get("mobid")))
					return Data.obj("orderdesc", "1001|订单与手机号不符");
				if ("C".equals(Data.text(o, status)))
					return Data.obj("orderdesc", "1002|订单已取消");
				o.addProperty(status, "C");
				o.addProperty(desc, "已取消");
				return Data.obj("orderdesc", "0000|取消成功");
			}
		}
		return Data.obj("orderdesc", "1003|订单不存在");
	}

	/** Weibo/QQ status posts, kept in profile_social.json "posts": {"ret":"0","id"}. */
	private static Object socialPost(Req req) {
		String text = req.get(req.host.contains("weibo") ? "status" : "content");
		if (req.get("access_token").isEmpty() || text.isEmpty())
			return Data.obj("ret", "1", "msg", "bad request");
		JsonArray posts = Data.file("profile_social").getAsJsonArray("posts");
		String id = UUID.randomUUID().toString().substring(0, 8);
		synchronized (posts) {
			posts.add(Data.obj("id", id, "host", req.host, "path", req.path, "text", text, "pic", String.valueOf(req.files.containsKey("pic"))));
		}
		return Data.obj("ret", "0", "id", id);
	}
}
