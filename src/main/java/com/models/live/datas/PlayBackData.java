/*
 * A plain holder pairing a guide id with its catch-up stream address, looked up by guide id when a
 * programme is picked for playback.
 */
package com.models.live.datas;

/** The catch-up address of one programme. JSON: {"foreId":"cctv1","url":"http://…/replay.m3u8"}. */
public class PlayBackData {
    private String foreId;
    private String url;

    public String getForeId() { return foreId; }
    public void setForeId(String foreId) { this.foreId = foreId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
