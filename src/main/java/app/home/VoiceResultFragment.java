/*
 * Shows voice search results in a five-column grid with per-kind filter buttons above it, and
 * tints the page background from the poster of the selected item. loadMovies builds the query on
 * an io thread, runs MovieScanner and, on the main thread, appends each page to movies, then
 * chains the next page until pageLimit. Only after the last page does it rebuild the filter
 * buttons and call applyFilter, which copies the matching movies into resultAdapter.
 * ItemClickListener opens details and handles edge keys and paging, and ItemSelectedListener
 * updates the counter and starts the poster background load.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.promeg.pinyinhelper.Pinyin;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import com.vod.cfgs.VodVoiceCfg;
import com.vod.db.datas.VodMovie;
import com.vod.utils.VodUtils;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import act.ActManager;
import app.util.AppUtils;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import scan.MovieScanner;
import androidx.leanback.system.Settings;
import tasks.TransitionEndTask;
import base.BaseFragment;
import app.ui.focus.EdgeHandler;
import app.click.ButtonClickListener;
import app.ui.presenter.VoiceResultPresenter;
import nav.FragmentNavigator;
import app.query.QueryKeyHelper;

public final class VoiceResultFragment extends BaseFragment {
    /**
     * Page numbers sent to the scanner start at START_PAGE + 1, that is 1.
     */
    public static final int START_PAGE = 0;

    public ArrayObjectAdapter resultAdapter;
    public VoiceResultPresenter.VoiceResultChildListener bridgeAdapter;
    public ItemSelectedListener selectionListener;
    public KeyHandler filterKeyListener;
    public VoiceResultPresenter resultPresenter;
    public QueryKeyHelper searchParams;
    /**
     * Read by the query builder on the io thread and replaced by search on the caller's thread.
     */
    public AtomicReference<String> keyword;
    public EdgeHandler edgeHandler;

    public ButtonClickListener filterClickListener;

    /**
     * Set to the grid when an item is opened; onCreateView posts a focus task on it when the page
     * view comes back.
     */
    public View focusedView;

    /**
     * Size of the currently filtered list, used as the denominator of the "n/total" counter.
     */
    public int movieCount = 0;
    /**
     * Child index in filterLayout, not an index into kindIds; child 0 is the "all" entry once
     * loading finishes.
     */
    public int selectedFilterIndex = 0;

    public VerticalGridView videoGrid;
    public TextView screenResultsView;
    public TextView videoCountView;
    public LinearLayout filterLayout;
    public LVCircularRing loadingView;

    /**
     * Non-null while a scan is in flight; DPAD_DOWN paging checks it, and cancelSearch disposes
     * and clears it.
     */
    public LambdaObserver searchSubscription;
    /**
     * Every movie received across all pages of the current search, unfiltered; applyFilter reads
     * from it.
     */
    public ArrayList movies = new ArrayList<>();

    public VodVoiceCfg voiceCfg;
    /**
     * True sends the keyword wrapped as "| text |" instead of as spaced pinyin; onResume clears
     * it.
     */
    public boolean wholeWordMode;
    /**
     * Number of five-item rows, rounded up: 12 items give 3. Set from the server total while
     * loading and from the filtered size in applyFilter.
     */
    public AtomicInteger pageCount = new AtomicInteger(0);

    /**
     * Parallel arrays from resources: entry i of kindIds is the id for the name at entry i of
     * kindNames.
     */
    public String[] kindIds;
    public String[] kindNames;

    /**
     * Built on the first selection of an item without a poster; each use takes a fresh drawable
     * from its constant state.
     */
    public GradientDrawable defaultBackground;
    /**
     * The pending poster load, cleared before each new selection so an older poster cannot
     * overwrite the newer background.
     */
    public PosterBackgroundTarget posterTarget;

    public VoiceResultFragment(String keyword, boolean wholeWordMode) {
        this.keyword = new AtomicReference<>(keyword);
        this.wholeWordMode = wholeWordMode;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Query settings and the adapter chain are built once per fragment instance; onCreateView
        // and loadMovies rely on them existing.
        super.onCreate(savedInstanceState);
        Context context = getContext();

        this.searchParams = new QueryKeyHelper();
        this.searchParams.init();
        this.searchParams.pageId = "1-1-33";//语音搜索页面id
        this.searchParams.pageName = "VoiceResultPageEx";
        this.searchParams.paging = true;
        this.searchParams.pageSize = getResources().getInteger(R.integer.video_item_count_in_page);
        this.searchParams.sortOrder = 2;

        this.voiceCfg = new VodVoiceCfg();
        voiceCfg.setVoiceRequestType(3);
        this.searchParams.voiceCfg = voiceCfg;
        this.edgeHandler = new EdgeHandler(12);

        this.resultPresenter = new VoiceResultPresenter(context);
        this.resultAdapter = new ArrayObjectAdapter(this.resultPresenter);
        // The bridge adapter wraps the presenter and resultAdapter for the grid; the listener
        // added to the presenter receives item clicks and key events.
        this.bridgeAdapter = new VoiceResultPresenter.VoiceResultChildListener(this.resultPresenter);
        this.bridgeAdapter.setAdapter(resultAdapter);
        this.resultPresenter.addListener(new ItemClickListener(this));
        this.selectionListener = new ItemSelectedListener(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Views are inflated once and kept in rootView, so returning to this page reuses the same
        // grid and filter row.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.voice_result_page_ex_layout,
                    container, false);
            rootView.setBackground(AppMain.getDefGradientBg(102));
            videoGrid = rootView
                    .findViewById(R.id.voice_result_page_ex_lean_video_list_v);
            loadingView = rootView
                    .findViewById(R.id.voice_result_page_ex_class_spin_v);
            screenResultsView = rootView
                    .findViewById(R.id.voice_result_page_ex_screen_results_v);
            videoCountView = rootView
                    .findViewById(R.id.voice_result_page_ex_video_num_v);
            filterLayout = rootView
                    .findViewById(R.id.voice_result_page_ex_filter_ll);
            //初始化类别信息
            Resources res = getResources();
            kindIds = res.getStringArray(R.array.kind_type_id_arr);
            kindNames = res.getStringArray(R.array.kind_name_arr);

            filterClickListener = new ButtonClickListener(this, 3);
            filterKeyListener = new KeyHandler(this, 0);

            loadingView.setViewColor(res.getColor(R.color.movies_page_kind_item_f_text_color));

            videoGrid.setNumColumns(5);
            videoGrid.setVerticalSpacing((int) res.getDimension(R.dimen.movies_page_video_item_vertical_spacing));

            // 初始化表格的阴影与焦点高亮（只做一次）
            VoiceResultPresenter presenter = this.resultPresenter;
            VerticalGridView gridView = this.videoGrid;
            ItemBridgeAdapter itemBridgeAdapter = this.bridgeAdapter;
            // The presenter flag limits shadow and focus-highlight setup to one run, even if the
            // view is rebuilt.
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
                    if (helper.needsWrapper()) {
                        presenter.shadowOverlayWrapper = new ItemBridgeAdapterShadowOverlayWrapper(helper);
                    }
                }
                itemBridgeAdapter.setWrapper(presenter.shadowOverlayWrapper);
                presenter.shadowOverlayHelper.prepareParentForShadow(gridView);
                // Focus drawing order is used only when shadows are not dynamic.
                gridView.setFocusDrawingOrderEnabled(presenter.shadowOverlayHelper.getShadowType() != ShadowOverlayHelper.SHADOW_DYNAMIC);
                FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter,
                        presenter.focusZoomFactor, presenter.useFocusDimmer);
            }
            this.videoGrid.addOnChildViewHolderSelectedListener(this.selectionListener);
        }

        // Searching only when the adapter is empty keeps the existing results when the page comes
        // back from the details page.
        if (this.bridgeAdapter.getItemCount() <= 0) {
            loadMovies(true);
        }
        // Restores focus to the view that was focused before leaving.
        if (focusedView != null) {
            focusedView.post(new FocusRunnable2(this, 0));
        }

        return rootView;
    }

    @Override
    public final void onResume() {
        // After this check wholeWordMode is false in every case, so only a search started before
        // the first resume uses whole-word matching; loadMovies copies the flag before its io
        // work.
        if (this.hidden || this.wholeWordMode) {
            this.wholeWordMode = false;
        }
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onPageDestroy() {
        // Disposing the scan here stops result callbacks from touching views after the page is
        // gone.
        FragmentNavigator.getInstance().unregister(this);
        cancelSearch();
    }

    @Override
    public final void onPageStop() {

    }

    //过滤
    public final void addFilterItem(LayoutInflater inflater,String kindName,int kindId){
        // Inflated against filterLayout without attaching, so LinearLayout params exist for the
        // cast below; the view is added by hand. The tag carries the kind id that applyFilter
        // reads back, with -1 for "all".
        TextView itemView = (TextView) inflater.inflate(R.layout.voice_kind_filter_presenter_item,filterLayout,false);
        itemView.setText(kindName);
        itemView.setTag(kindId);
        itemView.setOnClickListener(this.filterClickListener);
        itemView.setOnKeyListener(this.filterKeyListener);
        // 设置布局参数
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
        layoutParams.leftMargin = AppUtils.dpToPx(20.0F);
        itemView.setLayoutParams(layoutParams);

        filterLayout.addView(itemView);
    }

    /**
     * 应用选定过滤器，将数据添加到表格中
     */
    public final void applyFilter(int positionToSelect) {
        // An out-of-range index returns without touching the grid or counter.
        if(positionToSelect < 0 || positionToSelect >= filterLayout.getChildCount()) return;
        final View itemView = filterLayout.getChildAt(positionToSelect);
        Object tag = itemView.getTag();
        // addFilterItem stores an Integer; the string parse covers any other tag type.
        int kindId = (tag instanceof Integer) ? (Integer) tag : Integer.parseInt(tag.toString());
        ArrayList<VodMovie> filteredMovies = new ArrayList<>();

        if (kindId == -1) {
            // 全部
            filteredMovies.addAll(movies);
        } else {
            // 根据类别ID过滤
            String kindType = kindId + "";
            for (VodMovie movie : (ArrayList<VodMovie>) movies) {
                if (kindType.equals(movie.getTypeId())) {
                    filteredMovies.add(movie);
                }
            }
        }
        this.resultAdapter.clear();
        this.resultAdapter.addAll(0, filteredMovies);
        // A reset in loadMovies detaches the adapter, so it is attached again here once the data
        // is in.
        videoGrid.setAdapter(this.bridgeAdapter);

        // Rows of five, rounded up: 12 movies give 12/5 = 2 and a remainder of 2, so 3; 10 give
        // exactly 2.
        pageCount.set(filteredMovies.size()/5);
        if(filteredMovies.size() % 5 != 0) pageCount.incrementAndGet();
        movieCount = filteredMovies.size();
        // The counter starts at the first item; the selection listener updates it as focus moves.
        if (movieCount > 0) {
            videoCountView.setText("1/" + movieCount);
        } else {
            videoCountView.setText("0/0");
        }
    }

    /**
     * 加载影片，使用searchParams中配置的加载参数
     * @param reset 是否重新开始搜索
     */
    public final void loadMovies(boolean reset) {
        // Only one scan runs at a time: the previous subscription, including the one whose result
        // requests the next page, is disposed before a new one starts.
        cancelSearch();
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnim();
        }

        // A reset shows the new keyword, detaches the grid while loading, restarts at page 1 and
        // selects the "all" filter.
        if (reset) {
            screenResultsView.setText(this.keyword.get());
            videoGrid.setAdapter(null);
            searchParams.pageIndex = START_PAGE + 1;//从1开始
            selectedFilterIndex = 0; // 重置选中的过滤器
        }

        // read now: onResume clears the mode before the io thread builds the query
        final boolean wholeWord = wholeWordMode;
        // Runs on the io thread because of subscribeOn and emits the shared searchParams once
        // without completing, so the subscription stays live until cancelSearch disposes it.
        ObservableCreate<QueryKeyHelper> observable = new ObservableCreate<QueryKeyHelper>(emitter -> {
            // Only a reset rebuilds the search text; later pages reuse the fields set on voiceCfg
            // for the first page.
            if (reset) {
                // Traditional characters are converted to simplified before the query is built.
                String converted = ChineseConverter.convert(this.keyword.get(), ConversionType.T2S, getContext());
                String voiceSearch;
                // Whole-word mode trims and wraps the text: " abc " becomes "| abc |".
                if(wholeWord) {
                    voiceSearch = "| " + converted.trim() + " |";
                } else {
                    StringBuilder searchBuilder = new StringBuilder();
                    for (char ch : converted.toCharArray()) {
                        // Each character in this CJK range becomes its pinyin followed by a space,
                        // other characters are copied, and the whole string is then uppercased, so
                        // "tv" becomes "TV".
                        if (ch >= '\u4e00' && ch <= '\u9fa5') {  // 检查字符是否是中文字符
                            String pinyin = Pinyin.toPinyin(String.valueOf(ch), "");  // 获取拼音
                            searchBuilder.append(pinyin);
                            searchBuilder.append(" ");
                        } else {
                            searchBuilder.append(ch);
                        }
                    }
                    voiceSearch = searchBuilder.toString().toUpperCase();  // 转大写
                }
                // The converted text's length decides the field: one character sets the name
                // field, longer text the name/director/actor field. Both are cleared first so a
                // value from the previous search does not linger.
                int length = converted.length();
                this.voiceCfg.setSearchName(null);
                this.voiceCfg.setSearchNameDirectorActor(null);
                this.searchParams.newQuery = true;
                if(length == 1) {
                    this.voiceCfg.setSearchName(voiceSearch);
                }else {
                    this.voiceCfg.setSearchNameDirectorActor(voiceSearch);
                }
                this.searchParams.language = VodUtils.getSysLanguage(null);
                this.searchParams.searchType = 2;
            }
            emitter.onNext(searchParams);
        });
        Consumer onResult = result -> {
            List list = (List) result;
            // Accumulated movies are cleared only for page 1 of a reset search; later pages
            // append.
            if (this.searchParams.pageIndex == START_PAGE + 1 && reset) {
                this.movies.clear();
            }
            this.movies.addAll(list);
            final int totalCount = this.searchParams.totalCount;

            // Row count here follows the server total that the scan left in searchParams;
            // applyFilter later replaces it with the filtered size.
            pageCount.set(totalCount/5);
            if(totalCount % 5 != 0) pageCount.addAndGet(1);
            // Pages are chained one per result: with pageLimit 3 there are three scans, and
            // filters are built only after the third.
            if (this.searchParams.pageIndex < this.searchParams.pageLimit) {
                this.searchParams.pageIndex++;
                loadMovies(false);
            } else {
                // 所有数据加载完成初始化类别过滤器
                if (filterLayout != null) {
                    // 创建LayoutInflater用于加载布局
                    LayoutInflater inflater = LayoutInflater.from(getContext());

                    // 清空现有的过滤器项
                    filterLayout.removeAllViews();

                    // 添加"全部"选项
                    int allCount = movies.size();
                    // "All" always goes in first, so it is child 0 with tag -1 and the count of
                    // every loaded movie.
                    addFilterItem(inflater, getString(R.string.all) + "(" + allCount + ")", -1);
                    // 统计每种类型的影片数量
                    SparseIntArray typeCountArray = new SparseIntArray();
                    for (VodMovie movie : (ArrayList<VodMovie>) movies) {
                        // A type id that does not parse is left out of the per-kind counts but
                        // still counts under "all".
                        try {
                            int typeId = Integer.parseInt(movie.getTypeId());
                            typeCountArray.put(typeId, typeCountArray.get(typeId, 0) + 1);
                        } catch (Exception e) {
                        }
                    }

                    // 添加各类型选项
                    int typesCount = Math.min(kindIds.length, kindNames.length);
                    for (int i = 0; i < typesCount; i++) {
                        int kindId = Integer.parseInt(kindIds[i]);
                        int count = typeCountArray.get(kindId, 0);

                        // 只有当该类型有影片时才添加
                        if (count > 0) {
                            String displayText = kindNames[i] + "(" + count + ")";
                            addFilterItem(inflater, displayText, kindId);
                        }
                    }

                    // 默认选中"全部"
                    selectedFilterIndex = 0;
                    if (filterLayout.getChildCount() > 0) {
                        filterLayout.getChildAt(0).setSelected(true);
                    }
                }
                //应用默认过滤器（全部）
                applyFilter(selectedFilterIndex);
                if(!this.movies.isEmpty()) {
                    // Posted so the grid takes focus after the new adapter has laid out.
                    videoGrid.post(() -> videoGrid.requestFocus());
                }
                hideLoadingView(this);
                // Disposing the finished subscription is what lets DPAD_DOWN paging start again,
                // because the observable never completes on its own.
                cancelSearch();
            }
        };
        // A failed scan hides the spinner and drops the subscription; movies and the grid stay as
        // they were.
        Consumer onError = t -> {
            hideLoadingView(this);
            cancelSearch();
        };
        LambdaObserver observer = new LambdaObserver<>(onResult, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        // The scan runs on an io thread with the current activity, and its list arrives on the
        // main thread in onResult.
        observable.map(p -> MovieScanner.getInstance().scanMovies(ActManager.current(), getContext(), p))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        this.searchSubscription = observer;
    }

    public final void search(String keyword){
        // Setting the keyword before the reload lets the io thread read the new text.
        this.keyword.set(keyword);
        loadMovies(true);
    }

    /**
     *  选中过滤器并应用过滤
     */
    public final void selectFilter(int position) {
        // An out-of-range position is ignored; otherwise only the chosen button is marked
        // selected.
        if(position < 0 || position >= this.filterLayout.getChildCount()) return;
        selectedFilterIndex = position;
        for (int i = 0; i < filterLayout.getChildCount(); i++) {
            View filterView = filterLayout.getChildAt(i);
            filterView.setSelected(i == selectedFilterIndex);
        }
        applyFilter(selectedFilterIndex);
    }

    public static void hideLoadingView(VoiceResultFragment fragment) {
        // Acting only when visible makes repeated calls from both result paths harmless.
        if(fragment.loadingView.getVisibility() == View.VISIBLE) {
            fragment.loadingView.stopAnim();
            fragment.loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * Cross-fades from oldDraw to newDraw on the root view.
     */
    public final void crossFadeBackground(Drawable oldDraw, Drawable newDraw) {
        // Does nothing unless the root view and both drawables exist.
        if (rootView == null || oldDraw == null || newDraw == null) return;
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{oldDraw, newDraw});
        transition.setCrossFadeEnabled(true);
        rootView.setBackground(transition);
        transition.startTransition(300);
        // Posted after the same 300 ms that the fade takes, with the transition and the target
        // drawable.
        rootView.postDelayed(new TransitionEndTask(this, transition, newDraw, 5), 300);
    }

    public final void cancelSearch(){
        if (this.searchSubscription != null) {
            // Clearing the field is what the DPAD_DOWN check sees as "no scan running".
            DisposableHelper.dispose(this.searchSubscription);
            this.searchSubscription = null;
        }
    }

    /**
     * Handles clicks and key presses on grid items, as delivered by the presenter.
     */
    public final static class ItemClickListener implements OnAdapterItemListener{

        public VoiceResultFragment fragment;

        public ItemClickListener(VoiceResultFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(View view, int position) {
            if(this.fragment == null) return;
            // The position indexes resultAdapter, which holds only the currently filtered movies.
            final VodMovie movie = (VodMovie) this.fragment.resultAdapter.get(position);
            ((BaseActivity)this.fragment.getActivity())
                    .changeFragmentAnim(new MovieDetailsPage(movie));
            // Remembered so onCreateView can restore focus to the grid on return.
            this.fragment.focusedView = this.fragment.videoGrid;
        }

        @Override
        public final void onItemKeyCode(View itemView,int keyCode,KeyEvent event,int position) {
            if(this.fragment == null) return;
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Only item 0 passes a left press to the edge handler.
                    if(position == 0) this.fragment.edgeHandler.handleEdge(itemView);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Positions 4, 9, 14 and so on form the right column of the five-column grid.
                    if((position+1) % 5 == 0) this.fragment.edgeHandler.handleEdge(itemView);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the first row moves focus to the filter row, if it has any buttons.
                    if(position < 5){
                        //过滤器
                        ViewGroup filters = this.fragment.filterLayout;
                        if(filters != null && filters.getChildCount() > 0){
                            this.fragment.filterLayout.post(()-> fragment.filterLayout.requestFocus());
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Paging happens only while no scan is live. Example: with pageCount 3,
                    // position 12 is row 2 and 3 - 2 = 1, so the next page is requested; if that
                    // page would pass pageLimit, the edge handler receives the bottom press
                    // instead.
                    if(!(this.fragment.searchSubscription != null && !this.fragment.searchSubscription.isDisposed())){
                        int currentRow = position / 5;
                        QueryKeyHelper keyHelper = this.fragment.searchParams;
                        int pageIndex = keyHelper.pageIndex;
                        int pageLimit = keyHelper.pageLimit;
                        int pageCount = this.fragment.pageCount.get();
                        if(pageCount - currentRow <= 1){
                            pageIndex++;
                            if (pageIndex > pageLimit) {
                                this.fragment.edgeHandler.handleBottom(itemView);
                                break;
                            }
                            this.fragment.searchParams.pageIndex = pageIndex;
                            this.fragment.loadMovies(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemSelected(View view, int position) {

        }
    }

    public final static class ItemSelectedListener extends OnChildViewHolderSelectedListener {

        public VoiceResultFragment fragment;

        public ItemSelectedListener(VoiceResultFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position,int
                subposition) {
            if(fragment == null) return;
            if(position >= 0 && position < fragment.resultAdapter.size()){
                final Object vod = fragment.resultAdapter.get(position);
                if(vod instanceof VodMovie){
                    VodMovie movie = (VodMovie)vod;
                    final Context context = fragment.getContext();
                    if (context != null) {
                        // The current background, possibly a running cross-fade, becomes the start
                        // of the next fade, or transparent if there is none.
                        final Drawable oldDraw = fragment.rootView.getBackground();
                        final Drawable fadeFrom = (oldDraw != null) ? oldDraw : new ColorDrawable(Color.TRANSPARENT);
                        // Clear previous posterTarget to avoid stacking callbacks
                        if (fragment.posterTarget != null) {
                            Glide.with(fragment).clear(fragment.posterTarget);
                            fragment.posterTarget = null;
                        }
                        if (movie != null && !TextUtils.isEmpty(movie.getImg())) {
                            String imgUrl = movie.getImg();
                            // Relative image paths are prefixed with the current VOD host.
                            if (!imgUrl.startsWith("http")) {
                                imgUrl = HostUtil.Ins().getCurVodHost() + imgUrl;
                            }
                            fragment.posterTarget = new PosterBackgroundTarget(fragment, fadeFrom);
                            Glide.with(context).asBitmap().load(imgUrl).into(fragment.posterTarget);
                        } else {
                            // Use default gradient for items without posters
                            if (fragment.defaultBackground == null) {
                                // Uses the same alpha 102 gradient as the initial page background.
                                fragment.defaultBackground = AppMain.getDefGradientBg(102);
                            }
                            // A new drawable from the shared constant state gives each cross-fade
                            // its own instance.
                            fragment.crossFadeBackground(fadeFrom, fragment.defaultBackground.getConstantState().newDrawable());
                        }
                    }
                }
            }
            // The counter shows the 1-based position over the filtered count: position 6 with 12
            // movies reads "7/12".
            if(fragment.movieCount <= 0) {
                fragment.videoCountView.setText("0/0");
            } else {
                fragment.videoCountView.setText((position + 1) + "/"+fragment.movieCount);
            }
        }
    }

}
