/*
 * Receives the adapter that MoviesLoader emits, on the main thread through loadTab's observeOn,
 * and sets it on the fragment's item bridge so the grid shows it.
 */
package app.home;

import androidx.leanback.widget.ArrayObjectAdapter;

import io.reactivex.functions.Consumer;

public final class MovieAdapterConsumer implements Consumer {

    public final FavHistoryFragment fragment;

    public MovieAdapterConsumer(final FavHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object t) {
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) t;
        this.fragment.itemBridge.setAdapter(adapter);
    }
}
