/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class Loader {
	/** A load that failed for a reason other than I/O, e.g. media the extractor cannot read. */
	public static final class UnexpectedLoaderException extends IOException {
		public UnexpectedLoaderException(Throwable cause) {
			super("Unexpected " + cause.getClass().getSimpleName() + ": " + cause.getMessage(), cause);
		}
	}

	private Loader() {
	}
}
