/*
 * On each frame of a float animator, writes the animated value into one slot of the waveform
 * view's levels and asks the view to redraw.
 */
package app.anim;

import android.animation.ValueAnimator;

import com.views.WaveformAnimationView;

/** Moves one bar of the waveform to the animator's current level. */
public final class WaveformUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final WaveformAnimationView view;
    public final int index;

    public WaveformUpdateListener(WaveformAnimationView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator built from float values, and index must lie within levels.
        view.levels[index] = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
