/*
 * Static helpers shared by the pages. They convert design and dp units to screen pixels, let views
 * take or give up focus, and carry in-app commands as broadcasts limited to this package. Several
 * methods only delegate to a sibling under another name, so either name behaves the same.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;

import io.reactivex.exceptions.Exceptions;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The app's shared helpers: screen units, focus, and the in-app actions that MainActivity's
 * receiver carries out (search, live, playback, back, exit).
 */
public class AppUtils {
    /** Width in px that layouts in pt are designed for. */
    public static final int DESIGN_WIDTH = 1280;

    /**
     * Sets xdpi so that 1pt = xdpi/72 px: with xdpi = 72 * width / 1280, a layout in pt drawn for
     * a 1280 px wide screen fills any width.
     */
    public static void adjustDensity(Resources res, float xdpi) {
        // Changes the shared DisplayMetrics of these Resources in place, so every later pt
        // conversion through them uses the new value. For example, a 1920 px wide screen needs
        // xdpi 72*1920/1280 = 108, making 1pt 1.5 px.
        res.getDisplayMetrics().xdpi = xdpi;
    }

    public static int dpToPx(float dp) {
        // Uses the system resources' density rather than an activity's, and rounds to nearest. For
        // example, 3 dp at density 1.5 is 4.5; adding 0.5 and truncating gives 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Design px (on the 1280 px wide design) to screen px, as pt is after adjustDensity. */
    public static int toPx(int designPx) {
        // For example, 100 design px on a 1920 px wide screen gives 100*1920/1280 = 150.
        return Math.round(designPx * Resources.getSystem().getDisplayMetrics().widthPixels
                / (float) DESIGN_WIDTH);
    }

    /** Lets a view take focus and takes it, or lets it give focus away. */
    public static void changeFocus(View view, boolean focus) {
        // Focusability is set before requestFocus, which a non-focusable view would refuse.
        view.setFocusable(focus);
        view.setFocusableInTouchMode(focus);
        if (focus) {
            view.requestFocus();
        }
    }

    public static void applyState(View view, boolean focus) {
        changeFocus(view, focus);
    }

    public static void throwIfFatal(Throwable e) {
        // Rethrows only errors RxJava regards as fatal, such as VirtualMachineError, and returns
        // otherwise, so the caller can handle the rest.
        Exceptions.throwIfFatal(e);
    }

    public static void checkFatal(Throwable e) {
        Exceptions.throwIfFatal(e);
    }

    /** Broadcasts an action.op.* action inside the app, where MainActivity's receiver runs it. */
    public static void sendAction(Context ctx, String action) {
        Intent intent = new Intent(action);
        // Setting the package makes the broadcast explicit, so only receivers in this app get it.
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    /**
     * Registers a receiver that only the app's own broadcasts reach: not exported on API 33 and up,
     * below it through the app's signature permission, as MainActivity's action receiver.
     */
    public static void registerInApp(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33. Older versions instead require
        // senders to hold the permission named after the package.
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter, ctx.getPackageName() + ".permission.OP_ACTION", null);
        }
    }

    public static void startSearch(Context ctx) {
        sendAction(ctx, "action.op.search");
    }

    public static void startLive(Context ctx) {
        sendAction(ctx, "action.op.live");
    }

    public static void startReplay(Context ctx) {
        sendAction(ctx, "action.op.playback");
    }

    public static void exitApp(Context ctx) {
        sendAction(ctx, "action.op.exit");
    }

    /** The login page's cancel: leaves the app. */
    public static void cancel(Context ctx) {
        exitApp(ctx);
    }

    /**
     * The login and error pages' QR code comes from the activation service, which is not part of
     * this build: there is none, and the pages keep their layout's image.
     */
    public static Bitmap getQrBitmap() {
        return null;
    }

    public static Bitmap getQrCodeBitmap() {
        return getQrBitmap();
    }

    public static IjkMediaPlayer asIjkPlayer(IMediaPlayer player) {
        // Any other player implementation, or null, gives null, so callers must check before
        // making IjkMediaPlayer-only calls.
        return player instanceof IjkMediaPlayer ? (IjkMediaPlayer) player : null;
    }

    public static IjkMediaPlayer getMediaPlayer(IMediaPlayer player) {
        return asIjkPlayer(player);
    }

    public static Parcelable toParcelable(Object value) {
        // A value that is not Parcelable throws ClassCastException; null passes through as null.
        return (Parcelable) value;
    }
}
