/*
 * Shows a login error page with device details and a support QR code. onCreate reads
 * "error_message" from the arguments. A non-empty message sets hasError, which makes both the back
 * key and the exit button exit the app; without it, the exit button gets a ButtonClickListener in
 * mode 2. onCreateView builds the view only once and fills in time, app version, MAC, hardware, OS
 * and QR code. Each onResume starts a public IP lookup, and the result goes to IpInfoCallback with
 * this fragment.
 */
package app.home;

import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.linklib.data.Dev;
import com.linklib.data.UsrInfo;
import com.linklib.utils.Utils;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;

import java.util.Date;

import base.BaseFragment;
import app.click.ButtonClickListener;
import app.util.AppUtils;

public class LoginErrorFragment extends BaseFragment {

    public String errorMessage;
    public boolean hasError;

    public ImageView qrCodeImage;
    public TextView deviceIpText;
    public TextView errorText;
    public Button exitButton;

    public LoginErrorFragment() {
    }

    @Override
    public final void onCreate( Bundle _savedInstanceState ) {
        super.onCreate( _savedInstanceState );

        BaseBundle _args = getArguments();

        // Null arguments or a missing key leave errorMessage null and hasError false.
        errorMessage = null == _args ? null : _args.getString( "error_message" );
        hasError = null != errorMessage && errorMessage.length() > 0;

        if (hasError) {
            // Passing this as the lifecycle owner ties the back callback to the fragment's
            // lifecycle.
            requireActivity().getOnBackPressedDispatcher().addCallback( this, new OnBackPressedCallback(true) {
                @Override
                public final void handleOnBackPressed() {
                    AppUtils.exitApp(LoginErrorFragment.this.requireContext());
                }
            } );
        }
    }

    @Override
    public final View onCreateView( LayoutInflater _inflater,
                         ViewGroup _container,
                         Bundle _savedInstanceState ) {
        // rootView is cached. Later calls return the same view, so the text and listeners are
        // bound only on the first inflation.
        if (null == rootView) {

            rootView = (ViewGroup) _inflater.inflate(
                    R.layout.home_login_error_page_layout, _container, false );

            qrCodeImage = rootView.findViewById( R.id.customer_service_qrcode );
            deviceIpText = rootView.findViewById( R.id.device_ip );
            exitButton = rootView.findViewById( R.id.exit_button );
            errorText = rootView.findViewById( R.id.error_msg );

            if (hasError) {
                errorText.setVisibility( View.VISIBLE );
                errorText.setText( errorMessage );
                // With an error shown, the exit button closes the app instead of going through the
                // shared button listener.
                exitButton.setOnClickListener( FinishClickListener.INSTANCE );
            }
            else {
                errorText.setVisibility( View.GONE );
                exitButton.setOnClickListener( new ButtonClickListener(this, 2) );
            }

            // show time
            TextView _timeText = rootView.findViewById( R.id.device_time );
            // The time is taken once, when the view is built, and is not updated afterwards.
            Date _curTime = new Date();
            _timeText.setText( _curTime.toString() );

            // For example, this gives the app name, a space, then the version code from Dev.
            String _appText = getString(R.string.app_name) + " " + Dev.Ins().getVersionCode( AppMain.ctx() );

            // keep only the first six MAC octets
            String _macText = UsrInfo.Ins().getUsrMAC().replaceAll( "([0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}).*", "$1" );

            String _devText = Dev.Ins().getHardware();

            String _osText = Dev.Ins().getSystemVersion();

            TextView _app = rootView.findViewById( R.id.device_app );
            TextView _mac = rootView.findViewById( R.id.device_mac );
            TextView _dev = rootView.findViewById( R.id.device_dev );
            TextView _os = rootView.findViewById( R.id.device_sw );

            _app.setText( _appText );
            _mac.setText( _macText );
            _dev.setText( _devText );
            _os.setText( _osText );

            // QR code
            Bitmap _bmp = AppUtils.getQrCodeBitmap();
            // When no QR bitmap is available, the image keeps whatever the layout provides.
            if (null != _bmp) {
                qrCodeImage.setImageBitmap( _bmp );
            }

            // Focus starts on the exit button, so D-pad input has a target as soon as the page
            // appears.
            exitButton.requestFocus();
        }

        return rootView;
    }


    @Override
    public final void onResume() {
        super.onResume();

        // Starts a new public IP lookup every time onResume runs, with this fragment passed to the
        // callback.
        Utils.getPubIPInfoAsync( new IpInfoCallback(this) );
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
