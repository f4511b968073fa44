/*
 * Handles a failed search load by showing an empty result list: a new empty adapter replaces the
 * old one in the bridge adapter, the loading view is hidden and the search is ended.
 */
package app.home;

import android.view.View;
import androidx.leanback.widget.ArrayObjectAdapter;
import io.reactivex.functions.Consumer;

public final class LoadErrorConsumer implements Consumer<Throwable> {
    public final SearchFragment owner;

    public LoadErrorConsumer(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Throwable throwable) {
        owner.resultAdapter = new ArrayObjectAdapter(owner.resultPresenter);
        owner.resultBridgeAdapter.setAdapter(owner.resultAdapter);
        if (owner.loadingView != null) {
            owner.loadingView.setVisibility(View.GONE);
        }
        owner.hideLoading();
        owner.cancelSearch();
    }
}
