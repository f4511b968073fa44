/*
 * Login page fragment that shows a code, MAC and version, starts a MAC-based login load when its
 * view is created, and reacts to activation, payment and token events from ActManager. Button
 * clicks either submit a pay task or request activation again. Failures go through queryLogin,
 * which shows the error layout on the main thread. Each background flow is held in a
 * LambdaObserver field and disposed before it is replaced. release disposes all of them and
 * detaches the listeners, so late callbacks return early.
 */
package app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import act.ActController;
import api.LoginService;
import api.LoginTask;
import base.BaseFragment;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import app.util.AppUtils;
import act.ActManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginFragment extends BaseFragment {

    public static final int DEFAULT_VALUE = 0;
    public LoginButtonListener buttonListener;
    public ActEventListener actListener;
    /**
     * Checked together with tokenDisposable in onToken to skip a token load while one is still
     * subscribed.
     */
    public AtomicBoolean inProgress = new AtomicBoolean(false);

    public ImageView loadingView, qrImage;
    public TextView codeText, macText, versionText;
    public Button rechargeButton, cancelButton;
    public EditText codeEdit, passwdEdit;
    public RelativeLayout errorLogLayout;

    public AnimationDrawable loadingAnim;

    /**
     * Live subscriptions for the login load, the pending error display and the token flow. Each is
     * disposed before a replacement is stored, and each is cleared in release.
     */
    public LambdaObserver loginDisposable, payDisposable;
    public LambdaObserver tokenDisposable;
    /** The account shown on the page; without one the MAC makes it (LoginMacLoader). */
    public String account = "";
    public AtomicBoolean loginDone = new AtomicBoolean(false);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The view is inflated and its children looked up only once. Later calls reuse rootView
        // and the fields already bound.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.home_login_page_layout,container, false);
            loadingView = rootView.findViewById(R.id.home_login_page_load_anim_v);
            codeText = rootView.findViewById(R.id.home_login_page_text_code_v);
            rechargeButton = rootView.findViewById(R.id.home_login_page_error_recharge_v);
            cancelButton = rootView.findViewById(R.id.home_login_page_error_cancel_v);
            macText = rootView.findViewById(R.id.home_login_page_mac_v);
            versionText = rootView.findViewById(R.id.home_login_page_version_v);
            codeEdit = rootView.findViewById(R.id.home_login_page_edit_code_v);
            passwdEdit = rootView.findViewById(R.id.home_login_page_edit_passwd_v);
            errorLogLayout = rootView.findViewById(R.id.home_login_page_error_log_v);
            qrImage = rootView.findViewById(R.id.home_login_page_qr_img_v);
            // The cast requires the loading image's drawable to be an AnimationDrawable.
            loadingAnim = (AnimationDrawable) loadingView.getDrawable();
            versionText.setText(getString(R.string.login_version_fmt,
                    Utils.getVerName(getContext())));

            // The QR image keeps its layout default when AppUtils returns no bitmap.
            Bitmap qrBitmap = AppUtils.getQrBitmap();
            if (qrBitmap != null) {
                qrImage.setImageBitmap(qrBitmap);
            }
        }

        // Listeners are attached only once. onStart has the same guard in case the buttons exist
        // by then.
        if (buttonListener == null) {
            buttonListener = new LoginButtonListener(this);
            rechargeButton.setOnClickListener(buttonListener);
            cancelButton.setOnClickListener(buttonListener);
        }

        // A load started by an earlier onCreateView is disposed first, so only one login load
        // delivers to the page.
        if (loginDisposable != null) {
            DisposableHelper.dispose(loginDisposable);
            loginDisposable = null;
        }

        // LoginMacLoader runs on the computation scheduler, and its items reach LoginEventHandler
        // with code 2 on the main thread. With ON_ERROR_MISSING, an error goes to RxJavaPlugins as
        // an OnErrorNotImplementedException instead of being handled here.
        Observable loginObservable = new ObservableCreate<>(new LoginMacLoader(this))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
        LambdaObserver loginObserver = new LambdaObserver<>(new LoginEventHandler(this, 2), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        loginObservable.subscribe(loginObserver);
        loginDisposable = loginObserver;
        // The animation is restarted only when the loading view is still showing, for example when
        // the view is recreated mid-load.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingAnim.start();
        }
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The buttons are null until onCreateView has inflated the layout, so attaching is skipped until they
        // exist.
        if (buttonListener == null &&
            rechargeButton != null && cancelButton != null) {
            buttonListener = new LoginButtonListener(this);
            rechargeButton.setOnClickListener(buttonListener);
            cancelButton.setOnClickListener(buttonListener);
        }

        // A new listener is registered on every call. release() removes it again.
        // The one an earlier start registered goes first, so the page hears each event once.
        ActManager.get().delActListener(actListener);
        actListener = new ActEventListener(this);
        ActManager.get().addActListener(actListener);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    public final void refresh() {
    }

    /** The page's listeners and subscriptions go with it. */
    @Override
    public final void onPageDestroy() {
        release();
    }

    /**
     * loadingAnim is used without a check, so onCreateView must have run before release is called.
     */
    public final void release() {
        loadingAnim.stop();

        if (payDisposable != null) {
            DisposableHelper.dispose(payDisposable);
            payDisposable = null;
        }

        if (loginDisposable != null) {
            DisposableHelper.dispose(loginDisposable);
            loginDisposable = null;
        }

        if (tokenDisposable != null) {
            DisposableHelper.dispose(tokenDisposable);
            tokenDisposable = null;
        }

        ActManager.get().delActListener(actListener);

        // Clearing owner makes a callback that still holds the listener return at its null check
        // instead of touching a released page.
        if (buttonListener != null) {
            buttonListener.owner = null;
            buttonListener = null;
        }
        if (actListener != null) {
            actListener.owner = null;
            actListener = null;
        }
    }

    /**
     * Click handler for the retry and cancel buttons. Once release has set owner to null, a click
     * does nothing.
     */
    public static final class LoginButtonListener implements View.OnClickListener {
        public LoginFragment owner;

        public LoginButtonListener(LoginFragment context) {
            this.owner = context;
        }

        @Override
        public void onClick(View v) {
            LoginFragment fm = owner;
            if (fm == null) return;

            if (fm.rechargeButton == v) {
                // When payment is needed, both the code and the password must be non-empty;
                // otherwise the click returns with no visible change.
                if (UsrInfo.Ins().isNeedPay()) {
                    String code = fm.codeEdit.getText().toString();
                    String passwd = fm.passwdEdit.getText().toString();
                    if (TextUtils.isEmpty(code) || TextUtils.isEmpty(passwd)) return;
                    ActController controller = ActManager.get();
                    Context context = AppMain.ctx();
                    // Replace any pending pay task with a new one for the entered code
                    synchronized (controller) {
                        controller.cancelPayTask();
                        ActController.PayTask payTask = controller.payTask =
                                new ActController.PayTask(controller, context, code, passwd);
                        // Holding the controller's lock across cancel, assignment and submit keeps
                        // these steps from interleaving with another thread that locks the same
                        // controller.
                        controller.payFuture = controller.executor.submit(payTask);
                    }
                    fm.codeText.setText(R.string.paying);
                } else {
                    // Without a pending payment, the click asks ActManager for activation again,
                    // passing true.
                    fm.codeText.setText(R.string.loading);
                    ActManager.get().requestAct(AppMain.ctx(), true);
                }
                // Either branch ends by hiding the error layout and starting the loader.
                fm.errorLogLayout.setVisibility(View.GONE);
                fm.loadingView.setVisibility(View.VISIBLE);
                fm.loadingAnim.start();
            } else if (fm.cancelButton == v) {
                AppUtils.cancel(v.getContext());
            }
        }
    }

    /**
     * Receives activation, payment and token events from ActManager while registered. A failed
     * activation or payment leads to queryLogin with an empty code, and a successful payment
     * requests activation again.
     */
    public static final class ActEventListener extends OnSimpleActListener {
        public LoginFragment owner;

        public ActEventListener(LoginFragment context) {
            this.owner = context;
        }

        @Override
        public final void onAct(boolean ok, String message) {
            LoginFragment fm = owner;
            if (fm == null) return;

            if (!ok) {
                fm.queryLogin("");
            }
        }

        @Override
        public final void onPay(boolean ok, String code) {
            LoginFragment fm = owner;
            if (fm == null) return;

            if (ok) {
                ActManager.get().requestAct(fm.getContext(), true);
            } else {
                fm.queryLogin("");
            }
        }

        @Override
        public final void onToken() {
            LoginFragment fm = owner;
            if (fm == null) return;
            UsrInfo ins = UsrInfo.Ins();
            // No token load starts while the stored token is expired, or while inProgress is set
            // and a token subscription from an earlier call is still live.
            if (ins.tokenExpired()) return;
            if (fm.inProgress.get() &&
                    (fm.tokenDisposable != null && !fm.tokenDisposable.isDisposed()))
                return;

            LoginService service = LoginService.getInstance();
            Context context = fm.getContext();
            OKHttpUtils.getIns().forceHttp2();
            // LoginTask runs on the io scheduler, since the subscribeOn nearest the source decides
            // where subscription happens. The computation subscribeOn after it does not change
            // that.
            Observable tokenObservable = new ObservableCreate<>(new LoginTask(service, context, 1))
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.computation());
            // Each item from LoginTask is mapped through LoginMacLoader, and the hooks below see
            // mapped values on the main thread: LoginEventHandler code 0 for items, code 1 for
            // errors, and LoginMacLoader again on completion.
            Observable tokenFlow = new ObservableMap<>(tokenObservable, new LoginMacLoader(fm))
                    .observeOn(AndroidSchedulers.mainThread());
            // ActionConsumer.LOG_THREAD and LOG_ERROR are the final subscriber's item and error
            // callbacks.
            LambdaObserver tokenObserver = new LambdaObserver<>(ActionConsumer.LOG_THREAD, ActionConsumer.LOG_ERROR, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            // Failures other than NPE during subscribe are reported and rethrown wrapped in an NPE
            try {
                tokenFlow.doOnNext(new LoginEventHandler(fm, 0))
                        .doOnError(new LoginEventHandler(fm, 1))
                        .doOnComplete(new LoginMacLoader(fm))
                        .subscribe(tokenObserver);
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                AppUtils.checkFatal(e);
                RxJavaPlugins.onError(e);
                NullPointerException wrapped = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                wrapped.initCause(e);
                throw wrapped;
            }
            // This is stored only after subscribe returns, so a throw above leaves the previous
            // tokenDisposable in place.
            fm.tokenDisposable = tokenObserver;
        }
    }

    /**
     * Disposing the previous result subscription first means only the latest call's
     * LoginErrorAction runs.
     */
    public final void queryLogin(String code) {
        if (payDisposable != null) {
            DisposableHelper.dispose(payDisposable);
            payDisposable = null;
        }

        // A single FALSE is emitted and observed on the main thread, so LoginErrorAction(this,
        // code) runs there even when the event came from a background thread. Keeping it in
        // payDisposable lets a later queryLogin or release cancel it if it has not run yet.
        Observable resultObservable = Observable.just(Boolean.FALSE)
                .observeOn(AndroidSchedulers.mainThread());
        LambdaObserver resultObserver = new LambdaObserver<>(new LoginErrorAction(this, code), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        resultObservable.subscribe(resultObserver);
        payDisposable = resultObserver;
    }

    /** Stops the loader and shows the text with the retry and cancel buttons. */
    public final void showError(String text) {
        loadingAnim.stop();
        loadingView.setVisibility(View.GONE);
        codeText.setText(text);
        errorLogLayout.setVisibility(View.VISIBLE);
    }
}
