package app.home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.utils.AppMain;

// 作用：背景颜色提取类
public final class HeaderGradientTarget extends r1.c_2 {
    /**
     * The fragment receives the gradient as the new background; the Drawable passed in is handed
     * back as the one to fade from.
     */
    public final MoviesFragment fragment;
    public final Drawable background;

    public HeaderGradientTarget(MoviesFragment fragment, Drawable fb) {
        this.fragment = fragment;
        this.background = fb;
    }

    @Override
    public final void j(Object resource, s1.d_2 glideAnimation) {
        Bitmap bitmap;
        bitmap = (Bitmap) resource;

        o0.b_2.b_3 builder = new o0.b_2.b_3(bitmap);
        o0.b_2 palette = builder.a();

        // 提取颜色
        int dom = palette.a(); // 主色

        int vibrant = palette.c(dom);  // 鲜艳色
        int darkMuted = palette.b(dom); // 暗沉色

        // 如果没有获取到这些颜色，使用备用方案
        if (vibrant == dom) {
            vibrant = w.a_2.b(dom, Color.WHITE, 0.3f);
        }

        if (darkMuted == dom) {
            darkMuted = w.a_2.b(dom, Color.BLACK, 0.2f);
        }

        // 创建渐变色集合
        int alpha = 102;
        int x = w.a_2.i(vibrant, alpha);
        int y = w.a_2.i(dom, alpha);
        int z = w.a_2.i(darkMuted, alpha);

        // 创建渐变Drawable
        int[] colors = new int[] {x, y, z};
        // The stop order puts the main colour in the middle. The orientation comes from AppMain on
        // every load.
        GradientDrawable gradient = new GradientDrawable(AppMain.getRandomOrientation(), colors);
        fragment.crossFadeBackground(background, gradient);
    }

    @Override
    public final void g(Drawable errorDrawable) {
    }
};
