/*
 * Handles a failed login. It stops the login page's loading animation, builds an error message,
 * and swaps in an error fragment that carries the message. The message is the one given at
 * construction, or else it is formatted from the stored auth result's text and code.
 */
package app.home;

import android.os.Bundle;
import android.view.View;

import app.auth.AuthInfo;
import act.ActManager;
import io.reactivex.functions.Consumer;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;

public final class LoginErrorAction implements Consumer {

    public final LoginFragment fragment;
    public final String message;

    public LoginErrorAction(LoginFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public final void accept(Object flag) {
        LoginFragment fragment = this.fragment;
        String message = this.message;
        AuthInfo info = ActManager.getAuthInfo();
        fragment.loadingAnim.stop();
        fragment.loadingView.setVisibility(View.GONE);
        int code = info.code;
        String text = info.message;
        // Code 10016 replaces the server text with the localized unauthorized notice before any
        // formatting.
        if (code == 10016) {
            text = fragment.getString(R.string.unauthorized_tips);
        }
        // A message given by the caller wins. Only a null or empty one falls back to the
        // text-and-code format.
        if (message == null || message.isEmpty()) {
            message = fragment.getString(R.string.login_err_fmt, text, code);
        }
        // If the host activity is not a BaseActivity, the loading view is hidden but no error page
        // is shown.
        if (fragment.getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            LoginErrorFragment errorFragment = new LoginErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("error_message", message);
            errorFragment.setArguments(bundle);
            activity.changeFragmentAnim(errorFragment);
        }
    }
}
