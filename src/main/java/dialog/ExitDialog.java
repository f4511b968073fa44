/*
 * Builds and shows a two-button alert over the given activity: OK leaves the app, Cancel only
 * dismisses the dialog.
 */
package dialog;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;

/**
 * Asks whether to leave the app; OK exits it.
 */
public class ExitDialog {
    public final FragmentActivity activity;

    public ExitDialog(FragmentActivity activity) {
        this.activity = activity;
    }

    public void show() {
        // A new dialog is built on every call, so calling show twice stacks two dialogs.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tips)
                .setMessage(R.string.exit_or_not)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A BaseActivity closes the whole app through exitApp; any other activity only
                    // finishes itself.
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).exitApp();
                    } else {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
