/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {
	interface Factory {
	}
}
