/*
 * Stand-in for the vendor SDK's (com.linklib, not served) network interface types: reads an
 * interface's hardware address (the device MAC the account is made from).
 */
package com.linklib.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.net.SocketException;

public enum NetType {
    ETH("eth0");

    /** What a device without the interface reports. */
    public static final String NO_MAC = "00:00:00:00:00:00";

    private final String ifName;

    NetType(String ifName) {
        this.ifName = ifName;
    }

    /** The interface's MAC as "AA:BB:CC:DD:EE:FF", or NO_MAC when the device has none. */
    public String getMac(Context context) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(ifName);
            byte[] address = ni == null ? null : ni.getHardwareAddress();
            if (address != null && address.length == 6) {
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (SocketException ignored) {
            // reported as no MAC
        }
        return NO_MAC;
    }
}
