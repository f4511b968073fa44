/*
 * Sends a LEFT press on the favourites button to MenuListener.focusFavourites.
 */
package menu;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import adapters.FavListAdapter;

/** LEFT on the favourites button moves into the favourites list (it lies left of the menu). */
public final class FavKeyListener implements View.OnKeyListener {
    public final MenuListener listener;
    public final FavListAdapter adapter;
    public final View favBtn;
    public final LinearLayout favLayout;

    public FavKeyListener(MenuListener listener, FavListAdapter adapter, View favBtn, LinearLayout favLayout) {
        this.listener = listener;
        this.adapter = adapter;
        this.favBtn = favBtn;
        this.favLayout = favLayout;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the DOWN of LEFT is consumed, even when an empty list leaves focus where it is; the
        // UP and every other key return false and get default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            listener.focusFavourites(adapter, favLayout);
            return true;
        }
        return false;
    }
}
