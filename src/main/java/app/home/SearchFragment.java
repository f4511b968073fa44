/*
 * Search page. An on-screen keyboard grid, switchable between two key sets by a tab, appends text
 * to an EditText, and each text change cancels any running search and starts a new RxJava
 * pipeline. That pipeline works on the computation scheduler and delivers results on the main
 * thread. Pressing down near the last result row asks for the next page, and selecting a result
 * cross-fades the page background to a bitmap loaded from the movie's cover image. onCreateView
 * inflates once and reuses the view, restarting the keyboard load whenever loadSubscription is
 * null. onPageDestroy disposes both subscriptions and detaches listeners and presenter handlers
 * from this fragment.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.system.Settings;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import com.vod.db.datas.VodMovie;
import com.vod.utils.VodTagHelper;

import app.ui.UiTask;
import app.ui.presenter.SearchKeyPresenter;
import app.ui.presenter.SearchResultPresenter;
import base.BaseFragment;
import app.query.QueryKeyHelper;
import nav.FragmentNavigator;
import tasks.TransitionEndTask;

import java.util.concurrent.atomic.AtomicInteger;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.schedulers.Schedulers;

// 输入搜索界面
public class SearchFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * true shows the pyRowAdapter keys and false the zyRowAdapter keys. It is flipped by a click
     * on inputTypeLayout, and PyItemListener reads it.
     */
    public boolean pyMode = true;
    /**
     * Holds the keyboard-data load. Null means the next onCreateView starts a new load.
     */
    public LambdaObserver loadSubscription;

    public SearchTextWatcher textWatcher;
    public PyItemListener keyClickListener;
    public ClickListener clickListener;
    /**
     * Compared with the focused result row (position / 4) in ZyItemListener to decide whether to
     * request the next page.
     */
    public AtomicInteger pageCount = new AtomicInteger(0);
    /**
     * Set by key and result clicks. When the view is created again, onCreateView posts UiTask on it.
     */
    public View lastClickedView = null;

    public EditText searchText;
    public RelativeLayout clearButton;
    public RelativeLayout backButton;
    public VerticalGridView keyGrid;
    public RelativeLayout spaceButton;
    public VerticalGridView resultGrid;
    public LVCircularRing loadingView;
    public LinearLayout inputTypeLayout;
    public TextView pyTab;
    public TextView zyTab;
    public SearchKeyPresenter keyPresenter;

    public ArrayObjectAdapter pyRowAdapter;
    public ArrayObjectAdapter zyRowAdapter;
    public ItemBridgeAdapter rowsAdapter;

    public QueryKeyHelper pageParams;
    /**
     * Non-null and not disposed while a search is in flight. ZyItemListener refuses to page during
     * that time, and cancelSearch disposes it.
     */
    public LambdaObserver searchSubscription;

    public ArrayObjectAdapter resultAdapter;
    public SearchResultPresenter resultPresenter;
    public SearchResultPresenter.SelectionCallback resultBridgeAdapter;
    public VodTagHelper tagHelper;

    public ArrayMap<String, String> tagMap = new ArrayMap<>();

    /**
     * Created lazily and used only as a template: each cross-fade gets a new drawable from its
     * constant state.
     */
    public GradientDrawable defaultBackground;
    /**
     * The Glide target of the latest cover request. It is cleared before each new request and in
     * onPageDestroy, so an earlier bitmap cannot arrive after a newer selection.
     */
    public PaletteGradientCallback coverTarget;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Presenters, adapters and listeners are built here once per fragment instance, before any
        // view exists, so onCreateView can wire them in.
        keyPresenter = new SearchKeyPresenter(context);
        rowsAdapter = new ItemBridgeAdapter();

        resultPresenter = new SearchResultPresenter(context);
        resultBridgeAdapter = new SearchResultPresenter.SelectionCallback(resultPresenter);

        keyClickListener = new PyItemListener(this);
        // 小键盘
        keyPresenter.addListener(keyClickListener);
        OnAdapterItemListener zyItemClick = new ZyItemListener(this);
        resultPresenter.addListener(zyItemClick);
        clickListener = new ClickListener(this);

        pageParams = new QueryKeyHelper();
        pageParams.reset();
        pageParams.tag = "SearchPage";
        pageParams.position = "1-1-33";
        // The page size comes from an integer resource, so it can differ per resource
        // configuration.
        pageParams.pageSize = getResources().getInteger(R.integer.search_video_item_count_in_page);
        pageParams.hasMore = true;
        pageParams.loadable = true;
        pageParams.startPage = 1;

        textWatcher = new SearchTextWatcher(this);
        tagHelper = new VodTagHelper();

        // Must exist before onCreateView runs, because it registers it on resultGrid.
        selectedItemListener = new SelectedItemListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated hierarchy is kept and reused on later onCreateView calls. The listeners below are
        // therefore added only once, so text changes and clicks are not delivered twice.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.search_page_layout, container, false);

            searchText = rootView.findViewById(R.id.search_page_layout_search_text);
            clearButton = rootView.findViewById(R.id.search_page_layout_new_search_clear);
            backButton = rootView.findViewById(R.id.search_page_layout_new_search_back);
            keyGrid = rootView.findViewById(R.id.search_page_layout_search_list);
            spaceButton = rootView.findViewById(R.id.search_page_layout_new_search_space);
            resultGrid = rootView.findViewById(R.id.search_page_layout_search_result);
            loadingView = rootView.findViewById(R.id.search_page_layout_loading_more);
            inputTypeLayout = rootView.findViewById(R.id.search_page_layout_new_input_type_v);
            pyTab = rootView.findViewById(R.id.search_page_layout_new_py_v);
            zyTab = rootView.findViewById(R.id.search_page_layout_new_zy_v);
            Resources res = getResources();
            loadingView.setViewColor(res.getColor(R.color.movies_page_kind_item_f_text_color));

            // One ClickListener serves all four controls and tells them apart by view id, or by
            // reference for inputTypeLayout.
            clearButton.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);
            spaceButton.setOnClickListener(clickListener);
            inputTypeLayout.setOnClickListener(clickListener);

            // result
            // one-time setup of the result grid's shadow/overlay and focus highlight
            SearchResultPresenter presenter = resultPresenter;
            VerticalGridView grid = resultGrid;
            ItemBridgeAdapter bridgeAdapter = resultBridgeAdapter;
            // gridInitialized is stored on the presenter, so the shadow, overlay and
            // focus-highlight setup is applied once per presenter.
            if (!presenter.gridInitialized) {
                presenter.gridInitialized = true;
                Context context = grid.getContext();
                if (presenter.overlayHelper == null) {
                    ShadowOverlayHelper.Builder builder = new ShadowOverlayHelper.Builder();
                    builder.needsOverlay(presenter.focusDimmerEnabled);
                    builder.needsRoundedCorner(presenter.roundedCornersEnabled);
                    builder.needsShadow(presenter.shadowEnabled);
                    // Static shadows, when preferred in the leanback settings, turn off z-order
                    // preference.
                    builder.preferZOrder(!Settings.getInstance(context).preferStaticShadows());
                    builder.keepForegroundDrawable(false);
                    builder.options(ShadowOverlayHelper.Options.DEFAULT);
                    ShadowOverlayHelper helper = builder.build(context);
                    presenter.overlayHelper = helper;
                    // The wrapper is created only when the helper reports it is needed.
                    if (helper.needsWrapper()) {
                        presenter.overlayWrapper = new ItemBridgeAdapterShadowOverlayWrapper(helper);
                    }
                }
                // overlayWrapper is still null when the helper needs no wrapper, so the adapter
                // then gets null.
                bridgeAdapter.setWrapper(presenter.overlayWrapper);
                presenter.overlayHelper.prepareParentForShadow(grid);
                // Focus drawing order is enabled only when shadows are not dynamic.
                grid.setFocusDrawingOrderEnabled(presenter.overlayHelper.getShadowType() != ShadowOverlayHelper.SHADOW_DYNAMIC);
                // Applies the presenter's zoom factor and dimmer setting to items of the result
                // adapter when they gain focus.
                FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, presenter.focusZoomFactor, presenter.focusDimmerEnabled);
            }
            resultGrid.setAdapter(resultBridgeAdapter);

            // The key grid has 6 columns, and the result grid has 4. ZyItemListener divides by 4
            // to get the row, so the two values must change together.
            keyGrid.setNumColumns(6);
            resultGrid.setNumColumns(4);
            keyGrid.setVerticalSpacing((int) res.getDimension(R.dimen.search_page_key_item_vertical_spacing));
            resultGrid.setVerticalSpacing(
                (int) res.getDimension(R.dimen.search_page_result_item_vertical_spacing));

            resultGrid.addOnChildViewHolderSelectedListener(selectedItemListener);
            // result end

            searchText.addTextChangedListener(textWatcher);

            // init key adapter
            keyGrid.setAdapter(rowsAdapter);

            rootView.setBackground(AppMain.getDefGradientBg(102));
        }

        // Runs again after onPageDestroy has disposed and cleared loadSubscription, so each new
        // page reloads the keyboard data.
        if (loadSubscription == null) {
            // The source runs on the computation scheduler, and the results are observed on the
            // main thread.
            PinyinLoader source = new PinyinLoader(this);
            Observable dataFlow = new ObservableCreate<>(source)
                                  .subscribeOn(Schedulers.computation())
                                  .observeOn(AndroidSchedulers.mainThread());
            // A second PinyinLoader receives the items and SilentErrorConsumer the errors.
            // Completion does nothing.
            PinyinLoader keysConsumer = new PinyinLoader(this);
            SilentErrorConsumer errorConsumer = new SilentErrorConsumer();
            Action onComplete = Functions.EMPTY_ACTION;
            LambdaObserver subscription = new LambdaObserver<>(keysConsumer, errorConsumer, onComplete, Functions.emptyConsumer());
            dataFlow.subscribe(subscription);
            // Kept so onPageDestroy can dispose it and reset it to null.
            loadSubscription = subscription;
        }

        if (lastClickedView != null) {
            lastClickedView.post(new UiTask(this, 24));
        }
        return rootView;
    }

    @Override
    public final void onPageDestroy() {
        // Clearing the Glide target cancels a pending cover load that would otherwise update this
        // page's background.
        if (coverTarget != null) {
            Glide.with(this).clear(coverTarget);
            coverTarget = null;
        }
        FragmentNavigator.getInstance().unregister(this);
        if (loadSubscription != null) {
            DisposableHelper.dispose(loadSubscription);
            loadSubscription = null;
        }
        // Disposes any running search so its consumers do not run after the page is gone.
        cancelSearch();
        // The listeners' back-references are nulled, and each listener returns early when fragment
        // is null, so callbacks that still reach them do nothing.
        if (textWatcher != null) {
            textWatcher.fragment = null;
            textWatcher = null;
        }
        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }
        if (keyClickListener != null) {
            keyClickListener.fragment = null;
            keyClickListener = null;
        }
        // The handlers' owner links are cut before the presenter reference is dropped, so handlers
        // still attached to views no longer point to it.
        if (keyPresenter != null) {
            keyPresenter.listeners.clear();
            keyPresenter.listeners = null;
            keyPresenter.clickHandler.owner = null;
            keyPresenter.clickHandler = null;
            keyPresenter.keyHandler.owner = null;
            keyPresenter.keyHandler = null;
            keyPresenter.focusHandler.owner = null;
            keyPresenter.focusHandler = null;
            keyPresenter = null;
        }
        if (resultPresenter != null) {
            resultPresenter.listeners.clear();
            resultPresenter.listeners = null;
            resultPresenter.clickHandler.owner = null;
            resultPresenter.clickHandler = null;
            resultPresenter.keyHandler.owner = null;
            resultPresenter.keyHandler = null;
            resultPresenter = null;
        }
    }

    /**
     * Pairs with startSearch, which shows the ring and calls startAnim() only when it is not visible. This
     * keeps start and stop calls balanced.
     */
    public final void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.stopAnim();
            loadingView.setVisibility(View.GONE);
        }
    }

    public SelectedItemListener selectedItemListener;
    /**
     * On each selection in the result grid, loads the selected movie's cover and cross-fades the
     * page background to it, or to the default gradient when there is no image.
     */
    public static final class SelectedItemListener extends OnChildViewHolderSelectedListener {
        public SearchFragment fragment;
        public SelectedItemListener(SearchFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            if (fragment == null) return;
            // Positions outside the adapter, such as -1 when nothing is selected, are ignored.
            if (position >= 0 && position < fragment.resultAdapter.size()) {
                Object item = fragment.resultAdapter.get(position);
                if (item instanceof VodMovie) {
                    final VodMovie movie = (VodMovie) item;
                    Context context = fragment.getContext();
                    if (context != null) {
                        View root = fragment.rootView;
                        if (root != null) {
                            Drawable currentBgDrawable = root.getBackground();
                            // TransitionDrawable needs two layers, so a missing background is
                            // replaced by a transparent one.
                            if (currentBgDrawable == null) {
                                currentBgDrawable = new ColorDrawable(Color.TRANSPARENT);
                            }
                            // 取消之前的请求
                            if (fragment.coverTarget != null) {
                                Glide.with(fragment).clear(fragment.coverTarget);
                                fragment.coverTarget = null;
                            }
                            if (movie != null && !TextUtils.isEmpty(movie.getImg())) {
                                String coverUrl = movie.getImg();
                                // Relative image paths get the current VOD host prefixed, so
                                // "/a.jpg" becomes host + "/a.jpg". The check also matches
                                // "https".
                                if (!coverUrl.startsWith("http")) {
                                    coverUrl = HostUtil.Ins().getCurVodHost() + coverUrl;
                                }
                                // The callback receives the current background as the starting
                                // layer of the fade.
                                fragment.coverTarget = new PaletteGradientCallback(fragment, currentBgDrawable);
                                RequestBuilder<Bitmap> request =
                                    Glide.with(context).asBitmap().load(coverUrl);
                                request.into(fragment.coverTarget);
                            } else {
                                // Without an image, the fade goes to a new copy of the default
                                // gradient, made from the cached template's constant state.
                                if (fragment.defaultBackground == null) {
                                    fragment.defaultBackground = AppMain.getDefGradientBg(102);
                                }
                                // 无图
                                fragment.crossFadeBackground(currentBgDrawable,
                                    fragment.defaultBackground.getConstantState().newDrawable());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a two-layer TransitionDrawable from from to to and runs a 300 ms cross-fade. A
     * TransitionEndTask type 4 is posted after the same 300 ms with the transition and the final
     * drawable.
     */
    public final void crossFadeBackground(Drawable from, Drawable to) {
        // Does nothing when no view has been inflated.
        if (rootView == null) return;
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{from, to});
        drawable.setCrossFadeEnabled(true);
        rootView.setBackground(drawable);
        drawable.startTransition(300);
        rootView.postDelayed(new TransitionEndTask(this, drawable, to, 4), 300);
    }

    public static final class SearchTextWatcher implements TextWatcher {
        public SearchFragment fragment;

        public SearchTextWatcher(SearchFragment fg) {
            fragment = fg;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change, including clearing the text, starts a fresh first-page search. Changes
            // while the fragment is paused, or after the watcher has been detached, are ignored.
            if (fragment != null && !fragment.paused) {
                startSearch(fragment, false);
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }

    /**
     * pyMode true selects the py keyboard rows, false the zy rows. Clearing the text then triggers a
     * fresh search through the text watcher.
     */
    public static void switchInputMode(SearchFragment self, boolean pyMode) {
        if (pyMode) {
            // py
            self.pyTab.setBackgroundResource(R.drawable.search_page_ex_py_v_bg);
            self.rowsAdapter.setAdapter(self.pyRowAdapter);

            // Resource 0 removes the other tab's background, so only the active tab is
            // highlighted.
            self.zyTab.setBackgroundResource(0);
        } else {
            // zy
            self.zyTab.setBackgroundResource(R.drawable.search_page_ex_py_v_bg);
            self.rowsAdapter.setAdapter(self.zyRowAdapter);

            self.pyTab.setBackgroundResource(0);
        }
        self.searchText.setText("");
    }

    public static final class ClickListener implements View.OnClickListener {
        public SearchFragment fragment;

        public ClickListener(SearchFragment fg) {
            fragment = fg;
        }

        @Override
        public final void onClick(View v) {
            if (fragment == null) return;
            int id = v.getId();
            if (R.id.search_page_layout_new_search_clear == id) {
                fragment.searchText.getText().clear();
            } else if (R.id.search_page_layout_new_search_back == id) {
                Editable editable = fragment.searchText.getText();
                int len = editable.length();
                // Backspace removes the last character: for "abc", len is 3, and delete(2, 3)
                // leaves "ab". An empty field is left alone.
                if (len > 0) {
                    editable.delete(len - 1, len);
                }
            } else if (R.id.search_page_layout_new_search_space == id) {
                fragment.searchText.append(" ");
            } else if (fragment.inputTypeLayout == v) {
                fragment.pyMode = !fragment.pyMode;
                switchInputMode(fragment, fragment.pyMode);
            }
        }
    }

    public static final class ZyItemListener implements OnAdapterItemListener {
        public SearchFragment fragment;
        public ZyItemListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemSelected(View view, int position) {
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
            if (fragment == null) return;
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (!(fragment.searchSubscription != null
                        && !fragment.searchSubscription.isDisposed())) { // 正在搜索时不能触发请求
                    // With 4 columns, position 9 lies in row 2.
                    int currentRowIndex = position / 4;
                    int currentPage = fragment.pageParams.currentPage;
                    int maxPage = fragment.pageParams.maxPage;
                    // Example: pageCount 3 and row 2 give 3 - 2 = 1, so the next page is
                    // requested; row 0 gives 3, so nothing happens.
                    if (fragment.pageCount.get() - currentRowIndex <= 1) {
                        int nextPage = currentPage + 1;
                        // currentPage is advanced before startSearch so the new search reads it.
                        // With currentPage 2 and maxPage 2 nothing is loaded.
                        if (nextPage <= fragment.pageParams.maxPage) {
                            fragment.pageParams.currentPage = nextPage;
                            startSearch(fragment, true);
                        }
                    }
                }
            }
        }

        @Override
        public final void onItemLongClick(View wrapperView, int position) {
        }

        @Override
        public final void onItemClick(View wrapperView, int position) {
            if (fragment == null) return;
            // The grid is recorded, not the item, so onCreateView posts its task on the grid when returning
            // from the details page.
            fragment.lastClickedView = fragment.resultGrid;
            // Every item in the result adapter at a clicked position must be a VodMovie.
            VodMovie movie = (VodMovie) fragment.resultAdapter.get(position);
            ((BaseActivity) fragment.getActivity()).changeFragmentAnim(
                new MovieDetailsPage(movie));
        }
    }
    public static final class PyItemListener implements OnAdapterItemListener {
        public SearchFragment fragment;
        public PyItemListener(SearchFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public final void onItemSelected(View view, int position) {
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
        }

        @Override
        public final void onItemLongClick(View wrapperView, int position) {
        }

        @Override
        public final void onItemClick(View wrapperView, int position) {
            if (fragment == null) return;
            fragment.lastClickedView = wrapperView;
            String key = (String) (fragment.pyMode ? fragment.pyRowAdapter : fragment.zyRowAdapter).get(position);
            // The appended text comes from the clicked view's tag, so each key view must carry a
            // CharSequence tag.
            fragment.searchText.append((CharSequence) wrapperView.getTag());
        }
    }

    /**
     * Cancelling first keeps only one search alive. The ring is started only when hidden, matching
     * hideLoading.
     */
    public static void startSearch(SearchFragment fragment, boolean page) {
        fragment.cancelSearch();
        if (fragment.loadingView.getVisibility() != View.VISIBLE) {
            fragment.loadingView.setVisibility(View.VISIBLE);
            fragment.loadingView.startAnim();
        }
        SearchKeywordSubscriber source =
            new SearchKeywordSubscriber(fragment, page);
        // The keyword source emits, MovieScanMapper flat-maps each emission, and a PinyinLoader
        // maps the result.
        Observable dataFlow = new ObservableCreate<>(source)
                              .flatMap(new MovieScanMapper(fragment));
        PinyinLoader loader = new PinyinLoader(fragment);
        dataFlow = new ObservableMap<>(dataFlow, loader)
                       .subscribeOn(Schedulers.computation())
                       .observeOn(AndroidSchedulers.mainThread());
        // ListLoadConsumer gets the results with the page flag, LoadErrorConsumer gets errors, and
        // a PinyinLoader runs on completion.
        LambdaObserver subscription = new LambdaObserver<>(new ListLoadConsumer(fragment, page),
            new LoadErrorConsumer(fragment),
            new PinyinLoader(fragment), Functions.emptyConsumer());
        dataFlow.subscribe(subscription);
        // Stored so cancelSearch and ZyItemListener can tell whether a search is still running.
        fragment.searchSubscription = subscription;
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and nothing more happens.
     */
    public final void cancelSearch() {
        if (searchSubscription != null) {
            DisposableHelper.dispose(searchSubscription);
            searchSubscription = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stops the ring's animation and hides it whenever the page stops.
        hideLoading();
    }
}
