/*
 * Static helpers for camera preview screens: bitmap rotation and tinting, pinch distance, mapping
 * a touch point to a focus rectangle in the -1000..1000 camera area space, and screen metrics such
 * as size, status bar height and portrait detection. The methods share no state, and
 * calculateFocusArea relies on clamp to keep every edge inside the area range.
 */
package app.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.Nullable;

public final class DisplayUtils {

    /**
     * Rotates the bitmap 90 degrees clockwise into a new ARGB_8888 bitmap with width and height
     * swapped. The source is not modified, and a null input returns null.
     */
    @Nullable
    public static Bitmap rotateBitmap(@Nullable Bitmap original) {
        if (original == null) {
            return null;
        }

        // working around the orientation
        final int rotateDegree = 90;
        // 先设置旋转参数
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree, original.getWidth() / 2f, original.getHeight() / 2f);
        // 修正位置偏移
        float targetX = original.getHeight();
        float targetY = 0;

        float[] values = new float[9];
        matrix.getValues(values);
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];
        // Rotating about the centre leaves the image partly off the canvas, so the translation is
        // shifted to put the old top-left corner at (height, 0). For a 200x100 source, the centre
        // (100,50) gives a translation of (150,-50), so the shift is (-50,50).
        matrix.postTranslate(targetX - x1, targetY - y1);

        Bitmap canvasBitmap = Bitmap.createBitmap(original.getHeight(), original.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(original, matrix, paint);

        return canvasBitmap;
    }

    /** Determine the space between the first two fingers */
    public static float spacing(MotionEvent event) {
        // Uses pointer indices 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Convert touch position x,y to a focus area in the -1000..1000 coordinate range.
     *
     * @param focusSizeRatio focus area size ratio
     * @param x             Touch position between 0 and viewWidth
     * @param y             Touch position between 0 and viewHeight
     * @param width         base area width
     * @param height        base area height
     * @return the clamped focus area rect
     */
    public static Rect calculateFocusArea(float focusSizeRatio, float x, float y,
                                          int width, int height,
                                          int viewWidth, int viewHeight) {
        int areaHalfWidth = (int) (width * focusSizeRatio / 2);
        int areaHalfHeight = (int) (height * focusSizeRatio / 2);
        // Maps the touch position linearly: x=540 in a 1080-wide view gives 0, and x=0 gives
        // -1000. With width 300 and ratio 1 the half size is 150, so a centred touch yields
        // -150..150. A touch at the edge is clamped to -1000..-850, which makes the area smaller
        // rather than shifting it.
        int centerX = (int) ((x / viewWidth) * 2000 - 1000);
        int centerY = (int) ((y / viewHeight) * 2000 - 1000);
        RectF rectF = new RectF(clamp(centerX - areaHalfWidth), clamp(centerY - areaHalfHeight),
                clamp(centerX + areaHalfWidth), clamp(centerY + areaHalfHeight));

        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Limits a value to -1000..1000, the range used for camera focus areas.
     */
    public static int clamp(int x) {
        if (x > 1000) {
            return 1000;
        }

        if (x < -1000) {
            return -1000;
        }

        return x;
    }

    public static int dpToPx(Context context, float dp) {
        // The float result is truncated, so 3 dp at density 1.5 (4.5 px) becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static int getStatusBarHeight(Context context) {
        // no status bar height in full-screen mode
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowFullscreen});
        // The finally block recycles the TypedArray on both the early return and the fall-through
        // path.
        try {
            if (typedArray.getBoolean(0, false)) {
                return 0;
            }
        } finally {
            typedArray.recycle();
        }

        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, which leaves the height at 0.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static boolean isPortrait(Context context) {
        Point point = getScreenSize(context);
        // A square screen counts as not portrait.
        return point.y > point.x;
    }

    public static Bitmap tintBitmap(@Nullable Bitmap inputBitmap, int tintColor) {
        if (inputBitmap == null) {
            return null;
        }
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour with tintColor, so the
        // shape keeps its transparency but becomes a single colour.
        ColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return outputBitmap;
    }

    public static void inspectRect(Rect dst) {
        int centerX = dst.centerX();
        int centerY = dst.centerY();
        int width = dst.width();
        int height = dst.height();
        int dw = dst.width() / 2;
        int dh = dst.height() / 2;
    }
}
