package app.home;

import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;
import com.renbevia.MainActivity;

import app.base.BaseFragment;
import t6.c_2;

public final class LoginEventHandler implements c_2 {

    public final int mode;
    public final LoginFragment owner;

    public LoginEventHandler(LoginFragment _owner, int _action) {
        mode = _action;
        owner = _owner;
    }

    @Override
    public void accept(Object message) {
        // Mode 0 passes the page to each matching activity type, and both checks run. Mode 1 shows
        // a fixed text whatever the error. Other modes show the value as status text.
        switch (mode) {
            case 0:
                LoginFragment _owner00 = owner;
                BaseFragment _page = (BaseFragment)message;
                if ( _owner00.d() instanceof BaseActivity) {
                    ((BaseActivity)_owner00.d()).changeFragmentAnim(_page);
                }
                if ( _owner00.d() instanceof MainActivity) {
                    ((MainActivity)_owner00.d()).onHomePageReady(_page);
                }
                break;
            case 1:
                Throwable _error = (Throwable)message;
                _error.getMessage();
                owner.showError(owner.s(R.string.key_data_init_failed));
                break;
            default:
                owner.statusText.setText( (String)message );
                break;
        }
    }
}
