/*
 * Upload endpoints of the LMS stand-in (see LmsServer). The multipart uploads of HNApiCallMgr
 * (file field "file"): /Common/FileUploadV2, /Common/TelerikUpload and /FTPFileUpload.ashx answer
 * the stored file as JSON with the other form fields; /Common/MobileUpload?path= (gallery photos,
 * images only) answers the stored file's address as text. The chunked movie upload of
 * TourUploadFile: /Common/TourUpload opens (form) or continues (uploadKey, offset) an upload and
 * answers the file's JSON after the last byte; /Common/TourUploadCancel drops it. Files of 1 GB or
 * more are refused with 413 and types outside the app's pickers with 415, with the app's messages.
 * The multipart uploads need the session cookie of a login (403 without one) and are filed under
 * its user (LmsServer.uploaders).
 * Stored files are served by FileRoutes at /Upload/<name>.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class UploadRoutes {
	static final long MAX_BYTES = 1024L * 1024 * 1024;
	static final String MSG_BIG = "1GB 이상의 파일은 업로드할 수 없습니다.";
	static final String MSG_TYPE = "지원하지 않는 형식입니다.";
	static final String MSG_LOGIN = "로그인이 필요합니다.";
	static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "gif", "bmp", "png");
	static final List<String> MOVIES = Arrays.asList("mp4", "m4v", "mov", "avi", "wmv", "mkv", "3gp");
	static final List<String> DOCUMENTS = Arrays.asList("pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt");

	private UploadRoutes() {
	}

	static void register(LmsServer s) {
		AtomicInteger seq = new AtomicInteger();
		Map<String, JsonObject> tours = new ConcurrentHashMap<>();
		Map<String, ByteArrayOutputStream> tourBytes = new ConcurrentHashMap<>();

		LmsServer.Handler common = r -> {
			String user = s.sessionUser(r);
			if (user == null) return text(403, MSG_LOGIN);
			if (r.parts.isEmpty()) return text(400, "no file");
			LmsServer.Part p = r.parts.get(0);
			LmsServer.Reply refused = check(p.fileName, p.bytes.length, null);
			if (refused != null) return refused;
			String name = store(s, seq, "", p);
			s.uploaders.put(name, user);
			JsonObject out = new JsonObject();
			for (Map.Entry<String, String> e : r.form.entrySet()) out.addProperty(e.getKey(), e.getValue());
			out.addProperty("fileName", name);
			out.addProperty("fileSize", p.bytes.length);
			out.addProperty("fileUrl", "/Upload/" + name);
			return LmsServer.Reply.json(200, out);
		};
		s.route("/Common/FileUploadV2", common);
		s.route("/Common/TelerikUpload", common);
		s.route("/FTPFileUpload.ashx", common);

		s.route("/Common/MobileUpload", r -> {
			String user = s.sessionUser(r);
			if (user == null) return text(403, MSG_LOGIN);
			if (r.parts.isEmpty()) return text(400, "no file");
			LmsServer.Part p = r.parts.get(0);
			LmsServer.Reply refused = check(p.fileName, p.bytes.length, IMAGES);
			if (refused != null) return refused;
			String folder = r.query.containsKey("path") ? r.query.get("path") : "Community";
			String name = store(s, seq, folder + "/", p);
			s.uploaders.put(name, user);
			return text(200, "/Upload/" + name);
		});

		s.route("/Common/TourUpload", r -> {
			String key = r.query.get("uploadKey");
			if (key == null) {
				long size = Long.parseLong(r.form.getOrDefault("fileSize", "0"));
				String fileName = r.form.getOrDefault("fileName", "");
				LmsServer.Reply refused = check(fileName, size, MOVIES);
				if (refused != null) return refused;
				key = "T" + seq.incrementAndGet();
				JsonObject upload = new JsonObject();
				for (Map.Entry<String, String> e : r.form.entrySet()) upload.addProperty(e.getKey(), e.getValue());
				upload.addProperty("uploadKey", key);
				tours.put(key, upload);
				tourBytes.put(key, new ByteArrayOutputStream());
				return LmsServer.Reply.json(200, upload);
			}
			JsonObject upload = tours.get(key);
			if (upload == null) return LmsServer.Reply.json(404, Collections.singletonMap("message", "unknown uploadKey"));
			ByteArrayOutputStream bytes = tourBytes.get(key);
			if (Long.parseLong(r.query.getOrDefault("offset", "-1")) != bytes.size())
				return LmsServer.Reply.json(409, Collections.singletonMap("message", "offset " + r.query.get("offset") + " != " + bytes.size()));
			bytes.write(r.body);
			upload.addProperty("received", bytes.size());
			if (bytes.size() < upload.get("fileSize").getAsLong()) return LmsServer.Reply.json(200, upload);

			String site = upload.get("siteCode").getAsString();
			String name = store(s, seq, site.isEmpty() ? "" : site + "/",
					new LmsServer.Part("file", upload.get("fileName").getAsString(), "application/octet-stream", bytes.toByteArray()));
			tours.remove(key);
			tourBytes.remove(key);
			upload.addProperty("file_nm", name);
			upload.addProperty("fileUrl", "/Upload/" + name);
			return LmsServer.Reply.json(200, upload);
		});

		s.route("/Common/TourUploadCancel", r -> {
			String key = r.query.getOrDefault("uploadKey", "");
			tourBytes.remove(key);
			return LmsServer.Reply.json(tours.remove(key) == null ? 404 : 200, Collections.singletonMap("uploadKey", key));
		});
	}

	/** A refusal for a file too big or of a type outside allowed (null: the pickers' types), else null. */
	static LmsServer.Reply check(String fileName, long size, List<String> allowed) {
		if (size >= MAX_BYTES) return text(413, MSG_BIG);
		String ext = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		boolean ok = allowed != null ? allowed.contains(ext) : IMAGES.contains(ext) || MOVIES.contains(ext) || DOCUMENTS.contains(ext);
		return ok ? null : text(415, MSG_TYPE);
	}

	/** Keeps the file under folder + a new number + its name, and returns that name. */
	static String store(LmsServer s, AtomicInteger seq, String folder, LmsServer.Part p) {
		String name = folder + seq.incrementAndGet() + "_" + p.fileName;
		s.files.put(name, new LmsServer.Part(p.name, name, p.contentType, p.bytes));
		return name;
	}

	static LmsServer.Reply text(int status, String message) {
		return new LmsServer.Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
	}
}
