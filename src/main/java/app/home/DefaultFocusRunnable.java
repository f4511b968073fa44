/*
 * Moves focus on the list page when posted; the mode fixed at construction picks the branch. Mode
 * 0 scrolls the horizontal strip to its right end and then picks the filter button or the second
 * list, and any other mode refocuses the last clicked view.
 */
package app.home;

import android.text.TextUtils;
import android.view.View;

import com.vod.db.datas.VodKind;

/**
 * Delayed default focus handling for the list page; the mode selects what to focus.
 */
public final class DefaultFocusRunnable implements Runnable {

    public final int mode;
    public final MoviesFragment owner;

    public DefaultFocusRunnable(MoviesFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.scrollView.fullScroll(View.FOCUS_RIGHT);
                VodKind subKind = owner.subKind;
                // A named sub kind focuses the filter button and resets the kind selection;
                // without one, an empty area list also picks the filter button, otherwise the
                // second list gets focus.
                if (subKind != null && !TextUtils.isEmpty(subKind.getName())) {
                    owner.filterButton.requestFocus();
                    owner.resetKindSelection();
                } else {
                    if (owner.areaKind.getArea().isEmpty()) {
                        owner.filterButton.requestFocus();
                    } else {
                        owner.secondList.requestFocus();
                    }
                }
                return;
            default:
                owner.lastClickedView.requestFocus();
                return;
        }
    }
}
