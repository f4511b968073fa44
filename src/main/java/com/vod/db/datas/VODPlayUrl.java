/*
 * Holds one episode's play address as the server sends it, next to local playback state that
 * callers fill through the setters: progress, total length and a finished flag. Every field has a
 * plain getter and setter with no checks, so any value, including a negative progress or a null
 * url, is stored as given. toString prints vodId, urlIndex, url and progress but leaves out title,
 * total length and playOver.
 */
package com.vod.db.datas;

/**
 * One episode's play address. JSON: {"vodId":12,"urlIndex":0,"title":"第1集","url":"http://…/1.m3u8"}.
 * playProgress and playTotalProgress (ms) and playOver are kept locally (VodTagDBMgr's play_url table).
 */
public class VODPlayUrl {
    private int vodId;
    private int urlIndex;
    private String title;
    private String url;
    /**
     * Progress and total start at 0 and playOver at false until a caller sets them, so a fresh
     * object reads as never played.
     */
    private int playProgress;
    private int playTotalProgress;
    private boolean playOver;

    public int getVodId() { return vodId; }
    public void setVodId(int vodId) { this.vodId = vodId; }
    public int getUrlIndex() { return urlIndex; }
    public void setUrlIndex(int urlIndex) { this.urlIndex = urlIndex; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getPlayProgress() { return playProgress; }
    public void setPlayProgress(int playProgress) { this.playProgress = playProgress; }
    public int getPlayTotalProgress() { return playTotalProgress; }
    public void setPlayTotalProgress(int playTotalProgress) { this.playTotalProgress = playTotalProgress; }
    public boolean isPlayOver() { return playOver; }
    public void setPlayOver(boolean playOver) { this.playOver = playOver; }

    @Override
    public String toString() {
        return "VODPlayUrl{vodId=" + vodId + ", urlIndex=" + urlIndex + ", url='" + url + "', playProgress=" + playProgress + "}";
    }
}
