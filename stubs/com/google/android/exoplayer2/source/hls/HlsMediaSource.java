/* ExoPlayer 2 stand-in (see C): the length is the sum of #EXTINF of the (first variant's) media playlist. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;

import java.io.IOException;

/**
 * Follows only the first variant, once; ExoPlayer picks among variants and keeps refreshing live
 * playlists, which are summed once here.
 */
public final class HlsMediaSource extends ManifestMediaSource {
	public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler, MediaSourceEventListener eventListener) {
		super(manifestUri, dataSourceFactory, eventHandler, eventListener);
	}

	@Override
	protected long parseDurationMs(Uri uri, String playlist, DataSource.Factory factory) throws IOException {
		if (!playlist.startsWith("#EXTM3U")) throw new IOException("Not an HLS playlist: " + uri);
		String[] lines = playlist.split("\\r?\\n");
		double sec = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("#EXT-X-STREAM-INF") && i + 1 < lines.length) {
				Uri variant = Uri.parse(java.net.URI.create(uri.toString()).resolve(lines[i + 1].trim()).toString());
				return parseDurationMs(variant, DataSourceInputStream.readText(factory.createDataSource(), variant), factory);
			}
			if (lines[i].startsWith("#EXTINF:")) {
				sec += Double.parseDouble(lines[i].substring(8).split(",")[0].trim());
			}
		}
		return (long) (sec * 1000);
	}
}
