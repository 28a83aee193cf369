/*
 * Login and page endpoints of the LMS stand-in (see LmsServer): the login check LoginActivity posts
 * to JLog.aspx (against LmsServer.users; a success sets a session cookie for the user), the
 * app-version lookup (JLog type 28, versions seeded from seed.json's store_versions), and the company's
 * HTML pages from stubs/standin/html: as the bundle the app downloads (htmlversion + zip, its
 * version a checksum of the pages) and under the content server's newjk_ folders.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonObject;

public final class LoginRoutes {
	private static final File PAGES = new File("stubs/standin/html");

	/** The app version the store offers now, per package; JLog type 28 answers it. */
	public static final Map<String, String> STORE_VERSIONS = new java.util.concurrent.ConcurrentHashMap<>();
	static final String SESSION_COOKIE = "ASP.NET_SessionId";

	private LoginRoutes() {
	}

	static void register(LmsServer s) {
		for (Map.Entry<String, com.google.gson.JsonElement> v : s.seed.getAsJsonObject("store_versions").entrySet())
			STORE_VERSIONS.put(v.getKey(), v.getValue().getAsString());
		// POST uid, pw[, cSeq] -> {"IsSuccess":"YES", user and company} or {"IsSuccess":"NO"};
		// GET ?type=28&app=<package> -> {"IsSuccess":"YES","Version":v}; other types go on
		s.route("/App/JLog.aspx", r -> {
			String type = r.param("type");
			if ("28".equals(type)) {
				String version = STORE_VERSIONS.get(String.valueOf(r.param("app")));
				if (version == null) return LmsServer.Reply.json(200, Collections.singletonMap("IsSuccess", "NO"));
				Map<String, String> out = new LinkedHashMap<>();
				out.put("IsSuccess", "YES");
				out.put("Version", version);
				return LmsServer.Reply.json(200, out);
			}
			if (type != null || !"POST".equals(r.method)) return null;
			return login(s, r);
		});

		// GET -> {"version": checksum of the pages, "url": the zip of that version}
		s.route("/config/htmlversion", r -> {
			Map<String, String> out = new LinkedHashMap<>();
			String version = pagesVersion();
			out.put("version", version);
			out.put("url", s.baseUrl() + "/config/html_" + version + ".zip");
			return LmsServer.Reply.json(200, out);
		});

		// GET /config/html_<version>.zip -> the pages as one zip, while that version is current
		s.route("/config/html_", r -> {
			if (!r.path.equals("/config/html_" + pagesVersion() + ".zip"))
				return LmsServer.Reply.json(404, Collections.singletonMap("error", "no bundle " + r.path));
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(buf)) {
				for (File page : pages()) {
					zip.putNextEntry(new ZipEntry(page.getName()));
					zip.write(Files.readAllBytes(page.toPath()));
					zip.closeEntry();
				}
			}
			return new LmsServer.Reply(200, "application/zip", buf.toByteArray());
		});

		// GET /newjk_<seq>/<page> -> the page, as the content server holds it for every company folder
		s.route("/newjk_", r -> {
			File page = new File(PAGES, r.path.substring(r.path.lastIndexOf('/') + 1));
			if (!page.isFile()) return LmsServer.Reply.json(404, Collections.singletonMap("error", "no page " + r.path));
			return new LmsServer.Reply(200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
		});
	}

	private static LmsServer.Reply login(LmsServer s, LmsServer.Request r) {
		JsonObject user = r.param("uid") == null ? null : s.users.get(r.param("uid"));
		int companySeq = 0;
		try {
			companySeq = Integer.parseInt(r.param("cSeq"));
		} catch (NumberFormatException e) {
			// no company asked for
		}
		if (user == null || !user.get("pwd").getAsString().equals(r.param("pw"))
				|| (companySeq > 0 && companySeq != user.get("company_seq").getAsInt()))
			return LmsServer.Reply.json(200, Collections.singletonMap("IsSuccess", "NO"));

		Map<String, Object> out = new LinkedHashMap<>();
		out.put("IsSuccess", "YES");
		out.put("UserId", user.get("id").getAsString());
		out.put("UserName", user.get("name").getAsString());
		out.put("CompanySeq", user.get("company_seq").getAsInt());
		out.put("CompanyDomain", s.baseUrl());
		out.put("UseCheckAuthDevice", flag(user, "use_check_auth_device"));
		out.put("UseCheckOneDayMotp", flag(user, "use_check_one_day_motp"));
		String session = UUID.randomUUID().toString().replace("-", "");
		s.sessions.put(session, user.get("id").getAsString());
		LmsServer.Reply reply = LmsServer.Reply.json(200, out);
		reply.headers.put("Set-Cookie", SESSION_COOKIE + "=" + session + "; path=/");
		return reply;
	}

	private static String flag(JsonObject user, String key) {
		return user.has(key) && user.get(key).getAsBoolean() ? "Y" : "N";
	}

	private static File[] pages() {
		File[] pages = PAGES.listFiles();
		Arrays.sort(pages);
		return pages;
	}

	private static String pagesVersion() throws IOException {
		CRC32 crc = new CRC32();
		for (File page : pages()) {
			crc.update(page.getName().getBytes());
			crc.update(Files.readAllBytes(page.toPath()));
		}
		return Long.toHexString(crc.getValue());
	}
}
