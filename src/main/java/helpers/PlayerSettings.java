/*
 * Wraps the app's default shared preferences with a getter for the hardware-decoding flag and
 * setters for it and two related MediaCodec flags. Every setter writes one boolean with apply.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The player's settings, kept in the default shared preferences: the decoder choice (hardware
 * MediaCodec or software) that the players read when they open a stream, and the aspect ratio
 * under R.string.pref_key_aspect_ratio.
 */
public class PlayerSettings {
    /**
     * These strings are the stored preference names; renaming one loses the values saved under the
     * old name.
     */
    public static final String KEY_MEDIA_CODEC = "pref.using_media_codec";
    public static final String KEY_MEDIA_CODEC_AUTO_ROTATE = "pref.using_media_codec_auto_rotate";
    public static final String KEY_MEDIA_CODEC_HANDLE_RESOLUTION_CHANGE = "pref.media_codec_handle_resolution_change";

    public final Context context;
    public final SharedPreferences prefs;

    public PlayerSettings(Context context) {
        // The application context is kept so that the object does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean isHardwareDecode() {
        // The flag is false until it is set, so decoding is software by default.
        return prefs.getBoolean(KEY_MEDIA_CODEC, false);
    }

    public void setMediaCodec(boolean enabled) {
        // apply updates the in-memory value at once and writes the file in the background.
        prefs.edit().putBoolean(KEY_MEDIA_CODEC, enabled).apply();
    }

    public void setMediaCodecAutoRotate(boolean enabled) {
        prefs.edit().putBoolean(KEY_MEDIA_CODEC_AUTO_ROTATE, enabled).apply();
    }

    public void setMediaCodecHandleResolutionChange(boolean enabled) {
        prefs.edit().putBoolean(KEY_MEDIA_CODEC_HANDLE_RESOLUTION_CHANGE, enabled).apply();
    }
}
