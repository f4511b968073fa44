/*
 * Shared touch listener: any touch sends MSG_CLOSE_MENU to LivePage's static handler and returns
 * true, so the view consumes every touch event.
 */
package app.live;

import android.view.MotionEvent;
import android.view.View;

import com.linklib.utils.Utils;
import com.models.live.LivePage;

/**
 * 播放页触摸事件监听器。
 * 触摸时向页面处理器发送消息 7，并消费该事件。
 */
public final class LivePageTouchListener implements View.OnTouchListener {

    /** 单例实例 */
    public static final LivePageTouchListener INSTANCE = new LivePageTouchListener();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_CLOSE_MENU);
        return true;
    }
}
