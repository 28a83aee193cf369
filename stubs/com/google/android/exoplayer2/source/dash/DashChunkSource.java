/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {
	interface Factory {
	}
}
