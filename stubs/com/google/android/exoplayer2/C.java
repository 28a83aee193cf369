/*
 * Stand-in for ExoPlayer 2 (2.8-era API, not served by Maven here): only the members the app's
 * player calls. SimpleExoPlayer keeps state, position, duration and speed, reads the media's
 * length from the stream and moves the position on with the clock while playing. No decoding.
 */
package com.google.android.exoplayer2;

public final class C {
	public static final long TIME_UNSET = Long.MIN_VALUE + 1;
	public static final long LENGTH_UNSET = -1;

	public static final int TYPE_DASH = 0;
	public static final int TYPE_SS = 1;
	public static final int TYPE_HLS = 2;
	public static final int TYPE_OTHER = 3;

	private C() {
	}
}
