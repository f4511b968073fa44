/*
 * Stand-in for ExoPlayer 2.x's MediaSource (see Player): open() fetches the media URL so that a bad
 * URL fails as it would; the answer is not parsed.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Opens the source; returns its duration in ms, or C.TIME_UNSET when the source does not say. */
    long open() throws IOException;
}
