package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: host, path, method, and the parameters of the query and of a url-encoded or multipart body. */
public final class Req {
	public final String host;
	public final String path;
	public final String method;
	/** Query and body parameters, decoded as UTF-8 (a name given twice keeps the last value). */
	public final Map<String, String> params = new HashMap<>();
	/** Uploaded files of a multipart body, by part name (the app sends "pic"). */
	public final Map<String, byte[]> files = new HashMap<>();

	Req(HttpExchange ex) throws Exception {
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
		path = ex.getRequestURI().getRawPath();
		method = ex.getRequestMethod();
		parse(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/"))
			multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
		else if (body.length > 0)
			parse(new String(body, StandardCharsets.ISO_8859_1));
	}

	/** The parameter, or "" when absent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	/** The parameter as a number, or def when absent or not a number. */
	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void parse(String raw) {
		if (raw == null)
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** Percent-decodes as UTF-8; raw non-ASCII text (the app sends some unencoded) passes through. */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s, i + 1)) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else if (c < 256) {
				out.write(c);
			} else {
				out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(String s, int i) {
		return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
	}

	private void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String head = part.substring(0, end);
			String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			String value = part.substring(end + 4).replaceFirst("\r\n$", "");
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename="))
				files.put(name, bytes);
			else
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}
}
