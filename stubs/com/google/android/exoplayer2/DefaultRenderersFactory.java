/* Stand-in for ExoPlayer 2.x's DefaultRenderersFactory (see Player): no renderers, nothing decoded. */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    /**
     * The context is ignored, whereas ExoPlayer's keeps it to create renderers.
     */
    public DefaultRenderersFactory(Context context) {
    }
}
