/*
 * Reloads the channel list for the category at position. It first blocks focus on the container,
 * then fills the adapter from LiveData.showChals keyed by that category's name. On an empty result
 * it posts a type 5 AnimatorEndListener for the header, but only while the header is shown.
 * Otherwise it restores focus and posts a type 6 one for the container.
 */
package app.live;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import anim.AnimatorEndListener;

import livedata.LiveData;

import com.linklib.utils.Utils;
import com.models.live.datas.Chal;

import adapters.FavListAdapter;

import java.util.ArrayList;

/**
 * 更新频道列表的任务。
 * 
 * 处理的逻辑包含：
 * 1. 按分类索引更新列表的数据。
 * 2. 根据数据量管理列表焦点并投递后续任务。
 */
public final class ChalListUpdater implements Runnable {

    /** 列表容器 */
    public final LinearLayout container;

    /** 标题布局 */
    public final LinearLayout headerLayout;

    /** 列表的适配器 */
    public final FavListAdapter listAdapter;

    /** 标题视图 */
    public final TextView titleView;

    /** 分类索引 */
    public final int position;

    public ChalListUpdater(LinearLayout container, int position, FavListAdapter adapter, LinearLayout header, TextView title) {
        this.container = container;
        this.position = position;
        this.listAdapter = adapter;
        this.headerLayout = header;
        this.titleView = title;
    }

    @Override
    public void run() {
        // 1. 立即将列表设置为不可聚焦
        Utils.changeViewFocus(container, false, false);
        // Focus stays blocked while the adapter's data is swapped; only the non-empty branch turns
        // the container's focus back on.
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // 2. 更新适配器数据
        ArrayList<Chal> updatedChalList = LiveData.showChals.get(LiveData.kinds.get(position).getName());
        // position must be a valid index into LiveData.kinds, or get throws
        // IndexOutOfBoundsException.
        listAdapter.setData(updatedChalList, 0);

        // 3. 检查适配器数据量
        int size = listAdapter.getCount();
        // The count is read after setData, so it reflects the new category's channels.
        if (size == 0) {
            // 数据为空且标题可见时投递任务
            if (headerLayout.isShown()) {
                container.post(new AnimatorEndListener(headerLayout, titleView, 5));
            }
        } else {
            // 数据非空，恢复焦点并投递任务
            Utils.changeViewFocus(container, true, false);
            container.post(new AnimatorEndListener(container, listAdapter, 6));
        }
    }
}
