/*
 * Builds the kind list for the area currently selected in a MoviesFragment and emits it once to
 * the subscriber. It reads the area's cached kinds and puts a "latest updates" entry at the front.
 * When a reload is pending, it picks the selected kind, and it attaches the fragment's kind
 * presenter to every entry. Subscribing writes pendingPosition, subKind and selectedKindIndex
 * straight into the fragment.
 */
package app.home;

import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;

import java.util.List;
import java.util.Objects;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class AreaKindSource implements ObservableOnSubscribe<List<VodKind>> {
    public final MoviesFragment fragment;

    public AreaKindSource(final MoviesFragment f) {
        this.fragment = f;
    }

    @Override
    public void subscribe(ObservableEmitter<List<VodKind>> emitter) {
        final int areaPosition = fragment.selectedAreaIndex.get();
        // An index outside the area adapter, including -1 for no selection, completes the stream
        // with no list.
        if(areaPosition < 0 || areaPosition >= fragment.areaAdapter.size()) {
            emitter.onComplete();
            return;
        }

        List<VodKind> kindList = KindHelper.Ins().getAreaCache(fragment.areaKind.getName());
        // A made-up entry named from a string resource with status 2; the reload branch below may
        // set status 0 on whichever entry it picks.
        VodKind recommend = new VodKind();
        recommend.setName(fragment.getString(R.string.latest_updates));
        recommend.setUiName(recommend.getName());
        recommend.setStatus(2);

        kindList.add(0, recommend);

        List<VodKind> childKinds = KindHelper.Ins().getCKinds(fragment.areaKind.getName());
        // pendingPosition becomes -1 when the current subKind is not among the child kinds.
        fragment.pendingPosition = childKinds.indexOf(fragment.subKind);

        childKinds.toString();
        kindList.toString();
        Objects.toString((VodKind) fragment.areaAdapter.get(areaPosition));
        Objects.toString(fragment.subKind);

        if(kindList.isEmpty()) {
            fragment.subKind = null;
            fragment.selectedKindIndex.set(-1);
        } else if (fragment.needsReload){
            int index = kindList.indexOf(fragment.subKind);
            // Falls back to the first entry when subKind is not found. For example, indexOf gives
            // -1, so index becomes 0 and the "latest updates" entry is marked status 0 and becomes
            // subKind.
            index = index < 0 ? 0 : index;
            kindList.get(index).setStatus(0);
            fragment.selectedKindIndex.set(index);
            fragment.subKind = kindList.get(index);
        }

        for(int i = 0, s = kindList.size(); i < s; ++i) kindList.get(i).setPresenter(fragment.kindPresenter);

        // Nothing is emitted once the subscriber has disposed.
        if(!emitter.isDisposed()) {
            emitter.onNext(kindList);
            emitter.onComplete();
        }
    }
}
