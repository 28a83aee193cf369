/*
 * Holds the stored state of one downloaded Sangsang content as public fields with empty-string and
 * zero defaults; its only behaviour is a toString for logging.
 */
package fensaza.drm.models;

/** A Sangsang content downloaded for one goods, with its file and the learner's progress. */
public class StudySangSangModel {
	public String user_id = "";
	public String goods_id = "";
	public String se_goods_id = "";
	public String contents_nm = "";
	public String full_path = "";
	// "2" = external storage
	public String external_memory = "";
	public String pass_yn = "";
	public String vertical_use_yn = "";
	public String drm_type = "";
	// "Y" once the file is complete
	public String download_complete = "";
	public String contents_pass_yn = "";
	public String lgcare_player_alert = "";
	public String lgcare_player_custom = "";
	public int company_seq;
	public int contents_seq;
	public int contract_no;
	public int last_view_sec;
	public int view_sec;
	public int view_sec_mobile;
	public int max_view_sec;
	public int view_no;
	public int contents_view_sec;

	@Override
	public String toString() {
		// Of the progress counters, only last_view_sec is printed; the pass, layout and
		// player-option flags are left out too.
		return "StudySangSangModel{user_id=" + user_id + ", goods_id=" + goods_id + ", se_goods_id=" + se_goods_id
				+ ", contents_seq=" + contents_seq + ", contents_nm=" + contents_nm + ", company_seq=" + company_seq
				+ ", contract_no=" + contract_no + ", full_path=" + full_path + ", external_memory=" + external_memory
				+ ", download_complete=" + download_complete + ", drm_type=" + drm_type + ", last_view_sec=" + last_view_sec + "}";
	}
}
