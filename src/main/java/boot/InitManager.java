/*
 * Provides one lazily created instance whose init() emits, on subscription, whether the stored
 * user MAC is non-empty.
 */
package boot;

import android.text.TextUtils;

import com.linklib.data.UsrInfo;

import io.reactivex.Observable;

/**
 * The app's start-up step before activation: activation identifies the device by its MAC, so
 * init() emits whether the device has one.
 */
public class InitManager {

    private static InitManager instance;

    public static synchronized InitManager getInstance() {
        if (instance == null) instance = new InitManager();
        return instance;
    }

    public Observable<Boolean> init() {
        // fromCallable reads the MAC at subscription time, not when init() is called.
        return Observable.fromCallable(() -> !TextUtils.isEmpty(UsrInfo.Ins().getUsrMAC()));
    }
}
