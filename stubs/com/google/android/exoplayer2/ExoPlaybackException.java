/* ExoPlayer 2 stand-in (see C): a failure while loading the media, handed to Player.EventListener. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
	public ExoPlaybackException(Throwable cause) {
		super(cause);
	}
}
