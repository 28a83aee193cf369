/* ExoPlayer 2 stand-in (see C): told of each finished transfer. */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
	void onTransferEnd(long bytes, long elapsedMs);
}
