/*
 * Serves three roles in the login stream for a LoginFragment. Subscribe emits an account built
 * from the Ethernet MAC when the fragment has no account, then completes. Apply picks the fragment
 * to open next from the stored view-mode setting. Run sets the fragment's loginDone flag. The
 * Boolean passed to apply is cast but does not affect the choice.
 */
package app.home;

import androidx.fragment.app.Fragment;

import home.HomeFragment;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.NetType;
import com.timi.tv.s703.mkcp.R;

public final class LoginMacLoader implements Function, Action, ObservableOnSubscribe {
    public final LoginFragment owner;

    public LoginMacLoader(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object skipTV) {
        LoginFragment owner = this.owner;
        Boolean option = (Boolean) skipTV;

        Fragment instance;
        final String key = owner.getContext()
                .getString(R.string.module_view_mode);
        int mode = AppAdapter.getInstance().getInt(key);
        // Mode 2 opens HomeFragment; every other stored value opens ChalDetailFragment.
        if (2 == mode) {
            instance = new HomeFragment();
        } else {
            instance = new ChalDetailFragment();
        }

        return instance;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        LoginFragment owner = this.owner;
        ObservableEmitter createEmitter = emitter;

        // If already disposed, nothing is emitted, not even completion.
        if (!createEmitter.isDisposed()) {
            /** 没有账号时用MAC生成 */
            if (owner.account.length() <= 0) {
                final String macArg = NetType.ETH.getMac(owner.getContext()).toLowerCase();
                // The MAC is lowercased and its colons removed, so 00:1A:2B:3C:4D:5E becomes
                // 001a2b3c4d5e before it is formatted into the account.
                final String key = macArg.replaceAll(":", "");
                final String account =
                        owner.getString(R.string.login_mac_fmt, key);
                createEmitter.onNext(account);
            }
            createEmitter.onComplete();
        }
    }

    @Override
    public final void run() {
        // Sets the flag to true; nothing here resets it.
        owner.loginDone.set(true);
    }
}
