/*
 * Deferred UI step for ChalDetailFragment, chosen by the action code given at construction:
 * restoring focus, hiding overlays or the tip, or closing the popup and sliding the views back.
 */
package app.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewActionRunnable implements Runnable {
    public final int action;
    public final ChalDetailFragment owner;

    public ViewActionRunnable(ChalDetailFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (action) {
            // Code 0 gives focus back to the view that last had it, if one was recorded.
            case 0:
                if (owner.lastFocusView != null)
                    owner.lastFocusView.requestFocus();
                break;
            case 1:
                owner.overlayView.setVisibility(View.GONE);
                owner.overlayBgView.setVisibility(View.GONE);
                break;
            // Code 2 focuses the first child of the content view. An empty container has no child,
            // so nothing happens.
            case 2:
                View firstChild = owner.contentView.getChildAt(0);
                if (firstChild != null)
                    firstChild.requestFocus();
                break;
            case 3:
                owner.tipView.setVisibility(View.GONE);
                break;
            // Any code other than 0 to 3 lands here. The popup closes, and the content, title and
            // header views slide together from their current translationY back to 0 over 300 ms,
            // with FadeInAnimatorListener attached to the set.
            default:
                owner.popup.popupWindow.dismiss();
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(owner.contentView, "translationY",
                                owner.contentView.getTranslationY(),
                                0),
                        ObjectAnimator.ofFloat(owner.titleView, "translationY",
                                owner.titleView.getTranslationY(),
                                0),
                        ObjectAnimator.ofFloat(owner.headerView, "translationY",
                                owner.headerView.getTranslationY(),
                                0));
                animatorSet.setDuration(300L);
                animatorSet.addListener(new FadeInAnimatorListener(owner));
                animatorSet.start();
                break;
        }
    }
}
