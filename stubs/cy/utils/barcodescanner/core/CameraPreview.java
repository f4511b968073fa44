/*
 * Stand-in for the barcode scanner's CameraPreview (cy.utils.barcodescanner, not served). The app
 * only names its callback interface, kept under the caller's name.
 */
package cy.utils.barcodescanner.core;

import android.content.Context;
import android.widget.FrameLayout;

public class CameraPreview extends FrameLayout {
    public interface b_2 {
    }

    public CameraPreview(Context context) {
        super(context);
    }
}
