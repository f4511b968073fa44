/*
 * RxJava consumer that ignores the error object and shows the live_netbad toast on the held page,
 * whatever the error was.
 */
package app.live;

import com.models.live.LivePage;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;

import io.reactivex.functions.Consumer;

/**
 * 处理播放页网络错误的消费者接口实现。
 * 当网络请求失败时，显示网络异常提示。
 */
public final class NetErrorConsumer implements Consumer {

    /** 页面实例 */
    public final LivePage page;

    public NetErrorConsumer(LivePage page) {
        this.page = page;
    }

    @Override
    public void accept(Object error) {
        // 显示网络异常提示
        page.showToast(AppMain.res().getString(R.string.live_netbad));
    }
}
