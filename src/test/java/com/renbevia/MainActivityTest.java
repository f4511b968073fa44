/*
 * Robolectric tests drive MainActivity through its login flow, the exit on back, its
 * permission-gated init and its refusal texts. setUp points ActServer at a server and leaves
 * ActManager with just one listener, which counts refusals. tearDown clears the listeners again
 * and resets FragmentNavigator's static instance, so no test sees another's pages. Each test
 * launches the activity with a chosen set of granted permissions, then pumps the main looper while
 * background work runs, and checks which fragment fills the main container.
 */
package com.renbevia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import act.ActManager;
import app.home.LoginErrorAction;
import app.home.LoginErrorFragment;
import app.home.LoginFragment;

import com.linklib.listeners.OnSimpleActListener;
import com.timi.tv.s703.mkcp.R;

import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import nav.FragmentNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.ActServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * answer passes this array as the permissions of the result, so each results array lines up
     * with it position by position.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
    /**
     * Only failed answers are counted; the permission test uses the count to see how often the
     * init run reached a refusal.
     */
    private final AtomicInteger refusals = new AtomicInteger();
    /**
     * Kept so a test can drive the lifecycle (pause, stop, restart) of the activity its last
     * launch built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        ActServer.register(StandInServer.start());
        // pages of other tests' activities stay registered: only this test's pages hear the answer
        ActManager.getInstance().actListeners.clear();
        ActManager.getInstance().addActListener(new OnSimpleActListener() {
            @Override
            public void onAct(boolean ok, String message) {
                if (!ok) refusals.incrementAndGet();
            }
        });
    }

    @After
    public void tearDown() {
        ActManager.getInstance().actListeners.clear();
        FragmentNavigator.instance = null;
    }

    private MainActivity launch(String... granted) {
        // Only the listed permissions are granted, before setup runs create through resume; with
        // no arguments nothing is granted. The idle runs the posted work, so the first page is in
        // place on return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** Runs the main looper until the condition holds, background work going on meanwhile. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 25 ms of real time for the background threads, then moves the looper
        // clock by the same 25 ms; 200 passes give about 5 seconds before the assert below fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void loginPageThenRefusalShowsErrorPageWithDeviceAndPublicIp() throws Exception {
        // The latch holds the server's answer until the login page has been checked, so the error
        // page cannot replace it too early.
        CountDownLatch answer = new CountDownLatch(1);
        StandInServer.start().handle("/api/path/act", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException ignored) {
            }
            // Once released, the request goes to ActServer's own handling.
            ActServer.act(exchange);
        });
        MainActivity activity = launch(PERMS);
        LoginFragment login = (LoginFragment) page(activity);
        assertTrue(login.versionText.getText().toString().startsWith("Version"));
        assertTrue(login.qrImage.getDrawable() != null);
        assertTrue(login.loadingView.getDrawable() instanceof AnimationDrawable);
        // The account text is filled in by background work, unlike the version, QR and loading
        // views checked just above, hence the wait.
        until(() -> login.macText.getText().toString().startsWith("Account: "));

        answer.countDown();
        until(() -> page(activity) instanceof LoginErrorFragment);
        LoginErrorFragment error = (LoginErrorFragment) page(activity);
        String unauthorised = activity.getString(R.string.unauthorized_tips);
        // The format takes the unauthorized_tips text and the code 10016 of the server's refusal.
        assertEquals(activity.getString(R.string.login_err_fmt, unauthorised, 10016), error.errorText.getText().toString());
        for (int id : new int[]{R.id.device_time, R.id.device_app, R.id.device_mac, R.id.device_dev, R.id.device_sw}) {
            assertTrue(((TextView) error.getView().findViewById(id)).getText().length() > 0);
        }
        // The IP line is filled in later than the device fields, so it is waited for.
        until(() -> error.deviceIpText.getText().toString().equals("127.0.0.1 Loopback This machine Local"));
        // The negative button closes the update prompt that is up by now.
        MainActivityOpsTest.updatePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    @SuppressWarnings("removal")
    public void backOnLoginPageExits() throws Exception {
        MainActivity activity = launch();
        AtomicInteger exitStatus = new AtomicInteger(-1);
        // Turns System.exit into a recorded status and a SecurityException, so the test JVM lives
        // on; every other permission check passes.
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
        // Errors RxJava cannot deliver, such as the trapped exit's exception thrown inside a
        // stream, are dropped.
        RxJavaPlugins.setErrorHandler(e -> { });
        try {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Exit status 0 is expected.
            until(() -> exitStatus.get() == 0);
        } finally {
            // Restored in finally, even when the wait fails, so later tests get the normal exit
            // and RxJava error handling.
            System.setSecurityManager(null);
            RxJavaPlugins.reset();
        }
    }

    /** The answer to the pending permission request, as Activity.dispatchRequestPermissionsResult gives it. */
    private static void answer(MainActivity activity, int... results) {
        // The activity will not start a new permission request while this private flag is set;
        // clearing it, as the platform's dispatch does, lets it ask again. Results use 0 for
        // granted and -1 for denied.
        ReflectionHelpers.setField(android.app.Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(10086, PERMS, results);
    }

    @Test
    public void initWaitsForAllPermissionsAndRunsOncePerActivity() throws Exception {
        // RECORD_AUDIO is left out, so init must wait for it.
        MainActivity activity = launch(PERMS[0], PERMS[1]);
        Object request = shadowOf(activity).getLastRequestedPermission();
        // a denial for good (no rationale to show) is not asked again at once
        answer(activity, 0, 0, -1);
        // An identity comparison: the same object means no new request was started after the
        // denial.
        assertTrue(request == shadowOf(activity).getLastRequestedPermission());
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        // Half a second with the looper idled and still no refusal shows that init did not run
        // while a permission was missing.
        assertEquals(0, refusals.get());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // All granted now: init runs once and its refusal is counted once.
        answer(activity, 0, 0, 0);
        until(() -> refusals.get() == 1);
        MainActivityOpsTest.updatePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Neither a direct startInitTask nor a full restart may run init a second time, so the
        // count must stay at 1.
        activity.startInitTask();
        controller.pause().stop().restart().start().resume();
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, refusals.get());
    }

    @Test
    public void loginPageListensOnceAfterARestart() {
        launch();
        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        // Exactly one ActEventListener after a stop and restart: the page's listener is neither
        // lost nor added twice.
        assertEquals(1, ActManager.getInstance().actListeners.stream()
                .filter(l -> l instanceof LoginFragment.ActEventListener).count());
    }

    @Test
    public void refusalCodeGivesItsText() {
        MainActivity activity = launch();
        LoginFragment login = (LoginFragment) page(activity);
        // The auth info is set directly and LoginErrorAction runs with false, with no server round
        // trip.
        ActManager.getAuthInfo().code = 10016;
        ActManager.getAuthInfo().message = "from server";
        new LoginErrorAction(login, "").accept(false);
        shadowOf(getMainLooper()).idle();
        String unauthorised = activity.getString(R.string.unauthorized_tips);
        // With code 10016 the text is unauthorized_tips, whatever the server's message says.
        assertEquals(activity.getString(R.string.login_err_fmt, unauthorised, 10016),
                ((LoginErrorFragment) page(activity)).errorMessage);

        // With code 10001, "from server", still set from above, goes into the format.
        ActManager.getAuthInfo().code = 10001;
        new LoginErrorAction(login, "").accept(false);
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.login_err_fmt, "from server", 10001),
                ((LoginErrorFragment) page(activity)).errorMessage);
    }
}
