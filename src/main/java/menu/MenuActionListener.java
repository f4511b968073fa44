/*
 * Forwards a click to MenuListener.action with the type fixed at construction, so any type other
 * than 0 switches the decoder.
 */
package menu;

import android.view.View;

/** The menu's primary (0: channel list) and secondary (1: decoder) buttons. */
public final class MenuActionListener implements View.OnClickListener {
    public final MenuListener listener;
    public final int type;

    public MenuActionListener(MenuListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        listener.action(type);
    }
}
