/*
 * Takes a bitmap loaded by Glide, picks three colors from it with Palette and passes a translucent
 * three-stop gradient to MoviesFragment.crossFadeBackground, together with the drawable captured
 * at construction.
 */
package app.home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.utils.AppMain;

// 作用：背景颜色提取类
public final class HeaderGradientTarget extends CustomTarget<Bitmap> {
    public final MoviesFragment fragment;
    /**
     * The drawable shown when the load began; it is handed back as the start of the cross-fade.
     */
    public final Drawable background;

    public HeaderGradientTarget(MoviesFragment fragment, Drawable current) {
        this.fragment = fragment;
        this.background = current;
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, Transition transition) {
        Palette.Builder builder = new Palette.Builder(bitmap);
        Palette palette = builder.generate();

        // 提取颜色
        int dom = palette.getDominantColor(Color.DKGRAY); // 主色

        // Because dom is the default here, a result equal to dom is taken to mean no such swatch
        // was found, and the checks below rely on that.
        int vibrant = palette.getVibrantColor(dom);  // 鲜艳色
        int darkMuted = palette.getDarkMutedColor(dom); // 暗沉色

        // 如果没有获取到这些颜色，使用备用方案
        if (vibrant == dom) {
            vibrant = ColorUtils.blendARGB(dom, Color.WHITE, 0.3f);
        }

        if (darkMuted == dom) {
            darkMuted = ColorUtils.blendARGB(dom, Color.BLACK, 0.2f);
        }

        // 创建渐变色集合
        int alpha = 102;
        // Each stop keeps its RGB but gets alpha 102 of 255, about 40% opacity; for example,
        // 0xFF336699 becomes 0x66336699.
        int vibrantStop = ColorUtils.setAlphaComponent(vibrant, alpha);
        int mainStop = ColorUtils.setAlphaComponent(dom, alpha);
        int mutedStop = ColorUtils.setAlphaComponent(darkMuted, alpha);

        // 创建渐变Drawable
        int[] colors = new int[] {vibrantStop, mainStop, mutedStop};
        // Stops run vibrant, then dominant, then dark muted along the chosen orientation.
        GradientDrawable gradient = new GradientDrawable(AppMain.getRandomOrientation(), colors);
        fragment.crossFadeBackground(background, gradient);
    }

    @Override
    public final void onLoadCleared(Drawable errorDrawable) {
    }
};
