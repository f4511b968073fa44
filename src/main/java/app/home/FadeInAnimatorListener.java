/*
 * Animator callbacks for the detail fragment. Both callbacks clear the host's animating flag. The
 * end callback, which Animator also delivers after a cancel, makes the primary and secondary views
 * visible and fades each from transparent to opaque over 200 ms.
 */
package app.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the two host views again and fades them in when the animation ends.
 */
public final class FadeInAnimatorListener extends AnimatorListenerAdapter {

    public final ChalDetailFragment host;

    public FadeInAnimatorListener(ChalDetailFragment host) {
        this.host = host;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        host.animating = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        host.animating = false;
        host.primaryView.setVisibility(View.VISIBLE);
        host.secondaryView.setVisibility(View.VISIBLE);

        // Fade both views in
        host.primaryView.setAlpha(0f);
        // Alpha is set to 0 just before, so each fade starts from invisible rather than from the
        // view's current alpha.
        host.primaryView.animate().alpha(1f).setDuration(200).start();
        host.secondaryView.setAlpha(0f);
        host.secondaryView.animate().alpha(1f).setDuration(200).start();
    }
}
