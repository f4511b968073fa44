/*
 * Runs one voice channel command when subscribed. args[0] picks the action: SWITCH hands args[1]
 * to startNumPlayTask. UP and DOWN each send a key-down and then a key-up to the page, and do this
 * only while the page is live. Any other command does nothing. The emitter never receives a list
 * and is only completed.
 */
package app.live;

import android.view.KeyEvent;

import com.models.live.LivePage;
import com.models.live.datas.Chal;
import com.voiceprj.datas.CmdDatas;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

/**
 * 频道切换订阅者。
 * 实现 {@link ObservableOnSubscribe}，处理语音命令中的频道切换逻辑。
 * 
 * 处理的逻辑包含：
 * 1. SWITCH: 直接根据传入的参数执行频道跳转。
 * 2. UP/DOWN: 直播时模拟上下键操作。
 */
public final class ChannelSwitchSubscriber implements ObservableOnSubscribe<ArrayList<Chal>> {

    /** 页面实例 */
    public final LivePage page;

    public ChannelSwitchSubscriber (LivePage page, CmdDatas datas) {
        this.page = page;
        this.datas = datas;
    }

    /** 命令数据 */
    public final CmdDatas datas;

    @Override
    public void subscribe(ObservableEmitter<ArrayList<Chal>> emitter) {
        // 获取命令类型（如 "SWITCH", "UP", "DOWN"）
        String cmd = datas.args[0];
        int cmdType = 0;

        // 根据命令字符串，确定子命令类型
        switch (cmd) {
            // The string switch is case-sensitive, so "up" maps to -1 and does nothing; a null
            // args[0] throws NullPointerException.
            case "SWITCH": cmdType = 0; break;
            case "UP": cmdType = 1; break;
            case "DOWN": cmdType = 2; break;
            default: cmdType = -1; break;
        }

        // 根据子命令类型执行相应的操作
        switch (cmdType) {
            // SWITCH needs at least two args, or reading args[1] throws
            // ArrayIndexOutOfBoundsException.
            case 0:
                // 直接切换到指定频道号
                page.startNumPlayTask(datas.args[1]);
                break;
            case 1:
                // 模拟按键上
                if (page.isLive) {
                    // Down followed by up makes one full key press; the event argument is null, so
                    // only the key code is passed.
                    page.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
                    page.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
                }
                break;
            case 2:
                // 模拟按键下
                if (page.isLive) {
                    page.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
                    page.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
                }
                break;
            default: break;
        }
        // 通知数据发射完成
        if (!emitter.isDisposed()) {
            // Completion is skipped when the subscriber has already disposed.
            emitter.onComplete();
        }
    }
}
