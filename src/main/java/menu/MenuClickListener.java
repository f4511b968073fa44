/*
 * Routes a menu button click by type, casting target to what that type needs.
 */
package menu;

import android.view.View;
import android.widget.TextView;

import adapters.FavListAdapter;

/** Menu clicks: type 1 on the favourites button shows the list, type 0 on auto start toggles it. */
public final class MenuClickListener implements View.OnClickListener {
    public final MenuListener listener;
    public final Object target;
    public final int type;

    public MenuClickListener(MenuListener listener, Object target, int type) {
        this.listener = listener;
        this.target = target;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // target must be the favourites adapter for type 1 and the auto start TextView for any
        // other type; a mismatch throws ClassCastException.
        if (type == 1) {
            FavListAdapter adapter = (FavListAdapter) target;
            listener.showFavourites(adapter);
            listener.focusFavourites(adapter, listener.page.menuLayoutBinding.favLayout);
        } else {
            listener.toggleAutoStart((TextView) target);
        }
    }
}
