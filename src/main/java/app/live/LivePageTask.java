package app.live;

import com.linklib.utils.Utils;
import com.models.live.LivePage;

/**
 * 播放页任务。
 * 将需要投递执行的页面操作封装为 Runnable，按 type 调用 LivePage 的对应方法。
 */
public final class LivePageTask implements Runnable {

    /** 任务类型 */
    public final int type;
    
    /** 页面实例 */
    public final LivePage page;

    public LivePageTask(LivePage page, int type) {
        this.type = type;
        this.page = page;
    }

    @Override
    public void run() {
        // Any type not listed, including negative values and values above 8, falls through to
        // focusChalList. A new type needs its own case before default.
        switch (type) {
            case 0:
                LivePage.initListFocus(page);
                break;
            case 1:
                LivePage.expandFirstEpg(page);
                break;
            case 2:
                // Moves focus to the menu focus view, with both flags set to true.
                Utils.changeViewFocus(page.menuLayoutBinding.menuFocusView, true, true);
                break;
            case 3:
                page.updateProgress();
                break;
            case 4:
                LivePage.scrollChalToCurrent(page);
                break;
            case 5:
                LivePage.scrollChalToTop(page);
                break;
            case 6:
                LivePage.focusFirstChal(page);
                break;
            case 7:
                LivePage.focusSelectedKind(page);
                break;
            case 8:
                LivePage.focusEpgList(page);
                break;
            default:
                LivePage.focusChalList(page);
                break;
        }
    }
}
