/* ExoPlayer 2 stand-in (see C): goes by the bandwidth meter's estimate. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Unlike ExoPlayer's, it selects no tracks; it relays estimates.
 */
public final class AdaptiveTrackSelection {
	public static final class Factory implements TrackSelection.Factory {
		private final BandwidthMeter bandwidthMeter;

		public Factory(BandwidthMeter bandwidthMeter) {
			this.bandwidthMeter = bandwidthMeter;
		}

		@Override
		public long getBitrateEstimate() {
			return bandwidthMeter.getBitrateEstimate();
		}
	}

	private AdaptiveTrackSelection() {
	}
}
