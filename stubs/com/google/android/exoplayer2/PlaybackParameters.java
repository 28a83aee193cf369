/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
	public final float speed;
	public final float pitch;

	/**
	 * There are no checks here, unlike ExoPlayer, which rejects a speed or pitch that is not
	 * positive.
	 */
	public PlaybackParameters(float speed, float pitch) {
		this.speed = speed;
		this.pitch = pitch;
	}
}
