/*
 * Keeps the application context in a static field from onCreate so static helpers can reach
 * resources, with a reflective fallback to the running application before then. It also builds the
 * default gradient background with a random direction and shows toasts made from custom layouts.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Random;

/**
 * The app's Application (manifest: application android:name="com.utils.AppMain"): holds the app
 * context for the code that has none at hand, and the shared look helpers.
 */
public class AppMain extends Application {
    private static final Random RANDOM = new Random();
    /** The default background's stops, top to bottom, before the alpha is applied. */
    private static final int[] DEF_GRADIENT = {0x1E3A5F, 0x102236, 0x05080D};
    /**
     * Set once in onCreate and never cleared.
     */
    private static Context ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
    }

    /** The app context; before onCreate (or with no AppMain in the manifest) the current application. */
    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    public static Context ctx() {
        if (ctx != null) {
            return ctx;
        }
        try {
            // ActivityThread.currentApplication is a hidden platform method, hence the lint
            // suppression; any reflection failure becomes an IllegalStateException.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context yet", e);
        }
    }

    public static Resources res() {
        return ctx().getResources();
    }

    /** True when the app runs in Chinese for mainland China. */
    public static boolean isCN() {
        Locale locale = res().getConfiguration().locale;
        // Needs both language zh and country CN; zh with any other country gives false.
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    public static GradientDrawable.Orientation getRandomOrientation() {
        GradientDrawable.Orientation[] all = GradientDrawable.Orientation.values();
        // Any of the GradientDrawable orientations, each equally likely.
        return all[RANDOM.nextInt(all.length)];
    }

    /** The background shown while no picture gives one: a dark gradient at the given alpha (0-255). */
    public static GradientDrawable getDefGradientBg(int alpha) {
        int[] colors = new int[DEF_GRADIENT.length];
        for (int i = 0; i < colors.length; i++) {
            // Keeps each stop's red, green and blue and swaps in the alpha; for example, alpha 128
            // turns 0x1E3A5F into 0x801E3A5F.
            colors[i] = Color.argb(alpha, Color.red(DEF_GRADIENT[i]), Color.green(DEF_GRADIENT[i]), Color.blue(DEF_GRADIENT[i]));
        }
        // The orientation is random, so each call may point the gradient a different way.
        return new GradientDrawable(getRandomOrientation(), colors);
    }

    public static Typeface logoFont() {
        return Typeface.DEFAULT_BOLD;
    }

    /** Shows the layout as a toast. */
    public static void showToast(Context context, int layout, int gravity, int xOffset, int yOffset, int duration) {
        // Inflated with no parent, so the layout's root size attributes are not applied.
        show(context, LayoutInflater.from(context).inflate(layout, null), gravity, xOffset, yOffset, duration);
    }

    /** Shows the layout as a toast, with text in its view textId. */
    public static void showToast(Context context, String text, int layout, int textId, int gravity, int xOffset, int yOffset, int duration) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(textId)).setText(text);
        show(context, view, gravity, xOffset, yOffset, duration);
    }

    private static void show(Context context, View view, int gravity, int xOffset, int yOffset, int duration) {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.show();
    }
}
