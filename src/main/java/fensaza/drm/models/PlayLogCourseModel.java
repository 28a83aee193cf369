package fensaza.drm.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One play span of a regular course frame (a row of the course play log). getJsonValue is the row
 * as /api/Sync/PlaylogCourse takes it.
 */
public class PlayLogCourseModel {
	public long play_no;
	public String course_cd = "";
	public String chapter_no = "";
	public String user_id = "";
	public String reg_ip = "";
	public String start_date = "";
	public String end_date = "";
	public String sync_guid = "";
	public String study_guid = "";
	public String movie_path = "";
	public String movCompleteYn = "";
	// "Y" uploads the row even when it covers no seconds.
	public String nocondition_sync = "";
	public int frame_no;
	public int take_course_seq;
	public int start_sec;
	public int end_sec;
	public int synced;

	public JSONObject getJsonValue() throws JSONException {
		return new JSONObject()
				.put("course_cd", course_cd)
				.put("take_course_seq", take_course_seq)
				.put("chapter_no", chapter_no)
				.put("frame_no", frame_no)
				.put("user_id", user_id)
				.put("reg_ip", reg_ip)
				.put("start_date", start_date)
				.put("end_date", end_date)
				.put("start_sec", start_sec)
				.put("end_sec", end_sec)
				.put("sync_guid", sync_guid)
				.put("study_guid", study_guid)
				.put("movie_path", movie_path)
				.put("movCompleteYn", movCompleteYn);
	}
}
