/*
 * Runs when a ChalDetailFragment's preparatory animation ends or is cancelled. It clears the
 * fragment's animating flag and, only on a normal end, shows the popup window anchored to the
 * fragment's root view and fades its content in.
 */
package app.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.View;

public final class PopupShowListener extends AnimatorListenerAdapter {

    public final ChalDetailFragment owner;

    public PopupShowListener(ChalDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Cleared in both end and cancel, so the flag never stays set after the animation stops.
        owner.animating = false;
        // Placed at the root view's top-left corner with zero offset.
        owner.popup.popupWindow.showAtLocation(owner.rootView,
                Gravity.TOP | Gravity.LEFT, 0, 0);

        View view = owner.popup.popupWindow.getContentView();
        if (view != null) {
            // 先隐藏视图再渐显实现动画
            view.setAlpha(0.0f);
            view.animate().alpha(1.0f).setDuration(200).start();
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // A cancelled animation only resets the flag; the popup is not shown.
        owner.animating = false;
    }
}
