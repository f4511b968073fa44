/*
 * Builds, once per instance, an alert with the customer service title, the tips and a single OK
 * button that only closes it. show can be called again to show the same dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.timi.tv.s703.mkcp.R;

/** Tells the user how to reach customer service. */
public final class CustomerServiceDialog {
    public final AlertDialog dialog;

    public CustomerServiceDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.customer_service)
                .setMessage(R.string.customer_service_tips)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
