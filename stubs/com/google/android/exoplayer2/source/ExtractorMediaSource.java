/* ExoPlayer 2 stand-in (see C): a single container file (MP4) read with an ExtractorsFactory. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.Loader;

import java.io.IOException;

/**
 * ExoPlayer's media sources are prepared by the player and loaded on its own loader thread; this
 * one reads everything at once in load().
 */
public final class ExtractorMediaSource implements MediaSource {
	public interface EventListener {
		void onLoadError(IOException error);
	}

	private final Uri uri;
	private final DataSource.Factory dataSourceFactory;
	private final ExtractorsFactory extractorsFactory;
	private final Handler eventHandler;
	private final EventListener eventListener;

	public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory, Handler eventHandler,
			EventListener eventListener) {
		this.uri = uri;
		this.dataSourceFactory = dataSourceFactory;
		this.extractorsFactory = extractorsFactory;
		this.eventHandler = eventHandler;
		this.eventListener = eventListener;
	}

	@Override
	public Info load() throws IOException {
		try {
			return extractorsFactory.extract(dataSourceFactory.createDataSource(), uri);
		} catch (IOException e) {
			throw report(e);
		} catch (RuntimeException e) {
			throw report(new Loader.UnexpectedLoaderException(e));
		}
	}

	private IOException report(final IOException error) {
		if (eventHandler != null && eventListener != null) {
			eventHandler.post(new Runnable() {
				@Override
				public void run() {
					eventListener.onLoadError(error);
				}
			});
		}
		return error;
	}
}
