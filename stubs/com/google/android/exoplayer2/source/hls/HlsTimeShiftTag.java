/*
 * Stand-in for the catch-up tag of the app's ExoPlayer 2.x build (see Player): the programme's start
 * and end, epoch seconds as text, handed to HlsMediaSource.
 */
package com.google.android.exoplayer2.source.hls;

public final class HlsTimeShiftTag {
    public String startTime;
    public String endTime;
}
