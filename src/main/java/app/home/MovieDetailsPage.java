/*
 * Shows a TV movie details screen that plays the chosen episode in an embedded ijk player, with
 * title, people tags, paged episode grids, recommendations and a settings panel for speed,
 * decoding, aspect ratio, audio track and subtitles. Data arrives through RxJava chains: loadMovie
 * restores history and favorite state, loadVodDetail fetches the detail and fills the episode
 * grids, and prepareAndPlay resolves a play URL that PlayUrlConsumer receives. Player callbacks,
 * key and click listeners and the UiHandler message loop all read and write the page's public
 * fields, chiefly prepared, durationMs, playUrl and the movie's 0-based play position.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import anim.ShakeHelper;
import base.BasePage;

import com.datas.DetailsRvItem;
import com.example.MkcpPlayer.network.ProxyRuntime;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.Utils;
import com.models.vod.views.FlowLayout;
import com.models.vod.views.medias.IjkVideoView;
import com.models.vod.views.medias.MediaPlayerService;
import com.models.vod.views.medias.RenderView;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import com.views.MSeekBar;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VODDetail;
import com.vod.db.datas.VODPlayUrl;
import com.vod.db.datas.VodMovie;
import com.widget.subtitle.widget.SimpleSubtitleView;

import config.AppConfig;
import helpers.PlayerSettings;
import helpers.QueryParams;
import helpers.TimeFormat;
import helpers.TitlePatterns;
import images.ImageLoader;
import nav.FragmentNavigator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import org.json.JSONException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import subtitle.SubtitlePrefs;
import app.ui.presenter.FocusChangeHandler;
import app.ui.presenter.EpisodePresenter;
import app.ui.presenter.SpeedGridAdapter;
import app.ui.presenter.PagingPresenter;
import app.ui.presenter.MovieInfoPresenter;
import repo.FavUpdateSource;
import repo.VodRepository;
import speed.NetSpeedSource;
import subtitles.SubtitleLoader;
import subtitles.SubtitleSource;
import tags.TagClickListener;
import app.ui.UiTask;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import app.util.AppUtils;

/**
 * The nested listener classes hold the page as owner and change its public fields directly rather
 * than through methods, so renaming or narrowing a field also touches them. Most of them check
 * owner for null first, which is how releaseReferences makes late callbacks harmless.
 */
public final class MovieDetailsPage extends BasePage {
    public static final int NO_FLAG = 0x00000000;
    /**
     * Collects KEY_FAV_ADD_DEL and KEY_FAV_MOVIE as the favorite state is learned or changed.
     * loadMovie writes the flag after its favorites lookup, and the collect click writes both keys
     * once the database update has run.
     */
    public Bundle resultBundle = new Bundle();
    /**
     * Asks reloadPlayUrl to restart the current episode on its next run, as resumedBefore does.
     * reloadPlayUrl clears both flags as soon as it acts on them.
     */
    public boolean pendingReload;
    /**
     * Copied from wasHidden in onStart and read by reloadPlayUrl, which onResume calls after
     * onStart.
     */
    public boolean resumedBefore;
    public HorizontalGridView pagingGrid;
    public VerticalGridView channelGrid;
    public RelativeLayout settingLayout;
    public RelativeLayout controlLayout;
    public SimpleSubtitleView subtitleView;
    public HorizontalGridView recommendGrid;
    public LinearLayout recommendLayout;
    public FlowLayout directorActorLayout;
    public EpisodePresenter episodePresenter;
    public MovieInfoPresenter recommendPresenter;
    public PagingPresenter pagingPresenter;
    /**
     * Each of these six fields holds the observer of the latest request of one kind. Starting a
     * new request disposes and nulls the old one first (showLoading instead skips while its
     * observer is still live), so at most one request of each kind is active at a time.
     */
    public LambdaObserver loadingDisposable;
    public LambdaObserver detailDisposable;
    public LambdaObserver subtitleDisposable;
    public LambdaObserver loadMovieDisposable;
    public LambdaObserver playUrlDisposable;
    public LambdaObserver optionsDisposable;
    public IjkVideoView playerView;
    public ShakeHelper edgeShaker;
    public MSeekBar seekBar;
    public TextView settingText;
    public TextView audioShortcutText;
    public RelativeLayout subtitleLayout;
    public RelativeLayout audioLayout;
    public LinearLayout loadingLayout;
    public LVCircularRing loadingSpinner;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public RelativeLayout infoLayout;
    public TextView videoNameText;
    public TextView scoreText;
    public TextView typeText;
    public TextView introText;
    public TextView nameText;
    public ImageView backgroundImage;
    public ImageView collectImage;
    public LinearLayout fullButton;
    public LinearLayout collectLayout;
    public LinearLayout backLayout;
    public TextView previousText;
    public TextView pauseText;
    public TextView nextText;
    public LinearLayout optionLayout;
    public TextView optionNameText;
    public RelativeLayout aspectRatioLayout;
    public TextView speedText;
    public RelativeLayout speedLayout;
    public RelativeLayout decodeLayout;
    public VerticalGridView speedGrid;
    public VerticalGridView decodeGrid;
    public VerticalGridView audioGrid;
    public VerticalGridView aspectRatioGrid;
    public VerticalGridView subtitleGrid;
    public TextView audioTagText;
    public TextView subtitleTagText;
    public TextView dolbyTagText;
    public TextView resolutionTagText;
    /**
     * Created once in onCreate and kept in fields so releaseReferences can clear their owner
     * back-references when the page goes away.
     */
    public SpeedItemListener speedListener;
    public DecodeItemListener decodeListener;
    public AspectRatioItemListener aspectRatioListener;
    public AudioItemListener audioTrackListener;
    public SubtitleItemListener subtitleListener;
    public EpisodeItemListener episodeListener;
    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public ErrorListener errorListener;
    public CompletionListener completionListener;
    public SeekListener seekListener;
    /**
     * playOffset returns early, isLastEpisode returns false and reloadPlayUrl skips the restart
     * while this is null.
     */
    public VODDetail detail;
    /**
     * The entry being played. saveProgress and the TYPE_UPDATE_PROGRESS loop do nothing while it
     * is null, setPrepared writes the stream duration into it, and render start seeks to its
     * stored progress.
     */
    public VODPlayUrl playUrl;
    /**
     * One SpeedGridAdapter per settings list, each with its own item listener added in onCreate;
     * that listener tracks the matching index field below.
     */
    public SpeedGridAdapter speedAdapter;
    public SpeedGridAdapter decodeAdapter;
    public SpeedGridAdapter audioAdapter;
    public SpeedGridAdapter aspectRatioAdapter;
    public SpeedGridAdapter subtitleAdapter;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public UiHandler playerHandler;
    public ScrollView scrollView;
    public ArrayObjectAdapter recommendAdapter;
    /**
     * Item lists read by the option listeners, which index them with the matching index field and
     * call setStatus(0) on the chosen entry and setStatus(2) on the entry it replaces.
     */
    public ArrayObjectAdapter speedItems;
    public ArrayObjectAdapter decodeItems;
    public ArrayObjectAdapter aspectItems;
    public ArrayObjectAdapter audioItems;
    public ArrayObjectAdapter subtitleItems;
    public ArrayObjectAdapter episodeAdapter;
    public ItemBridgeAdapter speedBridge;
    public ItemBridgeAdapter decodeBridge;
    public ItemBridgeAdapter audioBridge;
    public ItemBridgeAdapter aspectBridge;
    public ItemBridgeAdapter subtitleBridge;
    public ItemBridgeAdapter episodeBridge;
    public VodMovie movie;
    /**
     * Episode list from the detail, indexed by movie.getPlayPos(). The episode grid never holds
     * all of it, only one page-sized subList at a time.
     */
    public List<VODPlayUrl> playUrls = new ArrayList<>();
    /**
     * Position of the current choice in each settings list. Each listener compares a clicked index
     * with it, so clicking the entry already chosen does nothing.
     */
    public int speedIndex;
    public int decodeIndex;
    public int aspectIndex;
    public int audioIndex;
    public int subtitleIndex;
    /**
     * Page of playUrls currently loaded into episodeAdapter. TYPE_INFO_VISIBLE and
     * PageItemListener reload the episode grid only when the wanted page differs from it.
     */
    public int pageIndex = 0;
    /**
     * True once bindTitle found a non-empty title. loadMovie and bindMovieInfo skip their work
     * while it is set, and the recommendation switch resets it for the new movie.
     */
    public boolean infoBound;
    /**
     * Set when TYPE_INFO_GONE hides the info panel; scheduleHideInfo does nothing while it is
     * true.
     */
    public boolean infoHidden;
    /**
     * True when the settings panel was opened from the audio shortcut, false when it was opened
     * from the settings button.
     */
    public boolean openedDirectly = false;
    /**
     * True from onPrepared until the next releasePlayer or player error. OK and play/pause on the
     * player, the control bar, seek handling and progress saving all check it.
     */
    public boolean prepared;
    /**
     * Read and cleared by TYPE_CREATE_AND_DISMISS, which shows the prompt toast only while the
     * player is prepared; the flag is cleared whether or not the toast appeared.
     */
    public boolean showPrompt;
    /**
     * Stream length in ms, taken by setPrepared(true) and zeroed by setPrepared(false). It
     * converts between player positions and seek bar progress and bounds the positions
     * saveProgress stores.
     */
    public long durationMs;
    /**
     * Time of the last back press on the player that showed the exit hint; the next press within
     * 2000 ms is not consumed.
     */
    public long lastBackPressMs;
    /**
     * Set by loadMovie's favorites lookup and flipped by the collect click; it picks the collect
     * icon and is written into resultBundle.
     */
    public boolean favorite;
    /**
     * Carries the tag, method and mode flags set in onCreate and is passed to scanVODTagDetail by
     * loadVodDetail.
     */
    public QueryParams queryKeyHelper;
    /**
     * Player settings built in onCreate from the page's context.
     */
    public PlayerSettings settings;
    // The names MainActivity.onBackPressed, CommandSubscriber, PlayUrlConsumer and UiTask use for
    // the info panel, control bar, settings panel, option list, its title, the handler and the
    // focus targets; onCreate and onCreateView point them at the fields above.
    public RelativeLayout popupLayout;
    public RelativeLayout menuLayout;
    public RelativeLayout settingContentLayout;
    public LinearLayout settingListLayout;
    public TextView titleView;
    public UiHandler uiHandler;
    public UiHandler handler;
    public UiHandler messageHandler;
    public View mainFocusView;
    public View playFocusView;

    /**
     * The movie may arrive with an empty title; loadVodDetail then copies the other fields from
     * the fetched detail into it before binding.
     */
    public MovieDetailsPage(VodMovie movie) {
        this.movie = movie;
    }

    /**
     * Called from the key listeners and at render start to ask for TYPE_INFO_GONE 5000 ms later.
     * Once the panel has been hidden by that message, infoHidden stops further requests until
     * onStart clears it.
     */
    public static void scheduleHideInfo(MovieDetailsPage owner) {
        if (!owner.infoHidden) {
            Utils.sendMsg(owner.playerHandler, Def.TYPE_INFO_GONE, 5000L);
        }
    }

    /**
     * Binds the info panel once per movie: title, score and people through bindTitle, the
     * background image, the favorite icon, a type line and the feature tags. Example of the type
     * line: year Y, empty area, language L and class "a,b" give "Y L a/b", because empty parts are
     * skipped and commas in the class become slashes.
     */
    public static void bindMovieInfo(MovieDetailsPage owner, VodMovie movie) {
        if (!owner.infoBound) {
            // infoBound takes bindTitle's result. Without a title it stays false, so a later
            // call binds again, for example once loadVodDetail has filled the title in.
            owner.infoBound = owner.bindTitle();
            owner.loadBackground(false);

            // When this runs from loadMovie, the favorites lookup has already set favorite, so the
            // icon matches the stored state.
            owner.collectImage.setImageResource(owner.favorite ? R.drawable.id_collect : R.drawable.lean_vod_play_collect_src);

            StringBuilder typeBuilder = new StringBuilder();
            typeBuilder.append(movie.getYear()).append(" ");

            String area = movie.getArea();
            if (!TextUtils.isEmpty(area)) {
                typeBuilder.append(area).append(" ");
            }

            String language = movie.getLang();
            if (!TextUtils.isEmpty(language)) {
                typeBuilder.append(language).append(" ");
            }

            String vClass = movie.getVClass();
            if (!TextUtils.isEmpty(vClass)) {
                vClass = vClass.replace(",", "/");
                typeBuilder.append(vClass);
            }

            owner.typeText.setText(typeBuilder);

            if (movie.haveAudio()) {
                owner.audioTagText.setVisibility(View.VISIBLE);
            }

            if (movie.haveSubtitle()) {
                owner.subtitleTagText.setVisibility(View.VISIBLE);
            }

            if (movie.haveDolby()) {
                owner.dolbyTagText.setVisibility(View.VISIBLE);
            }

            String resolution = movie.resolution();
            // The string "-1" stands for no resolution; any other value is shown as the tag's
            // text.
            if (!resolution.equals("-1")) {
                owner.resolutionTagText.setVisibility(View.VISIBLE);
                owner.resolutionTagText.setText(resolution);
            }
        }
    }

    /**
     * Shared retry path for player errors, buffering start and completion without a network. It
     * waits 20000 ms and asks for the proxy to be recreated; since prepareAndPlay first cancels a
     * pending request, repeated calls keep only the newest.
     */
    public static void retryPlay(MovieDetailsPage owner) {
        owner.prepareAndPlay(20000L, true);
    }

    public static void loadSubtitle(MovieDetailsPage owner) {
        if (owner.subtitleDisposable != null) {
            // This builds a SubtitleSource for the subtitle saved for this vod and the 1-based
            // episode. The previous subtitleDisposable goes to DisposableHelper.dispose and is nulled first.
            DisposableHelper.dispose(owner.subtitleDisposable);
            owner.subtitleDisposable = null;
        }

        Context context = owner.getContext();
        int vodId = owner.movie.getVodId();
        SubtitleLoader.getInstance();
        String subtitle = SubtitlePrefs.getInstance().getSubtitle(vodId);
        int pos = owner.movie.getPlayPos() + 1;
        Map<String, String> headers = AppConfig.getInstance().getHeaders(context, false);

        SubtitleSource source = new SubtitleSource(subtitle, pos, vodId, context, headers);
        // The source runs on the computation scheduler and delivers on the main thread, where
        // DetailsOptionsLoader receives the result; any error goes to ErrorIgnorer.
        Observable observable = new ObservableCreate<>(source).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        LambdaObserver observer = new LambdaObserver<>(new DetailsOptionsLoader(owner), new ErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(observer);
        owner.subtitleDisposable = observer;
    }

    /**
     * Stops the spinner only if the loading layout is showing, then disposes the NetSpeedSource
     * subscription started by showLoading, so speed updates end together with the spinner.
     */
    public static void hideLoading(MovieDetailsPage owner) {
        if (owner.loadingLayout.getVisibility() == View.VISIBLE) {
            owner.loadingSpinner.stopAnim();
            owner.loadingLayout.setVisibility(View.GONE);
        }

        if (owner.loadingDisposable != null) {
            DisposableHelper.dispose(owner.loadingDisposable);
            owner.loadingDisposable = null;
        }
    }

    /**
     * playPos is 0-based while getPlayUrlNum is a count, hence the +1: with 12 episodes, playPos
     * 11 is the last. Returns false while detail or movie is null.
     */
    public static boolean isLastEpisode(MovieDetailsPage owner) {
        return owner.detail != null
                && owner.movie != null
                && owner.detail.getPlayUrlNum() == (owner.movie.getPlayPos() + 1);
    }

    /**
     * Reads history and favorites for the current movie on io and, when the title is known, hands
     * the movie to bindMovieInfo on the main thread. If movie is null or the info is already
     * bound, the stream only completes.
     */
    public final void loadMovie() {
        if (loadMovieDisposable != null) {
            DisposableHelper.dispose(loadMovieDisposable);
            loadMovieDisposable = null;
        }

        ObservableOnSubscribe source = new ObservableOnSubscribe<VodMovie>() {

            @Override
            public final void subscribe(ObservableEmitter<VodMovie> emitter) {
                // Both database lookups below subscribe synchronously inside this io callback, so
                // playPos and favorite are set before the movie is emitted and bound.
                if (movie != null && !infoBound) {
                    Context context = getContext();

                    // Restore the play position from the history table
                    VodRepository.getInstance();
                    VodMovie current = movie;
                    // A history row restores its playPos, with a negative value clamped to 0. A
                    // missing row arrives as an error, and the error consumer resets playPos to 0.
                    Consumer historyConsumer = new Consumer() {
                        @Override
                        public final void accept(Object value) {
                            int pos = ((VodMovie) value).getPlayPos();
                            movie.setPlayPos(pos < 0 ? 0 : pos);
                        }
                    };
                    Consumer historyError = new Consumer() {
                        @Override
                        public final void accept(Object value) {
                            movie.setPlayPos(0);
                        }
                    };
                    Action emptyAction = Functions.EMPTY_ACTION;
                    Observer historyObserver = new LambdaObserver<>(historyConsumer, historyError, emptyAction, Functions.emptyConsumer());
                    Objects.requireNonNull(historyObserver, "observer is null");
                    try {
                        // The inner source signals an error rather than completing empty when no
                        // row exists, which is how the error consumer above gets to reset the
                        // position.
                        new ObservableCreate<VodMovie>(historyEmitter -> {
                        try {
                            VodMovie history = VodTagDBMgr.Ins()
                                    .queryHistoryMovie(new QueryParams().historyKey(context), current.getVodId());
                            Objects.toString(history);
                            if (!historyEmitter.isDisposed()) {
                                if (history != null) {
                                    historyEmitter.onNext(history);
                                    historyEmitter.onComplete();
                                } else {
                                    historyEmitter.onError(new Throwable());
                                }
                            }
                        } catch (Throwable e) {
                            AppUtils.throwIfFatal(e);
                            historyEmitter.onError(e);
                        }
                        }).subscribe(historyObserver);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        // A NullPointerException from the setup is rethrown unchanged. Any other
                        // failure is handed to RxJavaPlugins.onError and rethrown as a NullPointerException
                        // whose cause is the original.
                        AppUtils.throwIfFatal(e);
                        RxJavaPlugins.onError(e);
                        NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                        npe.initCause(e);
                        throw npe;
                    }

                    // Look the movie up in the favorites table
                    VodRepository.getInstance();
                    VodMovie favCandidate = movie;
                    // A row found in the favorites table sets favorite; a missing row or a failed
                    // query clears it.
                    Consumer favConsumer = new Consumer() {
                        @Override
                        public final void accept(Object value) {
                            favorite = true;
                        }
                    };
                    Consumer favError = new Consumer() {
                        @Override
                        public final void accept(Object value) {
                            favorite = false;
                        }
                    };
                    Observer favObserver = new LambdaObserver<>(favConsumer, favError, emptyAction, Functions.emptyConsumer());
                    Objects.requireNonNull(favObserver, "observer is null");
                    try {
                        new ObservableCreate<VodMovie>(favEmitter -> {
                        try {
                            VodMovie fav = VodTagDBMgr.Ins()
                                    .queryFavMovie(new QueryParams().favKey(context), favCandidate.getVodId());
                            Objects.toString(fav);
                            if (!favEmitter.isDisposed()) {
                                if (fav != null) {
                                    favEmitter.onNext(fav);
                                    favEmitter.onComplete();
                                } else {
                                    favEmitter.onError(new Throwable());
                                }
                            }
                        } catch (Throwable e) {
                            AppUtils.throwIfFatal(e);
                            favEmitter.onError(e);
                        }
                        }).subscribe(favObserver);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        AppUtils.throwIfFatal(e);
                        RxJavaPlugins.onError(e);
                        NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                        npe.initCause(e);
                        throw npe;
                    }

                    // Records the loaded favorite state under the same key the collect click later
                    // overwrites.
                    resultBundle.putBoolean("KEY_FAV_ADD_DEL", favorite);

                    if (!emitter.isDisposed()) {
                        // The movie is emitted only with a non-empty title; otherwise the stream
                        // just completes and binding waits for loadVodDetail, whose consumer calls
                        // bindMovieInfo itself.
                        if (!TextUtils.isEmpty(movie.getTitle()))
                            emitter.onNext(movie);
                        emitter.onComplete();
                    }
                    return;
                }

                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        };

        // Lookups run on io and binding runs on main. Errors have no handler of their own and go
        // to RxJavaPlugins through Functions.ON_ERROR_MISSING.
        Observable observable = new ObservableCreate<>(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Consumer consumer = new Consumer() {
            @Override
            public final void accept(Object value) {
                bindMovieInfo(MovieDetailsPage.this, (VodMovie) value);
            }
        };
        LambdaObserver observer = new LambdaObserver<>(consumer, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(observer);
        loadMovieDisposable = observer;
    }

    /**
     * hide=true is used once video frames render. Otherwise an empty background URL hides the
     * view, and the image is loaded only while the view is not yet visible, so repeated calls do
     * not reload it.
     */
    public final void loadBackground(boolean hide) {
        if (hide) {
            backgroundImage.setVisibility(View.GONE);
        } else if (movie.getBgImg().isEmpty()) {
            backgroundImage.setVisibility(View.GONE);
        } else if (backgroundImage.getVisibility() != View.VISIBLE) {
            backgroundImage.setVisibility(View.VISIBLE);
            Context context = getContext();
            String bgImg = movie.getBgImg();
            com.bumptech.glide.Glide.with(context).load(ImageLoader.fixUrl(bgImg))
                    .placeholder(R.drawable.vod_background_default).apply(ImageLoader.OPTIONS).into(backgroundImage);
        }
    }

    /**
     * Fills the recommendation row with up to 10 movies queried from the local database by the
     * movie's query key; the middle argument is a random 0 or 1. An empty result hides the whole
     * row.
     */
    public final void loadRecommendations() {
        String keyWord = movie.getQueryKey();
        // Keys containing any of these three markers are replaced by a fixed JSON query with
        // method 1-1-33 before querying.
        if (keyWord.contains("历史") || keyWord.contains("收藏") || keyWord.contains("VoiceResultPageEx")) {
            keyWord = "{\"topicId\":\"电影\",\"method\":\"1-1-33\",\"topicName\":\"推荐\"}";
        }

        List<VodMovie> movies = VodTagDBMgr.Ins().queryMovies(keyWord, new Random().nextInt(2), 10);

        if (!movies.isEmpty()) {
            // Clearing before addAll makes a reload from onStart or loadVodDetail replace the row
            // instead of appending to it.
            recommendAdapter.clear();
            recommendLayout.setVisibility(View.VISIBLE);
            recommendAdapter.addAll(0, movies);
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds everything that does not need views: native player setup, settings, presenters,
     * player and UI listeners, the handler and the option adapters. onCreateView attaches these
     * objects to views, so they must exist before it runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // loadLibrariesOnce(null) loads the native ijk libraries with the default loader; it has
        // to happen before an IjkMediaPlayer is created.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        settings = new PlayerSettings(context);
        edgeShaker = new ShakeHelper(12);
        // These QueryParams are the ones loadVodDetail later passes to scanVODTagDetail.
        QueryParams params = new QueryParams();
        queryKeyHelper = params;
        params.tag = "MovieDetailsPage";
        params.method = "1-1-33";
        params.searchMode = true;
        params.voiceMode = true;
        pagingPresenter = new PagingPresenter(context);
        episodePresenter = new EpisodePresenter(context);
        recommendPresenter = new MovieInfoPresenter(context);
        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        playerHandler = new UiHandler(this);
        // All four handler fields point at the one UiHandler, so a message sent through any of
        // them reaches the same handleMessage. releaseReferences nulls all four together.
        uiHandler = handler = messageHandler = playerHandler;
        PageItemListener pageListener = new PageItemListener(this);
        episodeListener = new EpisodeItemListener(this);
        // Clicks and keys on page tabs and episodes reach the page through these two listeners
        // added to the presenters.
        pagingPresenter.addListener(pageListener);
        episodePresenter.addListener(episodeListener);
        seekListener = new SeekListener(this);
        speedAdapter = new SpeedGridAdapter(context);
        decodeAdapter = new SpeedGridAdapter(context);
        aspectRatioAdapter = new SpeedGridAdapter(context);
        subtitleAdapter = new SpeedGridAdapter(context);
        audioAdapter = new SpeedGridAdapter(context);
        speedBridge = new ItemBridgeAdapter();
        decodeBridge = new ItemBridgeAdapter();
        aspectBridge = new ItemBridgeAdapter();
        subtitleBridge = new ItemBridgeAdapter();
        audioBridge = new ItemBridgeAdapter();
        speedListener = new SpeedItemListener(this);
        speedAdapter.addListener(speedListener);
        decodeListener = new DecodeItemListener(this);
        decodeAdapter.addListener(decodeListener);
        aspectRatioListener = new AspectRatioItemListener(this);
        aspectRatioAdapter.addListener(aspectRatioListener);
        audioTrackListener = new AudioItemListener(this);
        audioAdapter.addListener(audioTrackListener);
        subtitleListener = new SubtitleItemListener(this);
        subtitleAdapter.addListener(subtitleListener);
    }

    /**
     * rootView is kept across calls, so views are looked up and wired only the first time.
     * loadMovie, the focus handler, a new recommendation adapter and its item listener are set up
     * on every call.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.movie_details_page_layout, container, false);
            playerView = rootView.findViewById(R.id.vod_ijkPlayView);
            backgroundImage = rootView.findViewById(R.id.backGround_img);
            loadingLayout = rootView.findViewById(R.id.load_root);
            loadingSpinner = rootView.findViewById(R.id.spin);
            speedText = rootView.findViewById(R.id.tv_speed);
            infoLayout = rootView.findViewById(R.id.info_root);
            videoNameText = rootView.findViewById(R.id.video_name);
            scoreText = rootView.findViewById(R.id.video_score);
            typeText = rootView.findViewById(R.id.video_type);
            directorActorLayout = rootView.findViewById(R.id.video_director_actor);
            introText = rootView.findViewById(R.id.video_introduction);
            audioTagText = rootView.findViewById(R.id.audio_tag);
            subtitleTagText = rootView.findViewById(R.id.subtitle_tag);
            dolbyTagText = rootView.findViewById(R.id.dolby_tag);
            resolutionTagText = rootView.findViewById(R.id.resolution_tag);
            fullButton = rootView.findViewById(R.id.full);
            collectLayout = rootView.findViewById(R.id.collect);
            collectImage = rootView.findViewById(R.id.collect_img);
            backLayout = rootView.findViewById(R.id.back);
            pagingGrid = rootView.findViewById(R.id.paging);
            channelGrid = rootView.findViewById(R.id.channel);
            settingLayout = rootView.findViewById(R.id.set);
            optionNameText = rootView.findViewById(R.id.option_name);
            optionLayout = rootView.findViewById(R.id.option);
            speedLayout = rootView.findViewById(R.id.speed);
            decodeLayout = rootView.findViewById(R.id.decode);
            aspectRatioLayout = rootView.findViewById(R.id.movie_details_page_aspect_ratio_v);
            subtitleLayout = rootView.findViewById(R.id.subtitle);
            audioLayout = rootView.findViewById(R.id.audio);
            speedGrid = rootView.findViewById(R.id.speed_grid);
            decodeGrid = rootView.findViewById(R.id.decode_grid);
            aspectRatioGrid = rootView.findViewById(R.id.movie_details_page_aspect_ratio_grid_v);
            subtitleGrid = rootView.findViewById(R.id.subtitle_grid);
            audioGrid = rootView.findViewById(R.id.audio_grid);
            controlLayout = rootView.findViewById(R.id.control);
            nameText = rootView.findViewById(R.id.name);
            seekBar = rootView.findViewById(R.id.seek_bar);
            previousText = rootView.findViewById(R.id.previous);
            pauseText = rootView.findViewById(R.id.pause);
            nextText = rootView.findViewById(R.id.next);
            settingText = rootView.findViewById(R.id.setting);
            audioShortcutText = rootView.findViewById(R.id.control_audio_shortcut);
            currentTimeText = rootView.findViewById(R.id.current_time);
            totalTimeText = rootView.findViewById(R.id.total_time);
            subtitleView = rootView.findViewById(R.id.subtitle_view);
            recommendGrid = rootView.findViewById(R.id.recommendationRv);
            scrollView = rootView.findViewById(R.id.scroll);
            recommendLayout = rootView.findViewById(R.id.recommendationV);

            Resources res = getResources();
            subtitleView.setBackupBackground(new ColorDrawable(Color.parseColor("#90000000")));
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.addExLeftKey(KeyEvent.KEYCODE_MEDIA_REWIND);
            seekBar.addExRightKey(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
            channelGrid.setHorizontalSpacing(res.getInteger(R.integer.movie_details_page_channel_horizontal_space));
            pagingGrid.setHorizontalSpacing(res.getInteger(R.integer.movie_details_page_pading_horizontal_space));
            // The four player callbacks drive playback state: prepared, info events (buffering and
            // first frame), errors and completion.
            playerView.setOnPreparedListener(preparedListener);
            playerView.setOnInfoListener(infoListener);
            playerView.setOnErrorListener(errorListener);
            playerView.setOnCompletionListener(completionListener);
            // One ClickListener serves every button and settings row and tells them apart by view
            // id, except the aspect ratio row, which it matches by identity.
            collectLayout.setOnClickListener(clickListener);
            fullButton.setOnClickListener(clickListener);
            backLayout.setOnClickListener(clickListener);
            previousText.setOnClickListener(clickListener);
            nextText.setOnClickListener(clickListener);
            pauseText.setOnClickListener(clickListener);
            settingText.setOnClickListener(clickListener);
            audioShortcutText.setOnClickListener(clickListener);
            speedLayout.setOnClickListener(clickListener);
            decodeLayout.setOnClickListener(clickListener);
            subtitleLayout.setOnClickListener(clickListener);
            audioLayout.setOnClickListener(clickListener);
            aspectRatioLayout.setOnClickListener(clickListener);
            // The player view, the buttons and the seek bar share one KeyListener, which also
            // schedules the info panel hide on each key down.
            playerView.setOnKeyListener(keyListener);
            collectLayout.setOnKeyListener(keyListener);
            fullButton.setOnKeyListener(keyListener);
            backLayout.setOnKeyListener(keyListener);
            previousText.setOnKeyListener(keyListener);
            nextText.setOnKeyListener(keyListener);
            pauseText.setOnKeyListener(keyListener);
            settingText.setOnKeyListener(keyListener);
            audioShortcutText.setOnKeyListener(keyListener);
            seekBar.setOnKeyListener(keyListener);
            loadingSpinner.setViewColor(getResources().getColor(R.color.movies_page_kind_item_f_text_color));

            int optionVerticalSpace = (int) res.getDimension(R.dimen.movie_details_page_decode_v_marginT);
            speedGrid.setVerticalSpacing(optionVerticalSpace);
            decodeGrid.setVerticalSpacing(optionVerticalSpace);
            audioGrid.setVerticalSpacing(optionVerticalSpace);
            subtitleGrid.setVerticalSpacing(optionVerticalSpace);
            aspectRatioGrid.setVerticalSpacing(optionVerticalSpace);
            speedGrid.setAdapter(speedBridge);
            decodeGrid.setAdapter(decodeBridge);
            audioGrid.setAdapter(audioBridge);
            subtitleGrid.setAdapter(subtitleBridge);
            aspectRatioGrid.setAdapter(aspectBridge);
            popupLayout = infoLayout;
            menuLayout = controlLayout;
            settingContentLayout = settingLayout;
            settingListLayout = optionLayout;
            titleView = optionNameText;
            mainFocusView = fullButton;
            playFocusView = speedLayout;
        }

        loadMovie();

        channelGrid.setOnFocusChangeListener(new FocusChangeHandler(this, 1));
        // The adapter is new on every call of onCreateView; loadRecommendations fills it later
        // from loadVodDetail and onStart.
        recommendAdapter = new ArrayObjectAdapter(recommendPresenter);
        recommendPresenter.addItemListener(new OnAdapterItemListener() {

            @Override
            public void onItemSelected(View itemView, int position) {

            }

            @Override
            public void onItemClick(View itemView, int position) {

            }

            @Override
            public void onItemKeyCode(View itemView, int keyCode, KeyEvent event, int position) {
                // Any key on a recommendation reschedules the info panel hide before the key is
                // acted on.
                scheduleHideInfo(MovieDetailsPage.this);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        VodMovie newMovie = (VodMovie) recommendAdapter.get(position);
                        newMovie.toString();
                        // Switching movies releases the old player before anything else. detail
                        // and infoBound are then reset, because loadVodDetail fetches only
                        // while detail is null and bindMovieInfo binds only while infoBound is
                        // false.
                        saveProgress();
                        releasePlayer();
                        movie = newMovie;
                        detail = null;
                        infoBound = false;
                        loadMovie();
                        loadVodDetail();
                        // The new movie asks to play after 5000 ms. If that request is still
                        // pending when loadVodDetail's consumer calls playCurrent, the newer call
                        // cancels it, so only one play request survives.
                        prepareAndPlay(5000L, false);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up from the recommendation row scrolls the page back to the top.
                        scrollView.smoothScrollTo(0, 0);
                        break;
                }
            }

            @Override
            public void onItemLongClick(View itemView, int position) {

            }
        });
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(recommendAdapter);
        recommendGrid.setAdapter(bridgeAdapter);
        recommendGrid.setHorizontalSpacing(47);

        return rootView;
    }

    /**
     * Saves history, makes sure the local proxy is ready, then scans the play URL for movie,
     * delivering the result on the main thread to PlayUrlConsumer with forceRecreate passed on.
     * The delay operator holds back only the delivery of the found URL, not the lookup, and a
     * failure anywhere goes to ErrorMessageLogger.
     */
    public final void prepareAndPlay(long delay, boolean forceRecreate) {
        // cancelPendingPlay clears playUrlDisposable before the new request is stored in it.
        cancelPendingPlay();
        Observable observable = VodRepository.getInstance().saveHistory(getContext(), movie).flatMap(new Function() {

            @Override
            public final Object apply(Object value) throws IOException, InterruptedException, JSONException {
                // A false from ProxyRuntime.prepare becomes an error, so no URL is delivered and
                // nothing starts playing.
                if (!ProxyRuntime.prepare(AppMain.ctx(), "n2", forceRecreate))
                    throw new IllegalStateException("Local proxy is not ready");

                return VodRepository.getInstance().scanPlayUrl(movie);
            }
        }).subscribeOn(Schedulers.computation()).delay(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());

        LambdaObserver observer = new LambdaObserver<>(new PlayUrlConsumer(this, forceRecreate), new ErrorMessageLogger(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(observer);
        playUrlDisposable = observer;
    }

    /**
     * Returns false only for an empty title, leaving every view untouched. Otherwise it fills
     * name, score and people tags and returns true, including when there are no people to show.
     */
    public final boolean bindTitle() {
        String title = movie == null ? null : movie.getTitle();

        if (!TextUtils.isEmpty(title)) {
            videoNameText.setText(title);
            int pos = movie.getPlayPos() + 1;

            // A single-video title is shown as it is; otherwise the 1-based episode is appended:
            // title T at playPos 2 gives "T_3".
            if (movie.getVideoTotal() == 1) {
                nameText.setText(title);
            } else {
                nameText.setText(String.format("%s_%d", title, pos));
            }

            String score = movie.getScore();

            // A score of "0" is treated the same as no score and hides the score view.
            if (!TextUtils.isEmpty(score) && !score.equals("0")) {
                scoreText.setVisibility(View.VISIBLE);
                scoreText.setText(score);
            } else {
                scoreText.setVisibility(View.GONE);
            }

            // Director + Actor tags
            VodMovie current = movie;

            if (directorActorLayout != null) {
                directorActorLayout.removeAllViews();

                if (current == null) {
                    directorActorLayout.setVisibility(View.GONE);
                    return true;
                }

                List<String> directors = splitNames(current.getDirector(), 2); // 最多 2 个导演
                List<String> actors = splitNames(current.getActor(), 5);    // 最多 5 个演员

                if (directors.isEmpty() && actors.isEmpty()) {
                    directorActorLayout.setVisibility(View.GONE);
                    return true;
                }

                int itemSpacing = AppUtils.dpToPx(6.0F);   // 标签之间左右间隔
                int lineSpacing = AppUtils.dpToPx(4.0F);   // 换行时的上下间隔
                int paddingH = AppUtils.dpToPx(6.0F);   // 文字左右内边距
                int paddingV = AppUtils.dpToPx(3.0F);   // 文字上下内边距

                // 导演 Tag
                for (String d : directors) {
                    addDirectorActorTag(d, true, itemSpacing, lineSpacing, paddingH, paddingV);
                }

                // 演员 Tag
                for (String a : actors) {
                    addDirectorActorTag(a, false, itemSpacing, lineSpacing, paddingH, paddingV);
                }

                directorActorLayout.setVisibility(View.VISIBLE);
            }

            return true;
        }

        return false;
    }

    /**
     * Refreshes the time labels and the play button. With playing false both position and duration
     * are 0, so the bar and both labels show zero. Clearing tracking lets the seek bar refresh and
     * progress saving resume.
     */
    public final void updateProgress(boolean playing) {
        int curProgress = 0;
        int totalDuration = 0;

        if (playing) {
            curProgress = playerView.getCurrentPosition();
            totalDuration = playerView.getDuration();
        }

        subtitleView.setVisibility(View.GONE);
        // Player times are in ms; dividing by 1000 gives the whole seconds that TimeFormat.format
        // receives.
        totalTimeText.setText("/" + TimeFormat.format(totalDuration / 1000));
        seekListener.tracking = false;
        updateProgressUi(curProgress);
        updatePlayButton(playing);
    }

    /**
     * On true it stores the duration in durationMs and playUrl, disposes any earlier options load
     * and reloads the option lists with DetailsOptionsLoader on io, delivering to
     * PageStateConsumer. On false only durationMs is cleared; prepared takes the argument in both
     * cases.
     */
    public final void setPrepared(boolean isPrepared) {
        prepared = isPrepared;

        if (prepared) {
            long duration = durationMs = playerView.getDuration();
            playUrl.setPlayTotalProgress((int) duration);

            if (optionsDisposable != null) {
                DisposableHelper.dispose(optionsDisposable);
                optionsDisposable = null;
            }

            DetailsOptionsLoader task = new DetailsOptionsLoader(this);
            Observable observable = new ObservableCreate<>(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            LambdaObserver observer = new LambdaObserver<>(new PageStateConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            observable.subscribe(observer);
            optionsDisposable = observer;
        } else {
            durationMs = 0L;
        }
    }

    /**
     * Stores the current position for playUrl in the cache table, or deletes the entry when the
     * position ends up 0. Worked example with durationMs 100000: position 100800 is clamped to
     * 100000 and saved, 101500 is ignored, and 40000 is saved together with the total 100000.
     */
    public final void saveProgress() {
        Objects.toString(playUrl);
        if (playUrl == null || !prepared) {
            return;
        }
        int curPos = playerView.getCurrentPosition();
        playUrl.isPlayOver();

        // durationMs is 0 whenever setPrepared ran with false, so nothing is saved before a
        // duration is known.
        if (durationMs <= 0L) {
            return;
        }
        // Finished means marked over and at least 95% through: with durationMs 100000 that needs
        // curPos of 95000 or more.
        boolean isPlayComplete = playUrl.isPlayOver() && curPos >= (durationMs * 0.95);
        if (curPos < 0) {
            return;
        }

        // A position slightly past the end is clamped; one far past it is ignored
        if (curPos > durationMs) {
            if (curPos > durationMs + 1000L) {
                return;
            }
            curPos = (int) durationMs;
        }

        // A finished episode is stored as position 0, which the branch below turns into a delete
        // of its cache entry.
        if (isPlayComplete) {
            curPos = 0;
        }

        if (curPos == 0) {
            VodTagDBMgr.Ins().deleteCachePlayUrl(movie.getVodId(), playUrl.getUrl());
        } else {
            playUrl.setPlayProgress(curPos);
            playUrl.setPlayTotalProgress((int) durationMs);
            VodTagDBMgr.Ins().insertCachePlayUrl(playUrl);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The player is muted, not paused. onResume sets the volume back to 1.0.
        IMediaPlayer player = playerView.mediaPlayer;
        if (player != null) {
            player.setVolume(0.0F, 0.0F);
        }
    }

    /**
     * Fetches the detail only while none is held and AppConfig reports ready. A previous request
     * is disposed even when no new one starts.
     */
    public final void loadVodDetail() {
        if (detailDisposable != null) {
            DisposableHelper.dispose(detailDisposable);
            detailDisposable = null;
        }

        if (this.detail == null && AppConfig.getInstance().isReady()) {
            Observable source = VodRepository.getInstance().scanVODTagDetail(AppConfig.getInstance(), getContext(), movie, queryKeyHelper);
            Function mapper = new Function() {
                @Override
                public final Object apply(Object value) {
                    VODDetail vodTagDetail = (VODDetail) value;
                    getResources();
                    // Image URLs are made absolute against the current vod host here, before the
                    // consumer or movie reads them.
                    String curVodHost = HostUtil.Ins().getCurVodHost();
                    vodTagDetail.setImgUrl(VodRepository.getInstance().makeAbsUrl(curVodHost, vodTagDetail.getImgUrl()));
                    vodTagDetail.setBgImgUrl(VodRepository.getInstance().makeAbsUrl(curVodHost, vodTagDetail.getBgImgUrl()));

                    String title = vodTagDetail.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // When TitlePatterns.TITLE matches, the title is replaced by the text of
                        // its last capture group.
                        Matcher matcher = TitlePatterns.TITLE.matcher(title);
                        if (matcher.find()) {
                            vodTagDetail.setTitle(matcher.group(matcher.groupCount()));
                        }
                    }

                    ArrayList<String> pageTitles = new ArrayList<>();
                    int num = vodTagDetail.getPlayUrlNum();
                    // Types 4 to 7 are paged by 10 episodes, the rest by 20
                    int pageSize = movie.getTypeId().equals("4") || movie.getTypeId().equals("5") || movie.getTypeId().equals("6") || movie.getTypeId().equals("7") ? 10 : 20;
                    // This is a ceiling division. Example with 23 episodes and page size 10: 3
                    // pages titled "1-10", "11-20" and "21-23"; with 21 episodes the last page
                    // holds a single episode and is titled "21".
                    int page = (num / pageSize) + ((num % pageSize != 0) ? 1 : 0);

                    for (int i = 0; i < page; i++) {
                        int s = i * pageSize;
                        int e = Math.min(s + pageSize, num);
                        if ((s + 1) == e) {
                            pageTitles.add(String.valueOf(e));
                        } else {
                            pageTitles.add(String.format("%d-%d", s + 1, e));
                        }
                    }

                    vodTagDetail.setPageTitles(pageTitles);

                    // Only a movie that arrived without a title is filled from the detail; a movie
                    // with a title keeps its own fields.
                    if (TextUtils.isEmpty(movie.getTitle())) {
                        movie.setTitle(vodTagDetail.getTitle());
                        movie.setSrcTitle(vodTagDetail.getTitle());
                        movie.setTypeId(vodTagDetail.getTypeId());
                        movie.setVClass(vodTagDetail.getvClass());
                        movie.setVVersion(vodTagDetail.getvVserion());
                        movie.setLang(vodTagDetail.getLanguage());
                        movie.setArea(vodTagDetail.getArea());
                        movie.setImg(vodTagDetail.getImgUrl());
                        movie.setBgImg(vodTagDetail.getBgImgUrl());
                        movie.setHfImg(vodTagDetail.getHfImg());
                        movie.setDirector(vodTagDetail.getDirector());
                        movie.setActor(vodTagDetail.getActor());
                        movie.setYear(vodTagDetail.getYear());
                        movie.setScore(vodTagDetail.getScore());
                        movie.setDesc(vodTagDetail.getvDesc());
                        movie.setVideoNum(vodTagDetail.getVideoNum());
                        movie.setVideoTotal(vodTagDetail.getVideoTotal());
                    }

                    return vodTagDetail;
                }
            };
            // The mapper runs on computation; the consumer runs on main and sets up the episodes,
            // page tabs, intro and recommendations.
            Observable observable = new ObservableMap<>(source, mapper).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
            Consumer consumer = new Consumer() {
                @Override
                public final void accept(Object value) {
                    VODDetail vodDetail = (VODDetail) value;
                    Objects.toString(vodDetail);
                    detail = vodDetail;
                    Objects.toString(vodDetail);

                    if (vodDetail != null) {
                        String content = detail.getContent();

                        if (!TextUtils.isEmpty(content)) {
                            introText.setVisibility(View.VISIBLE);
                            introText.setText(content);
                        } else {
                            introText.setVisibility(View.GONE);
                        }

                        // Fresh episode and paging adapters are built for each detail, replacing
                        // whatever the grids showed before.
                        playUrls = vodDetail.getPlayUrls();
                        episodeAdapter = new ArrayObjectAdapter(episodePresenter);
                        episodeBridge = new ItemBridgeAdapter(episodeAdapter);
                        ArrayObjectAdapter pagingAdapter = new ArrayObjectAdapter(pagingPresenter);
                        ItemBridgeAdapter pagingBridge = new ItemBridgeAdapter(pagingAdapter);
                        pagingAdapter.addAll(0, vodDetail.getPageTitles());
                        pagingGrid.setAdapter(pagingBridge);

                        // update episode
                        int playPos = movie.getPlayPos();

                        // A position that is negative or past the list falls back to the first
                        // episode: playPos 30 with 24 URLs becomes 0.
                        if (playPos < 0) {
                            playPos = 0;
                        }

                        if (playPos >= playUrls.size()) {
                            playPos = 0;
                        }
                        // The movie takes the fallback too, so playCurrent and the selection use it.
                        movie.setPlayPos(playPos);

                        int pageSize = movie.getTypeId().equals("4") || movie.getTypeId().equals("5") || movie.getTypeId().equals("6") || movie.getTypeId().equals("7") ? 10 : 20;
                        // Only the page holding playPos is loaded: with page size 20 and playPos
                        // 25, page 1 covers indexes 20 to 39, capped at the list size.
                        int page = playPos / pageSize;
                        int startIndex = page * pageSize;
                        int endIndex = Math.min(startIndex + pageSize, playUrls.size());
                        episodeAdapter.clear();
                        episodeAdapter.addAll(0, playUrls.subList(startIndex, endIndex));

                        // Types 4 to 7 use 5 columns with 10 episodes per page, the others 10
                        // columns with 20 per page, so a full page is two rows in both cases.
                        int columnNum = (movie.getTypeId().equals("4") || movie.getTypeId().equals("5") || movie.getTypeId().equals("6") || movie.getTypeId().equals("7") ? 5 : 10);
                        // Spacing, focus highlight and column count are applied only the first
                        // time the shared episode presenter is used; later details reuse them.
                        if (!episodePresenter.initialized) {
                            episodePresenter.initialized = true;
                            channelGrid.setVerticalSpacing(10);
                            channelGrid.setHorizontalSpacing(10);
                            FocusHighlightHelper.setupBrowseItemFocusHighlight(episodeBridge, episodePresenter.zoomIndex, episodePresenter.useDimmer);
                            channelGrid.setNumColumns(columnNum);
                        }
                        channelGrid.setAdapter(episodeBridge);

                        if (playPos < playUrls.size()) {
                            // updateEpisodeSelection, called next, sets playingIndex again, this
                            // time from playPos.
                            episodePresenter.playingIndex = playUrls.get(playPos).getUrlIndex();
                        }

                        updateEpisodeSelection();
                        pagingPresenter.select(pagingGrid, page);
                        // The episode selection is relative to the loaded page, hence playPos
                        // minus startIndex: playPos 25 on page 1 of size 20 selects item 5.
                        episodePresenter.select(channelGrid, playPos - startIndex);

                        if (detail.isMultiPlayUrls()) {
                            pagingGrid.setVisibility(View.VISIBLE);
                        }

                        scrollView.smoothScrollTo(0, 0);

                        loadRecommendations();
                    }

                    // playCurrent and bindMovieInfo run even when the detail is null, so playback
                    // is still attempted and the info bound from what movie already holds.
                    playCurrent();
                    bindMovieInfo(MovieDetailsPage.this, movie);
                }
            };
            LambdaObserver observer = new LambdaObserver<>(consumer, new ErrorMessageLogger(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
            observable.subscribe(observer);
            detailDisposable = observer;
        }
    }

    /**
     * Unmutes the player muted by onPause, then lets reloadPlayUrl restart playback if needed and
     * fetches the detail if none is held yet.
     */
    @Override
    public final void onResume() {
        super.onResume();

        IMediaPlayer player = playerView.mediaPlayer;
        if (player != null) {
            player.setVolume(1.0F, 1.0F);
        }

        reloadPlayUrl();
        loadVodDetail();
    }

    /**
     * Called at buffering start. While the spinner shows, TitleConsumer receives the
     * NetSpeedSource values on the main thread.
     */
    public final void showLoading() {
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingSpinner.startAnim();
        }

        // A new NetSpeedSource starts only when loadingDisposable is null or its isDisposed() returns true.
        // hideLoading passes it to DisposableHelper.dispose and nulls it.
        if (loadingDisposable == null || loadingDisposable.isDisposed()) {
            VodRepository.getInstance();
            NetSpeedSource source = new NetSpeedSource();
            Observable observable = new ObservableCreate<>(source).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
            LambdaObserver observer = new LambdaObserver<>(new TitleConsumer(this), new NoOpErrorConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
            observable.subscribe(observer);
            loadingDisposable = observer;
        }
    }

    /**
     * Stops and releases the ijk player through IjkVideoView's fields, resets its current and
     * target state to idle and gives up audio focus, then clears the player held by
     * MediaPlayerService. prepared is cleared first, so keys and handler messages that check it
     * stop acting at once.
     */
    public final void releasePlayer() {
        prepared = false;

        IjkVideoView view = playerView;
        if (view != null) {
            IMediaPlayer player = view.mediaPlayer;
            if (player != null) {
                player.stop();
                view.mediaPlayer.release();
                view.mediaPlayer = null;
                view.currentState = IjkVideoView.STATE_IDLE;
                view.targetState = IjkVideoView.STATE_IDLE;
                ((AudioManager) view.appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
            }
            MediaPlayerService.clearMediaPlayer();
        }
    }

    @Override
    public final void onStart() {
        // Coming back after being hidden resets the info flag, reloads recommendations and
        // shows the info panel. resumedBefore passes the same fact on to reloadPlayUrl.
        if (wasHidden) {
            infoHidden = false;
            loadRecommendations();
            Utils.sendMsg(playerHandler, Def.TYPE_INFO_VISIBLE);
        }

        resumedBefore = wasHidden;
        super.onStart();
    }

    /**
     * Called when the player prepares and when buffering ends, which cancels a retry from
     * retryPlay that has not yet delivered its URL.
     */
    public final void cancelPendingPlay() {
        if (playUrlDisposable != null) {
            DisposableHelper.dispose(playUrlDisposable);
            playUrlDisposable = null;
        }
    }

    /**
     * Steps one episode back or forward with wrap-around: with 10 episodes, previous from 0 goes
     * to 9 and next from 9 goes to 0. Does nothing until both movie and detail exist.
     */
    public final void playOffset(boolean previous) {
        if (movie == null || detail == null) {
            return;
        }

        int curPlayPos = movie.getPlayPos();
        int epNum = 1;
        int nextPlayPos = curPlayPos + (previous ? -epNum : epNum);
        int totalSize = detail.getPlayUrlNum();

        if (nextPlayPos < 0) {
            nextPlayPos = totalSize - 1;
        } else if (nextPlayPos >= totalSize) {
            nextPlayPos = 0;
        }

        String.format("nextPlayPos=%d curPlayPos=%d", nextPlayPos, curPlayPos);

        playEpisode(nextPlayPos);
    }

    /**
     * Follows the player's own isPlaying, so the button label matches the state the call leaves
     * behind.
     */
    public final void togglePlayPause() {
        if (playerView.isPlaying()) {
            playerView.pause();
            updatePlayButton(false);
        } else {
            playerView.start();
            updatePlayButton(true);
        }
    }

    /**
     * Choosing the episode already at playPos is ignored. Otherwise playPos changes before
     * playCurrent, so the URL scan in prepareAndPlay picks the new episode.
     */
    public final void playEpisode(int targetIndex) {
        if (targetIndex != movie.getPlayPos()) {
            movie.setPlayPos(targetIndex);
            updateEpisodeSelection();
            playCurrent();
        }
    }

    /**
     * Marks playPos as playing, redraws the episode grid and sets the paging presenter's selected
     * page. The page grid itself is updated through a DeferredTask posted to it, so that work runs
     * on a later pass of the main loop.
     */
    public final void updateEpisodeSelection() {
        if (episodePresenter == null || movie == null || playUrls == null) {
            return;
        }

        int position = movie.getPlayPos();

        if (position < 0 || position >= playUrls.size()) {
            return;
        }

        episodePresenter.playingIndex = position;

        RecyclerView.Adapter adapter = episodeBridge;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (pagingPresenter != null && playUrls != null) {
            int pageSize = movie.getTypeId().equals("4") || movie.getTypeId().equals("5") || movie.getTypeId().equals("6") || movie.getTypeId().equals("7") ? 10 : 20;
            // Example: page size 10 and playPos 23 select page 2.
            pagingPresenter.selectedPosition = position / pageSize;

            View grid = pagingGrid;
            if (grid != null) {
                grid.post(new DeferredTask(this, 1));
            }
        }
    }

    /**
     * Maps a position in ms onto the seek bar's range: max 1000, durationMs 120000 and position
     * 30000 give 250. Primary and secondary progress get the same value, and the current time
     * label shows the position in whole seconds.
     */
    public final void updateProgressUi(float progress) {
        int seekBarProgress = (int) (seekBar.getMax() * progress / durationMs);
        seekBar.setProgress(seekBarProgress);
        seekBar.setSecondaryProgress(seekBarProgress);
        currentTimeText.setText(TimeFormat.format((int) (progress / 1000.0F)));
    }

    /**
     * Removes pending messages and clears the back-references held by the handler and the player
     * and option listeners, so delayed messages or late player callbacks find owner null and
     * return early.
     */
    @Override
    public final void releaseReferences() {
        FragmentNavigator.getInstance().unregister(this);

        UiHandler handler = playerHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.owner = null;
            handler.page = null;
            playerHandler = null;
            this.uiHandler = this.handler = this.messageHandler = null;
        }

        if (loadMovieDisposable != null) {
            DisposableHelper.dispose(loadMovieDisposable);
            loadMovieDisposable = null;
        }

        if (speedAdapter != null) {
            speedAdapter.release();
            speedAdapter = null;
        }

        if (decodeAdapter != null) {
            decodeAdapter.release();
            decodeAdapter = null;
        }

        if (aspectRatioAdapter != null) {
            aspectRatioAdapter.release();
            aspectRatioAdapter = null;
        }

        if (audioAdapter != null) {
            audioAdapter.release();
            audioAdapter = null;
        }

        if (subtitleAdapter != null) {
            subtitleAdapter.release();
            subtitleAdapter = null;
        }

        if (speedListener != null) {
            speedListener.owner = null;
            speedListener = null;
        }

        if (decodeListener != null) {
            decodeListener.owner = null;
            decodeListener = null;
        }

        if (aspectRatioListener != null) {
            aspectRatioListener.owner = null;
            aspectRatioListener = null;
        }

        if (audioTrackListener != null) {
            audioTrackListener.owner = null;
            audioTrackListener = null;
        }

        if (subtitleListener != null) {
            subtitleListener.owner = null;
            subtitleListener = null;
        }

        if (seekListener != null) {
            seekListener.owner = null;
            seekListener = null;
        }

        if (preparedListener != null) {
            preparedListener.owner = null;
            preparedListener = null;
        }

        if (infoListener != null) {
            infoListener.owner = null;
            infoListener = null;
        }

        if (errorListener != null) {
            errorListener.owner = null;
            errorListener = null;
        }

        if (completionListener != null) {
            completionListener.owner = null;
            completionListener = null;
        }
    }

    /**
     * Order matters here: pending messages go first, progress is saved while the player is still
     * prepared and holds its position, and only then are requests cancelled and the player
     * released. Saving after releasePlayer would do nothing, because prepared is already false.
     */
    @Override
    public final void onPageExit() {
        Handler handler = playerHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        ShakeHelper shakeHelper = edgeShaker;
        if (shakeHelper != null) {
            shakeHelper.stop();
            shakeHelper.clear();
        }

        saveProgress();

        if (detailDisposable != null) {
            DisposableHelper.dispose(detailDisposable);
            detailDisposable = null;
        }

        if (subtitleDisposable != null) {
            DisposableHelper.dispose(subtitleDisposable);
            subtitleDisposable = null;
        }

        cancelPendingPlay();
        hideLoading(this);
        releasePlayer();

        // After the player is released, progress from scanPlayUrl is copied onto movie, with
        // ExDesc in formatted seconds, and history is saved. The resulting Bundle goes out as
        // KEY_CALLBACK_FAV_HISTORY only when isRemoving() holds.
        Observable observable = VodRepository.getInstance().scanPlayUrl(movie).flatMap(new HistoryTracker(this) {

            @Override
            public final Object apply(Object value) {
                VODPlayUrl url = (VODPlayUrl) value;
                movie.setPlayProgress(url.getPlayProgress());
                movie.setExDesc(TimeFormat.format(url.getPlayProgress() / 1000));

                Observable history = VodRepository.getInstance().saveHistory(getContext(), movie);
                HistoryMovieMapper mapper = new HistoryMovieMapper(this);
                return new ObservableMap<>(history, mapper);
            }
        });
        Consumer consumer = new Consumer() {
            @Override
            public final void accept(Object value) {
                Bundle bundle = (Bundle) value;
                if (isRemoving()) {
                    getParentFragmentManager();
                    FragmentManager manager = getParentFragmentManager();
                    manager.setFragmentResult("KEY_CALLBACK_FAV_HISTORY", bundle);
                }
            }
        };
        // This subscription is not kept in a field, so nothing in the page disposes it; errors go
        // to SilentErrorConsumer.
        observable.subscribe(new LambdaObserver<>(consumer, new SilentErrorConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    /**
     * Refreshes the player's request headers and, when the page came back from being hidden or a
     * reload was asked for and a detail exists, restarts the current episode. Returns early while
     * AppConfig is not ready or the user token has expired.
     */
    @Override
    public final void reloadPlayUrl() {
        UsrInfo.Ins().tokenExpired();

        if (!AppConfig.getInstance().isReady() || UsrInfo.Ins().tokenExpired()) {
            return;
        }

        IjkVideoView view = playerView;
        if (view != null) {
            view.setHeaders(AppConfig.getInstance().getHeaders(getContext(), false));

            // Both flags are cleared before playCurrent, so one return to the page restarts
            // playback once.
            if (detail != null && (resumedBefore || pendingReload)) {
                resumedBefore = false;
                pendingReload = false;
                playCurrent();
            }
        }
    }

    /**
     * Builds one focusable tag; directors and actors differ only in background drawable. The right
     * margin separates tags on a line, and the top and bottom margins separate wrapped lines in
     * the FlowLayout.
     */
    public final void addDirectorActorTag(String name, boolean isDirector, int itemSpacing, int lineSpacing, int paddingH, int paddingV) {
        if (TextUtils.isEmpty(name) || getContext() == null || directorActorLayout == null) {
            return;
        }

        TextView textView = new TextView(getContext());
        textView.setText(name);

        int bgRes = isDirector ? R.drawable.lean_vod_play_selector1 : R.drawable.lean_vod_play_selector;

        textView.setTextColor(getResources().getColorStateList(R.color.lean_vod_play_text_color_selector));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // The size unit is points (COMPLEX_UNIT_PT), not sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16.0F);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(paddingH, paddingV, paddingH, paddingV);
        textView.setBackgroundResource(bgRes);

        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.setClickable(true);

        // 向下的焦点移到全屏键
        textView.setNextFocusDownId(R.id.full);

        textView.setOnClickListener(new TagClickListener(this, name, 2));

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, lineSpacing, itemSpacing, lineSpacing);

        directorActorLayout.addView(textView, params);
    }

    /**
     * Turns several separators into commas, splits, trims and keeps non-empty names until limit is
     * reached; a limit of 0 or less means no cap. Example: "A / B、C" with limit 2 becomes "A,B,C"
     * and gives [A, B].
     */
    public final List<String> splitNames(String raw, int limit) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(raw)) {
            return list;
        }

        String s = raw;

        // 统一分隔符
        s = s.replace(" / ", "/")
                .replace("/", ",")
                .replace("，", ",")
                .replace("、", ",")
                .replace("|", ",");

        String[] parts = s.split(",");
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;

            part = part.trim();
            if (part.isEmpty()) continue;

            list.add(part);

            if (limit > 0 && list.size() >= limit) {
                break;
            }
        }

        // 如果逗号分隔失败，就按空格分
        if (list.isEmpty()) {
            // The fallback splits the original string on whitespace, not the normalised one.
            for (String part : raw.trim().split("\\s+")) {
                if (TextUtils.isEmpty(part)) continue;

                part = part.trim();
                if (part.isEmpty()) continue;

                list.add(part);

                if (limit > 0 && list.size() >= limit) {
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Plays the current playPos without delay and without asking for the proxy to be recreated.
     */
    public final void playCurrent() {
        prepareAndPlay(0L, false);
    }

    /**
     * The label names the action the button will take next: pause while playing, play otherwise.
     */
    public final void updatePlayButton(boolean play) {
        final int text;

        if (play) {
            text = R.string.pause;
        } else {
            text = R.string.play;
        }

        pauseText.setText(text);
    }

    /**
     * Message codes handled by UiHandler.handleMessage; code 59, used from elsewhere, shares the
     * seek case.
     */
    interface Def {

        int TYPE_INFO_GONE = 0;
        int TYPE_INFO_VISIBLE = 1;
        int TYPE_CREATE_AND_DISMISS = 3;
        int TYPE_CONTROL_GONE = 4;
        int TYPE_CONTROL_VISIBLE = 5;
        int TYPE_UPDATE_SEEK_BAR = 6;
        int TYPE_UPDATE_PROGRESS = 7;
        int TYPE_ONSEEK_BAR_CHANGED = 8;
        int TYPE_SET_VISIBLE = 9;
        int TYPE_SET_GONE = 10;
    }

    /**
     * The handler as FocusRequestRunnable and UiTask (type 18) take it; UiHandler is the one.
     */
    public abstract static class PlayerHandler extends Handler {
        public MovieDetailsPage page;
    }

    /**
     * The episode listener as UiTask (type 17) takes it; EpisodeItemListener is the one.
     */
    public abstract static class PageListener {
        public MovieDetailsPage page;
    }

    /**
     * The exit step of onPageExit that HistoryMovieMapper reads the page from.
     */
    public abstract static class HistoryTracker implements Function {
        public final MovieDetailsPage page;

        public HistoryTracker(MovieDetailsPage page) {
            this.page = page;
        }
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the creating thread, here
     * onCreate's main thread. After releaseReferences nulls owner, every message is dropped.
     */
    public static final class UiHandler extends PlayerHandler {

        public MovieDetailsPage owner;

        public UiHandler(MovieDetailsPage owner) {
            this.owner = owner;
            this.page = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            MovieDetailsPage page = owner;
            if (page == null) {
                return;
            }

            switch (msg.what) {
                case Def.TYPE_INFO_GONE: {
                    // Once infoHidden is set, scheduleHideInfo stops rearming the hide. onStart
                    // clears it when the page comes back.
                    page.infoHidden = true;
                    // Hiding the info panel also triggers the one-shot prompt toast check.
                    Utils.sendMsg(this, Def.TYPE_CREATE_AND_DISMISS);
                    if (owner.infoLayout.getVisibility() == View.VISIBLE) {
                        owner.infoLayout.setVisibility(View.GONE);
                    }

                    break;
                }
                // When the panel reappears, the episode grid moves to the page holding playPos:
                // with page size 20 and playPos 45, page 2 is loaded and item 5 selected.
                case Def.TYPE_INFO_VISIBLE: {
                    if (page.infoLayout.getVisibility() != View.VISIBLE) {
                        owner.infoLayout.setVisibility(View.VISIBLE);
                        int playPos = owner.movie.getPlayPos();
                        int pageSize = owner.movie.getTypeId().equals("4") || owner.movie.getTypeId().equals("5") || owner.movie.getTypeId().equals("6") || owner.movie.getTypeId().equals("7") ? 10 : 20;
                        int pageIndex = playPos / pageSize;
                        int itemPos = playPos % pageSize;

                        if (pageIndex != owner.pageIndex) {
                            int startIndex = pageIndex * pageSize;
                            int endIndex = Math.min(startIndex + pageSize, owner.playUrls.size());
                            owner.episodeAdapter.clear();
                            owner.episodeAdapter.addAll(0, owner.playUrls.subList(startIndex, endIndex));
                            owner.pageIndex = pageIndex;
                        }

                        owner.updateEpisodeSelection();
                        owner.pagingPresenter.select(owner.pagingGrid, pageIndex);
                        owner.episodePresenter.select(owner.channelGrid, itemPos);
                        // Focus is requested from a runnable posted to the grid, so it runs after
                        // this message has been handled.
                        owner.channelGrid.post(new FocusRequestRunnable(this, itemPos, 0));
                    }

                    break;
                }

                case Def.TYPE_CREATE_AND_DISMISS: {
                    if (page.showPrompt && page.prepared) {
                        Toast.makeText(page.getContext(), owner.getString(R.string.prompt_c), Toast.LENGTH_SHORT).show();
                    }

                    owner.showPrompt = false;
                    break;
                }

                // Hiding the control bar also stops the once-a-second seek bar refresh.
                case Def.TYPE_CONTROL_GONE: {
                    page.controlLayout.setVisibility(View.GONE);
                    Utils.removeMsg(this, Def.TYPE_UPDATE_SEEK_BAR);

                    break;
                }

                // The control bar shows only for a prepared player; it hides itself after 10000 ms
                // and starts the seek bar refresh. arg1 goes to FocusRequestRunnable: the arrow
                // and seek keys send 0, OK and play/pause send 1.
                case Def.TYPE_CONTROL_VISIBLE: {
                    if (page.prepared) {
                        page.controlLayout.setVisibility(View.VISIBLE);
                        owner.seekBar.post(new FocusRequestRunnable(this, msg.arg1, 1));
                        Utils.sendMsg(this, Def.TYPE_CONTROL_GONE, 10000L);
                        Utils.sendMsg(this, Def.TYPE_UPDATE_SEEK_BAR);
                    }

                    break;
                }

                // Re-arms itself every 1000 ms while the bar is shown, not being dragged and the
                // player is prepared; once any of these fails the loop ends until
                // TYPE_CONTROL_VISIBLE or BUFFERING_END starts it again.
                case Def.TYPE_UPDATE_SEEK_BAR: {
                    if (!page.seekListener.tracking && page.prepared && page.controlLayout.isShown()) {
                        owner.updateProgressUi(owner.playerView.getCurrentPosition());
                        sendEmptyMessageDelayed(Def.TYPE_UPDATE_SEEK_BAR, 1000L);
                    }

                    break;
                }

                // Saves progress every 10000 ms while playing. The loop ends when the episode is
                // marked over, playback pauses or a seek is in progress, and BUFFERING_END or
                // onPrepared starts it again.
                case Def.TYPE_UPDATE_PROGRESS: {
                    if (!page.seekListener.tracking && page.prepared && page.playerView.isPlaying()) {
                        VODPlayUrl url = owner.playUrl;
                        if (url != null && !url.isPlayOver()) {
                            owner.saveProgress();
                            Utils.sendMsg(this, Def.TYPE_UPDATE_PROGRESS, 10000L);
                        }
                    }

                    break;
                }

                case 59: // the voice REWIND/FORWARD of CommandSubscriber
                case Def.TYPE_ONSEEK_BAR_CHANGED: {
                    // arg1 carries the seek target in ms.
                    int newPos = msg.arg1;

                    // Seeking to the end moves on to the next episode, except on the last one
                    if (newPos >= page.durationMs) {
                        if (!isLastEpisode(page)) {
                            VODPlayUrl url = owner.playUrl;
                            if (url != null) {
                                url.setPlayOver(true);
                            }

                            owner.playOffset(false);
                            return;
                        }
                        // On the last episode a seek to or past the end lands 10000 ms before the
                        // target instead: target 600000 on a 600000 ms episode seeks to 590000.
                        newPos = (int) (newPos - 10000L);
                    }

                    // A target of exactly 0 is sent to seekTo as 1 ms.
                    int seekPos = newPos == 0 ? 1 : newPos;

                    owner.playerView.seekTo(seekPos);

                    if (!owner.playerView.isPlaying()) {
                        owner.playerView.start();
                        owner.updatePlayButton(true);
                    }

                    break;
                }

                // Opens the settings panel at its top level: an option grid left open, stored in
                // settingLayout's tag, is hidden, the subtitle row shows only when the detail has
                // subtitles and the audio row only when the audio list has items.
                case Def.TYPE_SET_VISIBLE: {
                    if (page.settingLayout.getVisibility() != View.VISIBLE) {
                        View selection = (View) owner.settingLayout.getTag();
                        if (selection != null) {
                            selection.setVisibility(View.GONE);
                            owner.settingLayout.setTag(null);
                        }

                        owner.optionLayout.setVisibility(View.VISIBLE);
                        owner.optionNameText.setText(R.string.setting);
                        owner.subtitleLayout.setVisibility(owner.detail != null && owner.detail.isHaveSub() ? View.VISIBLE : View.GONE);
                        owner.audioLayout.setVisibility(owner.audioBridge.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                        owner.settingLayout.setVisibility(View.VISIBLE);
                        owner.settingLayout.post(new UiTask(this, 18));
                    }

                    break;
                }
                case Def.TYPE_SET_GONE: {
                    if (page.settingLayout.getVisibility() == View.VISIBLE) {
                        owner.settingLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * tracking becomes true on a user change and stays so until updateProgress or BUFFERING_END
     * clears it, which pauses the seek bar refresh and progress saving in the meantime.
     */
    public static final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        public boolean tracking;
        public MovieDetailsPage owner;

        public SeekListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            MovieDetailsPage page = owner;
            if (page != null && fromUser) {
                if (!page.prepared) {
                    return;
                }

                tracking = fromUser;
                // This is the inverse of updateProgressUi: progress 250 of max 1000 with durationMs
                // 3600000 gives 900000 ms.
                long curPos = page.durationMs * progress / seekBar.getMax();
                String.format("onProgressChanged progress=%d seekPos=%d duration=%d increment=%d max=%d",
                        progress, curPos,
                        owner.durationMs, seekBar.getKeyProgressIncrement(), seekBar.getMax());
                int newPos = (int) curPos;
                // The time label updates at once, the control bar's pending hide is removed, and
                // the seek itself reaches the handler as TYPE_ONSEEK_BAR_CHANGED after 1000 ms.
                Utils.removeMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                owner.currentTimeText.setText(TimeFormat.format(newPos / 1000));
                Utils.sendMsgArg1(owner.playerHandler, newPos, Def.TYPE_ONSEEK_BAR_CHANGED, 1000L);
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Returns true only when it fully handled the key, that is when focus moved to a people tag or
     * the first back press showed the hint; every other key falls through to the view's own
     * handling.
     */
    public static final class KeyListener implements View.OnKeyListener {

        public MovieDetailsPage owner;

        public KeyListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            Objects.toString(event);
            if (event.getAction() == KeyEvent.ACTION_DOWN && owner != null) {
                scheduleHideInfo(owner);
                View control = owner.controlLayout;
                // While the control bar is visible, each key down asks for TYPE_CONTROL_GONE 5000
                // ms later.
                if (control != null && control.isShown()) {
                    Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE, 5000L);
                }

                int id = v.getId();

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        if (R.id.full == id ||
                                R.id.collect == id ||
                                R.id.back == id) {

                            // Move focus up to the first focusable director/actor tag
                            boolean handled = false;
                            View directorActorRoot = owner.directorActorLayout;
                            if (directorActorRoot != null && directorActorRoot.getVisibility() == View.VISIBLE) {
                                int count = owner.directorActorLayout.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    View child = owner.directorActorLayout.getChildAt(i);
                                    if (child == null) continue;

                                    if (child.getVisibility() != View.VISIBLE) continue;

                                    if (!child.isFocusable()) continue;

                                    child.requestFocus();
                                    handled = true;
                                    break;
                                }
                            }

                            if (handled) {
                                return true;
                            }
                        }

                        // Up on the player removes a pending hide and brings the info panel back;
                        // down does the same below.
                        if (R.id.vod_ijkPlayView == id) {
                            Utils.removeMsg(owner.playerHandler, Def.TYPE_INFO_GONE);
                            Utils.sendMsg(owner.playerHandler, Def.TYPE_INFO_VISIBLE);
                        }

                        break;
                    }

                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        if (R.id.vod_ijkPlayView == id) {
                            Utils.removeMsg(owner.playerHandler, Def.TYPE_INFO_GONE);
                            Utils.sendMsg(owner.playerHandler, Def.TYPE_INFO_VISIBLE);
                        }

                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                        // Arrow and seek keys on the player show the control bar rather than
                        // seeking; the seek bar then takes over the seeking.
                        if (R.id.vod_ijkPlayView == id) {
                            Utils.removeMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                            Utils.sendMsgArg1(owner.playerHandler, 0, Def.TYPE_CONTROL_VISIBLE);
                        }

                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                        if (R.id.vod_ijkPlayView == id) {
                            // OK and play/pause on the player are ignored before it is prepared.
                            if (!owner.prepared) {
                                break;
                            }
                            owner.togglePlayPause();
                            Utils.sendMsgArg1(owner.playerHandler, 1, Def.TYPE_CONTROL_VISIBLE);
                        }

                        break;
                    }
                    // Menu from any view using this listener swaps the control bar for the
                    // settings panel.
                    case KeyEvent.KEYCODE_MENU: {
                        Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                        Utils.sendMsg(owner.playerHandler, Def.TYPE_SET_VISIBLE);
                        break;
                    }

                    // Only the player view takes part in the exit hint; back from any other view
                    // is never consumed here.
                    case KeyEvent.KEYCODE_BACK: {
                        // The first back press only shows a hint; a second one within 2s passes through
                        if (R.id.vod_ijkPlayView == id) {
                            long now = System.currentTimeMillis();
                            if (now - owner.lastBackPressMs >= 2000L) {
                                owner.lastBackPressMs = now;
                                AppMain.showToast(owner.getContext(), R.layout.movies_details_page_exit_tips_layout,
                                        Gravity.BOTTOM, 0, AppUtils.dpToPx(30.0F), 0);
                                return true;
                            }
                        }

                        break;
                    }
                }
            }

            return false;
        }
    }

    public static final class ClickListener implements View.OnClickListener {

        public MovieDetailsPage owner;

        public ClickListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v) {
            if (owner == null) {
                return;
            }

            int id = v.getId();

            // The flag and icon flip at once; the database update runs on io and, after it
            // finishes, writes the new state and the movie into resultBundle.
            if (R.id.collect == id) {
                owner.favorite = !owner.favorite;
                owner.collectImage.setImageResource(owner.favorite ? R.drawable.id_collect : R.drawable.lean_vod_play_collect_src);

                VodRepository.getInstance();
                Context context = owner.getContext();
                FavUpdateSource source = new FavUpdateSource(owner.favorite, owner.movie, context);
                ObservableCreate observable = new ObservableCreate<>(source);
                Function mapper = new Function() {

                    @Override
                    public final Object apply(Object value) {
                        VodMovie movie = (VodMovie) value;
                        // The insert timestamp is formatted with the yyyy-MM-dd pattern and stored
                        // as the movie's ExDesc before the favorites table is updated.
                        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
                        String lastTime = dt.format(Long.valueOf(movie.getInsertTs()));
                        movie.setExDesc(lastTime);
                        VodTagDBMgr.Ins().updateFavMovies(movie);

                        owner.resultBundle.putBoolean("KEY_FAV_ADD_DEL", owner.favorite);
                        owner.resultBundle.putParcelable("KEY_FAV_MOVIE", AppUtils.toParcelable(movie));

                        return movie;
                    }
                };
                new ObservableMap<>(observable, mapper)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            } else if (R.id.full == id) {
                // The full button toggles the info panel between visible and gone.
                owner.infoLayout.setVisibility(owner.infoLayout.getVisibility() != View.VISIBLE ?
                        View.VISIBLE : View.GONE);
            } else if (R.id.back == id) {
                AppUtils.sendAction(owner.getContext(), "action.op.back");
            } else if (R.id.pause == id) {
                owner.togglePlayPause();
            } else if (R.id.next == id) {
                owner.playOffset(false);
            } else if (R.id.previous == id) {
                owner.playOffset(true);
            } else if (R.id.setting == id) {
                owner.openedDirectly = false;
                Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                Utils.sendMsg(owner.playerHandler, Def.TYPE_SET_VISIBLE);
            } else if (R.id.control_audio_shortcut == id) {
                // Opens the settings panel straight into the audio list, skipping the option list.
                // The tags record the open grid and row in the same way as the settings rows
                // below, and the title is built from the settings label plus the audio label.
                owner.openedDirectly = true;
                Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                owner.subtitleLayout.setVisibility(owner.detail.isHaveSub() ? View.VISIBLE : View.GONE);
                owner.audioLayout.setVisibility(owner.audioBridge.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                owner.settingLayout.setVisibility(View.VISIBLE);
                owner.optionNameText.setText(R.string.setting);

                owner.settingLayout.setTag(owner.audioGrid);
                owner.optionLayout.setTag(owner.audioLayout);
                owner.optionLayout.setVisibility(View.GONE);
                Resources res = owner.getResources();
                CharSequence prev = owner.optionNameText.getText();
                String text = res.getString(R.string.set_audio);
                owner.optionNameText.setText(res.getString(R.string.movie_details_page_set_title_fmt, prev, text));
                owner.audioGrid.setVisibility(View.VISIBLE);
                owner.audioAdapter.show(owner.audioGrid, owner.audioIndex);
            } else if (R.id.speed == id) {
                // Every option row follows one pattern: hide the control bar, record the open grid
                // in settingLayout's tag and the row in optionLayout's tag, hide the option list,
                // append the option name to the title through movie_details_page_set_title_fmt,
                // and show the grid with the current index selected.
                Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                owner.settingLayout.setTag(owner.speedGrid);
                owner.optionLayout.setTag(v);
                owner.optionLayout.setVisibility(View.GONE);
                Resources res = owner.getResources();
                CharSequence prev = owner.optionNameText.getText();
                String text = res.getString(R.string.speed);
                owner.optionNameText.setText(res.getString(R.string.movie_details_page_set_title_fmt, prev, text));
                owner.speedGrid.setVisibility(View.VISIBLE);
                owner.speedAdapter.show(owner.speedGrid, owner.speedIndex);
            } else if (R.id.decode == id) {
                Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                owner.settingLayout.setTag(owner.decodeGrid);
                owner.optionLayout.setTag(v);
                owner.optionLayout.setVisibility(View.GONE);
                Resources res = owner.getResources();
                CharSequence prev = owner.optionNameText.getText();
                String text = res.getString(R.string.decode);
                owner.optionNameText.setText(res.getString(R.string.movie_details_page_set_title_fmt, prev, text));
                owner.decodeGrid.setVisibility(View.VISIBLE);
                owner.decodeAdapter.show(owner.decodeGrid, owner.decodeIndex);
            } else if (owner.aspectRatioLayout == v) {
                Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                owner.settingLayout.setTag(owner.aspectRatioGrid);
                owner.optionLayout.setTag(v);
                owner.optionLayout.setVisibility(View.GONE);
                Resources res = owner.getResources();
                CharSequence prev = owner.optionNameText.getText();
                String text = res.getString(R.string.aspect_ratio);
                owner.optionNameText.setText(res.getString(R.string.movie_details_page_set_title_fmt, prev, text));
                owner.aspectRatioGrid.setVisibility(View.VISIBLE);
                owner.aspectRatioAdapter.show(owner.aspectRatioGrid, owner.aspectIndex);
            } else if (R.id.subtitle == id) {
                Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                owner.settingLayout.setTag(owner.subtitleGrid);
                owner.optionLayout.setTag(v);
                owner.optionLayout.setVisibility(View.GONE);
                Resources res = owner.getResources();
                CharSequence prev = owner.optionNameText.getText();
                String text = res.getString(R.string.set_subtitle);
                owner.optionNameText.setText(res.getString(R.string.movie_details_page_set_title_fmt, prev, text));
                owner.subtitleGrid.setVisibility(View.VISIBLE);
                owner.subtitleAdapter.show(owner.subtitleGrid, owner.subtitleIndex);
            } else if (R.id.audio == id) {
                Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE);
                owner.settingLayout.setTag(owner.audioGrid);
                owner.optionLayout.setTag(v);
                owner.optionLayout.setVisibility(View.GONE);
                Resources res = owner.getResources();
                CharSequence prev = owner.optionNameText.getText();
                String text = res.getString(R.string.set_audio);
                owner.optionNameText.setText(res.getString(R.string.movie_details_page_set_title_fmt, prev, text));
                owner.audioGrid.setVisibility(View.VISIBLE);
                owner.audioAdapter.show(owner.audioGrid, owner.audioIndex);
            }
        }
    }

    /**
     * The five option listeners share one shape: a click on the current index does nothing, the
     * old entry gets status 2 and the new one status 0, both are redrawn, and then the entry's
     * value is applied.
     */
    public static final class SubtitleItemListener implements OnAdapterItemListener {

        public MovieDetailsPage owner;

        public SubtitleItemListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View v, int index) {
            if (owner == null) {
                return;
            }

            if (owner.subtitleIndex != index) {
                if (owner.subtitleIndex < owner.subtitleItems.size()) {
                    ((DetailsRvItem) owner.subtitleItems.get(owner.subtitleIndex)).setStatus(2);
                    owner.subtitleBridge.notifyItemChanged(owner.subtitleIndex);
                }

                if (index < owner.subtitleItems.size()) {
                    DetailsRvItem item = (DetailsRvItem) owner.subtitleItems.get(index);
                    item.setStatus(0);
                    owner.subtitleBridge.notifyItemChanged(index);
                    owner.subtitleIndex = index;
                    String val = item.getVal();
                    // The choice is saved per vod id before loading, since loadSubtitle reads it
                    // back from SubtitlePrefs.
                    SubtitlePrefs.getInstance().setSubtitle(owner.movie.getVodId(), val);

                    // The first entry turns subtitles off
                    if (index == 0) {
                        if (owner.subtitleView != null) {
                            owner.subtitleView.setVisibility(View.GONE);
                            owner.subtitleView.setSubtitle(null);
                            Handler handler = owner.subtitleView.engine.handler;
                            if (handler != null) {
                                handler.removeMessages(2184);
                            }
                        }
                    } else {
                        // Every entry other than the first loads the chosen subtitle again through
                        // loadSubtitle.
                        loadSubtitle(owner);
                    }
                }
            }
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
        }

        @Override
        public final void onItemLongClick(View v, int position) {
        }

        @Override
        public final void onItemSelected(View v, int position) {
        }
    }

    public static final class AudioItemListener implements OnAdapterItemListener {

        public MovieDetailsPage owner;

        public AudioItemListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View v, int index) {
            if (owner == null) {
                return;
            }

            if (owner.audioIndex != index) {
                if (owner.audioIndex < owner.audioItems.size()) {
                    ((DetailsRvItem) owner.audioItems.get(owner.audioIndex)).setStatus(2);
                    owner.audioBridge.notifyItemChanged(owner.audioIndex);
                }

                if (index < owner.audioItems.size()) {
                    DetailsRvItem item = (DetailsRvItem) owner.audioItems.get(index);
                    item.setStatus(0);
                    owner.audioBridge.notifyItemChanged(index);
                    // The value is parsed as an int track index and passed to selectTrack on the
                    // ijk player.
                    int track = Integer.parseInt(item.getVal());
                    IjkMediaPlayer player = AppUtils.asIjkPlayer(owner.playerView.mediaPlayer);
                    if (player != null) {
                        player.selectTrack(track);
                    }
                    owner.audioIndex = index;
                }
            }
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
        }

        @Override
        public final void onItemLongClick(View v, int position) {
        }

        @Override
        public final void onItemSelected(View v, int position) {
        }
    }

    public static final class AspectRatioItemListener implements OnAdapterItemListener {

        public MovieDetailsPage owner;

        public AspectRatioItemListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View v, int index) {
            if (owner == null) {
                return;
            }

            if (owner.aspectIndex != index) {
                if (owner.aspectIndex < owner.aspectItems.size()) {
                    ((DetailsRvItem) owner.aspectItems.get(owner.aspectIndex)).setStatus(2);
                    owner.aspectBridge.notifyItemChanged(owner.aspectIndex);
                }

                if (index < owner.aspectItems.size()) {
                    DetailsRvItem item = (DetailsRvItem) owner.aspectItems.get(index);
                    item.setStatus(0);
                    owner.aspectBridge.notifyItemChanged(index);
                    IjkVideoView playerView = owner.playerView;
                    int aspectRatio = Integer.parseInt(item.getVal());
                    // The ratio is saved to preferences and applied to the render view only when
                    // it differs from the current one; audioIndex-style bookkeeping still moves
                    // aspectIndex either way.
                    if (playerView.aspectRatio != aspectRatio) {
                        PlayerSettings settings = playerView.settings;
                        String key = settings.context.getString(R.string.pref_key_aspect_ratio);
                        settings.prefs.edit().putInt(key, aspectRatio).apply();
                        playerView.aspectRatio = aspectRatio;
                        RenderView renderView = playerView.renderView;
                        if (renderView != null) {
                            renderView.setAspectRatio(aspectRatio);
                        }
                    }
                }
                owner.aspectIndex = index;
            }
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
        }

        @Override
        public final void onItemLongClick(View v, int position) {
        }

        @Override
        public final void onItemSelected(View v, int position) {
        }
    }

    public static final class DecodeItemListener implements OnAdapterItemListener {

        public MovieDetailsPage owner;

        public DecodeItemListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View v, int index) {
            if (owner == null) {
                return;
            }

            if (owner.decodeIndex != index) {
                if (owner.decodeIndex < owner.decodeItems.size()) {
                    ((DetailsRvItem) owner.decodeItems.get(owner.decodeIndex)).setStatus(2);
                    owner.decodeBridge.notifyItemChanged(owner.decodeIndex);
                }

                if (index < owner.decodeItems.size()) {
                    DetailsRvItem item = (DetailsRvItem) owner.decodeItems.get(index);
                    item.setStatus(0);
                    owner.decodeBridge.notifyItemChanged(index);
                    IjkVideoView ijkVideoView = owner.playerView;
                    // All three MediaCodec settings follow the one parsed boolean. saveProgress
                    // runs before releasePlayer because it needs a prepared player's position, and
                    // playCurrent then builds playback with the new settings.
                    boolean hardDecode = Boolean.parseBoolean(item.getVal());
                    PlayerSettings settings = ijkVideoView.settings;
                    if (settings != null) {
                        settings.setMediaCodec(hardDecode);
                        ijkVideoView.settings.setMediaCodecAutoRotate(hardDecode);
                        ijkVideoView.settings.setMediaCodecHandleResolutionChange(hardDecode);
                    }
                    // Restart playback with the new decoder
                    owner.saveProgress();
                    owner.releasePlayer();
                    owner.playCurrent();
                }
                owner.decodeIndex = index;
            }
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
        }

        @Override
        public final void onItemLongClick(View v, int position) {
        }

        @Override
        public final void onItemSelected(View v, int position) {
        }
    }

    public static final class SpeedItemListener implements OnAdapterItemListener {

        public MovieDetailsPage owner;

        public SpeedItemListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View v, int index) {
            if (owner == null) {
                return;
            }

            if (owner.speedIndex != index) {
                if (owner.speedIndex < owner.speedItems.size()) {
                    ((DetailsRvItem) owner.speedItems.get(owner.speedIndex)).setStatus(2);
                    owner.speedBridge.notifyItemChanged(owner.speedIndex);
                }

                if (index < owner.speedItems.size()) {
                    DetailsRvItem item = (DetailsRvItem) owner.speedItems.get(index);
                    item.setStatus(0);
                    owner.speedBridge.notifyItemChanged(index);
                    // The value is parsed as a float playback rate and applied to the player.
                    owner.playerView.setSpeed(Float.parseFloat(item.getVal()));
                }

                owner.speedIndex = index;
            }
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
        }

        @Override
        public final void onItemLongClick(View v, int position) {
        }

        @Override
        public final void onItemSelected(View v, int position) {
        }
    }

    /**
     * lastEdgeTime holds the time of the first press at an edge of the episode grid; a second
     * press within 2000 ms wraps around and resets it to 0.
     */
    public static final class EpisodeItemListener extends PageListener implements OnAdapterItemListener {

        public long lastEdgeTime;
        public MovieDetailsPage owner;

        public EpisodeItemListener(MovieDetailsPage owner) {
            this.owner = owner;
            this.page = owner;
        }

        @Override
        public final void onItemClick(View v, int position) {
            if (owner == null) {
                return;
            }

            // The clicked position is relative to the page selected in the page row: page 2 with
            // size 10 and position 3 plays index 23.
            int offset = owner.pagingGrid.getSelectedPosition() * (owner.movie.getTypeId().equals("4") || owner.movie.getTypeId().equals("5") || owner.movie.getTypeId().equals("6") || owner.movie.getTypeId().equals("7") ? 10 : 20);
            owner.playEpisode(offset + position);
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
            if (owner == null) {
                return;
            }

            scheduleHideInfo(owner);

            int itemCount = owner.episodeAdapter.size();
            int selectedPageIndex = owner.pagingGrid.getSelectedPosition();
            // columnNum equals the grid's column count, which decides the first and last rows.
            // With 20 items and 10 columns, positions 10 to 19 form the last row.
            int columnNum = owner.movie.getTypeId().equals("4") || owner.movie.getTypeId().equals("5") || owner.movie.getTypeId().equals("6") || owner.movie.getTypeId().equals("7") ? 5 : 10;

            boolean isFirstLine = position < columnNum;
            boolean isLastLine = position >= (itemCount - columnNum);

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Without multiple URLs, up posts UiTask 17 on fullButton instead of moving to
                    // the page row.
                    if (!owner.detail.isMultiPlayUrls()) {
                        owner.fullButton.post(new UiTask(this, 17));
                        return;
                    }

                    // From the first row, up reselects the page tab the grid belongs to and syncs
                    // pageIndex with it.
                    if (isFirstLine) {
                        owner.pagingPresenter.select(owner.pagingGrid, selectedPageIndex);
                        owner.pageIndex = selectedPageIndex;
                    }
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // From the last row, down scrolls to the recommendations, lets them take focus
                    // and requests it when the row is shown; the method returns either way.
                    if (isLastLine) {
                        if (owner.recommendLayout.getVisibility() == View.VISIBLE) {
                            owner.scrollView.smoothScrollTo(0, owner.channelGrid.getBottom());
                            owner.recommendGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            owner.recommendGrid.requestFocus();
                        }
                        return;
                    }
                    break;
                }

                // A second press at an edge within 2s wraps around, the first one only shakes
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    ItemBridgeAdapter bridgeAdapter = (ItemBridgeAdapter) owner.channelGrid.getAdapter();
                    if (bridgeAdapter == null) {
                        return;
                    }
                    if (position == 0) {
                        long now = System.currentTimeMillis();
                        if (now - lastEdgeTime < 2000L) {
                            owner.episodePresenter.select(owner.channelGrid, bridgeAdapter.getItemCount() - 1);
                            lastEdgeTime = 0L;
                            return;
                        }
                        owner.edgeShaker.shake(v);
                        lastEdgeTime = now;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    ItemBridgeAdapter bridgeAdapter = (ItemBridgeAdapter) owner.channelGrid.getAdapter();
                    if (bridgeAdapter == null) {
                        return;
                    }
                    if (position == bridgeAdapter.getItemCount() - 1) {
                        long now = System.currentTimeMillis();
                        if (now - lastEdgeTime < 2000L) {
                            owner.episodePresenter.select(owner.channelGrid, 0);
                            lastEdgeTime = 0L;
                            return;
                        }
                        owner.edgeShaker.shake(v);
                        lastEdgeTime = now;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public final void onItemLongClick(View v, int position) {
        }

        @Override
        public final void onItemSelected(View v, int position) {
        }
    }

    /**
     * Focusing a page tab reloads the episode grid with that page's slice; clicks do nothing. Left
     * and right at the row's edges shake first and wrap on a second press within 2000 ms, as in
     * the episode grid.
     */
    public static final class PageItemListener implements OnAdapterItemListener {

        public long lastEdgeTime;
        public MovieDetailsPage owner;

        public PageItemListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
            if (owner == null) {
                return;
            }

            scheduleHideInfo(owner);
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    ItemBridgeAdapter bridgeAdapter = (ItemBridgeAdapter) owner.pagingGrid.getAdapter();
                    if (bridgeAdapter == null) {
                        return;
                    }
                    if (position == 0) {
                        long now = System.currentTimeMillis();
                        if (now - lastEdgeTime < 2000L) {
                            owner.pagingPresenter.select(owner.pagingGrid, bridgeAdapter.getItemCount() - 1);
                            lastEdgeTime = 0L;
                            return;
                        }
                        owner.edgeShaker.shake(v);
                        lastEdgeTime = now;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    ItemBridgeAdapter bridgeAdapter = (ItemBridgeAdapter) owner.pagingGrid.getAdapter();
                    if (bridgeAdapter == null) {
                        return;
                    }
                    if (position == bridgeAdapter.getItemCount() - 1) {
                        long now = System.currentTimeMillis();
                        if (now - lastEdgeTime < 2000L) {
                            owner.pagingPresenter.select(owner.pagingGrid, 0);
                            lastEdgeTime = 0L;
                            return;
                        }
                        owner.edgeShaker.shake(v);
                        lastEdgeTime = now;
                    }
                    break;
                }
            }
        }

        @Override
        public final void onItemSelected(View v, int pageIndex) {
            if (owner == null) {
                return;
            }

            if (owner.pageIndex != pageIndex) {
                int pageSize = owner.movie.getTypeId().equals("4") || owner.movie.getTypeId().equals("5") || owner.movie.getTypeId().equals("6") || owner.movie.getTypeId().equals("7") ? 10 : 20;
                int startIndex = pageIndex * pageSize;
                // The last page may be short: with 23 URLs and size 10, page 2 loads indexes 20 to
                // 22.
                int endIndex = Math.min(startIndex + pageSize, owner.playUrls.size());

                owner.episodeAdapter.clear();
                owner.episodeAdapter.addAll(0, owner.playUrls.subList(startIndex, endIndex));

                owner.pageIndex = pageIndex;
            }
        }

        @Override
        public final void onItemClick(View v, int position) {
        }

        @Override
        public final void onItemLongClick(View v, int position) {
        }
    }

    /**
     * Decides what happens when a stream ends: retry when offline, retry with a fresh proxy when
     * no duration was known, leave the page after the last episode, and otherwise play the next
     * one.
     */
    public static final class CompletionListener implements IMediaPlayer.OnCompletionListener {

        public MovieDetailsPage owner;

        public CompletionListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onCompletion(IMediaPlayer mp) {
            if (owner == null) {
                return;
            }

            boolean connected;
            Context context = owner.getContext();

            if (context != null) {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        connected = false;
                    } else {
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

                        if (info == null) {
                            connected = false;
                        } else {
                            connected = info.isConnectedOrConnecting();
                        }
                    }
                } catch (Exception e) {
                    // If the connectivity check itself throws, the network is assumed to be up and
                    // normal completion handling goes on.
                    e.getMessage();
                    connected = true;
                }
            } else {
                connected = false;
            }

            // Without a network the stream stopped early, so try again
            if (!connected) {
                retryPlay(owner);
                return;
            }

            // Marking the URL over lets saveProgress treat a position at 95% or more of the
            // duration as finished.
            if (owner.playUrl != null) {
                owner.playUrl.setPlayOver(true);
            }

            // With no known duration, completion is treated as a failed start and retried after
            // 20000 ms with a recreated proxy.
            if (owner.durationMs <= 0L) {
                owner.prepareAndPlay(20000L, true);
                return;
            }

            // After the last episode, history is saved with playPos 0, so a later visit starts
            // from the first episode, and the page sends its back action.
            if (isLastEpisode(owner)) {
                owner.movie.setPlayPos(0);
                VodRepository.getInstance().saveHistory(owner.getContext(), owner.movie)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
                AppUtils.sendAction(owner.getContext(), "action.op.back");
                return;
            }

            owner.playOffset(false);
        }
    }

    public static final class ErrorListener implements IMediaPlayer.OnErrorListener {

        public MovieDetailsPage owner;

        public ErrorListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onError(IMediaPlayer mp, int what, int extra) {
            if (owner == null) {
                return false;
            }
            // prepared is cleared before the retry so keys and handler messages stop acting until
            // the retry prepares the player again. Returning false leaves the error unconsumed.
            owner.prepared = false;

            retryPlay(owner);

            return false;
        }
    }

    /**
     * Returns false for every event, so these actions come in addition to the player's own
     * handling.
     */
    public static final class InfoListener implements IMediaPlayer.OnInfoListener {

        public MovieDetailsPage owner;

        public InfoListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (owner == null) {
                return false;
            }

            switch (what) {
                // Buffering start stops the seek bar refresh, shows the spinner and schedules a
                // retry that BUFFERING_END or onPrepared cancels if playback recovers first.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    Utils.removeMsg(owner.playerHandler, Def.TYPE_UPDATE_SEEK_BAR);
                    // Buffering start schedules that 20 s retry. BUFFERING_END then calls
                    // cancelPendingPlay, which hands playUrlDisposable to DisposableHelper.dispose and nulls it.
                    owner.showLoading();
                    retryPlay(owner);
                    break;
                }

                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    owner.cancelPendingPlay();
                    owner.seekListener.tracking = false;
                    hideLoading(owner);

                    if (owner.controlLayout != null && owner.controlLayout.isShown()) {
                        Utils.sendMsg(owner.playerHandler, Def.TYPE_CONTROL_GONE, 5000L);
                    }

                    Utils.sendMsg(owner.playerHandler, Def.TYPE_UPDATE_SEEK_BAR);
                    Utils.sendMsg(owner.playerHandler, Def.TYPE_UPDATE_PROGRESS);
                    break;
                }

                // When frames start, the background image is hidden and the stored progress is
                // applied by seeking, so resuming happens after the first frame appears.
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                    owner.loadBackground(true);
                    scheduleHideInfo(owner);

                    VODPlayUrl curVodPlayUrl = owner.playUrl;
                    if (curVodPlayUrl != null) {
                        int playProgress = curVodPlayUrl.getPlayProgress();
                        if (playProgress > 0) {
                            owner.playerView.seekTo(playProgress);
                        }
                    }
                    break;
                }
            }

            return false;
        }
    }

    /**
     * Cancels any pending retry, hides the spinner, selects the first audio track, records the
     * duration, refreshes the controls and starts the progress-saving loop.
     */
    public static final class PreparedListener implements IMediaPlayer.OnPreparedListener {

        public MovieDetailsPage owner;

        public PreparedListener(MovieDetailsPage owner) {
            this.owner = owner;
        }

        @Override
        public final void onPrepared(IMediaPlayer mp) {
            if (owner == null) {
                return;
            }
            owner.cancelPendingPlay();
            hideLoading(owner);

            // Switch to the first audio track if another one is selected
            ITrackInfo[] trackInfos = owner.playerView.getTrackInfo();
            IjkMediaPlayer ijkMediaPlayer = AppUtils.asIjkPlayer(owner.playerView.mediaPlayer);
            int audioTrack = -1;
            int selectedTrack = ijkMediaPlayer == null ? -1 : ijkMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);

            for (int i = 0; i < trackInfos.length; i++) {
                if (trackInfos[i].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audioTrack = i;
                    break;
                }
            }

            // Track indexes count all track types: with tracks [video, audio, audio], audioTrack
            // is 1. Only when another track is selected is it switched and audioIndex reset to 0.
            if (audioTrack >= 0 && selectedTrack != audioTrack) {
                IjkMediaPlayer player = AppUtils.asIjkPlayer(owner.playerView.mediaPlayer);
                if (player != null) {
                    player.selectTrack(audioTrack);
                }
                owner.audioIndex = 0;
            }

            // setPrepared must come before updateProgress, because it sets durationMs,
            // which updateProgressUi divides by.
            owner.setPrepared(true);
            owner.updateProgress(true);
            owner.subtitleView.engine.mediaPlayer = mp;
            Utils.sendMsg(owner.playerHandler, Def.TYPE_UPDATE_PROGRESS);
            // The prompt check runs right away only when the info panel is hidden; otherwise it
            // runs when TYPE_INFO_GONE hides the panel.
            if (owner.infoLayout.getVisibility() != View.VISIBLE) {
                Utils.sendMsg(owner.playerHandler, Def.TYPE_CREATE_AND_DISMISS);
            }
        }
    }
}
