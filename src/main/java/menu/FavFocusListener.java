/*
 * Shows the favourites list whenever the favourites button gains focus; losing focus does nothing
 * here, since MenuFocusListener on the other buttons hides the list.
 */
package menu;

import android.view.View;

import adapters.FavListAdapter;

/** Focus on the favourites button shows the favourites list beside it. */
public final class FavFocusListener implements View.OnFocusChangeListener {
    public final MenuListener listener;
    public final FavListAdapter adapter;

    public FavFocusListener(MenuListener listener, FavListAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            listener.showFavourites(adapter);
        }
    }
}
