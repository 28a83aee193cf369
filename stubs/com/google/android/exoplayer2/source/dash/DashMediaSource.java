/* ExoPlayer 2 stand-in (see C): the length is the MPD's mediaPresentationDuration. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only a PT…H…M…S duration is read; ExoPlayer also takes day parts and live manifests without the
 * attribute, which throw here.
 */
public final class DashMediaSource extends ManifestMediaSource {
	private static final Pattern DURATION = Pattern.compile("mediaPresentationDuration=\"PT(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?\"");

	public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, DashChunkSource.Factory chunkSourceFactory,
			Handler eventHandler, MediaSourceEventListener eventListener) {
		super(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
	}

	@Override
	protected long parseDurationMs(Uri uri, String manifest, DataSource.Factory factory) throws IOException {
		Matcher m = DURATION.matcher(manifest);
		if (!m.find()) throw new IOException("MPD without mediaPresentationDuration: " + uri);
		double sec = (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 3600) + (m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 60)
				+ (m.group(3) == null ? 0 : Double.parseDouble(m.group(3)));
		return (long) (sec * 1000);
	}
}
