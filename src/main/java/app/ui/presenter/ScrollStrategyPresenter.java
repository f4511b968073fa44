package app.ui.presenter;

import androidx.leanback.widget.k0_2;
import androidx.leanback.widget.u_2;

public final class ScrollStrategyPresenter extends CustomListRowPresenter {
    /**
     * The scroll strategy is set whatever isSelected is, and only after i has run with the same
     * arguments.
     */
    @Override
    public final void n(k0_2.b_2 vh, boolean isSelected) {
        i(vh, isSelected);
        u_2.d_2 viewHolder = (u_2.d_2) vh;
        // 1 is the grid's FOCUS_SCROLL_ITEM strategy.
        viewHolder.m.setFocusScrollStrategy(1);
    }
}
