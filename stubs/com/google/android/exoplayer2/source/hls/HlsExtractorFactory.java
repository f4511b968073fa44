/* Stand-in for ExoPlayer 2.x's HlsExtractorFactory (see Player): nothing is extracted. */
package com.google.android.exoplayer2.source.hls;

public interface HlsExtractorFactory {
    /**
     * An empty object with no createExtractor method, where ExoPlayer's DEFAULT is a
     * DefaultHlsExtractorFactory.
     */
    HlsExtractorFactory DEFAULT = new HlsExtractorFactory() {
    };
}
