package app.anim;

import android.animation.ValueAnimator;

import com.views.WaveformAnimationView;

/** Drives one bar of the playing-episode waveform from its animator's value. */
public final class WaveformUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final WaveformAnimationView view;
    public final int bar;

    public WaveformUpdateListener(WaveformAnimationView view, int bar) {
        this.view = view;
        this.bar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.levels[bar] = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
