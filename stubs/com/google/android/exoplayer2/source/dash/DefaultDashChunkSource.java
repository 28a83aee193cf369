/* ExoPlayer 2 stand-in (see C): segments are not fetched by the stand-in, so the factory holds nothing. */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
	public static final class Factory implements DashChunkSource.Factory {
		public Factory(DataSource.Factory dataSourceFactory) {
		}
	}

	private DefaultDashChunkSource() {
	}
}
