/*
 * Stand-in for the LMS progress back end (part of the LMS stand-in, see LmsServer): the play-log
 * uploads of SyncUtility, kept in LmsServer.playLogs and summed into LmsServer.progress under
 * "user_id/course_cd/take_course_seq/chapter_no/frame_no" (Sangsang:
 * "user_id/goods_id/company_seq/contract_no/contents_seq"), and the app-event reports of
 * AppEventUploader (JLog type 1004), kept in LmsServer.logRecords. A log already taken (same sync_guid) is not counted twice.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class SyncRoutes {
	private SyncRoutes() {
	}

	static void register(LmsServer s) {
		Set<String> taken = ConcurrentHashMap.newKeySet();

		// POST form d=[course play logs] -> {"IsSuccess": true, "d": rows newly stored}; a bad row stores none
		s.route("/api/Sync/PlaylogCourse", r -> store(s, taken, r, "course_cd", "take_course_seq", "chapter_no", "frame_no"));

		// POST form d=[Imagine play logs], the same for Sangsang contents
		s.route("/api/Sync/PlaylogImagine", r -> store(s, taken, r, "goods_id", "company_seq", "contract_no", "contents_seq"));

		// GET ?type=1004&eventType=..&userSeq=..&result=.. -> the app event is kept (other types are not ours)
		s.route("/App/JLog.aspx", r -> {
			if (!"1004".equals(r.param("type")))
				return null;
			if (r.param("eventType") == null || r.param("userSeq") == null)
				return LmsServer.Reply.json(400, Collections.singletonMap("result", "FAIL"));
			JsonObject field = new JsonObject();
			for (String key : new String[]{"eventType", "userSeq", "result"})
				field.addProperty(key, r.param(key));
			JsonObject record = new JsonObject();
			record.addProperty("topic", "app_event");
			record.add("field", field);
			s.logRecords.add(record);
			return LmsServer.Reply.json(200, Collections.singletonMap("result", "OK"));
		});
	}

	/** keys: the course (or goods) columns of a row, the last one the frame (or content). */
	private static LmsServer.Reply store(LmsServer s, Set<String> taken, LmsServer.Request r, String... keys) {
		JsonArray rows;
		try {
			rows = JsonParser.parseString(String.valueOf(r.form.get("d"))).getAsJsonArray();
		} catch (RuntimeException e) {
			return fail("d must be a JSON array of play logs");
		}
		for (JsonElement e : rows) {
			JsonObject row = e.isJsonObject() ? e.getAsJsonObject() : null;
			if (row == null || !has(row, "sync_guid") || !has(row, "user_id") || !row.has("start_sec") || !row.has("end_sec"))
				return fail("sync_guid, user_id, start_sec and end_sec are required");
			for (String key : keys)
				if (!has(row, key)) return fail(key + " is required");
			if (row.get("end_sec").getAsInt() < row.get("start_sec").getAsInt())
				return fail("end_sec before start_sec");
		}
		int stored = 0;
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject();
			if (!taken.add(row.get("sync_guid").getAsString())) continue;
			s.playLogs.add(row);
			StringBuilder key = new StringBuilder(row.get("user_id").getAsString());
			for (String k : keys) key.append('/').append(row.get(k).getAsString());
			JsonObject p = s.progress.computeIfAbsent(key.toString(), k -> new JsonObject());
			synchronized (p) {
				int start = row.get("start_sec").getAsInt(), end = row.get("end_sec").getAsInt();
				p.addProperty("last_view_sec", end);
				p.addProperty("max_view_sec", Math.max(end, p.has("max_view_sec") ? p.get("max_view_sec").getAsInt() : 0));
				p.addProperty("view_sec", end - start + (p.has("view_sec") ? p.get("view_sec").getAsInt() : 0));
			}
			stored++;
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("IsSuccess", true);
		out.put("d", stored);
		return LmsServer.Reply.json(200, out);
	}

	private static boolean has(JsonObject row, String key) {
		return row.has(key) && !row.get(key).isJsonNull() && !row.get(key).getAsString().isEmpty();
	}

	private static LmsServer.Reply fail(String message) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("IsSuccess", false);
		out.put("Message", message);
		return LmsServer.Reply.json(400, out);
	}
}
