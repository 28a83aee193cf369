/*
 * File endpoints of the LMS stand-in (see LmsServer): the upload-number request and the multipart
 * upload TransFileUploadModule makes (its upload host is the bare "http://", which the
 * fensaza.server setting sends to this server's root), and downloads of every file the server
 * holds at /Upload/<name>.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class FileRoutes {
	private FileRoutes() {
	}

	static void register(LmsServer s) {
		AtomicInteger lastSeq = new AtomicInteger(s.seed.get("last_conversion_seq").getAsInt());
		Map<Integer, Map<String, String>> conversions = new ConcurrentHashMap<>();

		// POST form -> {"conversion_seq": N}, a new number for one upload
		s.route("/Common/TransactUploadNumber", r -> {
			if (!"POST".equals(r.method))
				return LmsServer.Reply.json(405, Collections.singletonMap("error", "POST only"));
			int seq = lastSeq.incrementAndGet();
			conversions.put(seq, new LinkedHashMap<>(r.form));
			return LmsServer.Reply.json(200, Collections.singletonMap("conversion_seq", seq));
		});

		// POST multipart at the root: files of an issued syncno are kept under their names
		s.route("/", r -> {
			if (!r.path.equals("/") || !"POST".equals(r.method)) return null;
			Integer syncNo = null;
			try {
				syncNo = Integer.valueOf(r.param("syncno"));
			} catch (NumberFormatException e) {
				// stays null
			}
			if (syncNo == null || !conversions.containsKey(syncNo))
				return LmsServer.Reply.json(400, Collections.singletonMap("result", "unknown syncno"));
			if (r.parts.isEmpty())
				return LmsServer.Reply.json(400, Collections.singletonMap("result", "no file"));
			conversions.get(syncNo).putAll(r.form);
			List<Map<String, Object>> stored = new ArrayList<>();
			for (LmsServer.Part p : r.parts) {
				s.files.put(p.fileName, p);
				Map<String, Object> f = new LinkedHashMap<>();
				f.put("file_nm", p.fileName);
				f.put("size", p.bytes.length);
				f.put("content_type", p.contentType);
				f.put("url", "/Upload/" + p.fileName);
				stored.add(f);
			}
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("result", "success");
			out.put("syncno", syncNo);
			out.put("files", stored);
			return LmsServer.Reply.json(200, out);
		});

		// GET /Upload/<name> -> the bytes of a held file
		s.route("/Upload/", r -> {
			LmsServer.Part p = s.files.get(URLDecoder.decode(r.path.substring("/Upload/".length()), StandardCharsets.UTF_8));
			if (p == null) return LmsServer.Reply.json(404, Collections.singletonMap("error", "no file " + r.path));
			return new LmsServer.Reply(200, p.contentType == null ? "application/octet-stream" : p.contentType, p.bytes);
		});
	}
}
