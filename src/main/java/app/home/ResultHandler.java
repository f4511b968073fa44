/*
 * Consumer for HomeFragment results. Mode 0 receives a Boolean saying whether VOD data is
 * non-empty; any other mode receives a MAC string for macView.
 */
package app.home;

import com.views.MGlideModule;
import home.HomeFragment;

import io.reactivex.functions.Consumer;

public final class ResultHandler implements Consumer {

    public final int mode;
    public final HomeFragment owner;

    public ResultHandler(HomeFragment _owner, int _mode) {
        mode = _mode;
        owner = _owner;
    }

    @Override
    public void accept(Object _value) {
        switch (mode) {
            case 0:
                Boolean _vodNotEmpty = (Boolean) _value;
                // Nothing happens unless the fragment is added. Glide requests resume whenever it
                // is, even when the flag is false or null.
                if (owner.isFragmentAdded()) {

                    // TRUE.equals treats a null value as false, so the banner is not refreshed.
                    if (Boolean.TRUE.equals(_vodNotEmpty)) {
                        owner.refreshBanner();
                    }

                    MGlideModule.resumeRequests();
                }
                break;
            default:
                owner.macView.setText((String) _value);
                break;
        }
    }
}
