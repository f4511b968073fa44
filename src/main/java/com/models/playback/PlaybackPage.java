/*
 * Runs the catch-up screen: a worker thread loads the channels that have a guide, then a chosen
 * channel's days, and the main thread lists a day's programmes. Choosing a programme looks up its
 * catch-up address, hides the lists and submits a ProxyPlayTask, which reports back through
 * notifyPlayResult. That starts a one-second chain on the static PlaybackHandler that moves the
 * time-shift bar. The player listener, the speed listener and the handler all hold the page and
 * are detached in execExDestroy. execExStop saves the window and position, onRestart resubmits the
 * last request, and stopPlayback clears that request and returns to the lists.
 */
package com.models.playback;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsTimeShiftTag;
import com.linklib.data.UsrInfo;
import com.linklib.interfaces.OnSpeedListener;
import com.models.live.LivePage;
import com.models.live.datas.Chal;
import com.models.live.datas.EpgObj;
import com.models.live.datas.PlayBackData;
import com.models.live.datas.SamedayEpgBean;
import com.models.live.views.TimeShiftView;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.live.ViewUpdateRunnable;
import app.ui.UiTask;
import callbacks.ProgressListener;
import callbacks.ResultCallback;
import epg.EpgManager;
import io.reactivex.internal.operators.observable.ObservableCreate;
import livedata.ChannelLoadTask;
import livedata.LiveData;
import act.ActManager;
import media.DataSourceHelper;
import tasks.ChannelReloadTask;

/**
 * The catch-up page: channels with a guide, their days, and the day's programmes; a chosen
 * programme plays through ProxyPlayTask and UiPlayTask in the player, with the time-shift bar to
 * seek. Back closes the controls, then the player, then the page.
 */
public class PlaybackPage extends BaseActivity {
    /**
     * Static, so tasks and callbacks reach the handler without a page reference; it is replaced on
     * each onCreate, and its page is cleared in execExDestroy.
     */
    public static PlaybackHandler myHandler;

    /**
     * One background thread runs channel loading, guide fetching and play tasks in the order they
     * are submitted, so two of these never overlap; shutdownNow in execExDestroy interrupts it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Used only from showDay on the main thread, which matters because SimpleDateFormat is not
     * thread-safe.
     */
    private final SimpleDateFormat clock = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private PlayerView playerView;
    private View listsView;
    private ListView chalsView;
    private ListView daysView;
    private ListView listView;
    private View controlView;
    private TextView titleView;
    private TextView speedView;
    private TimeShiftView timeShiftView;
    private ImageView loadingView;
    private AnimationDrawable loadingAnim;
    private final List<Chal> chals = new ArrayList<>();
    private List<SamedayEpgBean> days = new ArrayList<>();
    /**
     * A copy of the chosen day's programmes; clicks on the programme list index into it, so it
     * must match the rows on screen.
     */
    private List<EpgObj> programmes = new ArrayList<>();
    /**
     * -1 means no position is saved; execExStop sets it from the player, playProgramme clears it,
     * and onRestart replays only when it is set.
     */
    private int resumeIndex = -1;
    private long resumeOffset;
    /**
     * True from the moment a play task is submitted until playback stops, so Back and other keys
     * treat the page as playing while the player is still idle and loading.
     */
    private boolean playPending;
    private SpeedTask speedTask;
    private ProgressListener progressListener;
    /**
     * These five keep the last play request so onRestart can submit the same ProxyPlayTask again;
     * stopPlayback clears lastUrl to prevent that.
     */
    private String lastUrl;
    private String lastStart;
    private String lastEnd;
    private ProgressListener lastProgress;
    private ResultCallback lastResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_page);
        myHandler = new PlaybackHandler(this);
        playerView = findViewById(R.id.playback_player);
        listsView = findViewById(R.id.playback_lists);
        chalsView = findViewById(R.id.playback_chals);
        daysView = findViewById(R.id.playback_days);
        listView = findViewById(R.id.playback_epgs);
        controlView = findViewById(R.id.playback_controls);
        titleView = findViewById(R.id.playback_title);
        speedView = findViewById(R.id.playback_speed);
        timeShiftView = findViewById(R.id.playback_bar);
        loadingView = findViewById(R.id.playback_loading);
        loadingAnim = (AnimationDrawable) loadingView.getDrawable();
        dataSourceFactory = DataSourceHelper.build(this, null);
        // Adaptive track selection picks the stream variant from the measured bandwidth;
        // setPlayWhenReady(true) below starts playback as soon as media is prepared.
        player = new SimpleExoPlayer(new DefaultRenderersFactory(this),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())), new DefaultLoadControl());
        player.addListener(new ListenerTask(this));
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        // The built-in controller is turned off; controlView and the time-shift bar take its
        // place.
        playerView.setUseController(false);
        chalsView.setOnItemClickListener((parent, view, position, id) -> loadGuide(chals.get(position)));
        daysView.setOnItemClickListener((parent, view, position, id) -> showDay(position));
        listView.setOnItemClickListener((parent, view, position, id) -> playProgramme(programmes.get(position)));
        timeShiftView.setOnKeyListener(timeShiftView);
        // The bar reports positions in milliseconds, and the player seeks to them within the
        // current programme.
        timeShiftView.setOnProgChange(progMs -> player.seekTo((long) progMs));
        speedTask = new SpeedTask(this);
        // Registered here and removed in execExDestroy; in between, net-speed updates arrive
        // through SpeedTask.
        ActManager.get().addSpeedListener(speedTask);
        loadChannels();
    }

    /** Lists the channels that have a guide; the store is loaded first when it is empty. */
    private void loadChannels() {
        // The same gate as live TV: without a valid token nothing is listed.
        if (UsrInfo.Ins().tokenExpired()) {
            Toast.makeText(this, R.string.no_available_programs, Toast.LENGTH_LONG).show();
            return;
        }
        // Runs on the worker because the channel load below blocks until it finishes.
        worker.submit(() -> {
            try {
                // When the store is empty, the channels are loaded and then reloaded, and
                // blockingLast waits for the last step so the lists read below are already filled.
                if (LiveData.kinds == null) {
                    new ObservableCreate<>(new ChannelLoadTask(getApplicationContext()))
                            .flatMap(count -> new ObservableCreate<>(new ChannelReloadTask())).blockingLast();
                }
                // Catch-up addresses are loaded each time the channels are listed, so
                // playProgramme can find them by guide id.
                EpgManager.getInstance().loadPlayBackDatas();
            } catch (RuntimeException e) {
                // no channels: the list stays empty
            }
            List<Chal> found = new ArrayList<>();
            if (LiveData.kinds != null && !LiveData.kinds.isEmpty()) {
                // Only the first group's channels are scanned, and of those, channels without a
                // guide id are left out since they have no guide to show.
                for (Chal chal : LiveData.showChals.get(LiveData.kinds.get(0).getName())) {
                    if (chal.getForeshow() != null && !chal.getForeshow().isEmpty()) {
                        found.add(chal);
                    }
                }
            }
            // Views are changed only on the main thread; the worker hands over a finished list.
            runOnUiThread(() -> {
                chals.clear();
                chals.addAll(found);
                List<String> names = new ArrayList<>();
                for (Chal chal : chals) {
                    // Each row reads as number then display name, for example "1  News" for
                    // channel number 1.
                    names.add(chal.getNumber() + "  " + chal.getShowName());
                }
                chalsView.setAdapter(new ArrayAdapter<>(this, R.layout.playback_list_item, names));
                chalsView.requestFocus();
            });
        });
    }

    /**
     * Fetches and parses the channel's guide on the worker, then fills the day list; any failure
     * gives no days and a toast.
     */
    private void loadGuide(Chal chal) {
        // Today's date as yyyy.MM.dd, taken on the main thread at click time, is what the fetch
        // asks for.
        String date = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
        worker.submit(() -> {
            String foreshow = chal.getForeshow();
            List<SamedayEpgBean> loaded;
            try {
                loaded = LiveData.parseGuide(foreshow, LiveData.fetchGuide(foreshow, date));
            } catch (Exception e) {
                loaded = new ArrayList<>();
            }
            // Copied into an effectively final variable so the main-thread lambda can capture it.
            List<SamedayEpgBean> result = loaded;
            runOnUiThread(() -> {
                days = result;
                List<String> titles = new ArrayList<>();
                for (SamedayEpgBean day : days) {
                    titles.add(day.getTitle());
                }
                daysView.setAdapter(new ArrayAdapter<>(this, R.layout.playback_list_item, titles));
                // Clears the programme rows, which belonged to the previously chosen channel.
                listView.setAdapter(null);
                if (days.isEmpty()) {
                    Toast.makeText(this, R.string.live_no_information, Toast.LENGTH_SHORT).show();
                } else {
                    daysView.requestFocus();
                }
            });
        });
    }

    /** Lists a day's programmes and selects the one on air now, or the first. */
    private void showDay(int position) {
        programmes = new ArrayList<>(days.get(position).getEpgList());
        List<String> rows = new ArrayList<>();
        // Ends at the last programme that has started: with starts at 10:00, 11:00 and 12:00 and
        // now 11:30, current ends as 1; if none has started, it stays 0.
        int current = 0;
        // In seconds, to compare directly with the guide's epoch-second timestamps.
        long now = System.currentTimeMillis() / 1000L;
        for (int i = 0; i < programmes.size(); i++) {
            EpgObj obj = programmes.get(i);
            rows.add(clock.format(new Date(obj.getPlayTimestamp() * 1000L)) + "  " + obj.getTitle());
            if (obj.getPlayTimestamp() <= now) {
                current = i;
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.playback_list_item, rows));
        listView.requestFocus();
        // Posted to run after the current message, once the new adapter is in place.
        listView.post(new ViewUpdateRunnable(new SelectionCallback(this), current, 2));
    }

    /** Plays a programme from its channel's catch-up address. */
    private void playProgramme(EpgObj programme) {
        // The catch-up address is looked up by the programme's guide id; without one the method
        // returns before anything changes, so current playback continues.
        PlayBackData data = EpgManager.getInstance().getPlayBackData(programme.getForeId());
        if (data == null) {
            Toast.makeText(this, R.string.live_no_review_data_try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        // Resets the current stream and drops the resume position that belonged to the previous
        // programme.
        player.stop(true);
        resumeIndex = -1;
        resumeOffset = 0L;
        titleView.setText(programme.getTitle() + " (" + LivePage.formatTime4curEpg(programme.getPlayTimestamp(),
                programme.getEndTimestamp()) + ")");
        // The bar spans the programme's length in ms: start 1700000000 and end 1700001800 give
        // 1800 s, so 1800000.
        timeShiftView.setDuration((programme.getEndTimestamp() - programme.getPlayTimestamp()) * 1000L);
        timeShiftView.setCurPosition(0);
        listsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingAnim.start();
        // Set before submitting, so keys pressed during loading already count as playback.
        playPending = true;
        // Progress moves the bar; the ms position is cast to int, which holds up to about 24 days.
        ProgressListener progress = (positionMs, durationMs) -> timeShiftView.setCurPosition((int) positionMs);
        // Receives whether the programme was handed to the player, through notifyPlayResult.
        ResultCallback result = started -> {
            if (started) {
                controlView.setVisibility(View.VISIBLE);
                controlView.post(new UiTask(new ListenerTask(this), 9));
            } else {
                // no stream to play (no proxy or no address): back to the lists, as on an error
                stopPlayback();
                Toast.makeText(this, R.string.playback_no_stream, Toast.LENGTH_LONG).show();
            }
        };
        lastUrl = data.getUrl();
        lastStart = String.valueOf(programme.getPlayTimestamp());
        lastEnd = String.valueOf(programme.getEndTimestamp());
        lastProgress = progress;
        lastResult = result;
        // Runs on the worker, after any guide load queued before it.
        worker.submit(new ProxyPlayTask(this, lastUrl, lastStart, lastEnd, progress, result));
    }

    /** Replays the last programme from the saved index and offset (after the page comes back). */
    @Override
    public void onRestart() {
        super.onRestart();
        // Replays only when a request exists and execExStop saved a position; after stopPlayback
        // lastUrl is null, so nothing restarts.
        if (lastUrl != null && resumeIndex != -1) {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnim.start();
            playPending = true;
            worker.submit(new ProxyPlayTask(this, lastUrl, lastStart, lastEnd, lastProgress, lastResult));
        }
    }

    /** Keeps the position to resume from, and stops the player while the page is away. */
    @Override
    public void execExStop() {
        // An idle player has nothing to resume, so the saved index and offset are left as they
        // were.
        if (player.getPlaybackState() != Player.STATE_IDLE) {
            resumeIndex = player.getCurrentWindowIndex();
            // Clamped at 0 so a negative content position never becomes the resume offset.
            resumeOffset = Math.max(0L, player.getContentPosition());
            player.stop();
        }
        // Stops the one-second progress updates while the page is away; notifyPlayResult starts
        // them again.
        myHandler.removeMessages(PlaybackHandler.MSG_PROGRESS);
    }

    @Override
    public void execExDestroy() {
        // The speed listener and its page are detached first so a late speed report does nothing;
        // then the player is freed, the worker interrupted and the handler emptied.
        ActManager.get().delSpeedListener(speedTask);
        speedTask.page = null;
        player.release();
        worker.shutdownNow();
        myHandler.removeCallbacksAndMessages(null);
        // Nulls the page so any message still being delivered finds no page and stops.
        myHandler.page = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Counts as playing while a play task is pending, even though the player is still idle.
        boolean playing = player.getPlaybackState() != Player.STATE_IDLE || playPending;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlView.getVisibility() == View.VISIBLE) {
                controlView.setVisibility(View.GONE);
                return true;
            }
            if (playing) {
                stopPlayback();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        // Any other key while playing first shows the controls and focuses the bar and is
        // consumed; later keys go to the focused bar.
        if (playing && controlView.getVisibility() != View.VISIBLE) {
            controlView.setVisibility(View.VISIBLE);
            timeShiftView.requestFocus();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns from the player to the lists: resets the player, forgets the last request so
     * onRestart will not replay it, stops progress updates and hides the controls and loading
     * view.
     */
    private void stopPlayback() {
        player.stop(true);
        playPending = false;
        lastUrl = null;
        myHandler.removeMessages(PlaybackHandler.MSG_PROGRESS);
        controlView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingAnim.stop();
        listsView.setVisibility(View.VISIBLE);
        listView.requestFocus();
    }

    /** The data source the player's media is read through. */
    public static DataSource.Factory getDataSourceFactory(PlaybackPage page) {
        // This and the static accessors below give code that holds a page reference access to its
        // private state.
        return page.dataSourceFactory;
    }

    /** The programme's catch-up stream: HLS with the programme's start and end (epoch seconds). */
    public static MediaSource createMediaSource(PlaybackPage page, Uri uri, PlaybackHandler handler,
            DataSource.Factory controller, String playTimestamp, String endTimestamp) {
        // The tag carries the programme's start and end as epoch-second strings alongside the HLS
        // source.
        HlsTimeShiftTag tag = new HlsTimeShiftTag();
        tag.startTime = playTimestamp;
        tag.endTime = endTimestamp;
        // The given data source factory feeds the HLS loads, and media events go to the given
        // handler.
        return new HlsMediaSource(uri, new DefaultHlsDataSourceFactory(controller), HlsExtractorFactory.DEFAULT,
                new DefaultLoadErrorHandlingPolicy(13), 3, handler, null, tag);
    }

    public static int getResumeIndex(PlaybackPage page) {
        return page.resumeIndex;
    }

    public static long getResumeOffset(PlaybackPage page) {
        return page.resumeOffset;
    }

    public static SimpleExoPlayer getPlayer(PlaybackPage page) {
        return page.player;
    }

    public static void setPlayPending(PlaybackPage page, boolean pending) {
        page.playPending = pending;
    }

    /** Reports that the programme was handed to the player, then its position every second. */
    public static void notifyPlayResult(PlaybackPage page, ProgressListener progressListener, ResultCallback resultCallback) {
        // Stored before the first update is scheduled, so the handler finds the listener when the
        // message arrives.
        page.progressListener = progressListener;
        resultCallback.onResult(page.player != null);
        // Any pending update is removed first, so repeated calls keep one one-second chain instead
        // of stacking them.
        myHandler.removeMessages(PlaybackHandler.MSG_PROGRESS);
        myHandler.sendEmptyMessageDelayed(PlaybackHandler.MSG_PROGRESS, 1000L);
    }

    public static ListView getListView(PlaybackPage page) {
        return page.listView;
    }

    public static AnimationDrawable getLoadingAnim(PlaybackPage page) {
        return page.loadingAnim;
    }

    public static View getLoadingView(PlaybackPage page) {
        return page.loadingView;
    }

    public static View getControlView(PlaybackPage page) {
        return page.controlView;
    }

    /** The page's handler: the position updates, and hiding the loading view. */
    public static final class PlaybackHandler extends Handler {
        static final int MSG_PROGRESS = 1;
        public PlaybackPage page;

        PlaybackHandler(PlaybackPage page) {
            // Bound to the main looper, so the updates run where the views may be changed.
            super(Looper.getMainLooper());
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            PlaybackPage page = this.page;
            // The chain ends once the page is gone or no progress listener is set, because the
            // reschedule sits inside this check.
            if (page != null && msg.what == MSG_PROGRESS && page.progressListener != null) {
                page.progressListener.onProgress(page.player.getCurrentPosition(), page.player.getDuration());
                sendEmptyMessageDelayed(MSG_PROGRESS, 1000L);
            }
        }
    }

    /** Selects a row of the programme list (posted through ViewUpdateRunnable type 2). */
    public static final class SelectionCallback {
        public final PlaybackPage page;

        SelectionCallback(PlaybackPage page) {
            this.page = page;
        }
    }

    /** The player's events: ready hides the loading view, an error or the end goes back to the lists. */
    public static final class ListenerTask implements Player.EventListener {
        public final PlaybackPage page;

        ListenerTask(PlaybackPage page) {
            this.page = page;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                new UiTask(myHandler, 8).run();
            } else if (playbackState == Player.STATE_ENDED) {
                // The end of the stream and an error, below, both return to the lists through
                // stopPlayback.
                page.stopPlayback();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            page.stopPlayback();
            Toast.makeText(page, R.string.playback_no_stream, Toast.LENGTH_LONG).show();
        }
    }

    /** The measured net speed, shown on the controls. */
    public static final class SpeedTask implements OnSpeedListener {
        public PlaybackPage page;

        SpeedTask(PlaybackPage page) {
            this.page = page;
        }

        @Override
        public void onSpeed(String speed) {
            // Read once, so the null check and the use below see the same page even if
            // execExDestroy clears the field meanwhile.
            PlaybackPage page = this.page;
            if (page != null) {
                // The speed may arrive off the main thread, so the view update is handed to it.
                page.runOnUiThread(() -> {
                    page.speedView.setText(speed);
                    // The controls are refreshed only while they are shown.
                    if (page.controlView.getVisibility() == View.VISIBLE) {
                        new UiTask(this, 10).run();
                    }
                });
            }
        }
    }
}
