/* ExoPlayer 2 stand-in (see C): load events of the manifest-based sources. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public interface MediaSourceEventListener {
	void onLoadStarted(Uri uri);

	void onLoadCompleted(Uri uri, long durationMs);

	void onLoadError(Uri uri, IOException error);
}
