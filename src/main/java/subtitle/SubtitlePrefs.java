/*
 * A lazily created singleton that reads and writes one subtitle language per vod id in whatever
 * SharedPreferences is assigned to prefs.
 */
package subtitle;

import android.content.SharedPreferences;

/**
 * The subtitle language chosen for each movie (by vod id). MainActivity opens the preferences file
 * "&lt;package&gt;_subtitles" when it starts and drops them, with the instance, when it is destroyed;
 * until then nothing is read or kept.
 */
public final class SubtitlePrefs {
    public static SubtitlePrefs instance;
    public SharedPreferences prefs;

    public static synchronized SubtitlePrefs getInstance() {
        if (instance == null) {
            instance = new SubtitlePrefs();
        }
        return instance;
    }

    /** The language saved for this movie, or null when none was chosen. */
    public String getSubtitle(int vodId) {
        // prefs is read once into a local, so a reset to null between the check and the use cannot
        // cause a NullPointerException.
        SharedPreferences p = prefs;
        return p == null ? null : p.getString(String.valueOf(vodId), null);
    }

    public void setSubtitle(int vodId, String language) {
        SharedPreferences p = prefs;
        if (p != null) {
            // The id's decimal string is the key, and apply() writes asynchronously. Nothing is
            // stored while prefs is null.
            p.edit().putString(String.valueOf(vodId), language).apply();
        }
    }
}
