package app.home;

import androidx.fragment.app.Fragment;

import app.functions.Action;
import app.functions.Function;
import app.operators.StreamCreate;
import app.reactive.Emitter;
import app.reactive.ObservableSource;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.NetType;
import com.timi.tv.s703.mkcp.R;

/**
 * Picks the start fragment, supplies a MAC-based account, and marks login as done.
 */
public final class LoginMacLoader implements Function, Action, ObservableSource {
    public final LoginFragment owner;

    public LoginMacLoader(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object skipTV) {
        LoginFragment owner = this.owner;
        Boolean option = (Boolean) skipTV;

        Fragment instance;
        final String key = owner.g()
                .getString(R.string.module_view_mode);
        int mode = AppAdapter.getInstance().getInt(key);
        // View mode 2 starts HomeFragment; every other value starts KindRowFactory.
        if (2 == mode) {
            instance = new HomeFragment();
        } else {
            instance = new KindRowFactory();
        }

        return instance;
    }

    @Override
    public final void subscribe(Emitter emitter) {
        LoginFragment owner = this.owner;
        StreamCreate.CreateEmitter createEmitter = (StreamCreate.CreateEmitter) emitter;

        if (!createEmitter.isDisposed()) {
            /** 没有账号时用MAC生成 */
            if (owner.account.length() <= 0) {
                final String macArg = NetType.ETH.getMac(owner.g()).toLowerCase();
                // For example, the MAC "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff" before it is
                // formatted into the account.
                final String key = macArg.replaceAll(":", "");
                final String account =
                        owner.getString(R.string.login_mac_fmt, key);
                createEmitter.emit(account);
            }
            createEmitter.complete();
        }
    }

    @Override
    public final void run() {
        owner.loginDone.set(true);
    }
}
