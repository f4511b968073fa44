/*
 * Groups one day of a channel's guide under a title for the day list, carrying that day's
 * programmes as EpgObj items. It is a Parcelable whose list is written with writeTypedList and
 * rebuilt with EpgObj.CREATOR, so each programme passes through EpgObj's own parcel code.
 */
package com.models.live.datas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of a channel's guide, as the folding guide list shows it: a header (itemType 0, the
 * day's title) above the day's programmes (epgList).
 */
public class SamedayEpgBean implements Parcelable {
    private int itemType;
    private String title;
    /**
     * Starts as an empty list, so toString's size() and callers of an unfilled bean see zero
     * programmes; the setter and the constructor replace it by plain assignment.
     */
    private List<EpgObj> epgList = new ArrayList<>();

    public SamedayEpgBean() {
    }

    public SamedayEpgBean(int itemType, String title, List<EpgObj> epgList) {
        this.itemType = itemType;
        this.title = title;
        this.epgList = epgList;
    }

    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List getEpgList() { return epgList; }
    public void setEpgList(List<EpgObj> epgList) { this.epgList = epgList; }

    @Override
    public String toString() {
        return "SamedayEpgBean{" + itemType + " " + title + " " + epgList.size() + "}";
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(title);
        // The constructor call in createFromParcel evaluates its arguments left to right, matching
        // this order: itemType, title, then the list.
        dest.writeTypedList(epgList);
    }

    public static final Creator<SamedayEpgBean> CREATOR = new Creator<SamedayEpgBean>() {
        @Override
        public SamedayEpgBean createFromParcel(Parcel in) {
            return new SamedayEpgBean(in.readInt(), in.readString(), in.createTypedArrayList(EpgObj.CREATOR));
        }

        @Override
        public SamedayEpgBean[] newArray(int size) { return new SamedayEpgBean[size]; }
    };
}
