/*
 * Holds the last activation answer and builds a stream's request headers through the ActManager
 * singleton.
 */
package app.auth;

import android.content.Context;

import act.ActManager;

import java.util.Map;

/**
 * The last activation answer: its code (0 granted) and the server's message.
 */
public class AuthInfo {
    /**
     * -1 until an answer is stored; 0 means granted.
     */
    public int code = -1;
    public String message = "";

    /** The request headers the player sends with a stream. */
    public Map<String, String> getPlayOptions(Context ctx, boolean withToken) {
        return ActManager.getInstance().buildHeaders(ctx, withToken);
    }
}
