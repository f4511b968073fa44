package app.home;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import app.ui.presenter.RowPresenterSelector;
import com.models.vod.datas.HomeListRow;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;
import androidx.leanback.widget.ArrayObjectAdapter;

// 作用：
// 列表分类数据提供
public final class KindRowsBuilder implements ObservableOnSubscribe<ArrayObjectAdapter> {
    /**
     * Builds the rows for one kind and emits them as a single adapter.
     */
    public final ChalDetailFragment fragment;
    public final VodKind kind;

    public final RowPresenter[] rowPresenters;
    public final Presenter[] itemPresenters;

    public final int[] contentTypes;

    public KindRowsBuilder(ChalDetailFragment fragment, VodKind selectedKind, int[] types, RowPresenter[] rows, Presenter[] items) {
        this.fragment = fragment;
        kind = selectedKind;
        contentTypes = types;
        rowPresenters = rows;
        itemPresenters = items;
    }

    @Override
    public final void subscribe(ObservableEmitter<ArrayObjectAdapter> e) {
        // serKind is reset on every run, so a kind that kindFromSer rejects clears the previous
        // value.
        fragment.serKind = KindHelper.Ins().kindFromSer(kind) ? kind : null;

        ArrayObjectAdapter rows = new ArrayObjectAdapter(new RowPresenterSelector(0));
        ArrayList<HomeListRow> homeListRows = new ArrayList<>();
        // Rows appear in call order: content types, sub-kinds with no title, history of up to 20,
        // kind movies, new releases and latest updates, then extras.
        ChalDetailFragment.addContentTypeRows(fragment, kind, contentTypes, rowPresenters, itemPresenters, homeListRows);
        fragment.addListRow(KindHelper.Ins().getCKinds(kind.getName()), fragment.kindRowPresenter, fragment.kindItemPresenter, null, homeListRows); // 分类
        fragment.addListRow(VodTagDBMgr.Ins().queryHistoryMoviesReMarks(kind.getName(), 20), fragment.movieRowPresenter, fragment.movieItemPresenter, fragment.getString(R.string.topic_ui_history_record), homeListRows); // 历史
        ChalDetailFragment.addKindMovieRows(fragment, kind, fragment.movieRowPresenter, fragment.movieItemPresenter, homeListRows);
        // This array and the titles array below pair by index, so both must keep the same length
        // and order.
        List<VodMovie>[] movieLists = new List[] { ChalDetailFragment.queryNewReleases(fragment, kind), ChalDetailFragment.queryLatestUpdates(fragment, kind) };
        ChalDetailFragment.addTitledRows(fragment, movieLists, fragment.movieRowPresenter, fragment.movieItemPresenter, new String[] {
                fragment.getString(R.string.home_topic_ui_new_releases),
                fragment.getString(R.string.home_topic_ui_latest_updates) }, homeListRows);
        ChalDetailFragment.addExtraKindRows(fragment, kind, fragment.movieRowPresenter, fragment.movieItemPresenter, homeListRows);

        // Copying stops as soon as e.isDisposed() is true. In that case nothing is emitted and completion
        // is not signalled.
        for (int i = 0, len = homeListRows.size(); i < len && !e.isDisposed(); ++i) {
            rows.add(homeListRows.get(i));
        }

        if (!e.isDisposed()) {
            // onRowsBuilt runs before the rows are emitted.
            ChalDetailFragment.onRowsBuilt(fragment, rows);
            e.onNext(rows);
            e.onComplete();
        }
    }
}
