/*
 * Attaches an ItemBridgeAdapter to the owner's class list and sets the list height from
 * loadCounter. It then either posts a deferred UiTask when a position is pending, or runs one
 * reload.
 */
package app.home;

import android.view.ViewGroup;


import app.ui.UiTask;
import io.reactivex.functions.Consumer;
import androidx.leanback.widget.ItemBridgeAdapter;

public final class AdapterBinder implements Consumer<ItemBridgeAdapter> {

    public final MoviesFragment owner;

    public AdapterBinder(MoviesFragment _owner) { owner = _owner; }

    @Override
    public void accept(ItemBridgeAdapter _adapter) {

        owner.classList.setAdapter(_adapter); // apply and show

        ViewGroup.LayoutParams _params = owner.classList.getLayoutParams();

        // loadCounter holds a pixel height, not a count. The kind loader sets it to item height
        // times rows plus spacing between rows.
        _params.height = owner.loadCounter.get();

        owner.classList.setLayoutParams(_params);

        if (owner.pendingPosition >= 0) {
            owner.classList.post(new UiTask(this, 20));
        }
        else if (owner.needsReload) {
            // The flag is cleared before loadMovies, so each request causes at most one reload.
            owner.needsReload = false;
            owner.loadMovies(true);
        }
    }
}
