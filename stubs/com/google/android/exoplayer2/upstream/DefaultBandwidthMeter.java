/* ExoPlayer 2 stand-in (see C): the average rate of the transfers reported to it. */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
	private long totalBytes;
	private long totalMs;

	@Override
	public synchronized void onTransferEnd(long bytes, long elapsedMs) {
		totalBytes += bytes;
		totalMs += elapsedMs;
	}

	@Override
	public synchronized long getBitrateEstimate() {
		return totalMs == 0 ? 0 : totalBytes * 8000 / totalMs;
	}
}
