package fensaza.player.enums;

/**
 * The previous/next buttons of the control bar: none, arrows, or text buttons.
 */
public enum DirectionButtonType {
	NONE, ARROW, TEXT
}
