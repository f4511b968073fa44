/*
 * Stand-in for the vendor SDK's (com.linklib, not served) host book: the VOD host, the data hosts
 * (rotated when one fails), the host that hands out the ASN address, and the image host's state.
 * The host setting: while the Java system property standin.base (e.g. http://127.0.0.1:PORT) is
 * set, every host is that address with its own path kept; unset, the vendor's own hosts below.
 */
package com.linklib.utils;

import java.net.URI;

public final class HostUtil {
    public static final String HOST_SETTING = "standin.base";
    private static final String VOD_HOST = "https://vod.service.example";
    private static final String[] DATA_HOSTS = {"https://data1.service.example", "https://data2.service.example"};
    private static final String ASN_URL_HOST = "https://api.service.example/api/asn_url";
    private static final HostUtil INS = new HostUtil();

    private int dataHostIndex;
    private String asnUrl = "";
    private boolean imgHostOk = true;

    private HostUtil() {
    }

    public static HostUtil Ins() {
        return INS;
    }

    /** An address of the vendor's, moved to the host setting when it is set. */
    public static String map(String url) {
        String base = System.getProperty(HOST_SETTING);
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return base.replaceAll("/+$", "") + path + query;
    }

    public String getCurVodHost() {
        return map(VOD_HOST);
    }

    public synchronized String getCurDataHost() {
        return map(DATA_HOSTS[dataHostIndex]);
    }

    /** Moves to the next data host, after the last one back to the first. */
    public synchronized void switchNextDataHost() {
        dataHostIndex = (dataHostIndex + 1) % DATA_HOSTS.length;
    }

    public String getAsnUrlHost() {
        return map(ASN_URL_HOST);
    }

    public synchronized String getAsnUrl() {
        return asnUrl;
    }

    public synchronized void setAsnUrl(String asnUrl) {
        this.asnUrl = asnUrl;
    }

    public synchronized void setImgHostOk(boolean ok) {
        this.imgHostOk = ok;
    }
}
