/*
 * Stand-in for the vendor SDK's (com.linklib, not served) user state: the account, the token with
 * the time it runs out, the days left, whether the account must pay, the device MAC and the public
 * IP and place. It only holds what the activation manager sets from the server's answers: it starts
 * with no token (tokenExpired() is true) and grants nothing by itself.
 */
package com.linklib.data;

import com.linklib.utils.NetType;

public final class UsrInfo {
    private static final UsrInfo INS = new UsrInfo();

    private String usrID = "";
    private String usrTOKEN = "";
    private long tokenExpiresAt;
    private String expire = "0";
    private boolean needPay;
    private String usrMAC;
    private String ipStr = "";
    private String addStr = "";

    private UsrInfo() {
    }

    public static UsrInfo Ins() {
        return INS;
    }

    /** True while there is no token or its time has run out. */
    public synchronized boolean tokenExpired() {
        return usrTOKEN == null || usrTOKEN.isEmpty() || System.currentTimeMillis() >= tokenExpiresAt;
    }

    /** Holds the token the server issued, valid until expiresAtMs (wall-clock milliseconds). */
    public synchronized void setUsrTOKEN(String token, long expiresAtMs) {
        this.usrTOKEN = token;
        this.tokenExpiresAt = expiresAtMs;
    }

    public synchronized String getUsrTOKEN() {
        return usrTOKEN;
    }

    public synchronized String getUsrID() {
        return usrID;
    }

    public synchronized void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    /** Days left on the account, as the server gives them. */
    public synchronized String getExpire() {
        return expire;
    }

    public synchronized void setExpire(String expire) {
        this.expire = expire;
    }

    public synchronized boolean isNeedPay() {
        return needPay;
    }

    public synchronized void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    /** The device's Ethernet MAC, read once. */
    public synchronized String getUsrMAC() {
        if (usrMAC == null) {
            usrMAC = NetType.ETH.getMac(null);
        }
        return usrMAC;
    }

    public synchronized void setIpStr(String ipStr) {
        this.ipStr = ipStr;
    }

    public synchronized void setAddStr(String addStr) {
        this.addStr = addStr;
    }
}
