/*
 * Plays a short shake on a view along one axis. One animator is kept per axis, so a new shake
 * first cancels the one still running on that axis.
 */
package app.ui.focus;

import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

/**
 * Shakes a focused item that can move no further, so the edge of a grid is felt: sideways at a
 * left or right edge, up and down at the top or bottom.
 */
public final class EdgeHandler {
    public final int distance;
    /**
     * Kept only so they can be cancelled; a null view leaves the field null.
     */
    private ObjectAnimator edgeAnimator;
    private ObjectAnimator bottomAnimator;

    public EdgeHandler(int distance) {
        this.distance = distance;
    }

    public void handleEdge(View view) {
        cancelEdge();
        edgeAnimator = shake(view, View.TRANSLATION_X);
    }

    public void handleBottom(View view) {
        cancelBottom();
        bottomAnimator = shake(view, View.TRANSLATION_Y);
    }

    public void cancelEdge() {
        if (edgeAnimator != null) {
            edgeAnimator.cancel();
            edgeAnimator = null;
        }
    }

    public void cancelBottom() {
        if (bottomAnimator != null) {
            bottomAnimator.cancel();
            bottomAnimator = null;
        }
    }

    private ObjectAnimator shake(View view, Property<View, Float> axis) {
        if (view == null) return null;
        // Moves 0, d, -d, d/2, 0 over 300 ms. With distance 10 that is 0, 10, -10, 5, 0 px. d/2 is
        // float division, so a distance of 7 gives 3.5.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, axis, 0, distance, -distance, distance / 2F, 0);
        animator.setDuration(300L);
        animator.start();
        return animator;
    }
}
