/*
 * Consumer that, for each value it receives, shows an alert asking whether to update, whatever the
 * Boolean is. OK installs the APK given at construction through InstallClickListener, and Cancel
 * only dismisses through the shared DismissClickListener. The dialog is built on the activity, so
 * accept has to run on the UI thread.
 */
package app.tv.control;

import android.app.AlertDialog;

import com.timi.tv.s703.mkcp.R;
import com.renbevia.MainActivity;

import java.io.File;

import io.reactivex.functions.Consumer;

public final class UpdatePrompt implements Consumer<Boolean> {
    public final MainActivity activity;
    public final File apkFile;

    public UpdatePrompt(final MainActivity activity, final File apk) {
        this.activity = activity;
        apkFile = apk;
    }

    @Override
    public final void accept(Boolean aBoolean) {
        activity.getResources();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tips)
                .setMessage(R.string.update_or_not)
                .setPositiveButton(android.R.string.ok, new InstallClickListener(this, apkFile))
                .setNegativeButton(android.R.string.cancel, DismissClickListener.instance)
                .create().show();
    }
}
