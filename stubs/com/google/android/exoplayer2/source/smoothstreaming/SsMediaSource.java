/* ExoPlayer 2 stand-in (see C): the length is the manifest's Duration in TimeScale units (default 10 MHz). */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads only Duration and TimeScale and ignores the chunk source factory, unlike ExoPlayer, which
 * loads the chunks.
 */
public final class SsMediaSource extends ManifestMediaSource {
	private static final Pattern DURATION = Pattern.compile("<SmoothStreamingMedia[^>]*\\sDuration=\"(\\d+)\"");
	private static final Pattern TIME_SCALE = Pattern.compile("<SmoothStreamingMedia[^>]*\\sTimeScale=\"(\\d+)\"");

	public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, SsChunkSource.Factory chunkSourceFactory,
			Handler eventHandler, MediaSourceEventListener eventListener) {
		super(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
	}

	@Override
	protected long parseDurationMs(Uri uri, String manifest, DataSource.Factory factory) throws IOException {
		Matcher d = DURATION.matcher(manifest);
		if (!d.find()) throw new IOException("Manifest without Duration: " + uri);
		Matcher t = TIME_SCALE.matcher(manifest);
		long timeScale = t.find() ? Long.parseLong(t.group(1)) : 10_000_000L;
		return Long.parseLong(d.group(1)) * 1000 / timeScale;
	}
}
