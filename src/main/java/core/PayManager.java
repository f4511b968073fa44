/*
 * Runs device activation against the licence server on a thread pool and reports each result to
 * registered listeners. login posts the MAC and model to "act", records the code and message in
 * authInfo, and on success stores the token, expiry, user id and needPay in UsrInfo. It then sets
 * activated, calls onAct on every listener and onToken on success, and then runs checkUpdate.
 * Every request goes through post, which adds the app's identity fields and turns any network or
 * parse failure into a code -1 answer.
 */
package core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.auth.AuthInfo;
import com.linklib.data.Dev;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import com.example.MkcpPlayer.network.NetworkModule;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Activation and login client of the licence server (innerHost). MainActivity sets it up once;
 * the activation answer is kept in authInfo and handed to the act listeners. Each login also
 * asks for a newer build (checkUpdate), whatever the answer.
 */
public class PayManager {

    public final AtomicBoolean starting = new AtomicBoolean(false);
    public boolean initialized;
    public final Config config = new Config();
    public final AppHelper appHelper = new AppHelper();
    /**
     * The same AppHelper object, typed as the callbacks to register with the Application so that
     * topActivity gets tracked.
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = appHelper;
    /**
     * A cached pool starts each login on a free or new thread, so overlapping login calls run at
     * the same time.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Copy-on-write lets listeners be added or removed while a login thread is iterating over
     * them, without a ConcurrentModificationException.
     */
    public final List<OnSimpleActListener> actListeners = new CopyOnWriteArrayList<>();
    public final AuthInfo authInfo = new AuthInfo();
    /**
     * Volatile, so isLoggedIn on another thread sees the value the login thread wrote.
     */
    public volatile boolean activated;

    public static final class Config {
        public String innerHost, appID, appKey, provider, contentTag, confFileName;
        public int devType;
        public boolean showTips;

        public void setInnerHost(String innerHost) { this.innerHost = innerHost; }
        public void setDevType(int devType) { this.devType = devType; }
        public void setAppID(String appID) { this.appID = appID; }
        public void setAppKey(String appKey) { this.appKey = appKey; }
        public void setProvider(String provider) { this.provider = provider; }
        public void setContentTag(String contentTag) { this.contentTag = contentTag; }
        public void setShowTips(boolean showTips) { this.showTips = showTips; }
        public void setConfFileName(String confFileName) { this.confFileName = confFileName; }
    }

    /** Holds the application and follows the activity on top (ActManager.current()). */
    public static final class AppHelper implements Application.ActivityLifecycleCallbacks {
        public Application application;
        public volatile Activity topActivity;

        public void init(Application application) { this.application = application; }

        @Override public void onActivityCreated(Activity a, Bundle b) { topActivity = a; }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { topActivity = a; }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        /**
         * Cleared only when the destroyed activity is the current top; destroying an activity in
         * the background keeps the top.
         */
        @Override public void onActivityDestroyed(Activity a) { if (topActivity == a) topActivity = null; }
    }

    public boolean isLoggedIn() {
        // Needs both a successful last activation and an unexpired token; a later failed login
        // turns this false even while a token remains.
        return activated && !UsrInfo.Ins().tokenExpired();
    }

    public void addActListener(OnSimpleActListener listener) {
        // Ignores null and duplicates, judged by equals, so a listener gets each callback once.
        if (listener != null && !actListeners.contains(listener)) actListeners.add(listener);
    }

    public void delActListener(OnSimpleActListener listener) {
        actListeners.remove(listener);
    }

    public Future submit(Runnable task) {
        return executor.submit(task);
    }

    /**
     * Asks the licence server to activate this device; the answer goes to onAct. A grant leaves its
     * token, user id and whether the account must pay (needPay) in UsrInfo.
     */
    public void login(Context ctx, boolean showTips) {
        executor.submit(() -> {
            // post never throws, so answer always exists; an unreachable host shows up as code -1.
            JSONObject answer = post("act", "mac", UsrInfo.Ins().getUsrMAC(), "model", Dev.getInnerModel());
            // Only code 0 counts as success; a missing code reads as -1.
            boolean ok = answer.optInt("code", -1) == 0;
            synchronized (authInfo) {
                authInfo.code = answer.optInt("code", -1);
                // The listeners later read message outside this lock.
                authInfo.message = answer.optString("msg");
            }
            if (ok) {
                // UsrInfo is updated before activated and before the listeners run, so onAct and
                // onToken already see the new token.
                UsrInfo.Ins().setUsrTOKEN(answer.optString("token"), answer.optLong("expire"));
                UsrInfo.Ins().setUsrID(answer.optString("userID"));
                UsrInfo.Ins().setNeedPay(answer.optBoolean("needPay"));
            }
            // Also set on failure, so a failed retry cancels an earlier activation.
            activated = ok;
            for (OnSimpleActListener l : actListeners) {
                l.onAct(ok, authInfo.message);
            }
            if (ok) {
                for (OnSimpleActListener l : actListeners) l.onToken();
            }
            // Runs on the same thread after all listeners return, whether or not activation
            // succeeded.
            checkUpdate(ctx);
        });
    }

    /**
     * Asks innerHost/update whether a build newer than the installed one exists; one offered is
     * downloaded into the app's files and handed to onUpdate. No answer or no file: nothing.
     */
    private void checkUpdate(Context ctx) {
        JSONObject answer = post("update", "versionCode", String.valueOf(Utils.getVerCode(ctx)));
        // Any non-zero code, including -1 for a host that can't be reached, ends the check without
        // a download.
        if (answer.optInt("code", -1) != 0) return;
        // The file name is fixed, so each download replaces the previous one.
        File apk = new File(ctx.getFilesDir(), "update.apk");
        try (Response response = NetworkModule.INSTANCE.getDirectClient().newCall(
                new Request.Builder().url(answer.optString("url")).build()).execute()) {
            if (!response.isSuccessful()) return;
            // REPLACE_EXISTING overwrites an older file; any exception, including one from an
            // empty or bad URL, ends the check without calling onUpdate.
            Files.copy(response.body().byteStream(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            return;
        }
        // onUpdate gets the file and the version text, which is "" when the answer has none.
        for (OnSimpleActListener l : actListeners) l.onUpdate(apk, answer.optString("version"));
    }

    /**
     * Posts the SDK's identity and the given pairs to innerHost/path (the standin.base setting
     * points it elsewhere). A host that can't be reached gives code -1 with the error's text.
     */
    public JSONObject post(String path, String... pairs) {
        // String.valueOf sends an unset appID or appKey as "null".
        FormBody.Builder form = new FormBody.Builder()
                .add("appID", String.valueOf(config.appID))
                .add("appKey", String.valueOf(config.appKey))
                .add("devType", String.valueOf(config.devType));
        // Reads pairs as key then value; with an odd count the last key is dropped, so
        // ("a","1","b") sends only a=1.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.add(pairs[i], String.valueOf(pairs[i + 1]));
        }
        String url = config.innerHost + "/" + path;
        try (Response response = NetworkModule.INSTANCE.getDirectClient().newCall(
                new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // The body is parsed whatever the HTTP status; a body that isn't JSON throws and
            // becomes the code -1 answer below.
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            JSONObject err = new JSONObject();
            try {
                // put declares JSONException, which can't arise for these values, so it is
                // ignored.
                err.put("code", -1).put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
            return err;
        }
    }
}
