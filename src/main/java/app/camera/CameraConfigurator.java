/*
 * Applies preview settings to an android.hardware.Camera: the preview size held in previewSize,
 * the supported fps range nearest 60 fps, and a display orientation derived from the screen
 * rotation and the sensor of camera id 0. previewSize must be set before applyConfig is called.
 * applyConfig writes the settings back with a single setParameters call at the end.
 */
package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/** Helper class putting different camera configuration routines together. */
public final class CameraConfigurator {

    public final Context context;
    public Point surfaceSize;
    public Point previewSize;

    public CameraConfigurator(Context context) {
        this.context = context;
    }

    public final void applyConfig(Camera camera) {
        final Camera.Parameters cameraParams = camera.getParameters();
        // Throws a NullPointerException if previewSize was never assigned.
        cameraParams.setPreviewSize(previewSize.x, previewSize.y);
        // pick the supported fps range closest to 60 fps
        final int targetFrameRateFPS = 60;
        int[] closestRange = null;
        int measure = Integer.MAX_VALUE;
        for (int[] range : camera.getParameters().getSupportedPreviewFpsRange()) {
            // Ranges are in thousandths of fps, and the distance is summed over both ends. For
            // example, [15000,30000] scores 75000 and [30000,60000] scores 30000, so the latter
            // wins; the strict less-than keeps the first of equal scores.
            final int curMeasure = Math.abs(targetFrameRateFPS * 1000 - range[0]) +
                    Math.abs(targetFrameRateFPS * 1000 - range[1]);
            if (curMeasure < measure) {
                closestRange = range;
                measure = curMeasure;
            }
        }
        if (closestRange != null) {
            cameraParams.setPreviewFpsRange(closestRange[0], closestRange[1]);
        }

        int degrees = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
            }

            // Example: a front sensor at 270 with the display at 90 gives (270+90)%360=0, mirrored
            // to 0. A back sensor at 90 with the display at 0 gives 90. Without a WindowManager,
            // degrees stays 0.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // compensate the mirror
                degrees = (cameraInfo.orientation + degrees) % 360;
                degrees = (360 - degrees) % 360;
            } else {
                // back-facing
                degrees = (cameraInfo.orientation - degrees + 360) % 360;
            }
        }
        camera.setDisplayOrientation(degrees);

        camera.setParameters(cameraParams);
    }
}
