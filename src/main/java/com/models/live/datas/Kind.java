/*
 * Holds one channel group, identified only by its name, and passes it between screens as a
 * Parcelable that carries just that name. Two groups with the same name are equal and hash alike,
 * so a group can serve as a map key or be found in a list.
 */
package com.models.live.datas;

import android.os.Parcel;
import android.os.Parcelable;

/** One group of live channels (Chal.category). name is its identity. */
public class Kind implements Parcelable {
    private String name;

    public Kind() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public boolean equals(Object obj) {
        // False whenever this name is null; otherwise groups match on name alone, in step with
        // hashCode.
        return obj instanceof Kind && name != null && name.equals(((Kind) obj).name);
    }

    @Override
    public int hashCode() { return name == null ? 0 : name.hashCode(); }

    @Override
    public String toString() { return "Kind{" + name + "}"; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(name); }

    public static final Creator<Kind> CREATOR = new Creator<Kind>() {
        @Override
        public Kind createFromParcel(Parcel in) {
            Kind k = new Kind();
            k.name = in.readString();
            return k;
        }

        @Override
        public Kind[] newArray(int size) { return new Kind[size]; }
    };
}
