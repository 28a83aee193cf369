/* ExoPlayer 2 stand-in (see C): a DataSource read as a stream. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens in the constructor, where ExoPlayer's opens on first read; readText is not part of
 * ExoPlayer's class.
 */
public final class DataSourceInputStream extends InputStream {
	private final DataSource source;

	public DataSourceInputStream(DataSource source, Uri uri, long position) throws IOException {
		this.source = source;
		source.open(uri, position);
	}

	/** The whole text at uri (manifests and playlists). */
	public static String readText(DataSource source, Uri uri) throws IOException {
		try (InputStream in = new DataSourceInputStream(source, uri, 0)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return source.read(b, off, len);
	}

	@Override
	public void close() {
		source.close();
	}
}
