/*
 * Course endpoints of the LMS stand-in (see LmsServer), answered from the seeded courses and
 * Sangsang goods and from the progress SyncRoutes keeps: the frame info of a course
 * (PlayCourseInfoV2), the files of a chapter to download, the HTML-module page of a chapter
 * with its player:// links, the module progress calls (GetStudySecInfo,
 * ProgressUpdateByHtmlModule) and the learner's state in a Sangsang content (PlayImagineInfo).
 * A chapter is one frame itself or has "frames". The course files are generated from the seed
 * (file_size bytes, 65536 if unset; PlayerRoutes makes them movies) and held under /Upload/;
 * file_size 0 means the server has lost that file.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Random;

final class CourseRoutes {
	private CourseRoutes() {
	}

	/**
	 * Generates the stored course and Sangsang files first, then installs the routes, so a
	 * download URL answered by a route already has bytes behind it.
	 */
	static void register(LmsServer s) {
		// A chapter without "frames" goes through addFile as its own single frame.
		for (JsonObject course : s.courses.values())
			for (JsonElement chapter : course.getAsJsonArray("chapters"))
				for (JsonObject frame : frames(chapter.getAsJsonObject())) addFile(s, frame);
		// The seed must hold a "sangsang" array, even an empty one; otherwise getAsJsonArray gives
		// null and this loop throws while registering.
		for (JsonElement goods : s.seed.getAsJsonArray("sangsang"))
			for (JsonElement content : goods.getAsJsonObject().getAsJsonArray("contents")) addFile(s, content.getAsJsonObject());

		// JLog type 4000 (quick study of a regular course): whether the take course is there and its refund state
		s.route("/App/JLog.aspx", r -> {
			// Any other JLog type gets null here instead of an answer from this route.
			if (!"4000".equals(r.param("type")))
				return null;
			// Both the course code and the take course seq must match the seed, or the answer is
			// IsSuccess NO.
			JsonObject course = course(s, r.param("courseCd"), r.param("takeCourseSeq"));
			JsonObject answer = new JsonObject();
			answer.addProperty("IsSuccess", course == null ? "NO" : "YES");
			if (course != null) {
				// A course without refund fields reads as not refunded ("N").
				answer.addProperty("CourseRefundYn", str(course, "refund_yn", "N"));
				answer.addProperty("RefundConfirmYn", str(course, "refund_confirm_yn", "N"));
			}
			return LmsServer.Reply.json(200, answer);
		});

		// GET ?course_cd&take_course_seq&chapter_no&frame_no ("" = first frame) -> the frame as the learner stands in it
		s.route("/api/Sync/PlayCourseInfoV2", r -> {
			JsonObject course = course(s, r.param("course_cd"), r.param("take_course_seq"));
			JsonObject chapter = chapter(course, r.param("chapter_no"));
			// chapter() returns null for a null course, so this one check covers an unknown
			// course, take course or chapter.
			if (chapter == null) return notFound("no such course, take course or chapter");
			// An empty or absent frame_no picks the chapter's first frame.
			JsonObject frame = frame(chapter, r.param("frame_no"));
			if (frame == null) return notFound("no such frame");
			// Progress is matched by course, take course, chapter and frame only, so it may be any
			// learner's entry.
			JsonObject p = progress(s, course, chapter, frame);
			JsonObject out = new JsonObject();
			// A course without one of these keys answers a JSON null for it, since add() stores a
			// null element as JsonNull.
			for (String key : new String[]{"course_nm", "study_end_date"}) out.add(key, course.get(key));
			out.addProperty("index_nm", str(chapter, "index_nm", ""));
			out.addProperty("index_no", num(chapter, "index_no", 1));
			for (String key : new String[]{"compulsion_study_type", "progress_restriction_yn", "osha_yn", "vertical_use_yn", "accident_quiz_use_yn", "refund_yn"})
				out.addProperty(key, str(course, key, "N"));
			out.addProperty("display_sec", num(course, "display_sec", 0));
			out.addProperty("attempt_type", num(course, "attempt_type", 0));
			for (String key : new String[]{"last_view_sec", "max_view_sec", "view_sec"}) out.addProperty(key, num(p, key, 0));
			// Passes once the furthest position reaches the frame's study seconds: max_view_sec
			// 300 against study_sec 300 gives Y; a frame without study_sec needs 0, so it always
			// passes.
			out.addProperty("pass_yn", num(p, "max_view_sec", 0) >= num(frame, "study_sec", 0) ? "Y" : "N");
			// contents_url is a server path such as /Upload/a.mp4, turned into an absolute URL on
			// the host the request came to.
			out.addProperty("contents_url", frame.has("contents_url") ? base(r) + frame.get("contents_url").getAsString() : "");
			return LmsServer.Reply.json(200, out);
		});

		// GET ?course_cd&take_course_seq&chapter_no -> the chapter with the download URL of each of its files
		s.route("/api/Sync/DownloadCourseInfo", r -> {
			JsonObject course = course(s, r.param("course_cd"), r.param("take_course_seq"));
			JsonObject chapter = chapter(course, r.param("chapter_no"));
			if (chapter == null) return notFound("no such course, take course or chapter");
			JsonObject out = new JsonObject();
			for (String key : new String[]{"course_nm", "study_end_date"}) out.add(key, course.get(key));
			out.addProperty("compulsion_study_type", str(course, "compulsion_study_type", "N"));
			out.addProperty("index_nm", str(chapter, "index_nm", ""));
			out.addProperty("index_no", num(chapter, "index_no", 1));
			JsonArray files = new JsonArray();
			// Frames without contents_url have nothing to download and are left out; a frame with
			// file_size 0 is still listed, though addFile stored no file for it.
			for (JsonObject frame : frames(chapter)) {
				if (!frame.has("contents_url")) continue;
				JsonObject p = progress(s, course, chapter, frame);
				JsonObject f = new JsonObject();
				f.addProperty("frame_no", num(frame, "frame_no", 1));
				f.addProperty("study_sec", num(frame, "study_sec", 0));
				f.addProperty("last_view_sec", num(p, "last_view_sec", 0));
				f.addProperty("max_view_sec", num(p, "max_view_sec", 0));
				f.addProperty("pass_yn", num(p, "max_view_sec", 0) >= num(frame, "study_sec", 0) ? "Y" : "N");
				f.addProperty("url", base(r) + frame.get("contents_url").getAsString());
				files.add(f);
			}
			out.add("files", files);
			return LmsServer.Reply.json(200, out);
		});

		// GET ?course_cd&take_course_seq&chapter_no -> the module page: a player:// link per movie frame
		s.route("/Study/Module/Chapter.aspx", r -> {
			JsonObject course = course(s, r.param("course_cd"), r.param("take_course_seq"));
			JsonObject chapter = chapter(course, r.param("chapter_no"));
			if (chapter == null) return notFound("no such course, take course or chapter");
			StringBuilder page = new StringBuilder("<html><body><h1>").append(course.get("course_nm").getAsString())
					.append("</h1><h2>").append(str(chapter, "index_nm", "")).append("</h2>\n");
			// Counts every frame, including ones without a movie, so each link carries the
			// chapter's full frame count.
			int total = frames(chapter).length;
			for (JsonObject frame : frames(chapter)) {
				int no = num(frame, "frame_no", 1);
				// A frame without a movie shows only its type in a div, with no player link.
				if (!frame.has("contents_url")) {
					page.append("<div id=\"frame").append(no).append("\">").append(str(frame, "frame_type", "etc")).append("</div>\n");
					continue;
				}
				// Ten fields joined by ";;": host plus path without a scheme, index_no, frame
				// count, frame number, frame type, course code, take course seq, index_no again,
				// last position, chapter_no. With illustrative values:
				// host:8080/Upload/a.mp4;;1;;3;;2;;movie;;C1;;7;;1;;120;;ch1.
				String link = String.join(";;", r.headers.getFirst("Host") + frame.get("contents_url").getAsString(),
						String.valueOf(num(chapter, "index_no", 1)), String.valueOf(total), String.valueOf(no),
						str(frame, "frame_type", "movie"), course.get("course_cd").getAsString(), course.get("take_course_seq").getAsString(),
						String.valueOf(num(chapter, "index_no", 1)), String.valueOf(num(progress(s, course, chapter, frame), "last_view_sec", 0)),
						chapter.get("chapter_no").getAsString());
				page.append("<a id=\"frame").append(no).append("\" href=\"player://").append(link).append("\">").append(no).append("</a>\n");
			}
			page.append("</body></html>");
			return new LmsServer.Reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
		});

		// ?action=GetStudySecInfo&courseCd&takeCourseSeq&chapterNo -> seconds studied in the chapter and the minimum;
		// ?action=ProgressUpdateByHtmlModule&courseCd&takeCourseSeq&progressNo&frameNo&lastViewSec -> the position is kept
		s.route("/fensaza_player/android.aspx", r -> {
			String action = r.param("action");
			// Other actions get null here instead of an answer from this route.
			if (!"GetStudySecInfo".equalsIgnoreCase(action) && !"ProgressUpdateByHtmlModule".equalsIgnoreCase(action)) return null;
			JsonObject course = course(s, r.param("courseCd"), r.param("takeCourseSeq"));
			JsonObject chapter = null;
			if (course != null) {
				// The loop does not stop at a hit, so when several chapters match by chapter_no or
				// by index_no equal to progressNo, the last one wins.
				for (JsonElement c : course.getAsJsonArray("chapters")) {
					JsonObject o = c.getAsJsonObject();
					if (o.get("chapter_no").getAsString().equals(r.param("chapterNo")) || String.valueOf(num(o, "index_no", 1)).equals(r.param("progressNo")))
						chapter = o;
				}
			}
			if (chapter == null) return notFound("no such course, take course or chapter");
			if ("GetStudySecInfo".equalsIgnoreCase(action)) {
				int studySec = 0;
				// Adds view_sec over all frames; a frame without progress adds 0.
				for (JsonObject frame : frames(chapter)) studySec += num(progress(s, course, chapter, frame), "view_sec", 0);
				JsonObject out = new JsonObject();
				out.addProperty("study_sec", studySec);
				out.addProperty("pass_study_sec", num(chapter, "pass_study_sec", 0));
				return LmsServer.Reply.json(200, out);
			}
			JsonObject frame = frame(chapter, r.param("frameNo"));
			// The progress key starts with the course's user_id, so a course without one cannot be
			// updated.
			if (frame == null || !course.has("user_id")) return notFound("no such frame or learner");
			// A missing or non-numeric lastViewSec makes parseInt throw instead of producing a
			// reply.
			int sec = Integer.parseInt(r.param("lastViewSec"));
			// The key is user/course/take course/chapter/frame; progress() finds this entry again
			// by its part after the user.
			JsonObject p = s.progress.computeIfAbsent(String.join("/", course.get("user_id").getAsString(), course.get("course_cd").getAsString(),
					course.get("take_course_seq").getAsString(), chapter.get("chapter_no").getAsString(), String.valueOf(num(frame, "frame_no", 1))), k -> new JsonObject());
			// Each field is read and rewritten, so holding the entry's lock keeps two updates of
			// the same frame from interleaving and losing the larger value.
			synchronized (p) {
				p.addProperty("last_view_sec", sec);
				// last_view_sec follows the latest position, even backwards, while max_view_sec
				// only grows: with max 200, a report of 150 gives last 150, max 200.
				p.addProperty("max_view_sec", Math.max(sec, num(p, "max_view_sec", 0)));
				// view_sec is also kept as the largest position reported, not as summed viewing
				// time.
				p.addProperty("view_sec", Math.max(sec, num(p, "view_sec", 0)));
			}
			return LmsServer.Reply.json(200, Collections.singletonMap("IsSuccess", true));
		});

		// GET ?user_id&company_seq&contract_no&contents_seq&goods_id&se_goods_id -> the content as the learner stands in it
		s.route("/api/Sync/PlayImagineInfo", r -> {
			JsonObject content = null;
			// All four ids must match the goods; when several contents match, the last one found
			// is used.
			for (JsonElement g : s.seed.getAsJsonArray("sangsang")) {
				JsonObject goods = g.getAsJsonObject();
				if (!goods.get("goods_id").getAsString().equals(r.param("goods_id")) || !goods.get("se_goods_id").getAsString().equals(r.param("se_goods_id"))
						|| !goods.get("company_seq").getAsString().equals(r.param("company_seq")) || !goods.get("contract_no").getAsString().equals(r.param("contract_no")))
					continue;
				for (JsonElement c : goods.getAsJsonArray("contents"))
					if (c.getAsJsonObject().get("contents_seq").getAsString().equals(r.param("contents_seq"))) content = c.getAsJsonObject();
			}
			// A null user_id is looked up as the string "null".
			if (content == null || !s.users.containsKey(String.valueOf(r.param("user_id")))) return notFound("no such goods, content or learner");
			String key = String.join("/", r.param("user_id"), r.param("goods_id"), r.param("company_seq"), r.param("contract_no"), r.param("contents_seq"));
			// getOrDefault does not store the empty object, so reading a content's state never
			// creates progress.
			JsonObject p = s.progress.getOrDefault(key, new JsonObject());
			int views = 0;
			// The count is taken while holding the list's lock, so the list is not walked while
			// another holder of that lock is changing it.
			synchronized (s.playLogs) {
				// Only logs with a goods_id (Sangsang plays) count, and only when their five ids
				// form this same key; such a log must also carry the other four fields.
				for (JsonObject log : s.playLogs)
					if (log.has("goods_id") && key.equals(String.join("/", log.get("user_id").getAsString(), log.get("goods_id").getAsString(),
							log.get("company_seq").getAsString(), log.get("contract_no").getAsString(), log.get("contents_seq").getAsString()))) views++;
			}
			JsonObject out = new JsonObject();
			out.add("contents_nm", content.get("contents_nm"));
			out.addProperty("contents_view_sec", num(content, "contents_view_sec", 0));
			for (String k : new String[]{"last_view_sec", "max_view_sec", "view_sec"}) out.addProperty(k, num(p, k, 0));
			// Mobile view seconds are reported as the same figure as view_sec.
			out.addProperty("view_sec_mobile", num(p, "view_sec", 0));
			out.addProperty("view_no", views);
			out.addProperty("pass_yn", num(p, "max_view_sec", 0) >= num(content, "contents_view_sec", 0) ? "Y" : "N");
			out.addProperty("contents_pass_yn", str(content, "contents_pass_yn", "N"));
			out.addProperty("vertical_use_yn", str(content, "vertical_use_yn", "N"));
			out.addProperty("lgcare_player_alert", "N");
			out.addProperty("lgcare_player_custom", "N");
			return LmsServer.Reply.json(200, out);
		});
	}

	/** The seeded course of that code whose take course is that seq, or null. */
	static JsonObject course(LmsServer s, String courseCd, String takeCourseSeq) {
		// A null code gives null without a map lookup; a null or different takeCourseSeq also
		// gives null, because equals compares the strings.
		JsonObject course = courseCd == null ? null : s.courses.get(courseCd);
		return course != null && course.get("take_course_seq").getAsString().equals(takeCourseSeq) ? course : null;
	}

	static JsonObject chapter(JsonObject course, String chapterNo) {
		if (course == null) return null;
		for (JsonElement c : course.getAsJsonArray("chapters"))
			if (c.getAsJsonObject().get("chapter_no").getAsString().equals(chapterNo)) return c.getAsJsonObject();
		return null;
	}

	/** The frame of that number, the first one for "" or null. */
	private static JsonObject frame(JsonObject chapter, String frameNo) {
		for (JsonObject frame : frames(chapter))
			if (frameNo == null || frameNo.isEmpty() || String.valueOf(num(frame, "frame_no", 1)).equals(frameNo)) return frame;
		return null;
	}

	static JsonObject[] frames(JsonObject chapter) {
		// The chapter object itself then supplies contents_url, study_sec and a frame_no of 1.
		if (!chapter.has("frames")) return new JsonObject[]{chapter};
		JsonArray list = chapter.getAsJsonArray("frames");
		JsonObject[] frames = new JsonObject[list.size()];
		for (int i = 0; i < frames.length; i++) frames[i] = list.get(i).getAsJsonObject();
		return frames;
	}

	/** What SyncRoutes summed for the frame, whoever the learner of the take course is. */
	static JsonObject progress(LmsServer s, JsonObject course, JsonObject chapter, JsonObject frame) {
		// For course C1, take course 7, chapter ch1, frame 2, the suffix is "/C1/7/ch1/2"; its
		// leading slash keeps a longer value such as XC1 from matching.
		String suffix = "/" + String.join("/", course.get("course_cd").getAsString(), course.get("take_course_seq").getAsString(),
				chapter.get("chapter_no").getAsString(), String.valueOf(num(frame, "frame_no", 1)));
		for (Map.Entry<String, JsonObject> e : s.progress.entrySet())
			if (e.getKey().endsWith(suffix)) return e.getValue();
		// An empty object makes every num() read fall back to its default, 0 for positions.
		return new JsonObject();
	}

	private static void addFile(LmsServer s, JsonObject item) {
		// A file_size of 0 stands for a lost file and stores nothing; a missing file_size gives
		// 65536 bytes.
		if (!item.has("contents_url") || num(item, "file_size", 65536) == 0) return;
		// contents_url must begin with /Upload/; the rest is the name the file is stored under.
		String name = item.get("contents_url").getAsString().substring("/Upload/".length());
		byte[] bytes = new byte[num(item, "file_size", 65536)];
		// Seeding the random bytes with the name's hash gives the same file contents at every
		// start.
		new Random(name.hashCode()).nextBytes(bytes);
		s.files.put(name, new LmsServer.Part("file", name, "video/mp4", bytes));
	}

	/** The scheme and host this request came to, so the URLs answered point back at this server. */
	private static String base(LmsServer.Request r) {
		return "http://" + r.headers.getFirst("Host");
	}

	static String str(JsonObject o, String key, String def) {
		return o.has(key) ? o.get(key).getAsString() : def;
	}

	static int num(JsonObject o, String key, int def) {
		// A string value such as "30" also reads as 30 through Gson's getAsInt.
		return o.has(key) ? o.get(key).getAsInt() : def;
	}

	static LmsServer.Reply notFound(String message) {
		return LmsServer.Reply.json(404, Collections.singletonMap("Message", message));
	}
}
