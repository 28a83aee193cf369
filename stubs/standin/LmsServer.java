/*
 * Stand-in for the app's LMS server (the learning-management back end the app talks to, which
 * cannot be had). Plain Java on com.sun.net.httpserver, bound to 127.0.0.1 on a free port.
 * start() sets the system property fensaza.server to its base URL, so Call, FileAction and
 * DomainAddress send their http(s) URLs here. State lives in memory, seeded from
 * stubs/standin/seed.json; every answer is computed from the request and that state.
 * Endpoints come from *Routes classes, each registered in registerModules().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LmsServer {
	/** One endpoint: computes the reply to a request, or null when the request is not its own. */
	public interface Handler {
		Reply handle(Request r) throws Exception;
	}

	/** An uploaded or held file. */
	public static class Part {
		public final String name;
		public final String fileName;
		public final String contentType;
		public final byte[] bytes;

		public Part(String name, String fileName, String contentType, byte[] bytes) {
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** A parsed request. form holds url-encoded and multipart text fields, parts the multipart files. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final Map<String, String> form = new LinkedHashMap<>();
		public final List<Part> parts = new ArrayList<>();
		public final Map<String, String> cookies = new LinkedHashMap<>();
		public final Headers headers;
		public final byte[] body;
		public JsonElement json;

		Request(HttpExchange ex, byte[] body) {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			headers = ex.getRequestHeaders();
			this.body = body;
			decodeForm(ex.getRequestURI().getRawQuery(), query);
			String cookie = headers.getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
				}
			}
			String type = headers.getFirst("Content-Type");
			if (type == null || body.length == 0) return;
			String text = new String(body, StandardCharsets.UTF_8);
			if (type.startsWith("application/x-www-form-urlencoded")) decodeForm(text, form);
			else if (type.contains("json")) json = JsonParser.parseString(text);
			else if (type.startsWith("multipart/form-data")) parseMultipart(type.substring(type.indexOf("boundary=") + 9));
		}

		/** A query parameter, else a form field, else null. */
		public String param(String name) {
			return query.containsKey(name) ? query.get(name) : form.get(name);
		}

		/** The token of an "Authorization: Bearer ..." header, or null. */
		public String bearer() {
			String auth = headers.getFirst("Authorization");
			return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
		}

		private void parseMultipart(String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delim, 0);
			while (at >= 0) {
				int start = at + delim.length + 2;
				int next = indexOf(body, delim, start);
				if (next < 0) break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = headerValue(head, "name=\"([^\"]*)\"");
				String fileName = headerValue(head, "filename=\"([^\"]*)\"");
				if (fileName == null) form.put(name, new String(content, StandardCharsets.UTF_8));
				else parts.add(new Part(name, fileName, headerValue(head, "(?i)Content-Type:\\s*([^\\r\\n]+)"), content));
				at = next;
			}
		}

		private static String headerValue(String head, String regex) {
			Matcher m = Pattern.compile(regex).matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] what, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
				for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
				return i;
			}
			return -1;
		}
	}

	/** What a handler answers. */
	public static class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<>();

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply json(int status, Object value) {
			return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
		}
	}

	static final Gson GSON = new Gson();

	// state, seeded from seed.json
	public final JsonObject seed;
	public final JsonObject company;
	public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
	public final Map<String, JsonObject> courses = new ConcurrentHashMap<>();
	public final List<JsonObject> playLogs = Collections.synchronizedList(new ArrayList<>());
	public final Map<String, JsonObject> progress = new ConcurrentHashMap<>();
	public final Map<String, Part> files = new ConcurrentHashMap<>();
	public final List<JsonObject> logRecords = Collections.synchronizedList(new ArrayList<>());
	/** Session id (cookie ASP.NET_SessionId, set at login) -> user id; uploaded file name -> its user. */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	public final Map<String, String> uploaders = new ConcurrentHashMap<>();

	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final ExecutorService pool;

	private LmsServer() throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/standin/seed.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		company = seed.getAsJsonObject("company");
		for (JsonElement u : seed.getAsJsonArray("users")) users.put(u.getAsJsonObject().get("id").getAsString(), u.getAsJsonObject());
		for (JsonElement c : seed.getAsJsonArray("courses")) courses.put(c.getAsJsonObject().get("course_cd").getAsString(), c.getAsJsonObject());
		JsonArray seedFiles = seed.getAsJsonArray("files");
		for (JsonElement f : seedFiles) {
			JsonObject o = f.getAsJsonObject();
			String name = o.get("name").getAsString();
			files.put(name, new Part("file", name, o.get("content_type").getAsString(), o.get("text").getAsString().getBytes(StandardCharsets.UTF_8)));
		}
		registerModules();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "lms-standin");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(pool);
	}

	/** Each *Routes class adds its endpoints here, one line each. */
	private void registerModules() {
		LogRoutes.register(this);
		FileRoutes.register(this);
		SyncRoutes.register(this);
		CourseRoutes.register(this);
		LoginRoutes.register(this);
		PlayerRoutes.register(this);
		DeviceRoutes.register(this);
		UploadRoutes.register(this);
		CompanyRoutes.register(this);
	}

	public static LmsServer start() throws IOException {
		LmsServer s = new LmsServer();
		s.server.start();
		System.setProperty("fensaza.server", s.baseUrl());
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		if (baseUrl().equals(System.getProperty("fensaza.server"))) System.clearProperty("fensaza.server");
		server.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Requests whose path starts with pathPrefix (case-insensitive, the longest prefix wins) go to h.
	 * On a prefix taken before, h goes first and returns null to pass a request (e.g. another
	 * "type" or "action" of a shared page) to the handler registered before it.
	 */
	public void route(String pathPrefix, Handler h) {
		Handler before = routes.get(pathPrefix.toLowerCase());
		routes.put(pathPrefix.toLowerCase(), before == null ? h : r -> {
			Reply reply = h.handle(r);
			return reply != null ? reply : before.handle(r);
		});
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
			Request r = new Request(ex, buf.toByteArray());
			String path = r.path.toLowerCase();
			String best = null;
			for (String prefix : routes.keySet()) {
				if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
			}
			reply = best == null ? null : routes.get(best).handle(r);
			if (reply == null) reply = Reply.json(404, Collections.singletonMap("error", "no route for " + r.method + " " + r.path));
		} catch (Exception e) {
			reply = Reply.json(500, Collections.singletonMap("error", e.toString()));
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** The user of the session the request's cookie names, if this server issued it; else null. */
	public String sessionUser(Request r) {
		String id = r.cookies.get(LoginRoutes.SESSION_COOKIE);
		return id == null ? null : sessions.get(id);
	}

	static void decodeForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}
}
