package app.home;

import android.content.Context;
import android.content.res.Resources;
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
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.nav.FragmentNavigator;
import app.ui.UiTask;
import app.ui.presenter.MovieResultPresenter;
import app.utils.AppUtils;

import com.linklib.listeners.OnAdapterItemListener;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;

import java.util.Objects;

/**
 * Grid page with two tabs: tabType 1 is history and 2 is favourites (collect), as the factories
 * below set. Any other value leaves no tab colored or focused when the view is created.
 */
public final class FavHistoryFragment extends BaseFragment {
    public ChildSelectedListener childSelectedListener;
    public ClickListener clickListener;
    public FocusListener focusListener;
    public KeyListener keyListener;
    public ItemClickListener itemListener;
    public w6.d_2 loadDisposable;
    public w6.d_2 resultDisposable;
    public w6.d_2 longClickDisposable;
    public MovieResultPresenter rowHelper;
    public MovieResultPresenter.MovieItemBridge itemBridge;
    public VerticalGridView gridView;
    public TextView collectTab;
    public TextView historyTab;
    public int tabType;
    public b1.t_2 focusHelper;
    public ArrayObjectAdapter movieAdapter;
    public View focusedView;
    public int unfocusedTextColor;
    /**
     * -1 as a color int is opaque white.
     */
    public int focusedTextColor = -1;
    /**
     * Index of the first item in the grid's bottom row; MoviesLoader sets it, and DPAD_DOWN from
     * that row on goes to focusHelper.
     */
    public int lastRowStart;
    public boolean paused;
    /**
     * Maps vod id to grid position; filled on selection and cleared whenever MoviesLoader rebuilds
     * the list.
     */
    public ArrayMap<Integer, Integer> positionByMovieId = new ArrayMap();

    public FavHistoryFragment(final int tabType) {
        this.tabType = tabType;
    }

    public static FavHistoryFragment newCollectTab() {
        return new FavHistoryFragment(2);
    }

    public static FavHistoryFragment newHistoryTab() {
        return new FavHistoryFragment(1);
    }

    @Override
    public void C(Bundle savedInstanceState) {
        super.C(savedInstanceState);
        final Context context = this.g();

        focusHelper = new b1.t_2(12);
        itemListener = new ItemClickListener(this);

        rowHelper = new MovieResultPresenter(context);
        rowHelper.addListener(this.itemListener);
        itemBridge = new MovieResultPresenter.MovieItemBridge(rowHelper);

        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        unfocusedTextColor = p().getColor(R.color.fav_history_page_nof_text_color, context.getTheme());
        childSelectedListener = new ChildSelectedListener(this);

        this.k().g0(this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                Objects.toString(result);

                final FavHistoryFragment page = FavHistoryFragment.this;
                int type = page.tabType;
                // The job from an earlier result is released first, so resultDisposable tracks at
                // most one removal.
                if(null != page.resultDisposable) {
                    u6.a_2.a(page.resultDisposable);
                    page.resultDisposable = null;
                }

                q6.d_2 observable = new z6.b_2<>(new FavHistoryRemover(page, type, result)).o(f7.a_2.c);
                w6.d_2 observer = new w6.d_2<>(new DelayedLoader(), new DelayedErrorHandler(), v6.a_2.c);
                observable.e(observer);
                page.resultDisposable = observer;
            }
        });
    }

    @Override
    public View D(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The view is inflated once and kept in Y; later calls only refresh tab color and focus,
        // so listeners and grid setup are never applied twice.
        if(null == Y) {
            Y = (ViewGroup) inflater.inflate(R.layout.fav_history_page_layout, container, false);
            this.historyTab = (TextView) Y.findViewById(R.id.fav_history_page_history);
            this.collectTab = (TextView) Y.findViewById(R.id.fav_history_page_collect);
            this.gridView = (VerticalGridView) Y.findViewById(R.id.fav_history_page_account_recycle);

            this.historyTab.setOnClickListener(this.clickListener);
            this.collectTab.setOnClickListener(this.clickListener);

            this.historyTab.setOnKeyListener(this.keyListener);
            this.collectTab.setOnKeyListener(this.keyListener);

            this.historyTab.setOnFocusChangeListener(this.focusListener);
            this.collectTab.setOnFocusChangeListener(this.focusListener);

            // One-time shadow and focus highlight setup for the grid
            final MovieResultPresenter presenter = this.rowHelper;
            final VerticalGridView grid = this.gridView;
            final ItemBridgeAdapter bridge = this.itemBridge;
            if(!presenter.gridInitialized) {
                presenter.gridInitialized = true;
                final Context context = grid.getContext();
                if(null == presenter.shadowOverlayHelper) {
                    ShadowOverlayHelper.Builder builder = new ShadowOverlayHelper.Builder();
                    builder.a = presenter.useFocusDimmer;
                    builder.c = presenter.shadowEnabled;
                    builder.b = presenter.roundedCornersEnabled;
                    builder.d = !l0.a_2.a(context).a;
                    builder.e = false;
                    builder.f = ShadowOverlayHelper.Options.b;
                    ShadowOverlayHelper helper = builder.a(context);
                    presenter.shadowOverlayHelper = helper;
                    if(helper.e) {
                        presenter.shadowOverlayWrapper = new ItemBridgeAdapterShadowOverlayWrapper(helper);
                    }
                }
                bridge.e = presenter.shadowOverlayWrapper;
                presenter.shadowOverlayHelper.b(grid);
                grid.setFocusDrawingOrderEnabled(presenter.shadowOverlayHelper.a != 3);
                FocusHighlightHelper.setupBrowseItemFocusHighlight(bridge, presenter.focusZoomFactor, presenter.useFocusDimmer);
            }
            // Five columns; the % 5 checks in onItemKeyCode and the lastRowStart arithmetic in
            // MoviesLoader assume this width.
            this.gridView.setNumColumns(5);
            this.gridView.addOnChildViewHolderSelectedListener(this.childSelectedListener);

            Resources res = this.p();
            this.gridView.setVerticalSpacing((int) res.getDimension(R.dimen.fav_history_page_item_vertical_spacing));

            this.gridView.setAdapter(this.itemBridge);
        }

        this.updateTabTextColor(false);

        // First focus goes to the tab matching tabType, and only when no view was recorded before.
        if(null == this.focusedView) {
            if(2 == this.tabType) {
                this.focusedView = this.collectTab;
            } else if(1 == this.tabType){
                this.focusedView = this.historyTab;
            }
        }

        // Posted rather than called directly, so focus is requested on a later UI-thread pass
        // instead of during view creation.
        if(null != this.focusedView) {
            this.focusedView.post(new UiTask(this, 14));
        }

        return Y;
    }

    @Override
    public void J() {
        I = true;
    }

    @Override
    public void K() {
        // Clears paused so FocusListener reacts to tab focus again.
        I = true;
        this.paused = false;
    }

    @Override
    public void M() {
        super.M();
    }

    @Override
    public void o0() {
        // Teardown releases pending jobs and cuts every listener's link back to the fragment; each
        // listener checks for null, so later callbacks do nothing. loadDisposable is not released
        // here; p0 does that.
        FragmentNavigator.a().e(this);

        if(null != resultDisposable) {
            u6.a_2.a(resultDisposable);
            resultDisposable = null;
        }

        if(null != longClickDisposable) {
            u6.a_2.a(longClickDisposable);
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

        if(null != this.rowHelper) {
            this.rowHelper.listeners.clear();
            this.rowHelper.listeners = null;
            this.rowHelper.itemClickListener.f = null;
            this.rowHelper.itemClickListener = null;
            this.rowHelper.itemLongClickListener.f = null;
            this.rowHelper.itemLongClickListener = null;
            this.rowHelper.itemKeyListener.f = null;
            this.rowHelper.itemKeyListener = null;
            this.rowHelper = null;
        }
        if(null != this.itemListener) {
            this.itemListener.fragment = null;
            this.itemListener = null;
        }
    }

    @Override
    public void p0() {
        // Sets paused so focus changes from now on start no tab loads, then releases the running
        // load.
        this.focusHelper.l();
        this.focusHelper.m();
        this.paused = true;

        if(null != loadDisposable) {
            u6.a_2.a(loadDisposable);
            loadDisposable = null;
        }
    }

    /**
     * Only the tab named by tabType is recolored; the other tab keeps its current color.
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

    public static void loadTab(FavHistoryFragment f, final int type) {
        // The previous load is released first, so loadDisposable holds only the latest one.
        if(null != f.loadDisposable) {
            u6.a_2.a(f.loadDisposable);
            f.loadDisposable = null;
        }

        q6.d_2 observable = new z6.b_2<>(new MoviesLoader(f, type)).o(f7.a_2.b).k(p6.b_2.a());
        w6.d_2 observer = new w6.d_2<>(new MovieAdapterConsumer(f), new AppUtils(), v6.a_2.c);
        observable.e(observer);
        f.loadDisposable = observer;
    }

    public static final class ItemClickListener implements OnAdapterItemListener {
        public FavHistoryFragment fragment;
        public ItemClickListener(final FavHistoryFragment f) {
            this.fragment = f;
        }

        @Override
        public void onItemSelected(View v, int position) {}

        @Override
        public void onItemClick(View v, int position) {
            // Clicks before the first load are ignored, since movieAdapter is still null.
            if(null != fragment && null != fragment.movieAdapter) {
                VodMovie movie = (VodMovie) fragment.movieAdapter.a(position);
                ((BaseActivity) fragment.d()).changeFragmentAnim(new MovieDetailsPage(movie));
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {
            if(null == fragment) {
                return;
            }

            VodMovie movie = (VodMovie) fragment.movieAdapter.a(position);
            int type = fragment.tabType;
            FavHistoryFragment page = fragment;

            // Any earlier removal is released before one starts for this item, so
            // longClickDisposable holds at most one.
            if(null != page.longClickDisposable) {
                u6.a_2.a(page.longClickDisposable);
                page.longClickDisposable = null;
            }

            page.longClickDisposable = (w6.d_2) new z6.b_2<>(new MovieRemover(page, type, position, movie)).o(f7.a_2.c).m();
        }

        @Override
        public void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
            if(null == fragment) {
                return;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left edge of the grid: positions 0, 5, 10 and so on send focus back to the
                    // active tab.
                    if(0 == position % 5) {
                        if(2 == fragment.tabType) {
                            fragment.collectTab.requestFocus();
                        } else if(1 == fragment.tabType) {
                            fragment.historyTab.requestFocus();
                        }
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the very first item, position 0, hands UP to focusHelper; positions 1
                    // to 4 of the top row do not.
                    if(0 >= position) {
                        fragment.focusHelper.k(v);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right edge: positions 4, 9, 14 and so on hand RIGHT to focusHelper.
                    if(0 == (position + 1) % 5) {
                        fragment.focusHelper.j(v);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Bottom row: with 12 items lastRowStart is 10, so positions 10 and 11 hand
                    // DOWN to focusHelper.
                    if(fragment.lastRowStart <= position) {
                        fragment.focusHelper.k(v);
                    }
                    break;
            }
        }
    }

    public final static class KeyListener implements View.OnKeyListener {
        public FavHistoryFragment fragment;
        public KeyListener(final FavHistoryFragment f) {
            this.fragment = f;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Moving right off a tab resets its text to the unfocused color.
            if(null != this.fragment
                    && KeyEvent.ACTION_DOWN == event.getAction()
                     && KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                this.fragment.updateTabTextColor(false);
            }

            // Returns false so the key still goes on to normal focus handling.
            return false;
        }
    }

    public final static class FocusListener implements View.OnFocusChangeListener {
        public FavHistoryFragment fragment;
        public FocusListener(final FavHistoryFragment f) {
            this.fragment = f;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Ignored while paused or after teardown; losing focus changes nothing here.
            if(null == fragment || fragment.paused) {
                return;
            }

            int id = v.getId();

            // A tab gaining focus is recorded, colored, and has its list loaded.
            if(hasFocus) {
                fragment.focusedView = v;
                ((TextView) v).setTextColor(fragment.focusedTextColor);

                if(R.id.fav_history_page_history == id) {
                    loadTab(fragment, 1);
                } else if(R.id.fav_history_page_collect == id) {
                    loadTab(fragment, 2);
                }
            }
        }
    }

    public final static class ClickListener implements View.OnClickListener {
        public FavHistoryFragment fragment;

        public ClickListener(final FavHistoryFragment f) {
            this.fragment = f;
        }

        @Override
        public void onClick(View v) {
            if(null == this.fragment) {
                return;
            }

            int id = v.getId();
            // Recolors by the current tabType, before it is switched below, so the tab that was
            // active gets focusedTextColor.
            this.fragment.updateTabTextColor(true);

            if(R.id.fav_history_page_history == id) {
                fragment.tabType = 1;
                loadTab(fragment, 1);
            } else if(R.id.fav_history_page_collect == id){
                fragment.tabType = 2;
                loadTab(fragment, 2);
            }
        }
    }

    public final static class ChildSelectedListener extends OnChildViewHolderSelectedListener {

        public FavHistoryFragment fragment;

        public ChildSelectedListener(FavHistoryFragment f) {
            this.fragment = f;
        }

        @Override
        public void a(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // Positions outside the adapter are ignored, and any exception from the lookup is
            // dropped.
            if(null == this.fragment || null == this.fragment.movieAdapter) return;
            this.fragment.movieAdapter.c();

            try {
                if(position < fragment.movieAdapter.c()) {
                    VodMovie movie = (VodMovie) fragment.movieAdapter.a(position);
                    fragment.positionByMovieId.put(movie.getVodId(), position);
                    // Once the grid is recorded as focusedView, D no longer picks a tab for first
                    // focus.
                    fragment.focusedView = fragment.gridView;
                }
            } catch (Exception ex) {}
        }
    }
}
