/*
 * The type chooses both how target is cast and which view is checked, so a target of the wrong
 * class for its type fails with ClassCastException.
 */
package tasks;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import app.home.MoviesFragment;
import base.BaseFragment;

/**
 * Posted when a background cross-fade has run its course: the page keeps the final drawable alone,
 * so the finished TransitionDrawable (and the old layer it holds) is dropped. Nothing changes when
 * a newer fade has replaced the transition meanwhile. Type 3 is MoviesFragment's background image;
 * every other type the page's root view background (2 home, 4 search, 5 voice results, 6 kind rows).
 */
public final class TransitionEndTask implements Runnable {
    public final Object target;
    public final TransitionDrawable transition;
    public final Drawable end;
    public final int type;

    public TransitionEndTask(Object target, TransitionDrawable transition, Drawable end, int type) {
        this.target = target;
        this.transition = transition;
        this.end = end;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 3) {
            ImageView image = ((MoviesFragment) target).backgroundImage;
            // The identity check replaces only the transition this task was built with. A newer
            // fade or a missing view leaves everything as it is.
            if (image != null && image.getDrawable() == transition) {
                image.setImageDrawable(end);
            }
            return;
        }
        BaseFragment page = (BaseFragment) target;
        // The root view background gets the same identity check.
        if (page.rootView != null && page.rootView.getBackground() == transition) {
            page.rootView.setBackground(end);
        }
    }
}
