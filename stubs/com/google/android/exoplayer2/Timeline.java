/* ExoPlayer 2 stand-in (see C): the windows of the prepared media (one, or none before it loads). */
package com.google.android.exoplayer2;

public abstract class Timeline {
	public static final class Window {
		public boolean isSeekable;
		public boolean isDynamic;
	}

	public abstract int getWindowCount();

	public abstract Window getWindow(int windowIndex, Window window);
}
