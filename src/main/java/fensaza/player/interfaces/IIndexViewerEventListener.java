package fensaza.player.interfaces;

/**
 * The index (mark list) viewer: close, and a mark chosen (its position in milliseconds).
 */
public interface IIndexViewerEventListener {
	boolean OnIndexClose();

	boolean OnIndexChnaged(int nMilSec);
}
