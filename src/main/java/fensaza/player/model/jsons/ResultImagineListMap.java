package fensaza.player.model.jsons;

/** The answer of /api/Sync/PlayImagineInfo: a Sangsang content as the learner stands in it. */
public class ResultImagineListMap {
	public String contents_nm;
	public int last_view_sec;
	public int view_sec;
	public int view_sec_mobile;
	public int max_view_sec;
	public int view_no;
	public int contents_view_sec;
	public String pass_yn;
	public String vertical_use_yn;
	public String contents_pass_yn;
	public String lgcare_player_alert;
	public String lgcare_player_custom;
}
