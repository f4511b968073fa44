/*
 * Listens for the cache-updated broadcast and asks the owning HomeFragment to refresh its banner.
 * All other actions are ignored.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import home.HomeFragment;

public final class CacheUpdateReceiver extends BroadcastReceiver {

    public final HomeFragment owner;

    public CacheUpdateReceiver(HomeFragment _owner) { owner = _owner; }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        if ( null == intent ) return;

        // Calling equals on the constant also handles a null action, which counts as no match.
        if ( "action.op.home.cache.updated".equals( intent.getAction() )) {
            owner.refreshBanner();
        }
    }
}
