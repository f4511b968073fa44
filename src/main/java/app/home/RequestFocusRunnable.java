/*
 * When run, moves focus to the grid view of the given menu holder, whatever the variant.
 */
package app.home;

import app.ui.presenter.MenuPresenter;

public final class RequestFocusRunnable implements Runnable {
    public final int variant;
    public final MenuPresenter.MenuHolder holder;

    public RequestFocusRunnable(final MenuPresenter.MenuHolder holder, final int variant) {
        this.variant = variant;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.gridView.requestFocus();
    }
}
