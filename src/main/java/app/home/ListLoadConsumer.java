/*
 * Receives a loaded result list for SearchFragment and puts it into the result adapter, then ends
 * the loading state and the running search.
 */
package app.home;

import java.util.List;
import java.util.Objects;
import androidx.leanback.widget.ArrayObjectAdapter;
import io.reactivex.functions.Consumer;

public final class ListLoadConsumer implements Consumer<List<?>> {
    public final SearchFragment owner;
    public final boolean replace;

    public ListLoadConsumer(SearchFragment owner, boolean replace) {
        this.owner = owner;
        this.replace = replace;
    }

    @Override
    public final void accept(List<?> results) {
        Objects.toString(results);
        // When replace is true the results are appended after the current items. When it is false,
        // a fresh adapter holds only these results and is swapped into the bridge adapter, so
        // older rows disappear.
        if (this.replace) {
            owner.resultAdapter.addAll(
                    owner.resultAdapter.size(),
                    results);
        } else {
            owner.resultAdapter = new ArrayObjectAdapter(owner.resultPresenter);
            owner.resultAdapter.addAll(0, results);
            owner.resultBridgeAdapter.setAdapter(owner.resultAdapter);
        }
        owner.hideLoading();
        owner.cancelSearch();
    }
}
