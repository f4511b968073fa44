/*
 * Holds one guide programme, with start and end in epoch seconds, stored as a row of the guide
 * table through EpgObjDao. That DAO builds it with the five-argument constructor when reading and
 * writes the generated id back through setId after an insert. Every number is a boxed Long, so a
 * missing value stays null both in the database and across a Parcel.
 */
package com.models.live.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One programme of the guide, kept in the EPG_OBJ table (EpgObjDao).
 * JSON: {"foreId":"cctv1","title":"新闻联播","playTimestamp":1700000000,"endTimestamp":1700001800} (epoch seconds).
 */
public class EpgObj implements Parcelable {
    private Long id;
    private String foreId;
    private String title;
    private Long playTimestamp;
    private Long endTimestamp;

    public EpgObj() {
    }

    public EpgObj(Long id, String foreId, String title, Long playTimestamp, Long endTimestamp) {
        this.id = id;
        this.foreId = foreId;
        this.title = title;
        this.playTimestamp = playTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getForeId() { return foreId; }
    public void setForeId(String foreId) { this.foreId = foreId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Long getPlayTimestamp() { return playTimestamp; }
    public void setPlayTimestamp(Long playTimestamp) { this.playTimestamp = playTimestamp; }
    public Long getEndTimestamp() { return endTimestamp; }
    public void setEndTimestamp(Long endTimestamp) { this.endTimestamp = endTimestamp; }

    @Override
    public String toString() {
        return "EpgObj{" + foreId + " " + title + " " + playTimestamp + "-" + endTimestamp + "}";
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each Long with its type and accepts null, so an unsaved programme with a
        // null id survives the trip; writeLong would have to unbox and would fail on null.
        dest.writeValue(id);
        dest.writeString(foreId);
        dest.writeString(title);
        dest.writeValue(playTimestamp);
        dest.writeValue(endTimestamp);
    }

    public static final Creator<EpgObj> CREATOR = new Creator<EpgObj>() {
        @Override
        public EpgObj createFromParcel(Parcel in) {
            // readValue needs a class loader, and Long's own is enough because only Longs are read
            // here.
            ClassLoader cl = Long.class.getClassLoader();
            // Java evaluates arguments left to right, so the reads run in the same order as
            // writeToParcel: id, foreId, title, start, end.
            return new EpgObj((Long) in.readValue(cl), in.readString(), in.readString(),
                    (Long) in.readValue(cl), (Long) in.readValue(cl));
        }

        @Override
        public EpgObj[] newArray(int size) { return new EpgObj[size]; }
    };
}
