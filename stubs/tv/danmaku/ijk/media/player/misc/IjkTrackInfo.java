/*
 * Stand-in for ijkplayer's IjkTrackInfo (not served).
 */
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final IjkMediaFormat format;

    /**
     * Type and format are passed in directly, not read from the stream's metadata as in ijkplayer.
     */
    public IjkTrackInfo(int trackType, IjkMediaFormat format) {
        this.trackType = trackType;
        this.format = format;
    }

    @Override
    public IMediaFormat getFormat() {
        return format;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }
}
