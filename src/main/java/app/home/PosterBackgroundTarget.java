/*
 * Glide target that turns a loaded poster bitmap into a three-color gradient and hands it to the
 * fragment's cross-fade. The fade starts from the background captured when the target was built.
 * Palette supplies a dominant color, black if none is found, plus vibrant and muted colors that
 * fall back to the dominant one. Each color then gets alpha 102 of 255, about 40 percent opacity,
 * and the gradient orientation comes from AppMain.getRandomOrientation.
 */
package app.home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.utils.AppMain;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Builds a gradient from the colors of the loaded poster and cross-fades the page background to it.
 */
public final class PosterBackgroundTarget extends CustomTarget {

    public final VoiceResultFragment fragment;
    public final Drawable background;

    public PosterBackgroundTarget(VoiceResultFragment fragment, Drawable background) {
        this.fragment = fragment;
        this.background = background;
    }

    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        final Palette palette = new Palette.Builder(bitmap).generate();
        int dominant = palette.getDominantColor(Color.BLACK);
        int vibrant = palette.getVibrantColor(dominant);
        // Equality means the vibrant fallback was used or matched, so the color is mixed with 30
        // percent white to keep the gradient from being flat; a black dominant becomes gray (76,
        // 76, 76).
        if (vibrant == dominant) {
            vibrant = ColorUtils.blendARGB(dominant, Color.WHITE, 0.3f);
        }
        int muted = palette.getMutedColor(dominant);
        // The same case for the muted color, which is darkened by mixing in 20 percent black
        // instead.
        if (muted == dominant) {
            muted = ColorUtils.blendARGB(dominant, Color.BLACK, 0.2f);
        }
        vibrant = ColorUtils.setAlphaComponent(vibrant, 102);
        dominant = ColorUtils.setAlphaComponent(dominant, 102);
        muted = ColorUtils.setAlphaComponent(muted, 102);
        GradientDrawable gradient = new GradientDrawable(AppMain.getRandomOrientation(), new int[]{vibrant, dominant, muted});
        fragment.crossFadeBackground(background, gradient);
    }

    /**
     * Empty: clearing the load leaves the current page background as it is.
     */
    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
