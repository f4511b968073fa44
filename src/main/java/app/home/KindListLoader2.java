/*
 * Builds the top-level kind list for ChalDetailFragment when subscribed. Each kind from KindHelper
 * is tagged with a layout type chosen by its name, header kinds from resource arrays are inserted
 * at the front, and the list is emitted once. If kindAdapter already has items, the loader
 * completes without emitting.
 */
package app.home;

import android.content.res.Resources;

import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Arrays;
import java.util.List;

// 作用：分类列表提取
public final class KindListLoader2 implements ObservableOnSubscribe<List<VodKind>> {
    public final ChalDetailFragment fragment;

    public KindListLoader2(ChalDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void subscribe(ObservableEmitter<List<VodKind>> emitter) {
        if (fragment.kindAdapter.size() > 0) {
            // 这里表明已经初始化完成
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }

            return;
        }

        Resources resources = fragment.getResources();

        // Names in the first array get layout type 2, names in the second get type 3, and all
        // others get type 1; the movie check runs first, so a name found in both arrays gets 2.
        List<String> moviesConfig = Arrays.asList(resources.getStringArray(R.array.home_page_ex_kind_movies_content_layout_type_arr));
        List<String> programsConfig = Arrays.asList(resources.getStringArray(R.array.home_page_ex_kind_variety_show_content_layout_type_arr));

        List<VodKind> allKinds = KindHelper.Ins().getPKinds();
        int counter = allKinds.size();
        if ( counter <= 0 ) {
            // An empty list is emitted as it is, with no header kinds added.
            emitter.onNext(allKinds);
            emitter.onComplete();
            return;
        }

        for (int i = 0; i < counter; ++i) {
            VodKind kind = allKinds.get(i);
            String key = kind.getName();
            // 判断是否为电影（根据content_layout_type）
            if ( moviesConfig.contains(key) ) {
                kind.setContentLayoutType(2); // 影视布局
                continue;
            }

            // 判断是否为综艺（根据content_layout_type）
            if ( programsConfig.contains(key) ) {
                kind.setContentLayoutType(3); // 综艺布局
                continue;
            }

            // 手动设置其他分类的layout类型
            kind.setContentLayoutType(1); // 默认布局
        }

        // 配置属性
        String[] uiNames = resources.getStringArray(R.array.home_page_ex_header_kind_ui_name_arr);
        String[] serNames = resources.getStringArray(R.array.home_page_ex_header_kind_ser_name_arr);
        String[] typeIds = resources.getStringArray(R.array.home_page_ex_header_kind_type_id_arr);
        int[] layoutTypes = new int[] { 1, 4 };


        // 插入到指定位置
        for (int i = 0, len = typeIds.length; i < len; ++i) {
            VodKind headerKind = new VodKind();
            headerKind.setName(serNames[i]);
            headerKind.setUiName(uiNames[i]);
            headerKind.setTypeId(typeIds[i]); // 自定义ID
            headerKind.setStatus(2); // 未选中状态
            headerKind.setContentLayoutType(layoutTypes[i]);
            allKinds.add(i, headerKind);
        }

        emitter.onNext(allKinds);
        emitter.onComplete();
    }
}
