package com.renbevia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import act.ActManager;
import app.home.ChalDetailFragment;
import app.home.FavHistoryFragment;
import app.home.LoginErrorFragment;
import app.home.LoginEventHandler;
import app.home.LoginFragment;
import app.home.SearchFragment;
import app.home.VoiceResultFragment;
import base.BaseFragment;
import home.HomeFragment;
import home.HomeFragmentTest;
import nav.FragmentNavigator;

import com.linklib.data.UsrInfo;
import com.models.live.LivePage;
import com.models.playback.PlaybackPage;
import com.timi.tv.s703.mkcp.R;
import com.voiceprj.datas.CmdDatas;
import com.vod.db.datas.VodKind;

import io.reactivex.plugins.RxJavaPlugins;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ActServer;
import standin.StandInServer;

/** The broadcasts, the auto-live start, back and exit, the update prompt and the recharge card. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityOpsTest {
    /**
     * -1 until an exit is trapped, and then the status passed to exit.
     */
    private final AtomicInteger exitStatus = new AtomicInteger(-1);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first test's data dir; each test has a dir of its own
        java.lang.reflect.Field providerRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a static field, so it is read with a null instance before the map is cleared.
        providerRoots.setAccessible(true);
        ((java.util.Map<?, ?>) providerRoots.get(null)).clear();
        HomeFragmentTest.loadKinds();
        ActServer.register(StandInServer.start());
        // Activation listeners left by an earlier test are removed so they do not react in this
        // one.
        ActManager.getInstance().actListeners.clear();
    }

    @After
    @SuppressWarnings("removal")
    public void tearDown() throws Exception {
        ActServer.register(StandInServer.start());
        // Removes the manager trapExit installed, if any, so later code can exit normally.
        if (System.getSecurityManager() != null) System.setSecurityManager(null);
        RxJavaPlugins.reset();
        // Resets the pay flag that the recharge tests set.
        UsrInfo.Ins().setNeedPay(false);
        ActManager.getInstance().actListeners.clear();
        FragmentNavigator.instance = null;
    }

    private MainActivity launch(Intent intent) {
        // Keeps the controller and activity in fields for the helpers and for later lifecycle
        // calls.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return activity = controller.get();
    }

    private Fragment page() {
        return HomeFragmentTest.page(activity);
    }

    /** What LoginEventHandler does once a token has come: the home page goes in and is ready. */
    private <T extends BaseFragment> T behind(T home) throws InterruptedException {
        // The handler is given the home page as the result, standing in for a token arriving. The
        // wait lasts until that page is current and has its view.
        new LoginEventHandler((LoginFragment) page(), 0).accept(home);
        HomeFragmentTest.until(() -> page() == home && home.rootView != null);
        return home;
    }

    private void broadcast(String action, Intent intent) {
        // The action is set on the intent before sending, and idling delivers the broadcast on the
        // main looper.
        activity.sendBroadcast(intent.setAction(action));
        shadowOf(getMainLooper()).idle();
    }

    /** The next activity the app started, leaving out the permission requests. */
    private Intent nextStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A start with neither a component nor data, as the permission requests are here, is
        // skipped. The install intent has data, so it is kept.
        while (next != null && next.getComponent() == null && next.getData() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @SuppressWarnings("removal")
    private void trapExit() {
        // Every permission check passes. An exit records its status and throws instead, so the JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus.set(status);
                throw new SecurityException("exit trapped");
            }
        });
        // Errors Rx cannot deliver, such as that exception raised on an Rx thread, are dropped
        // instead of going to its default handler.
        RxJavaPlugins.setErrorHandler(e -> { });
    }

    @Test
    public void eachBroadcastDoesItsJob() throws Exception {
        launch(new Intent());
        broadcast("action.op.search", new Intent());
        assertTrue(page() instanceof SearchFragment);
        broadcast("action.op.history", new Intent());
        // History opens the page with tab 1 and favourites with tab 2. back returns to the tab 1
        // page.
        assertEquals(1, ((FavHistoryFragment) page()).tabType);
        broadcast("action.op.fav", new Intent());
        assertEquals(2, ((FavHistoryFragment) page()).tabType);
        broadcast("action.op.back", new Intent());
        assertEquals(1, ((FavHistoryFragment) page()).tabType);

        ArrayList<CmdDatas> data = new ArrayList<>(List.of(new CmdDatas(2, "live")));
        broadcast("action.op.live", new Intent().putParcelableArrayListExtra("extra.action.op.data", data));
        Intent live = nextStarted();
        assertEquals(LivePage.class.getName(), live.getComponent().getClassName());
        // The live broadcast's list of CmdDatas is passed on in the LivePage start.
        assertEquals(1, live.getParcelableArrayListExtra("extra.action.op.data").size());
        broadcast("action.op.playback", new Intent());
        assertEquals(PlaybackPage.class.getName(), nextStarted().getComponent().getClassName());

        broadcast("action.op.handle.speech.result",
                new Intent().putExtra("extra.action.op.data", new CmdDatas(1, "abc")));
        // The speech result opens the voice page asynchronously, carrying the keyword.
        HomeFragmentTest.until(() -> page() instanceof VoiceResultFragment);
        assertEquals("abc", ((VoiceResultFragment) page()).keyword.get());

        trapExit();
        broadcast("action.op.exit", new Intent());
        // The exit broadcast exits with status 0.
        HomeFragmentTest.until(() -> exitStatus.get() == 0);
    }

    private static Intent start(String target, String source) {
        return new Intent().putExtra(MainActivity.EXTRA_START_TARGET, target)
                .putExtra(MainActivity.EXTRA_START_SOURCE, source);
    }

    @Test
    public void autoLiveStartsOnceHomeIsReadyAndReturnRestores() throws Exception {
        launch(start("live", "homes702_auto"));
        // A pending auto-live does not start before a home page is ready.
        assertNull(nextStarted());
        ChalDetailFragment home = behind(new ChalDetailFragment());
        HomeFragmentTest.until(() -> home.kindAdapter.size() > 0);
        // Once the home page's kinds have loaded, the live start goes out and carries the return
        // flag.
        Intent live = nextStarted();
        assertEquals(LivePage.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra(MainActivity.EXTRA_RETURN_FROM_AUTO_LIVE, false));
        // Pausing and resuming do not start it a second time, and the kind selection stays at 0.
        controller.pause().resume();
        assertNull(nextStarted());
        assertEquals(0, home.kindGridView.getSelectedPosition());

        controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_RETURN_FROM_AUTO_LIVE, true));
        shadowOf(getMainLooper()).idle();
        int selected = home.kindGridView.getSelectedPosition();
        // Returning from auto-live selects the kind whose content layout type is 4.
        assertEquals(4, ((VodKind) home.kindAdapter.get(selected)).getContentLayoutType());
    }

    @Test
    public void otherStartExtrasClearThePendingLive() throws Exception {
        launch(start("live", "homes702_auto"));
        // A later start for vod replaces the pending live, so a home page that becomes ready
        // starts nothing.
        controller.newIntent(start("vod", "homes702_auto"));
        behind(new HomeFragment());
        shadowOf(getMainLooper()).idle();
        assertNull(nextStarted());

        // With the source launcher, a live target starts nothing.
        launch(start("live", "launcher"));
        behind(new HomeFragment());
        shadowOf(getMainLooper()).idle();
        assertNull(nextStarted());
    }

    @Test
    public void returnFromLiveFocusesTheLiveTileOnHome() throws Exception {
        launch(new Intent());
        HomeFragment home = behind(new HomeFragment());
        // Clearing anchorView and focusing another tile means that focus on liveItem can only come
        // from the return.
        home.anchorView = null;
        home.secondRowItems[0].requestFocus();
        assertFalse(home.liveItem.isFocused());
        controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_RETURN_FROM_AUTO_LIVE, true));
        shadowOf(getMainLooper()).idle();
        assertTrue(home.liveItem.isFocused());
    }

    @Test
    public void backOnHomeAsksBeforeExiting() throws Exception {
        launch(new Intent());
        behind(new HomeFragment());
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog and keeps the home page; the positive one exits
        // with 0.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(page() instanceof HomeFragment);

        trapExit();
        activity.onBackPressed();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        HomeFragmentTest.until(() -> exitStatus.get() == 0);
    }

    /** The update prompt that the login's update check brings (stubs/data/update.json offers a newer build). */
    static AlertDialog updatePrompt() throws InterruptedException {
        // Waits until a dialog exists and is showing.
        HomeFragmentTest.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void updatePromptFromTheStartInstallsThroughTheFileProviderOrCloses() throws Exception {
        // The three permissions are granted before launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        launch(new Intent());
        AlertDialog dialog = updatePrompt();
        assertEquals(activity.getString(R.string.update_or_not), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());

        // A new activity shows the prompt again after the first one was declined.
        controller.pause().stop();
        launch(new Intent());
        AlertDialog again = updatePrompt();
        click(again, DialogInterface.BUTTON_POSITIVE);
        Intent install = nextStarted();
        // The install is a VIEW of an APK whose URI is under the app's file-provider authority.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.timi.tv.s703.mkcp.fileprovider", install.getData().getAuthority());
        assertFalse(again.isShowing());
    }

    /** Fills the card fields on the login page and presses recharge. */
    private LoginFragment recharge(String code, String passwd) {
        LoginFragment login = (LoginFragment) page();
        // The handler with 1 and an error shows the error layout with the card fields.
        new LoginEventHandler(login, 1).accept(new Exception("no token"));
        assertEquals(View.VISIBLE, login.errorLogLayout.getVisibility());
        login.codeEdit.setText(code);
        login.passwdEdit.setText(passwd);
        login.rechargeButton.performClick();
        return login;
    }

    @Test
    public void unpaidCardShowsTheErrorAndAnEmptyFieldDoesNothing() throws Exception {
        AtomicInteger pays = new AtomicInteger();
        // Counts pay requests before forwarding each to ActServer.pay.
        StandInServer.start().handle("/api/path/pay", exchange -> {
            pays.incrementAndGet();
            ActServer.pay(exchange);
        });
        launch(new Intent());
        UsrInfo.Ins().setNeedPay(true);
        // With an empty password, 300 ms of real time and an idle loop pass without any pay
        // request.
        LoginFragment login = recharge("1234", "");
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pays.get());

        recharge("1234", "5678");
        // A full card shows the paying text, then leads to the login error page after exactly one
        // request.
        assertEquals(activity.getString(R.string.paying), login.codeText.getText().toString());
        HomeFragmentTest.until(() -> page() instanceof LoginErrorFragment);
        assertEquals(1, pays.get());
    }

    @Test
    public void paidCardAsksForTheActivationAgain() throws Exception {
        AtomicInteger acts = new AtomicInteger();
        StandInServer server = StandInServer.start();
        // the test's own answer: this card is paid
        server.handle("/api/path/pay", exchange -> StandInServer.reply(exchange, 200, "application/json",
                "{\"paid\":true}".getBytes(StandardCharsets.UTF_8)));
        // Counts activation requests before passing each to ActServer.act.
        server.handle("/api/path/act", exchange -> {
            acts.incrementAndGet();
            ActServer.act(exchange);
        });
        launch(new Intent());
        UsrInfo.Ins().setNeedPay(true);
        recharge("1234", "5678");
        // A paid card triggers one new activation, then the login error page. The update prompt
        // that comes with the login is dismissed.
        HomeFragmentTest.until(() -> acts.get() == 1);
        HomeFragmentTest.until(() -> page() instanceof LoginErrorFragment);
        click(updatePrompt(), DialogInterface.BUTTON_NEGATIVE);
    }
}
