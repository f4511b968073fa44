/*
 * Builds a TV start page from a horizontal strip of kinds and, below it, a vertical grid of rows
 * for the selected kind. Kinds load on an io thread into kindAdapter. Each selection records
 * selectedRow and lastSelectTime and, after a settle delay, runs a RowLayoutLoader whose rows
 * reach the grid through newAdapter and rowState. The live kind's rows are built in place by
 * loadRow from LiveData. One RowClickListener takes all clicks, selections and bottom buttons,
 * opening details, the kind browser or the live page, and records lastFocusView so focus can be
 * restored on return. Pending loads, fades and the popup animation share handler and the animating
 * flag, and onPageDestroy cancels them together.
 */
package app.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.query.QueryKeyHelper;
import app.ui.UiTask;
import app.ui.presenter.BottomRowPresenter;
import app.ui.presenter.CustomListRowPresenter;
import app.ui.presenter.FavoriteChalPresenter;
import app.ui.presenter.HistoryChalPresenter;
import app.ui.presenter.KindPresenter;
import app.ui.presenter.KindPresenter2;
import app.ui.presenter.MovieInfoPresenter;
import app.ui.presenter.MoviePresenter;
import app.ui.presenter.RowPresenterSelector;
import app.ui.presenter.WideMoviePresenter;
import app.ui.presenter.WiderMoviePresenter;
import app.util.AppUtils;
import base.BaseFragment;

import com.bumptech.glide.Glide;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.models.live.datas.Chal;
import com.models.vod.base.BaseActivity;
import com.models.vod.datas.HomeListRow;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import livedata.LiveData;
import popup.ListPopup;
import scan.MovieScanner;

/**
 * The channel/kind-row start page (module_view_mode other than 2; also called KindRowFactory): a
 * strip of kinds (the configured header kinds, then the server's), and under it the rows of the
 * selected kind, built by its content layout type (KindListLoader2, RowLayoutLoader,
 * KindRowsLoader): movie rows, the kind's sub-kinds, history, new releases, latest updates, or the
 * live channel rows. A new kind's rows slide in over the old ones; the background follows the
 * selected poster. UP on the kind strip drops the channel popup; a long press on a channel offers
 * its removal from favourites/history.
 */
public class ChalDetailFragment extends BaseFragment {
    /** Movies asked for a titled row. */
    public static final int ROW_SIZE = 12;
    /**
     * Page tag written into every kind query built by kindQuery.
     */
    public static final String PAGE_TAG = "HomePageEx";
    /**
     * Milliseconds between a kind selection and the first check of whether its rows may be built;
     * see select.
     */
    private static final long SELECT_DELAY = 150;

    // kind strip
    public HorizontalGridView kindGridView;
    public ArrayObjectAdapter kindAdapter;
    public ItemBridgeAdapter kindBridge;
    public KindPresenter kindPresenter;
    public KindSelector kindSelector;
    /**
     * Adapter position of the selected kind; it is -1 before any selection and after applyFirstRun
     * clears the strip. refreshList checks its range, and updateFocus clamps -1 to 0.
     */
    public int selectedRow = -1;
    /**
     * Wall-clock time of the latest select call, compared by the delayed runnable in select.
     */
    public long lastSelectTime;
    /**
     * While true, selections reported by the strip change neither selectedRow nor the rows;
     * selectItem is not held back by it.
     */
    public boolean focusLocked;

    // rows of the selected kind
    public ViewGroup containerView;
    public VerticalGridView currentGrid;
    public VerticalGridView nextGrid;
    public ItemBridgeAdapter contentBridgeAdapter;
    public ArrayObjectAdapter newAdapter;
    public AnimatorSet rowAnimator;
    /**
     * Kind position whose rows were last laid out, set by loadRow and refreshList before
     * rebuilding.
     */
    public int lastPosition = -1;
    public int topMargin;
    public int gridTopMargin;
    public int currentPage;
    /**
     * Shared with the row loaders; bindAdapter marks it ready.
     */
    public final RowState rowState = new RowState(this);
    /**
     * Subscription of the running row load; clearRows disposes it and sets it to null, and
     * onPageDestroy disposes it.
     */
    public LambdaObserver loadTask;
    /**
     * Subscription of KindListLoader2, disposed and replaced on every loadKinds call.
     */
    public LambdaObserver kindsTask;
    /**
     * When null, the bottom row is left out, and clicks on sub-kinds or on the bottom row's second
     * button open nothing.
     */
    public VodKind serKind;

    // presenters
    public CustomListRowPresenter listPresenter;
    public RowPresenter kindRowPresenter;
    public RowPresenter movieRowPresenter;
    public Presenter kindItemPresenter;
    public Presenter movieItemPresenter;
    public Presenter rowOne;
    public Presenter rowTwo;
    public Presenter rowThree;
    public Presenter rowFour;
    public BottomRowPresenter bottomPresenter;
    public HistoryChalPresenter historyChalPresenter;
    public FavoriteChalPresenter favoriteChalPresenter;

    // other views
    public View headerView;
    public TextView titleView;
    /**
     * contentView, primaryView and secondaryView are aliases set in onCreateView and read by the
     * channel popup animation.
     */
    public ViewGroup contentView;
    public View primaryView;
    public View secondaryView;
    public View loadingView;
    public View errorView;
    public View overlayView;
    public View overlayBgView;
    public TextView tipView;
    /**
     * View that held focus before the live page, the popup or a row click; updateFocus and the
     * posted ViewActionRunnable use it.
     */
    public View lastFocusView;
    /**
     * True from the start of a popup open or close; showChalPopup does nothing while it is set.
     */
    public boolean animating;
    public ListPopup popup;

    /**
     * Glide target of the pending background image, cleared before every new load.
     */
    public KindHeaderGradientTarget bgTarget;
    /**
     * Registered in onStart, then unregistered and dropped in onPageStop, so each start registers
     * at most one.
     */
    public CacheUpdateReceiver2 cacheReceiver;
    /**
     * Main-thread handler for the delayed kind loads and for the loading and empty-view updates
     * posted from the loading thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ChalDetailFragment() {
        super();
    }

    /** The view holder of the row being shown, whether it is laid out, and its page. */
    public static final class RowState {
        public ItemBridgeAdapter.ViewHolder holder;
        /**
         * Set by bindAdapter once new rows are in place.
         */
        public boolean ready;
        public final ChalDetailFragment owner;

        public RowState(ChalDetailFragment owner) {
            this.owner = owner;
        }
    }

    /** Posted as UiTask 16: selects the kind of the strip's selection again. */
    public static final class RowTask {
        public final ChalDetailFragment fragment;

        public RowTask(ChalDetailFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Lays out the rows of the kind selected in the strip, 150 ms after the selection settles. */
    public static final class KindSelector extends OnChildViewHolderSelectedListener {
        public final ChalDetailFragment fragment;

        public KindSelector(ChalDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // Selections while focusLocked are ignored, as is a negative position such as
            // RecyclerView.NO_POSITION.
            if (fragment.focusLocked || position < 0) return;
            fragment.select(position, child, false);
        }

        /** Selects the kind at position and lays its rows out again. */
        public void selectItem(RecyclerView grid, int position) {
            if (position < 0) return;
            // Unlike a grid selection, this passes force as true and ignores focusLocked.
            // findViewHolderForAdapterPosition returns null when the item is not laid out.
            fragment.select(position, grid.findViewHolderForAdapterPosition(position), true);
        }
    }

    /**
     * Records the selection and schedules its RowLayoutLoader. The runnable fires after
     * SELECT_DELAY and reposts itself while the same position was selected again less than 140 ms
     * ago. Example: position 3 is selected at t=0 and again at t=100. The first runnable fires at
     * 150 with wait = 140 - 50 = 90, so it reposts and runs its loader at 240, when wait is 0. A
     * runnable whose position is no longer selected runs its loader without waiting.
     */
    public final void select(int position, RecyclerView.ViewHolder holder, boolean force) {
        selectedRow = position;
        lastSelectTime = System.currentTimeMillis();
        // The bound check covers positions beyond the current kind list, such as after
        // kindAdapter.clear(); titleView is null before onCreateView.
        if (position < kindAdapter.size() && titleView != null) {
            titleView.setText(((VodKind) kindAdapter.get(position)).getUiName());
        }
        // Built now, so it keeps this call's holder and force even if the selection changes before
        // it runs.
        final RowLayoutLoader loader = new RowLayoutLoader(this, position, holder, force);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // RowLayoutLoader measures the 140 ms on the wall clock: wait until it has passed
                long wait = 140 - (System.currentTimeMillis() - lastSelectTime);
                if (selectedRow == position && wait > 0) {
                    handler.postDelayed(this, wait);
                } else {
                    loader.run();
                }
            }
        }, SELECT_DELAY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Presenters and adapters are created once per fragment, before the view, so a recreated
        // view reuses them.
        kindPresenter = new KindPresenter(context);
        kindPresenter.addListener(new KindKeyListener(this));
        kindAdapter = new ArrayObjectAdapter(kindPresenter);
        kindBridge = new ItemBridgeAdapter(kindAdapter);
        kindSelector = new KindSelector(this);

        // One list-row presenter serves both kind rows and movie rows, and one RowClickListener
        // takes its clicks, its selections and the bottom row's buttons.
        listPresenter = new CustomListRowPresenter();
        listPresenter.setShadowEnabled(false);
        RowClickListener rowListener = new RowClickListener(this);
        listPresenter.setOnItemViewClickedListener(rowListener);
        listPresenter.setOnItemViewSelectedListener(rowListener);
        kindRowPresenter = listPresenter;
        movieRowPresenter = listPresenter;
        kindItemPresenter = new KindPresenter2(context);
        movieItemPresenter = new MovieInfoPresenter(context);
        rowOne = new MoviePresenter(context);
        rowTwo = new WiderMoviePresenter(context);
        rowThree = new MovieInfoPresenter(context);
        rowFour = new WideMoviePresenter(context);
        bottomPresenter = new BottomRowPresenter();
        bottomPresenter.setOnClickListener(rowListener);
        historyChalPresenter = new HistoryChalPresenter();
        // RowAdapterUpdater gets 0 for history tiles and 1 for favourite tiles. loadRow also shows
        // channel-group rows with the favourite presenter, so long presses there go to mode 1.
        historyChalPresenter.setOnHistoryItemLongPressListener(new RowAdapterUpdater(this, 0));
        favoriteChalPresenter = new FavoriteChalPresenter();
        favoriteChalPresenter.setOnFavoriteItemLongPressListener(new RowAdapterUpdater(this, 1));
        contentBridgeAdapter = new ItemBridgeAdapter();
        gridTopMargin = (int) getResources().getDimension(R.dimen.home_page_ex_grid_top_margin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in rootView; later calls return the same view.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.home_page_ex_layout, container, false);
            headerView = rootView.findViewById(R.id.home_page_ex_header);
            titleView = rootView.findViewById(R.id.home_page_ex_title);
            kindGridView = rootView.findViewById(R.id.home_page_ex_kinds);
            containerView = rootView.findViewById(R.id.home_page_ex_container);
            currentGrid = rootView.findViewById(R.id.home_page_ex_grid);
            nextGrid = rootView.findViewById(R.id.home_page_ex_next_grid);
            loadingView = rootView.findViewById(R.id.home_page_ex_loading);
            errorView = rootView.findViewById(R.id.home_page_ex_error);
            overlayView = rootView.findViewById(R.id.home_page_ex_overlay);
            overlayBgView = rootView.findViewById(R.id.home_page_ex_overlay_bg);
            tipView = rootView.findViewById(R.id.home_page_ex_tip);
            // showChalPopup slides contentView, the kind strip, down and hides primaryView and
            // secondaryView, the rows container and the title.
            contentView = kindGridView;
            primaryView = containerView;
            secondaryView = titleView;
            kindGridView.setAdapter(kindBridge);
            kindGridView.addOnChildViewHolderSelectedListener(kindSelector);
            rootView.setBackground(AppMain.getDefGradientBg(102));
            // Kinds load only on first inflation; applyFirstRun reloads them later.
            loadKinds();
        } else if (lastFocusView != null) {
            // A reused view only posts ViewActionRunnable action 0 on lastFocusView, the view
            // saved before leaving.
            lastFocusView.post(new ViewActionRunnable(this, 0));
        }
        return rootView;
    }

    /** Fills the kind strip (KindListLoader2); the first kind is selected when it arrives. */
    public final void loadKinds() {
        // Disposing the earlier subscription keeps an older kind list from arriving after a newer
        // one.
        if (kindsTask != null) DisposableHelper.dispose(kindsTask);
        // Each result goes to DispatchingHandler action 0 on the main thread; errors use
        // Functions.ON_ERROR_MISSING.
        kindsTask = new LambdaObserver<>(new DispatchingHandler(this, 0), Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION, Functions.emptyConsumer());
        new ObservableCreate<>(new KindListLoader2(this)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(kindsTask);
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getContext();
        // cacheReceiver doubles as the registered flag, and a fragment without a context registers
        // nothing.
        if (cacheReceiver == null && context != null) {
            cacheReceiver = new CacheUpdateReceiver2(this);
            AppUtils.registerInApp(context, cacheReceiver, new IntentFilter("action.op.home.cache.updated"));
        }
    }

    @Override
    public void onPageStop() {
        Context context = getContext();
        if (cacheReceiver != null && context != null) {
            context.unregisterReceiver(cacheReceiver);
        }
        // Cleared even when there is no context, so the next onStart registers afresh.
        cacheReceiver = null;
    }

    @Override
    public void onPageDestroy() {
        // Removes every pending select loader and posted empty-view update, so none runs after the
        // page is gone.
        handler.removeCallbacksAndMessages(null);
        if (loadTask != null) DisposableHelper.dispose(loadTask);
        if (kindsTask != null) DisposableHelper.dispose(kindsTask);
        if (rowAnimator != null) rowAnimator.cancel();
        if (popup != null) popup.popupWindow.dismiss();
    }

    // ----- rows

    /** The query of a kind's movies in one order (0 recommended, 1 newest, 2 updated, 3 hottest). */
    public static QueryKeyHelper kindQuery(VodKind kind, int sortMode, int size) {
        QueryKeyHelper q = new QueryKeyHelper();
        q.index = "1-1-33";
        q.pageTag = PAGE_TAG;
        q.enabled = true;
        q.topic = kind.getName();
        q.kind = kind.getTypeId();
        q.sortMode = sortMode;
        q.pageSize = size;
        // The kind's own filter field and value are added on top of the type id.
        q.put(kind.getJsonFieldName(), kind.getJsonFieldValue());
        return q;
    }

    /** The kind's movies from the server, or the ones kept from an earlier answer when it fails. */
    public static List<VodMovie> kindMovies(ChalDetailFragment f, VodKind kind, int sortMode, int size) {
        QueryKeyHelper q = kindQuery(kind, sortMode, size);
        try {
            // The scanner is called with a null first argument and the fragment's context; any
            // exception falls back to the local tag database.
            return MovieScanner.getInstance().scanMovies(null, f.getContext(), q);
        } catch (Exception e) {
            List<VodMovie> kept = VodTagDBMgr.Ins().queryMovies(q.build());
            // The stored answer is cut to size: asking for 12 with 30 kept returns the first 12,
            // and fewer kept are returned as they are.
            return kept.size() > size ? kept.subList(0, size) : kept;
        }
    }

    /** The first rows: counts[i] movies of the kind shown by items[i] in rows[i], untitled. */
    public static void addContentTypeRows(ChalDetailFragment f, VodKind kind, int[] counts, RowPresenter[] rows,
                                          Presenter[] items, ArrayList<HomeListRow> out) {
        // One query fetches every row's movies in recommended order (0), and the list is then
        // sliced. Example: counts {6, 4} with 8 movies gives rows of 6 and 2; with 5 movies only
        // one row of 5 is made, because the loop stops once from reaches the list size. rows and
        // items must be at least as long as counts.
        int total = 0;
        for (int c : counts) total += c;
        List<VodMovie> movies = kindMovies(f, kind, 0, total);
        int from = 0;
        for (int i = 0; i < counts.length && from < movies.size(); i++) {
            int to = Math.min(movies.size(), from + counts[i]);
            // Copied, so each row holds its own list rather than a subList view over the shared
            // one.
            f.addListRow(new ArrayList<>(movies.subList(from, to)), rows[i], items[i], null, out);
            from = to;
        }
    }

    public final void addListRow(List list, RowPresenter rowPresenter, Presenter itemPresenter, String title,
                                 ArrayList<HomeListRow> out) {
        // Null or empty lists add no row, so callers pass map lookups and query results without
        // checking them.
        if (list == null || list.isEmpty()) return;
        out.add(new HomeListRow(title, list, rowPresenter, itemPresenter));
    }

    /** The kind's hottest movies under its own name. */
    public static void addKindMovieRows(ChalDetailFragment f, VodKind kind, RowPresenter rowPresenter,
                                        Presenter itemPresenter, ArrayList<HomeListRow> out) {
        // Sort mode 3 (hottest), at most ROW_SIZE movies, titled with the kind's UI name.
        f.addListRow(kindMovies(f, kind, 3, ROW_SIZE), rowPresenter, itemPresenter, kind.getUiName(), out);
    }

    public static List<VodMovie> queryNewReleases(ChalDetailFragment f, VodKind kind) {
        return kindMovies(f, kind, 1, ROW_SIZE);
    }

    public static List<VodMovie> queryLatestUpdates(ChalDetailFragment f, VodKind kind) {
        return kindMovies(f, kind, 2, ROW_SIZE);
    }

    /**
     * lists and titles are parallel, and titles must be at least as long; a null or empty list
     * leaves its title out.
     */
    public static void addTitledRows(ChalDetailFragment f, List<VodMovie>[] lists, RowPresenter rowPresenter,
                                     Presenter itemPresenter, String[] titles, ArrayList<HomeListRow> out) {
        for (int i = 0; i < lists.length; i++) {
            f.addListRow(lists[i], rowPresenter, itemPresenter, titles[i], out);
        }
    }

    /** A server kind ends with the bottom row: its kind browser and search. */
    public static void addExtraKindRows(ChalDetailFragment f, VodKind kind, RowPresenter rowPresenter,
                                        Presenter itemPresenter, ArrayList<HomeListRow> out) {
        if (f.serKind == null) return;
        // The row's single item is the kind itself, drawn by bottomPresenter in the shared
        // listPresenter whatever presenters were passed in.
        f.addListRow(Collections.singletonList(kind), f.listPresenter, f.bottomPresenter, null, out);
    }

    /** Runs on the loading thread once the rows are built: the empty text shows for no rows. */
    public static void onRowsBuilt(ChalDetailFragment f, ArrayObjectAdapter rows) {
        // Computed on the calling thread, so the posted runnable reads a fixed value.
        final boolean empty = rows.size() == 0;
        // newAdapter is written from the calling thread, before the posted view update runs.
        f.newAdapter = rows;
        f.handler.post(new Runnable() {
            @Override
            public void run() {
                // loadingView is null until onCreateView has run.
                if (f.loadingView == null) return;
                f.loadingView.setVisibility(View.GONE);
                // errorView serves as the empty text.
                f.errorView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** The grid shown now takes the rows just slid in. */
    public final void bindAdapter(ArrayObjectAdapter rows) {
        // A null argument keeps the rows already in newAdapter.
        if (rows != null) newAdapter = rows;
        rowState.ready = true;
    }

    /** Cancels a row load still running and hides the empty text. */
    public final void clearRows() {
        if (loadTask != null) {
            // loadTask is also set to null so later checks skip the disposed load.
            DisposableHelper.dispose(loadTask);
            loadTask = null;
        }
        errorView.setVisibility(View.GONE);
        // The loading view shows until onRowsBuilt hides it for the next rows.
        loadingView.setVisibility(View.VISIBLE);
    }

    public final void setMargin(int margin) {
        // Assumes currentGrid's parent gives it MarginLayoutParams; setting them again applies the
        // new margin on the next layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) currentGrid.getLayoutParams();
        params.topMargin = margin;
        currentGrid.setLayoutParams(params);
    }

    /**
     * The live kind's rows from the channel store: recently watched, favourites, then each channel
     * group.
     */
    public final void loadRow(boolean reset, int row) {
        Context context = getContext();
        ArrayObjectAdapter rows = new ArrayObjectAdapter(new RowPresenterSelector(0));
        ArrayList<HomeListRow> out = new ArrayList<>();
        // groups and entries are static maps in LiveData; either may be null, which leaves out its
        // rows.
        ArrayMap<String, ArrayList<Chal>> groups = LiveData.groups;
        // History and favourites are looked up by their localized titles, which also become the
        // row titles.
        String history = context.getString(R.string.hist_tv);
        String favourites = context.getString(R.string.sc_tv);
        if (groups != null) {
            addListRow(groups.get(history), listPresenter, historyChalPresenter, history, out);
            addListRow(groups.get(favourites), listPresenter, favoriteChalPresenter, favourites, out);
        }
        ArrayMap<String, ArrayList<Chal>> entries = LiveData.entries;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            // Every channel group gets a row titled by its key, in map order, drawn with the
            // favourite tile presenter.
            addListRow(entries.valueAt(i), listPresenter, favoriteChalPresenter, entries.keyAt(i), out);
        }
        rows.addAll(0, out);
        // Called here on the main thread, so the loading and empty views update on the handler's
        // next turn.
        onRowsBuilt(this, rows);
        // Without reset the grid keeps its adapter and only newAdapter changes. When the grid has
        // no adapter yet, the rows are always installed.
        if (reset || currentGrid.getAdapter() == null) {
            lastPosition = row;
            contentBridgeAdapter.setAdapter(rows);
            currentGrid.setAdapter(contentBridgeAdapter);
        }
    }

    /** Builds the selected kind's rows again. */
    public final void refreshList() {
        // Nothing to rebuild before a kind is selected or after the strip was cleared.
        if (selectedRow < 0 || selectedRow >= kindAdapter.size()) return;
        // Content layout type 4 is built at once by loadRow; other types go through RowTask,
        // posted on the strip as UiTask 16.
        if (((VodKind) kindAdapter.get(selectedRow)).getContentLayoutType() == 4) {
            loadRow(true, selectedRow);
        } else {
            lastPosition = selectedRow;
            kindGridView.post(new UiTask(new RowTask(this), 16));
        }
    }

    /**
     * The cache-updated broadcast: with reloadKinds the kind strip is built again (first run, or no
     * network), otherwise the selected kind's rows are.
     */
    public static void applyFirstRun(ChalDetailFragment f, boolean reloadKinds) {
        // rootView is null before the first onCreateView, and the broadcast is then ignored.
        if (f.rootView == null) return;
        if (reloadKinds) {
            // The strip and selectedRow are cleared first, so refreshList and select find no old
            // kinds until the new list arrives.
            f.kindAdapter.clear();
            f.selectedRow = -1;
            f.loadKinds();
        } else {
            f.refreshList();
        }
    }

    public final void crossFadeBackground(Drawable from, Drawable to) {
        if (rootView == null) return;
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{from, to});
        // With cross fade on, the old picture fades out while the new one fades in, instead of the
        // new one being drawn over it.
        transition.setCrossFadeEnabled(true);
        rootView.setBackground(transition);
        transition.startTransition(300);
        // TransitionEndTask action 6 is posted with the target drawable for when the 300 ms fade
        // ends.
        rootView.postDelayed(new tasks.TransitionEndTask(this, transition, to, 6), 300);
    }

    /** The background follows the selected movie's picture. */
    public final void updateBackground(VodMovie movie) {
        Context context = getContext();
        if (context == null || rootView == null) return;
        Drawable current = rootView.getBackground();
        // A fade needs a starting drawable, so a missing background starts from transparent.
        if (current == null) current = new ColorDrawable(Color.TRANSPARENT);
        if (bgTarget != null) {
            // Clearing the old target cancels its pending load, so an older, slower picture does
            // not replace a newer one.
            Glide.with(this).clear(bgTarget);
            bgTarget = null;
        }
        // The background image is preferred and the poster is the fallback; with neither, the
        // default gradient is faded in.
        String img = TextUtils.isEmpty(movie.getBgImg()) ? movie.getImg() : movie.getBgImg();
        if (TextUtils.isEmpty(img)) {
            crossFadeBackground(current, AppMain.getDefGradientBg(102));
            return;
        }
        // Values not starting with http are paths on the current VOD host, so the host is
        // prepended.
        String url = img.startsWith("http") ? img : HostUtil.Ins().getCurVodHost() + img;
        // The target is given the current drawable to fade from once the bitmap arrives.
        bgTarget = new KindHeaderGradientTarget(this, current);
        Glide.with(context).asBitmap().load(url).into(bgTarget);
    }

    // ----- channels

    /** A long press on a channel: play it, or remove it from favourites (fav) or history. */
    public final void showChal(Chal chal, boolean fav) {
        Context context = getContext();
        if (context == null || chal == null) return;
        // The dialog is built in code: the channel name, a play button and a remove button.
        Dialog dialog = new Dialog(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = AppUtils.dpToPx(16);
        box.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(context);
        name.setText(chal.getName());
        box.addView(name);
        Button play = new Button(context);
        play.setText(R.string.home_page_ex_chal_play);
        play.setOnClickListener(v -> {
            dialog.dismiss();
            playChal(chal);
        });
        box.addView(play);
        Button remove = new Button(context);
        // fav picks the remove text, and ChalRemoveListener gets the same flag to choose the list
        // the channel is removed from, along with the dialog.
        remove.setText(fav ? R.string.home_page_ex_chal_remove_fav : R.string.home_page_ex_chal_remove_his);
        remove.setOnClickListener(new ChalRemoveListener(this, fav, chal, dialog));
        box.addView(remove);
        dialog.setContentView(box);
        dialog.show();
        // Focus starts on play, so OK on a long-pressed channel plays it unless focus is moved
        // down.
        play.requestFocus();
    }

    /** Starts the live page on the channel; focus comes back to the view that had it. */
    public final void playChal(Chal chal) {
        // The channel is handed to the live page through LiveData.curChal, set before the page
        // starts.
        LiveData.curChal = chal;
        // The focused view is saved so updateFocus can return to it.
        lastFocusView = rootView.findFocus();
        AppUtils.startLive(getContext());
    }

    /** Back from the live page: focus returns to the selected kind or the last focused view. */
    public final void updateFocus() {
        // A saved view that is no longer attached, such as a recycled tile, cannot take focus, so
        // the strip is used instead.
        if (lastFocusView != null && lastFocusView.isAttachedToWindow()) {
            lastFocusView.requestFocus();
            return;
        }
        // max(0, ...) turns an unselected -1 into the first kind. A kind scrolled off screen has
        // no holder, and the whole grid takes focus.
        RecyclerView.ViewHolder holder = kindGridView.findViewHolderForAdapterPosition(Math.max(0, selectedRow));
        if (holder != null) {
            holder.itemView.requestFocus();
        } else {
            kindGridView.requestFocus();
        }
    }

    /** Drops the channel popup from the top, pushing the page down (PopupShowListener shows it). */
    public final void showChalPopup() {
        ArrayMap<String, ArrayList<Chal>> entries = LiveData.entries;
        // Nothing happens during an animation, when there are no channels, or when the popup is
        // already up.
        if (animating || entries == null || entries.isEmpty() || (popup != null && popup.popupWindow.isShowing())) {
            return;
        }
        ArrayList<Chal> chals = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // chals and names are filled in step, so popup position i names chals.get(i), which
        // ChalPopupListener depends on.
        for (int i = 0; i < entries.size(); i++) {
            for (Chal chal : entries.valueAt(i)) {
                chals.add(chal);
                names.add(chal.getName());
            }
        }
        popup = new ListPopup(getContext(), new ChalPopupListener(this, chals));
        popup.setItems(names);
        lastFocusView = rootView.findFocus();
        animating = true;
        // The rows and title are hidden while the strip, title and header slide down by the
        // popup's height over 300 ms.
        primaryView.setVisibility(View.INVISIBLE);
        secondaryView.setVisibility(View.INVISIBLE);
        float down = popup.getHeight();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(contentView, "translationY", 0, down),
                ObjectAnimator.ofFloat(titleView, "translationY", 0, down),
                ObjectAnimator.ofFloat(headerView, "translationY", 0, down));
        set.setDuration(300L);
        // PopupShowListener runs when the slide ends.
        set.addListener(new PopupShowListener(this));
        set.start();
    }

    /** DOWN in the popup closes it. */
    public final void onPopupDownKey() {
        closePopup();
    }

    public final void closePopup() {
        // With no popup showing this does nothing, so a repeated DOWN key has no further effect.
        if (popup == null || !popup.popupWindow.isShowing()) return;
        // animating is set before the close runs, which blocks showChalPopup until it is cleared.
        animating = true;
        // ViewActionRunnable action 4 is posted on the root view and action 0 on the saved focus
        // view.
        rootView.post(new ViewActionRunnable(this, 4));
        if (lastFocusView != null) lastFocusView.post(new ViewActionRunnable(this, 0));
    }

    /** UP on the kind strip drops the channel popup. */
    public static final class KindKeyListener implements OnAdapterItemListener {
        public final ChalDetailFragment fragment;

        public KindKeyListener(ChalDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onItemSelected(View view, int position) {
        }

        @Override
        public void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
            // Only DPAD_UP on a kind tile reacts here; tile selection is handled by KindSelector.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) fragment.showChalPopup();
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    }

    /**
     * The rows' items: a movie opens its details, a sub-kind the kind browser, a channel the live
     * page; the bottom row's buttons go back to the top or open the kind browser. Selecting a movie
     * changes the background.
     */
    public static final class RowClickListener implements OnItemViewClickedListener, OnItemViewSelectedListener,
            View.OnClickListener {
        public final ChalDetailFragment fragment;

        public RowClickListener(ChalDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The clicked tile is remembered so focus returns there after the opened page.
            if (itemViewHolder != null) fragment.lastFocusView = itemViewHolder.view;
            // The host activity is cast to BaseActivity.
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            if (item instanceof VodMovie) {
                activity.changeFragmentAnim(new MovieDetailsPage((VodMovie) item));
            } else if (item instanceof Chal) {
                fragment.playChal((Chal) item);
            } else if (item instanceof VodKind && fragment.serKind != null) {
                activity.changeFragmentAnim(new MoviesFragment(fragment.serKind, (VodKind) item));
            }
        }

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only movies change the background; selecting channels or kinds leaves it as it is.
            if (item instanceof VodMovie) fragment.updateBackground((VodMovie) item);
        }

        @Override
        public void onClick(View v) {
            fragment.lastFocusView = v;
            // The bottom row's buttons are told apart by their index in their parent. The first
            // goes to the top, and any other opens the kind browser with no sub-kind.
            if (((ViewGroup) v.getParent()).indexOfChild(v) == 0) {
                // back to the top: the first row and the kind strip
                fragment.currentGrid.setSelectedPosition(0);
                fragment.updateFocus();
            } else if (fragment.serKind != null) {
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(fragment.serKind, null));
            }
        }
    }
}
