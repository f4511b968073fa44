/*
 * Runs the whole app inside Robolectric for scripted sessions. start sets up servers, permissions
 * and a speech recogniser service, installs an exit trap, launches MainActivity and passes each
 * step line to play. After every step, play idles the looper and follow turns each activity start
 * the app asked for into a controller on the stack. top, windows and keyWindow therefore always
 * work on what a device would be showing. Keys reach the topmost focusable window through send,
 * which adds the arrow-key focus move. A shot draws those windows into a 1280x720 bitmap and
 * writes out their visible texts.
 */
package com.renbevia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import java.lang.reflect.Field;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import voice.VoiceHelper;
import android.app.Activity;
import androidx.test.platform.app.InstrumentationRegistry;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.Gravity;
import android.widget.Toast;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;

import act.ActManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.ActServer;
import standin.LiveServer;
import standin.StandInServer;
import standin.VodDetailRoutes;
import standin.VodListRoutes;

/**
 * The start: Robolectric as the app's host. mvn -q test -Dtest=StartApp [-Dsteps=FILE]
 * [-Dextras=KEY=VALUE;...] [-Dcontent=off]. It starts the stand-in servers, grants the permissions the manifest
 * asks for, launches MainActivity from the launcher intent, then plays the steps in FILE (one a
 * line): key NAME, longkey NAME, text STRING, say TEXT (spoken to the voice key), broadcast ACTION,
 * open CLASS, behind [unpaid], wait MS,
 * shot NAME (target/screens/NAME.png and NAME.txt: the activity's window, the dialogs and pop-ups
 * shown over it, a toast shown since the last shot). Keys go to the topmost dialog or pop-up that takes focus.
 * With no steps it takes one shot, "start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {
    /**
     * open calls changeFragment on this activity and broadcasts use its package, even while
     * another page is on top.
     */
    private MainActivity activity;
    /** The app's activities as the system would stack them: MainActivity, then any page it starts. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Set in checkExit on whatever thread calls System.exit, hence volatile; the step loop and run
     * stop once it is true.
     */
    private volatile boolean exited;
    /**
     * ShadowToast's shown count as of the last shot that reported a toast; a shot reports the
     * latest toast only when the count has grown past it.
     */
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        ActServer.register(StandInServer.start());
        LiveServer.register(StandInServer.start());
        // -Dcontent=off leaves the content server's routes out: behind then ends in the failed
        // content login, where the login page offers the recharge card
        if (!"off".equals(System.getProperty("content"))) {
            // Only these route registrations depend on the content property; the act and live
            // servers above are always registered.
            VodListRoutes.register();
            VodDetailRoutes.register();
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // requestedPermissions is null when the manifest asks for none, hence the empty array
        // below; everything is granted before launch, so no permission request waits on an answer.
        String[] asked = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked == null ? new String[0] : asked);
        // the device's speech recogniser service, which SpeechRecognizer looks for
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.serviceInfo = new ServiceInfo();
        recogniser.serviceInfo.packageName = "com.example.recogniser";
        recogniser.serviceInfo.name = "com.example.recogniser.Service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recogniser);
        // Installed before the launch, so an exit during startup is caught as well.
        trapExit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(pkg, MainActivity.class.getName());
        // Entries split on ";" and then at the first "=": "a=1;b=true;c;k=x=y" gives string a "1",
        // boolean b true, string k "x=y", and nothing for c. With no property the single empty
        // entry is skipped.
        for (String extra : System.getProperty("extras", "").split(";")) {
            String[] kv = extra.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].equals("true") || kv[1].equals("false")) launch.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                else launch.putExtra(kv[0], kv[1]);
            }
        }
        // a TV has no touch screen: focus shows, and the arrow keys move it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // setup runs create through resume; this controller stays the bottom of the stack.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = main.get();
        stack.add(main);
        shadowOf(getMainLooper()).idle();

        String file = System.getProperty("steps", "");
        // With no steps file there is one step, "shot start"; otherwise every line of the file is
        // a step.
        List<String> steps = file.isEmpty() ? Collections.singletonList("shot start")
                : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        try {
            for (String line : steps) {
                if (exited) {
                    // Only the first step left is printed before the loop stops.
                    System.out.println("StartApp: the app exited; steps left: " + line);
                    break;
                }
                play(line.trim());
            }
        } finally {
            // Cleared even when a step throws, so the JVM can exit normally afterwards.
            System.setSecurityManager(null);
        }
    }

    private void play(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) return;
        // Split at the first space: "text hello world" gives step "text" and arg "hello world"; a
        // bare word gets an empty arg.
        String[] step = line.split(" ", 2);
        String arg = step.length > 1 ? step[1] : "";
        switch (step[0]) {
            case "key":
                key(arg, false);
                break;
            case "longkey":
                key(arg, true);
                break;
            case "text":
                // Robolectric's Activity.getCurrentFocus() answers null; the window knows the focus
                View focus = keyWindow().findFocus();
                if (focus instanceof EditText) ((EditText) focus).append(arg);
                break;
            case "say":
                say(arg);
                break;
            case "broadcast":
                // Sent from the top activity and held to the app's own package.
                top().sendBroadcast(new Intent(arg).setPackage(activity.getPackageName()));
                break;
            case "open":
                // The class must be a Fragment with an accessible no-argument constructor, or the
                // run ends with an exception.
                open((Fragment) Class.forName(arg).getDeclaredConstructor().newInstance());
                break;
            case "behind":
                // "behind unpaid": a grant whose account must pay (the recharge card's try)
                UsrInfo.Ins().setUsrTOKEN("held-by-start", System.currentTimeMillis() + 3600_000L);
                UsrInfo.Ins().setNeedPay(arg.equals("unpaid"));
                // then, as the SDK does after a grant, the act listeners hear of the token: the login
                // page's own chain logs in to the content and shows the page the view mode picks
                ActManager.get().submit(() -> {
                    // The loop runs as a task given to ActManager.get().submit, not on the step's
                    // thread.
                    for (OnSimpleActListener listener : ActManager.get().actListeners) listener.onToken();
                });
                break;
            case "wait":
                run(Long.parseLong(arg));
                break;
            case "shot":
                shot(arg);
                break;
            default:
                // An unknown step ends the whole run; start's finally still clears the exit trap.
                throw new IllegalArgumentException("unknown step: " + line);
        }
        // The idle and then follow make sure the next step sees any page this step started.
        shadowOf(getMainLooper()).idle();
        follow();
    }

    /** The SEARCH key, then the recogniser hears the text (Robolectric's recogniser is the host's). */
    private void say(String text) throws Exception {
        // The voice key first, so the activity sets its recogniser listening before the result
        // arrives.
        key("SEARCH", false);
        // getDeclaredField looks only at the top activity's own class, so that class itself must
        // declare voiceHelper or the step throws NoSuchFieldException.
        Field field = top().getClass().getDeclaredField("voiceHelper");
        field.setAccessible(true);
        ShadowSpeechRecognizer heard = Shadow.extract(((VoiceHelper) field.get(top())).recognizer);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        // Hands the recogniser's listener a one-item result list holding the text, as if it had
        // been heard.
        heard.triggerOnResults(results);
    }

    /** The top activity; finished ones leave the stack, and the one below comes back as on a device. */
    private Activity top() {
        // The bottom entry is never popped. Each finished page leaves as on a device: it pauses,
        // the one below restarts and resumes, then it stops and is destroyed; the loop handles
        // several finished pages in a row.
        while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            gone.pause();
            stack.get(stack.size() - 1).restart().resume();
            gone.stop().destroy();
        }
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Starts the app's own activities that were asked for (LivePage, PlaybackPage) over the top one,
     * which is paused and stopped. One that is already in the stack and is singleTask or asked
     * for with CLEAR_TOP (LivePage's return to MainActivity) is brought back as the system does:
     * the pages above it finish and it gets onNewIntent. Another app's activity is only recorded.
     */
    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        Intent next;
        // Every start recorded since the last call is taken in turn, with the looper idled after
        // each.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent has no activity here to start, so it is only printed.
            if (next.getComponent() == null) {
                System.out.println("StartApp: the system is asked for " + next.getAction() + " " + next.getData() + " " + next.getType());
                continue;
            }
            Class<?> cls;
            try {
                cls = Class.forName(next.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                System.out.println("StartApp: another app is asked for: " + next);
                continue;
            }
            // A component class that is not an Activity is skipped.
            if (!Activity.class.isAssignableFrom(cls)) continue;
            int at = stack.size() - 1;
            while (at >= 0 && stack.get(at).get().getClass() != cls) at--;
            boolean singleTask = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(next.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
            // Without singleTask or CLEAR_TOP, or with no instance on the stack, a new instance is
            // pushed even if one exists further down.
            if (at >= 0 && (singleTask || (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                // subList is a view of the stack, so the pages above are copied before that view
                // is cleared.
                List<ActivityController<? extends Activity>> above = new ArrayList<>(stack.subList(at + 1, stack.size()));
                stack.subList(at + 1, stack.size()).clear();
                above.forEach(page -> page.get().finish());
                // Already on top: it only pauses, takes the intent and resumes.
                if (above.isEmpty()) {
                    stack.get(at).pause().newIntent(next).resume();
                } else {
                    // the intent comes between its onStart and onResume; the page that was on top stops after
                    above.get(above.size() - 1).pause();
                    stack.get(at).restart().newIntent(next).resume();
                    above.get(above.size() - 1).stop();
                    above.forEach(ActivityController::destroy);
                }
            } else {
                // top first pops any finished pages, so the new page goes over the one really
                // showing.
                top();
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.pause();
                stack.add(Robolectric.buildActivity((Class<? extends Activity>) cls, next).setup());
                // The page below stops only after the new one has resumed, in a device's order.
                below.stop();
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The top activity's window, then the dialogs and pop-ups shown over it, bottom first. */
    private List<View> windows() {
        View decor = top().getWindow().getDecorView();
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> shown = new ArrayList<>(Collections.singletonList(decor));
        // All root views in the order they were added; only those after this activity's decor are
        // over it, and hidden ones are dropped. When the decor is not in the list, the sublist is
        // empty and only the decor is returned.
        for (View view : all.subList(all.contains(decor) ? all.indexOf(decor) + 1 : all.size(), all.size())) {
            if (view != decor && view.isShown()) shown.add(view);
        }
        return shown;
    }

    /** The window that keys go to: the topmost one that takes focus. */
    private View keyWindow() {
        List<View> windows = windows();
        // Checks from the top down to index 1; a pop-up flagged FLAG_NOT_FOCUSABLE is passed over,
        // and the activity's window is the fallback.
        for (int i = windows.size() - 1; i > 0; i--) {
            ViewGroup.LayoutParams lp = windows.get(i).getLayoutParams();
            if (lp instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return windows.get(i);
            }
        }
        return windows.get(0);
    }

    private void key(String name, boolean longPress) {
        // The name is the constant without its prefix, such as DPAD_DOWN for KEYCODE_DPAD_DOWN.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        long now = SystemClock.uptimeMillis();
        // Chosen once, so the down and up of one press go to the same window.
        View window = keyWindow();
        send(window, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        if (longPress) {
            // After 600 ms, a repeat down with repeat count 1, FLAG_LONG_PRESS and the first
            // down's time follows, as the system sends for a held key.
            run(600);
            send(window, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1,
                    0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        // a window that lost the focus meanwhile (a dialog the key opened) gets the up cancelled
        int flags = keyWindow() == window ? 0 : KeyEvent.FLAG_CANCELED;
        send(window, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0, 0, 0, flags));
    }

    /**
     * A key goes in as a device's does: to the window first (an activity's or a dialog's window
     * hands it to the activity or dialog, a pop-up's to its content), then, if nothing took an
     * arrow key, the window's own focus move (ViewRootImpl's focus navigation, which Robolectric
     * leaves out).
     */
    private static void send(View window, KeyEvent event) {
        boolean handled = window.dispatchKeyEvent(event);
        int direction = 0;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            default: break;
        }
        // Only an unhandled arrow down moves the focus; ups never do.
        if (!handled && direction != 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Robolectric's Activity.getCurrentFocus() answers null; the window knows the focus
            View focused = window.findFocus();
            if (focused == null) {
                // With nothing focused, the first arrow press gives the window's default view the
                // focus instead of moving it.
                window.restoreDefaultFocus();
            } else {
                View next = focused.focusSearch(direction);
                // A null search result means there is no view that way, and the focus stays put.
                if (next != null) next.requestFocus(direction);
            }
        }
        // Work posted while handling the event runs before the next event is sent.
        shadowOf(getMainLooper()).idle();
    }

    /** Shows the fragment through the activity's own changeFragment. */
    private void open(Fragment fragment) throws Exception {
        // getMethods covers public methods only, inherited ones included; the first changeFragment
        // with one parameter the fragment fits is called.
        for (Method m : activity.getClass().getMethods()) {
            if (m.getName().equals("changeFragment") && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isInstance(fragment)) {
                m.invoke(activity, fragment);
                return;
            }
        }
        throw new IllegalArgumentException("not a page: " + fragment.getClass().getName());
    }

    /** The main looper runs for ms while background threads go on in real time. */
    private void run(long ms) {
        // Time runs in 50 ms slices, so it rounds up: a wait of 120 runs slices at 0, 50 and 100,
        // 150 ms in all. It ends early when the app exits or the thread is interrupted.
        for (long t = 0; t < ms && !exited; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void shot(String name) throws Exception {
        List<View> roots = windows();
        View root = roots.get(0);
        // 1280x720 pixels match the 1280dp by 720dp mdpi qualifiers in @Config, where one dp is
        // one pixel.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bmp = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        // the dialogs and pop-ups over it, where their window's size and gravity put them
        for (View top : roots.subList(1, roots.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) top.getLayoutParams();
            top.measure(spec(lp.width, 1280), spec(lp.height, 720));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            Rect place = new Rect();
            Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, top.getWidth(), top.getHeight(),
                    new Rect(0, 0, 1280, 720), lp.x, lp.y, place);
            canvas.save();
            canvas.translate(place.left, place.top);
            top.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        // Relative to the working directory; a shot with the same name overwrites the earlier
        // files.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value plays no part.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        // Texts come window by window, bottom first, each window's views depth first.
        for (View view : roots) {
            collect(view, texts);
        }
        // a toast shown since the last shot
        Toast toast = ShadowToast.getLatestToast();
        // Only the latest toast is reported, and only if a toast was shown since the last
        // reporting shot; earlier toasts in between are not listed.
        if (toast != null && ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            List<String> said = new ArrayList<>();
            // A toast with its own view gives the texts in that view; otherwise its plain text is
            // used.
            if (toast.getView() != null) collect(toast.getView(), said);
            else said.add(ShadowToast.getTextOfLatestToast());
            texts.add("toast: " + String.join(" ", said));
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            texts.forEach(out::println);
        }
        System.out.println("StartApp: shot " + name + " " + texts);
    }

    private static int spec(int size, int screen) {
        // MATCH_PARENT gives exactly the screen; a positive size gives exactly that size, capped
        // at the screen (1500 on 1280 gives 1280); WRAP_CONTENT or 0 gives at most the screen.
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY)
                : size > 0 ? View.MeasureSpec.makeMeasureSpec(Math.min(size, screen), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST);
    }

    private static void collect(View view, List<String> texts) {
        // a toast's view is in no window here
        if (view.isAttachedToWindow() ? !view.isShown() || !view.getGlobalVisibleRect(new Rect())
                : view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; buttons and edit fields are TextViews too, so their texts
        // count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The app ends its process with System.exit; the start records it and stops the steps. */
    @SuppressWarnings("removal")
    private void trapExit() {
        // Every other check passes, so only exits are affected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The flag is set before the throw, so the step loop stops whatever the exiting
                // code does with the exception.
                exited = true;
                throw new SecurityException("the app exits with " + status);
            }
        });
    }
}
