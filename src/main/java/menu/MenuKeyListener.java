/*
 * Closes the menu through the page handler when MENU is released on a menu button.
 */
package menu;

import android.view.KeyEvent;
import android.view.View;

import com.linklib.utils.Utils;
import com.models.live.LivePage;

/** Keys on the menu's buttons (type: the button): MENU closes the menu. */
public final class MenuKeyListener implements View.OnKeyListener {
    public final MenuListener listener;
    public final int type;

    public MenuKeyListener(MenuListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_UP is consumed, so the DOWN of MENU and all other keys return false and go
        // on to default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_CLOSE_MENU);
            return true;
        }
        return false;
    }
}
