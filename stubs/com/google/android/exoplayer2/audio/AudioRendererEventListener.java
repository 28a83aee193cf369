/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
	void onAudioSessionId(int audioSessionId);
}
