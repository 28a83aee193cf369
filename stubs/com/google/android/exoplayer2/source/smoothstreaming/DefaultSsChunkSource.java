/* ExoPlayer 2 stand-in (see C): segments are not fetched by the stand-in, so the factory holds nothing. */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {
	public static final class Factory implements SsChunkSource.Factory {
		public Factory(DataSource.Factory dataSourceFactory) {
		}
	}

	private DefaultSsChunkSource() {
	}
}
