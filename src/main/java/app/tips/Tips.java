/*
 * Holds the Listener through which code asks a page to show a tip.
 */
package app.tips;

/** Short messages a page shows at the bottom of the screen. */
public final class Tips {
    private Tips() {
    }

    public interface Listener {
        void showTip(String tip);
    }
}
