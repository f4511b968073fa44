package com.renbevia;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import c9.b_2;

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

import e8.v_2;
import e8.w_2;

import frame.BaseFragment;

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
import nav.QueryKeyHelper;

import net.HttpInterceptor;

import pages.ChalDetailFragment;
import app.home.DelayedErrorHandler;
import app.home.DelayedLoader;
import pages.HomeFragment;
import app.home.LoginFragment;
import app.home.MovieDetailsPage;
import pages.MovieDetailsTask;
import pages.RecordFragment;
import app.home.SearchFragment;

import startup.InitSource;

import subtitle.SubtitlePrefs;

import voice.VoiceHelper;

public class MainActivity extends BaseActivity implements b_2.a_2 {

    /**
     * Start extras. A live auto-launch is queued only when START_TARGET is "live" and START_SOURCE
     * is "homes702_auto"; LivePage is then started with RETURN_FROM_AUTO_LIVE set to true.
     */
    public static final String EXTRA_START_TARGET = "com.timi.tv.s703.mkcp.extra.START_TARGET";
    public static final String EXTRA_START_SOURCE = "com.timi.tv.s703.mkcp.extra.START_SOURCE";
    public static final String EXTRA_RETURN_FROM_AUTO_LIVE = "com.timi.tv.s703.mkcp.extra.RETURN_FROM_AUTO_LIVE";
    public static final String START_TARGET_LIVE = "live";
    public static final String START_SOURCE_HOMES702_AUTO = "homes702_auto";
    public static final String START_TARGET_VOD = "vod";

    static {
        // Runs once when the class loads. init() and releaseApp() are native and need this
        // library; if it is missing, class initialisation fails.
        System.loadLibrary("cherry");
    }

    private static final String TAG = "Vod/Main";

    private static final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
    private static final int PERMISSIONS_CODE = 10086;
    private AtomicBoolean isPermissionOK;

    private MainHandler mHandler;
    private OpActionReceiver baseOpReceiver;

    private LoginFragment homePage;
    private VoiceHelper voiceHelper;
    private QueryKeyHelper cfg;

    private r6.b_2 initTask;
    private r6.b_2 showUpdateDialogTask;
    private r6.b_2 handleSpeechResultTask;
    private r6.b_2 initSpeechTask;
    private r6.b_2 handleExtraIntentTask;
    private View contentV;

    private String pendingStartTarget;
    private boolean pendingRestoreFromAutoLive;

    private String tKeyStr = "google", vodKey = "YOUR_VOD_KEY", vodApiKey = "YOUR_VOD_API_KEY";

    private boolean handlePermissionOver;

    /**
     * Any previous prompt task goes through e() and is dropped, so the field only refers to the
     * newest prompt.
     */
    public static void installUpdate(MainActivity activity, File file) {
        if (activity.showUpdateDialogTask != null) {
            activity.showUpdateDialogTask.e();
            activity.showUpdateDialogTask = null;
        }
        q6.d_2 source = q6.d_2.j(Boolean.TRUE).o(p6.b_2.a()).k(p6.b_2.a());
        w6.d_2 observer = new w6.d_2<>(new UpdatePrompt(activity, file), v6.a_2.e, v6.a_2.c);
        source.e(observer);
        activity.showUpdateDialogTask = observer;
    }

    /**
     * Same single-task rule as installUpdate: a new speech command replaces the task of the
     * previous one.
     */
    public static void handleSpeechResult(MainActivity activity, CmdDatas cmd) {
        if (activity.handleSpeechResultTask != null) {
            activity.handleSpeechResultTask.e();
            activity.handleSpeechResultTask = null;
        }

        activity.handleSpeechResultTask = q6.d_2.f(new CommandSubscriber(activity, cmd))
                .k(p6.b_2.a())
                .m();
    }

    private String keyStr = "YOUR_APP_KEY";
    private String confStr = "conf"; // 配置文件名

    private String comIdStr = "YOUR_APP_ID"; // 公司id

    /**
     * activity is cleared in execExDestroy, so broadcasts that arrive after that are ignored.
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
            String act = intent.getAction();
            // Registered only with the filter built in onStart, so the action is one of the listed
            // strings. A null action would make this String switch throw.
            switch (act) {
                case "action.op.search": { // 搜索电影
                    activity.changeFragmentAnim(new SearchFragment());
                    break;
                }
                case "action.op.live": { // 进入直播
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
                    activity.changeFragmentAnim(RecordFragment.newHistoryInstance());
                    break;
                }
                case "action.op.fav": {// 收藏
                    activity.changeFragmentAnim(RecordFragment.newFavInstance());
                    break;
                }
                case "action.op.back":{ // 返回上一个Fragment
                    activity.getSupportFragmentManager().X();
                    break;
                }
                case "action.op.exit": {
                    activity.execDestroy();
                    break;
                }
                // This is the last case, so the missing break changes nothing; a case added below
                // it would need one.
                case "action.op.handle.speech.result": {

                    MainActivity.handleSpeechResult(activity, intent.getParcelableExtra("extra.action.op.data"));
                }
            }
        }
    }

    /**
     * activity is cleared in execExDestroy; messages handled after that do nothing.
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
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.vod_activity_main);

        mHandler = new MainHandler(this);
        baseOpReceiver = new OpActionReceiver(this);
        isPermissionOK = new AtomicBoolean(false);

        cfg = new QueryKeyHelper();
        cfg.initialize();
        cfg.version = "1-1-33";
        cfg.debug = true;
        cfg.logTag = "Vod/Main";

        // Marked as starting under the manager's lock. startInitTask clears it only when both init
        // sources report true.
        PayManager payManager = ActManager.getInstance();
        synchronized (payManager) {
            AtomicBoolean starting = payManager.starting;
            if (starting != null) {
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
            if (!payManager.initialized) {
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

        // Native call; its boolean result is not used.
        init();

        contentV = findViewById(android.R.id.content);
        // Read before the first fragment is added, so launchPendingLive and restoreFromAutoLive
        // already see the pending state.
        readStartIntent(getIntent());

        for (View view = contentV; view != null; view = (View) view.getParent()) {
            view.setBackgroundResource(0);
        }

        homePage = new LoginFragment();
        changeFragment(homePage);
        // Added here and again in every onStart; execExStop removes it.
        ActManager.getInstance().addActListener(mOnActListener = new MainActListener(this));

        // 图片加载
        Context ctx = AppMain.ctx();
        ActManager glideActManager = ActManager.getInstance();
        v_2.a_2 builder = new v_2.a_2();
        builder.e(new MHttpDns(ctx));
        builder.d(10000L);
        builder.h(10000L);
        builder.j(10000L);
        builder.f(Collections.singletonList(w_2.HTTP_1_1));
        builder.f = false;
        builder.a(new HttpInterceptor());
        MGlideModule.httpClient = new v_2(builder);
        MGlideModule.actManager = glideActManager;
        MGlideModule.appContext = ctx == null ? null : ctx.getApplicationContext();
        PayManager glideManager = MGlideModule.actManager;
        if (glideManager != null) {
            glideManager.addActListener(new MGlideModule.GlideActListener());
        }

        // 延迟加载
        q6.d_2 loading = new z6.b_2<>(new DelayedLoader())
                .o(f7.a_2.c)
                .k(p6.b_2.a());
        q6.d_2 prepared = new z6.f_2<>(loading, new PrepareResultConsumer(), v6.a_2.d, v6.a_2.c);
        prepared.i(o -> {
                    Objects.toString(Thread.currentThread());

                    return new z6.b_2<>(new DelayedErrorHandler()).o(f7.a_2.c);
                })
                .k(p6.b_2.a())
                .e(new w6.d_2<>(new InitResultConsumer(), v6.a_2.e, v6.a_2.c));

        voiceHelper = new VoiceHelper(this, new VoiceCommandHandler(this));
    }

    /**
     * Any earlier task goes through e() before it is replaced, so at most one is held.
     */
    public void handleExtraIntent(Intent intent) {
        if (handleExtraIntentTask != null) {
            handleExtraIntentTask.e();
            handleExtraIntentTask = null;
        }

        q6.d_2 source = new z6.b_2<>(new EmptySource()).o(f7.a_2.b).k(p6.b_2.a());
        w6.d_2 observer = new w6.d_2<>(new NoOpConsumer(), v6.a_2.e, v6.a_2.c);
        source.e(observer);
        handleExtraIntentTask = observer;

    }

    /**
     * A target extra that is not the live/auto pair clears any pending target. Without the extra,
     * the pending target is kept. The restore flag is only set here and is never cleared here.
     */
    public final void readStartIntent(Intent intent) {
        if (intent == null) return;
        if (intent.hasExtra(EXTRA_START_TARGET)) {
            String startTarget = intent.getStringExtra(EXTRA_START_TARGET);
            String startSource = intent.getStringExtra(EXTRA_START_SOURCE);
            pendingStartTarget = START_TARGET_LIVE.equals(startTarget)
                    && START_SOURCE_HOMES702_AUTO.equals(startSource)
                    ? START_TARGET_LIVE
                    : null;
        }
        if (intent.getBooleanExtra(EXTRA_RETURN_FROM_AUTO_LIVE, false)) {
            pendingRestoreFromAutoLive = true;
        }
    }

    /**
     * Only ChalDetailFragment or HomeFragment consume the flag. For any other fragment, or null,
     * it stays pending for a later call.
     */
    public final void restoreFromAutoLive(BaseFragment fragment) {
        if (!pendingRestoreFromAutoLive || fragment == null) return;
        if (fragment instanceof ChalDetailFragment) {
            pendingRestoreFromAutoLive = false;
            ChalDetailFragment detail = (ChalDetailFragment) fragment;
            if (detail.kindGridView != null && detail.kindAdapter != null) {
                // 查找直播分类的位置
                int liveIndex = -1;
                for (int i = 0; i < detail.kindAdapter.c(); i++) {
                    if (((VodKind) detail.kindAdapter.a(i)).getContentLayoutType() == 4) {
                        liveIndex = i;
                        break;
                    }
                }
                if (liveIndex >= 0) {
                    detail.kindGridView.setSelectedPosition(liveIndex);
                    if (detail.kindSelector != null) {
                        detail.kindSelector.selectItem(detail.kindGridView, liveIndex);
                    }
                }
            }
            detail.focusLocked = false;
            detail.updateFocus();
        } else if (fragment instanceof HomeFragment) {
            pendingRestoreFromAutoLive = false;
            ((HomeFragment) fragment).restoreFromLive();
        }
    }

    /**
     * A container fragment that is not a BaseFragment is passed on as null, which
     * restoreFromAutoLive ignores.
     */
    public final void restoreCurrentFragment() {
        Fragment fragment = getSupportFragmentManager()
                .H(R.id.main_fragment_container);
        BaseFragment baseFragment = fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
        restoreFromAutoLive(baseFragment);
    }

    @Override
    public final void execExStop() {

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if onStart never ran.
        try {
            unregisterReceiver(baseOpReceiver);
        } catch (Exception ignored) {
        }

        ActManager.getInstance().delActListener(mOnActListener);

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void execExDestroy() {

        // Static singletons are cleared so that the next activity instance builds fresh ones.
        SubtitlePrefs.getInstance().prefs = null;
        SubtitlePrefs.instance = null;

        FutureHolder futureHolder = FutureHolder.getInstance();
        futureHolder.callback = null;
        Future loadFuture = futureHolder.loadFuture;
        if (loadFuture != null) {
            loadFuture.cancel(true);
            futureHolder.loadFuture = null;
        }
        FutureHolder.instance = null;

        FragmentNavigator navigator = FragmentNavigator.getInstance();
        try {
            if ((ArrayList) navigator.fragments != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Post-decrement: with stackCount 3, X() runs three times and stackCount ends at
                // -1.
                while (navigator.stackCount-- > 0) {
                    fragmentManager.X();
                }
                ((ArrayList) navigator.fragments).clear();
                navigator.fragments = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("FragmentObserver", "release err:" + e.getMessage());
        }
        FragmentNavigator.instance = null;

        MGlideModule.actManager = null;
        MGlideModule.appContext = null;
        MGlideModule.holder = null;
        MGlideModule.httpClient = null;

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
            SpeechRecognizer recognizer = voiceHelper.recognizer;
            if (recognizer != null) {
                recognizer.destroy();
                voiceHelper.recognizer = null;
            }
            voiceHelper.dismiss();
            voiceHelper = null;
        }

        // Unless the activity is being restarted, the process exits 500 ms later through
        // ExitAppConsumer.
        if (!isActRestarted()) {
            q6.d_2.j(Boolean.TRUE).h(500L, TimeUnit.MILLISECONDS)
                    .e(new w6.d_2<>(new ExitAppConsumer(), v6.a_2.e, v6.a_2.c));
        }
    }

    @Override
    public void onBackPressed() {
        // Falls back to the navigator's current fragment when getLastFragment returns null.
        BaseFragment fragment = getLastFragment();
        Objects.toString(fragment);

        if (fragment == null) {
            fragment = FragmentNavigator.getInstance().currentFragment();
        }
        Objects.toString(fragment);

        // execDestroy runs, and super.onBackPressed still runs after it, because this branch does
        // not return.
        if (fragment instanceof LoginFragment) {
            execDestroy();
        } else if (fragment instanceof MovieDetailsPage) {
            MovieDetailsPage fr = (MovieDetailsPage) fragment;

            // Only the topmost visible layer is handled, checked in the order popup, menu,
            // settings. If none is visible, default back handling runs.
            boolean handled = false;
            if (fr.popupLayout.getVisibility() == View.VISIBLE) {
                handled = true;
                Utils.sendMsg(fr.uiHandler, 0);
            } else if (fr.menuLayout.getVisibility() == View.VISIBLE) {
                handled = true;
                Utils.removeMsg(fr.uiHandler, 5);
                Utils.sendMsg(fr.uiHandler, 4);
            } else if (fr.settingContentLayout.getVisibility() == View.VISIBLE) {
                handled = true;
                // Both branches hide the view stored as the settings tag and clear the tag.
                // openedDirectly decides between sending 10 and going back to the settings list.
                if (fr.settingListLayout.getVisibility() == View.GONE) {

                    if (fr.openedDirectly) {
                        fr.openedDirectly = false;
                        View tagView = (View) fr.settingContentLayout.getTag();
                        fr.settingContentLayout.setTag(null);

                        if (tagView != null) {
                            tagView.setVisibility(View.GONE);
                        }
                        Utils.sendMsg(fr.uiHandler, 10);
                    } else {
                        View tagView = (View) fr.settingContentLayout.getTag();
                        fr.settingContentLayout.setTag(null);
                        if (tagView != null) {
                            tagView.setVisibility(View.GONE);
                        }
                        fr.settingListLayout.setVisibility(View.VISIBLE);
                        fr.titleView.setText(R.string.setting);
                        fr.settingListLayout.post(new MovieDetailsTask(fr, 0));
                    }
                } else {
                    Utils.sendMsg(fr.uiHandler, 10);
                }
            }
            if (handled) return;

        } else if (fragment instanceof ChalDetailFragment) {
            // Back on these pages shows the exit dialog and skips default handling.
            FragmentActivity act = ((ChalDetailFragment) fragment).d();
            new ExitDialog(act).show();
            return;
        } else if (fragment instanceof HomeFragment) {
            FragmentActivity act = ((HomeFragment) fragment).d();
            new ExitDialog(act).show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Objects.toString(perms);
        // Only a full grant sets the flag: with 2 of the 3 permissions granted, it stays false.
        if (perms != null && perms.size() == MainActivity.perms.length) {
            isPermissionOK.set(true);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Every denial starts a new request.
        requirePermissions();
    }

    /**
     * Called on each onStart and after each denial. Once all permissions have been granted here,
     * handlePermissionOver makes later calls return at once.
     */
    @c9.a_2(PERMISSIONS_CODE)
    public void requirePermissions() {
        isPermissionOK.get();

        if (handlePermissionOver) return;

        if (!b_2.a(this, perms)) {
            isPermissionOK.set(false);
            d9.d_2 helper = this instanceof AppCompatActivity
                    ? new d9.b_2((AppCompatActivity) this, 0)
                    : new d9.a_2(this);
            String positive = helper.b().getString(android.R.string.ok);
            String negative = helper.b().getString(android.R.string.cancel);
            String[] requested = perms.clone();
            if (!b_2.a(helper.b(), requested.clone())) {
                String[] pending = requested.clone();
                boolean showRationale = false;
                for (String perm : pending) {
                    if (helper.c(perm)) {
                        showRationale = true;
                        break;
                    }
                }
                if (showRationale) {
                    helper.d("", positive, negative, -1, PERMISSIONS_CODE, pending);
                    return;
                }
                helper.a(PERMISSIONS_CODE, pending);
                return;
            }
            // 已有全部权限时直接回调授权结果
            String[] granted = requested.clone();
            // Each result is 0, the value of PackageManager.PERMISSION_GRANTED.
            int[] results = new int[granted.length];
            for (int i = 0; i < granted.length; i++) {
                results[i] = 0;
            }
            b_2.b(PERMISSIONS_CODE, granted, results, helper.a);
            return;
        }

        // startInitTask has its own guard, so reaching this point twice still starts init only
        // once.
        isPermissionOK.set(true);
        startInitTask();
        handlePermissionOver = true;
    }

    /**
     * activity is cleared in execExDestroy. After that, onUpdate and onToken do nothing, while
     * onAct never reads it.
     */
    public static final class MainActListener extends OnSimpleActListener {

        public MainActivity activity;

        public MainActListener(MainActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void onAct(boolean success, String msg) {
            // Keeps at most one refresh task: the old future is cancelled and the old task is
            // detached from the manager before a new one is submitted.
            if (success) {
                ActManager actManager = ActManager.getInstance();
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
                // refreshTask is assigned before submit is called; refreshFuture is assigned only
                // after submit returns.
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
            // Only BaseFragment instances are told about the new token.
            List<Fragment> fragments = act.getSupportFragmentManager().M();

            for (Fragment fragment : fragments) {
                if (!(fragment instanceof BaseFragment)) {
                    continue;
                }
                ((BaseFragment) fragment).onTokenUpdated();
            }
        }
    }

    private MainActListener mOnActListener;

    @Override
    public final void onStart() {
        super.onStart();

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
        // Older versions take no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(baseOpReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(baseOpReceiver, filter);
        }

        //重新开始image加载
        synchronized (MGlideModule.class) {
            MGlideModule.paused = false;
            MGlideModule.resumeRequests();
        }

        SubtitlePrefs subtitlePrefs = SubtitlePrefs.getInstance();
        Context ctx = getApplicationContext();
        // Recreated when execExDestroy has cleared it. Mode 0 is MODE_PRIVATE.
        if (subtitlePrefs.prefs == null) {
            subtitlePrefs.prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_subtitles", 0);
        }

        FutureHolder futureHolder = FutureHolder.getInstance();
        Context appCtx = getApplicationContext();
        // Each start cancels the previous load and submits a new one.
        Future loadFuture = futureHolder.loadFuture;
        if (loadFuture != null) {
            loadFuture.cancel(true);
            futureHolder.loadFuture = null;
        }
        futureHolder.loadFuture = ActManager.getInstance().submit(new FutureHolder.LoadTask(futureHolder, appCtx));

        ActManager.getInstance().addActListener(mOnActListener);

        requirePermissions();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both checks run on every resume; each acts only when its pending state is set.
        checkPendingLaunch();
        restoreCurrentFragment();
    }

    public final void checkPendingLaunch() {
        Fragment fragment = getSupportFragmentManager().H(R.id.main_fragment_container);
        BaseFragment baseFragment = fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
        launchPendingLive(baseFragment);
    }

    /**
     * Covers the case where the home fragment becomes ready after onResume has already checked.
     */
    public void onHomePageReady(BaseFragment fragment) {
        launchPendingLive(fragment);
        restoreFromAutoLive(fragment);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * One-shot: the target is cleared before the launch, so later resumes do not start LivePage
     * again.
     */
    public final void launchPendingLive(BaseFragment fragment) {
        if (!START_TARGET_LIVE.equals(pendingStartTarget)) return;
        if (!(fragment instanceof ChalDetailFragment) && !(fragment instanceof HomeFragment)) return;
        pendingStartTarget = null;

        Runnable task = () -> {
            Intent intent = new Intent(MainActivity.this, LivePage.class);
            intent.putExtra(EXTRA_RETURN_FROM_AUTO_LIVE, true);
            startActivity(intent);
        };

        // Posting defers startActivity until the content view's queue runs. Without a content
        // view, it starts at once.
        if (contentV != null) {
            contentV.post(task);
        } else {
            task.run();
        }
    }

    /**
     * Runs at most once per activity instance, because initTask stays set afterwards.
     */
    public final void startInitTask() {
        Objects.toString(initTask);
        if (initTask != null) return;

        q6.d_2<Boolean> initSource = InitManager.getInstance().init();
        Objects.requireNonNull(ActManager.getInstance());
        q6.d_2 actSource = new z6.b_2<>(new InitSource(this)).o(f7.a_2.b);

        // 两个初始化结果都为 true 时才继续
        Objects.requireNonNull(initSource, "source1 is null");
        // Combines the init manager result and the InitSource result with AND. For example, true
        // and false gives false; then nothing below runs and starting stays set.
        v6.a_2.a_3 zipper = new v6.a_2.a_3<>(new BooleanAndCombiner());
        int bufferSize = q6.c_2.a;
        q6.g_2[] sources = {initSource, actSource};
        p7.b_2.z(bufferSize, "bufferSize");
        q6.d_2 zipped = new z6.s_2<>(sources, zipper, bufferSize);

        t6.c_2 onResult = new t6.c_2() {
            @Override
            public final void accept(Object o) {
                if ((Boolean) o) {
                    PayManager payManager = ActManager.getInstance();
                    synchronized (payManager) {
                        AtomicBoolean starting = payManager.starting;
                        if (starting != null) {
                            starting.set(false);
                        }
                    }
                    // When already logged in, onAct is called directly so the refresh task still
                    // starts.
                    if (!payManager.isLoggedIn()) {
                        payManager.login(AppMain.ctx(), false);
                    } else if (mOnActListener != null) {
                        mOnActListener.onAct(true, "");
                    }
                }
            }
        };
        w6.d_2 observer = new w6.d_2<>(onResult, v6.a_2.e, v6.a_2.c);
        zipped.e(observer);
        initTask = observer;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers empty arrays. That case is treated as granted, and init
        // starts.
        if (permissions.length <= 0) {
            isPermissionOK.set(true);
            startInitTask();
        }

        b_2.b(requestCode, permissions, grantResults, this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in line with the latest intent.
        setIntent(intent);
        readStartIntent(intent);
        checkPendingLaunch();
        restoreCurrentFragment();
        Objects.toString(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Objects.toString(event);
        // The search key toggles voice input, and key 217 is handled the same way. The event is
        // still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_SEARCH
            || keyCode == 217) {
            VoiceHelper voiceHelper = this.voiceHelper;
            // When the recognizer is unavailable, a toast is shown and the key is consumed.
            if (!voiceHelper.available) {
                Toast.makeText(this, "语音识别不可用", Toast.LENGTH_SHORT).show();
                return true;
            }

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
     * Implemented in the cherry library loaded above.
     */
    private native boolean init();

    private native void releaseApp();

}
