package app.live;

import android.view.View;

import com.linklib.utils.Utils;
import com.models.live.LivePage;

/**
 * 播放页点击事件监听器。
 * 根据 type 值分发到不同的处理逻辑：
 * type=0: 向页面处理器发送消息 7
 * 其他: 调用 LivePage.onPlayPauseClick
 */
public final class LivePageClickListener implements View.OnClickListener {

    /** 事件类型标识 */
    public final int type;
    
    /** 页面实例 */
    public final LivePage page;

    public LivePageClickListener(LivePage page, int type) {
        this.type = type;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // Type 0 sends message 7 through the page's own handler from getMessageHandler(). Every other
        // type, not only 1, toggles play and pause.
        switch (type) {
            case 0:
                Utils.sendMsg(page.getMessageHandler(), LivePage.MessageHandler.MSG_CLOSE_MENU);
                break;
            default:
                LivePage.onPlayPauseClick(page);
                break;
        }
    }
}
