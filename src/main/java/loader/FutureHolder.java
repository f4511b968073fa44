/*
 * Keeps one shared holder, created lazily under the class lock. Its LoadTask reads the config file
 * as properties, updates ActManager's innerHost while holding the manager's lock, and then runs
 * the holder's callback. callback is read only when the task finishes, so it must be set before
 * then to take effect.
 */
package loader;

import android.content.Context;

import act.ActManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Future;

/**
 * Loads the activation SDK's config file (config.confFileName in the app's files) on each start;
 * an innerHost given there replaces the built-in one. callback runs after a load.
 */
public class FutureHolder {

    public static FutureHolder instance;
    public Future loadFuture;
    public Runnable callback;

    public static synchronized FutureHolder getInstance() {
        if (instance == null) instance = new FutureHolder();
        return instance;
    }

    public static final class LoadTask implements Runnable {
        public final FutureHolder holder;
        public final Context context;

        public LoadTask(FutureHolder holder, Context context) {
            this.holder = holder;
            this.context = context;
        }

        @Override
        public void run() {
            ActManager manager = ActManager.getInstance();
            File file = new File(context.getFilesDir(), String.valueOf(manager.config.confFileName));
            if (file.isFile()) {
                Properties conf = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    conf.load(in);
                } catch (Exception e) {
                    // A file that exists but fails to load returns here without running callback;
                    // a missing file skips the load and still runs it.
                    return;
                }
                synchronized (manager) {
                    // Without an innerHost key, the current value is passed back in.
                    manager.config.setInnerHost(conf.getProperty("innerHost", manager.config.innerHost));
                }
            }
            Runnable cb = holder.callback;
            if (cb != null) cb.run();
        }
    }
}
