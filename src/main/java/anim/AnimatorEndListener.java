/*
 * A Runnable that moves focus once a list update finishes. Type 5 focuses target, cast to a View;
 * every other type focuses view.
 */
package anim;

import android.view.View;

/**
 * The step posted once the live menu's favourites list has been refilled (ChalListUpdater), by
 * type: 5, the list came out empty while its header shows, so focus goes to the header's title;
 * 6, the list has channels, so focus goes into the list (its first focusable item).
 */
public final class AnimatorEndListener implements Runnable {
    public final View view;
    public final Object target;
    public final int type;

    public AnimatorEndListener(View view, Object target, int type) {
        this.view = view;
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 5) {
            View title = (View) target;
            // Made focusable first, because requestFocus fails on a view that cannot take focus.
            title.setFocusable(true);
            title.requestFocus();
        } else {
            view.requestFocus();
        }
    }
}
