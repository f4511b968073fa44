/*
 * Handles D-pad keys for two owners, selected by type. Type 0 moves the selected filter left or
 * right in a VoiceResultFragment, or drops focus into its video grid. Any other type treats target
 * as a ListPopup item adapter and sends DPAD_DOWN to the ChalDetailFragment behind its listener.
 * Returning true consumes the key, and false leaves it to the view's default handling.
 */
package app.home;

import android.view.KeyEvent;
import android.view.View;

import popup.ListPopup;

public final class KeyHandler implements View.OnKeyListener {

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        // target's class must match type: VoiceResultFragment for 0, and ListPopup.ItemAdapter for
        // any other value.
        switch (type) {

            case 0:
                VoiceResultFragment voiceFragment = (VoiceResultFragment) target;
                // Only key-down events act, so one press moves the filter once rather than again
                // on release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // The position of the focused filter view among its siblings is the current
                    // filter index.
                    int index = voiceFragment.filterLayout.indexOfChild(v);

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // With three filters, index 2 is the last one, so RIGHT there is not
                            // consumed and default focus search takes over.
                            if (index < voiceFragment.filterLayout.getChildCount() - 1) {

                                index += 1;
                                voiceFragment.selectFilter(index);
                                voiceFragment.filterLayout.getChildAt(index).requestFocus();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (index > 0) {
                                index -= 1;
                                voiceFragment.selectFilter(index);
                                voiceFragment.filterLayout.getChildAt(index).requestFocus();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (voiceFragment.videoGrid.getChildCount() > 0) {
                                // Focus is moved by a posted FocusRunnable2 type 1, which focuses
                                // the first child of the grid. The child-count check above ensures
                                // that child exists.
                                voiceFragment.videoGrid.post(new FocusRunnable2(voiceFragment, 1));
                                return true;
                            }
                            break;
                    }
                }
                // Keys not handled above, and all key-up events, fall through unconsumed.
                return false;
            default:
                ListPopup.ItemAdapter itemAdapter = (ListPopup.ItemAdapter) target;

                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (itemAdapter.listener != null) {
                                // The adapter's listener is assumed to be a ChalPopupListener; any
                                // other listener class would fail this cast.
                                ChalDetailFragment fragment = ((ChalPopupListener) itemAdapter.listener).fragment;
                                fragment.onPopupDownKey();
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.ACTION_UP:
                        break;
                }
                // ACTION_UP and DOWN without a listener are left unconsumed.
                return false;

        }

    }

    public final int type;
    public final Object target;
    public KeyHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
