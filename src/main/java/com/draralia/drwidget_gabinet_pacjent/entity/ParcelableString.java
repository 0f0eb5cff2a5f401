/*
 * Wraps one string so it can travel in a Parcel: writeToParcel writes the string, and CREATOR
 * reads it back through the constructor.
 */
package com.draralia.drwidget_gabinet_pacjent.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label that can go into a SparseArray stored in a Bundle.
 */
public class ParcelableString implements Parcelable {
    public String string;

    public ParcelableString(String string) {
        this.string = string;
    }

    public static final Creator<ParcelableString> CREATOR = new Creator<ParcelableString>() {
        @Override
        public ParcelableString createFromParcel(Parcel in) {
            // Reads exactly the one string that writeToParcel wrote; a null string comes back as
            // null.
            return new ParcelableString(in.readString());
        }

        @Override
        public ParcelableString[] newArray(int size) {
            return new ParcelableString[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(string);
    }
}
