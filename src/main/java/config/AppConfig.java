/*
 * A lazily created singleton that checks whether content requests can be made and builds their
 * headers from the shared UsrInfo account.
 */
package config;

import android.content.Context;
import android.text.TextUtils;

import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * What the content server's requests need: the server's host and the account's token, which only
 * a granted activation leaves in UsrInfo. Until both are there the details page loads nothing.
 */
public final class AppConfig {
    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** True once the content host is known and an activation has left a token. */
    public boolean isReady() {
        // Both values must be non-empty; token expiry is not checked here, so an expired token
        // still counts as ready.
        return !TextUtils.isEmpty(HostUtil.Ins().getCurVodHost()) && !TextUtils.isEmpty(UsrInfo.Ins().getUsrTOKEN());
    }

    /**
     * The headers of a content request (player false) or of the player's media request (player
     * true): the account's token and the device's MAC; API requests also ask for JSON.
     */
    public Map<String, String> getHeaders(Context context, boolean player) {
        Map<String, String> headers = new HashMap<>();
        UsrInfo usr = UsrInfo.Ins();
        // String.valueOf turns a null token or MAC into the text "null", so the header is always
        // sent.
        headers.put("token", String.valueOf(usr.getUsrTOKEN()));
        headers.put("mac", String.valueOf(usr.getUsrMAC()));
        // Only API requests get the JSON Accept header; with player true, the map holds just token
        // and mac.
        if (!player) {
            headers.put("Accept", "application/json");
        }
        return headers;
    }
}
