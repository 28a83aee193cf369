/* ExoPlayer 2 stand-in (see C): the shared part of the DASH, SmoothStreaming and HLS sources. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;

import java.io.IOException;

/**
 * ExoPlayer has no such class; here a load reads only the manifest for its length and fetches no
 * segments, so width and height stay 0.
 */
public abstract class ManifestMediaSource implements MediaSource {
	private final Uri uri;
	private final DataSource.Factory manifestDataSourceFactory;
	private final Handler eventHandler;
	private final MediaSourceEventListener eventListener;

	protected ManifestMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, Handler eventHandler, MediaSourceEventListener eventListener) {
		this.uri = uri;
		this.manifestDataSourceFactory = manifestDataSourceFactory;
		this.eventHandler = eventHandler;
		this.eventListener = eventListener;
	}

	/** The length in ms that the manifest at uri gives. */
	protected abstract long parseDurationMs(Uri uri, String manifest, DataSource.Factory factory) throws IOException;

	@Override
	public final Info load() throws IOException {
		notify(new Runnable() {
			@Override
			public void run() {
				eventListener.onLoadStarted(uri);
			}
		});
		try {
			final long durationMs = parseDurationMs(uri, DataSourceInputStream.readText(manifestDataSourceFactory.createDataSource(), uri),
					manifestDataSourceFactory);
			notify(new Runnable() {
				@Override
				public void run() {
					eventListener.onLoadCompleted(uri, durationMs);
				}
			});
			return new Info(durationMs, 0, 0, null);
		} catch (final IOException e) {
			notify(new Runnable() {
				@Override
				public void run() {
					eventListener.onLoadError(uri, e);
				}
			});
			throw e;
		}
	}

	private void notify(Runnable event) {
		if (eventHandler != null && eventListener != null) eventHandler.post(event);
	}
}
