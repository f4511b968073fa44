/*
 * Hosts the app's fragments and wires its startup: onCreate sets a full-screen, keep-awake window,
 * configures the shared ActManager instance once under its lock, builds the image-loading HTTP
 * client, starts a background loading chain and shows LoginFragment. Each onStart registers the
 * receiver for the action.op.* broadcasts, resumes image requests, resubmits the load task and
 * asks for permissions; startInitTask runs once they are all held. Start intents can leave a
 * pending live launch or restore, which waits until a ChalDetailFragment or HomeFragment is
 * current. execExStop undoes the registrations, and execExDestroy clears shared singletons and may
 * exit the process.
 */
package com.renbevia;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import act.ActManager;

import boot.InitManager;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

import com.linklib.data.Dev;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.MHttpDns;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.models.live.LivePage;
import com.models.playback.PlaybackPage;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import com.views.MGlideModule;
import com.vod.db.datas.VodKind;
import com.voiceprj.datas.CmdDatas;

import core.PayManager;

import dialog.ExitDialog;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import base.BaseFragment;

import app.tv.control.CommandSubscriber;
import app.tv.control.UpdatePrompt;
import app.tv.control.VoiceCommandHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import loader.FutureHolder;

import nav.FragmentNavigator;
import app.query.QueryKeyHelper;

import net.HttpInterceptor;

import app.home.ChalDetailFragment;
import app.home.DelayedErrorHandler;
import app.home.DelayedLoader;
import home.HomeFragment;
import app.home.LoginFragment;
import app.home.MovieDetailsPage;
import app.home.DeferredTask;
import app.home.FavHistoryFragment;
import app.home.SearchFragment;

import startup.InitSource;

import subtitle.SubtitlePrefs;

import voice.VoiceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableZip;
import io.reactivex.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Intent extras read by readStartIntent; EXTRA_START_TARGET and EXTRA_START_SOURCE together
     * decide whether a live launch is queued.
     */
    public static final String EXTRA_START_TARGET = "com.timi.tv.s703.mkcp.extra.START_TARGET";
    public static final String EXTRA_START_SOURCE = "com.timi.tv.s703.mkcp.extra.START_SOURCE";
    /**
     * launchPendingLive puts this flag on the LivePage intent; when an intent delivered to this
     * activity carries it as true, readStartIntent sets pendingRestoreFromAutoLive.
     */
    public static final String EXTRA_RETURN_FROM_AUTO_LIVE = "com.timi.tv.s703.mkcp.extra.RETURN_FROM_AUTO_LIVE";
    /**
     * Only target "live" paired with source START_SOURCE_HOMES702_AUTO queues a launch in
     * readStartIntent.
     */
    public static final String START_TARGET_LIVE = "live";
    public static final String START_SOURCE_HOMES702_AUTO = "homes702_auto";
    public static final String START_TARGET_VOD = "vod";

    static {
        // Loads the native library when the class is initialised; the native init() and
        // releaseApp() declared at the end are implemented there, and onCreate calls init().
        System.loadLibrary("cherry");
    }

    private static final String TAG = "Vod/Main";

    /**
     * The three permissions that requirePermissions checks and requests; onPermissionsGranted
     * compares the granted count with this array's length.
     */
    private static final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
    private static final int PERMISSIONS_CODE = 10086;
    /**
     * Created in onCreate. It is set false when a request is needed, and true when all permissions
     * are held or the platform returns an empty result.
     */
    private AtomicBoolean isPermissionOK;

    private MainHandler mHandler;
    private OpActionReceiver baseOpReceiver;

    private LoginFragment homePage;
    private VoiceHelper voiceHelper;
    private QueryKeyHelper cfg;

    /**
     * Each disposable holds the current subscription for one job, so a newer run can dispose the
     * older one; startInitTask also uses initTask as a run-once guard.
     */
    private Disposable initTask;
    private Disposable showUpdateDialogTask;
    private Disposable handleSpeechResultTask;
    private Disposable initSpeechTask;
    private Disposable handleExtraIntentTask;
    /**
     * The window's content view. onCreate clears backgrounds up its parent chain, and
     * launchPendingLive posts the LivePage launch to it.
     */
    private View contentV;

    /**
     * Set by readStartIntent to START_TARGET_LIVE or null; launchPendingLive clears it as soon as
     * a suitable fragment is seen, so the launch happens once.
     */
    private String pendingStartTarget;
    /**
     * Set by an intent carrying EXTRA_RETURN_FROM_AUTO_LIVE; restoreFromAutoLive clears it once a
     * ChalDetailFragment or HomeFragment takes the restore.
     */
    private boolean pendingRestoreFromAutoLive;

    private String tKeyStr = "google", vodKey = "YOUR_VOD_KEY", vodApiKey = "YOUR_VOD_API_KEY";

    private boolean handlePermissionOver;

    /**
     * Any previous prompt task goes through dispose() and is dropped, so the field only refers to
     * the newest prompt.
     */
    public static void installUpdate(MainActivity activity, File file) {
        if (activity.showUpdateDialogTask != null) {
            activity.showUpdateDialogTask.dispose();
            activity.showUpdateDialogTask = null;
        }
        // Emits a single TRUE on the main thread, so UpdatePrompt does its work there; an error
        // would go to RxJava's missing-error handler.
        Observable source = Observable.just(Boolean.TRUE).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
        LambdaObserver observer = new LambdaObserver<>(new UpdatePrompt(activity, file), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        source.subscribe(observer);
        // The LambdaObserver is itself the Disposable, so storing it lets the next call cancel
        // this prompt.
        activity.showUpdateDialogTask = observer;
    }

    public static void handleSpeechResult(MainActivity activity, CmdDatas cmd) {
        // Disposes the earlier command chain before the new command starts, so at most one
        // speech-command task is held.
        if (activity.handleSpeechResultTask != null) {
            activity.handleSpeechResultTask.dispose();
            activity.handleSpeechResultTask = null;
        }

        // CommandSubscriber's body runs on the calling thread, because no subscribeOn is set; only
        // downstream delivery moves to the main thread, and subscribe() with no handlers sends
        // errors to RxJava's global error hook.
        activity.handleSpeechResultTask = Observable.create(new CommandSubscriber(activity, cmd))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private String keyStr = "YOUR_APP_KEY";
    private String confStr = "conf"; // 配置文件名

    private String comIdStr = "YOUR_APP_ID"; // 公司id

    /**
     * Maps each action.op.* broadcast to a fragment change, an activity start, a back-stack pop or
     * shutdown. execExDestroy clears activity, after which broadcasts are ignored.
     */
    public static final class OpActionReceiver extends BroadcastReceiver {

        public MainActivity activity;

        public OpActionReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "action.op.search": { // 搜索电影
                    activity.changeFragmentAnim(new SearchFragment());
                    break;
                }
                case "action.op.live": { // 进入直播
                    // The parcelable list is forwarded under the same extra key only when present,
                    // so LivePage gets no extra rather than a null one.
                    ArrayList home = intent.getParcelableArrayListExtra("extra.action.op.data");
                    Intent it = new Intent();
                    it.setClass(activity, LivePage.class);
                    if (home != null) {
                        it.putParcelableArrayListExtra("extra.action.op.data", home);
                    }
                    activity.startActivity(it);
                    break;
                }
                case "action.op.playback": { // 回看
                    Intent it = new Intent();
                    it.setClass(activity, PlaybackPage.class);
                    activity.startActivity(it);
                    break;
                }
                case "action.op.history": {// 观看历史记录
                    activity.changeFragmentAnim(FavHistoryFragment.newHistoryTab());
                    break;
                }
                case "action.op.fav": {// 收藏
                    activity.changeFragmentAnim(FavHistoryFragment.newCollectTab());
                    break;
                }
                case "action.op.back":{ // 返回上一个Fragment
                    // Pops through the support FragmentManager asynchronously; with an empty back
                    // stack nothing happens.
                    activity.getSupportFragmentManager().popBackStack();
                    break;
                }
                case "action.op.exit": {
                    activity.execDestroy();
                    break;
                }
                case "action.op.handle.speech.result": {

                    // Passes the command parcelable to handleSpeechResult, which disposes any
                    // earlier command chain first; as the last case it needs no break.
                    MainActivity.handleSpeechResult(activity, intent.getParcelableExtra("extra.action.op.data"));
                }
            }
        }
    }

    /**
     * Handler created on the main thread in onCreate. execExDestroy clears activity, and messages
     * arriving after that return early.
     */
    public static final class MainHandler extends Handler {

        public MainActivity activity;

        public MainHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            MainActivity activity = this.activity;
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Passing the same value as flag and mask turns each flag on: the screen stays awake and
        // the status bar is hidden while this window shows.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.vod_activity_main);

        mHandler = new MainHandler(this);
        baseOpReceiver = new OpActionReceiver(this);
        // Created here, before onStart can call requirePermissions, which reads and writes it.
        isPermissionOK = new AtomicBoolean(false);

        cfg = new QueryKeyHelper();
        cfg.initialize();
        cfg.version = "1-1-33";
        cfg.debug = true;
        cfg.logTag = TAG;

        // ActManager.getInstance() is typed as PayManager. Its monitor guards the starting flag
        // here and in startInitTask, and it also guards the one-time setup below.
        PayManager payManager = ActManager.getInstance();
        synchronized (payManager) {
            AtomicBoolean starting = payManager.starting;
            if (starting != null) {
                // Marks startup as in progress; startInitTask's result handler sets it back to
                // false when both init sources report true.
                starting.set(true);
            }
        }
        Dev.Ins().setHardware(Dev.getInnerModel());

        Context context = AppMain.ctx();
        String comIdStr = this.comIdStr;
        String keyStr = this.keyStr;
        String confStr = this.confStr;
        // 只初始化一次
        synchronized (payManager) {
            // The initialized flag lives on the shared manager, so a recreated MainActivity skips
            // re-registering lifecycle callbacks and re-initialising the network, app-helper and
            // logging setup.
            if (!payManager.initialized) {
                // Uses the application context so these registrations are tied to the app rather
                // than to this activity.
                Application application = (Application) context.getApplicationContext();
                application.registerActivityLifecycleCallbacks(payManager.lifecycleCallbacks);
                OKHttpUtils.getIns().initNetTools(application);
                payManager.appHelper.init(application);
                payManager.config.setInnerHost("https://api.service.example/api/path");
                payManager.config.setDevType(17177180);
                payManager.config.setAppID(comIdStr);
                payManager.config.setAppKey(keyStr);
                payManager.config.setProvider("com.timi.tv.s703.mkcp.fileprovider");
                payManager.config.setContentTag("E8BOX_VOD");
                payManager.config.setShowTips(true);
                payManager.config.setConfFileName(confStr);
                MLog.init(application);
                payManager.initialized = true;
            }
        }

        // Native call into the library loaded by the static block.
        init();

        contentV = findViewById(android.R.id.content);
        // Reads the launch extras before the first fragment is shown, so the pending flags are
        // ready when onHomePageReady or onResume checks them.
        readStartIntent(getIntent());

        // Clears the background of the content view and each ancestor. The walk stops at the first
        // null parent, which in onCreate is the decor view's, because the window is not attached
        // yet.
        for (View view = contentV; view != null; view = (View) view.getParent()) {
            view.setBackgroundResource(0);
        }

        // LoginFragment is shown first, and onBackPressed destroys the activity when back is
        // pressed on it.
        homePage = new LoginFragment();
        changeFragment(homePage);
        // The listener is added here and again in each onStart; execExStop removes it.
        ActManager.getInstance().addActListener(mOnActListener = new MainActListener(this));

        // 图片加载
        Context ctx = AppMain.ctx();
        ActManager glideActManager = ActManager.getInstance();
        // Image-loading client with custom DNS, 10-second connect, read and write timeouts,
        // HTTP/1.1 only, no automatic retry, and HttpInterceptor; it is published through
        // MGlideModule's static fields, which execExDestroy nulls.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dns(new MHttpDns(ctx));
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        builder.retryOnConnectionFailure(false);
        builder.addInterceptor(new HttpInterceptor());
        MGlideModule.httpClient = builder.build();
        MGlideModule.actManager = glideActManager;
        MGlideModule.appContext = ctx == null ? null : ctx.getApplicationContext();
        // Reads back the manager just stored, so the Glide listener is attached only when a
        // manager exists.
        PayManager glideManager = MGlideModule.actManager;
        if (glideManager != null) {
            glideManager.addActListener(new MGlideModule.GlideActListener());
        }

        // 延迟加载
        Observable loading = new ObservableCreate<>(new DelayedLoader())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // DelayedLoader's body runs on the io scheduler. Each of its items reaches
        // PrepareResultConsumer on the main thread, then flatMap starts one DelayedErrorHandler
        // source per item, again on io.
        Observable prepared = loading.doOnNext(new PrepareResultConsumer());
        // The item itself is ignored; the items of each inner DelayedErrorHandler source are
        // delivered to InitResultConsumer on the main thread.
        prepared.flatMap(o -> {
                    Objects.toString(Thread.currentThread());

                    return new ObservableCreate<>(new DelayedErrorHandler()).subscribeOn(Schedulers.io());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaObserver<>(new InitResultConsumer(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        // Created last; onKeyDown toggles listening through it, and execExDestroy releases its
        // recognizer.
        voiceHelper = new VoiceHelper(this, new VoiceCommandHandler(this));
    }

    /**
     * Any earlier task goes through dispose() before it is replaced, so at most one is held.
     */
    public void handleExtraIntent(Intent intent) {
        if (handleExtraIntentTask != null) {
            handleExtraIntentTask.dispose();
            handleExtraIntentTask = null;
        }

        // The source emits nothing and never terminates, so the observer stays subscribed until
        // the next call disposes it.
        Observable source = new ObservableCreate<>(new EmptySource()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        LambdaObserver observer = new LambdaObserver<>(new NoOpConsumer(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        source.subscribe(observer);
        handleExtraIntentTask = observer;

    }

    public final void readStartIntent(Intent intent) {
        if (intent == null) return;
        // pendingStartTarget is rewritten only when the target extra is present. For example,
        // target "live" with source "homes702_auto" gives "live", while target "live" with no
        // source gives null and drops any earlier pending launch.
        if (intent.hasExtra(EXTRA_START_TARGET)) {
            String startTarget = intent.getStringExtra(EXTRA_START_TARGET);
            String startSource = intent.getStringExtra(EXTRA_START_SOURCE);
            pendingStartTarget = START_TARGET_LIVE.equals(startTarget)
                    && START_SOURCE_HOMES702_AUTO.equals(startSource)
                    ? START_TARGET_LIVE
                    : null;
        }
        // The restore flag is only set here, never cleared, so an intent without the extra leaves
        // an earlier pending restore in place.
        if (intent.getBooleanExtra(EXTRA_RETURN_FROM_AUTO_LIVE, false)) {
            pendingRestoreFromAutoLive = true;
        }
    }

    public final void restoreFromAutoLive(BaseFragment fragment) {
        // Returns early unless a restore is pending and a fragment is given; a fragment of another
        // type leaves the flag pending for a later call.
        if (!pendingRestoreFromAutoLive || fragment == null) return;
        if (fragment instanceof ChalDetailFragment) {
            // Cleared before the selection work, so the restore runs once even when the grid or
            // adapter is missing.
            pendingRestoreFromAutoLive = false;
            ChalDetailFragment detail = (ChalDetailFragment) fragment;
            if (detail.kindGridView != null && detail.kindAdapter != null) {
                // 查找直播分类的位置
                int liveIndex = -1;
                // Scans for the first kind whose layout type is 4. If none matches, liveIndex
                // stays -1 and the selection is skipped, but focus is still unlocked below.
                for (int i = 0; i < detail.kindAdapter.size(); i++) {
                    if (((VodKind) detail.kindAdapter.get(i)).getContentLayoutType() == 4) {
                        liveIndex = i;
                        break;
                    }
                }
                if (liveIndex >= 0) {
                    // Moves the grid selection first, then lets kindSelector act on the same
                    // position.
                    detail.kindGridView.setSelectedPosition(liveIndex);
                    if (detail.kindSelector != null) {
                        detail.kindSelector.selectItem(detail.kindGridView, liveIndex);
                    }
                }
            }
            // Runs whether or not a live kind was found, so focus is released after any restore.
            detail.focusLocked = false;
            detail.updateFocus();
        } else if (fragment instanceof HomeFragment) {
            pendingRestoreFromAutoLive = false;
            ((HomeFragment) fragment).restoreFromLive();
        }
    }

    public final void restoreCurrentFragment() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container);
        // An empty container or a fragment that is not a BaseFragment passes null, which
        // restoreFromAutoLive ignores.
        BaseFragment baseFragment = fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
        restoreFromAutoLive(baseFragment);
    }

    @Override
    public final void execExStop() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets a repeated stop continue.
        try {
            unregisterReceiver(baseOpReceiver);
        } catch (Exception ignored) {
        }

        // Pairs with the addActListener in onStart.
        ActManager.getInstance().delActListener(mOnActListener);

        if (mHandler != null) {
            // A null token removes every pending callback and message.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void execExDestroy() {

        // Both the prefs reference and the singleton are cleared; onStart opens the prefs again
        // when it finds them null.
        SubtitlePrefs.getInstance().prefs = null;
        SubtitlePrefs.instance = null;

        FutureHolder futureHolder = FutureHolder.getInstance();
        futureHolder.callback = null;
        // The load task is cancelled with interrupt, and the holder drops its callback and future
        // before the singleton itself is cleared.
        Future loadFuture = futureHolder.loadFuture;
        if (loadFuture != null) {
            loadFuture.cancel(true);
            futureHolder.loadFuture = null;
        }
        FutureHolder.instance = null;

        FragmentNavigator navigator = FragmentNavigator.getInstance();
        try {
            if (navigator.fragments != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Post-decrement: with stackCount 3, popBackStack() runs three times and stackCount
                // ends at -1.
                while (navigator.stackCount-- > 0) {
                    fragmentManager.popBackStack();
                }
                navigator.fragments.clear();
                navigator.fragments = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("FragmentObserver", "release err:" + e.getMessage());
        }
        FragmentNavigator.instance = null;

        // Clears the static image-loading state set in onCreate.
        MGlideModule.actManager = null;
        MGlideModule.appContext = null;
        MGlideModule.holder = null;
        MGlideModule.httpClient = null;

        // Cutting the back-references means late callbacks find activity null; the receiver, the
        // handler, onUpdate and onToken return early on that.
        if (baseOpReceiver != null) {
            baseOpReceiver.activity = null;
            baseOpReceiver = null;
        }

        if (mHandler != null) {
            mHandler.activity = null;
            mHandler = null;
        }

        if (mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }

        if (voiceHelper != null) {
            // The recognizer is destroyed and nulled before dismiss is called and the helper is
            // dropped.
            SpeechRecognizer recognizer = voiceHelper.recognizer;
            if (recognizer != null) {
                recognizer.destroy();
                voiceHelper.recognizer = null;
            }
            voiceHelper.dismiss();
            voiceHelper = null;
        }

        // Unless the activity is being restarted, the process exits 500 ms later on RxJava's
        // computation scheduler, which delay uses by default.
        if (!isActRestarted()) {
            Observable.just(Boolean.TRUE).delay(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new LambdaObserver<>(new ExitAppConsumer(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        }
    }

    @Override
    public void onBackPressed() {
        // The base class's last fragment is preferred; FragmentNavigator's current fragment is the
        // fallback when it is null.
        BaseFragment fragment = getLastFragment();
        Objects.toString(fragment);

        if (fragment == null) {
            fragment = FragmentNavigator.getInstance().currentFragment();
        }
        Objects.toString(fragment);

        if (fragment instanceof LoginFragment) {
            execDestroy();
        } else if (fragment instanceof MovieDetailsPage) {
            MovieDetailsPage page = (MovieDetailsPage) fragment;

            boolean handled = false;
            // Layers are checked in order: popup, then menu, then settings. The first visible one
            // consumes back through a message to the page's uiHandler.
            if (page.popupLayout.getVisibility() == View.VISIBLE) {
                handled = true;
                Utils.sendMsg(page.uiHandler, 0);
            } else if (page.menuLayout.getVisibility() == View.VISIBLE) {
                handled = true;
                Utils.removeMsg(page.uiHandler, 5);
                Utils.sendMsg(page.uiHandler, 4);
            } else if (page.settingContentLayout.getVisibility() == View.VISIBLE) {
                handled = true;
                // With the list hidden, the view stored in the content layout's tag is hidden and
                // the tag cleared. A directly opened panel then gets message 10; otherwise the
                // list is shown again with its title, and DeferredTask is posted.
                if (page.settingListLayout.getVisibility() == View.GONE) {

                    if (page.openedDirectly) {
                        page.openedDirectly = false;
                        View tagView = (View) page.settingContentLayout.getTag();
                        page.settingContentLayout.setTag(null);

                        if (tagView != null) {
                            tagView.setVisibility(View.GONE);
                        }
                        Utils.sendMsg(page.uiHandler, 10);
                    } else {
                        View tagView = (View) page.settingContentLayout.getTag();
                        page.settingContentLayout.setTag(null);
                        if (tagView != null) {
                            tagView.setVisibility(View.GONE);
                        }
                        page.settingListLayout.setVisibility(View.VISIBLE);
                        page.titleView.setText(R.string.setting);
                        // Posting runs DeferredTask on a later turn of the UI thread, after the
                        // list has just been made visible.
                        page.settingListLayout.post(new DeferredTask(page, 0));
                    }
                } else {
                    Utils.sendMsg(page.uiHandler, 10);
                }
            }
            // If no layer was visible, back falls through to super.onBackPressed.
            if (handled) return;

        } else if (fragment instanceof ChalDetailFragment) {
            // ChalDetailFragment and HomeFragment never pop on back; they show ExitDialog and
            // return.
            FragmentActivity act = ((ChalDetailFragment) fragment).getActivity();
            new ExitDialog(act).show();
            return;
        } else if (fragment instanceof HomeFragment) {
            FragmentActivity act = ((HomeFragment) fragment).getActivity();
            new ExitDialog(act).show();
            return;
        }
        // Fragments not matched above, and a MovieDetailsPage with nothing open, use the default
        // back handling.
        super.onBackPressed();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Objects.toString(perms);
        // Compares the granted count with the requested array; for example, two of three granted
        // leaves isPermissionOK unchanged, and a null list is ignored.
        if (perms != null && perms.size() == MainActivity.perms.length) {
            isPermissionOK.set(true);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial starts a new request, unless a permission is denied for good (the system
        // would answer at once again).
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            requirePermissions();
        }
    }

    /**
     * Called on each onStart and after each denial that is not for good. Once all permissions
     * have been granted here, handlePermissionOver makes later calls return at once.
     */
    @AfterPermissionGranted(PERMISSIONS_CODE)
    public void requirePermissions() {
        isPermissionOK.get();

        if (handlePermissionOver) return;

        // When permissions are missing, the flag is reset and either a rationale dialog (if any
        // permission needs one) or a direct system request starts; results come back through
        // onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            isPermissionOK.set(false);
            PermissionHelper helper = PermissionHelper.newInstance(this);
            String positive = helper.getContext().getString(android.R.string.ok);
            String negative = helper.getContext().getString(android.R.string.cancel);
            String[] requested = perms.clone();
            // Checks again against the helper's context; the code after this block runs only when
            // that check finds all permissions held.
            if (!EasyPermissions.hasPermissions(helper.getContext(), requested.clone())) {
                String[] pending = requested.clone();
                boolean showRationale = false;
                for (String perm : pending) {
                    if (helper.shouldShowRequestPermissionRationale(perm)) {
                        showRationale = true;
                        break;
                    }
                }
                if (showRationale) {
                    // Shows the rationale with an empty message, OK and Cancel labels, and -1 as
                    // the theme argument.
                    helper.showRequestPermissionRationale("", positive, negative, -1, PERMISSIONS_CODE, pending);
                    return;
                }
                helper.directRequestPermissions(PERMISSIONS_CODE, pending);
                return;
            }
            // 已有全部权限时直接回调授权结果
            String[] granted = requested.clone();
            // Every entry is PERMISSION_GRANTED, so EasyPermissions reports all of them as granted
            // to the host and calls its @AfterPermissionGranted method.
            int[] results = new int[granted.length];
            for (int i = 0; i < granted.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            EasyPermissions.onRequestPermissionsResult(PERMISSIONS_CODE, granted, results, helper.getHost());
            return;
        }

        // startInitTask runs before the latch is set; initTask's own guard keeps a repeat call
        // from subscribing twice.
        isPermissionOK.set(true);
        startInitTask();
        handlePermissionOver = true;
    }

    /**
     * A successful act restarts the refresh task, an update file shows the install prompt, and a
     * token change is passed to each BaseFragment.
     */
    public static final class MainActListener extends OnSimpleActListener {

        public MainActivity activity;

        public MainActListener(MainActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void onAct(boolean success, String msg) {
            if (success) {
                ActManager actManager = ActManager.getInstance();
                // Cancels and detaches any earlier refresh before submitting a new one, so these
                // fields always describe a single RefreshTask.
                Future future = actManager.refreshFuture;
                if (future != null) {
                    future.cancel(true);
                    actManager.refreshFuture = null;
                }
                ActManager.RefreshTask refreshTask = actManager.refreshTask;
                if (refreshTask != null) {
                    refreshTask.manager = null;
                    actManager.refreshTask = null;
                }
                // The assignment inside the call stores the new task before submit runs, so
                // refreshTask and refreshFuture refer to the same job.
                actManager.refreshFuture = actManager.submit(actManager.refreshTask = new ActManager.RefreshTask(actManager));
            }
        }

        @Override
        public final void onUpdate(File response, String tip) {
            MainActivity act = activity;
            if (act != null) {
                MainActivity.installUpdate(act, response);
            }
        }

        @Override
        public final void onToken() {
            MainActivity act = activity;
            if (act == null) {
                return;
            }
            // Only fragments added directly to this activity's manager are visited; child
            // fragments are not reached.
            List<Fragment> fragments = act.getSupportFragmentManager().getFragments();

            for (Fragment fragment : fragments) {
                if (!(fragment instanceof BaseFragment)) {
                    continue;
                }
                ((BaseFragment) fragment).onTokenUpdated();
            }
        }
    }

    /**
     * Created in onCreate and nulled in execExDestroy; onStart adds it and execExStop removes it.
     */
    private MainActListener mOnActListener;

    @Override
    public final void onStart() {
        super.onStart();

        // The filter lists exactly the actions OpActionReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.op.search");
        filter.addAction("action.op.live");
        filter.addAction("action.op.playback");
        filter.addAction("action.op.history");
        filter.addAction("action.op.fav");
        filter.addAction("action.op.back");
        filter.addAction("action.op.exit");
        filter.addAction("action.op.handle.speech.result");
        // On API 33 and up, RECEIVER_NOT_EXPORTED keeps other apps from sending these actions.
        // Older versions take no such flag: there the app's own signature permission does it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(baseOpReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(baseOpReceiver, filter, getPackageName() + ".permission.OP_ACTION", null);
        }

        //重新开始image加载
        synchronized (MGlideModule.class) {
            MGlideModule.paused = false;
            MGlideModule.resumeRequests();
        }

        SubtitlePrefs subtitlePrefs = SubtitlePrefs.getInstance();
        Context ctx = getApplicationContext();
        // Opened only when missing, for example after execExDestroy clears it; the file name is
        // the package name plus "_subtitles".
        if (subtitlePrefs.prefs == null) {
            subtitlePrefs.prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_subtitles", Context.MODE_PRIVATE);
        }

        FutureHolder futureHolder = FutureHolder.getInstance();
        Context appCtx = getApplicationContext();
        Future loadFuture = futureHolder.loadFuture;
        // Any load task from an earlier start is cancelled with interrupt before a new LoadTask is
        // submitted, so each onStart begins one fresh load.
        if (loadFuture != null) {
            loadFuture.cancel(true);
            futureHolder.loadFuture = null;
        }
        futureHolder.loadFuture = ActManager.getInstance().submit(new FutureHolder.LoadTask(futureHolder, appCtx));

        ActManager.getInstance().addActListener(mOnActListener);

        // Runs last, so the receiver and listener are in place before init can start.
        requirePermissions();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both checks run on every resume, so a pending launch or restore is taken as soon as a
        // matching fragment is in the container.
        checkPendingLaunch();
        restoreCurrentFragment();
    }

    public final void checkPendingLaunch() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        BaseFragment baseFragment = fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
        launchPendingLive(baseFragment);
    }

    public void onHomePageReady(BaseFragment fragment) {
        // The pending live launch is tried before the restore.
        launchPendingLive(fragment);
        restoreFromAutoLive(fragment);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    public final void launchPendingLive(BaseFragment fragment) {
        // Does nothing unless a live launch is pending and the fragment is a ChalDetailFragment or
        // HomeFragment. The flag is cleared before posting, so a second call cannot launch again.
        if (!START_TARGET_LIVE.equals(pendingStartTarget)) return;
        if (!(fragment instanceof ChalDetailFragment) && !(fragment instanceof HomeFragment)) return;
        pendingStartTarget = null;

        Runnable task = () -> {
            Intent intent = new Intent(MainActivity.this, LivePage.class);
            intent.putExtra(EXTRA_RETURN_FROM_AUTO_LIVE, true);
            startActivity(intent);
        };

        // Posting to the content view moves the start to a later turn of the main thread; without
        // a view it starts at once.
        if (contentV != null) {
            contentV.post(task);
        } else {
            task.run();
        }
    }

    public final void startInitTask() {
        Objects.toString(initTask);
        // initTask is a run-once guard: once set, later calls return, even after the zip has
        // finished, and nothing in this class clears it.
        if (initTask != null) return;

        Observable<Boolean> initSource = InitManager.getInstance().init();
        Objects.requireNonNull(ActManager.getInstance());
        // InitSource's body runs on the computation scheduler; InitManager's observable keeps its
        // own scheduling.
        Observable actSource = new ObservableCreate<>(new InitSource(this)).subscribeOn(Schedulers.computation());

        // 两个初始化结果都为 true 时才继续
        Objects.requireNonNull(initSource, "source1 is null");
        io.reactivex.functions.Function zipper = Functions.toFunction(new BooleanAndCombiner());
        int bufferSize = Observable.bufferSize();
        ObservableSource[] sources = {initSource, actSource};
        ObjectHelper.verifyPositive(bufferSize, "bufferSize");
        // Zips item by item, so the first items of both sources give one AND result; for example,
        // true and false give false.
        Observable zipped = new ObservableZip<>(sources, null, zipper, bufferSize, false);

        Consumer onResult = new Consumer() {
            @Override
            public final void accept(Object o) {
                // Only a true result moves on. The starting flag set in onCreate is cleared, then
                // a login starts if none is active; otherwise the act listener is told of success,
                // which restarts the refresh task.
                if ((Boolean) o) {
                    PayManager payManager = ActManager.getInstance();
                    synchronized (payManager) {
                        AtomicBoolean starting = payManager.starting;
                        if (starting != null) {
                            starting.set(false);
                        }
                    }
                    if (!payManager.isLoggedIn()) {
                        payManager.login(AppMain.ctx(), false);
                    } else if (mOnActListener != null) {
                        mOnActListener.onAct(true, "");
                    }
                }
            }
        };
        LambdaObserver observer = new LambdaObserver<>(onResult, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        zipped.subscribe(observer);
        initTask = observer;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The platform passes empty arrays when a request is interrupted. That case marks
        // permission as OK and starts init, whose own guard prevents a second run.
        if (permissions.length <= 0) {
            isPermissionOK.set(true);
            startInitTask();
        }

        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied and, when all are
        // granted, the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; the same launch and restore checks as
        // in onResume then run for it.
        setIntent(intent);
        readStartIntent(intent);
        checkPendingLaunch();
        restoreCurrentFragment();
        Objects.toString(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Objects.toString(event);
        // The search key and key code 217 toggle voice listening. The event then goes to
        // super.onKeyDown, except when recognition is unavailable, where a toast shows and true is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_SEARCH
            || keyCode == 217) {
            VoiceHelper voiceHelper = this.voiceHelper;
            if (!voiceHelper.available) {
                Toast.makeText(this, "语音识别不可用", Toast.LENGTH_SHORT).show();
                return true;
            }

            // While listening, the recognizer is stopped, the flag cleared and dismiss called;
            // otherwise listening starts.
            if (voiceHelper.listening) {
                SpeechRecognizer recognizer = voiceHelper.recognizer;
                if (recognizer != null) {
                    recognizer.stopListening();
                }
                voiceHelper.listening = false;
                voiceHelper.dismiss();
            } else {
                voiceHelper.startListening();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Implemented in the native library loaded by the static block.
     */
    private native boolean init();

    private native void releaseApp();

    /**
     * Static accessor for other classes holding a MainActivity; it returns null after
     * execExDestroy.
     */
    public static VoiceHelper getVoiceHelper(MainActivity activity) {
        return activity.voiceHelper;
    }

}
