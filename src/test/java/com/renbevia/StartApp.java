package com.renbevia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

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
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.linklib.data.UsrInfo;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.ActServer;
import standin.LiveServer;
import standin.StandInServer;
import standin.VodDetailRoutes;
import standin.VodListRoutes;

/**
 * The start: Robolectric as the app's host. mvn -q test -Dtest=StartApp [-Dsteps=FILE]
 * [-Dextras=KEY=VALUE;...]. It starts the stand-in servers, grants the permissions the manifest
 * asks for, launches MainActivity from the launcher intent, then plays the steps in FILE (one a
 * line): key NAME, longkey NAME, text STRING, say TEXT (spoken to the voice key), broadcast ACTION,
 * open CLASS, behind, wait MS,
 * shot NAME (target/screens/NAME.png and NAME.txt: the activity's window, any dialog on top).
 * With no steps it takes one shot, "start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {
    private MainActivity activity;
    /** The app's activities as the system would stack them: MainActivity, then any page it starts. */
    private final List<Activity> stack = new ArrayList<>();
    private volatile boolean exited;

    @Test
    public void start() throws Exception {
        ActServer.register(StandInServer.start());
        LiveServer.register(StandInServer.start());
        VodListRoutes.register();
        VodDetailRoutes.register();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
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
        trapExit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(pkg, MainActivity.class.getName());
        for (String extra : System.getProperty("extras", "").split(";")) {
            String[] kv = extra.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].equals("true") || kv[1].equals("false")) launch.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                else launch.putExtra(kv[0], kv[1]);
            }
        }
        // a TV has no touch screen: focus shows, and the arrow keys move it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        stack.add(activity);
        shadowOf(getMainLooper()).idle();

        String file = System.getProperty("steps", "");
        List<String> steps = file.isEmpty() ? Collections.singletonList("shot start")
                : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        try {
            for (String line : steps) {
                if (exited) {
                    System.out.println("StartApp: the app exited; steps left: " + line);
                    break;
                }
                play(line.trim());
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    private void play(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) return;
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
                View focus = top().getWindow().getCurrentFocus();
                if (focus instanceof EditText) ((EditText) focus).append(arg);
                break;
            case "say":
                say(arg);
                break;
            case "broadcast":
                top().sendBroadcast(new Intent(arg).setPackage(activity.getPackageName()));
                break;
            case "open":
                open((Fragment) Class.forName(arg).getDeclaredConstructor().newInstance());
                break;
            case "behind":
                UsrInfo.Ins().setUsrTOKEN("held-by-start", System.currentTimeMillis() + 3600_000L);
                // the content login a token leads to (LoginTask): the server's kinds
                api.LoginService.getInstance().login(activity, 1);
                break;
            case "wait":
                run(Long.parseLong(arg));
                break;
            case "shot":
                shot(arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        shadowOf(getMainLooper()).idle();
        follow();
    }

    /** The SEARCH key, then the recogniser hears the text (Robolectric's recogniser is the host's). */
    private void say(String text) throws Exception {
        key("SEARCH", false);
        Field field = top().getClass().getDeclaredField("voiceHelper");
        field.setAccessible(true);
        ShadowSpeechRecognizer heard = Shadow.extract(((VoiceHelper) field.get(top())).recognizer);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        heard.triggerOnResults(results);
    }

    /** The top activity; finished ones leave the stack. */
    private Activity top() {
        while (stack.size() > 1 && stack.get(stack.size() - 1).isFinishing()) {
            stack.remove(stack.size() - 1);
        }
        return stack.get(stack.size() - 1);
    }

    /** Starts the app's own activity that the top one asked for (LivePage, PlaybackPage). */
    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return;
        Class<?> cls = Class.forName(next.getComponent().getClassName());
        if (!Activity.class.isAssignableFrom(cls)) return;
        stack.add(Robolectric.buildActivity((Class<? extends Activity>) cls, next).setup().get());
        shadowOf(getMainLooper()).idle();
    }

    private void key(String name, boolean longPress) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        long now = SystemClock.uptimeMillis();
        Activity activity = top();
        send(activity, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        if (longPress) {
            run(600);
            send(activity, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1,
                    0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        send(activity, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    /**
     * A key goes in as a device's does: to the window first, then, if nothing took an arrow key,
     * the window's own focus move (ViewRootImpl's focus navigation, which Robolectric leaves out).
     */
    private static void send(Activity activity, KeyEvent event) {
        boolean handled = activity.dispatchKeyEvent(event);
        int direction = 0;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            default: break;
        }
        if (!handled && direction != 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            View focused = activity.getWindow().getCurrentFocus();
            if (focused == null) {
                activity.getWindow().getDecorView().restoreDefaultFocus();
            } else {
                View next = focused.focusSearch(direction);
                if (next != null) next.requestFocus(direction);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Shows the fragment through the activity's own changeFragment. */
    private void open(Fragment fragment) throws Exception {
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
        View root = top().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bmp = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        List<View> roots = new ArrayList<>(Collections.singletonList(root));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View top = dialog.getWindow().getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.save();
            canvas.translate((1280 - top.getWidth()) / 2f, (720 - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
            roots.add(top);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        for (View view : roots) {
            collect(view, texts);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            texts.forEach(out::println);
        }
        System.out.println("StartApp: shot " + name + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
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
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                throw new SecurityException("the app exits with " + status);
            }
        });
    }
}
