/*
 * Stand-in for com.wang.avi's AVLoadingIndicatorView (not served): a plain spinning bar indicator,
 * turning while it is shown.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * One white bar, turning once per 1080 ms; unlike the library, it ignores indicator style and
 * colour attributes.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        float r = Math.min(cx, cy);
        canvas.save();
        canvas.rotate((SystemClock.uptimeMillis() / 3) % 360, cx, cy);
        canvas.drawRect(cx - r / 6, cy - r, cx + r / 6, cy, paint);
        canvas.restore();
        if (getVisibility() == VISIBLE) postInvalidateDelayed(50);
    }
}
