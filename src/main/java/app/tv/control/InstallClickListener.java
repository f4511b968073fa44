/*
 * Positive-button listener of the update dialog. It hands the stored APK file to Utils.installAPKF
 * along with the prompt's activity and a fixed FileProvider authority, then dismisses the dialog.
 */
package app.tv.control;

import android.content.DialogInterface;

import com.linklib.utils.Utils;
import com.renbevia.MainActivity;

import java.io.File;

public final class InstallClickListener implements DialogInterface.OnClickListener {
    public final UpdatePrompt prompt;
    public final File apkFile;

    public InstallClickListener(final UpdatePrompt prompt, final File apk) {
        this.prompt = prompt;
        this.apkFile = apk;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        final MainActivity mainActivity = prompt.activity;
        Utils.installAPKF(mainActivity, "com.timi.tv.s703.mkcp.fileprovider", apkFile);
        dialogInterface.dismiss();
    }
}
