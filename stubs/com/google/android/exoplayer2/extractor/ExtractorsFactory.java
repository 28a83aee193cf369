/* ExoPlayer 2 stand-in (see C): reads what the player needs from a container. */
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public interface ExtractorsFactory {
	MediaSource.Info extract(DataSource source, Uri uri) throws IOException;
}
