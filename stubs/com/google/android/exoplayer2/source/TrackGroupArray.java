/* Stand-in for ExoPlayer 2.x's TrackGroupArray (see Player): the stand-in reports no tracks. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
    public final int length = 0;
}
