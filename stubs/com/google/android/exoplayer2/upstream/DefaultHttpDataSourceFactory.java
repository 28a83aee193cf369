/* ExoPlayer 2 stand-in (see C): HttpURLConnection sources asking for the rest from a position (Range). */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike ExoPlayer's DefaultHttpDataSource, a non-2xx response gives a plain IOException, not an
 * InvalidResponseCodeException, and the listener hears only each transfer's end.
 */
public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
	private final String userAgent;
	private final TransferListener listener;

	public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
		this.userAgent = userAgent;
		this.listener = listener;
	}

	@Override
	public DataSource createDataSource() {
		return new HttpDataSource() {
			private HttpURLConnection connection;
			private InputStream in;
			private long bytes;
			private long openedAt;

			@Override
			public long open(Uri uri, long position) throws IOException {
				openedAt = SystemClock.elapsedRealtime();
				bytes = 0;
				connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
				connection.setConnectTimeout(8000);
				connection.setReadTimeout(8000);
				connection.setRequestProperty("User-Agent", userAgent);
				if (position > 0) connection.setRequestProperty("Range", "bytes=" + position + "-");
				int code = connection.getResponseCode();
				if (code < 200 || code > 299) {
					close();
					throw new IOException("Response code: " + code + " for " + uri);
				}
				in = connection.getInputStream();
				// a server without Range support answers 200 from the start
				if (code == 200 && position > 0 && in.skip(position) < position) throw new IOException("Range beyond the end: " + uri);
				long length = connection.getContentLengthLong();
				return length < 0 ? C.LENGTH_UNSET : (code == 200 ? length - position : length);
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				int n = in.read(buffer, offset, length);
				if (n > 0) bytes += n;
				return n;
			}

			@Override
			public void close() {
				try {
					if (in != null) in.close();
				} catch (IOException ignored) {
					// closing only
				}
				if (connection != null) connection.disconnect();
				in = null;
				connection = null;
				if (listener != null) listener.onTransferEnd(bytes, SystemClock.elapsedRealtime() - openedAt);
			}
		};
	}
}
