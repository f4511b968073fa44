/* Stand-in for ExoPlayer 2.x's DefaultLoadControl (see Player): nothing is buffered. */
package com.google.android.exoplayer2;

/**
 * Implements no LoadControl, unlike ExoPlayer's.
 */
public class DefaultLoadControl {
}
