/*
 * Completes a slide between the detail fragment's two grids. Cancel returns both grids to zero
 * offset, hides the next grid, drops the host's animator reference and sets cancelled, so the end
 * callback that follows returns at once. A normal end moves the next grid's adapter onto the
 * current grid, binds the host's new adapter, and records the target page as the last position.
 */
package app.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.leanback.widget.ItemBridgeAdapter;

/**
 * Animator listener for page switching transition.
 * Handles cleanup after the slide animation completes or is cancelled.
 */
public final class PageSwitchListener extends AnimatorListenerAdapter {

    public final ChalDetailFragment host;
    public final int targetPage;
    /** Set by a cancel, after which the animator still calls onAnimationEnd. */
    public boolean cancelled;

    public PageSwitchListener(ChalDetailFragment host, int targetPage) {
        this.host = host;
        this.targetPage = targetPage;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        host.currentGrid.setTranslationX(0f);
        host.nextGrid.setTranslationX(0f);
        host.nextGrid.setVisibility(View.GONE);
        host.rowAnimator = null;
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (cancelled) {
            return;
        }
        ItemBridgeAdapter tempAdapter =
                (ItemBridgeAdapter) host.nextGrid.getAdapter();
        if (tempAdapter != null) {
            host.currentGrid.setAdapter(tempAdapter);
            host.bindAdapter(host.newAdapter);
            host.contentBridgeAdapter = tempAdapter;
        }

        // The hidden grid gives up its adapter, so the same adapter is not left attached to both
        // grids.
        host.nextGrid.setAdapter(null);
        host.currentGrid.setTranslationX(0f);
        host.nextGrid.setTranslationX(0f);
        host.nextGrid.setVisibility(View.GONE);
        host.lastPosition = targetPage;
        host.rowAnimator = null;
    }
}
