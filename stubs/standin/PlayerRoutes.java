/*
 * Player endpoints of the LMS stand-in (see LmsServer), answered from the seeded courses and the
 * progress SyncRoutes keeps (the frame info and the study time are CourseRoutes'):
 * the next chapter (SelectMovAddinfo) and the title (GetIndexNm) of the player's android.aspx,
 * the frames of an HTML-module chapter played on the app (PlayCourseFrameInfo), the subtitles of a
 * frame (the frame's "subtitles" SRT), the server clock (NowServerDateTime) and the overlapping-
 * study check (api.aspx CoursePlayerOverlapCheck / SangSangPlayerOverlapCheck): the session that
 * checked in last is a user's only one, an older session gets ResultCode 0.
 * The course and Sangsang files CourseRoutes holds become movies of the same size: an MP4 header
 * (ftyp, moov with mvhd and a 1280x720 video tkhd; the length is the item's "movie_sec", else its
 * study_sec / contents_view_sec) in front of their bytes as mdat.
 */
package standin;

import static standin.CourseRoutes.chapter;
import static standin.CourseRoutes.course;
import static standin.CourseRoutes.frames;
import static standin.CourseRoutes.notFound;
import static standin.CourseRoutes.num;
import static standin.CourseRoutes.progress;
import static standin.CourseRoutes.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class PlayerRoutes {
	private PlayerRoutes() {
	}

	static void register(LmsServer s) {
		Map<String, String> sessions = new ConcurrentHashMap<>();
		for (JsonObject course : s.courses.values())
			for (JsonElement chapter : course.getAsJsonArray("chapters"))
				for (JsonObject frame : frames(chapter.getAsJsonObject())) toMovie(s, frame, num(frame, "movie_sec", num(frame, "study_sec", 60)));
		for (JsonElement goods : s.seed.getAsJsonArray("sangsang"))
			for (JsonElement content : goods.getAsJsonObject().getAsJsonArray("contents"))
				toMovie(s, content.getAsJsonObject(), num(content.getAsJsonObject(), "movie_sec", num(content.getAsJsonObject(), "contents_view_sec", 60)));

		// ?action=SelectMovAddinfo&course_cd&take_course_seq&chapter_no&frame_no -> the chapter after it;
		// ?action=GetIndexNm&courseCd&chapterNo&frameNo -> {"Title"}
		s.route("/fensaza_player/android.aspx", r -> {
			String action = r.param("action");
			if ("SelectMovAddinfo".equalsIgnoreCase(action)) {
				JsonObject course = course(s, r.param("course_cd"), r.param("take_course_seq"));
				if (course == null) return notFound("no such course or take course");
				JsonArray chapters = course.getAsJsonArray("chapters");
				Map<String, Object> out = new LinkedHashMap<>();
				out.put("IsSuccess", "YES");
				out.put("next_chapter_no", "");
				out.put("next_move_yn", "N");
				out.put("next_move_message", "");
				for (int i = 0; i < chapters.size() - 1; i++) {
					if (chapters.get(i).getAsJsonObject().get("chapter_no").getAsString().equals(r.param("chapter_no"))) {
						JsonObject next = chapters.get(i + 1).getAsJsonObject();
						out.put("next_chapter_no", next.get("chapter_no").getAsString());
						out.put("next_move_yn", str(next, "next_move_yn", "Y"));
						out.put("next_move_message", str(next, "next_move_message", ""));
					}
				}
				return LmsServer.Reply.json(200, out);
			}
			if ("GetIndexNm".equalsIgnoreCase(action)) {
				for (JsonObject course : s.courses.values()) {
					if (!course.get("course_cd").getAsString().equals(r.param("courseCd"))) continue;
					JsonObject chapter = chapter(course, r.param("chapterNo"));
					if (chapter != null) return LmsServer.Reply.json(200, Collections.singletonMap("Title", str(chapter, "index_nm", "")));
				}
				return notFound("no such chapter");
			}
			return null;
		});

		// GET ?course_cd&take_course_seq&chapter_no -> the chapter's frames as the learner stands in them
		s.route("/api/Sync/PlayCourseFrameInfo", r -> {
			JsonObject course = course(s, r.param("course_cd"), r.param("take_course_seq"));
			JsonObject chapter = chapter(course, r.param("chapter_no"));
			if (chapter == null) return notFound("no such course, take course or chapter");
			JsonObject out = new JsonObject();
			for (String key : new String[]{"course_cd", "course_nm", "study_end_date"}) out.add(key, course.get(key));
			out.addProperty("compulsion_study_type", str(course, "compulsion_study_type", "N"));
			out.addProperty("index_nm", str(chapter, "index_nm", ""));
			out.addProperty("index_no", num(chapter, "index_no", 1));
			JsonArray frames = new JsonArray();
			int current = 0;
			for (JsonObject frame : frames(chapter)) {
				JsonObject p = progress(s, course, chapter, frame);
				JsonObject f = new JsonObject();
				int no = num(frame, "frame_no", 1);
				boolean passed = num(p, "max_view_sec", 0) >= num(frame, "study_sec", 0) && (frame.has("contents_url") || num(p, "view_sec", 0) > 0);
				f.addProperty("frame_no", no);
				f.addProperty("frame_type", str(frame, "frame_type", "movie"));
				f.addProperty("frame_content_type", frame.has("contents_url") ? "movie" : "etc");
				f.addProperty("contents_url", frame.has("contents_url") ? "http://" + r.headers.getFirst("Host") + frame.get("contents_url").getAsString() : "");
				for (String key : new String[]{"last_view_sec", "max_view_sec", "view_sec"}) f.addProperty(key, num(p, key, 0));
				f.addProperty("pass_yn", passed ? "Y" : "N");
				if (!passed && current == 0) current = no;
				frames.add(f);
			}
			// the first frame not passed yet; past the last one when all are
			out.addProperty("current_study_frame", current == 0 ? frames.size() + 1 : current);
			out.add("frames", frames);
			return LmsServer.Reply.json(200, out);
		});

		// GET ?course_cd&chapter_no&frame_no -> the frame's subtitles as SRT
		s.route("/api/Sync/Subtitle", r -> {
			for (JsonObject course : s.courses.values()) {
				if (!course.get("course_cd").getAsString().equals(r.param("course_cd"))) continue;
				JsonObject chapter = chapter(course, r.param("chapter_no"));
				for (JsonObject frame : chapter == null ? new JsonObject[0] : frames(chapter)) {
					if (String.valueOf(num(frame, "frame_no", 1)).equals(r.param("frame_no")) && frame.has("subtitles"))
						return new LmsServer.Reply(200, "text/plain; charset=utf-8", frame.get("subtitles").getAsString().getBytes(StandardCharsets.UTF_8));
				}
			}
			return notFound("no subtitles");
		});

		s.route("/api/sync/NowServerDateTime", r ->
				LmsServer.Reply.json(200, Collections.singletonMap("d", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))));

		// ?action=CoursePlayerOverlapCheck|SangSangPlayerOverlapCheck&user_id&guid -> {"ResultCode": 1 ok | 0 overlapped, "Data": guid}
		s.route("/api.aspx", r -> {
			String action = r.param("action");
			if (!"CoursePlayerOverlapCheck".equalsIgnoreCase(action) && !"SangSangPlayerOverlapCheck".equalsIgnoreCase(action)) return null;
			if (r.param("user_id") == null || !s.users.containsKey(r.param("user_id"))) return notFound("no such learner");
			String key = action.toLowerCase(Locale.US) + "/" + r.param("user_id");
			String guid = r.param("guid");
			Map<String, Object> out = new LinkedHashMap<>();
			if (guid == null || guid.isEmpty()) {
				guid = UUID.randomUUID().toString();
				sessions.put(key, guid);
			}
			out.put("ResultCode", guid.equals(sessions.get(key)) ? 1 : 0);
			out.put("Data", guid);
			return LmsServer.Reply.json(200, out);
		});
	}

	private static void toMovie(LmsServer s, JsonObject item, int seconds) {
		String name = item.has("contents_url") ? item.get("contents_url").getAsString().substring("/Upload/".length()) : null;
		LmsServer.Part file = name == null ? null : s.files.get(name);
		if (file == null) return;
		ByteBuffer movie = ByteBuffer.allocate(Math.max(file.bytes.length, 256));
		movie.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp42"));
		movie.putInt(216).put(ascii("moov"));
		movie.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100);
		movie.put(new byte[10]).put(MATRIX).put(new byte[24]).putInt(2);
		movie.putInt(100).put(ascii("trak"));
		movie.putInt(92).put(ascii("tkhd")).putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt(seconds * 1000).put(new byte[16]).put(MATRIX);
		movie.putInt(1280 << 16).putInt(720 << 16);
		movie.putInt(movie.capacity() - movie.position()).put(ascii("mdat"));
		movie.put(file.bytes, 0, Math.min(file.bytes.length, movie.remaining()));
		s.files.put(name, new LmsServer.Part(file.name, file.fileName, file.contentType, movie.array()));
	}

	private static final byte[] MATRIX = ByteBuffer.allocate(36).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0)
			.putInt(0).putInt(0).putInt(0x40000000).array();

	private static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}
}
