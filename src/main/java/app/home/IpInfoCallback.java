/*
 * Receives the result of an IP lookup for the login error page. It writes the address and location
 * into that page's IP text and stores both in the shared user info.
 */
package app.home;

import android.widget.TextView;

import com.linklib.data.UsrInfo;
import com.linklib.utils.Utils;

public final class IpInfoCallback implements Utils.IPInfoCallback {

    public final LoginErrorFragment owner;

    public IpInfoCallback(LoginErrorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onIPInfoError(Exception e) {

        if (owner.deviceIpText != null) {
            // On failure the text is cleared so no stale address stays on screen.
            owner.deviceIpText.setText("");
        }
    }

    @Override
    public void onIPInfoReceived(String ip, String add) {

        if (owner.deviceIpText != null) {
            owner.deviceIpText.setText(ip + " " + add);
            // The user info is only updated while the text view exists, so a lookup that finishes
            // without a view stores nothing.
            UsrInfo.Ins().setIpStr(ip);
            UsrInfo.Ins().setAddStr(add);
        }
    }
}
