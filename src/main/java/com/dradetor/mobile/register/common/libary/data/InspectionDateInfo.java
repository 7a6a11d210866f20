/*
 * A Parcelable pair of strings, a check-in date and emh_idno, passed between Android components.
 * writeToParcel and the private constructor both use the order erg_CheckinDate then emh_idno, and
 * CREATOR is what the platform calls to rebuild the object.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/** One physical-exam (體檢) report date entry: check-in date (受檢日期) and exam number (體檢號). */
public class InspectionDateInfo implements Parcelable {
    private String erg_CheckinDate;
    private String emh_idno;

    public static final Parcelable.Creator<InspectionDateInfo> CREATOR = new Parcelable.Creator<InspectionDateInfo>() {

        public InspectionDateInfo createFromParcel(Parcel in) {
            return new InspectionDateInfo(in);
        }

        public InspectionDateInfo[] newArray(int size) {
            return new InspectionDateInfo[size];
        }
    };

    public InspectionDateInfo() {

    }

    /**
     * Reads in write order; because both fields are strings, swapping these lines would not fail
     * but would silently exchange the values.
     */
    private InspectionDateInfo(Parcel in) {
        erg_CheckinDate = in.readString();
        emh_idno = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(erg_CheckinDate);
        dest.writeString(emh_idno);
    }

    public String getErg_CheckinDate() {
        return erg_CheckinDate;
    }

    public void setErg_CheckinDate(String erg_CheckinDate) {
        this.erg_CheckinDate = erg_CheckinDate;
    }

    public String getEmh_idno() {
        return emh_idno;
    }

    public void setEmh_idno(String emh_idno) {
        this.emh_idno = emh_idno;
    }
}
