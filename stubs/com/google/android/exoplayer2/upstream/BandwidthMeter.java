/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
	/** Bits per second over the transfers seen so far, or 0 before any. */
	long getBitrateEstimate();
}
