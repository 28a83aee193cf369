/*
 * Holds one Imagine play span as plain public fields and turns it into the JSON object the sync
 * upload takes. getJsonValue puts fifteen of the seventeen fields, leaving out play_no and synced,
 * which only appear in toString.
 */
package fensaza.drm.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One play span of a Sangsang (Imagine) content (a row of the Imagine play log). getJsonValue is
 * the row as /api/Sync/PlaylogImagine takes it.
 */
public class PlayLogImagineModel {
	public int play_no;
	public int company_seq;
	public int contract_no;
	public int contents_seq;
	public int start_sec;
	public int end_sec;
	public int synced;
	public String goods_id = "";
	public String user_id = "";
	public String reg_ip = "";
	public String start_date = "";
	public String end_date = "";
	public String sync_guid = "";
	public String study_guid = "";
	public String movie_path = "";
	public String speed_rate = "";
	public String player_type = "";

	/**
	 * Builds a new JSONObject on each call by chaining put; the int fields go in as JSON numbers
	 * and the strings as they stand.
	 */
	public JSONObject getJsonValue() throws JSONException {
		return new JSONObject()
				.put("company_seq", company_seq)
				.put("contract_no", contract_no)
				.put("goods_id", goods_id)
				.put("contents_seq", contents_seq)
				.put("user_id", user_id)
				.put("reg_ip", reg_ip)
				.put("start_date", start_date)
				.put("end_date", end_date)
				.put("start_sec", start_sec)
				.put("end_sec", end_sec)
				.put("sync_guid", sync_guid)
				.put("study_guid", study_guid)
				.put("movie_path", movie_path)
				.put("speed_rate", speed_rate)
				.put("player_type", player_type);
	}

	@Override
	public String toString() {
		// Lists only the identity, the span in seconds, the start date, the sync guid and the
		// synced flag; company, contract and paths are left out.
		return "PlayLogImagineModel{play_no=" + play_no + ", goods_id=" + goods_id + ", contents_seq=" + contents_seq
				+ ", user_id=" + user_id + ", start_sec=" + start_sec + ", end_sec=" + end_sec + ", start_date=" + start_date
				+ ", sync_guid=" + sync_guid + ", synced=" + synced + "}";
	}
}
