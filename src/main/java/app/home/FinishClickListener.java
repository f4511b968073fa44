/*
 * Shared, stateless click listener that exits the app using the clicked view's context.
 */
package app.home;

import android.view.View;

import app.util.AppUtils;

public final class FinishClickListener implements View.OnClickListener {

    public static final FinishClickListener INSTANCE = new FinishClickListener();

    @Override
    public void onClick(View v) {
        AppUtils.exitApp(v.getContext());
    }
}
