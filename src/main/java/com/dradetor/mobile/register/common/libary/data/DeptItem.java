/*
 * Parcelable holder for a department: two ids, a sort index and a name. writeToParcel and the
 * private Parcel constructor both use the order of three ints and then the string, and must change
 * together. The index is stored as given, and the setters for groupID and deptID do not recompute
 * it; e.g. groupID 2 and deptID 15 would call for index 2015.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One department of the team list with its sort index (groupID*1000 + deptID).
 */
public class DeptItem implements Parcelable {
    private int deptID;
    private int groupID;
    private int index;
    private String name;

    public static final Parcelable.Creator<DeptItem> CREATOR = new Parcelable.Creator<DeptItem>() {

        public DeptItem createFromParcel(Parcel in) {
            return new DeptItem(in);
        }

        public DeptItem[] newArray(int size) {
            return new DeptItem[size];
        }
    };

    public DeptItem() {
    }

    /**
     * The order mirrors writeToParcel: deptID, groupID, index, then name.
     */
    private DeptItem(Parcel in) {
        deptID = in.readInt();
        groupID = in.readInt();
        index = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deptID);
        dest.writeInt(groupID);
        dest.writeInt(index);
        dest.writeString(name);
    }

    public int getDeptID() {
        return deptID;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * name has a setter but no getter here, so it leaves the object only through the parcel.
     */
    public void setName(String name) {
        this.name = name;
    }
}
