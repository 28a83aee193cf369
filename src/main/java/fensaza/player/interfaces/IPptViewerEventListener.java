package fensaza.player.interfaces;

/**
 * The buttons of the slide viewer.
 */
public interface IPptViewerEventListener {
	boolean OnPptRightMove();

	boolean OnPptLeftMove();

	boolean OnPptClose();

	boolean OnPptPlay();
}
