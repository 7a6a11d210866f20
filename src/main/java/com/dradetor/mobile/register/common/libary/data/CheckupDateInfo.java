/*
 * Carries a report date, a code and an int type between Android components as a Parcelable. The
 * parcel order is fixed at two strings and then the int: writeToParcel writes in that order, and
 * the private constructor that CREATOR calls reads in the same order. Any new field must be added
 * to both in the same place.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/** One lab (檢驗) report date entry: report date, medical-record number and report type. */
public class CheckupDateInfo implements Parcelable {
    private String erg_CheckinDate;
    private String erg_Exmcode;
    private int erg_Type;

    /**
     * Required by the Parcelable contract; newArray returns an array of nulls for typed-array
     * reads.
     */
    public static final Parcelable.Creator<CheckupDateInfo> CREATOR = new Parcelable.Creator<CheckupDateInfo>() {

        public CheckupDateInfo createFromParcel(Parcel in) {
            return new CheckupDateInfo(in);
        }

        public CheckupDateInfo[] newArray(int size) {
            return new CheckupDateInfo[size];
        }
    };

    public CheckupDateInfo() {

    }

    /**
     * Must read in exactly the order writeToParcel writes, or the two strings swap and the int is
     * read from the wrong place; null strings survive the round trip.
     */
    private CheckupDateInfo(Parcel in) {
        erg_CheckinDate = in.readString();
        erg_Exmcode = in.readString();
        erg_Type = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(erg_CheckinDate);
        dest.writeString(erg_Exmcode);
        dest.writeInt(erg_Type);
    }

    public String getErg_CheckinDate() {
        return erg_CheckinDate;
    }

    public void setErg_CheckinDate(String erg_CheckinDate) {
        this.erg_CheckinDate = erg_CheckinDate;
    }

    public String getErg_Exmcode() {
        return erg_Exmcode;
    }

    public void setErg_Exmcode(String erg_Exmcode) {
        this.erg_Exmcode = erg_Exmcode;
    }

    public int getErg_Type() {
        return erg_Type;
    }

    public void setErg_Type(int erg_Type) {
        this.erg_Type = erg_Type;
    }
}
