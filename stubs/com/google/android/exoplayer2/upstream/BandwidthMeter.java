/* Stand-in for ExoPlayer 2.x's BandwidthMeter (see Player). */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long getBitrateEstimate();
}
