/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
	interface Factory extends DataSource.Factory {
	}
}
