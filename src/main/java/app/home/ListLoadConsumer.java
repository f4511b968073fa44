package app.home;

import java.util.List;
import java.util.Objects;

public final class ListLoadConsumer implements t6.c_2<List<?>> {
    public final SearchFragment owner;
    public final boolean replace;

    public ListLoadConsumer(SearchFragment owner, boolean replace) {
        this.owner = owner;
        this.replace = replace;
    }

    @Override
    public final void accept(List<?> blockList) {
        Objects.toString(blockList);
        // With replace, the existing adapter is kept and given the list. Otherwise a new adapter
        // is filled from index 0 and attached.
        if (this.replace) {
            owner.resultAdapter.e(
                    owner.resultAdapter.c(),
                    blockList);
        } else {
            owner.resultAdapter = new androidx.leanback.widget.a_2(owner.keyboardHelper);
            owner.resultAdapter.e(0, blockList);
            owner.keyBridgeAdapter.z(owner.resultAdapter);
        }
        // Loading and search state are cleared in both branches.
        SearchFragment fm = owner;
        fm.hideLoading();
        fm.cancelSearch();
    }
}
