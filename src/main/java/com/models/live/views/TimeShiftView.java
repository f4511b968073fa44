/*
 * Draws a programme's progress as a thin horizontal bar with the elapsed time as text, and steps
 * that position with the D-pad. A caller sets the duration, then the position. The view is
 * registered as a key listener. Each LEFT or RIGHT press moves the position, clamps it and redraws
 * the view. On key release the listener gets the final position. The bar length, the clamping and
 * the text all read the shared progMs and duration fields.
 */
package com.models.live.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.timi.tv.s703.mkcp.R;

import java.text.SimpleDateFormat;

import app.util.AppUtils;

/**
 * Horizontal progress view of a programme: the played part in a gradient and the position as
 * HH:mm:ss. LEFT/RIGHT move the position 10 s a press; on release the listener is told it.
 */
public class TimeShiftView extends View implements View.OnKeyListener {

    public Paint paint, textPaint;
    public Long duration;
    private float progMs;
    private ProgChangeListener listener;
    private SimpleDateFormat format;

    public TimeShiftView(Context context) {
        this(context, null);
    }

    public TimeShiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeShiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Formatting in UTC makes a millisecond count read as elapsed time rather than wall-clock
        // time, so 3,725,000 ms shows as 01:02:05.
        format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(AppUtils.toPx(20));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient is rebuilt on each layout so that it spans the measured width from x=0; a
        // short played bar shows only the start colour.
        LinearGradient gradient = new LinearGradient(0, 0, getMeasuredWidth(), 0,
                getResources().getColor(R.color.color_23d1fe),
                getResources().getColor(R.color.color_ff328aff),
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    public float getProgMs() {
        return progMs;
    }

    /** Moves the position to value ms, kept within 0..duration. */
    public void setCurPosition(int value) {
        // With no duration set, only the lower bound of 0 applies; with duration 60000, 65000
        // becomes 60000 and -5000 becomes 0.
        float max = duration == null ? Float.MAX_VALUE : duration;
        progMs = Math.max(0F, Math.min(value, max));
        invalidate();
    }

    public void setOnProgChange(ProgChangeListener listener) {
        this.listener = listener;
    }

    public Long getDuration() {
        return duration;
    }

    /**
     * Does not re-clamp progMs or redraw, so a shorter duration takes effect only at the next
     * setCurPosition or draw.
     */
    public void setDuration(Long newDuration) {
        this.duration = newDuration;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys return false so that they still reach other handlers; both the press and the
        // release of LEFT/RIGHT are consumed.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A held key sends repeated ACTION_DOWN events, each one moving the position a further
            // 10 s; from 5000 ms, LEFT gives -5000, which is clamped to 0.
            setCurPosition((int) progMs + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -10000 : 10000));
        } else if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onProgChange(progMs);
        }
        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int half = getHeight() / 2;
        // Scales the position to pixels: width 1000, progMs 30000 and duration 120000 give 250; a
        // missing or non-positive duration draws no bar.
        float played = duration == null || duration <= 0 ? 0F : width * progMs / duration;
        canvas.drawRect(0, half - 2, played, half + 2, paint);
        // The text x is capped at width-120 so that the time stays inside the view near the right
        // end, and it sits 8 px above the bar.
        canvas.drawText(format.format(new java.util.Date((long) progMs)), Math.min(played, width - 120F), half - 8, textPaint);
    }

    public interface ProgChangeListener {
        void onProgChange(float progMs);
    }
}
