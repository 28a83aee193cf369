/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.trackselection;

/**
 * Selects no tracks, unlike ExoPlayer's DefaultTrackSelector.
 */
public class DefaultTrackSelector extends TrackSelector {
	private final TrackSelection.Factory adaptiveTrackSelectionFactory;

	public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
		this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
	}

	@Override
	public long getBitrateEstimate() {
		return adaptiveTrackSelectionFactory.getBitrateEstimate();
	}
}
