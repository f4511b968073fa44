/* Stand-in for ExoPlayer 2.x's DefaultBandwidthMeter (see Player): nothing is measured. */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
    @Override
    public long getBitrateEstimate() {
        // Always 0, where ExoPlayer's meter starts from a nonzero initial estimate.
        return 0L;
    }
}
