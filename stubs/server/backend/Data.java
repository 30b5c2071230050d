package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's data store: stubs/data/NAME.json, each file one JSON object, loaded once and
 * kept in memory; changes (lock on the file's object) last for the JVM's life and are never written back.
 */
public final class Data {
	private static final Map<String, JsonObject> files = new ConcurrentHashMap<>();

	private Data() {
	}

	/** stubs/data, from the project root (the tests' working directory), or -Dbackend.data. */
	static Path dir() {
		return Paths.get(System.getProperty("backend.data", "stubs/data")).toAbsolutePath();
	}

	/** The data file NAME.json as one mutable object. */
	public static JsonObject file(String name) {
		return files.computeIfAbsent(name, n -> {
			try (Reader r = Files.newBufferedReader(dir().resolve(n + ".json"), StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(r).getAsJsonObject();
			} catch (Exception e) {
				throw new IllegalStateException("stub data " + n, e);
			}
		});
	}

	/** The array under key in NAME.json. */
	public static JsonArray list(String name, String key) {
		return file(name).getAsJsonArray(key);
	}

	/** The text of a field of a row, "" when absent. */
	public static String text(JsonElement row, String field) {
		JsonElement v = row.getAsJsonObject().get(field);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	/** The rows whose field equals value; every row when value is "". */
	public static List<JsonObject> where(JsonArray rows, String field, String value) {
		List<JsonObject> out = new ArrayList<>();
		synchronized (rows) {
			for (JsonElement row : rows)
				if (value.isEmpty() || value.equals(text(row, field)))
					out.add(row.getAsJsonObject());
		}
		return out;
	}

	/**
	 * Page ppage (from 1) of size rows: {key:[rows], maincnt: all rows, ppagecount: pages, ppage}.
	 * A page past the end is empty.
	 */
	public static JsonObject page(List<? extends JsonElement> rows, int ppage, int size, String key) {
		JsonArray part = new JsonArray();
		int p = Math.max(ppage, 1);
		for (int i = (p - 1) * size; i < Math.min(rows.size(), p * size); i++)
			part.add(rows.get(i).deepCopy());
		JsonObject out = new JsonObject();
		out.add(key, part);
		out.addProperty("maincnt", rows.size());
		out.addProperty("ppagecount", (rows.size() + size - 1) / size);
		out.addProperty("ppage", p);
		return out;
	}

	/** An object of string pairs: obj("updstatus", "1"). */
	public static JsonObject obj(String... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			o.addProperty(pairs[i], pairs[i + 1]);
		return o;
	}
}
