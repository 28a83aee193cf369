/*
 * Writes the player's metadata, audio session, video size, first-frame and load events to logcat
 * under one tag, stamping most of them with the seconds elapsed since construction. The
 * constructor fixes the start time and keeps the track selector, so that load completions can
 * report its bitrate estimate. The callbacks only log and change no state.
 */
package fensaza.exoplayer;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Logs the player's renderer, metadata and media source events to logcat, each with the seconds
 * since the logger was made.
 */
public class EventLogger implements MetadataOutput, AudioRendererEventListener, VideoRendererEventListener, MediaSourceEventListener {

    private static final String TAG = "EventLogger";
    /**
     * A shared formatter, set up once in the static block below. It gives exactly two decimals
     * with no grouping, and uses the US locale so the decimal mark is always '.'.
     */
    private static final NumberFormat TIME_FORMAT = NumberFormat.getInstance(Locale.US);

    static {
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
        TIME_FORMAT.setGroupingUsed(false);
    }

    private final DefaultTrackSelector trackSelector;
    /**
     * elapsedRealtime is monotonic and counts deep sleep, so the stamps do not shift when the wall
     * clock changes.
     */
    private final long startTimeMs;

    public EventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        startTimeMs = SystemClock.elapsedRealtime();
    }

    // MetadataOutput

    @Override
    public void onMetadata(Map<String, String> metadata) {
        Log.d(TAG, "onMetadata [" + getSessionTimeString() + ", " + metadata + "]");
    }

    // AudioRendererEventListener

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Log.d(TAG, "audioSessionId [" + getSessionTimeString() + ", " + audioSessionId + "]");
    }

    // VideoRendererEventListener

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Unlike the other events, this one carries no session time stamp.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.d(TAG, "renderedFirstFrame [" + getSessionTimeString() + "]");
    }

    // MediaSourceEventListener

    @Override
    public void onLoadStarted(Uri uri) {
        Log.d(TAG, "loadStarted [" + getSessionTimeString() + ", " + uri + "]");
    }

    @Override
    public void onLoadCompleted(Uri uri, long durationMs) {
        Log.d(TAG, "loadCompleted [" + getSessionTimeString() + ", " + uri + ", duration " + durationMs + " ms, bitrate estimate "
                + trackSelector.getBitrateEstimate() + " bps]");
    }

    @Override
    public void onLoadError(Uri uri, IOException error) {
        // Logged at error level with the exception, so its stack trace reaches logcat.
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", loadError " + uri + "]", error);
    }

    private String getSessionTimeString() {
        // Dividing by 1000f gives fractional seconds; for example, 1500 ms elapsed prints as 1.50.
        return TIME_FORMAT.format((SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }
}
