package app.home;

import android.view.KeyEvent;
import android.view.View;

import popup.ListPopup;

public final class KeyHandler implements View.OnKeyListener {

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        // Type 0 handles the VoiceResultFragment filter row, any other type a ListPopup item.
        switch (type) {

            case 0:
                VoiceResultFragment fragment1 = (VoiceResultFragment) target;
                // Only key-down events move focus. Up events fall through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    int index = fragment1.filterLayout.indexOfChild(v);

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // At either end of the filter row the key is not consumed, so the
                            // default focus search handles it.
                            if (index < fragment1.filterLayout.getChildCount() - 1) {

                                index += 1;
                                fragment1.selectFilter(index);
                                fragment1.filterLayout.getChildAt(index).requestFocus();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (index > 0) {
                                index -= 1;
                                fragment1.selectFilter(index);
                                fragment1.filterLayout.getChildAt(index).requestFocus();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // Only posts when the grid has children, because FocusRunnable2 takes
                            // child 0 without a null check.
                            if (fragment1.videoGrid.getChildCount() > 0) {
                                fragment1.videoGrid.post(new FocusRunnable2(fragment1, 1));
                                return true;
                            }
                            break;
                    }
                }
                return false;
            default:
                ListPopup.ItemAdapter keyAdapter = (ListPopup.ItemAdapter) target;

                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (keyAdapter.listener != null) {
                                // The popup's listener is assumed to be a ChalPopupListener.
                                ChalDetailFragment fragment = ((ChalPopupListener) keyAdapter.listener).fragment;
                                fragment.onPopupDownKey();
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.ACTION_UP:
                        break;
                }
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
