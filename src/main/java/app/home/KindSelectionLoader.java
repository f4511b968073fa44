/*
 * Prepares MoviesFragment's top-level kind list, marking areaKind as selected, resetting the
 * sub-kind index to -1 and emitting the list once. If firstList already has child views, it
 * completes without emitting.
 */
package app.home;

import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;
import java.util.Objects;

//作用：初始化分区列表
public final class KindSelectionLoader implements ObservableOnSubscribe<List<VodKind>> {
    public final MoviesFragment fragment;

    public KindSelectionLoader(MoviesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void subscribe(ObservableEmitter<List<VodKind>> e) {
        if (fragment.firstList.getChildCount() > 0) {
            // 这里表明已经初始化完成
            e.onComplete();
            return;
        }

        // 加载所有分类数据并设置为主分区
        List<VodKind> allKinds = KindHelper.Ins().getPKinds();

        // 设置主分区数据
        fragment.selectedAreaIndex.set(allKinds.indexOf(fragment.areaKind));
        fragment.selectedKindIndex.set(-1);
        // 更新分区状态为选中
        if ( fragment.selectedAreaIndex.get() >= 0 ) {
            allKinds.get(fragment.selectedAreaIndex.get()).setStatus(0); // 选中状态
        }

        Objects.toString(fragment.selectedAreaIndex);

        if (!e.isDisposed()) {
            e.onNext(allKinds);
            e.onComplete();
        }
    }
}
