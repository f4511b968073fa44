/*
 * Single-choice dialog over the decoder entries from the string array. The entry checked at the
 * start comes from PlayerSettings.isHardwareDecode, and choosing an entry writes the setting and
 * closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.timi.tv.s703.mkcp.R;

import helpers.PlayerSettings;

/**
 * Chooses the decoder the players use: entry 0 is hardware (MediaCodec), entry 1 software. The
 * choice is stored in the player settings, which the video view reads when it opens a stream.
 */
public final class DecodeDialog {
    public final AlertDialog dialog;

    public DecodeDialog(Activity activity) {
        final PlayerSettings settings = new PlayerSettings(activity);
        String[] items = activity.getResources().getStringArray(R.array.movie_details_page_dec_key_arr);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.decode)
                .setSingleChoiceItems(items, settings.isHardwareDecode() ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        boolean hardware = which == 0;
                        // The three MediaCodec flags are always written together and all follow
                        // the choice: entry 0 sets each to true, entry 1 sets each to false.
                        settings.setMediaCodec(hardware);
                        settings.setMediaCodecAutoRotate(hardware);
                        settings.setMediaCodecHandleResolutionChange(hardware);
                        // Dismissed right after the choice; the dialog has no confirm button.
                        d.dismiss();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
