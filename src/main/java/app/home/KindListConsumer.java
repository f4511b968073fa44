package app.home;

import com.vod.db.datas.VodKind;

import java.util.List;
import io.reactivex.functions.Consumer;

//作用：刷新分类列表显示
public final class KindListConsumer implements Consumer {
    public final MoviesFragment fragment;

    public KindListConsumer(MoviesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object value) {
        List<VodKind> modifiedKinds = (List<VodKind>)value;

        // 创建新的数据源并设置给主分区适配器
        fragment.areaAdapter.clear();
        // The list goes in at position 0, after clear() has run on the adapter.
        fragment.areaAdapter.addAll(0, modifiedKinds);

        // 确保RecyclerView使用的是主分区的适配器
        fragment.firstList.setAdapter(fragment.areaBridge);

        // 刷新选择状态
        if (fragment.areaListener != null) {
            // Listeners are called with a null first argument here and must allow for it.
            fragment.areaListener.onItemSelected(null, fragment.selectedAreaIndex.get());
        }
    }
}
