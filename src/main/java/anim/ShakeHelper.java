/*
 * Shakes a view sideways with an ObjectAnimator on translationX and keeps each animator in
 * running. stop can then cancel every shake still going and put its view back at offset zero;
 * clear empties the list.
 */
package anim;

import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shakes a view sideways by the given distance (px), the sign that a list has reached its edge.
 * stop() ends the shakes that still run and clear() forgets them.
 */
public final class ShakeHelper {
    public static final long DURATION_MS = 300L;
    public final int distance;
    public final List<ObjectAnimator> running = new ArrayList<>();

    public ShakeHelper(int distance) {
        this.distance = distance;
    }

    public void shake(View view) {
        if (view == null) {
            return;
        }
        // The keyframes are spread evenly over DURATION_MS. A distance of 10 gives 0, -10, 10,
        // -10, 10, 0, one step every 60 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                0f, -distance, distance, -distance, distance, 0f);
        animator.setDuration(DURATION_MS);
        running.add(animator);
        animator.start();
    }

    public void stop() {
        // Iterates over a copy, so running may change while animators are being cancelled.
        for (ObjectAnimator animator : new ArrayList<>(running)) {
            animator.cancel();
            View target = (View) animator.getTarget();
            if (target != null) {
                // Cancel leaves the view wherever the shake had moved it, so the offset is reset
                // by hand.
                target.setTranslationX(0f);
            }
        }
    }

    public void clear() {
        running.clear();
    }
}
