/*
 * Moves focus in a VoiceResultFragment when posted: type 0 focuses the fragment's stored focused
 * view, and any other type focuses the first attached child of its video grid.
 */
package app.home;

public final class FocusRunnable2 implements Runnable {

    public final int type;
    public final VoiceResultFragment owner;

    public FocusRunnable2(VoiceResultFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                owner.focusedView.requestFocus();
                break;
            default:
                // getChildAt(0) is null when the grid has no children. KeyHandler posts type 1
                // only after checking that the child count is above zero.
                owner.videoGrid.getChildAt(0).requestFocus();
                break;
        }
    }
}
