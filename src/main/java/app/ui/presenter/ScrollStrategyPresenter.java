package app.ui.presenter;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

public final class ScrollStrategyPresenter extends CustomListRowPresenter {
    /**
     * The scroll strategy is set whatever isSelected is, and only after
     * dispatchItemSelectedListener has run with the same arguments.
     */
    @Override
    public final void onRowViewSelected(RowPresenter.ViewHolder vh, boolean isSelected) {
        dispatchItemSelectedListener(vh, isSelected);
        ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) vh;
        // 1 is the grid's FOCUS_SCROLL_ITEM strategy.
        viewHolder.getGridView().setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM);
    }
}
