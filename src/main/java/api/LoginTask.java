package api;

import android.content.Context;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Logs in to the content service after a token came (LoginFragment); emits the result.
 */
public final class LoginTask implements ObservableOnSubscribe<Boolean> {
    public final LoginService service;
    public final Context context;
    public final int type;

    public LoginTask(LoginService service, Context context, int type) {
        this.service = service;
        this.context = context;
        this.type = type;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        boolean ok = service.login(context, type);
        if (!emitter.isDisposed()) {
            emitter.onNext(ok);
            emitter.onComplete();
        }
    }
}
