/*
 * Stand-in for the vendor SDK's (com.linklib, not served) HTTP-DNS resolver, whose service can't be
 * had here: answers come from the system resolver and are kept for a minute, as the HTTP-DNS
 * answers' TTL would keep them.
 */
package com.linklib.utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

public final class MHttpDns implements Dns {
    private static final long TTL_MS = 60_000L;
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private static final class Entry {
        final List<InetAddress> addresses;
        final long until;

        Entry(List<InetAddress> addresses, long until) {
            this.addresses = addresses;
            this.until = until;
        }
    }

    public MHttpDns(Context context) {
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        long now = System.currentTimeMillis();
        Entry entry = CACHE.get(hostname);
        if (entry != null && now < entry.until) {
            return entry.addresses;
        }
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        CACHE.put(hostname, new Entry(addresses, now + TTL_MS));
        return addresses;
    }
}
