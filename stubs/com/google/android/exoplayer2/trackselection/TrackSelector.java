/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
	/** Bits per second the selector currently goes by. */
	public abstract long getBitrateEstimate();
}
