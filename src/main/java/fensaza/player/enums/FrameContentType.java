package fensaza.player.enums;

/**
 * What a course frame holds: a movie played in the player, or an HTML page (etc).
 */
public enum FrameContentType {
	MOVIE, ETC, NONE;

	/**
	 * The frame_content_type column: "etc" is a page, "movie" or empty is a movie, anything else
	 * is NONE.
	 */
	public static FrameContentType parse(String value) {
		if (value == null || value.isEmpty() || "movie".equalsIgnoreCase(value)) {
			return MOVIE;
		}
		if ("etc".equalsIgnoreCase(value)) {
			return ETC;
		}
		return NONE;
	}
}
