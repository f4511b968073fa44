/*
 * Reads and writes the live page's auto-start flag under a single preferences key through
 * AppAdapter; it is false when never saved.
 */
package config;

import com.linklib.utils.AppAdapter;

/** The live page's settings kept in preferences: whether live TV starts with the app. */
public final class LiveConfig {
    private static final String KEY_AUTO_START = "live_auto_start";
    /**
     * Created eagerly, so getInstance never returns null and needs no lock.
     */
    private static final LiveConfig INSTANCE = new LiveConfig();

    private LiveConfig() {
    }

    public static LiveConfig getInstance() {
        return INSTANCE;
    }

    public boolean isAutoStart() {
        return AppAdapter.getInstance().getB(KEY_AUTO_START, false);
    }

    public void setAutoStart(boolean autoStart) {
        AppAdapter.getInstance().saveB(KEY_AUTO_START, autoStart);
    }
}
