/* Stand-in for ExoPlayer 2.x's DefaultLoadErrorHandlingPolicy (see Player). */
package com.google.android.exoplayer2.upstream;

public class DefaultLoadErrorHandlingPolicy {
    public final int minimumLoadableRetryCount;

    public DefaultLoadErrorHandlingPolicy(int minimumLoadableRetryCount) {
        // Only stored; no load is retried.
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }
}
