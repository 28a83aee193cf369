/*
 * ExoPlayer 2 stand-in (see C). The renderer part is a clock: while ready and playing, the position
 * moves on at the set speed from the last seek or state change (SystemClock.elapsedRealtime), and
 * the player ends when it reaches the duration that the media source read. Events go out on the
 * main thread.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
	private final Context context;
	/**
	 * Events always go through the main looper, while ExoPlayer uses the looper of the thread that
	 * builds the player when that thread has one.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
	private final List<MetadataOutput> metadataOutputs = new CopyOnWriteArrayList<>();
	private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
	private AudioRendererEventListener audioDebugListener;
	private VideoRendererEventListener videoDebugListener;

	private int state = STATE_IDLE;
	private boolean playWhenReady;
	private boolean loading;
	private boolean firstFrameRendered;
	// bumped by prepare/stop so that a load finishing late is dropped
	private int generation;
	private long durationMs = C.TIME_UNSET;
	private long basePositionMs;
	private long baseRealtimeMs;
	private PlaybackParameters parameters = new PlaybackParameters(1f, 1f);

	private final Runnable endCheck = new Runnable() {
		@Override
		public void run() {
			if (state == STATE_READY && playWhenReady && getCurrentPosition() >= durationMs) {
				basePositionMs = durationMs;
				setState(STATE_ENDED);
			}
			else {
				scheduleEnd();
			}
		}
	};

	SimpleExoPlayer(Context context) {
		this.context = context;
	}

	public void addListener(Player.EventListener listener) {
		listeners.add(listener);
	}

	public void addMetadataOutput(MetadataOutput output) {
		metadataOutputs.add(output);
	}

	public void addVideoListener(VideoListener listener) {
		videoListeners.add(listener);
	}

	public void removeVideoListener(VideoListener listener) {
		videoListeners.remove(listener);
	}

	public void setAudioDebugListener(AudioRendererEventListener listener) {
		audioDebugListener = listener;
	}

	public void setVideoDebugListener(VideoRendererEventListener listener) {
		videoDebugListener = listener;
	}

	/** Loads the source on a loader thread; the player is READY once its length is known. */
	public void prepare(final MediaSource mediaSource) {
		final int loadGeneration = ++generation;
		loading = true;
		durationMs = C.TIME_UNSET;
		setState(STATE_BUFFERING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final MediaSource.Info info = mediaSource.load();
					post(loadGeneration, new Runnable() {
						@Override
						public void run() {
							onLoaded(info);
						}
					});
				} catch (final IOException e) {
					post(loadGeneration, new Runnable() {
						@Override
						public void run() {
							loading = false;
							setState(STATE_IDLE);
							for (Player.EventListener l : listeners) l.onPlayerError(new ExoPlaybackException(e));
						}
					});
				}
			}
		}, "ExoPlayer:Loader").start();
	}

	private void post(final int loadGeneration, final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loadGeneration == generation) r.run();
			}
		});
	}

	private void onLoaded(MediaSource.Info info) {
		loading = false;
		durationMs = info.durationMs;
		// The old position is kept and only cut to the new length, while ExoPlayer's one-argument
		// prepare resets the position to the default.
		basePositionMs = Math.min(basePositionMs, durationMs);
		baseRealtimeMs = SystemClock.elapsedRealtime();
		if (audioDebugListener != null) {
			audioDebugListener.onAudioSessionId(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId());
		}
		if (!info.metadata.isEmpty()) {
			for (MetadataOutput o : metadataOutputs) o.onMetadata(info.metadata);
		}
		if (info.width > 0 && info.height > 0) {
			for (VideoListener l : videoListeners) l.onVideoSizeChanged(info.width, info.height, 0, 1f);
			if (videoDebugListener != null) videoDebugListener.onVideoSizeChanged(info.width, info.height, 0, 1f);
		}
		setState(STATE_READY);
	}

	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		if (this.playWhenReady == playWhenReady) return;
		rebase();
		this.playWhenReady = playWhenReady;
		notifyState();
	}

	public boolean isLoading() {
		return loading;
	}

	public PlaybackParameters getPlaybackParameters() {
		return parameters;
	}

	/**
	 * No listener hears of the change here, while ExoPlayer reports it through
	 * onPlaybackParametersChanged.
	 */
	public void setPlaybackParameters(PlaybackParameters parameters) {
		rebase();
		this.parameters = parameters;
		scheduleEnd();
	}

	/** Positions past the end are taken as the end; an ended player seeking back is ready again. */
	public void seekTo(int windowIndex, long positionMs) {
		// windowIndex is ignored, unlike ExoPlayer, which throws IllegalSeekPositionException for
		// an index outside a non-empty timeline.
		basePositionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
		baseRealtimeMs = SystemClock.elapsedRealtime();
		if (state == STATE_ENDED && basePositionMs < durationMs) setState(STATE_READY);
		else scheduleEnd();
	}

	public void seekToDefaultPosition(int windowIndex) {
		seekTo(windowIndex, 0);
	}

	public Timeline getCurrentTimeline() {
		final boolean known = durationMs != C.TIME_UNSET;
		return new Timeline() {
			@Override
			public int getWindowCount() {
				return known ? 1 : 0;
			}

			@Override
			public Window getWindow(int windowIndex, Window window) {
				window.isSeekable = known;
				window.isDynamic = false;
				return window;
			}
		};
	}

	public int getCurrentWindowIndex() {
		return 0;
	}

	public long getCurrentPosition() {
		if (state != STATE_READY || !playWhenReady) return basePositionMs;
		long moved = (long) ((SystemClock.elapsedRealtime() - baseRealtimeMs) * parameters.speed);
		return Math.min(basePositionMs + moved, durationMs);
	}

	public long getDuration() {
		return durationMs;
	}

	public void stop() {
		rebase();
		generation++;
		loading = false;
		setState(STATE_IDLE);
	}

	public void release() {
		stop();
		listeners.clear();
		metadataOutputs.clear();
		videoListeners.clear();
	}

	private void rebase() {
		basePositionMs = getCurrentPosition();
		baseRealtimeMs = SystemClock.elapsedRealtime();
	}

	private void setState(int newState) {
		state = newState;
		notifyState();
	}

	private void notifyState() {
		scheduleEnd();
		if (state == STATE_READY && playWhenReady && !firstFrameRendered) {
			firstFrameRendered = true;
			for (VideoListener l : videoListeners) l.onRenderedFirstFrame();
			if (videoDebugListener != null) videoDebugListener.onRenderedFirstFrame();
		}
		for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
	}

	private void scheduleEnd() {
		handler.removeCallbacks(endCheck);
		if (state == STATE_READY && playWhenReady && parameters.speed > 0) {
			long left = (long) Math.ceil((durationMs - getCurrentPosition()) / parameters.speed);
			handler.postDelayed(endCheck, Math.max(left, 0));
		}
	}
}
