/*
 * Measures itself inside the space its parent offers, shrinking one side to keep the chosen ratio,
 * on a black background.
 */
package com.models.vod.views.medias;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The surface the video is shown on, sized inside its parent by the aspect ratio: 0 fits the
 * video's 16:9 frame in the parent, 4 forces 16:9, 5 forces 4:3, any other value fills the parent.
 */
public class RenderView extends View {
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;

    private int aspectRatio = AR_ASPECT_FIT_PARENT;

    public RenderView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float ratio;
        switch (aspectRatio) {
            case AR_ASPECT_FIT_PARENT:
            case AR_16_9_FIT_PARENT:
                ratio = 16F / 9F;
                break;
            case AR_4_3_FIT_PARENT:
                ratio = 4F / 3F;
                break;
            default:
                setMeasuredDimension(width, height);
                return;
        }
        // A zero side is left as given. At 16:9, an offer of 1920 by 1200 fails the width test
        // (1920 is not above 1200 × 1.78 ≈ 2133), so the height becomes round(1920 / 1.78) = 1080.
        // An offer of 1920 by 1000 passes it (1920 is above 1778), so the width becomes 1778.
        if (width > 0 && height > 0) {
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
