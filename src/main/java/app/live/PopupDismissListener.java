/*
 * Sends a message to LivePage's static handler when a popup closes, chosen by type. Types 0 and 1
 * both send MSG_CLOSE_LIST_WINDOW, and every other type sends MSG_CLOSE_MENU. The three shared
 * constants use types 0, 1 and 2.
 */
package app.live;

import android.widget.PopupWindow;

import com.linklib.utils.Utils;
import com.models.live.LivePage;

/**
 * 弹窗关闭监听器。
 * 弹窗关闭时按类型向页面处理器发送消息。
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    /** 关闭类型 */
    public final int type;

    /** 关闭后发送消息 3 */
    public static final PopupDismissListener ON_DISMISS_CLOSE = new PopupDismissListener(0);

    /** 关闭后发送消息 3 */
    public static final PopupDismissListener ON_DISMISS_HIDE = new PopupDismissListener(1);

    /** 关闭后发送消息 7 */
    public static final PopupDismissListener ON_DISMISS_DEFAULT = new PopupDismissListener(2);

    public PopupDismissListener(int type) {
        this.type = type;
    }

    @Override
    public void onDismiss() {
        switch (type) {
            case 0:
                Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_CLOSE_LIST_WINDOW);
                break;
            case 1:
                Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_CLOSE_LIST_WINDOW);
                break;
            // Any type other than 0 or 1, including negatives, takes this branch.
            default:
                Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_CLOSE_MENU);
                break;
        }
    }
}
