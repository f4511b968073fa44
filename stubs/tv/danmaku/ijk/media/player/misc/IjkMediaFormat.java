/*
 * Stand-in for ijkplayer's IjkMediaFormat (not served): the attributes a playlist gives a track.
 */
package tv.danmaku.ijk.media.player.misc;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaFormat implements IMediaFormat {
    public final Map<String, String> attributes = new HashMap<>();

    @Override
    public String getString(String name) {
        // Only a map lookup, so an absent name gives null; ijkplayer also derives formatted
        // display keys.
        return attributes.get(name);
    }
}
