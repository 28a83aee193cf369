/* ExoPlayer 2 stand-in (see C): tags the extractor found in the media (e.g. the MP4 brand). */
package com.google.android.exoplayer2.metadata;

import java.util.Map;

public interface MetadataOutput {
	void onMetadata(Map<String, String> metadata);
}
