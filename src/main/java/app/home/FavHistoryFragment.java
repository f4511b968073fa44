/*
 * A TV page with a history tab (type 1) and a favourites tab (type 2) above a five-column movie
 * grid. Focusing or clicking a tab calls loadTab, which runs MoviesLoader on a computation thread
 * and passes the adapter it builds to the grid's item bridge on the main thread. Clicking an item
 * opens its details page; long-clicking starts a MovieRemover on an io thread, and a fragment
 * result under "KEY_CALLBACK_FAV_HISTORY" starts a FavHistoryRemover. The listeners, MoviesLoader
 * and the removers all share tabType, movieAdapter, lastRowStart, paused and positionByMovieId.
 * onPageStop and onPageDestroy cancel the running jobs.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentResultListener;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.system.Settings;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import nav.FragmentNavigator;
import app.ui.UiTask;
import app.query.QueryKeyHelper;
import app.ui.focus.EdgeHandler;
import app.ui.presenter.MovieResultPresenter;

import com.linklib.listeners.OnAdapterItemListener;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;

import java.util.Objects;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.schedulers.Schedulers;

public final class FavHistoryFragment extends BaseFragment {
    public ChildSelectedListener childSelectedListener;
    public ClickListener clickListener;
    public FocusListener focusListener;
    public KeyListener keyListener;
    public ItemClickListener itemListener;
    /**
     * The current tab load. loadTab disposes any earlier one before it subscribes, so only one
     * load runs at a time; onPageStop releases it.
     */
    public LambdaObserver loadDisposable;
    /**
     * The removal started by the latest fragment result; each new result replaces it, and
     * onPageDestroy disposes it.
     */
    public LambdaObserver resultDisposable;
    /**
     * The removal started by the latest long click; it is replaced and disposed the same way as
     * resultDisposable.
     */
    public LambdaObserver longClickDisposable;
    public MovieResultPresenter moviePresenter;
    public MovieResultPresenter.MovieItemBridge itemBridge;
    public VerticalGridView gridView;
    public TextView collectTab;
    public TextView historyTab;
    /**
     * 1 means history and 2 means favourites. It is set by the constructor, ClickListener and
     * MoviesLoader; any other value makes updateTabTextColor and the first-focus choice in
     * onCreateView do nothing.
     */
    public int tabType;
    public EdgeHandler focusHelper;
    public ArrayObjectAdapter movieAdapter;
    public View focusedView;
    /**
     * Read from a resource in onCreate, so it is only valid after onCreate has run.
     */
    public int unfocusedTextColor;
    public int focusedTextColor = Color.WHITE;
    /**
     * The index of the first item in the grid's last row, written by MoviesLoader; DPAD_DOWN from
     * this index or later is passed to focusHelper.
     */
    public int lastRowStart;
    /**
     * True from onPageStop until onResume; FocusListener ignores focus changes in that time, so
     * they neither recolour tabs nor start loads.
     */
    public boolean paused;
    /**
     * Maps each movie's vod id to the grid position where it was last selected. MoviesLoader
     * clears it on each real load, and shiftPositions moves the positions.
     */
    public ArrayMap<Integer, Integer> positionByMovieId = new ArrayMap();

    public FavHistoryFragment(final int tabType) {
        this.tabType = tabType;
    }

    /**
     * Type 2 is the favourites tab; newHistoryTab below uses type 1.
     */
    public static FavHistoryFragment newCollectTab() {
        return new FavHistoryFragment(2);
    }

    public static FavHistoryFragment newHistoryTab() {
        return new FavHistoryFragment(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = this.getContext();

        focusHelper = new EdgeHandler(12);
        itemListener = new ItemClickListener(this);

        moviePresenter = new MovieResultPresenter(context);
        moviePresenter.addListener(this.itemListener);
        // The bridge wraps the presenter; it gets its data later, when MovieAdapterConsumer calls
        // setAdapter on it.
        itemBridge = new MovieResultPresenter.MovieItemBridge(moviePresenter);

        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        unfocusedTextColor = getResources().getColor(R.color.fav_history_page_nof_text_color, context.getTheme());
        childSelectedListener = new ChildSelectedListener(this);

        // Registered with this fragment as lifecycle owner, so results reach it only while it is
        // active. Each result starts a new removal for the tab that is showing then.
        this.getParentFragmentManager().setFragmentResultListener("KEY_CALLBACK_FAV_HISTORY", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                Objects.toString(result);

                final FavHistoryFragment page = FavHistoryFragment.this;
                int type = page.tabType;
                // Drops any removal still running from an earlier result, so at most one runs for
                // this path.
                if(null != page.resultDisposable) {
                    DisposableHelper.dispose(page.resultDisposable);
                    page.resultDisposable = null;
                }

                // There is no observeOn here, so DelayedLoader and DelayedErrorHandler run on the
                // io thread that does the removal.
                Observable observable = new ObservableCreate<>(new FavHistoryRemover(page, type, result)).subscribeOn(Schedulers.io());
                LambdaObserver observer = new LambdaObserver<>(new DelayedLoader(), new DelayedErrorHandler(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
                observable.subscribe(observer);
                page.resultDisposable = observer;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The view is inflated once and kept in rootView; later calls only refresh tab color and focus,
        // so listeners and grid setup are never applied twice.
        if(null == rootView) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fav_history_page_layout, container, false);
            this.historyTab = rootView.findViewById(R.id.fav_history_page_history);
            this.collectTab = rootView.findViewById(R.id.fav_history_page_collect);
            this.gridView = rootView.findViewById(R.id.fav_history_page_account_recycle);

            this.historyTab.setOnClickListener(this.clickListener);
            this.collectTab.setOnClickListener(this.clickListener);

            this.historyTab.setOnKeyListener(this.keyListener);
            this.collectTab.setOnKeyListener(this.keyListener);

            this.historyTab.setOnFocusChangeListener(this.focusListener);
            this.collectTab.setOnFocusChangeListener(this.focusListener);

            // One-time shadow and focus highlight setup for the grid
            final MovieResultPresenter presenter = this.moviePresenter;
            final VerticalGridView grid = this.gridView;
            final ItemBridgeAdapter bridge = this.itemBridge;
            // gridInitialized lives on the presenter, so the shadow and focus-highlight setup
            // below runs once for each presenter.
            if(!presenter.gridInitialized) {
                presenter.gridInitialized = true;
                final Context context = grid.getContext();
                // The helper is built only once and kept on the presenter; a wrapper is made only
                // when the helper needs one, otherwise setWrapper gets whatever
                // shadowOverlayWrapper already holds.
                if(null == presenter.shadowOverlayHelper) {
                    ShadowOverlayHelper.Builder builder = new ShadowOverlayHelper.Builder();
                    builder.needsOverlay(presenter.useFocusDimmer);
                    builder.needsRoundedCorner(presenter.roundedCornersEnabled);
                    builder.needsShadow(presenter.shadowEnabled);
                    // Z-order shadows are used unless the leanback settings prefer static shadows.
                    builder.preferZOrder(!Settings.getInstance(context).preferStaticShadows());
                    builder.keepForegroundDrawable(false);
                    builder.options(ShadowOverlayHelper.Options.DEFAULT);
                    ShadowOverlayHelper helper = builder.build(context);
                    presenter.shadowOverlayHelper = helper;
                    if(helper.needsWrapper()) {
                        presenter.shadowOverlayWrapper = new ItemBridgeAdapterShadowOverlayWrapper(helper);
                    }
                }
                bridge.setWrapper(presenter.shadowOverlayWrapper);
                presenter.shadowOverlayHelper.prepareParentForShadow(grid);
                // Unless shadows are dynamic, the grid draws its focused child last, so the zoomed
                // item overlaps its neighbours.
                grid.setFocusDrawingOrderEnabled(presenter.shadowOverlayHelper.getShadowType() != ShadowOverlayHelper.SHADOW_DYNAMIC);
                FocusHighlightHelper.setupBrowseItemFocusHighlight(bridge, presenter.focusZoomFactor, presenter.useFocusDimmer);
            }
            // Five columns. The % 5 checks in ItemClickListener.onItemKeyCode and the lastRowStart
            // arithmetic in MoviesLoader assume this count, so they must change with it.
            this.gridView.setNumColumns(5);
            this.gridView.addOnChildViewHolderSelectedListener(this.childSelectedListener);

            Resources res = this.getResources();
            this.gridView.setVerticalSpacing((int) res.getDimension(R.dimen.fav_history_page_item_vertical_spacing));

            this.gridView.setAdapter(this.itemBridge);
        }

        // Every view creation puts the active tab back to the unfocused colour; focus handling
        // recolours it later.
        this.updateTabTextColor(false);

        // With no remembered focus, the first focus goes to the tab matching tabType; once
        // ChildSelectedListener stores the grid here, this choice is skipped.
        if(null == this.focusedView) {
            if(2 == this.tabType) {
                this.focusedView = this.collectTab;
            } else if(1 == this.tabType){
                this.focusedView = this.historyTab;
            }
        }

        if(null != this.focusedView) {
            // Posted to the view's message queue, so the task runs after onCreateView has returned
            // the root view.
            this.focusedView.post(new UiTask(this, 14));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag set in onPageStop, so FocusListener reacts to focus again.
        this.paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPageDestroy() {
        // Teardown releases pending jobs and cuts every listener's link back to the fragment; each
        // listener checks for null, so later callbacks do nothing. loadDisposable is not released
        // here; onPageStop does that.
        FragmentNavigator.getInstance().unregister(this);

        if(null != resultDisposable) {
            DisposableHelper.dispose(resultDisposable);
            resultDisposable = null;
        }

        if(null != longClickDisposable) {
            DisposableHelper.dispose(longClickDisposable);
            longClickDisposable = null;
        }

        if(null != clickListener) {
            clickListener.fragment = null;
            clickListener = null;
        }
        if(null != keyListener) {
            keyListener.fragment = null;
            keyListener = null;
        }
        if(null != focusListener) {
            focusListener.fragment = null;
            focusListener = null;
        }
        if(null != childSelectedListener) {
            childSelectedListener.fragment = null;
            childSelectedListener = null;
        }

        // Clears the presenter's listener list and unlinks its click, long-click and key listeners
        // from their owner, then drops the presenter. After this, MoviesLoader's null check skips
        // setting descFormatRes.
        if(null != this.moviePresenter) {
            this.moviePresenter.listeners.clear();
            this.moviePresenter.listeners = null;
            this.moviePresenter.itemClickListener.owner = null;
            this.moviePresenter.itemClickListener = null;
            this.moviePresenter.itemLongClickListener.owner = null;
            this.moviePresenter.itemLongClickListener = null;
            this.moviePresenter.itemKeyListener.owner = null;
            this.moviePresenter.itemKeyListener = null;
            this.moviePresenter = null;
        }
        if(null != this.itemListener) {
            this.itemListener.fragment = null;
            this.itemListener = null;
        }
    }

    @Override
    public void onPageStop() {
        // Cancels any edge or bottom action focusHelper still has pending before the page stops.
        this.focusHelper.cancelEdge();
        this.focusHelper.cancelBottom();
        this.paused = true;

        if(null != loadDisposable) {
            DisposableHelper.dispose(loadDisposable);
            loadDisposable = null;
        }
    }

    /**
     * The query whose key a movie added from another page is filed under: this page lists the
     * store's own favourites and history, so no query of its own narrows the key.
     */
    public QueryKeyHelper getQueryParams() {
        return null;
    }

    /**
     * Moves each recorded position at or after from by delta, as a row removed (-1) or inserted
     * (+1) there moves the rows below it.
     */
    public void shiftPositions(int from, int delta) {
        for (int i = 0; i < positionByMovieId.size(); i++) {
            int pos = positionByMovieId.valueAt(i);
            // For example, with positions {A: 3, B: 7}, shiftPositions(5, -1) changes B to 6 and
            // leaves A at 3.
            if (pos >= from) positionByMovieId.setValueAt(i, pos + delta);
        }
    }

    /**
     * Recolours only the tab matching tabType; the other tab keeps its colour.
     */
    public void updateTabTextColor(final boolean isFocused) {
        switch (this.tabType) {
            case 1:
                historyTab.setTextColor(isFocused ? focusedTextColor : unfocusedTextColor);
                break;
            case 2:
                collectTab.setTextColor(isFocused ? focusedTextColor : unfocusedTextColor);
                break;
        }
    }

    /**
     * Static so listeners can call it with the fragment they hold. MoviesLoader runs on a
     * computation thread, and MovieAdapterConsumer installs the result on the main thread. Errors
     * go to SilentErrorConsumer. The observer is kept in loadDisposable so the next call or
     * onPageStop can cancel it.
     */
    public static void loadTab(FavHistoryFragment fragment, final int type) {
        if(null != fragment.loadDisposable) {
            DisposableHelper.dispose(fragment.loadDisposable);
            fragment.loadDisposable = null;
        }

        // MoviesLoader may complete without emitting, when the grid already has children and the
        // tab has not changed; the adapter then stays as it is.
        Observable observable = new ObservableCreate<>(new MoviesLoader(fragment, type)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        LambdaObserver observer = new LambdaObserver<>(new MovieAdapterConsumer(fragment), new SilentErrorConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(observer);
        fragment.loadDisposable = observer;
    }

    public static final class ItemClickListener implements OnAdapterItemListener {
        public FavHistoryFragment fragment;
        public ItemClickListener(final FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View v, int position) {}

        @Override
        public void onItemClick(View v, int position) {
            // Grid positions index movieAdapter directly, because the adapter the bridge receives
            // is the one MoviesLoader stored in movieAdapter.
            if(null != fragment && null != fragment.movieAdapter) {
                VodMovie movie = (VodMovie) fragment.movieAdapter.get(position);
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MovieDetailsPage(movie));
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {
            if(null == fragment) {
                return;
            }

            VodMovie movie = (VodMovie) fragment.movieAdapter.get(position);
            int type = fragment.tabType;
            FavHistoryFragment page = fragment;

            if(null != page.longClickDisposable) {
                DisposableHelper.dispose(page.longClickDisposable);
                page.longClickDisposable = null;
            }

            // The removal is subscribed with no consumers, so its result is not seen here; keeping
            // the observer lets the next long click or onPageDestroy dispose it.
            page.longClickDisposable = (LambdaObserver) new ObservableCreate<>(new MovieRemover(page, type, position, movie)).subscribeOn(Schedulers.io()).subscribe();
        }

        @Override
        public void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
            if(null == fragment) {
                return;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The first column: for example, positions 0, 5 and 10 move focus left to the
                    // tab matching tabType.
                    if(0 == position % 5) {
                        if(2 == fragment.tabType) {
                            fragment.collectTab.requestFocus();
                        } else if(1 == fragment.tabType) {
                            fragment.historyTab.requestFocus();
                        }
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only position 0 or below passes UP to focusHelper.handleBottom.
                    if(0 >= position) {
                        fragment.focusHelper.handleBottom(v);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // The last column: for example, position 9 gives (9 + 1) % 5 == 0 and is
                    // passed to handleEdge.
                    if(0 == (position + 1) % 5) {
                        fragment.focusHelper.handleEdge(v);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // With 12 items, lastRowStart is 10, so DOWN from 10 or 11 is passed to
                    // handleBottom.
                    if(fragment.lastRowStart <= position) {
                        fragment.focusHelper.handleBottom(v);
                    }
                    break;
            }
        }
    }

    /**
     * On a key-down of DPAD_RIGHT from a tab, the active tab goes back to the unfocused colour as
     * focus heads to the grid. It returns false, so the normal focus search still moves focus.
     */
    public final static class KeyListener implements View.OnKeyListener {
        public FavHistoryFragment fragment;
        public KeyListener(final FavHistoryFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(null != this.fragment
                    && KeyEvent.ACTION_DOWN == event.getAction()
                     && KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                this.fragment.updateTabTextColor(false);
            }

            return false;
        }
    }

    /**
     * Focus alone switches tabs: a tab gaining focus takes the focused colour and loads its list
     * through loadTab, which leaves MoviesLoader to update tabType.
     */
    public final static class FocusListener implements View.OnFocusChangeListener {
        public FavHistoryFragment fragment;
        public FocusListener(final FavHistoryFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Ignored while paused or after teardown.
            if(null == fragment || fragment.paused) {
                return;
            }

            int id = v.getId();

            // Remembers the focused tab, so onCreateView restores focus to it later.
            if(hasFocus) {
                fragment.focusedView = v;
                ((TextView) v).setTextColor(fragment.focusedTextColor);

                if(R.id.fav_history_page_history == id) {
                    loadTab(fragment, 1);
                } else if(R.id.fav_history_page_collect == id) {
                    loadTab(fragment, 2);
                }
            } else {
                // A tab losing focus, to the other tab or the grid, goes back to the unfocused color.
                ((TextView) v).setTextColor(fragment.unfocusedTextColor);
            }
        }
    }

    /**
     * Sets tabType before loadTab, unlike FocusListener, so MoviesLoader's early exit compares the
     * clicked type with itself.
     */
    public final static class ClickListener implements View.OnClickListener {
        public FavHistoryFragment fragment;

        public ClickListener(final FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if(null == this.fragment) {
                return;
            }

            int id = v.getId();

            if(R.id.fav_history_page_history == id) {
                fragment.tabType = 1;
                loadTab(fragment, 1);
            } else if(R.id.fav_history_page_collect == id){
                fragment.tabType = 2;
                loadTab(fragment, 2);
            }
            // Recolors by the tabType just set, so the clicked tab gets focusedTextColor.
            this.fragment.updateTabTextColor(true);
        }
    }

    /**
     * Records the position of each movie selected in the grid under its vod id, and marks the grid
     * as the focused view.
     */
    public final static class ChildSelectedListener extends OnChildViewHolderSelectedListener {

        public FavHistoryFragment fragment;

        public ChildSelectedListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            if(null == this.fragment || null == this.fragment.movieAdapter) return;
            this.fragment.movieAdapter.size();

            try {
                // A position past the end of the adapter records nothing.
                if(position < fragment.movieAdapter.size()) {
                    VodMovie movie = (VodMovie) fragment.movieAdapter.get(position);
                    fragment.positionByMovieId.put(movie.getVodId(), position);
                    // Once the grid is recorded as focusedView, onCreateView no longer picks a tab for first
                    // focus.
                    fragment.focusedView = fragment.gridView;
                }
            } catch (Exception ex) {}
        }
    }
}
