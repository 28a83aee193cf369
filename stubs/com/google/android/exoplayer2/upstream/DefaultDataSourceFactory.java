/* ExoPlayer 2 stand-in (see C): local files directly, everything else through the given factory. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Any scheme but file, such as content or asset, goes to the base factory here; ExoPlayer's
 * DefaultDataSource reads those itself.
 */
public class DefaultDataSourceFactory implements DataSource.Factory {
	private final TransferListener listener;
	private final DataSource.Factory baseFactory;

	public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseFactory) {
		this.listener = listener;
		this.baseFactory = baseFactory;
	}

	@Override
	public DataSource createDataSource() {
		return new DataSource() {
			private DataSource remote;
			private RandomAccessFile file;
			private long bytes;

			@Override
			public long open(Uri uri, long position) throws IOException {
				if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
					remote = baseFactory.createDataSource();
					return remote.open(uri, position);
				}
				bytes = 0;
				file = new RandomAccessFile(uri.getPath(), "r");
				file.seek(position);
				return file.length() - position;
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				if (remote != null) return remote.read(buffer, offset, length);
				int n = file.read(buffer, offset, length);
				if (n > 0) bytes += n;
				return n;
			}

			@Override
			public void close() {
				if (remote != null) remote.close();
				if (file != null) {
					try {
						file.close();
					} catch (IOException ignored) {
						// closing only
					}
					if (listener != null) listener.onTransferEnd(bytes, 0);
				}
				remote = null;
				file = null;
			}
		};
	}
}
