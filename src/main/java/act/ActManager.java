/*
 * Holds the app's single activation manager, created eagerly, with static accessors for it, its
 * last AuthInfo and the top activity its app helper tracks. RefreshTask waits REFRESH_MS and then
 * logs in again silently with the application context. Interrupting it through refreshFuture, or
 * clearing its manager, stops it before it logs in.
 */
package act;

import android.app.Activity;

import app.auth.AuthInfo;

import link.LinkManager;

import java.util.concurrent.Future;

/**
 * The one activation manager of the app (its other names: core.PayManager, act.ActController,
 * link.LinkManager are the views its callers take of it).
 */
public class ActManager extends LinkManager {

    private static final ActManager instance = new ActManager();
    /** Time between two token refreshes. */
    public static final long REFRESH_MS = 30 * 60 * 1000L;

    public Future refreshFuture;
    public RefreshTask refreshTask;

    public static ActManager getInstance() {
        return instance;
    }

    public static ActManager get() {
        return instance;
    }

    public static AuthInfo getAuthInfo() {
        return instance.authInfo;
    }

    public static Activity current() {
        return instance.appHelper.topActivity;
    }

    public static Activity getTopActivity() {
        return instance.appHelper.topActivity;
    }

    /** Renews the activation while the app runs; cut off by clearing manager. */
    public static final class RefreshTask implements Runnable {
        public ActManager manager;

        public RefreshTask(ActManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // An interrupt during the wait ends the run with no login; this is how a Future
            // cancelled with interrupt stops it.
            try {
                Thread.sleep(REFRESH_MS);
            } catch (InterruptedException e) {
                return;
            }
            ActManager m = manager;
            if (m != null) {
                // showTips is false, so the background renewal shows nothing. Each run waits once
                // and logs in at most once.
                m.login(m.appHelper.application, false);
            }
        }
    }
}
