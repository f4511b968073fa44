/*
 * Changes focus on the player page through the handler's page when run; the mode picks the branch.
 * Mode 0 only reposts itself on the channel grid with mode 2, so the grid check happens in a later
 * message. Mode 1 focuses the pause text for position 1 and the seek bar otherwise. Mode 2 focuses
 * the full button when the grid's selection differs from the stored position.
 */
package app.home;

/**
 * Delayed focus handling for the player page; the mode selects what to focus.
 */
public final class FocusRequestRunnable implements Runnable {

    public final int mode;
    public final MovieDetailsPage.PlayerHandler owner;
    public final int position;

    public FocusRequestRunnable(MovieDetailsPage.PlayerHandler owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.page.channelGrid.post(new FocusRequestRunnable(owner, position, 2));
                return;
            case 1:
                if (1 == position) {
                    owner.page.pauseText.requestFocus();
                } else {
                    owner.page.seekBar.requestFocus();
                }
                return;
            default:
                if (owner.page.channelGrid.getSelectedPosition() != position) {
                    owner.page.fullButton.requestFocus();
                }
                return;
        }
    }
}
