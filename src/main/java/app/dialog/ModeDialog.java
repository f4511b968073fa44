/*
 * Single-choice dialog that maps an entry index to a stored view mode: entry 0 is mode 1, entry 1
 * is mode 2. It reads the stored mode to check an entry at the start, and writes the new mode
 * under the module_view_mode key when an entry is chosen.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.linklib.utils.AppAdapter;
import com.timi.tv.s703.mkcp.R;

/**
 * Chooses the start page shown after login: entry 0 the channel/kind rows page (view mode 1),
 * entry 1 the home page (view mode 2). The mode is stored under R.string.module_view_mode, where
 * the login path reads it.
 */
public final class ModeDialog {
    public final AlertDialog dialog;

    public ModeDialog(Activity activity) {
        final String key = activity.getString(R.string.module_view_mode);
        String[] items = activity.getResources().getStringArray(R.array.module_view_mode_arr);
        // Only a stored 2 checks entry 1; any other stored value checks entry 0.
        int checked = AppAdapter.getInstance().getInt(key) == 2 ? 1 : 0;
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.mode)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Entry 1 stores 2 and entry 0 stores 1, so after a choice the stored
                        // value is always 1 or 2.
                        AppAdapter.getInstance().saveInt(key, which == 1 ? 2 : 1);
                        d.dismiss();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
