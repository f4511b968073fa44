/* Stand-in for ExoPlayer 2.x's TrackSelectionArray (see Player): no tracks are selected. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length = 0;
}
