/*
 * Carries one voice command as a type code plus string arguments, and crosses processes as a
 * Parcelable. writeToParcel writes the int and then the string array, and createFromParcel must
 * read them back in that same order, so the two methods have to change together. A null args array
 * is written as null and comes back as null.
 */
package com.voiceprj.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recognised voice command: its type (1 search text, 2 open a page, 3 player control, 4 channel
 * switch...) and its arguments. It travels in the broadcast "action.op.handle.speech.result".
 */
public class CmdDatas implements Parcelable {
    /**
     * The fields are public and unchecked, so a receiver must handle any int and a null or short
     * args array.
     */
    public int type;
    public String[] args;

    public CmdDatas() {
    }

    public CmdDatas(int type, String... args) {
        this.type = type;
        this.args = args;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeStringArray(args);
    }

    public static final Creator<CmdDatas> CREATOR = new Creator<CmdDatas>() {
        @Override
        public CmdDatas createFromParcel(Parcel in) {
            // Goes through the varargs constructor, which keeps the array read from the parcel as
            // args.
            return new CmdDatas(in.readInt(), in.createStringArray());
        }

        @Override
        public CmdDatas[] newArray(int size) { return new CmdDatas[size]; }
    };

    @Override
    public String toString() {
        return "CmdDatas{type=" + type + ", args=" + java.util.Arrays.toString(args) + "}";
    }
}
