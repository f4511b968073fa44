/*
 * Click listener whose action depends on mode. Mode 2 sends a back press to the owner fragment's
 * activity; mode 3 selects a filter on a VoiceResultFragment owner. Other modes do nothing.
 */
package app.click;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.home.VoiceResultFragment;

/**
 * Click handler of a page's buttons by mode: mode 2 (the info page's exit button) goes back to
 * the page before, mode 3 (a voice result filter) selects the clicked filter.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Fragment owner;
    public final int mode;

    public ButtonClickListener(Fragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = owner.getActivity();
        // getActivity is null once the fragment is detached, and the click is then ignored.
        if (mode == 2 && activity != null) {
            activity.onBackPressed();
        } else if (mode == 3 && owner instanceof VoiceResultFragment) {
            VoiceResultFragment page = (VoiceResultFragment) owner;
            // The filter index is the clicked view's position among filterLayout's children, or -1
            // if it is not a direct child.
            page.selectFilter(page.filterLayout.indexOfChild(v));
        }
    }
}
