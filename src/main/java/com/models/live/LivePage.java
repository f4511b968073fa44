/*
 * Runs the live TV screen. An IjkVideoView in videoView plays live channels, while a
 * SimpleExoPlayer in playerView plays past programmes (catch-up) picked from the guide. Popup
 * windows show the kind, channel and guide columns and a menu. Almost all selection state lives in
 * LiveData's static fields: kinds, showChals, the current and focused kind and channel indexes,
 * chalCount and curChal. Key presses, swipes, list callbacks and handler messages all read and
 * write these fields. Most actions go through the static MessageHandler mHandler as MSG_ codes,
 * and startup runs onCreate, then ActListener.onAct and onToken, then the channel load,
 * MSG_INIT_LIST_READY and MSG_PLAY_CHAL.
 */
package com.models.live;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.PlaybackPreparer;

import adapters.ChalListAdapter;
import adapters.FavListAdapter;
import adapters.FoldEpgAdapter;
import adapters.KindListAdapter;
import adapters.RecomListAdapter;
import adapters.TimeAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindings.ListLayoutBinding;
import bindings.LivePageBinding;
import bindings.MenuLayoutBinding;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.MkcpPlayer.network.NetworkModule;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.data.UsrInfo;
import com.linklib.interfaces.OnSpeedListener;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.live.datas.Chal;
import com.models.live.datas.EpgObj;
import com.models.live.datas.Kind;
import com.models.live.datas.PlayBackData;
import com.models.live.datas.SamedayEpgBean;
import com.models.vod.views.medias.IjkVideoView;
import com.models.vod.base.BaseActivity;
import com.models.vod.db.gens.EpgObjDao;
import com.models.vod.views.medias.MediaPlayerService;
import com.timi.tv.s703.mkcp.R;
import com.renbevia.MainActivity;
import com.utils.AppMain;
import com.views.MGlideModule;

import config.LiveConfig;

import com.google.android.exoplayer2.upstream.DataSource;

import epg.EpgManager;

import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import link.LinkManager;

import livedata.ChannelLoadTask;
import livedata.LiveData;
import livedata.NumberSearchTask;

import app.live.ChalListUpdater;
import app.live.PopupDismissListener;
import app.live.LiveDataHelper;
import app.live.LivePageCallback;
import app.live.LivePageClickListener;
import livepage.LivePageListener;
import app.live.LivePageTask;
import app.live.LivePageTouchListener;
import app.live.NetErrorConsumer;
import app.live.ProxyUrlSubscriber;
import app.live.ViewUpdateRunnable;

import act.ActManager;

import media.DataSourceHelper;

import menu.FavFocusListener;
import menu.FavKeyListener;
import menu.ListListener;
import menu.MenuActionListener;
import menu.MenuClickListener;
import menu.MenuFocusListener;
import menu.MenuKeyListener;
import menu.MenuListener;
import menu.RecomWindow;

import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;

import io.reactivex.disposables.Disposable;

import refresh.ListRefreshTask;

import app.home.DispatchingHandler;

import tasks.ChannelReloadTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import app.ui.UiTask;

import voice.SpeechResultTask;
import voice.VoiceHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsTimeShiftTag;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import androidx.core.view.GestureDetectorCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableEmpty;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * The page is its own gesture and double-tap listener for mDetector, the PlaybackPreparer for
 * playerView, and the focus listener for the catch-up progress bar and play/pause button.
 */
public class LivePage extends BaseActivity implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, PlaybackPreparer, View.OnFocusChangeListener {
    private static final String TAG = "LivePage";
    /**
     * Static, so the static helpers and the nested listener classes can reach the current page.
     * Each onCreate replaces it. execExDestroy clears it only while it still belongs to the page
     * being destroyed, so a newer page keeps its handler.
     */
    public static MessageHandler mHandler;
    /**
     * Shared by every instance of the page; it feeds the AdaptiveTrackSelection factory when
     * onResume builds the ExoPlayer.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private AudioManager audioManager;
    private LivePageBinding binding;
    private AnimationDrawable bottomAnim;
    private ChalListAdapter chalAdapter;
    /**
     * Set from PlayBackData.getUrl() when a guide entry is chosen. startPlayBackVideo overwrites
     * it with the proxied URL before it builds the HLS source.
     */
    public String clickCurrentUrl; // 点击频道要播放的url
    private FavListAdapter favAdapter;
    private FoldEpgAdapter foldEpgAdapter;
    /**
     * Subscription of the running speech-result pipeline. It is disposed before a new voice search
     * starts and in execExStop.
     */
    private Disposable handleSpeechTask;
    /**
     * Channel whose guide was requested last, so focus returning to the same channel does not
     * reload its guide. It is set back to null when the focused channel has no guide, so focusing
     * a channel with a guide later always reloads it.
     */
    private Chal guideChal;
    /**
     * Set by PlayerEventListener.onPlayerError and cleared when startPlayBackVideo prepares a new
     * source. While it is true, position discontinuities record the resume point.
     */
    private boolean inErrorState;
    /**
     * Channel-loading subscription started in ActListener.onToken; execExStop disposes it.
     */
    private Disposable initDataTask;
    /**
     * Kind and channel handed over in the start intent. MSG_INIT_LIST_READY stores them and
     * MSG_PLAY_CHAL applies each one once, then clears it.
     */
    private Kind intentArea;
    private Chal intentChal;
    /**
     * Set to true on prepare and at the end of buffering, and reset to false by MSG_PLAY_CHAL. In
     * catch-up mode togglePlayback also flips it, so it doubles as the play/pause state.
     */
    private boolean isPlaying;
    /**
     * Makes showListWindow post the first-guide-group task only the first time the list window
     * opens.
     */
    private boolean isShowEpg;
    private KindListAdapter kindAdapter;
    /**
     * onTracksChanged compares against it by reference, so the unsupported-video check runs once
     * for each new track set.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    private LinearLayoutManager linearLayoutManager;
    private ListLayoutBinding listLayoutBinding;
    /**
     * True once the kinds and channel lists are loaded. Swipes, taps, MSG_INIT_LIST_READY and most
     * key handling do nothing useful until it is set.
     */
    private boolean listOK;
    /**
     * Full-screen popup holding the kind, channel and guide columns. listhide tracks whether it is
     * closed.
     */
    private PopupWindow listWindow;
    private AnimationDrawable loadAnimDrawable;
    private ImageView loadAnimV;
    private LinearLayout loadRootV;
    private LVCircularRing loadSpinV;
    private ConnectivityManager mConnectivityManager;
    private GestureDetectorCompat mDetector;
    private ListListener mListListen;
    private MenuListener mMenuListen;
    private NetworkInfo mNetworkInfo;
    private CompletionListener mOnCompletionListener;
    private ErrorListener mOnErrorListener;
    private ActListener mOnExActListener;
    private InfoListener mOnInfoListener;
    private PreparedListener mOnPreparedListener;
    private SpeedListener mOnSpeedListener;
    private DataSource.Factory mediaDataSourceFactory;
    public MenuLayoutBinding menuLayoutBinding;
    public PopupWindow menuWindow;
    private Disposable numPlayTask;
    private SimpleExoPlayer player;
    private RecomWindow recomWindow;
    /**
     * Window index and position recorded by saveResumeState. startPlayBackVideo seeks to them
     * before it prepares, whenever resumeWindow is not -1.
     */
    private long resumePosition;
    private int resumeWindow;
    /**
     * Read from the start intent. When it is true, leaving with a double BACK reopens MainActivity
     * with the same extra before this page finishes.
     */
    private boolean returnToHomeAfterAutoLive;
    /**
     * Display width in pixels. onSingleTapConfirmed uses half of it to tell left-side taps from
     * right-side taps.
     */
    private float screenWidth;
    private TimeAdapter timeAdapter;
    private DefaultTrackSelector trackSelector;
    /**
     * Filled by the login consumer from UsrInfo.getExpire(). A value that is not an integer leaves
     * the previous number in place.
     */
    private int userDays;
    private VoiceHelper voiceHelper;
    /**
     * Copied from execStoped in onStart. While it is set, a valid token in applyTokenHeaders
     * triggers one MSG_PLAY_CHAL, provided the account is activated and the lists are loaded.
     */
    private boolean waitTokenPlay;
    /**
     * Digits typed on the remote. MSG_NUM_PLAY reads it 1.5 s after the last digit, and the
     * finally action in startNumPlayTask empties it.
     */
    private StringBuilder keyBuilder = new StringBuilder();
    /**
     * True while listWindow is closed. It gates swipes, the loading spinner and the bottom channel
     * bar, which only appear over the bare video.
     */
    private boolean listhide = true;
    /**
     * Day stamp (four-digit year, two-digit month and day, dot separated) sent with every guide
     * load request in onChalFocusChanged.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * True for live channels and false during catch-up. It switches the meaning of BACK, LEFT,
     * RIGHT and OK between channel control and seek/pause control.
     */
    public boolean isLive = true;
    /**
     * Shut down in execExDestroy. startFavTask only checks that it is non-null before running the
     * toggle on the UI thread.
     */
    private ExecutorService favTaskPool = Executors.newSingleThreadExecutor();
    /**
     * Time of the BACK press that last showed the exit tip; a second BACK within 2000 ms of it
     * leaves the page.
     */
    private long exitTime = 0L;
    /**
     * Swipe thresholds for channel changes: more than 50 px of vertical travel and a vertical
     * fling speed above 10.
     */
    private int verticalMinDistance = 50;
    private int minVelocity = 10;
    /**
     * Hides the catch-up controls 5 s after the last interaction and hands focus back to
     * playerView. Every control interaction removes the pending run and posts it again.
     */
    private Handler autoHideHandler = new Handler();
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public final void run() {
            // Acts only while the controls are visible, so a late or repeated run changes nothing.
            if (binding.controlsLayout.getVisibility() == View.VISIBLE) {
                binding.controlsLayout.setVisibility(View.GONE);
                binding.controlsLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                AppUtils.changeFocus(binding.playerView, true);
            }
        }
    };

    /**
     * Shows the loading spinner only while the list window is closed, and restarts LinkManager's
     * speed test on each call so MSG_SHOW_NET_SPEED reports the current load. The spinner
     * animation starts only when the spinner was hidden, so repeated calls do not restart it.
     */
    public static void startLoading(LivePage page) {
        if (page.listhide) {
            // restart the network speed measurement while loading
            LinkManager manager = ActManager.get();
            manager.stopSpeedTest();
            // The old test is stopped before a new SpeedTestTask is submitted to the manager's
            // executor, and its future is kept in speedFuture.
            manager.speedFuture = manager.executor.submit(new LinkManager.SpeedTestTask(manager));
            if (page.loadRootV.getVisibility() != View.VISIBLE) {
                page.loadRootV.setVisibility(View.VISIBLE);
                page.loadSpinV.startAnim();
            }
        }
    }

    /**
     * Builds this page's request headers through LinkManager and hands the same map to the shared
     * network headers interceptor before returning it.
     */
    public static Map<String, String> buildHeaders(LivePage page) {
        Map<String, String> headers = ActManager.get().buildHeaders(page, false);
        NetworkModule.INSTANCE.getHeadersInterceptor().addHeaders(headers);
        return headers;
    }

    /**
     * Makes the category of jumpIn the current and focused kind, and jumpIn the current channel.
     * On a miss curKindIndex and curChalIndex keep their values. The kind is searched with a Kind
     * carrying only the name, which relies on Kind.equals matching by name.
     */
    public static void jumpToChal(LivePage page, Chal jumpIn) {
        // Makes jumpIn's category the current and focused kind and jumpIn the current channel. On
        // any miss (no such kind, empty kind, channel not in the kind) every LiveData index is
        // left as it was. The kind is searched with a Kind that carries only the name, which
        // relies on Kind.equals matching by name. curChal is not set here; MSG_PLAY_CHAL assigns
        // it before calling.
        if (jumpIn != null) {
            Kind findKind = new Kind();
            findKind.setName(jumpIn.getCategory());
            String kindName = jumpIn.getCategory();
            int kindIndex = LiveData.kinds.indexOf(findKind);
            if (kindIndex >= 0) {
                List<Chal> chals = LiveData.showChals.get(kindName);
                if (chals != null && !chals.isEmpty()) {
                    int chalIndex = chals.indexOf(jumpIn);
                    if (chalIndex >= 0) {
                        LiveData.curKindIndex = kindIndex;
                        LiveData.curChalIndex = chalIndex;
                        LiveData.focusKindIndex = LiveData.curKindIndex;
                        LiveData.focusChalIndex = chalIndex;
                        LiveData.chalCount = chals.size();
                        // The selected position is set and the same value reused as the scroll
                        // target, so the kind highlight and the scroll position agree.
                        int selPos = page.kindAdapter.selectedPos = LiveData.curKindIndex;
                        page.listLayoutBinding.kindList.scrollToPosition(selPos);
                        // Posted to the channel list so the follow-up work runs after that view's
                        // pending layout, on the UI thread.
                        page.listLayoutBinding.chalList.post(new LivePageTask(page, 4));
                        AppAdapter instance = AppAdapter.getInstance();
                        // The old CUR-KIND is copied to PREV-KIND before it is overwritten; the F3
                        // key reads these pair values back to jump to the previous kind.
                        instance.saveStr("PREV-KIND", instance.getStr("CUR-KIND"));
                        instance.saveStr("CUR-KIND", LiveData.kinds.get(LiveData.curKindIndex).getName());
                    }
                }
            }
        }
    }

    /**
     * Makes jumpKind current and focused and selects its first channel, also setting
     * LiveData.curChal. An unknown kind changes nothing. A known kind with no channels still
     * updates curKindIndex and focusKindIndex but leaves the channel indexes and the lists alone.
     */
    public static void selectKind(LivePage page, Kind jumpKind) {
        if (jumpKind != null) {
            int selKind = LiveData.kinds.indexOf(jumpKind);
            if (selKind >= 0) {
                LiveData.curKindIndex = selKind;
                LiveData.focusKindIndex = selKind;
                List<Chal> chals = LiveData.showChals.get(LiveData.kinds.get(selKind).getName());
                if (chals != null && !chals.isEmpty()) {
                    LiveData.curChalIndex = 0;
                    LiveData.focusChalIndex = 0;
                    LiveData.chalCount = chals.size();
                    LiveData.curChal = chals.get(LiveData.curChalIndex);
                    page.kindAdapter.selectedPos = selKind;
                    page.listLayoutBinding.kindList.scrollToPosition(selKind);
                    page.listLayoutBinding.chalList.post(new LivePageTask(page, 5));
                    page.chalAdapter.notifySelected();
                    AppAdapter instance = AppAdapter.getInstance();
                    instance.saveStr("PREV-KIND", instance.getStr("CUR-KIND"));
                    instance.saveStr("CUR-KIND", LiveData.kinds.get(LiveData.curKindIndex).getName());
                }
            }
        }
    }

    /**
     * Releases the live player first. Then, only with an unexpired token and a non-empty url, it
     * resolves the url through ProxyUrlSubscriber on a computation thread. PlayUrlConsumer gets
     * the result on the main thread and NetErrorConsumer gets any failure. With an expired token
     * or an empty url the player stays released and nothing new is scheduled.
     */
    public static void fetchPlayUrl(LivePage page, String url) {
        page.releasePlayer();
        if (!UsrInfo.Ins().tokenExpired() && !TextUtils.isEmpty(url)) {
            ProxyUrlSubscriber proxyUrlSubscriber = new ProxyUrlSubscriber(url);
            Observable observable = new ObservableCreate<>(proxyUrlSubscriber).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
            PlayUrlConsumer urlConsumer = new PlayUrlConsumer(page);
            NetErrorConsumer errorConsumer = new NetErrorConsumer(page);
            Action emptyAction = Functions.EMPTY_ACTION;
            observable.subscribe(new LambdaObserver<>(urlConsumer, errorConsumer, emptyAction, Functions.emptyConsumer()));
        }
    }

    /**
     * Sets listhide before dismissing so handlers that check it see the window as closed. Any
     * queued MSG_CLOSE_LIST_WINDOW is removed, because that message calls back into this method.
     */
    public static void hideListWindow(LivePage page) {
        page.listhide = true;
        KindListAdapter kindAdapter = page.kindAdapter;
        if (kindAdapter != null) {
            kindAdapter.clearSelected();
        }
        mHandler.removeMessages(MessageHandler.MSG_CLOSE_LIST_WINDOW);
        page.listWindow.dismiss();
    }

    /**
     * Wraps the page's data source factory for HLS and uses a DefaultLoadErrorHandlingPolicy with
     * a minimum of 13 loadable retries. startTime and endTime travel in an HlsTimeShiftTag;
     * startPlayBackVideo passes the guide entry's start and end seconds as strings.
     */
    public static HlsMediaSource buildMediaSource(LivePage page, Uri uri, Handler handler, String startTime, String endTime) {
        DataSource.Factory mediaDataSourceFactory = page.mediaDataSourceFactory;
        DefaultHlsDataSourceFactory dataSourceFactory = new DefaultHlsDataSourceFactory(mediaDataSourceFactory);
        HlsExtractorFactory extractorsFactory = HlsExtractorFactory.DEFAULT;
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy(13);
        HlsTimeShiftTag tagData = new HlsTimeShiftTag();
        tagData.startTime = startTime;
        tagData.endTime = endTime;
        return new HlsMediaSource(uri, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy, 3, handler, null, tagData);
    }

    /**
     * Needs the ExoPlayer from onResume. Math.max keeps a negative content position out of
     * resumePosition, so the later seekTo never receives one.
     */
    public static void saveResumeState(LivePage page) {
        page.resumeWindow = page.player.getCurrentWindowIndex();
        page.resumePosition = Math.max(0L, page.player.getContentPosition());
    }

    /**
     * Both arguments are Unix seconds, multiplied by 1000 for Date. The result is the start date
     * and time, a dash, then the end time only, for example "yyyy.MM.dd 20:00-21:30". The end date
     * is left out even when the programme crosses midnight. Both formats use the device's default
     * time zone.
     */
    public static String formatTime4curEpg(long st, long et) {
        DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        DateFormat endFormatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(st * 1000L)) + "-" + endFormatter.format(new Date(et * 1000L));
    }

    /**
     * 更新播放器请求的headers
     *
     * @return token 有效时返回 true
     */
    public static boolean applyTokenHeaders(LivePage page) {
        // Returns false with no side effects when the token has expired.
        boolean tokenExpired = UsrInfo.Ins().tokenExpired();
        boolean applied = false;
        if (!tokenExpired) {
            UsrInfo ui = UsrInfo.Ins();
            String userId = ui.getUsrID();
            String token = ui.getUsrTOKEN();
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                int sdkInt = Util.SDK_INT;
            }
            IjkVideoView view = page.binding.videoView;
            // The headers are always stored on the view first. If its ijk player already exists
            // they are pushed into it and the stored copy is cleared; otherwise the view keeps
            // them.
            Map<String, String> headers = ActManager.get().buildHeaders(page, false);
            NetworkModule.INSTANCE.getHeadersInterceptor().addHeaders(headers);
            view.headers = headers;
            IMediaPlayer mediaPlayer = view.mediaPlayer;
            if (mediaPlayer != null && headers != null) {
                mediaPlayer.updateHeader(headers);
                view.headers = null;
            }
            // A play put off by onStart happens here, once the account is activated and the lists
            // are loaded. The flag is cleared before the message is sent, so the deferred play
            // fires once.
            if (page.waitTokenPlay && ActManager.get().isActivated() && page.listOK) {
                page.waitTokenPlay = false;
                Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
            }
            applied = true;
        }
        return applied;
    }

    /**
     * Any key on a kind row restarts the 10 s auto-close timer. RIGHT moves focus to the channel
     * column only when that column has channels, and marks the kind at screenPos as selected.
     * Other keys only restart the timer.
     */
    public static void onKindListKey(LivePage page, int screenPos, int keyCode) {
        // Remove, then send again, so exactly one close is pending, due 10000 ms after the latest
        // key.
        mHandler.removeMessages(MessageHandler.MSG_CLOSE_LIST_WINDOW);
        Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW, 10000L);
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            ChalListAdapter chalAdapter = page.chalAdapter;
            if (chalAdapter != null && chalAdapter.getItemCount() > 0) {
                ListLayoutBinding listLayoutBinding = page.listLayoutBinding;
                switchListFocus(listLayoutBinding.kindLayout, listLayoutBinding.chalLayout);
                KindListAdapter kindAdapter = page.kindAdapter;
                kindAdapter.selectedPos = screenPos;
                kindAdapter.notifySelected();
                page.listLayoutBinding.chalList.post(new LivePageTask(page, 6));
            }
        }
    }

    /**
     * When the current kind has channels, focus goes to the channel column at curChalIndex and the
     * kind column's descendants are blocked. When it has none, the kind column stays focusable and
     * focus goes to the row at curKindIndex.
     */
    public static void initListFocus(LivePage page) {
        KindListAdapter kindAdapter = page.kindAdapter;
        if (kindAdapter != null) {
            kindAdapter.notifySelected();
        }
        if (LiveData.chalCount > 0) {
            page.listLayoutBinding.kindLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            Utils.changeViewFocus(page.listLayoutBinding.kindLayout, false, false);
            Utils.changeViewFocus(page.listLayoutBinding.chalLayout, true, false);
            page.listLayoutBinding.chalLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            page.chalAdapter.requestItemFocus(LiveData.curChalIndex);
        } else {
            page.listLayoutBinding.kindLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            Utils.changeViewFocus(page.listLayoutBinding.chalLayout, true, true);
            page.kindAdapter.requestItemFocus(LiveData.curKindIndex);
        }
    }

    /**
     * Puts focus back on the kind row marked as selected.
     */
    public static void focusSelectedKind(LivePage page) {
        KindListAdapter kindAdapter = page.kindAdapter;
        kindAdapter.requestItemFocus(kindAdapter.selectedPos);
    }

    /**
     * Catch-up play/pause button handler; it does nothing until onResume has built the ExoPlayer.
     */
    public static void onPlayPauseClick(LivePage page) {
        if (page.player != null) {
            page.togglePlayback();
        }
    }

    /**
     * Plays a past programme when a guide row is clicked. Items whose type is 0 are ignored. For
     * other items the programme is read from the item's guide list at screenPos - 1, so a click at
     * position 3 reads entry 2. Catch-up data is looked up by the programme's foreId, and without
     * it the click does nothing.
     */
    public static void onEpgItemClick(LivePage page, int screenPos) {
        SamedayEpgBean headerEpg = page.foldEpgAdapter.getItem(screenPos);
        if (headerEpg != null && headerEpg.getItemType() != 0) {
            EpgObj epgObj = (EpgObj) headerEpg.getEpgList().get(screenPos - 1);
            if (epgObj != null) {
                PlayBackData pbData = EpgManager.getInstance().getPlayBackData(epgObj.getForeId());
                if (pbData != null) {
                    // The channel highlighted in the channel column becomes current, and the
                    // focused kind becomes current if it differs, so playback follows what the
                    // list shows.
                    LiveData.curChalIndex = page.chalAdapter.selectedPos;
                    AppAdapter instance = AppAdapter.getInstance();
                    instance.saveStr("PREV-KIND", instance.getStr("CUR-KIND"));
                    int curKind = LiveData.curKindIndex;
                    int focusKind = LiveData.focusKindIndex;
                    if (curKind != focusKind) {
                        LiveData.curKindIndex = focusKind;
                        instance.saveStr("CUR-KIND", LiveData.kinds.get(focusKind).getName());
                    }
                    List<Chal> datas = LiveData.showChals.get(LiveData.kinds.get(LiveData.curKindIndex).getName());
                    int size = datas.size();
                    LiveData.chalCount = size;
                    // Clamps curChalIndex into the kind's range: -1 becomes 0, and 7 in a
                    // 5-channel kind becomes 4. An empty kind keeps the previous curChal and
                    // returns early only when there is none.
                    if (size <= 0) {
                        if (LiveData.curChal == null) {
                            return;
                        }
                    } else {
                        int curIndex = LiveData.curChalIndex;
                        if (curIndex < 0) {
                            LiveData.curChalIndex = 0;
                        } else if (curIndex >= size) {
                            size--;
                            LiveData.curChalIndex = size;
                        }
                        LiveData.curChal = datas.get(LiveData.curChalIndex);
                    }
                    // PREV-CHAL takes the old CUR-CHAL before CUR-CHAL is overwritten, the same
                    // rotation as for the kinds above.
                    instance.saveStr("PREV-CHAL", instance.getStr("CUR-CHAL"));
                    instance.saveStr("CUR-CHAL", LiveData.curChal.getName());
                    page.clickCurrentUrl = pbData.getUrl();
                    page.startPlayBackVideo(epgObj, 0.0F);
                    // The list closes straight away; catch-up playback itself starts once the
                    // proxied URL arrives in startPlayBackVideo.
                    Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW);
                }
            }
        }
    }

    /**
     * Toggles the fold of the first guide group using the BaseViewHolder stored in the tag of the
     * list's first child. Nothing happens when there is no child or no holder, and any exception
     * from the toggle is swallowed.
     */
    public static void expandFirstEpg(LivePage page) {
        View childAt = page.listLayoutBinding.epgList.getChildAt(0);
        if (childAt != null) {
            BaseViewHolder holder = (BaseViewHolder) childAt.getTag();
            if (holder != null) {
                try {
                    FoldEpgAdapter foldEpgAdapter = page.foldEpgAdapter;
                    foldEpgAdapter.toggleFold(foldEpgAdapter.getItem(0), holder);
                } catch (Exception e) {
                    // the first group may not be bound yet
                }
            }
        }
    }

    /**
     * Makes the channel list focusable and puts focus on its highlighted row.
     */
    public static void focusChalList(LivePage page) {
        LiveData.setGroupFocus(page.listLayoutBinding.chalList, true, true);
        ChalListAdapter chalAdapter = page.chalAdapter;
        chalAdapter.requestItemFocus(chalAdapter.selectedPos);
    }

    /**
     * LEFT returns focus to the kind column and clears the kind highlight. RIGHT moves focus into
     * the guide column only when it holds entries, marking the channel at screenPos as selected.
     * Every key restarts the 10 s close timer.
     */
    public static void onChalKey(LivePage page, int screenPos, int keyCode) {
        mHandler.removeMessages(MessageHandler.MSG_CLOSE_LIST_WINDOW);
        Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW, 10000L);
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && page.foldEpgAdapter.getItemCount() > 0) {
                ListLayoutBinding listLayoutBinding = page.listLayoutBinding;
                switchListFocus(listLayoutBinding.chalLayout, listLayoutBinding.epgLayout);
                ChalListAdapter chalAdapter = page.chalAdapter;
                chalAdapter.selectedPos = screenPos;
                chalAdapter.notifySelected();
                page.listLayoutBinding.epgList.post(new LivePageTask(page, 8));
            }
        } else {
            ListLayoutBinding listLayoutBinding = page.listLayoutBinding;
            switchListFocus(listLayoutBinding.chalLayout, listLayoutBinding.kindLayout);
            page.kindAdapter.clearSelected();
            page.listLayoutBinding.kindList.post(new LivePageTask(page, 7));
        }
    }

    /**
     * Blocks focus inside from and allows it inside to. setGroupFocus runs on both groups even
     * when either is null, while the focusability changes need both to be non-null.
     */
    public static void switchListFocus(ViewGroup from, ViewGroup to) {
        LiveData.setGroupFocus(from, false, false);
        if (from != null && to != null) {
            from.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            to.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        LiveData.setGroupFocus(to, true, false);
    }

    /**
     * OK or ENTER on a guide row repeats onEpgItemClick's steps. When the programme has no
     * catch-up data it shows a toast and asks LiveData to refresh instead. LEFT returns focus to
     * the channel column and resets the selected channel row's background.
     */
    public static void onEpgKey(LivePage page, int screenPos, int keyCode) {
        mHandler.removeMessages(MessageHandler.MSG_CLOSE_LIST_WINDOW);
        Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW, 10000L);
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                SamedayEpgBean headerEpg = page.foldEpgAdapter.getItem(screenPos);
                if (headerEpg != null) {
                    headerEpg.toString();
                    if (headerEpg.getItemType() != 0) {
                        EpgObj epgObj = (EpgObj) headerEpg.getEpgList().get(screenPos - 1);
                        if (epgObj != null) {
                            epgObj.toString();
                            PlayBackData pbData = EpgManager.getInstance().getPlayBackData(epgObj.getForeId());
                            if (pbData != null) {
                                // Same bookkeeping as onEpgItemClick: the highlighted channel and
                                // the focused kind become current, and the PREV/CUR keys rotate.
                                LiveData.curChalIndex = page.chalAdapter.selectedPos;
                                AppAdapter instance = AppAdapter.getInstance();
                                instance.saveStr("PREV-KIND", instance.getStr("CUR-KIND"));
                                int curKind = LiveData.curKindIndex;
                                int focusKind = LiveData.focusKindIndex;
                                if (curKind != focusKind) {
                                    LiveData.curKindIndex = focusKind;
                                    instance.saveStr("CUR-KIND", LiveData.kinds.get(focusKind).getName());
                                }
                                List<Chal> datas = LiveData.showChals.get(LiveData.kinds.get(LiveData.curKindIndex).getName());
                                int size = datas.size();
                                LiveData.chalCount = size;
                                if (size <= 0) {
                                    if (LiveData.curChal == null) {
                                        return;
                                    }
                                } else {
                                    int curIndex = LiveData.curChalIndex;
                                    if (curIndex < 0) {
                                        LiveData.curChalIndex = 0;
                                    } else if (curIndex >= size) {
                                        size--;
                                        LiveData.curChalIndex = size;
                                    }
                                    LiveData.curChal = datas.get(LiveData.curChalIndex);
                                }
                                instance.saveStr("PREV-CHAL", instance.getStr("CUR-CHAL"));
                                instance.saveStr("CUR-CHAL", LiveData.curChal.getName());
                                page.clickCurrentUrl = pbData.getUrl();
                                page.startPlayBackVideo(epgObj, 0.0F);
                                Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW);
                            } else {
                                page.showToast(page.getString(R.string.live_no_review_data_try_again));
                                // 重新加载数据
                                LiveData.Holder.INSTANCE.refresh();
                            }
                        }
                    }
                }
            }
        } else {
            ListLayoutBinding listLayoutBinding = page.listLayoutBinding;
            switchListFocus(listLayoutBinding.epgLayout, listLayoutBinding.chalLayout);
            ChalListAdapter chalAdapter = page.chalAdapter;
            // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the
            // background is reset only on a row that is on screen.
            BaseViewHolder holder = (BaseViewHolder) chalAdapter.recyclerView
                    .findViewHolderForAdapterPosition(chalAdapter.selectedPos);
            if (holder != null) {
                holder.itemView.setBackground(chalAdapter.getContext().getDrawable(R.drawable.new_kind_item_bg));
            }
            page.listLayoutBinding.chalList.post(new LivePageTask(page, 9));
        }
    }

    /**
     * 某个分类下的频道长按
     */
    public static void onChalLongClick(LivePage page, View view, int pos) {
        // 重置界面关闭计时
        mHandler.removeMessages(MessageHandler.MSG_CLOSE_LIST_WINDOW);
        // Toggles favourite status for the pressed channel. The row view lets FavTask update that
        // row's favourite tag when the favourites kind is not the focused one.
        page.startFavTask(page.chalAdapter.getItem(pos), view);
        Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW, 10000L);
    }

    /**
     * While a row is focused its name view is marked selected. When a channel with a guide id
     * gains focus and differs from guideChal, any expanded guide group gets its arrow reset, a
     * running guide load is cancelled, and an EpgLoadTask for today is submitted. A channel
     * without a guide id sends MSG_EPG_EMPTY and clears guideChal.
     */
    public static void onChalFocusChanged(LivePage page, View view, int position, boolean hasFocus) {
        View itemRoot = ((ViewGroup) view).getChildAt(0);
        if (itemRoot != null) {
            TextView nameView = itemRoot.findViewById(R.id.live_chan_name);
            if (nameView != null) {
                nameView.setSelected(hasFocus);
            }
        }
        if (hasFocus) {
            Chal chan = page.chalAdapter.getItem(position);
            if (chan != null) {
                if (!TextUtils.isEmpty(chan.getForeshow())) {
                    Chal guideChal = page.guideChal;
                    if (guideChal == null || !guideChal.equals(chan)) {
                        page.guideChal = chan;
                        FoldEpgAdapter foldEpgAdapter = page.foldEpgAdapter;
                        if (foldEpgAdapter != null) {
                            BaseViewHolder expandedHolder = foldEpgAdapter.expandedHolder;
                            if (expandedHolder != null) {
                                ((ImageView) expandedHolder.getView(R.id.live_epg_arrow_img))
                                        .setImageDrawable(foldEpgAdapter.getContext().getResources()
                                        .getDrawable(R.drawable.up_arrow_icon, null));
                                foldEpgAdapter.expandedHolder = null;
                            }
                        }
                        // load the program guide of the focused channel
                        LiveData liveData = LiveData.Holder.INSTANCE;
                        String foreshow = chan.getForeshow();
                        String date = page.sdf.format(Calendar.getInstance().getTime());
                        MessageHandler handler = LivePage.mHandler;
                        Future epgFuture = liveData.epgFuture;
                        // The older load is cancelled with interruption before the new one is
                        // submitted, so a load for a channel that lost focus is stopped if it is
                        // still running.
                        if (epgFuture != null) {
                            epgFuture.cancel(true);
                            liveData.epgFuture = null;
                        }
                        liveData.epgFuture = ActManager.get().submit(new LiveData.EpgLoadTask(page, foreshow, date, handler));
                    }
                } else {
                    // 没有节目单, 清除显示
                    Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_EPG_EMPTY);
                    page.guideChal = null;
                }
            }
        }
    }

    /**
     * When focus moves to another kind row, it is recorded in focusKindIndex and
     * MSG_RELOAD_CHAL_LIST is posted 60 ms later to fill the channel column. Landing on the
     * already focused index only restarts the close timer.
     */
    public static void onKindSelected(LivePage page, int screenPos) {
        mHandler.removeMessages(MessageHandler.MSG_CLOSE_LIST_WINDOW);
        Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW, 10000L);
        if (screenPos != LiveData.focusKindIndex) {
            LiveData.focusKindIndex = screenPos;
            page.kindAdapter.clearSelected();
            page.kindAdapter.requestItemFocus(screenPos);
            Utils.sendMsg(mHandler, MessageHandler.MSG_RELOAD_CHAL_LIST, 60L);
        }
    }

    /**
     * 分类长按: 切换该分类下隐藏频道的显示
     */
    public static void onKindLongClick(LivePage page, int position) {
        // Toggles whether hidden channels of the pressed kind are shown, storing the choice per
        // kind name under SHOW-HIDE-CHANNELS, then reloads the channel column from showChals.
        mHandler.removeMessages(MessageHandler.MSG_CLOSE_LIST_WINDOW);
        Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW, 10000L);
        Kind kind = page.kindAdapter.getItem(position);
        String kindName = kind.getName();
        if (LiveData.showChals != null && LiveData.allChals != null) {
            String allLive = AppMain.ctx().getString(R.string.live_all_tv);
            String favLive = AppMain.ctx().getString(R.string.sc_tv);
            String historyLive = AppMain.ctx().getString(R.string.hist_tv);
            String decoderName = AppMain.ctx().getString(R.string.live_decoder);
            // The built-in all-channels, favourites, history and decoder kinds are left out; their
            // lists are not rebuilt here, only reloaded below.
            if (!kindName.equals(allLive) && !kindName.equals(favLive) && !kindName.equals(historyLive)
                    && !kindName.equals(decoderName)) {
                ArrayMap<String, Boolean> isShowChannelMap = new ArrayMap<>();
                try {
                    // The stored value is used only when it is an ArrayMap. Any other value, or a
                    // failed read, falls back to an empty map.
                    Object stored = AppAdapter.getInstance().getObj("SHOW-HIDE-CHANNELS");
                    if (stored instanceof ArrayMap) {
                        isShowChannelMap = (ArrayMap<String, Boolean>) stored;
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                if (isShowChannelMap == null) {
                    isShowChannelMap = new ArrayMap<>();
                }
                boolean isShown;
                // A kind missing from the map counts as not showing hidden channels, so its first
                // long press turns them on.
                if (isShowChannelMap.containsKey(kindName) && isShowChannelMap.get(kindName)) {
                    isShown = true;
                } else {
                    isShown = false;
                }
                isShowChannelMap.put(kindName, !isShown);
                AppAdapter.getInstance().saveObj("SHOW-HIDE-CHANNELS", isShowChannelMap);
                ArrayList<Chal> chals = LiveData.allChals.get(kindName);
                ArrayList<Chal> showChals = new ArrayList<>();
                // isShown is the old state. If it was off, all channels, hidden ones included, are
                // copied. If it was on, hidden channels are filtered out. For example, a kind of
                // 10 with 3 hidden shows 10 after the first press and 7 after the second.
                if (!isShown) {
                    showChals.addAll(chals);
                } else {
                    for (Chal chal : chals) {
                        if (!chal.isHide()) {
                            showChals.add(chal);
                        }
                    }
                }
                LiveData.showChals.put(kindName, showChals);
            }
        }
        // 重新加载列表
        List<Chal> datas = LiveData.showChals.get(kind.getName());
        page.chalAdapter.setList(datas);
    }

    /**
     * Rows whose name contains the hardware-decoder or software-decoder label switch the decoder
     * instead of playing. Any other row becomes the current channel of the focused kind.
     */
    public static void onChalClick(LivePage page, int position) {
        String chanName = page.chalAdapter.getItem(position).getName();
        // 解码器项用于切换解码方式
        if (!chanName.contains(page.getString(R.string.hw_dec))
                && !chanName.contains(page.getString(R.string.sf_dec))) {
            // The list comes from focusKindIndex, because the clicked row belongs to the kind
            // shown in the channel column, which may differ from the playing kind.
            List<Chal> datas = LiveData.showChals.get(LiveData.kinds.get(LiveData.focusKindIndex).getName());
            LiveData.curChalIndex = position;
            Chal jumpChal = datas.get(position);
            // If catch-up was on screen, the ExoPlayer is stopped and the live view shown again
            // before the switch.
            if (page.binding.playerView.getVisibility() == View.VISIBLE) {
                page.binding.playerView.setVisibility(View.GONE);
                page.binding.playerView.getPlayer().stop();
                page.binding.videoView.setVisibility(View.VISIBLE);
            }
            AppAdapter instance = AppAdapter.getInstance();
            instance.saveStr("PREV-KIND", instance.getStr("CUR-KIND"));
            int curKind = LiveData.curKindIndex;
            int focusKind = LiveData.focusKindIndex;
            if (curKind != focusKind) {
                LiveData.curKindIndex = focusKind;
                instance.saveStr("CUR-KIND", LiveData.kinds.get(focusKind).getName());
            }
            // Only a channel whose name differs from the playing one is played again, so clicking
            // the current channel just closes the list.
            Chal curChal = LiveData.curChal;
            String curChalName = curChal == null ? "" : curChal.getName();
            if (!jumpChal.getName().equals(curChalName)) {
                Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
            }
            Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW);
        } else if (AppAdapter.getInstance().getInt("dec_index") != position) {
            page.showToast(String.format(page.getString(R.string.live_change_dec), chanName));
            AppAdapter.getInstance().saveInt("dec_index", position);
            page.changeDec();
            Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
        } else {
            page.showToast(page.getString(R.string.live_change_dec_err));
        }
    }

    /**
     * A null result only turns off the listening indicator. Otherwise the single phrase is wrapped
     * in a list and SpeechResultTask runs on a computation thread. Its output is flattened through
     * LivePageListener mode 0 and delivered to DispatchingHandler mode 2 on the main thread.
     * Errors go to RxJava's global error handler through ON_ERROR_MISSING, and the observer is
     * kept so a new search or execExStop can dispose it.
     */
    public static void onSpeechResult(LivePage page, String result) {
        page.binding.videoView.setVoiceListening(false);
        if (result != null) {
            ArrayList<String> results = new ArrayList<>(Collections.singletonList(result));
            SpeechResultTask speechTask = new SpeechResultTask(results, page);
            Observable observable = new ObservableCreate<>(speechTask).subscribeOn(Schedulers.computation()).flatMap(new LivePageListener(page, 0)).observeOn(AndroidSchedulers.mainThread());
            DispatchingHandler resultConsumer = new DispatchingHandler(page, 2);
            Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
            Action onComplete = Functions.EMPTY_ACTION;
            LambdaObserver observer = new LambdaObserver<>(resultConsumer, onError, onComplete, Functions.emptyConsumer());
            observable.subscribe(observer);
            page.handleSpeechTask = observer;
        }
    }

    /**
     * Shows the catch-up controls with focus and schedules the auto-hide 5 s later. The pending
     * hide is always cancelled first, so a call while the controls are already visible leaves them
     * up with no hide pending.
     */
    public final void showControls() {
        autoHideHandler.removeCallbacks(autoHideRunnable);
        if (binding.controlsLayout.getVisibility() == View.GONE) {
            binding.playerView.setVisibility(View.VISIBLE);
            AppUtils.changeFocus(binding.playerView, false);
            binding.controlsLayout.setVisibility(View.VISIBLE);
            binding.controlsLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            AppUtils.changeFocus(binding.controlsLayout, true);
            // Auto-hide after 5 seconds
            autoHideHandler.postDelayed(autoHideRunnable, 5000L);
        }
    }

    /**
     * Stops and releases the ijk player held by the video view, sets both its state fields to idle
     * and gives up audio focus. With no player, only MediaPlayerService's player is cleared.
     */
    public final void releasePlayer() {
        IjkVideoView view = binding.videoView;
        IMediaPlayer mediaPlayer = view.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            view.mediaPlayer.release();
            view.mediaPlayer = null;
            view.currentState = IjkVideoView.STATE_IDLE;
            view.targetState = IjkVideoView.STATE_IDLE;
            ((AudioManager) view.appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
        MediaPlayerService.clearMediaPlayer();
    }

    /**
     * Needs the ExoPlayer. For example, 90000 ms into a 3600000 ms programme gives 100 * 90000 /
     * 3600000 = 2 on the bar and the labels "00:01:30" and "/01:00:00". A duration of 0 or less,
     * such as ExoPlayer's unknown-duration value, skips the update and schedules nothing.
     */
    public final void updateProgress() {
        long currentPosition = player.getCurrentPosition();
        long duration = player.getDuration();
        if (duration > 0L) {
            binding.progressBar.setProgress((int) (100L * currentPosition / duration));
            String currentTime = formatDuration(currentPosition);
            String totalTime = formatDuration(duration);
            binding.curTimeText.setText(currentTime);
            binding.totalTimeText.setText("/" + totalTime);
            // LivePageTask code 3 is posted to mHandler one second later.
            mHandler.postDelayed(new LivePageTask(this, 3), 1000L);
        }
    }

    /**
     * 设置解码器
     */
    public void changeDec() {
        // Any stored value other than 0 or 1 is written back as 0 first.
        int dec = AppAdapter.getInstance().getInt("dec_index");
        if (dec != 0 && dec != 1) { // 容错
            AppAdapter.getInstance().saveInt("dec_index", 0);
            dec = 0;
        }
        LiveConfig.getInstance();
        boolean useMediaCodec = dec == 0; // 0: 硬解
        // The choice is stored as a boolean under the media-codec preference key: dec_index 0
        // saves true and 1 saves false.
        AppAdapter.getInstance()
                .saveB(AppMain.res().getString(R.string.pref_key_using_media_codec), useMediaCodec);
    }

    /**
     * Tears the page down in order. The recommendation window is released, the ActManager
     * listeners lose their page so late callbacks do nothing, and the recognizer is destroyed.
     * Then the handler is detached, the favourite pool shut down, and both players released.
     */
    @Override
    public final void execExDestroy() {
        // true means the window, its adapter and their handlers lose all references, not just a
        // dismiss.
        releaseRecomWindow(true);
        ActListener actListener = this.mOnExActListener;
        if (actListener != null) {
            // Nulling page turns these listeners into no-ops if ActManager still calls them.
            actListener.page = null;
            this.mOnExActListener = null;
        }
        SpeedListener speedListener = this.mOnSpeedListener;
        if (speedListener != null) {
            speedListener.page = null;
            this.mOnSpeedListener = null;
        }
        VoiceHelper voiceHelper = this.voiceHelper;
        if (voiceHelper != null) {
            SpeechRecognizer recognizer = voiceHelper.recognizer;
            if (recognizer != null) {
                recognizer.destroy();
                voiceHelper.recognizer = null;
            }
            voiceHelper.resetState();
            this.voiceHelper = null;
        }
        // Queued messages are removed before the page link is cut. mHandler is static, so it is
        // set to null so it does not keep this page reachable; a newer page's handler is left.
        Handler handler = LivePage.mHandler;
        if (handler != null && LivePage.mHandler.page == this) {
            handler.removeCallbacksAndMessages(null);
            LivePage.mHandler.page = null;
            LivePage.mHandler = null;
        }
        favTaskPool.shutdown();
        releasePlayer();
        binding.videoView.release(true);
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public final void execExStop() {
        // Stops the page's work when it goes to the background. The ActManager listener
        // registrations removed here are added back in onStart.
        loadAnimDrawable.stop();
        Disposable initDataTask = this.initDataTask;
        if (initDataTask != null) {
            initDataTask.dispose();
            this.initDataTask = null;
        }
        hideBottomInfo();
        hideLoading();
        ActManager.get().delActListener(mOnExActListener);
        ActManager.get().delSpeedListener(mOnSpeedListener);
        Disposable numPlayTask = this.numPlayTask;
        if (numPlayTask != null) {
            numPlayTask.dispose();
            this.numPlayTask = null;
        }
        Disposable handleSpeechTask = this.handleSpeechTask;
        if (handleSpeechTask != null) {
            handleSpeechTask.dispose();
            this.handleSpeechTask = null;
        }
        // 释放播放资源
        releasePlayer();
        // The ExoPlayer is stopped with a reset but kept, so onResume finds it non-null and does
        // not build another.
        SimpleExoPlayer player = this.player;
        if (player != null) {
            player.stop(true);
        }
    }

    // previous true:上一频道 false:下一频道
    public void lastOrNextChan(boolean previous) {
        // Pending plays are dropped, the index moves by the same key logic as the remote, and one
        // play is scheduled 200 ms later. Calls less than 200 ms apart therefore end in a single
        // play after the last one.
        Utils.removeMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
        if (previous) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        }
        Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL, 200L);
    }

    /**
     * Sets up the page in order. mHandler and the ActManager listeners exist before the views, and
     * every view, popup and adapter is built and wired before onAct(true, "") starts the login and
     * token steps that use them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        returnToHomeAfterAutoLive = startIntent != null
                && startIntent.getBooleanExtra("com.timi.tv.s703.mkcp.extra.RETURN_FROM_AUTO_LIVE", false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The ijk native libraries are loaded once before any IjkVideoView player is made; the
        // profiling started here ends in execExDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        recomWindow = new RecomWindow(this);
        screenWidth = dm.widthPixels;
        // Each new page replaces the static handler, which execExDestroy of an older page leaves
        // in place.
        mHandler = new MessageHandler(this);
        LinkManager act = ActManager.get();
        act.addActListener(mOnExActListener = new ActListener(this));
        act.addSpeedListener(mOnSpeedListener = new SpeedListener(this));
        LayoutInflater inflater = LayoutInflater.from(AppMain.ctx());
        setContentView(R.layout.live_my_anim);
        binding = LivePageBinding.bind(getWindow().getDecorView()
                .findViewById(android.R.id.content));
        listLayoutBinding = ListLayoutBinding.inflate(inflater);
        menuLayoutBinding = MenuLayoutBinding.inflate(inflater);
        // The list popup takes key focus but does not close on outside touches. The menu popup
        // below does close on outside touches.
        listWindow = new PopupWindow(listLayoutBinding.root,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listWindow.setFocusable(true);
        listWindow.setTouchable(true);
        listWindow.setOutsideTouchable(false);
        listWindow.setBackgroundDrawable(new BitmapDrawable());
        listWindow.setOnDismissListener(PopupDismissListener.ON_DISMISS_CLOSE);
        menuWindow = new PopupWindow(menuLayoutBinding.root,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        menuWindow.setFocusable(true);
        menuWindow.setTouchable(true);
        menuWindow.setOutsideTouchable(true);
        menuWindow.setBackgroundDrawable(new BitmapDrawable());
        menuWindow.update();
        menuWindow.setOnDismissListener(PopupDismissListener.ON_DISMISS_HIDE);
        menuLayoutBinding.touchArea.setOnTouchListener(LivePageTouchListener.INSTANCE);
        linearLayoutManager = new LinearLayoutManager(this);
        foldEpgAdapter = new FoldEpgAdapter(listLayoutBinding.epgList);
        listLayoutBinding.epgList.setLayoutManager(new LinearLayoutManager(this));
        listLayoutBinding.epgList.setAdapter(foldEpgAdapter);
        chalAdapter = new ChalListAdapter(listLayoutBinding.chalList);
        listLayoutBinding.chalList.setLayoutManager(new LinearLayoutManager(this));
        listLayoutBinding.chalList.setAdapter(chalAdapter);
        kindAdapter = new KindListAdapter(listLayoutBinding.kindList);
        listLayoutBinding.kindList.setLayoutManager(new LinearLayoutManager(this));
        listLayoutBinding.kindList.setAdapter(kindAdapter);
        favAdapter = new FavListAdapter();
        menuLayoutBinding.favList.setLayoutManager(linearLayoutManager);
        menuLayoutBinding.favList.setAdapter(favAdapter);
        if (kindAdapter != null) {
            // The kind, channel and guide adapters each get LivePageListener instances for click,
            // long click, key and focus events, told apart by the number passed.
            kindAdapter.setOnItemClickListener(new LivePageListener(this, 1));
            kindAdapter.setOnItemLongClickListener(new LivePageListener(this, 2));
            kindAdapter.setOnItemKey(new LivePageListener(this, 3));
            kindAdapter.setOnItemFocusChange(LiveDataHelper.FOCUS_CHANGE_LISTENER);
        }
        if (chalAdapter != null) {
            chalAdapter.setOnItemKeyListener(new LivePageListener(this, 4));
            chalAdapter.setOnItemClickListener(new LivePageListener(this, 5));
            chalAdapter.setOnItemLongClickListener(new LivePageListener(this, 6));
            chalAdapter.setOnItemFocusChangeListener(new LivePageListener(this, 7));
        }
        if (foldEpgAdapter != null) {
            foldEpgAdapter.setOnItemClickListener(new LivePageListener(this, 8));
            foldEpgAdapter.setOnItemKeyListener(new LivePageListener(this, 9));
        }
        loadAnimV = binding.loadAnimImg;
        // The startup animation runs only while its image is visible; execExStop stops it.
        loadAnimDrawable = (AnimationDrawable) loadAnimV.getDrawable();
        if (loadAnimV.getVisibility() == View.VISIBLE) {
            loadAnimDrawable.start();
        }
        // One data source factory, built once, is reused by buildMediaSource for every catch-up
        // source.
        mediaDataSourceFactory = DataSourceHelper.build(AppMain.ctx(), null);
        // The ExoPlayer view's own controller is turned off; the page's controlsLayout and
        // progressBar are used instead.
        binding.playerView.setUseController(false);
        // Focus changes on these two controls restart the 5 s auto-hide through onFocusChange.
        binding.progressBar.setOnFocusChangeListener(this);
        binding.playPauseBtn.setOnFocusChangeListener(this);
        // The four ijk listeners are kept in fields. Each one checks its page reference before
        // acting.
        binding.videoView.setOnPreparedListener(mOnPreparedListener = new PreparedListener(this));
        binding.videoView.setOnErrorListener(mOnErrorListener = new ErrorListener(this));
        binding.videoView.setOnInfoListener(mOnInfoListener = new InfoListener(this));
        binding.videoView.setOnCompletionListener(mOnCompletionListener = new CompletionListener(this));
        // 初始化手势识别器
        mDetector = new GestureDetectorCompat(this, this);
        mDetector.setOnDoubleTapListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        loadRootV = binding.loadRoot;
        loadSpinV = binding.loadSpin;
        loadSpinV.setViewColor(getResources().getColor(R.color.movies_page_kind_item_f_text_color));
        // The bottom bar's frame animation is taken from the background just set. showBottomInfo
        // starts it and hideBottomInfo stops it.
        binding.playingAnimView.setBackgroundResource(R.drawable.palyinging_animation_yellow);
        bottomAnim = (AnimationDrawable) binding.playingAnimView.getBackground();
        // 设置菜单监听器
        MenuListener menuListener = new MenuListener(this);
        mMenuListen = menuListener;
        View favBtn = menuLayoutBinding.favBtn;
        LinearLayout favLayout = menuLayoutBinding.favLayout;
        favBtn.setOnClickListener(new MenuClickListener(menuListener, favAdapter, 1));
        favBtn.setOnFocusChangeListener(new FavFocusListener(menuListener, favAdapter));
        favBtn.setOnKeyListener(new FavKeyListener(menuListener, favAdapter, favBtn, favLayout));
        View optionBtn = menuLayoutBinding.optionBtn;
        optionBtn.setOnFocusChangeListener(MenuFocusListener.OPTION);
        optionBtn.setOnKeyListener(new MenuKeyListener(menuListener, 1));
        View autoStartBtn = menuLayoutBinding.autoStartBtn;
        autoStartBtn.setOnClickListener(new MenuClickListener(menuListener, autoStartBtn, 0));
        autoStartBtn.setOnFocusChangeListener(MenuFocusListener.AUTO_START);
        autoStartBtn.setOnKeyListener(new MenuKeyListener(menuListener, 0));
        View primaryActionBtn = menuLayoutBinding.primaryActionBtn;
        primaryActionBtn.setOnClickListener(new MenuActionListener(menuListener, 0));
        primaryActionBtn.setOnFocusChangeListener(MenuFocusListener.PRIMARY);
        primaryActionBtn.setOnKeyListener(new MenuKeyListener(menuListener, 2));
        View secondaryActionBtn = menuLayoutBinding.secondaryActionBtn;
        secondaryActionBtn.setOnClickListener(new MenuActionListener(menuListener, 1));
        secondaryActionBtn.setOnFocusChangeListener(MenuFocusListener.SECONDARY);
        secondaryActionBtn.setOnKeyListener(new MenuKeyListener(menuListener, 3));
        // ListListener gets the favourites RecyclerView and listens to favourite adapter items
        // together with the favourites button.
        ListListener listListener = new ListListener(this, favAdapter);
        mListListen = listListener;
        RecyclerView recyclerView = menuLayoutBinding.favList;
        TextView textView = menuLayoutBinding.favBtn;
        listListener.recyclerView = recyclerView;
        favAdapter.addAdapterItemListener(new ListListener.ItemListener(listListener, textView));
        menuLayoutBinding.optionBtn.setOnClickListener(new LivePageClickListener(this, 0));
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Called directly, so the status text, the id text and the token step run at startup, as
        // after a login.
        mOnExActListener.onAct(true, "");
        binding.playPauseBtn.setOnClickListener(new LivePageClickListener(this, 1));
        voiceHelper = new VoiceHelper(this, new LivePageCallback(this));
    }

    /**
     * Swipes act only while the lists are loaded and the list window is closed. In that case the
     * gesture is reported as consumed by returning true; otherwise false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (listOK && listhide) {
            float downX = e1.getX();
            float downY = e1.getY();
            float upX = e2.getX();
            float upY = e2.getY();
            float xOffset = upX - downX;
            float yOffset = upY - downY;
            // degrees is the swipe angle folded into 0..180 degrees. Near 0 the swipe is almost
            // vertical and leans right going down or left going up. Near 180 it is almost vertical
            // with the opposite lean, and 90 is horizontal. A purely horizontal swipe has yOffset
            // 0; xOffset / 0 is an infinity in float arithmetic and atan of it is 90 degrees, so
            // it lands in the volume cases.
            double degrees = Math.toDegrees(Math.atan(xOffset / yOffset));
            if (degrees < 0.0) {
                degrees += 180.0;
            }
            // 滑动方向, -1 表示滑动太短或无法识别
            int direction = 5;
            // Both offsets under 15 px give -1. Rightward swipes map 22.5 to 67.5 degrees to 4,
            // 67.5 to 112.5 to 3, 112.5 to 157.5 to 2, 157.5 and up to 1, and leave below 22.5 at
            // 5. Leftward swipes map the same bands to 8, 7 and 6, below 22.5 to 1, and leave
            // 157.5 and up at 5. With no horizontal movement, up gives 1 and down stays 5.
            if (Math.abs(xOffset) >= 15.0F || Math.abs(yOffset) >= 15.0F) {
                if (upX > downX) {
                    if (!(degrees < 22.5)) {
                        if (degrees >= 22.5 && degrees < 67.5) {
                            direction = 4;
                        } else if (degrees >= 67.5 && degrees < 112.5) {
                            direction = 3;
                        } else if (degrees >= 112.5 && degrees < 157.5) {
                            direction = 2;
                        } else if (!(degrees >= 157.5)) {
                            direction = -1;
                        } else {
                            direction = 1;
                        }
                    }
                } else if (upX < downX) {
                    if (!(degrees < 22.5)) {
                        if (degrees >= 22.5 && degrees < 67.5) {
                            direction = 8;
                        } else if (degrees >= 67.5 && degrees < 112.5) {
                            direction = 7;
                        } else if (degrees >= 112.5 && degrees < 157.5) {
                            direction = 6;
                        } else if (!(degrees >= 157.5)) {
                            direction = -1;
                        }
                    } else {
                        direction = 1;
                    }
                } else if (!(upY > downY)) {
                    if (!(upY < downY)) {
                        direction = -1;
                    } else {
                        direction = 1;
                    }
                }
            } else {
                direction = -1;
            }
            // Upward groups 1, 2 and 8 go to the next channel and downward groups 4, 5 and 6 to
            // the previous one. A channel change also needs more than verticalMinDistance (50 px)
            // of vertical travel and a vertical speed above minVelocity (10). For example, a 40 px
            // up-flick is classed 1 but changes nothing.
            switch (direction) {
                // For example, a swipe from (100,400) to (110,200) has xOffset 10 and yOffset
                // -200. atan(-0.05) is about -2.9 degrees, which becomes 177.1; the swipe goes
                // right and is at least 157.5, so it is class 1, and 200 px of upward travel
                // changes to the next channel.
                case 1:
                case 2:
                case 8:
                    // 向上滑: 下一频道
                    if (e1.getY() - e2.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity && listhide
                            && listOK) {
                        // Past the last channel the index wraps to 0.
                        if (++LiveData.curChalIndex >= LiveData.chalCount) {
                            LiveData.curChalIndex = 0;
                        }
                        locateChalAcrossKinds();
                        showBottomInfo();
                        Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL, 0L);
                    }
                    break;
                // Class 3, a mostly horizontal swipe to the right, raises the music stream by one
                // step and shows the system volume UI.
                case 3:
                    {
                        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int volume = streamVolume + 1;
                        if (streamVolume > streamMaxVolume) {
                            break;
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                        break;
                    }
                case 4:
                case 5:
                case 6:
                    // 向下滑: 上一频道
                    if (e2.getY() - e1.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity && listhide
                            && listOK) {
                        // Before the first channel the index wraps to the last one.
                        if (--LiveData.curChalIndex < 0) {
                            LiveData.curChalIndex = LiveData.chalCount - 1;
                        }
                        locateChalAcrossKinds();
                        showBottomInfo();
                        Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
                    }
                    break;
                // Class 7, a mostly horizontal swipe to the left, lowers the music stream by one
                // step with the system volume UI.
                case 7:
                    {
                        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int volume = streamVolume - 1;
                        if (streamVolume < 0) {
                            break;
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                        break;
                    }
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus moving onto or off either control keeps the controls up for another 5 s.
        if (v == binding.progressBar || v == binding.playPauseBtn) {
            autoHideHandler.removeCallbacks(autoHideRunnable);
            autoHideHandler.postDelayed(autoHideRunnable, 5000L);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Objects.toString(event);
        // BACK is handled before the listOK check, so the page can be left while loading. In
        // catch-up, the first BACK hides visible controls and the next returns to live. In live
        // mode with the list closed, two BACK presses within 2000 ms are needed to exit; with the
        // list open, BACK is just consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isLive) {
                if (binding.controlsLayout.getVisibility() == View.VISIBLE) {
                    binding.controlsLayout.setVisibility(View.GONE);
                    binding.controlsLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    AppUtils.changeFocus(binding.playerView, true);
                    return true;
                }
                Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
                return true;
            }
            if (listhide) {
                if (System.currentTimeMillis() - exitTime > 2000L) {
                    AppMain.showToast(this, R.layout.movies_details_page_exit_tips_layout, Gravity.BOTTOM, 0,
                            AppUtils.dpToPx(30.0F), 0);
                    exitTime = System.currentTimeMillis();
                } else {
                    // After an auto-live launch, MainActivity is brought forward with CLEAR_TOP
                    // and SINGLE_TOP and the same extra before this page finishes.
                    if (returnToHomeAfterAutoLive) {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("com.timi.tv.s703.mkcp.extra.RETURN_FROM_AUTO_LIVE", true);
                        startActivity(intent);
                    }
                    finish();
                }
            }
            return true;
        }
        if (!listOK) {
            return super.onKeyDown(keyCode, event);
        }
        // The catch-up seek below uses these values; reading them needs the ExoPlayer to exist.
        long currentPosition = player.getCurrentPosition();
        long duration = player.getDuration();
        // In catch-up, the first LEFT only reveals the controls, and later presses seek back 10 s,
        // never below 0. For example, 6000 ms seeks to 0.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !isLive) {
            if (binding.controlsLayout.getVisibility() == View.GONE) {
                binding.controlsLayout.setVisibility(View.VISIBLE);
                binding.controlsLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                AppUtils.changeFocus(binding.controlsLayout, true);
            } else {
                autoHideHandler.removeCallbacks(autoHideRunnable);
                long max = Math.max(0L, currentPosition - 10000L);
                player.seekTo(max);
                updateProgress();
                autoHideHandler.postDelayed(autoHideRunnable, 5000L);
            }
            return true;
        }
        // Later RIGHT presses seek forward 10 s, capped at the duration. For example, 95 s of a
        // 100 s programme seeks to 100 s.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !isLive) {
            if (binding.controlsLayout.getVisibility() == View.GONE) {
                binding.controlsLayout.setVisibility(View.VISIBLE);
                binding.controlsLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                AppUtils.changeFocus(binding.controlsLayout, true);
            } else {
                autoHideHandler.removeCallbacks(autoHideRunnable);
                long min = Math.min(duration, currentPosition + 10000L);
                player.seekTo(min);
                updateProgress();
                autoHideHandler.postDelayed(autoHideRunnable, 5000L);
            }
            return true;
        }
        // 数字键: 输入频道号
        if (KeyEvent.KEYCODE_0 <= keyCode && KeyEvent.KEYCODE_9 >= keyCode) {
            // Each digit cancels the pending number play and schedules it 1.5 s later. Typing 1, 2
            // and 3 with less than 1.5 s between them plays channel 123 once. The list window is
            // closed so the digits show over the video.
            Utils.removeMsg(mHandler, MessageHandler.MSG_NUM_PLAY);
            keyBuilder.append(keyCode - KeyEvent.KEYCODE_0);
            if (!binding.numInputText.isShown()) {
                binding.numInputText.setVisibility(View.VISIBLE);
            }
            binding.numInputText.setText(keyBuilder);
            Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW);
            Utils.sendMsg(mHandler, MessageHandler.MSG_NUM_PLAY, 1500L);
            return super.onKeyDown(keyCode, event);
        }
        // Key codes that handleKeyCode does not handle are mapped by scan code. 402 and 403 become
        // channel up and down, 217 becomes search, and 75 becomes F3 (previous channel). 582
        // starts a web-search voice intent, and 64 launches another app by package name.
        if (!handleKeyCode(keyCode)) {
            // 按扫描码处理遥控器的特殊按键
            int scanCode = event.getScanCode();
            if (scanCode != 64) {
                if (scanCode != 75) {
                    if (scanCode != 217) {
                        if (scanCode != 582) {
                            if (scanCode != 402) {
                                if (scanCode == 403) {
                                    handleKeyCode(KeyEvent.KEYCODE_CHANNEL_DOWN);
                                }
                            } else {
                                handleKeyCode(KeyEvent.KEYCODE_CHANNEL_UP);
                            }
                        } else {
                            try {
                                Intent intent = new Intent("android.speech.action.WEB_SEARCH");
                                intent.putExtra("calling_package", getPackageName());
                                startActivityForResult(intent, 110);
                            } catch (Exception e) {
                                // voice search not supported
                            }
                        }
                    } else {
                        handleKeyCode(KeyEvent.KEYCODE_SEARCH);
                    }
                } else {
                    handleKeyCode(KeyEvent.KEYCODE_F3);
                }
            } else {
                Utils.startApp(this, "com.google.android.youtube.tv");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Until the lists are loaded, and while the channel list is on screen, key releases get
        // only the default handling.
        if (!listOK) {
            return super.onKeyUp(keyCode, event);
        }
        if (listLayoutBinding.chalList.isShown()) {
            return super.onKeyUp(keyCode, event);
        }
        // Channel keys play on release. onKeyDown and handleKeyCode only moved the index and
        // showed the bottom bar, and handleLiveKey sends MSG_PLAY_CHAL here. Scan codes 402 and
        // 403 are mapped to channel up and down the same way.
        if (!handleLiveKey(keyCode)) {
            int scanCode = event.getScanCode();
            if (scanCode != 402) {
                if (scanCode == 403) {
                    handleLiveKey(KeyEvent.KEYCODE_CHANNEL_DOWN);
                }
            } else {
                handleLiveKey(KeyEvent.KEYCODE_CHANNEL_UP);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onPause() {
        MLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public final void onResume() {
        // The condition reduces to player == null at any SDK level, so the ExoPlayer is built once
        // and kept across pauses. It plays as soon as it is ready and is attached to playerView
        // with this page as its PlaybackPreparer.
        if ((Util.SDK_INT <= 23 || player == null) && (player == null)) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            DefaultTrackSelector selector = trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            lastSeenTrackGroupArray = null;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            player = new SimpleExoPlayer(renderersFactory, selector, loadControl);
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(true);
            binding.playerView.setPlayer(player);
            binding.playerView.setPlaybackPreparer(this);
        }
        super.onResume();
        // Clears the listening indicator, which may still be on from a voice search.
        binding.videoView.setVoiceListening(false);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        e.getAction();
        // Ignored until the lists are loaded and ActManager reports activation. A tap on the left
        // half, x at most half the width (960 of 1920 counts as left), opens the channel list at
        // the playing channel and hides the spinner and bottom bar. A tap on the right half acts
        // like MENU. The method returns false in every case.
        if (listOK && ActManager.get().isActivated()) {
            float x = e.getRawX();
            // 判断点击的是屏幕的左半部分还是右半部分
            if (x <= screenWidth / 2.0F) {
                LiveData.focusKindIndex = LiveData.curKindIndex;
                LiveData.focusChalIndex = LiveData.curChalIndex;
                showListWindow();
                Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_LOAD_ANIM, 0L);
                Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_BOTTOM_INFO, 0L);
            } else {
                onKeyDown(KeyEvent.KEYCODE_MENU, null);
            }
            String.format("onSingleTapConfirmed x=%f y=%f", Float.valueOf(x), Float.valueOf(e.getRawY()));
        }
        return false;
    }

    @Override
    public final void onStart() {
        // Read before super.onStart(). A true value defers playback to applyTokenHeaders, which
        // plays once the token is valid.
        waitTokenPlay = execStoped;
        super.onStart();
        synchronized (MGlideModule.class) {
            MGlideModule.paused = false;
            MGlideModule.applyPauseState();
        }
        // Adds back the listeners that execExStop removed.
        ActManager.get().addActListener(mOnExActListener);
        ActManager.get().addSpeedListener(mOnSpeedListener);
        binding.statusText.setText(R.string.chk_net);
        // With the lists already loaded, the current channel plays again at once.
        if (listOK) {
            Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
        }
    }

    /**
     * 切台越界后在各分类中重新定位当前频道
     */
    public final void locateChalAcrossKinds() {
        // Acts only when curChalIndex has left 0..chalCount-1. Kinds are scanned in order for the
        // first one that holds curChal and has a neighbour in the stepping direction; that kind
        // becomes current at the neighbour's index. For example, stepping forward from the 5th of
        // 5 channels in kind A, which is also 3rd of 8 in kind B: A gives 5, out of range, so B
        // wins with index 3 and chalCount 8. If no kind fits, the last index written stays, and
        // MSG_PLAY_CHAL clamps it.
        int startIndex = LiveData.curChalIndex;
        int kind = 0;
        boolean backward = startIndex < 0;
        if (startIndex >= LiveData.chalCount || backward) {
            for (; kind < LiveData.kindCount; kind++) {
                Kind kindInfo = LiveData.kinds.get(kind);
                ArrayList<Chal> chals = LiveData.showChals.get(kindInfo.getName());
                if (chals != null) {
                    int size = chals.size();
                    int index = chals.indexOf(LiveData.curChal);
                    LiveData.curChalIndex = index;
                    if (index >= 0) {
                        int next = index + (backward ? -1 : 1);
                        LiveData.curChalIndex = next;
                        if (next >= 0 && next < size) {
                            LiveData.curKindIndex = kind;
                            LiveData.chalCount = size;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * For example, 3725000 ms is 1 h, 2 min and 5 s, giving "01:02:05". Hours do not wrap at 24,
     * so 90000000 ms gives "25:00:00".
     */
    public final String formatDuration(long millis) {
        int hours = (int) (millis / 3600000L);
        int minutes = (int) (millis % 3600000L / 60000L);
        int seconds = (int) (millis % 60000L / 1000L);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * 处理按键
     */
    public final boolean handleKeyCode(int keyCode) {
        // Reads the ExoPlayer position for every key, so the player must exist. Returns true for
        // the keys it handles and false otherwise, which lets onKeyDown fall back to scan codes.
        long curPos = player.getCurrentPosition();
        long duration = player.getDuration();
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Live OK opens the list window at the playing channel, hiding the bottom bar and
                // spinner first. Catch-up OK shows the controls and toggles play/pause.
                if (isLive) {
                    Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_BOTTOM_INFO);
                    Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_LOAD_ANIM);
                    LiveData.focusKindIndex = LiveData.curKindIndex;
                    LiveData.focusChalIndex = LiveData.curChalIndex;
                    Utils.sendMsg(mHandler, MessageHandler.MSG_SHOW_LIST_WINDOW);
                } else {
                    showControls();
                    togglePlayback();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Skipped when UsrInfo reports that payment is needed, but the key is still
                // consumed.
                if (!UsrInfo.Ins().isNeedPay()) {
                    // The popup flags are set again before each showing, and the default dismiss
                    // listener replaces the hide listener that onCreate set.
                    menuWindow.setFocusable(true);
                    menuWindow.setTouchable(true);
                    menuWindow.setOutsideTouchable(true);
                    menuWindow.setBackgroundDrawable(new BitmapDrawable());
                    menuWindow.update();
                    menuWindow.showAtLocation(binding.root, Gravity.RIGHT, 0, 0);
                    menuWindow.setOnDismissListener(PopupDismissListener.ON_DISMISS_DEFAULT);
                    menuLayoutBinding.autoStartBtn.setText(getString(R.string.live_auto_start,
                            getString(LiveConfig.getInstance().isAutoStart() ? R.string.live_turn_on
                            : R.string.live_turn_off)));
                    // A NameNotFoundException from getPackageInfo skips all three labels, leaving
                    // their earlier text.
                    try {
                        String version = AppMain.ctx().getPackageManager()
                                .getPackageInfo(AppMain.ctx().getPackageName(), 0).versionName;
                        menuLayoutBinding.versionText.setText(version);
                        menuLayoutBinding.idText.setText(String.format(AppMain.res()
                                .getString(R.string.id_head), UsrInfo.Ins().getUsrID()));
                        menuLayoutBinding.daysText.setText(String.format(getString(R.string.day_tips),
                                String.valueOf(UsrInfo.Ins().getExpire())));
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    menuLayoutBinding.favBtn.post(new LivePageTask(this, 2));
                }
                return true;
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_F5:
            // Key code 217 is handled like search, and onKeyDown also sends KEYCODE_SEARCH for
            // scan code 217.
            case 217:
                // 语音识别
                Disposable handleSpeechTask = this.handleSpeechTask;
                if (handleSpeechTask != null) {
                    handleSpeechTask.dispose();
                    this.handleSpeechTask = null;
                }
                releaseRecomWindow(false);
                VoiceHelper voiceHelper = this.voiceHelper;
                if (!voiceHelper.available) {
                    Toast.makeText(this, "\u8bed\u97f3\u8bc6\u522b\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (voiceHelper != null) {
                    binding.videoView.setVoiceListening(true);
                    Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW);
                    // The same key toggles: while listening, it stops the recognizer and resets;
                    // otherwise it starts listening.
                    if (voiceHelper.listening) {
                        if (voiceHelper.available) {
                            SpeechRecognizer recognizer = voiceHelper.recognizer;
                            if (recognizer != null) {
                                recognizer.stopListening();
                            }
                        }
                        voiceHelper.listening = false;
                        voiceHelper.resetState();
                    } else {
                        voiceHelper.startListening();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_F3:
                // 回看上一个频道
                if (LiveData.kindCount > 0) {
                    // Jumps back to PREV-KIND and PREV-CHAL. With no previous channel it sends a
                    // DOWN press and release instead (previous channel, then play) and returns
                    // false. An unknown kind name falls back to the first kind's list at index 0.
                    // The channel is matched by a name-only Chal, which relies on Chal.equals
                    // comparing names.
                    AppAdapter instance = AppAdapter.getInstance();
                    String kindName = instance.getStr("PREV-KIND");
                    String chalName = instance.getStr("PREV-CHAL");
                    if (TextUtils.isEmpty(chalName)) {
                        onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
                        onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
                        return false;
                    }
                    int kindIndex = 0;
                    int findKindIndex;
                    if (!TextUtils.isEmpty(kindName)) {
                        Kind findKind = new Kind();
                        findKind.setName(kindName);
                        findKindIndex = LiveData.kinds.indexOf(findKind);
                    } else {
                        findKindIndex = -1;
                    }
                    if (findKindIndex < 0) {
                        kindName = LiveData.kinds.get(0).getName();
                    } else {
                        kindIndex = findKindIndex;
                    }
                    ArrayList<Chal> list = LiveData.showChals.get(kindName);
                    int chalSize = list.size();
                    int chalIndex;
                    if (!TextUtils.isEmpty(chalName) && chalSize > 0) {
                        Chal findChal = new Chal();
                        findChal.setName(chalName);
                        chalIndex = list.indexOf(findChal);
                    } else {
                        chalIndex = -1;
                    }
                    if (kindIndex > -1 && chalIndex > -1) {
                        LiveData.curChalIndex = chalIndex;
                        LiveData.focusChalIndex = chalIndex;
                        LiveData.chalCount = chalSize;
                        // The kind keys rotate only when the kind changes, and MSG_PLAY_CHAL
                        // rotates the channel keys. Pressing F3 twice therefore swaps between the
                        // last two channels: with CUR-CHAL A and PREV-CHAL B, F3 plays B and
                        // leaves PREV-CHAL A.
                        if (kindIndex != LiveData.curKindIndex) {
                            instance.saveStr("PREV-KIND", instance.getStr("CUR-KIND"));
                            instance.saveStr("CUR-KIND", kindName);
                        }
                        LiveData.curKindIndex = kindIndex;
                        LiveData.focusKindIndex = kindIndex;
                        kindAdapter.selectedPos = kindIndex;
                        if (!LiveData.curChal.getName().equals(chalName)) {
                            Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
                        }
                    }
                    // The bottom bar is shown even when the previous channel was not found.
                    Utils.sendMsg(mHandler, MessageHandler.MSG_SHOW_BOTTOM_INFO);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // In live mode LEFT is consumed with no action.
                if (!isLive) {
                    if (binding.controlsLayout.getVisibility() == View.GONE) {
                        binding.controlsLayout.setVisibility(View.VISIBLE);
                        binding.controlsLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        AppUtils.changeFocus(binding.controlsLayout, true);
                    } else {
                        // 后退10秒
                        autoHideHandler.removeCallbacks(autoHideRunnable);
                        long max = Math.max(0L, curPos - 10000L);
                        player.seekTo(max);
                        updateProgress();
                        autoHideHandler.postDelayed(autoHideRunnable, 5000L);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // In live mode RIGHT is consumed with no action.
                if (!isLive) {
                    if (binding.controlsLayout.getVisibility() == View.GONE) {
                        binding.controlsLayout.setVisibility(View.VISIBLE);
                        binding.controlsLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        AppUtils.changeFocus(binding.controlsLayout, true);
                    } else {
                        // 快进10秒
                        autoHideHandler.removeCallbacks(autoHideRunnable);
                        long min = Math.min(duration, curPos + 10000L);
                        player.seekTo(min);
                        updateProgress();
                        autoHideHandler.postDelayed(autoHideRunnable, 5000L);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                // Only moves the index, wrapping 9 of 10 to 0, and shows the bottom bar; onKeyUp
                // starts playback when the key is released. PREV-KIND and PREV-CHAL take the
                // current values before the move.
                if (isLive) {
                    if (++LiveData.curChalIndex >= LiveData.chalCount) {
                        LiveData.curChalIndex = 0;
                    }
                    AppAdapter instance = AppAdapter.getInstance();
                    instance.saveStr("PREV-KIND", instance.getStr("CUR-KIND"));
                    instance.saveStr("PREV-CHAL", instance.getStr("CUR-CHAL"));
                    locateChalAcrossKinds();
                    Utils.sendMsg(mHandler, MessageHandler.MSG_SHOW_BOTTOM_INFO);
                } else {
                    showControls();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                // Wraps 0 to chalCount - 1. Playback again starts on key release in onKeyUp.
                if (isLive) {
                    if (--LiveData.curChalIndex < 0) {
                        LiveData.curChalIndex = LiveData.chalCount - 1;
                    }
                    AppAdapter instance = AppAdapter.getInstance();
                    instance.saveStr("PREV-KIND", instance.getStr("CUR-KIND"));
                    instance.saveStr("PREV-CHAL", instance.getStr("CUR-CHAL"));
                    locateChalAcrossKinds();
                    Utils.sendMsg(mHandler, MessageHandler.MSG_SHOW_BOTTOM_INFO);
                } else {
                    showControls();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * 显示切台信息栏
     */
    public void showBottomInfo() {
        // Does nothing while the list window is open. The channel shown is the one at curChalIndex
        // when the current kind holds curChal, and curChal itself otherwise; with neither, the bar
        // is hidden. The bar hides 10 s after the last call.
        if (!listhide) {
            return;
        }
        ArrayList<Chal> playingChals = LiveData.showChals.get(LiveData.kinds.get(LiveData.curKindIndex).getName());
        Chal jumpChal;
        if (!playingChals.isEmpty() && playingChals.contains(LiveData.curChal)) {
            jumpChal = playingChals.get(LiveData.curChalIndex);
        } else {
            jumpChal = LiveData.curChal;
        }
        if (jumpChal == null) {
            Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_BOTTOM_INFO);
            return;
        }
        int visibility = binding.bottomInfoLayout.getVisibility();
        int epgIndex = 0;
        if (visibility != View.VISIBLE) {
            binding.bottomInfoLayout.setVisibility(View.VISIBLE);
            binding.bottomInfoLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            bottomAnim.start();
        }
        ArrayList<Chal> kindChals = LiveData.showChals.get(LiveData.kinds.get(LiveData.curKindIndex).getName());
        if (kindChals != null && !kindChals.isEmpty()) {
            int jumpChalIndex = kindChals.indexOf(jumpChal);
            if (jumpChalIndex < 0) {
                jumpChalIndex = LiveData.curChalIndex;
            }
            // Neighbours wrap around. At index 0 of 5 the previous channel is 4 and the next is 1;
            // at index 4 they are 3 and 0.
            int prev = jumpChalIndex - 1;
            int prevIndex = prev < 0 ? kindChals.size() - 1 : prev;
            jumpChalIndex++;
            int nextIndex = jumpChalIndex >= kindChals.size() ? 0 : jumpChalIndex;
            Chal prevChal = kindChals.get(prevIndex);
            Chal nextChal = kindChals.get(nextIndex);
            binding.prevChalNum.setText(String.valueOf(prevChal.getNumber()));
            binding.prevChalName.setText(prevChal.getShowName());
            binding.curChalNum.setText(String.valueOf(jumpChal.getNumber()));
            binding.curChalName.setText(jumpChal.getShowName());
            binding.nextChalNum.setText(String.valueOf(nextChal.getNumber()));
            binding.nextChalName.setText(nextChal.getShowName());
            if (jumpChal.getLogoUrl() != null && !jumpChal.getLogoUrl().isEmpty()) {
                // The logo URL is the current data host followed by the channel's logo path, with
                // the default channel icon as placeholder and on error.
                Glide.with(this)
                        .load(HostUtil.Ins().getCurDataHost() + jumpChal.getLogoUrl())
                        .placeholder(R.drawable.icon_live_def_channel)
                        .error(R.drawable.icon_live_def_channel).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(binding.chalLogo);
            } else {
                binding.chalLogo.setImageResource(R.drawable.icon_live_def_channel);
            }
            // 当前节目
            EpgManager epg = EpgManager.getInstance();
            TextView curEpgView = binding.curEpgText;
            String foreshow = jumpChal.getForeshow();
            QueryBuilder queryBuilder = epg.daoSession.epgObjDao.queryBuilder();
            WhereCondition condition = EpgObjDao.Properties.ForeId.eq(foreshow);
            queryBuilder.where(condition);
            // A channel with no guide id gets an empty list and the no-information text.
            List epgList = foreshow == null ? new ArrayList() : queryBuilder.list();
            String curTitle = AppMain.res().getString(R.string.live_no_information);
            // Guide timestamps are Unix seconds, so the clock is divided by 1000. The current
            // programme is the first entry, in query order, that has not yet ended.
            long now = System.currentTimeMillis() / 1000L;
            for (EpgObj obj : (List<EpgObj>) epgList) {
                if (now < obj.getEndTimestamp()) {
                    curTitle = obj.getTitle();
                    break;
                }
            }
            curEpgView.setText(curTitle);
            // 下一个节目
            TextView nextEpgView = binding.nextEpgText;
            String nextForeshow = jumpChal.getForeshow();
            QueryBuilder nextQueryBuilder = epg.daoSession.epgObjDao.queryBuilder();
            WhereCondition nextCondition = EpgObjDao.Properties.ForeId.eq(nextForeshow);
            nextQueryBuilder.where(nextCondition);
            List nextEpgList = nextForeshow == null ? new ArrayList() : nextQueryBuilder.list();
            String nextTitle = AppMain.res().getString(R.string.live_no_information);
            long nowSeconds = System.currentTimeMillis() / 1000L;
            // Ended entries are skipped. The next programme is the entry right after the first
            // unended one, if one exists, so a current programme that is the last entry leaves the
            // no-information text.
            while (epgIndex < nextEpgList.size()) {
                if (nowSeconds >= ((EpgObj) nextEpgList.get(epgIndex)).getEndTimestamp()) {
                    epgIndex++;
                    continue;
                }
                if (epgIndex != nextEpgList.size() - 1) {
                    epgIndex++;
                    nextTitle = ((EpgObj) nextEpgList.get(epgIndex)).getTitle();
                }
                break;
            }
            nextEpgView.setText(nextTitle);
        }
        Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_BOTTOM_INFO, 10000L);
    }

    public void showTimeShift(int keyCode) {
        // Hides the bottom bar, then runs the key through onKeyDown with no KeyEvent.
        Utils.sendMsg(mHandler, MessageHandler.MSG_HIDE_BOTTOM_INFO);
        onKeyDown(keyCode, null);
    }

    // 为Toast添加样式
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // getView() can return null on newer platform versions, and then the default look is kept
        // and only the position below applies.
        View toastView = toast.getView();
        if (toastView != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(0xFF4CAF50); // 背景色
            gradientDrawable.setCornerRadius(AppUtils.dpToPx(20.0F));
            toastView.setBackground(gradientDrawable);
            toastView.setPadding(AppUtils.dpToPx(16.0F), AppUtils.dpToPx(0.0F), AppUtils.dpToPx(16.0F), AppUtils.dpToPx(0.0F));
            TextView messageTextView = toastView.findViewById(android.R.id.message);
            if (messageTextView != null) {
                messageTextView.setTextColor(0xFFFFFFFF); // 字体颜色
            }
        }
        // Centred at the bottom, 80 dp up.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AppUtils.dpToPx(80.0F));
        toast.show();
    }

    public void startFavTask(Chal chal, View view) {
        // Toggles run on the UI thread, one at a time, as the lists and indexes they change are
        // the ones the lists show.
        ExecutorService favTaskPool = this.favTaskPool;
        if (favTaskPool != null) {
            runOnUiThread(new FavTask(this, chal, view));
        }
    }

    public void startNumPlayTask(String key) {
        // A previous number search is disposed so only the newest number is acted on.
        Disposable numPlayTask = this.numPlayTask;
        if (numPlayTask != null) {
            numPlayTask.dispose();
            this.numPlayTask = null;
        }
        // Numbers are searched only in the first kind's list.
        List datas = LiveData.showChals.get(LiveData.kinds.get(0).getName());
        NumberSearchTask task = new NumberSearchTask(key, datas);
        // With two subscribeOn calls, RxJava runs the source on the one nearest to it, the
        // computation scheduler. Results arrive on the main thread.
        Observable observable = new ObservableCreate<>(task).subscribeOn(Schedulers.computation()).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        // Runs through doFinally on success, failure or disposal, so the typed digits are cleared
        // and the input view hidden in every case.
        Action finallyAction = new Action() {
            @Override
            public final void run() {
                LivePage.this.keyBuilder.setLength(0);
                LivePage.this.binding.numInputText.setVisibility(View.GONE);
            }
        };
        NumPlayConsumer playConsumer = new NumPlayConsumer();
        Consumer errorConsumer = new Consumer() {
            @Override
            public final void accept(Object throwable) {
                // 播放异常
                LivePage page = LivePage.this;
                page.showToast(page.getString(R.string.live_err_chal_id));
            }
        };
        Action emptyAction = Functions.EMPTY_ACTION;
        LambdaObserver observer = new LambdaObserver<>(playConsumer, errorConsumer, emptyAction, Functions.emptyConsumer());
        Objects.requireNonNull(observer, "observer is null");
        // Only a NullPointerException passes through unchanged. Any other throwable goes through
        // throwIfFatal and RxJavaPlugins.onError and is rethrown as the cause of a new NullPointerException.
        try {
            observable.doFinally(finallyAction).subscribe(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            AppUtils.throwIfFatal(e);
            RxJavaPlugins.onError(e);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
        this.numPlayTask = observer;
    }

    /**
     * Switches to catch-up for epgObj. Pending live plays are cancelled, the ijk player released
     * and playerView shown, titled with channel, programme and time range. Then clickCurrentUrl is
     * resolved through ProxyUrlSubscriber. A failure, or an empty URL, shows the bad-network toast
     * and returns to live through MSG_PLAY_CHAL.
     */
    public void startPlayBackVideo(EpgObj epgObj, float seekRange) {
        Utils.removeMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
        // 释放播放资源
        releasePlayer();
        binding.videoView.setVisibility(View.GONE);
        hideLoading();
        binding.playerView.setVisibility(View.VISIBLE);
        binding.playbackTitle.setText(LiveData.curChal.getShowName() + " - " + epgObj.getTitle() + " - ("
                + formatTime4curEpg(epgObj.getPlayTimestamp().longValue(), epgObj.getEndTimestamp().longValue()) + ")");
        AppUtils.changeFocus(binding.controlsLayout, true);
        epgObj.toString();
        final long epgStart = epgObj.getPlayTimestamp();
        final long epgEnd = epgObj.getEndTimestamp();
        if (!TextUtils.isEmpty(this.clickCurrentUrl)) {
            String clickCurrentUrl = this.clickCurrentUrl;
            ProxyUrlSubscriber epgTask = new ProxyUrlSubscriber(clickCurrentUrl);
            Observable observable = new ObservableCreate<>(epgTask).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
            Consumer urlConsumer = new Consumer() {
                @Override
                public final void accept(Object result) {
                    String url = (String) result;
                    LivePage page = LivePage.this;
                    // The resolved URL replaces clickCurrentUrl, and buildHeaders puts the page's
                    // headers into the shared interceptor before the source is built.
                    page.clickCurrentUrl = url;
                    LivePage.buildHeaders(page);
                    String.format("clickCurrentUrl=%s", LivePage.this.clickCurrentUrl);
                    HlsMediaSource mediaSource = LivePage.buildMediaSource(page, Uri.parse(page.clickCurrentUrl),
                            LivePage.mHandler, String.valueOf(epgStart), String.valueOf(epgEnd));
                    // With a resume window the player seeks first and prepare keeps that position
                    // (resetPosition false); otherwise prepare starts from the default position.
                    boolean haveStartPosition = LivePage.this.resumeWindow != -1;
                    if (haveStartPosition) {
                        LivePage.this.player.seekTo(LivePage.this.resumeWindow, LivePage.this.resumePosition);
                    }
                    LivePage.this.player.prepare(mediaSource, !haveStartPosition, false);
                    LivePage.this.inErrorState = false;
                    // From here BACK, LEFT, RIGHT and OK act on catch-up playback instead of
                    // channels.
                    LivePage.this.isLive = false;
                    LivePage.this.showControls();
                    // The hide scheduled by showControls is cancelled, so the controls stay up
                    // until a key or focus change schedules it again.
                    LivePage.this.autoHideHandler.removeCallbacks(LivePage.this.autoHideRunnable);
                }
            };
            Consumer errorConsumer = new Consumer() {
                @Override
                public final void accept(Object throwable) {
                    LivePage.this.showToast(AppMain.res().getString(R.string.live_netbad));
                    Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_PLAY_CHAL);
                }
            };
            Action emptyAction = Functions.EMPTY_ACTION;
            observable.subscribe(new LambdaObserver<>(urlConsumer, errorConsumer, emptyAction, Functions.emptyConsumer()));
        } else {
            showToast(AppMain.res().getString(R.string.live_netbad));
            Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
        }
    }

    public final boolean handleLiveKey(int keyCode) {
        // Returns true for every channel-change key and false for all others, so onKeyUp can try
        // scan codes. In live mode it also plays the channel that the key press already selected.
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                && keyCode != KeyEvent.KEYCODE_MEDIA_NEXT && keyCode != KeyEvent.KEYCODE_MEDIA_PREVIOUS
                && keyCode != KeyEvent.KEYCODE_CHANNEL_UP && keyCode != KeyEvent.KEYCODE_CHANNEL_DOWN) {
            return false;
        }
        if (isLive) {
            Utils.sendMsg(mHandler, MessageHandler.MSG_PLAY_CHAL);
        }
        return true;
    }

    /**
     * An empty list does nothing. Otherwise the first recommendation plays by its number, and a
     * single result needs no popup. With more, the recommendation window opens beside the video;
     * its items are replaced with removal and insertion notifications and the list takes focus.
     */
    public final void showRecommendList(ArrayList<Chal> datas) {
        int dataSize = datas.size();
        if (dataSize > 0) {
            startNumPlayTask(String.valueOf(datas.get(0).getNumber()));
            if (dataSize == 1) {
                releaseRecomWindow(false);
                return;
            }
            releaseRecomWindow(false);
            RecomWindow recomWindow = this.recomWindow;
            if (recomWindow != null) {
                IjkVideoView view = binding.videoView;
                if (view != null) {
                    PopupWindow window = recomWindow.window;
                    if (window != null) {
                        window.showAtLocation(view, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
                        RecomListAdapter adapter = recomWindow.adapter;
                        if (adapter != null) {
                            int oldCount = adapter.getItemCount();
                            adapter.datas.clear();
                            adapter.notifyItemRangeRemoved(0, oldCount);
                            adapter.datas.addAll(datas);
                            int newCount = adapter.getItemCount();
                            adapter.focusIndex = -1;
                            adapter.notifyItemRangeInserted(0, newCount);
                            if (adapter.focusIndex >= 0) {
                                adapter.listView.post(new UiTask(adapter, 7));
                            }
                        }
                        recomWindow.requestListFocus();
                    }
                }
            }
        }
    }

    public final void hideBottomInfo() {
        if (binding.bottomInfoLayout.getVisibility() != View.VISIBLE) {
            // The speed test stops only when the bar is already hidden.
            ActManager.get().stopSpeedTest();
        }
        if (bottomAnim.isRunning()) {
            bottomAnim.stop();
        }
        // The slide-out runs while the bar stays VISIBLE, and GONE is set only when the animation
        // ends.
        if (binding.bottomInfoLayout.getVisibility() == View.VISIBLE) {
            Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    LivePage.this.binding.bottomInfoLayout.setVisibility(View.GONE);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                }
            });
            binding.bottomInfoLayout.startAnimation(slideOut);
        }
    }

    public final void hideLoading() {
        // The speed test is left running while the bottom bar is up; the spinner is hidden only
        // when it is showing.
        if (binding.bottomInfoLayout.getVisibility() != View.VISIBLE) {
            ActManager.get().stopSpeedTest();
        }
        if (loadRootV.getVisibility() == View.VISIBLE) {
            loadSpinV.stopAnim();
            loadRootV.setVisibility(View.GONE);
        }
    }

    /**
     * false only dismisses the window so it can be shown again. true also cuts every link between
     * the window, its adapter and their handlers, clears both data lists and drops
     * this.recomWindow, so later showRecommendList calls find no window.
     */
    public final void releaseRecomWindow(boolean release) {
        RecomWindow recomWindow = this.recomWindow;
        if (recomWindow != null) {
            if (release) {
                recomWindow.dismiss();
                recomWindow.activity = null;
                recomWindow.contentView = null;
                recomWindow.window = null;
                RecomListAdapter adapter = recomWindow.adapter;
                if (adapter != null) {
                    ArrayList datas = adapter.datas;
                    if (datas != null) {
                        datas.clear();
                        adapter.datas = null;
                    }
                    ArrayList allDatas = adapter.allDatas;
                    if (allDatas != null) {
                        allDatas.clear();
                        adapter.allDatas = null;
                    }
                    RecomListAdapter.FocusHandler focusHandler = adapter.focusHandler;
                    if (focusHandler != null) {
                        focusHandler.adapter = null;
                        adapter.focusHandler = null;
                    }
                    RecomListAdapter.KeyHandler keyHandler = adapter.keyHandler;
                    if (keyHandler != null) {
                        keyHandler.adapter = null;
                        adapter.keyHandler = null;
                    }
                    RecomListAdapter.ClickHandler clickHandler = adapter.clickHandler;
                    if (clickHandler != null) {
                        clickHandler.adapter = null;
                        adapter.clickHandler = null;
                    }
                    RecomListAdapter.LongClickHandler longClickHandler = adapter.longClickHandler;
                    if (longClickHandler != null) {
                        longClickHandler.adapter = null;
                        adapter.longClickHandler = null;
                    }
                    recomWindow.adapter = null;
                }
                RecomWindow.WindowKeyHandler windowKeyHandler = recomWindow.windowKeyHandler;
                if (windowKeyHandler != null) {
                    windowKeyHandler.owner = null;
                    recomWindow.windowKeyHandler = null;
                }
                this.recomWindow = null;
            } else {
                recomWindow.dismiss();
            }
        }
    }

    public final void togglePlayback() {
        // Flips playWhenReady according to isPlaying. The button text names the action of the next
        // press: "play" while paused. Focus returns to the button and the 5 s auto-hide starts
        // again.
        if (player != null) {
            autoHideHandler.removeCallbacks(autoHideRunnable);
            if (isPlaying) {
                player.setPlayWhenReady(false);
                binding.playPauseBtn.setText(getString(R.string.play));
                isPlaying = false;
            } else {
                player.setPlayWhenReady(true);
                binding.playPauseBtn.setText(getString(R.string.pause));
                isPlaying = true;
            }
            AppUtils.changeFocus(binding.playPauseBtn, true);
            autoHideHandler.postDelayed(autoHideRunnable, 5000L);
        }
    }

    /**
     * Opens the list popup on the left, clears listhide and starts the 10 s close timer. The kind
     * list is filled on first show and otherwise scrolled to the current kind.
     */
    public final void showListWindow() {
        listWindow.setFocusable(true);
        listWindow.showAtLocation(binding.root, Gravity.LEFT, 0, 0);
        listhide = false;
        mHandler.removeMessages(MessageHandler.MSG_CLOSE_LIST_WINDOW);
        Utils.sendMsg(mHandler, MessageHandler.MSG_CLOSE_LIST_WINDOW, 10000L);
        // 加载kind
        if (kindAdapter.getItemCount() <= 0) {
            kindAdapter.setList(LiveData.kinds);
        } else {
            listLayoutBinding.kindList.scrollToPosition(LiveData.curKindIndex);
        }
        // 加载当前频道所属kind的chal
        List<Chal> chals = LiveData.showChals.get(LiveData.kinds.get(LiveData.curKindIndex).getName());
        LiveData.chalCount = chals == null ? 0 : chals.size();
        if (LiveData.curChal != null) {
            for (int index = 0; index < LiveData.chalCount; index++) {
                if (chals.get(index).equals(LiveData.curChal)) {
                    LiveData.curChalIndex = index;
                    break;
                }
            }
        } else {
            LiveData.curChalIndex = 0;
        }
        chalAdapter.setList(chals);
        // 初始化聚焦到当前kind的chal
        listLayoutBinding.chalList.post(new LivePageTask(this, 0));
        if (!isShowEpg) {
            isShowEpg = true;
            listLayoutBinding.epgList.post(new LivePageTask(this, 1));
        }
    }

    public static void scrollChalToTop(LivePage page) {
        page.chalAdapter.requestItemFocus(0);
    }

    /**
     * Focuses the row at curChalIndex, which showListWindow has pointed at the playing channel.
     */
    public static void scrollChalToCurrent(LivePage page) {
        page.chalAdapter.requestItemFocus(LiveData.curChalIndex);
    }

    public static void focusFirstChal(LivePage page) {
        page.chalAdapter.requestItemFocus(0);
    }

    public static void focusEpgList(LivePage page) {
        LiveData.setGroupFocus(page.listLayoutBinding.epgList, true, true);
    }

    /**
     * Returns the static handler, which is null after execExDestroy; FavTask sends its toast
     * message through it.
     */
    public MessageHandler getMessageHandler() {
        return mHandler;
    }

    /**
     * Only onFling and onSingleTapConfirmed act. The other gesture callbacks return false or do
     * nothing.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach the gesture detector, and its result is
        // returned.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void preparePlayback() {
    }

    /**
     * When a live stream completes, the current channel plays again. Nothing happens once page is
     * null.
     */
    public static final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public LivePage page;

        public CompletionListener(LivePage page) {
            this.page = page;
        }

        @Override
        public final void onCompletion(IMediaPlayer mp) {
            if (page != null) {
                Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_PLAY_CHAL);
            }
        }
    }

    public static final class ErrorListener implements IMediaPlayer.OnErrorListener {
        public LivePage page;

        public ErrorListener(LivePage page) {
            this.page = page;
        }

        /**
         * On a live playback error it moves to the next data host and plays again 20 s later. A
         * successful prepare or the start of buffering removes that pending replay. Returns false.
         */
        @Override
        public final boolean onError(IMediaPlayer mp, int what, int extra) {
            if (page == null) {
                return false;
            }
            // 切换数据服务器后重试
            HostUtil.Ins().switchNextDataHost();
            Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_PLAY_CHAL, 20000L);
            return false;
        }
    }

    public static final class InfoListener implements IMediaPlayer.OnInfoListener {
        public LivePage page;

        public InfoListener(LivePage page) {
            this.page = page;
        }

        @Override
        public final boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (page == null) {
                return false;
            }
            // Buffering start shows the spinner and removes any pending MSG_PLAY_CHAL, such as the
            // 20 s error retry. Buffering end hides the spinner 1 s later and marks the page as
            // playing.
            if (what != IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_HIDE_LOAD_ANIM, 1000L);
                    page.isPlaying = true;
                }
            } else {
                Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_SHOW_LOAD_ANIM);
                Utils.removeMsg(LivePage.mHandler, MessageHandler.MSG_PLAY_CHAL);
            }
            return false;
        }
    }

    public static final class PreparedListener implements IMediaPlayer.OnPreparedListener {
        public LivePage page;

        public PreparedListener(LivePage page) {
            this.page = page;
        }

        @Override
        public final void onPrepared(IMediaPlayer mp) {
            // On prepare, pending replays and host switches are removed, and MSG_PREPARED hides
            // the spinner now and the bottom bar after 8 s.
            LivePage page = this.page;
            if (page == null) {
                return;
            }
            page.isPlaying = true;
            Utils.removeMsg(LivePage.mHandler, MessageHandler.MSG_PLAY_CHAL);
            Utils.removeMsg(LivePage.mHandler, MessageHandler.MSG_SWITCH_HOST);
            Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_PREPARED);
        }
    }

    public static final class SpeedListener implements OnSpeedListener {
        public LivePage page;

        public SpeedListener(LivePage page) {
            this.page = page;
        }

        @Override
        public final void onSpeed(String speed) {
            if (page == null) {
                return;
            }
            // Each reading travels in a Bundle under "speed". The handler shows it only while the
            // spinner is visible.
            Bundle bundle = new Bundle();
            bundle.putString("speed", speed);
            Utils.sendMsg(LivePage.mHandler, bundle, MessageHandler.MSG_SHOW_NET_SPEED);
        }
    }

    public static final class ActListener extends OnSimpleActListener {
        public LivePage page;

        public ActListener(LivePage page) {
            this.page = page;
        }

        /**
         * Receives login state from ActManager. isIn true updates the status, id and days on the
         * main thread and then runs onToken; isIn false finishes the page. Nothing happens once
         * page is null.
         */
        @Override
        public final void onAct(boolean isIn, String ernu) {
            if (page == null) {
                return;
            }
            if (isIn) {
                // Observable.just emits once, and subscribeOn the main thread runs the UI updates
                // there.
                Observable maybe = Observable.just(Boolean.TRUE).subscribeOn(AndroidSchedulers.mainThread());
                Consumer loginConsumer = new Consumer() {
                    @Override
                    public final void accept(Object o) {
                        LivePage page = ActListener.this.page;
                        if (page != null) {
                            page.binding.statusText.setText(ActListener.this.page.getString(R.string.live_login_in));
                            LivePage livePage = ActListener.this.page;
                            livePage.menuLayoutBinding.idText.setText(String.format(livePage.getString(R.string.id_head),
                                    UsrInfo.Ins().getUsrID()));
                            try {
                                // An expire value that is not an integer is printed and leaves
                                // userDays unchanged.
                                ActListener.this.page.userDays = Integer.parseInt(UsrInfo.Ins().getExpire());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ActListener.this.onToken();
                        }
                    }
                };
                Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
                Action onComplete = Functions.EMPTY_ACTION;
                maybe.subscribe(new LambdaObserver<>(loginConsumer, onError, onComplete, Functions.emptyConsumer()));
            } else {
                // An empty observable only completes, so finishAction, which finishes the page, is
                // the only effect.
                Observable<Object> maybe = ObservableEmpty.INSTANCE.subscribeOn(AndroidSchedulers.mainThread());
                Consumer successConsumer = new Consumer<Object>() {
                    @Override
                    public final void accept(Object ret) {
                    }
                };
                Consumer errorConsumer = new Consumer() {
                    @Override
                    public final void accept(Object throwable) {
                    }
                };
                Action finishAction = new Action() {
                    @Override
                    public final void run() {
                        Activity page = ActListener.this.page;
                        if (page != null) {
                            page.finish();
                        }
                    }
                };
                maybe.subscribe(new LambdaObserver<>(successConsumer, errorConsumer, finishAction, Functions.emptyConsumer()));
            }
        }

        @Override
        public final void onGetDataOver() {
            // listOK is true only when both kinds and showChals exist. Then list-ready is posted
            // after 1 s; otherwise UiTask 4 runs on the UI thread.
            LivePage page = this.page;
            if (page == null) {
                return;
            }
            boolean listOK;
            if (LiveData.kinds != null && LiveData.showChals != null) {
                listOK = true;
            } else {
                listOK = false;
            }
            page.listOK = listOK;
            if (listOK) {
                Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_INIT_LIST_READY, 1000L);
            } else {
                this.page.runOnUiThread(new UiTask(this, 4));
            }
        }

        @Override
        public final void onToken() {
            // Acts only when applyTokenHeaders succeeds and the lists are not loaded yet. Channels
            // load on a computation thread, the loaded value is dropped, and ChannelReloadTask's
            // Boolean, run on io, reaches the main thread. true posts MSG_INIT_LIST_READY and
            // StopTask, each after 1 s; false shows a toast and finishes the page.
            LivePage page = this.page;
            if (page == null) {
                return;
            }
            if (LivePage.applyTokenHeaders(page) && !this.page.listOK) {
                LivePage livePage = this.page;
                LiveData channelCache = LiveData.Holder.INSTANCE;
                Context ctx = livePage.getApplicationContext();
                ChannelLoadTask task = new ChannelLoadTask(ctx);
                Observable maybe = new ObservableCreate<>(task).subscribeOn(Schedulers.computation()).flatMap(new Function() {
                    @Override
                    public final Object apply(Object chals) {
                        ChannelReloadTask reloadTask = new ChannelReloadTask();
                        return new ObservableCreate<>(reloadTask).subscribeOn(Schedulers.io());
                    }
                }).observeOn(AndroidSchedulers.mainThread());
                Consumer loadConsumer = new Consumer() {
                    @Override
                    public final void accept(Object o) {
                        Boolean ok = (Boolean) o;
                        LivePage page = ActListener.this.page;
                        if (page != null) {
                            page.listOK = ok;
                            if (ok) {
                                Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_INIT_LIST_READY, 1000L);
                                // The consumer runs on the main thread, so this Handler posts
                                // there.
                                new Handler().postDelayed(new UiTask(new StopTask(ActListener.this), 5), 1000L);
                            } else {
                                Toast.makeText(ActListener.this.page, R.string.no_available_programs, Toast.LENGTH_LONG)
                                        .show();
                                ActListener.this.page.finish();
                            }
                        }
                    }
                };
                Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
                Action onComplete = Functions.EMPTY_ACTION;
                LambdaObserver observer = new LambdaObserver<>(loadConsumer, onError, onComplete, Functions.emptyConsumer());
                maybe.subscribe(observer);
                // Kept so execExStop can dispose it. LiveData.refresh() is called only after the
                // subscription exists.
                livePage.initDataTask = observer;
                channelCache.refresh();
            }
        }

        /** Posted 1 s after the lists load: stops the startup animation. */
        public static final class StopTask {
            public final ActListener outer;

            public StopTask(ActListener outer) {
                this.outer = outer;
            }
        }
    }

    /**
     * Static accessors that give helper classes the page's private bindings, guide adapter and
     * loading views.
     */
    public static LivePageBinding getBinding(LivePage page) {
        return page.binding;
    }

    public static ListLayoutBinding getListLayoutBinding(LivePage page) {
        return page.listLayoutBinding;
    }

    public static FoldEpgAdapter getFoldEpgAdapter(LivePage page) {
        return page.foldEpgAdapter;
    }

    public static AnimationDrawable getLoadingAnim(LivePage page) {
        return page.loadAnimDrawable;
    }

    public static ImageView getLoadingView(LivePage page) {
        return page.loadAnimV;
    }

    /**
     * Drives the catch-up screen from ExoPlayer events.
     */
    public final class PlayerEventListener extends Player.DefaultEventListener {
        @Override
        public final void onPositionDiscontinuity(int reason) {
            // inErrorState is set by onPlayerError and cleared when startPlayBackVideo hands over a new
            // source, so the resume point is recorded only after an error.
            if (LivePage.this.inErrorState) {
                LivePage.saveResumeState(LivePage.this);
            }
        }

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Ready hides the spinner, starts the progress updates and schedules the auto-hide.
            // Buffering clears the speed text and shows the spinner, idle hides it, and ended
            // returns to live.
            if (playbackState == Player.STATE_READY) {
                // ready
                loadSpinV.stopAnim();
                loadRootV.setVisibility(View.GONE);
                updateProgress();
                autoHideHandler.postDelayed(autoHideRunnable, 5000L);
                player.getDuration();
            } else if (playbackState == Player.STATE_BUFFERING) {
                // buffering
                binding.speedText.setText("");
                loadRootV.setVisibility(View.VISIBLE);
                loadSpinV.startAnim();
            } else if (playbackState == Player.STATE_IDLE) {
                // idle
                loadSpinV.stopAnim();
                loadRootV.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_ENDED) {
                // ended
                Utils.sendMsg(LivePage.mHandler, MessageHandler.MSG_PLAY_CHAL);
            }
        }

        @Override
        public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Compared by reference, so a new track set is checked once. Only video support leads
            // to a toast.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(AppMain.res().getString(R.string.live_error_unsupported_video));
                    }
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }

        @Override
        public final void onPlayerError(ExoPlaybackException error) {
            // Hides the catch-up view and shows a toast. isLive stays false, so BACK returns to
            // live through MSG_PLAY_CHAL.
            inErrorState = true;
            binding.playerView.setVisibility(View.GONE);
            showToast(AppMain.res().getString(R.string.live_netbad));
            MLog.e(TAG, "===PlayerEventListener ExoPlaybackException===" + error.getMessage());
        }
    }

    /**
     * Toggles favourite status for one channel. The stored FAV-LIST of names and the favourites
     * kind's channel list change together: the channel is added at the front or removed. Its flag
     * is set, a toast sent and the list saved. Any exception is printed, and clear() in finally
     * drops page and view, so a task runs once.
     */
    public static final class FavTask implements Runnable {
        public LivePage page;
        public Chal chal;
        public View view;

        public FavTask(LivePage page, Chal chal, View view) {
            this.page = page;
            this.chal = chal;
            this.view = view;
        }

        public final void clear() {
            page = null;
            view = null;
        }

        @Override
        public final void run() {
            try {
                List favList = (List) AppAdapter.getInstance().getObj("FAV-LIST");
                if (favList == null) {
                    favList = new ArrayList<>();
                }
                Kind findKind = new Kind();
                findKind.setName(AppMain.res().getString(R.string.sc_tv));
                // Found through a name-only Kind. If no kind has that name, indexOf gives -1,
                // kinds.get throws, and the catch block ends the task before anything is saved.
                int favKindIndex = LiveData.kinds.indexOf(findKind);
                List<Chal> kindChals = LiveData.showChals.get(LiveData.kinds.get(favKindIndex).getName());
                String chalName = chal.getName();
                boolean favSel;
                // A name not yet in FAV-LIST means add.
                if (favList.indexOf(chalName) < 0) {
                    favSel = true;
                } else {
                    favSel = false;
                }
                chal.setIsFav(favSel);
                if (favSel) {
                    favList.add(chalName);
                    kindChals.add(0, chal);
                } else {
                    favList.remove(chalName);
                    kindChals.remove(chal);
                }
                Bundle data = new Bundle();
                data.putString(page.getString(R.string.key_live_msg),
                        chal.getShowName() + page.getString(favSel ? R.string.live_fav_add : R.string.live_fav_del));
                Utils.sendMsg(page.getMessageHandler(), data, MessageHandler.MSG_TOAST_MSG);
                AppAdapter.getInstance().saveObj("FAV-LIST", favList);
                int favListSize = kindChals.size();
                // 若刚好是收藏分类 进行刷新
                if (LiveData.focusKindIndex == favKindIndex) {
                    LiveData.chalCount = favListSize;
                    // A focus index past the end of a non-empty list moves to the last entry; in
                    // every other case it goes to 0. For example, 6 in a list shrunk to 5 becomes
                    // 4, while 2 of 5 becomes 0.
                    if (LiveData.focusChalIndex >= favListSize && favListSize != 0) {
                        LiveData.focusChalIndex = favListSize - 1;
                    } else {
                        LiveData.focusChalIndex = 0;
                    }
                    // 列表显示才刷新
                    if (!page.listhide) {
                        // The list is refreshed only while its window is open, in a task posted
                        // after this one.
                        LinearLayout kindLayout = page.listLayoutBinding.kindLayout;
                        RecyclerView kindList = page.listLayoutBinding.kindList;
                        View chalLayout = page.listLayoutBinding.chalLayout;
                        ChalListAdapter chalAdapter = page.chalAdapter;
                        KindListAdapter kindAdapter = page.kindAdapter;
                        chalLayout.post(new ListRefreshTask(chalLayout, chalAdapter, kindLayout, kindAdapter, kindList, 2));
                    }
                } else {
                    // 当前频道收藏刷新
                    // For other kinds only the favourite tag of the pressed row changes, and that
                    // change runs on the UI thread.
                    if (view instanceof ViewGroup) {
                        View itemRoot = ((ViewGroup) view).getChildAt(0);
                        if (itemRoot != null) {
                            View favTagView = itemRoot.findViewById(R.id.live_imgFavTag);
                            if (favTagView != null) {
                                int tagVisibility = chal.getIsFav() ? View.VISIBLE : View.GONE;
                                page.runOnUiThread(new ViewUpdateRunnable(favTagView, tagVisibility, 0));
                            }
                        }
                    }
                }
                // 如果收藏界面打开
                if (page.menuWindow.isShowing()) {
                    MenuLayoutBinding menuLayoutBinding = page.menuLayoutBinding;
                    LinearLayout menuLayout = menuLayoutBinding.menuLayout;
                    TextView favBtn = menuLayoutBinding.favBtn;
                    LinearLayout favLayout = menuLayoutBinding.favLayout;
                    FavListAdapter favAdapter = page.favAdapter;
                    page.runOnUiThread(new ChalListUpdater(favLayout, favKindIndex, favAdapter, menuLayout, favBtn));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    // Handler for messages
    public static final class MessageHandler extends Handler {
        /**
         * Message codes for the page's internal events. Callers often remove a code before sending
         * it again, so only one copy is pending.
         */
        public static final int MSG_EPG_EMPTY = 1;
        public static final int MSG_NUM_PLAY = 2;
        public static final int MSG_CLOSE_LIST_WINDOW = 3;
        public static final int MSG_RELOAD_CHAL_LIST = 4;
        public static final int MSG_SHOW_LOAD_ANIM = 5;
        public static final int MSG_SHOW_BOTTOM_INFO = 6;
        public static final int MSG_CLOSE_MENU = 7;
        public static final int MSG_SWITCH_HOST = 8;
        public static final int MSG_SHOW_LIST_WINDOW = 9;
        public static final int MSG_SHOW_NET_SPEED = 10;
        public static final int MSG_HIDE_BOTTOM_INFO = 11;
        public static final int MSG_FETCH_PLAY_URL = 12;
        public static final int MSG_EPG_LOADED = 13;
        public static final int MSG_TOAST_MSG = 14;
        public static final int MSG_INIT_LIST_READY = 15;
        public static final int MSG_PLAY_CHAL = 16;
        public static final int MSG_HIDE_LOAD_ANIM = 17;
        public static final int MSG_DEC_RELOAD = 18;
        public static final int MSG_PREPARED = 19;

        public LivePage page;

        public MessageHandler(LivePage page) {
            this.page = page;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Created in onCreate without a looper argument, so it runs on the main thread and may
            // touch views directly. Once execExDestroy nulls page, every message is ignored.
            LivePage page = this.page;
            if (page == null) {
                return;
            }
            switch (msg.what) {
                case MSG_EPG_EMPTY:
                    page.listLayoutBinding.epgList.setVisibility(View.GONE);
                    page.listLayoutBinding.epgEmptyView.setVisibility(View.VISIBLE);
                    page.foldEpgAdapter.setList(null);
                    break;
                case MSG_NUM_PLAY:
                    page.startNumPlayTask(page.keyBuilder.toString());
                    break;
                case MSG_CLOSE_LIST_WINDOW:
                    // Closes the list and syncs the indexes again. A pending reload is dropped and
                    // chalCount taken from the current kind. An empty current kind makes the first
                    // kind current, at curChal's index there, or at the last index when curChal is
                    // absent (19 in a 20-channel list).
                    Utils.removeMsg(this, MSG_RELOAD_CHAL_LIST);
                    LivePage.hideListWindow(page);
                    LiveData.chalCount = LiveData.showChals.get(LiveData.kinds.get(LiveData.curKindIndex).getName()).size();
                    if (LiveData.chalCount == 0) {
                        // 当前分类是空，重新定位到第一个分类
                        LiveData.curKindIndex = 0;
                        List<Chal> datas = LiveData.showChals.get(LiveData.kinds.get(0).getName());
                        LiveData.chalCount = datas.size();
                        Chal curChal = LiveData.curChal;
                        if (curChal != null) {
                            LiveData.curChalIndex = datas.indexOf(curChal);
                        } else {
                            LiveData.curChalIndex = 0;
                        }
                        if (LiveData.curChalIndex < 0) {
                            LiveData.curChalIndex = LiveData.chalCount - 1;
                        }
                    }
                    // Focus indexes follow the current ones and both columns lose focus. If live
                    // playback is not running, the spinner and bottom bar come back.
                    LiveData.focusChalIndex = LiveData.curChalIndex;
                    LiveData.focusKindIndex = LiveData.curKindIndex;
                    Utils.changeViewFocus(page.listLayoutBinding.kindLayout, false, false);
                    page.listLayoutBinding.kindLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    Utils.changeViewFocus(page.listLayoutBinding.chalLayout, false, false);
                    page.listLayoutBinding.chalLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    if (!page.isPlaying && page.isLive) {
                        Utils.sendMsg(this, MSG_SHOW_LOAD_ANIM);
                        Utils.sendMsg(this, MSG_SHOW_BOTTOM_INFO);
                    }
                    break;
                case MSG_RELOAD_CHAL_LIST:
                    {
                        // Fills the channel column from the focused kind, which may differ from
                        // the playing one; a missing list shows as empty.
                        List<Chal> focusChals = LiveData.showChals.get(LiveData.kinds.get(LiveData.focusKindIndex).getName());
                        if (focusChals == null) {
                            focusChals = new ArrayList<>();
                        }
                        LiveData.chalCount = focusChals.size();
                        page.chalAdapter.setList(focusChals);
                        if (LiveData.focusChalIndex < 0) {
                            LiveData.focusChalIndex = 0;
                        }
                        break;
                    }
                case MSG_SHOW_LOAD_ANIM:
                    LivePage.startLoading(page);
                    break;
                case MSG_SHOW_BOTTOM_INFO:
                    page.showBottomInfo();
                    break;
                case MSG_CLOSE_MENU:
                    // Moves focus from the favourites column back to the menu buttons before
                    // dismissing, so the next menu opens on the buttons.
                    Utils.changeViewFocus(page.menuLayoutBinding.favLayout, false, false);
                    page.menuLayoutBinding.favLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    Utils.changeViewFocus(page.menuLayoutBinding.menuLayout, true, false);
                    page.menuLayoutBinding.menuLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    page.menuWindow.dismiss();
                    page.menuLayoutBinding.favLayout.setVisibility(View.GONE);
                    break;
                case MSG_SWITCH_HOST:
                    // Next data host, then replay; a successful prepare removes a pending switch.
                    HostUtil.Ins().switchNextDataHost();
                    Utils.sendMsg(this, MSG_PLAY_CHAL);
                    break;
                case MSG_SHOW_LIST_WINDOW:
                    page.showListWindow();
                    break;
                case MSG_SHOW_NET_SPEED:
                    {
                        String speed = msg.getData().getString("speed");
                        if (page.loadRootV.getVisibility() == View.VISIBLE) {
                            page.binding.speedText.setText(speed);
                        }
                        break;
                    }
                case MSG_HIDE_BOTTOM_INFO:
                    page.hideBottomInfo();
                    break;
                case MSG_FETCH_PLAY_URL:
                    {
                        // The URL travels in msg.obj; an empty one is ignored.
                        String url = (String) msg.obj;
                        if (!TextUtils.isEmpty(url)) {
                            LivePage.fetchPlayUrl(page, url);
                        }
                        break;
                    }
                case MSG_EPG_LOADED:
                    {
                        // A non-empty guide list, read from the "load_datas" parcelables, is shown
                        // and UiTask 3 posted after layout. An empty or missing list becomes
                        // MSG_EPG_EMPTY.
                        Bundle data = msg.getData();
                        if (data != null) {
                            ArrayList epgList = data.getParcelableArrayList("load_datas");
                            if (epgList != null && !epgList.isEmpty()) {
                                page.foldEpgAdapter.setList(epgList);
                                page.listLayoutBinding.epgList.setVisibility(View.VISIBLE);
                                page.listLayoutBinding.epgEmptyView.setVisibility(View.GONE);
                                page.listLayoutBinding.epgList.post(new UiTask(this, 3));
                                break;
                            }
                            Utils.sendMsg(LivePage.mHandler, MSG_EPG_EMPTY);
                        }
                        break;
                    }
                case MSG_TOAST_MSG:
                    {
                        BaseBundle baseBundle = msg.getData();
                        String toastMsg;
                        if (baseBundle == null) {
                            toastMsg = "";
                        } else {
                            // The bundle key is the text of a string resource, the same key
                            // FavTask writes.
                            toastMsg = baseBundle.getString(page.getString(R.string.key_live_msg));
                        }
                        if (!TextUtils.isEmpty(toastMsg)) {
                            page.showToast(toastMsg);
                        }
                        break;
                    }
                case MSG_INIT_LIST_READY:
                    // Runs once the lists are loaded: the startup layout is hidden and emptied,
                    // the decoder preference applied and the live view shown.
                    if (page.listOK) {
                        page.binding.startupLayout.setVisibility(View.GONE);
                        page.binding.startupLayout.removeAllViews();
                        Utils.sendMsg(this, MSG_DEC_RELOAD);
                        page.changeDec();
                        page.binding.videoView.setVisibility(View.VISIBLE);
                        // 处理跳转带来的数据
                        Intent intent = page.getIntent();
                        if (intent != null) {
                            // The start intent is consumed once. Recommendations take over
                            // playback through showRecommendList and skip MSG_PLAY_CHAL. A
                            // selected channel or area is kept for MSG_PLAY_CHAL.
                            page.setIntent(null);
                            ArrayList recoms = intent.getParcelableArrayListExtra("extra.action.op.data");
                            if (recoms != null && !recoms.isEmpty()) {
                                page.showRecommendList(recoms);
                                return;
                            }
                            if (intent.hasExtra("selected_channel")) {
                                Chal intentChal = intent.getParcelableExtra("selected_channel");
                                if (intentChal != null) {
                                    page.intentChal = intentChal;
                                }
                            }
                            if (intent.hasExtra("selected_area")) {
                                Kind selectedArea = intent.getParcelableExtra("selected_area");
                                if (selectedArea != null) {
                                    page.intentArea = selectedArea;
                                }
                            }
                        }
                        Utils.sendMsg(this, MSG_PLAY_CHAL);
                    }
                    break;
                case MSG_PLAY_CHAL:
                    {
                        // Resets the LiveData state and switches from catch-up back to the live
                        // view before choosing the channel.
                        LiveData.Holder.INSTANCE.reset();
                        page.isPlaying = false;
                        page.isLive = true;
                        page.binding.playerView.getPlayer().stop();
                        page.binding.playerView.setVisibility(View.GONE);
                        page.loadSpinV.stopAnim();
                        page.loadRootV.setVisibility(View.GONE);
                        page.binding.videoView.setVisibility(View.VISIBLE);
                        List<Chal> datas = LiveData.showChals.get(LiveData.kinds.get(LiveData.curKindIndex).getName());
                        int size = datas.size();
                        LiveData.chalCount = size;
                        if (size <= 0) {
                            if (LiveData.curChal == null) {
                                return;
                            }
                        } else {
                            // Clamps into the current kind: -1 becomes 0 and 12 in a 10-channel
                            // kind becomes 9. An empty kind keeps the previous curChal and returns
                            // only when there is none.
                            int curIndex = LiveData.curChalIndex;
                            if (curIndex < 0) {
                                LiveData.curChalIndex = 0;
                            } else if (curIndex >= size) {
                                LiveData.curChalIndex = size - 1;
                            }
                            LiveData.curChal = datas.get(LiveData.curChalIndex);
                        }
                        // A channel from the intent overrides, then a kind from the intent.
                        // selectKind picks that kind's first channel, so the kind wins when both
                        // are given.
                        if (page.intentChal != null) {
                            Chal jumpChal = LiveData.curChal = page.intentChal;
                            LivePage.jumpToChal(page, jumpChal);
                            page.intentChal = null;
                        }
                        if (page.intentArea != null) {
                            LivePage.selectKind(page, page.intentArea);
                            page.intentArea = null;
                        }
                        String.format("HandleSpeechFinalResultTask JUMP_CHAL curChalIndex=%d kindIndex=%d curChal=%s",
                                Integer.valueOf(LiveData.curChalIndex), Integer.valueOf(LiveData.curKindIndex), LiveData.curChal);
                        // The spinner and bottom bar are requested, CUR-CHAL rotates into
                        // PREV-CHAL, and the play URL is fetched.
                        Utils.sendMsg(this, MSG_SHOW_LOAD_ANIM);
                        Utils.sendMsg(this, MSG_SHOW_BOTTOM_INFO);
                        AppAdapter instance = AppAdapter.getInstance();
                        instance.saveStr("PREV-CHAL", instance.getStr("CUR-CHAL"));
                        instance.saveStr("CUR-CHAL", LiveData.curChal.getName());
                        LivePage.fetchPlayUrl(page, LiveData.curChal.getUrl());
                        Chal curChal = LiveData.curChal;
                        if (curChal == null) {
                            break;
                        }
                        // 记录观看历史
                        ArrayList chalNames = (ArrayList) AppAdapter.getInstance().getObj("HIS-LIST");
                        if (chalNames == null) {
                            chalNames = new ArrayList<>();
                        }
                        chalNames.remove(curChal.getName());
                        if (chalNames.size() >= 12) {
                            chalNames.remove(0);
                        }
                        chalNames.add(curChal.getName());
                        AppAdapter.getInstance().saveObj("HIS-LIST", chalNames);
                        // refresh history list
                        ArrayList<Chal> chals = LiveData.showChals.get(AppMain.ctx().getString(R.string.hist_tv));
                        if (chals == null) {
                            chals = new ArrayList<>();
                        }
                        chals.remove(curChal);
                        chals.add(0, curChal);
                        LiveData.showChals.put(AppMain.ctx().getString(R.string.hist_tv), chals);
                        // Playing from the history kind itself: the channel is now its first entry.
                        if (datas == chals) {
                            LiveData.curChalIndex = 0;
                        }
                        break;
                    }
                case MSG_HIDE_LOAD_ANIM:
                    page.hideLoading();
                    break;
                case MSG_PREPARED:
                    // Hides the spinner now and the bottom bar after 8 s.
                    page.isPlaying = true;
                    Utils.sendMsg(this, MSG_HIDE_BOTTOM_INFO, 8000L);
                    Utils.sendMsg(this, MSG_HIDE_LOAD_ANIM);
                    break;
                default:
                    break;
            }
        }
    }
}
