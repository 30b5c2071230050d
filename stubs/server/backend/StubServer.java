package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: one server on 127.0.0.1:80 (HTTP) and :443 (HTTPS, stubs/server.p12)
 * that answers the app's hosts (stubs/hosts points them here), routed by Host header and path.
 * Each area registers its routes in its own *Routes class, listed in start().
 */
public final class StubServer {

	/** Answers one request: a JsonElement (sent with every value as a string), a String (text) or byte[] (PNG). */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** Any host: routes registered under this host answer a path on every host. */
	public static final String ANY = "*";

	private static final Map<String, Handler> routes = new ConcurrentHashMap<>();

	private StubServer() {
	}

	private static boolean started;

	/**
	 * Starts the server once per JVM. Robolectric loads test classes again in each sandbox, so the
	 * server and its data store live in the system class loader when it has them.
	 */
	public static void start() throws Exception {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		if (StubServer.class.getClassLoader() != system) {
			try {
				Class.forName(StubServer.class.getName(), true, system).getMethod("start").invoke(null);
				return;
			} catch (ClassNotFoundException e) {
				// Not on the system class path: this loader runs it.
			}
		}
		synchronized (StubServer.class) {
			if (started)
				return;
			// Each area's routes, one line per *Routes class.
			StartRoutes.register();
			LifeRoutes.register();
			ProfileRoutes.register();
			DealsRoutes.register();
			HotelRoutes.register();
			TicketRoutes.register();
			DetailRoutes.register();
			MiscRoutes.register();
			// It listens where the hosts file points the app's hosts (127.0.0.1 in stubs/hosts).
			InetAddress address = InetAddress.getByName("www.cityguide.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", StubServer::serve);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
			}
			// The servers' dispatcher threads take their daemon flag from the thread that starts them.
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			started = true;
		}
	}

	/** Registers a handler for host + path (path without query, e.g. "/bg.html"); host may be ANY. */
	public static void route(String host, String path, Handler handler) {
		routes.put(host + path, handler);
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = "stubpass".toCharArray();
		try (InputStream in = new FileInputStream(Data.dir().resolveSibling("server.p12").toFile())) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void serve(HttpExchange ex) {
		try {
			Req req = new Req(ex);
			Handler h = routes.get(req.host + req.path);
			if (h == null)
				h = routes.get(ANY + req.path);
			Object out;
			String type;
			if (h != null) {
				out = h.handle(req);
			} else if (req.path.matches("(?i).*\\.(jpg|jpeg|png|gif)|.*/(50|100)")) {
				// Pictures; a QQ head is its URL with the size appended (…/50, …/100).
				out = Png.solid(req.path.hashCode());
			} else {
				System.err.println("stub server: no route for " + req.host + req.path);
				send(ex, 404, "text/plain", ("no route: " + req.host + req.path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body;
			if (out instanceof byte[]) {
				body = (byte[]) out;
				type = "image/png";
			} else if (out instanceof JsonElement) {
				body = new Gson().toJson(strings((JsonElement) out)).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else {
				body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			}
			send(ex, 200, type, body);
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** A copy of the tree with every number and boolean turned into a string ("12", not 12). */
	static JsonElement strings(JsonElement e) {
		if (e.isJsonPrimitive())
			return new JsonPrimitive(e.getAsString());
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray())
				a.add(strings(x));
			return a;
		}
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
				o.add(x.getKey(), strings(x.getValue()));
			return o;
		}
		return e;
	}
}
