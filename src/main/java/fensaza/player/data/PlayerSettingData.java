package fensaza.player.data;

/**
 * The player setting JSON kept in PlayerPreference (read with Gson).
 */
public class PlayerSettingData {
	// the percent of a Sangsang contents to watch before it passes; caps the play rate
	public int imaginePassPercent;
}
