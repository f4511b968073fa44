/*
 * Holds one movie's detail record as read from the content server, plus a list of page titles that
 * the details page sets itself. The list getters never return null: a missing playUrls or
 * pageTitles gives a fresh empty list. That lets getPlayUrlNum and isMultiPlayUrls work on an
 * absent array, but anything added to such an empty result is not kept.
 */
package com.vod.db.datas;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one movie as the content server returns them.
 * JSON: {"title":"…","typeId":"2","vClass":"剧情","vVersion":"1080P,SUB","language":"国语","area":"大陆",
 * "imgUrl":"/p/12.jpg","bgImgUrl":"/b/12.jpg","hfImg":"/h/12.jpg","director":"…","actor":"…","year":"2019",
 * "score":"8.1","vDesc":"…","videoNum":12,"videoTotal":40,"haveSub":true,"playUrls":[VODPlayUrl…]}.
 */
public class VODDetail {
    private String title;
    private String typeId;
    private String vClass;
    private String vVersion;
    private String language;
    private String area;
    private String imgUrl;
    private String bgImgUrl;
    private String hfImg;
    private String director;
    private String actor;
    private String year;
    private String score;
    private String vDesc;
    private int videoNum;
    private int videoTotal;
    private boolean haveSub;
    private List<VODPlayUrl> playUrls;
    // episode page titles ("1-20", "21-40"), made by the details page
    private transient List<String> pageTitles;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTypeId() { return typeId; }
    public String getvClass() { return vClass; }
    public String getvVserion() { return vVersion; }
    public String getLanguage() { return language; }
    public String getArea() { return area; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getBgImgUrl() { return bgImgUrl; }
    public void setBgImgUrl(String bgImgUrl) { this.bgImgUrl = bgImgUrl; }
    public String getHfImg() { return hfImg; }
    public String getDirector() { return director; }
    public String getActor() { return actor; }
    public String getYear() { return year; }
    public String getScore() { return score; }
    public String getvDesc() { return vDesc; }

    /** The introduction the details page shows: the description. */
    public String getContent() { return vDesc; }

    public int getVideoNum() { return videoNum; }
    public int getVideoTotal() { return videoTotal; }
    public boolean isHaveSub() { return haveSub; }

    /**
     * When playUrls was never set, or the JSON had no such array, each call returns a new empty
     * list, so adding to it leaves this object unchanged; setPlayUrls is the only way to store a
     * list.
     */
    public List<VODPlayUrl> getPlayUrls() { return playUrls == null ? new ArrayList<>() : playUrls; }

    public void setPlayUrls(List<VODPlayUrl> playUrls) { this.playUrls = playUrls; }

    /**
     * Counts through getPlayUrls, so a missing array counts as 0 rather than throwing.
     */
    public int getPlayUrlNum() { return getPlayUrls().size(); }

    /**
     * True only with two or more episode addresses; one address or none gives false.
     */
    public boolean isMultiPlayUrls() { return getPlayUrlNum() > 1; }

    /**
     * Same null rule as getPlayUrls. Gson skips transient fields, so pageTitles is never filled
     * from JSON and stays empty until setPageTitles is called.
     */
    public List<String> getPageTitles() { return pageTitles == null ? new ArrayList<>() : pageTitles; }

    public void setPageTitles(List<String> pageTitles) { this.pageTitles = pageTitles; }
}
