package fensaza.drm.models;

/** Per-company switches of the Sangsang player ("Y"/"N"). */
public class AppSettingsModel {
	public String enable_sangsang_player_speedbar = "N";
	public String enable_sangsang_player_overlap_study = "N";
}
