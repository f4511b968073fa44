/*
 * Holds one movie or series entry, mixing server fields with locally kept play state. It moves
 * between components as a Parcelable by writing its whole state as a single Gson JSON string. The
 * string getters never return null and turn a missing field into "", so the vVersion helpers can
 * split without checks. vVersion is read as a comma-separated tag list: hasTag matches whole tags,
 * ignoring case and surrounding spaces, and resolution picks the first tag made of digits followed
 * by P or K.
 */
package com.vod.db.datas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One movie or series, as the content server lists it and as the local store keeps it.
 * JSON: {"vodId":12,"title":"…","srcTitle":"…","img":"/p/12.jpg","bgImg":"/b/12.jpg","hfImg":"/h/12.jpg",
 * "score":"8.1","typeId":"1","vClass":"动作,犯罪","vVersion":"4K,DOLBY,SUB,AUDIO","lang":"国语","area":"大陆",
 * "year":"2019","director":"…","actor":"a,b","desc":"…","videoNum":12,"videoTotal":40}.
 * queryKey (the list it came from), exDesc, playPos (episode index), playProgress (ms), insertTs (ms) and
 * reMarks (the kinds it was opened from) are kept locally.
 */
public class VodMovie implements Parcelable {
    /**
     * One shared Gson serves toJson, fromJson and the parcel code; Gson skips static fields, so
     * this one is never written into the JSON.
     */
    private static final Gson GSON = new Gson();

    private int vodId;
    private String title;
    private String srcTitle;
    private String img;
    private String bgImg;
    private String hfImg;
    private String score;
    private String typeId;
    private String vClass;
    private String vVersion;
    private String lang;
    private String area;
    private String year;
    private String director;
    private String actor;
    private String desc;
    private int videoNum;
    private int videoTotal;
    private String queryKey;
    private String exDesc;
    private int playPos;
    private int playProgress;
    private long insertTs;
    private String reMarks;

    public VodMovie() {
    }

    /**
     * Turns null into "", so every String getter can be split, compared or concatenated without a
     * null check.
     */
    private static String str(String s) { return s == null ? "" : s; }

    public int getVodId() { return vodId; }
    public void setVodId(int vodId) { this.vodId = vodId; }
    public String getTitle() { return str(title); }
    public void setTitle(String title) { this.title = title; }
    public String getSrcTitle() { return str(srcTitle); }
    public void setSrcTitle(String srcTitle) { this.srcTitle = srcTitle; }
    public String getImg() { return str(img); }
    public void setImg(String img) { this.img = img; }
    public String getBgImg() { return str(bgImg); }
    public void setBgImg(String bgImg) { this.bgImg = bgImg; }
    public String getHfImg() { return str(hfImg); }
    public void setHfImg(String hfImg) { this.hfImg = hfImg; }
    public String getScore() { return str(score); }
    public void setScore(String score) { this.score = score; }
    public String getTypeId() { return str(typeId); }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public String getVClass() { return str(vClass); }
    public void setVClass(String vClass) { this.vClass = vClass; }
    public String getVVersion() { return str(vVersion); }
    public void setVVersion(String vVersion) { this.vVersion = vVersion; }
    public String getLang() { return str(lang); }
    public void setLang(String lang) { this.lang = lang; }
    public String getArea() { return str(area); }
    public void setArea(String area) { this.area = area; }
    public String getYear() { return str(year); }
    public void setYear(String year) { this.year = year; }
    public String getDirector() { return str(director); }
    public void setDirector(String director) { this.director = director; }
    public String getActor() { return str(actor); }
    public void setActor(String actor) { this.actor = actor; }
    public String getDesc() { return str(desc); }
    public void setDesc(String desc) { this.desc = desc; }
    public int getVideoNum() { return videoNum; }
    public void setVideoNum(int videoNum) { this.videoNum = videoNum; }
    public int getVideoTotal() { return videoTotal; }
    public void setVideoTotal(int videoTotal) { this.videoTotal = videoTotal; }
    public String getQueryKey() { return str(queryKey); }
    public void setQueryKey(String queryKey) { this.queryKey = queryKey; }
    public String getExDesc() { return str(exDesc); }
    public void setExDesc(String exDesc) { this.exDesc = exDesc; }
    public int getPlayPos() { return playPos; }
    public void setPlayPos(int playPos) { this.playPos = playPos; }
    public int getPlayProgress() { return playProgress; }
    public void setPlayProgress(int playProgress) { this.playProgress = playProgress; }
    public long getInsertTs() { return insertTs; }
    public void setInsertTs(long insertTs) { this.insertTs = insertTs; }

    /** The kinds this movie was opened from, each once, as ",a,b," so that one can be looked up whole. */
    public String getReMarks() { return str(reMarks); }

    public void addReMark(String remark) {
        if (remark == null || remark.isEmpty()) return;
        // The set drops duplicates and keeps first-seen order; for example, ",a,b," plus "a" stays
        // ",a,b,".
        Set<String> all = new LinkedHashSet<>();
        // The leading comma makes split return an empty first element, which the isEmpty check
        // skips; split already drops the trailing empty one.
        for (String r : getReMarks().split(",")) {
            if (!r.isEmpty()) all.add(r);
        }
        // The new remark goes last; ",a,b," plus "c" gives ",a,b,c,".
        all.add(remark);
        // The surrounding commas let a caller search for ",a," and match a whole remark, not part
        // of a longer one such as "ab".
        reMarks = "," + String.join(",", all) + ",";
    }

    private boolean hasTag(String tag) {
        // An empty vVersion splits into one "" element, which matches no tag, so the answer is
        // false.
        for (String t : getVVersion().split(",")) {
            // The trim and ignore-case compare make "4K, dolby" match "DOLBY".
            if (t.trim().equalsIgnoreCase(tag)) return true;
        }
        return false;
    }

    /** The resolution tag of vVersion (such as 4K or 1080P), or "-1" when it has none. */
    public String resolution() {
        for (String t : getVVersion().split(",")) {
            // String.matches needs the whole token to fit: "1080p" gives "1080P" and "4k" gives
            // "4K", while "HD" and "1080P60" are passed over.
            if (t.trim().matches("(?i)\\d+[PK]")) return t.trim().toUpperCase();
        }
        // The "-1" is a String, so callers must compare it as text.
        return "-1";
    }

    /** More than one audio track. */
    public boolean haveAudio() { return hasTag("AUDIO"); }

    public boolean haveDolby() { return hasTag("DOLBY"); }

    public boolean haveSubtitle() { return hasTag("SUB"); }

    /**
     * A substring test on the whole vClass, so the tag counts anywhere in the comma list, even
     * inside a longer class name.
     */
    public boolean isShortFormDrama() { return getVClass().contains("短剧"); }

    public String toJson() { return GSON.toJson(this); }

    /**
     * Gson returns null for a null input, so a null string gives a null movie.
     */
    public static VodMovie fromJson(String json) { return GSON.fromJson(json, VodMovie.class); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(toJson()); }

    public static final Creator<VodMovie> CREATOR = new Creator<VodMovie>() {
        @Override
        public VodMovie createFromParcel(Parcel in) { return fromJson(in.readString()); }

        @Override
        public VodMovie[] newArray(int size) { return new VodMovie[size]; }
    };

    @Override
    public String toString() {
        return "VodMovie{vodId=" + vodId + ", title='" + title + "', queryKey='" + queryKey + "', playPos=" + playPos
                + ", playProgress=" + playProgress + "}";
    }
}
