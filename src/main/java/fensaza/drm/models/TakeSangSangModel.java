package fensaza.drm.models;

/** A downloaded Sangsang goods: its name and the end of its study period. */
public class TakeSangSangModel {
	public String goods_nm = "";
	// yyyy-MM-dd
	public String study_end_date = "";

	@Override
	public String toString() {
		return "TakeSangSangModel{goods_nm=" + goods_nm + ", study_end_date=" + study_end_date + "}";
	}
}
