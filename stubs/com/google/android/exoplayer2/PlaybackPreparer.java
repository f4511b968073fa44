/* Stand-in for ExoPlayer 2.x's PlaybackPreparer (see Player). */
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
