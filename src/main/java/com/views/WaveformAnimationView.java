/*
 * Draws three white bars whose heights come from the public levels array; animating and
 * animatorSet are kept for the code that drives the levels.
 */
package com.views;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three bars marking the playing episode; each bar's height follows its level (0..1), which the
 * episode presenter's animators drive.
 */
public class WaveformAnimationView extends View {
    public boolean animating;
    public AnimatorSet animatorSet;
    public final float[] levels = new float[3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveformAnimationView(Context context) {
        this(context, null);
    }

    public WaveformAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void stopAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        // The levels stay as they were, so the bars keep their last heights.
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each bar takes a fifth of the width and is drawn at 0, 2 and 4 fifths, which leaves
        // equal gaps between bars.
        float barWidth = getWidth() / 5F;
        for (int i = 0; i < levels.length; i++) {
            // A bar is never below 30% of the view: level 0 gives 0.3 of the height and level 1
            // the full height, so at 100 px high, level 0.5 gives 65 px.
            float height = getHeight() * (0.3F + 0.7F * levels[i]);
            float left = barWidth * 2 * i;
            canvas.drawRect(left, getHeight() - height, left + barWidth, getHeight(), paint);
        }
    }
}
