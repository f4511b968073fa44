/*
 * Holds one live channel as read from the channel JSON, plus a favourite flag kept on the device,
 * and carries it between screens as a Parcelable. Identity is the name alone: equals and hashCode
 * both use it, so a channel re-read with a new address or number still matches the old one in sets
 * and lists. The parcel writer and CREATOR must keep the same field order, because a Parcel is
 * read back by position and not by field name.
 */
package com.models.live.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One live channel. JSON: {"name":"cctv1","showName":"CCTV-1 综合","number":1,"category":"央视",
 * "url":"http://…/cctv1.m3u8","logoUrl":"/logo/cctv1.png","foreshow":"cctv1","hide":false}.
 * foreshow is the guide's id of the channel (EpgObj.foreId); isFav is kept locally.
 * name is its identity: two channels with the same name are equal.
 */
public class Chal implements Parcelable {
    private String name;
    private String showName;
    private int number;
    private String category;
    private String url;
    private String logoUrl;
    private String foreshow;
    private boolean hide;
    private boolean isFav;

    public Chal() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Falls back to name when showName is null or empty, so a channel with name "a" and showName
     * "" shows as "a".
     */
    public String getShowName() { return showName == null || showName.isEmpty() ? name : showName; }
    public void setShowName(String showName) { this.showName = showName; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getForeshow() { return foreshow; }
    public void setForeshow(String foreshow) { this.foreshow = foreshow; }
    public boolean isHide() { return hide; }
    public void setHide(boolean hide) { this.hide = hide; }
    public boolean getIsFav() { return isFav; }
    public void setIsFav(boolean isFav) { this.isFav = isFav; }

    @Override
    public boolean equals(Object obj) {
        // Only name is compared, never url, number or the flags; when this channel's name is null
        // the result is false.
        return obj instanceof Chal && name != null && name.equals(((Chal) obj).name);
    }

    @Override
    public int hashCode() { return name == null ? 0 : name.hashCode(); }

    @Override
    public String toString() { return "Chal{" + number + " " + name + "}"; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must equal the read order in createFromParcel below; a new field has to
        // go in at the same position in both.
        dest.writeString(name);
        dest.writeString(showName);
        dest.writeInt(number);
        dest.writeString(category);
        dest.writeString(url);
        dest.writeString(logoUrl);
        dest.writeString(foreshow);
        // Booleans travel as ints, 1 for true and 0 for false; the reader takes any non-zero value
        // as true.
        dest.writeInt(hide ? 1 : 0);
        dest.writeInt(isFav ? 1 : 0);
    }

    public static final Creator<Chal> CREATOR = new Creator<Chal>() {
        @Override
        public Chal createFromParcel(Parcel in) {
            Chal c = new Chal();
            c.name = in.readString();
            c.showName = in.readString();
            c.number = in.readInt();
            c.category = in.readString();
            c.url = in.readString();
            c.logoUrl = in.readString();
            c.foreshow = in.readString();
            c.hide = in.readInt() != 0;
            c.isFav = in.readInt() != 0;
            return c;
        }

        @Override
        public Chal[] newArray(int size) { return new Chal[size]; }
    };
}
