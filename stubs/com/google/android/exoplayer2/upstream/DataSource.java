/* ExoPlayer 2 stand-in (see C): a byte source that can be opened at a position. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
	interface Factory {
		DataSource createDataSource();
	}

	/** Opens uri at byte position; returns the bytes from there to the end, or C.LENGTH_UNSET. */
	long open(Uri uri, long position) throws IOException;

	/** -1 at the end. */
	int read(byte[] buffer, int offset, int length) throws IOException;

	void close();
}
