/* ExoPlayer 2 stand-in (see C): media the player can prepare. */
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public interface MediaSource {
	/** What loading the media found: its length, the first video track's size (0 when unknown), tags. */
	final class Info {
		public final long durationMs;
		public final int width;
		public final int height;
		public final Map<String, String> metadata;

		public Info(long durationMs, int width, int height, Map<String, String> metadata) {
			this.durationMs = durationMs;
			this.width = width;
			this.height = height;
			this.metadata = metadata == null ? Collections.<String, String>emptyMap() : metadata;
		}
	}

	/** Reads the media on the calling (loader) thread. */
	Info load() throws IOException;
}
