/*
 * Forwards the home cache update broadcast to the detail fragment's applyFirstRun with a flag. The
 * first delivery, while the stored isFirstRun flag is still true, passes true and then stores
 * false; every later delivery passes true only when no network is available.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.linklib.utils.AppAdapter;

import app.net.NetworkChecker;

/**
 * Reacts to the home cache update broadcast.
 */
public final class CacheUpdateReceiver2 extends BroadcastReceiver {

    public final ChalDetailFragment host;

    public CacheUpdateReceiver2(ChalDetailFragment host) {
        this.host = host;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && "action.op.home.cache.updated".equals(intent.getAction())) {
            if (AppAdapter.getInstance().getB("isFirstRun", true)) {
                ChalDetailFragment.applyFirstRun(host, true);
                // Stored after the call, so only later broadcasts reach the network check below.
                AppAdapter.getInstance().saveB("isFirstRun", false);
            } else {
                ChalDetailFragment.applyFirstRun(host,
                        !NetworkChecker.isNetworkAvailable(context));
            }
        }
    }
}
