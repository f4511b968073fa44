/*
 * Stand-in for ExoPlayer 2.x's MappingTrackSelector (see Player). Nothing is decoded, so no mapping
 * is ever made and getCurrentMappedTrackInfo() stays null.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {
    MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;

        public int getTypeSupport(int trackType) {
            // Always NO_TRACKS, whatever trackType, where ExoPlayer works the support out from the
            // mapped renderers.
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }
}
