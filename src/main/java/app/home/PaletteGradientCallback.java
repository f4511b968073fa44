/*
 * Acts as a Glide target that turns a loaded bitmap into a background for the search page. It
 * takes dominant, light-vibrant and dark-muted colours from the bitmap's palette and fills in
 * missing swatches by tinting the dominant one. All three stops are made partly transparent and
 * laid out along a random orientation. The page then cross-fades from the drawable given at
 * construction to the new gradient.
 */
package app.home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.utils.AppMain;

/**
 * 根据主颜色生成渐变背景
 */
public final class PaletteGradientCallback extends CustomTarget {
    public final Drawable drawable;
    public final SearchFragment owner;

    public PaletteGradientCallback(SearchFragment owner, Drawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override
    public void onResourceReady(@NonNull Object resource,
                                @Nullable Transition transition) {
        Bitmap bitmap = (Bitmap) resource;

        // A detached fragment or one without a root view drops the result, since the cross-fade
        // has nothing to draw into.
        if (owner.getContext() == null || owner.rootView == null) return;

        Palette.Builder builder = new Palette.Builder(bitmap);
        Palette palette = builder.generate();
        // Black is the fallback when the palette has no dominant swatch, and the dominant colour
        // is the fallback for the other two.
        int defColor = palette.getDominantColor(Color.BLACK);
        int topColor = palette.getLightVibrantColor(defColor);
        int bottomColor = palette.getDarkMutedColor(defColor);

        // Equality with the dominant colour usually means that swatch was missing, so the top stop
        // is moved 30% toward white to keep the gradient visible.
        if (topColor == defColor) {
            topColor = ColorUtils.blendARGB(defColor, Color.WHITE, 0.3f);
        }

        if (bottomColor == defColor) {
            // Likewise the bottom stop is moved 20% toward black.
            bottomColor = ColorUtils.blendARGB(defColor, Color.BLACK, 0.2f);
        }

        // 102 of 255 is 40% opacity, applied to all three stops.
        int alpha = 102;
        topColor = ColorUtils.setAlphaComponent(topColor, alpha);
        defColor = ColorUtils.setAlphaComponent(defColor, alpha);
        bottomColor = ColorUtils.setAlphaComponent(bottomColor, alpha);

        // Stops run top, dominant, bottom along an orientation picked at random on each call.
        GradientDrawable gradient = new GradientDrawable(AppMain.getRandomOrientation(),
                new int[] { topColor, defColor, bottomColor });

        owner.crossFadeBackground(drawable, gradient);
    }

    /**
     * Nothing is released here, because the bitmap is not kept past onResourceReady.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }
}
