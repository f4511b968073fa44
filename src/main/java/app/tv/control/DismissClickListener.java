/*
 * Dialog button listener that only dismisses the dialog; it keeps no state, so the shared instance
 * can serve any dialog.
 */
package app.tv.control;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
