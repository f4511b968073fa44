/*
 * Handles LoginFragment's RxJava results by mode. Mode 0 shows a ready page, mode 1 reports an
 * init failure, and any other mode sets the MAC text.
 */
package app.home;

import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;
import com.renbevia.MainActivity;

import base.BaseFragment;
import io.reactivex.functions.Consumer;

public final class LoginEventHandler implements Consumer {

    public final int mode;
    public final LoginFragment owner;

    public LoginEventHandler(LoginFragment _owner, int _action) {
        mode = _action;
        owner = _owner;
    }

    @Override
    public void accept(Object message) {
        switch (mode) {
            case 0:
                LoginFragment _owner00 = owner;
                BaseFragment _page = (BaseFragment)message;
                // The two instanceof checks are independent. An activity matching both gets the
                // animated fragment change and then onHomePageReady.
                if ( _owner00.getActivity() instanceof BaseActivity) {
                    ((BaseActivity)_owner00.getActivity()).changeFragmentAnim(_page);
                }
                if ( _owner00.getActivity() instanceof MainActivity) {
                    ((MainActivity)_owner00.getActivity()).onHomePageReady(_page);
                }
                break;
            case 1:
                Throwable _error = (Throwable)message;
                _error.getMessage();
                // The user sees a fixed init-failed string, whatever the Throwable holds.
                owner.showError(owner.getString(R.string.key_data_init_failed));
                break;
            default:
                // The message must be a String here; anything else throws ClassCastException.
                owner.macText.setText( (String)message );
                break;
        }
    }
}
