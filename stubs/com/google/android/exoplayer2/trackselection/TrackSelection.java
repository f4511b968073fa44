/* Stand-in for ExoPlayer 2.x's TrackSelection (see Player). */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    /**
     * Declares no createTrackSelection, unlike ExoPlayer's factory.
     */
    interface Factory {
    }
}
