/*
 * Carries a specialty's id, name and facility id through a Parcel, written field by field and read
 * back by CREATOR.
 */
package com.draralia.drwidget_gabinet_pacjent.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A medical specialty of a visit; passed between fragments in a Bundle.
 */
public class Specialty implements Parcelable {
    public int id;
    public String name;
    public int facilityId;

    public Specialty(int id, String name, int facilityId) {
        this.id = id;
        this.name = name;
        this.facilityId = facilityId;
    }

    public static final Creator<Specialty> CREATOR = new Creator<Specialty>() {
        @Override
        public Specialty createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: int, string, int. Java evaluates the
            // arguments left to right, so changing either order breaks the round trip.
            return new Specialty(in.readInt(), in.readString(), in.readInt());
        }

        @Override
        public Specialty[] newArray(int size) {
            return new Specialty[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(facilityId);
    }
}
