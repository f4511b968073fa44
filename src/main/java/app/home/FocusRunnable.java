package app.home;

import home.HomeFragment;

public final class FocusRunnable implements Runnable {

    public static final int FOCUS_ANCHOR = 0;

    public final int mode;
    public final HomeFragment owner;

    public FocusRunnable(HomeFragment _owner, int _mode) {
        mode = _mode;
        owner = _owner;
    }

    @Override
    public void run() {
        // Mode FOCUS_ANCHOR focuses the anchor view; every other mode value focuses the live item
        // instead.
        switch (mode) {
            case FOCUS_ANCHOR:
                owner.anchorView.requestFocus();
                break;
            default:
                owner.liveItem.requestFocus();
                break;
        }
    }
}
