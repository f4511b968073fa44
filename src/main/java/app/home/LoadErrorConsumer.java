package app.home;

import android.view.View;

public final class LoadErrorConsumer implements t6.c_2<Throwable> {
    public final SearchFragment owner;

    public LoadErrorConsumer(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Throwable throwable) {
        // An empty adapter replaces the old results, so stale items are not left on screen.
        owner.resultAdapter = new androidx.leanback.widget.a_2(owner.keyboardHelper);
        owner.keyBridgeAdapter.z(owner.resultAdapter);
        // loadingView may be null here.
        if (owner.loadingView != null) {
            owner.loadingView.setVisibility(View.GONE);
        }
        owner.hideLoading();
        owner.cancelSearch();
    }
}
