/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
	interface Factory {
		/** Bits per second the selection would go by. */
		long getBitrateEstimate();
	}
}
