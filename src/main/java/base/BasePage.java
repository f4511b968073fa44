/*
 * Routes BaseFragment's stop, destroy and token hooks to three empty playback hooks, each of which
 * does nothing unless a subclass overrides it.
 */
package base;

/**
 * A page that plays media (the details page). It stops its playback and records where it was
 * when another page covers it or the app leaves the screen (onPageExit), replays when it comes
 * back (wasHidden, read in onStart before this class clears it) or when a new token arrives
 * (reloadPlayUrl), and lets go of its listeners when it is destroyed (releaseReferences).
 */
public abstract class BasePage extends BaseFragment {
    /** True from onStop until the page's onStart has read it. */
    public boolean wasHidden;

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared after super.onStart. An override must therefore read it before
        // calling super, or it always sees false.
        wasHidden = false;
    }

    @Override
    public void onPageStop() {
        // Set before onPageExit runs, so that hook already sees the page counted as hidden.
        wasHidden = true;
        onPageExit();
    }

    @Override
    public void onPageDestroy() {
        releaseReferences();
    }

    @Override
    public void onTokenUpdated() {
        reloadPlayUrl();
    }

    public void releaseReferences() {
    }

    public void onPageExit() {
    }

    public void reloadPlayUrl() {
    }
}
