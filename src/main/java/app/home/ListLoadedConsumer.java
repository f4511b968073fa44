/*
 * Takes a loaded kind list, fills the fragment's kindAdapter with it and attaches kindBridge to
 * secondList again. A non-empty list posts a UiTask; when a reload is pending and the area kind
 * has an area, it also reports selectedKindIndex to kindListener with a null view. An empty list
 * makes the fragment load its kind list and its movies again.
 */
package app.home;

import java.util.List;

import app.ui.UiTask;

import com.vod.db.datas.VodKind;
import io.reactivex.functions.Consumer;

public final class ListLoadedConsumer implements Consumer {
    public final MoviesFragment fragment;

    public ListLoadedConsumer(final MoviesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(final Object result) {
        final List<VodKind> kinds = (List<VodKind>) result;
        this.fragment.kindAdapter.clear();
        this.fragment.kindAdapter.addAll(0, kinds);
        this.fragment.secondList.setAdapter(this.fragment.kindBridge);

        if (!kinds.isEmpty()) {
            this.fragment.secondList.post(new UiTask(this, 19));
            if (null != fragment.kindListener) {
                if (fragment.needsReload && !fragment.areaKind.getArea().isEmpty()) {
                    fragment.kindListener.onItemSelected(null, fragment.selectedKindIndex.get());
                }
            }
        } else {
            MoviesFragment.loadKindList(fragment);
            this.fragment.loadMovies(true);
        }
    }
}
