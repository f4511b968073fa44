/* Stand-in for ExoPlayer 2.x's MediaSourceEventListener (see Player): no events are sent. */
package com.google.android.exoplayer2.source;

/**
 * Declares no methods, unlike ExoPlayer's listener with its load and format callbacks.
 */
public interface MediaSourceEventListener {
}
