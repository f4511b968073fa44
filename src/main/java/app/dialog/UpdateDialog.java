/*
 * Runs an update check in three steps. show displays a checking dialog and posts the update
 * request, with the app's version code, to the ActManager executor. The answer returns to the UI
 * thread in showAnswer, which either writes the result into the dialog or replaces it with an
 * offer. OK on the offer starts download, which saves the file to the cache directory and passes
 * it to the installer on the UI thread.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.linklib.utils.Utils;
import com.timi.tv.s703.mkcp.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import act.ActManager;

/**
 * Asks the update service whether a newer build exists. It says so when there is none; otherwise
 * it offers the file, and OK downloads it and hands it to the system installer.
 */
public final class UpdateDialog {
    public final Activity activity;
    public final AlertDialog dialog;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.personnal_center_update)
                .setMessage(R.string.update_checking)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
        // Read on the UI thread before the background request, which sends it as a string.
        final int versionCode = Utils.getVerCode(activity);
        ActManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = ActManager.getInstance().post("update", "versionCode", String.valueOf(versionCode));
                // The answer is handed back to the UI thread because the dialog may only be
                // changed there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAnswer(answer);
                    }
                });
            }
        });
    }

    void showAnswer(JSONObject answer) {
        // If the dialog was cancelled while the request ran, the answer is dropped.
        if (!dialog.isShowing()) return;
        final String url = answer.optString("url");
        // Code 0 with a non-empty url is the only case that offers a download. For example,
        // {"code":1} shows update_none, while {"code":0,"url":""} or a missing code shows
        // update_failed.
        if (answer.optInt("code", -1) != 0 || url.isEmpty()) {
            dialog.setMessage(activity.getString(answer.optInt("code", -1) == 1 ? R.string.update_none : R.string.update_failed));
            return;
        }
        // The checking dialog closes before the offer dialog opens.
        dialog.dismiss();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.personnal_center_update)
                .setMessage(activity.getString(R.string.update_found_fmt, answer.optString("version")))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        download(url);
                    }
                })
                .show();
    }

    void download(final String url) {
        ActManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // A fixed name in the cache directory, so each download overwrites the last one.
                final File apk = new File(activity.getCacheDir(), "update.apk");
                try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
                    // Copies in 8 KiB blocks until read returns no more bytes.
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                } catch (Exception e) {
                    // Any failure while opening, reading or writing ends the download without
                    // installing and without telling the user.
                    return;
                }
                // try-with-resources has closed both streams by this point, so the installer is
                // handed a fully written file.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.installAPKF(activity, "com.timi.tv.s703.mkcp.fileprovider", apk);
                    }
                });
            }
        });
    }
}
