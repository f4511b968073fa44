/*
 * Runs a TV movie-browsing page with four parts: a list of areas, a list of kinds, an optional
 * stack of filter rows, and a five-column poster grid. Picking an area reloads the kind list and
 * the filter rows through background observables. Picking a kind or a filter option rebuilds
 * filterParams and calls loadMovies, which runs MovieScanner on an io thread and fills
 * movieAdapter on the main thread. The selection indexes, filterParams and five LambdaObserver
 * fields are shared state; each observer is disposed before it is replaced, and all five are
 * disposed in onPageDestroy. The d-pad handlers move focus between the parts, and pressing down
 * near the last row loads the next page.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import act.ActManager;
import app.ui.UiTask;
import app.ui.presenter.FocusChangeHandler;
import app.ui.presenter.KindFilterAdapter;
import app.ui.presenter.KindPresenter3;
import app.ui.presenter.MenuItemPresenter;
import app.ui.presenter.MenuPresenter;
import app.ui.presenter.MoviePresenter2;
import app.ui.presenter.RowPresenterSelector;
import app.ui.presenter.ScreenPresenter;
import base.BaseFragment;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import nav.FragmentNavigator;
import app.query.QueryKeyHelper;
import io.reactivex.internal.disposables.DisposableHelper;
import app.ui.focus.EdgeHandler;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import scan.MovieScanner;
import io.reactivex.schedulers.Schedulers;
import app.util.AppUtils;
import androidx.leanback.system.Settings;
import tasks.TransitionEndTask;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.models.vod.base.BaseActivity;
import com.owen.widget.TvHorizontalScrollView;
import com.utils.AppMain;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.ViewHolderHelper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 影视Fragment
 */
public final class MoviesFragment extends BaseFragment {
    public static final int INITIAL_VALUE;
    public TvHorizontalScrollView scrollView;
    public LinearLayout searchButton;
    public LinearLayout filterButton;
    public VerticalGridView firstList;
    public VerticalGridView secondList;
    public TextView currentAreaName;
    public LinearLayout leftMenu;
    public VerticalGridView classList;
    public VerticalGridView videoList;
    public LVCircularRing leftSpinner;
    public LVCircularRing rightSpinner;
    public RelativeLayout resultsLayout;
    public TextView resultsText;
    public TextView videoCountText;
    public ArrayObjectAdapter areaAdapter;
    public ArrayObjectAdapter kindAdapter;
    public ArrayObjectAdapter classRows;
    public ArrayObjectAdapter movieAdapter;
    public ItemBridgeAdapter areaBridge;
    public ItemBridgeAdapter kindBridge;
    public ItemBridgeAdapter classBridge;
    public KindPresenter3 areaPresenter;
    public KindFilterAdapter kindPresenter;
    public ScreenPresenter classPresenter;
    public MenuItemPresenter subKindPresenter;
    /**
     * Bridge adapter of the poster grid: onCreateView gives it the shadow wrapper and focus zoom,
     * and loadMovies attaches it to videoList or detaches it.
     */
    public MoviePresenter2.SelectionCallback videoAdapter;
    public MoviePresenter2 videoPresenter;
    public ImageView backgroundImage;
    public MoviesFragment.PosterSelectedListener posterSelectedListener;
    public MoviesFragment.AreaItemListener areaListener;
    public MoviesFragment.KindItemListener kindListener;
    public MoviesFragment.SearchFilterClickListener buttonClickListener;
    public MoviesFragment.SearchFilterKeyListener buttonKeyListener;
    public AtomicInteger loadCounter;
    public VodKind areaKind;
    public VodKind subKind;
    public View lastClickedView;
    /**
     * Index into areaAdapter, or -1 before any area is selected; used to tag clicked movies and to
     * scroll the area list back into place.
     */
    public AtomicInteger selectedAreaIndex;
    /**
     * Index into kindAdapter, or -1 for filter mode, where the query comes from selectedKinds
     * instead of subKind.
     */
    public AtomicInteger selectedKindIndex;
    /**
     * Maps a filter row index to the chosen position in that row; a row never stored reads as 0
     * through SparseIntArray.get.
     */
    public SparseIntArray selectedPositions;
    /**
     * The chosen VodKind for each filter row, keyed by row index; loadMovies reads keys 0 to
     * size-1 when it builds a query in filter mode.
     */
    public SparseArray<VodKind> selectedKinds;
    public QueryKeyHelper filterParams;
    /**
     * Despite its name, this holds the number of five-item grid rows for the current totalCount.
     * The DOWN key handler compares it with the focused row to decide when to fetch the next page.
     */
    public AtomicInteger totalPages;
    public View focusedKindView;
    /**
     * Set to true just before focus is sent to the filter button from the grid's left edge or from
     * the search button.
     */
    public boolean searchFocusPending;
    /**
     * Glide target that is loading the current poster background; it is cleared before each new
     * load so that an older image cannot land later.
     */
    public HeaderGradientTarget backgroundTarget;
    /**
     * Created on first use for movies with no image; each fade uses a fresh copy made from its
     * constant state.
     */
    public GradientDrawable defaultBackground;
    public LambdaObserver pendingTask;
    public int pendingPosition;
    public LambdaObserver uiNameTask;
    public LambdaObserver subKindLoadTask;
    public LambdaObserver adapterLoadTask;
    public LambdaObserver movieLoadTask;
    public boolean needsReload;
    public EdgeHandler focusHelper;
    /**
     * True between onPageStop and onResume; the area and kind selection listeners ignore events
     * while it is set.
     */
    public boolean paused;
    /**
     * True when the constructor's subKind is null or has an empty name; resetKindSelection then
     * reloads right away instead of waiting for filter rows.
     */
    public final boolean noSubKind;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Both selection indexes start at -1, meaning nothing has been picked. loadCounter and
     * totalPages start at 0.
     */
    public MoviesFragment(VodKind areaKind, VodKind subKind) {
        this.loadCounter = new AtomicInteger(0);
        this.selectedAreaIndex = new AtomicInteger(-1);
        this.selectedKindIndex = new AtomicInteger(-1);
        this.selectedPositions = new SparseIntArray();
        this.selectedKinds = new SparseArray();
        this.totalPages = new AtomicInteger(0);
        this.searchFocusPending = false;
        this.pendingPosition = -1;
        this.needsReload = false;
        this.areaKind = areaKind;
        this.subKind = subKind;
        this.noSubKind = subKind == null || subKind.getName().isEmpty();
    }

    /**
     * Reloads the filter rows for the current area. Any earlier load is disposed first, so only
     * the newest area's KindListLoader result reaches AdapterBinder on the main thread.
     */
    public static void loadKindList(MoviesFragment fragment) {
        if (fragment.adapterLoadTask != null) {
            DisposableHelper.dispose(fragment.adapterLoadTask);
            fragment.adapterLoadTask = null;
        }

        // Detaches the filter rows right away, so rows from the previous area are not shown while
        // the new list loads on the io thread.
        fragment.classList.setAdapter(null);
        // Errors go to RxJava's default error consumer, so a failed load leaves classList without
        // an adapter.
        LambdaObserver observer = new LambdaObserver<>(new AdapterBinder(fragment), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        new ObservableCreate<>(new KindListLoader(fragment))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        fragment.adapterLoadTask = observer;
    }

    /**
     * loadMovies shows at most one spinner at a time, so this stops whichever one is visible,
     * checking the left spinner first. If neither is visible, it does nothing.
     */
    public static void hideSpinners(MoviesFragment fragment) {
        if (fragment.leftSpinner.getVisibility() == View.VISIBLE) {
            fragment.leftSpinner.stopAnim();
            fragment.leftSpinner.setVisibility(View.GONE);
        } else if (fragment.rightSpinner.getVisibility() == View.VISIBLE) {
            fragment.rightSpinner.stopAnim();
            fragment.rightSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Builds every presenter, adapter and listener once per fragment instance, before any view
        // exists. onCreateView can then reuse them when the view is rebuilt.
        super.onCreate(savedInstanceState);
        Context context = this.getContext();
        this.focusHelper = new EdgeHandler(12);
        this.areaPresenter = new KindPresenter3(context);
        this.areaAdapter = new ArrayObjectAdapter(this.areaPresenter);
        this.areaBridge = new ItemBridgeAdapter(this.areaAdapter);
        this.kindPresenter = new KindFilterAdapter(context);
        this.classPresenter = new ScreenPresenter(context);
        // The kind list gets its presenter from a RowPresenterSelector rather than from
        // kindPresenter directly.
        this.kindAdapter = new ArrayObjectAdapter(new RowPresenterSelector(1));
        this.kindBridge = new ItemBridgeAdapter(this.kindAdapter);
        MenuPresenter menuPresenter = new MenuPresenter(context);
        this.classRows = new ArrayObjectAdapter(menuPresenter);
        this.classBridge = new ItemBridgeAdapter(this.classRows);
        this.subKindPresenter = new MenuItemPresenter(context);
        this.videoPresenter = new MoviePresenter2(context);
        this.movieAdapter = new ArrayObjectAdapter(this.videoPresenter);
        this.videoAdapter = new MoviePresenter2.SelectionCallback(this.videoPresenter);
        this.videoAdapter.setAdapter(this.movieAdapter);
        this.videoPresenter.addListener(new MoviesFragment.VideoItemListener(this));
        this.posterSelectedListener = new MoviesFragment.PosterSelectedListener(this);
        MoviesFragment.SubKindItemListener subKindListener = new MoviesFragment.SubKindItemListener(this);
        this.subKindPresenter.addListener(subKindListener);
        this.areaListener = new MoviesFragment.AreaItemListener(this);
        this.kindListener = new MoviesFragment.KindItemListener(this);
        this.areaPresenter.addListener(this.areaListener);
        this.kindPresenter.addListener(this.kindListener);
        // The kind list and the filter screen presenter share one KindItemListener, so selecting
        // in either one runs the same kind-selection path.
        this.classPresenter.addListener(this.kindListener);
        this.buttonKeyListener = new MoviesFragment.SearchFilterKeyListener(this);
        this.buttonClickListener = new MoviesFragment.SearchFilterClickListener(this);
        this.filterParams = new QueryKeyHelper();
        // Must run after filterParams is created. It reads an integer resource, which is available
        // once the fragment is attached.
        this.resetFilterParams();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root view is cached, so the lookups, styling and listener wiring in this
        // block happen only on the first call. The code after the block runs on every call.
        if (this.rootView == null) {
            this.rootView = (ViewGroup)inflater.inflate(com.timi.tv.s703.mkcp.R.layout.movies_page_layout, container, false);
            this.scrollView = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_scrollView);
            this.searchButton = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_search);
            this.filterButton = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_filter);
            this.firstList = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_first_list);
            this.secondList = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_second_list);
            this.currentAreaName = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_current_first_name);
            this.leftMenu = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_left_menu);
            this.classList = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_lean_menu);
            this.videoList = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_lean_video_list);
            this.leftSpinner = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_spin);
            this.rightSpinner = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_class_spin);
            this.resultsLayout = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_screen_results_root);
            this.resultsText = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_screen_results);
            this.videoCountText = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_video_num);
            this.backgroundImage = this.rootView.findViewById(com.timi.tv.s703.mkcp.R.id.movies_page_layout_bg_v);
            Resources resources = this.getResources();
            this.leftSpinner.setViewColor(resources.getColor(com.timi.tv.s703.mkcp.R.color.movies_page_kind_item_f_text_color));
            this.rightSpinner.setViewColor(resources.getColor(com.timi.tv.s703.mkcp.R.color.movies_page_kind_item_f_text_color));
            this.classList.setVerticalSpacing((int)resources.getDimension(com.timi.tv.s703.mkcp.R.dimen.movies_page_lean_menu_vertical_spacing));
            this.firstList.setVerticalSpacing((int)resources.getDimension(com.timi.tv.s703.mkcp.R.dimen.movies_page_layout_first_list_vertical_spacing));
            // Five columns per row; the /5 and %5 arithmetic in the key handler and in the row
            // count after a load depends on this value.
            this.videoList.setNumColumns(5);
            this.videoList.setVerticalSpacing((int)resources.getDimension(com.timi.tv.s703.mkcp.R.dimen.movies_page_video_item_vertical_spacing));

            // 视频列表的阴影与焦点放大效果只初始化一次
            MoviePresenter2 presenter = this.videoPresenter;
            VerticalGridView gridView = this.videoList;
            ItemBridgeAdapter bridgeAdapter = this.videoAdapter;
            // The initialized flag guards the shadow and focus-zoom setup so that it is applied
            // only once per presenter, even if the view is inflated again.
            if (!presenter.initialized) {
                presenter.initialized = true;
                Context context = gridView.getContext();
                if (presenter.shadowOverlayHelper == null) {
                    ShadowOverlayHelper helper = new ShadowOverlayHelper.Builder()
                            .needsOverlay(presenter.useFocusDimmer)
                            .needsRoundedCorner(presenter.roundedCornersEnabled)
                            .needsShadow(presenter.shadowEnabled)
                            .preferZOrder(!Settings.getInstance(context).preferStaticShadows())
                            .keepForegroundDrawable(false)
                            .options(ShadowOverlayHelper.Options.DEFAULT)
                            .build(context);
                    presenter.shadowOverlayHelper = helper;
                    // The wrapper is created only when the helper needs one. Otherwise
                    // shadowOverlayWrapper stays as it was and that value is passed to setWrapper.
                    if (helper.needsWrapper()) {
                        presenter.shadowOverlayWrapper = new ItemBridgeAdapterShadowOverlayWrapper(helper);
                    }
                }
                bridgeAdapter.setWrapper(presenter.shadowOverlayWrapper);
                presenter.shadowOverlayHelper.prepareParentForShadow(gridView);
                // 3: 动态阴影
                gridView.setFocusDrawingOrderEnabled(presenter.shadowOverlayHelper.getShadowType() != ShadowOverlayHelper.SHADOW_DYNAMIC);
                // Applies the presenter's zoom factor and dimmer setting as the grid items' focus
                // highlight.
                FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, presenter.focusZoomFactor, presenter.useFocusDimmer);
            }

            this.searchButton.setOnClickListener(this.buttonClickListener);
            this.searchButton.setOnKeyListener(this.buttonKeyListener);
            this.filterButton.setOnClickListener(this.buttonClickListener);
            this.filterButton.setOnKeyListener(this.buttonKeyListener);
            this.filterButton.setOnFocusChangeListener(new FocusChangeHandler(this, 2));
            this.rootView.setBackground(AppMain.getDefGradientBg(102));
            // Posted so that the default focus is requested after the first layout pass.
            this.scrollView.post(new DefaultFocusRunnable(this, 0));
            this.videoList.addOnChildViewHolderSelectedListener(this.posterSelectedListener);
        }

        // Runs on every view creation, including a return from the details page, so the header
        // always shows the current area.
        this.currentAreaName.setText(this.areaKind.getUiName());
        if (this.uiNameTask != null) {
            DisposableHelper.dispose(this.uiNameTask);
            this.uiNameTask = null;
        }

        // Any earlier title task is disposed before a new one starts, so two KindSelectionLoader
        // runs cannot both deliver results.
        LambdaObserver observer = new LambdaObserver<>(new KindListConsumer(this), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        // The 150 ms debounce passes only the last value emitted inside that window to
        // KindListConsumer.
        new ObservableCreate<>(new KindSelectionLoader(this)).debounce(150L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        this.uiNameTask = observer;
        Objects.toString(this.lastClickedView);
        // lastClickedView is set when a poster, the search button or the filter button is clicked.
        // Returning to this page posts a focus restore to that view.
        View lastView = this.lastClickedView;
        if (lastView != null) {
            lastView.post(new DefaultFocusRunnable(this, 1));
        }

        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-enables the selection listeners that onPageStop switched off.
        this.paused = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onPageStop() {
        this.paused = true;
    }

    @Override
    public final void onPageDestroy() {
        // Unregisters from the navigator and disposes all five observers, so no pending load can
        // call back into views that have been torn down.
        FragmentNavigator.getInstance().unregister(this);
        if (this.uiNameTask != null) {
            DisposableHelper.dispose(this.uiNameTask);
            this.uiNameTask = null;
        }

        if (this.subKindLoadTask != null) {
            DisposableHelper.dispose(this.subKindLoadTask);
            this.subKindLoadTask = null;
        }

        if (this.adapterLoadTask != null) {
            DisposableHelper.dispose(this.adapterLoadTask);
            this.adapterLoadTask = null;
        }

        this.cancelMovieLoad();
        this.cancelPendingTask();
    }

    /**
     * Switches to filter mode: clears the kind selection, returns the chosen kind and its view to
     * status 2, and shows the filter rows in place of the results bar.
     */
    public final void resetKindSelection() {
        this.selectedKindIndex.set(-1);
        if (this.subKind != null) {
            this.subKind.setStatus(2);
        }

        if (this.focusedKindView != null) {
            ViewHolderHelper.changeKindStatusForViewTag(this.focusedKindView, 2);

            KindFilterAdapter.KindItemHolder holder = (KindFilterAdapter.KindItemHolder) this.focusedKindView.getTag();
            if (holder != null) {
                // The holder stored as the view's tag also gets its colour updated, so the visual
                // state matches the new status.
                holder.applyStatusColor(2, this.kindPresenter);
            }
        }

        this.resultsLayout.setVisibility(View.GONE);
        this.classList.setVisibility(View.VISIBLE);
        // Loads at once when there is no constructor sub-kind or when filter rows already have
        // choices; otherwise it only sets needsReload.
        if (this.noSubKind || this.selectedKinds.size() != 0) {
            this.loadMovies(true);
            return;
        }

        this.needsReload = true;
    }

    /**
     * Cancels any running load, then shows a spinner and builds and runs the query. With resetGrid
     * true it rebuilds filterParams and replaces the grid; with false it reuses filterParams as
     * set by the caller (for example, a new pageNo) and appends the results.
     */
    public final void loadMovies(final boolean resetGrid) {
        this.cancelMovieLoad();
        this.cancelPendingTask();
        // The spinner goes on the side away from which the scroll view still has content. If it
        // can scroll left, the left spinner shows; if it can only scroll right, the right one
        // shows.
        if (this.scrollView.canScrollHorizontally(-1)) {
            if (this.leftSpinner.getVisibility() != View.VISIBLE) {
                this.leftSpinner.setVisibility(View.VISIBLE);
                this.leftSpinner.startAnim();
            }

            if (this.rightSpinner.getVisibility() == View.VISIBLE) {
                this.rightSpinner.setVisibility(View.GONE);
            }
        } else if (this.scrollView.canScrollHorizontally(1)) {
            if (this.rightSpinner.getVisibility() != View.VISIBLE) {
                this.rightSpinner.setVisibility(View.VISIBLE);
                this.rightSpinner.startAnim();
            }

            if (this.leftSpinner.getVisibility() == View.VISIBLE) {
                this.leftSpinner.setVisibility(View.GONE);
            }
        }

        if (resetGrid) {
            // The grid is detached while the query runs and is attached again in onLoaded once the
            // new items are in place.
            this.videoList.setAdapter(null);
            this.cancelPendingTask();
            this.resultsText.setText("");
            this.videoCountText.setText("");
            // The title load is tracked as pendingTask, so a later call or onPageDestroy can
            // cancel it through cancelPendingTask.
            LambdaObserver titleObserver = new LambdaObserver<>(new KindTitleLoader(this), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            new ObservableCreate<>(new KindTitleLoader(this))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(titleObserver);
            this.pendingTask = titleObserver;
        }

        ObservableOnSubscribe<QueryKeyHelper> source = new ObservableOnSubscribe<QueryKeyHelper>() {
            @Override
            public final void subscribe(ObservableEmitter<QueryKeyHelper> emitter) {
                // Runs on the io thread. On a reset, filterParams is rebuilt from scratch; for a
                // next-page load, the current params go out unchanged.
                if (resetGrid) {
                    // 粤语映射到语言字段
                    if (MoviesFragment.this.areaKind.getName().equals("粤语")) {
                        MoviesFragment.this.areaKind.setJsonFieldName("vod_language");
                        MoviesFragment.this.areaKind.setJsonFieldValue("粤语");
                    }

                    MoviesFragment.this.resetFilterParams();
                    int kindIndex = MoviesFragment.this.selectedKindIndex.get();
                    // In filter mode, each chosen row whose kind is not isNoWithChild adds its
                    // field/value pair and its group params.
                    if (kindIndex == -1) {
                        int count = MoviesFragment.this.selectedKinds.size();
                        for(int i = 0; i < count; ++i) {
                            VodKind kind = MoviesFragment.this.selectedKinds.get(i);
                            if (!kind.isNoWithChild()) {
                                MoviesFragment.this.filterParams.put(kind.getJsonFieldName(), kind.getJsonFieldValue());
                                kind.restoreGroupParamsToCfg(MoviesFragment.this.filterParams);
                            }
                        }
                    } else if (!TextUtils.isEmpty(MoviesFragment.this.subKind.getJsonFieldName()) && !TextUtils.isEmpty(MoviesFragment.this.subKind.getJsonFieldValue())) {
                        MoviesFragment.this.filterParams.put(MoviesFragment.this.subKind.getJsonFieldName(), MoviesFragment.this.subKind.getJsonFieldValue());
                        MoviesFragment.this.subKind.restoreGroupParamsToCfg(MoviesFragment.this.filterParams);
                    }

                    // An isNoWithChild area adds its own field only when no type_class value was
                    // put by the kinds above. Any other area always adds its field.
                    if (MoviesFragment.this.areaKind.isNoWithChild()) {
                        boolean hasTypeClass = false;
                        List<String> typeClass = MoviesFragment.this.filterParams.params.get("type_class");
                        if (typeClass != null && typeClass.size() > 0) {
                            hasTypeClass = true;
                        }

                        if (!hasTypeClass) {
                            MoviesFragment.this.filterParams.put(MoviesFragment.this.areaKind.getJsonFieldName(), MoviesFragment.this.areaKind.getJsonFieldValue());
                        }
                    } else {
                        MoviesFragment.this.filterParams.put(MoviesFragment.this.areaKind.getJsonFieldName(), MoviesFragment.this.areaKind.getJsonFieldValue());
                    }

                    MoviesFragment.this.areaKind.restoreGroupParamsToCfg(MoviesFragment.this.filterParams);
                }

                QueryKeyHelper params = MoviesFragment.this.filterParams;
                // Emits the params once; the map below turns them into a movie list by running
                // MovieScanner on the same io thread.
                emitter.onNext(params);
            }
        };
        Consumer onLoaded = new Consumer() {
            @Override
            public final void accept(Object value) {
                // Runs on the main thread. A reset replaces the contents and attaches the grid
                // adapter again; a next-page load appends at the end.
                List movies = (List) value;
                if (resetGrid) {
                    MoviesFragment.this.movieAdapter.clear();
                    MoviesFragment.this.movieAdapter.addAll(0, movies);
                    MoviesFragment.this.videoList.setAdapter(MoviesFragment.this.videoAdapter);
                } else {
                    MoviesFragment.this.movieAdapter.addAll(MoviesFragment.this.movieAdapter.size(), movies);
                }

                // 每行5个，计算总行数
                int totalCount = MoviesFragment.this.filterParams.totalCount;
                // Counts rows rounded up, using the totalCount that filterParams holds after the
                // scan. For example, totalCount 23 gives 23/5 = 4 with remainder 3, so 5 rows.
                MoviesFragment.this.totalPages.set(totalCount / 5);
                if (totalCount % 5 != 0) {
                    MoviesFragment.this.totalPages.addAndGet(1);
                }

                MoviesFragment.hideSpinners(MoviesFragment.this);
                // Disposes and clears movieLoadTask once results arrive, so the DOWN key handler
                // no longer sees a load in progress and can ask for the next page.
                MoviesFragment.this.cancelMovieLoad();
            }
        };
        Consumer onError = new Consumer() {
            @Override
            public final void accept(Object value) {
                // On failure, only the spinner and the task are cleaned up; the grid keeps
                // whatever state loadMovies left it in.
                MoviesFragment.hideSpinners(MoviesFragment.this);
                MoviesFragment.this.cancelMovieLoad();
            }
        };
        LambdaObserver observer = new LambdaObserver<>(onLoaded, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        new ObservableCreate<>(source).map(new Function() {
            @Override
            public final Object apply(Object value) throws Exception {
                QueryKeyHelper params = (QueryKeyHelper) value;
                return MovieScanner.getInstance().scanMovies(ActManager.current(), MoviesFragment.this.getContext(), params);
            }
        }).subscribeOn(Schedulers.io()).debounce(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        this.movieLoadTask = observer;
    }

    public final void resetFilterParams() {
        // Restores the fixed query settings after reset(); pageSize comes from the page-size
        // integer resource, and pageStart goes back to 0.
        this.filterParams.reset();
        this.filterParams.code = "1-1-33";
        this.filterParams.pageTag = "MoviesPage";
        this.filterParams.enabled = true;
        this.filterParams.sortMode = 3;
        this.filterParams.pageSize = this.getResources().getInteger(com.timi.tv.s703.mkcp.R.integer.video_item_count_in_page);
        this.filterParams.pageStart = 0;
    }

    /**
     * Fades the background from the old drawable to the new one over 300 ms. A TransitionEndTask
     * is posted to run when the fade ends.
     */
    public final void crossFadeBackground(Drawable from, Drawable to) {
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{from, to});
        transition.setCrossFadeEnabled(true);
        this.backgroundImage.setImageDrawable(transition);
        transition.startTransition(300);
        this.backgroundImage.postDelayed(new TransitionEndTask(this, transition, to, 3), 300L);
    }

    /**
     * Calling this twice is harmless: the null check skips disposal once the field has been
     * cleared.
     */
    public final void cancelMovieLoad() {
        if (this.movieLoadTask != null) {
            DisposableHelper.dispose(this.movieLoadTask);
            this.movieLoadTask = null;
        }
    }

    public final void cancelPendingTask() {
        if (this.pendingTask != null) {
            DisposableHelper.dispose(this.pendingTask);
            this.pendingTask = null;
        }
    }

    /**
     * Changes the page background to match the selected poster and updates the position counter.
     */
    public static final class PosterSelectedListener extends OnChildViewHolderSelectedListener {
        public MoviesFragment fragment;

        public PosterSelectedListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            if (this.fragment != null) {
                // Positions outside the adapter are skipped, but the counter below is still
                // updated.
                if (position >= 0 && position < this.fragment.movieAdapter.size()) {
                    Object item = this.fragment.movieAdapter.get(position);
                    if (item instanceof VodMovie) {
                        VodMovie movie = (VodMovie)item;
                        MoviesFragment owner = this.fragment;
                        Context context = owner.getContext();
                        if (context != null) {
                            Drawable current = owner.backgroundImage.getDrawable();
                            // A transparent layer stands in when the image view is empty, so the
                            // fade always has a first layer to start from.
                            if (current == null) {
                                current = new ColorDrawable(Color.TRANSPARENT);
                            }

                            if (owner.backgroundTarget != null) {
                                Glide.with(owner).clear(owner.backgroundTarget);
                                owner.backgroundTarget = null;
                            }

                            owner.backgroundImage.setVisibility(View.VISIBLE);
                            if (movie != null && !TextUtils.isEmpty(movie.getImg())) {
                                String img = movie.getImg();
                                String url = img;
                                // Image paths that do not start with "http" are treated as
                                // relative and get the current host prepended.
                                if (!img.startsWith("http")) {
                                    url = HostUtil.Ins().getCurVodHost() + img;
                                }

                                // The current drawable goes to the target as its starting layer,
                                // so the loaded poster can fade in from what is shown now.
                                owner.backgroundTarget = new HeaderGradientTarget(owner, current);
                                RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url);
                                request.into(owner.backgroundTarget);
                            } else {
                                // Movies with no image fade to the default gradient instead of
                                // loading anything.
                                if (owner.defaultBackground == null) {
                                    owner.defaultBackground = AppMain.getDefGradientBg(102);
                                }

                                GradientDrawable background = owner.defaultBackground;
                                owner.crossFadeBackground(current, background.getConstantState().newDrawable());
                            }
                        }
                    }
                }

                TextView countText = this.fragment.videoCountText;
                StringBuilder builder = new StringBuilder();
                // Shows the one-based position over pageCount; for example, position 0 with
                // pageCount 40 reads "1/40".
                builder.append(position + 1);
                builder.append("/");
                builder.append(this.fragment.filterParams.pageCount);
                countText.setText(builder.toString());
            }
        }
    }

    public static final class VideoItemListener implements OnAdapterItemListener {
        public MoviesFragment fragment;

        public VideoItemListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (this.fragment != null) {
                // The item is cast to VodMovie without a check, so this relies on the grid holding
                // only movies.
                VodMovie movie = (VodMovie)this.fragment.movieAdapter.get(position);
                int areaIndex = this.fragment.selectedAreaIndex.get();
                if (areaIndex >= 0 && areaIndex < this.fragment.areaAdapter.size()) {
                    // Tags the movie with the current area's name, but only when selectedAreaIndex
                    // points inside areaAdapter.
                    movie.addReMark(((VodKind)this.fragment.areaAdapter.get(areaIndex)).getName());
                }

                ((BaseActivity)this.fragment.getActivity()).changeFragmentAnim(new MovieDetailsPage(movie));
                // Stores the grid as the view to refocus when onCreateView runs on return from the
                // details page.
                this.fragment.lastClickedView = this.fragment.videoList;
            }
        }

        @Override
        public final void onItemSelected(View view, int position) {
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
            // 网格每行5个
            int row = position / 5;
            if (this.fragment != null) {
                switch(keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // From the first row, UP goes to the last filter row's inner grid in
                        // filter mode, or to the filter button otherwise. keyHandled marks the key
                        // as dealt with here.
                        if (position < 5) {
                            this.fragment.videoPresenter.keyHandled = true;
                            if (this.fragment.selectedKindIndex.get() == -1) {
                                int count = this.fragment.classList.getLayoutManager().getItemCount();
                                if (count > 0) {
                                    // The focus request is posted on the row's inner grid, so it
                                    // runs after the current key event.
                                    ItemBridgeAdapter.ViewHolder holder = (ItemBridgeAdapter.ViewHolder)this.fragment.classList.findViewHolderForAdapterPosition(count - 1);
                                    if (holder != null) {
                                        MenuPresenter.MenuHolder menuHolder = (MenuPresenter.MenuHolder)holder.getViewHolder();
                                        menuHolder.gridView.post(new RequestFocusRunnable(menuHolder, 1));
                                    }
                                }
                            } else {
                                this.fragment.filterButton.requestFocus();
                            }
                        }

                        // In the first two rows, the results bar is hidden again, and in filter
                        // mode the filter rows come back.
                        if (row <= 1) {
                            this.fragment.resultsLayout.setVisibility(View.GONE);
                            if (this.fragment.selectedKindIndex.get() == -1) {
                                this.fragment.classList.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // For positions 0 to 5, DOWN hides the filter rows and shows the results
                        // bar instead.
                        if (position <= 5) {
                            this.fragment.classList.setVisibility(View.GONE);
                            this.fragment.resultsLayout.setVisibility(View.VISIBLE);
                        } else {
                            boolean loading = false;
                            // A non-disposed movieLoadTask means a load is still running, so no
                            // further page is requested.
                            if (this.fragment.movieLoadTask != null && !this.fragment.movieLoadTask.isDisposed()) {
                                loading = true;
                            }

                            if (!loading) {
                                MoviesFragment owner = this.fragment;
                                int pageNo = owner.filterParams.pageNo;
                                Objects.toString(owner.totalPages);
                                // 接近末行时加载下一页
                                if (this.fragment.totalPages.get() - row <= 1) {
                                    int nextPage = pageNo + 1;
                                    owner = this.fragment;
                                    // Past maxPage nothing more is loaded, and the edge handler
                                    // gets the key instead.
                                    if (nextPage <= owner.filterParams.maxPage) {
                                        owner.filterParams.pageNo = nextPage;
                                        owner.loadMovies(false);
                                        break;
                                    }

                                    owner.focusHelper.handleBottom(view);
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Column 0, the left edge. Key handling in the scroll view is switched off
                        // and focus is moved by hand.
                        if (position % 5 == 0) {
                            this.fragment.selectedKindIndex.get();
                            this.fragment.scrollView.setIgoreKeyEvent(true);
                            this.fragment.videoPresenter.keyHandled = true;
                            if (this.fragment.selectedKindIndex.get() == -1) {
                                this.fragment.searchFocusPending = true;
                                this.fragment.filterButton.requestFocus();
                            } else if (this.fragment.areaKind.getArea().isEmpty()) {
                                this.fragment.filterButton.requestFocus();
                            } else {
                                View kindView = this.fragment.focusedKindView;
                                if (kindView != null) {
                                    VodKind kind = (VodKind)kindView.getTag(com.timi.tv.s703.mkcp.R.id.vh_data);
                                    if (kind != null) {
                                        kind.setStatus(2);
                                    }

                                    // Returns the remembered kind view to status 2 before posting
                                    // UiTask 22 on the grid item.
                                    view.post(new UiTask(this, 22));
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if ((position + 1) % 5 == 0) {
                            // On the last column, RIGHT goes to the edge handler.
                            this.fragment.focusHelper.handleEdge(view);
                        }
                        break;
                    default:
                        break;
                }

            }
        }

        @Override
        public final void onItemLongClick(View view, int position) {
        }
    }

    public static final class SubKindItemListener implements OnAdapterItemListener {
        public MoviesFragment fragment;

        public SubKindItemListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (this.fragment != null) {
                // Handles a click on a filter row option. The selected row of classList says which
                // row was clicked.
                int row = this.fragment.classList.getSelectedPosition();
                if (row < 0) {
                    return;
                }

                ArrayObjectAdapter rowAdapter = (ArrayObjectAdapter)this.fragment.classRows.get(row);
                // An unset row reads as position 0, so its first item is the one reset to status
                // 2.
                int previous = this.fragment.selectedPositions.get(row);
                VodKind kind = (VodKind)rowAdapter.get(previous);
                kind.setStatus(2);
                kind.toString();
                kind = (VodKind)view.getTag(com.timi.tv.s703.mkcp.R.id.vh_data);
                kind.setStatus(0);
                kind.toString();
                RecyclerView parent = (RecyclerView)view.getParent();
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null) {
                    // Both the old and the new position are rebound, so their status change shows
                    // right away.
                    adapter.notifyItemChanged(previous);
                    adapter.notifyItemChanged(position);
                }

                // Records the choice for this row and rebuilds the query from all the row choices.
                this.fragment.selectedKinds.setValueAt(row, kind);
                this.fragment.selectedPositions.put(row, position);
                this.fragment.loadMovies(true);
            }
        }

        @Override
        public final void onItemSelected(View view, int position) {
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
            if (this.fragment != null) {
                switch(keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // UP from the first filter row goes to the search button.
                        if (this.fragment.classList.getSelectedPosition() == 0) {
                            this.fragment.searchButton.requestFocus();
                            this.fragment.subKindPresenter.keyHandled = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // LEFT from a row's first item goes to the filter button.
                        if (position == 0) {
                            this.fragment.filterButton.requestFocus();
                            this.fragment.subKindPresenter.keyHandled = true;
                        }
                }

            }
        }

        @Override
        public final void onItemLongClick(View view, int position) {
        }
    }

    public static final class KindItemListener implements OnAdapterItemListener {
        public MoviesFragment fragment;

        public KindItemListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(View view, int position) {
            // A click is handled like a selection.
            this.onItemSelected(view, position);
        }

        @Override
        public final void onItemSelected(View view, int position) {
            if (this.fragment != null) {
                // Ignored while paused. With a non-null view, it is also ignored when the position
                // is already selected; a null view forces a reload of that position.
                if (!this.fragment.paused && (view == null || this.fragment.selectedKindIndex.get() != position)) {
                    this.fragment.selectedKindIndex.set(position);
                    // Choosing a kind leaves filter mode: subKind becomes the chosen item and the
                    // filter rows are hidden.
                    this.fragment.subKind = (VodKind)this.fragment.kindAdapter.get(position);
                    this.fragment.focusedKindView = view;
                    this.fragment.resultsLayout.setVisibility(View.GONE);
                    this.fragment.classList.setVisibility(View.GONE);
                    this.fragment.loadMovies(true);
                }
            }
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
            if (this.fragment != null) {
                // Remembers the kind view that last received a key, for later status resets from
                // other handlers.
                this.fragment.focusedKindView = view;
                switch(keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // UP from the first kind resets its status and colour and moves focus to
                        // the filter button.
                        if (position == 0) {
                            ViewHolderHelper.changeKindStatusForViewTag(view, 2);
                            KindFilterAdapter.KindItemHolder holder = (KindFilterAdapter.KindItemHolder) view.getTag();
                            if (holder != null) {
                                holder.applyStatusColor(2, this.fragment.kindPresenter);
                            }

                            this.fragment.filterButton.requestFocus();
                            this.fragment.kindPresenter.keyHandled = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        ViewHolderHelper.changeKindStatusForViewTag(view, 2);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // LEFT returns to the area list: the scroll view handles keys again, the
                        // left menu hides, and the list scrolls to the selected area before UiTask
                        // 21 is posted.
                        this.fragment.scrollView.setIgoreKeyEvent(false);
                        ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                        this.fragment.leftMenu.setVisibility(View.GONE);
                        this.fragment.firstList.scrollToPosition(this.fragment.selectedAreaIndex.get());
                        this.fragment.firstList.post(new UiTask(this, 21));
                        // keyHandled is left false here, so the key is not marked as handled.
                        this.fragment.kindPresenter.keyHandled = false;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.fragment.scrollView.setIgoreKeyEvent(true);
                        // RIGHT moves into the grid only when it holds movies; otherwise the key
                        // is not marked as handled.
                        if (this.fragment.movieAdapter.size() > 0) {
                            ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                            this.fragment.videoList.requestFocus();
                            this.fragment.kindPresenter.keyHandled = true;
                        }
                }

            }
        }

        @Override
        public final void onItemLongClick(View view, int position) {
        }
    }

    public static final class AreaItemListener implements OnAdapterItemListener {
        public MoviesFragment fragment;

        public AreaItemListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(View view, int position) {
        }

        @Override
        public final void onItemSelected(View view, int position) {
            if (this.fragment != null) {
                // Same guard as kind selection. A null view reloads the current position even if
                // it is already selected.
                if (!this.fragment.paused && (view == null || this.fragment.selectedAreaIndex.get() != position)) {
                    this.fragment.selectedAreaIndex.set(position);
                    this.fragment.areaKind = (VodKind)this.fragment.areaAdapter.get(position);
                    this.fragment.currentAreaName.setText(this.fragment.areaKind.getUiName());
                    if (view != null) {
                        // A user pick (non-null view) drops the current sub-kind, while a
                        // null-view call keeps the one passed to the constructor.
                        this.fragment.subKind = null;
                    }

                    MoviesFragment.loadKindList(this.fragment);
                    // The earlier area's sub-kind load is disposed, so only this area's
                    // AreaKindSource result reaches ListLoadedConsumer.
                    if (this.fragment.subKindLoadTask != null) {
                        DisposableHelper.dispose(this.fragment.subKindLoadTask);
                        this.fragment.subKindLoadTask = null;
                    }

                    LambdaObserver observer = new LambdaObserver<>(new ListLoadedConsumer(this.fragment), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    new ObservableCreate<>(new AreaKindSource(this.fragment))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(observer);
                    this.fragment.subKindLoadTask = observer;
                }
            }
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
            if (this.fragment != null) {
                switch(keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (position == 0) {
                            // UP from the first area goes to the edge handler and sets consumed on
                            // the presenter.
                            this.fragment.focusHelper.handleBottom(view);
                            this.fragment.areaPresenter.consumed = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        ViewHolderHelper.changeKindStatusForViewTag(view, 2);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                        // RIGHT opens the left menu and scrolls the page fully right before
                        // choosing a target for focus.
                        this.fragment.leftMenu.setVisibility(View.VISIBLE);

                        // The scroll view jumps to its right end.
                        this.fragment.scrollView.fullScroll(View.FOCUS_RIGHT);
                        // An area with an empty getArea has no kind list, so focus goes to the
                        // filter button instead of secondList.
                        if (this.fragment.areaKind.getArea().isEmpty()) {
                            this.fragment.filterButton.requestFocus();
                        } else {
                            this.fragment.secondList.requestFocus();
                            // The grid's children can take focus again.
                            this.fragment.videoList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        }
                        this.fragment.areaPresenter.consumed = true;
                }

            }
        }

        @Override
        public final void onItemLongClick(View view, int position) {
        }
    }

    public static final class SearchFilterClickListener implements View.OnClickListener {
        public MoviesFragment fragment;

        public SearchFilterClickListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            if (this.fragment != null) {
                int id = view.getId();
                // Recorded before the action, so onCreateView can restore focus to this button
                // when the page comes back.
                this.fragment.lastClickedView = view;
                if (com.timi.tv.s703.mkcp.R.id.movies_page_layout_search == id) {
                    AppUtils.startSearch(view.getContext());
                } else if (com.timi.tv.s703.mkcp.R.id.movies_page_layout_filter == id) {
                    // The filter button switches to filter mode and reloads through
                    // resetKindSelection.
                    this.fragment.resetKindSelection();
                }

            }
        }
    }

    public static final class SearchFilterKeyListener implements View.OnKeyListener {
        public MoviesFragment fragment;

        public SearchFilterKeyListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is handled, and key-up events pass through untouched.
            if (this.fragment != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch(keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // UP from the search button goes to the edge handler and is consumed.
                        if (this.fragment.searchButton == view) {
                            this.fragment.focusHelper.handleBottom(this.fragment.searchButton);
                            return true;
                        }

                        // UP from the filter button shows a toast tip and moves focus toward
                        // search.
                        if (this.fragment.filterButton == view) {
                            // The focus move to search is posted so that it runs after this key
                            // event.
                            Toast.makeText(this.fragment.getContext(), com.timi.tv.s703.mkcp.R.string.movies_page_enter_search_tip, Toast.LENGTH_SHORT).show();
                            this.fragment.searchButton.post(new NestedFocusRunnable(this, 2));
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (this.fragment.searchButton == view) {
                            // DOWN from search sets the flag before focus is posted to the filter
                            // button.
                            this.fragment.searchFocusPending = true;
                            this.fragment.filterButton.post(new NestedFocusRunnable(this, 0));
                        } else if (this.fragment.filterButton == view) {
                            // With no area kinds, DOWN from the filter button goes to the edge
                            // handler and is consumed.
                            if (this.fragment.areaKind.getArea().isEmpty()) {
                                this.fragment.focusHelper.handleBottom(this.fragment.filterButton);
                                return true;
                            }

                            // Before moving into the kind list, the current sub-kind and its view
                            // are reset to status 2.
                            if (this.fragment.subKind != null) {
                                this.fragment.subKind.setStatus(2);
                            }

                            if (this.fragment.focusedKindView != null) {
                                ViewHolderHelper.changeKindStatusForViewTag(this.fragment.focusedKindView, 2);
                            }

                            this.fragment.secondList.post(new NestedFocusRunnable(this, 1));
                        }
                    // Both DOWN branches above fall through to here, so after posting their focus
                    // moves they report the key as not consumed.
                    default:
                        return false;
                }
            }
            return false;
        }
    }
}
