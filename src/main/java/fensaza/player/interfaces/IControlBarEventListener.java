/*
 * Callbacks a control bar sends to the screen hosting it: play and pause, volume, sound, screen
 * fit, the previous/next, index and slide buttons, seeking forward and back, speed, A-B repeat,
 * complete, floating movie and the seek bar.
 */
package fensaza.player.interfaces;

import fensaza.player.controls.ControlBar;

/**
 * What the player's control bar reports. The boolean answers tell the bar whether the action was
 * taken.
 */
public interface IControlBarEventListener {
	void Play(ControlBar sender);

	void Pause(ControlBar sender);

	/**
	 * The tap versions with an answer, separate from Play and Pause, which return nothing.
	 */
	boolean OnClickPlay(ControlBar sender);

	boolean OnClickPause(ControlBar sender);

	void OnChangeVolume(ControlBar sender, int vol);

	/**
	 * Takes only the orientation flag, with no sender.
	 */
	void OnClickScreenFit(boolean isLandscape);

	boolean OnClickSound(ControlBar sender);

	void OnClickComplete(ControlBar sender);

	void OnClickFloatingMovie(ControlBar sender);

	void OnClickNextDirection(ControlBar sender);

	void OnClickPrevDirection(ControlBar sender);

	boolean OnClickIndexFull(ControlBar sender, boolean isLandscape);

	boolean OnClickPptFull(ControlBar sender, boolean isLandscape);

	boolean OnClickForward(ControlBar sender);

	boolean OnClickBack(ControlBar sender);

	boolean OnClickSpeedDown(ControlBar sender);

	boolean OnClickSpeedUp(ControlBar sender);

	// "1" = A point, "2" = B point, "0" = reset
	void OnClickRepeat(String action);

	/**
	 * The three seek bar callbacks each carry the bar and a position named sec.
	 */
	void OnProgressChanged(ControlBar sender, int sec);

	void OnStartTrackingTouch(ControlBar sender, int sec);

	void OnStopTrackingTouch(ControlBar sender, int sec);
}
