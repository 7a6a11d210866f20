/*
 * Describes one registration slot: period, status, number, title, department and room ids, plus
 * room, doctor, title and department names. An item can be built from a raw comma-separated record
 * through the String constructor, written to its own eleven-field text by toString and read back
 * with pares, or sent as a Parcel. compare orders items by roomID, highest first.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RegisterItem implements Parcelable, Serializable {
    /**
     * Zero-based period index; getTimeString maps 0, 1 and 2 to a label and any value of 3 or more
     * to an empty string.
     */
    private int time;
    private int status;
    private String no;
    private int titleID;
    private int deptID;
    private int roomID;
    private String room;
    private String doctor;
    private String title;
    private String doctorIDString;
    private String deptName;


    public static final Parcelable.Creator<RegisterItem> CREATOR = new Parcelable.Creator<RegisterItem>() {
        public RegisterItem createFromParcel(Parcel in) {
            return new RegisterItem(in);
        }

        public RegisterItem[] newArray(int size) {
            return new RegisterItem[size];
        }
    };

    /**
     * The class implements no Comparator, so callers must invoke this directly or wrap it. It
     * returns 1 when the first roomID is smaller, so a sort puts larger rooms first: roomID 5
     * against 3 gives -1, and 5 stays ahead. Arguments that are not RegisterItem throw
     * ClassCastException.
     */
    public int compare(Object object1, Object object2) {
        RegisterItem item1 = (RegisterItem)object1;
        RegisterItem item2 = (RegisterItem)object2;
        if(item1.roomID < item2.roomID) {
            return 1;
        }
        else if(item1.roomID > item2.roomID) {
            return -1;
        }
        else {
            return 0;
        }
    }


    public RegisterItem() {

    }

    /**
     * Field order must match pares; a comma inside any string field shifts the fields when they
     * are read back.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(time).append(",");
        sb.append(status).append(",");
        sb.append(no).append(",");
        sb.append(titleID).append(",");
        sb.append(deptID).append(",");
        sb.append(roomID).append(",");
        sb.append(room).append(",");
        sb.append(doctor).append(",");
        sb.append(title).append(",");
        sb.append(doctorIDString).append(",");
        sb.append(deptName);
        return sb.toString();
    }

    /**
     * Reads each value in writeToParcel order; ints and strings must keep their positions.
     */
    private RegisterItem(Parcel in) {
        time = in.readInt();
        status = in.readInt();
        no = in.readString();
        titleID = in.readInt();
        deptID = in.readInt();
        roomID = in.readInt();
        room = in.readString();
        doctor = in.readString();
        title = in.readString();
        doctorIDString = in.readString();
        deptName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses a raw record whose layout differs from toString: room is at 0 and is also parsed into
     * roomID, so it must be numeric; number is at 1 and department name at 2. status is always 2
     * here. Doctor, doctor id, title, deptID and time are read only when there are more than nine
     * fields, and time is stored one lower, so "1" becomes period 0. titleID is never set and
     * stays 0.
     */
    public RegisterItem(String data) {
        String[] values = data.split(",");
        this.no = values[1];
        this.status = 2;
        this.room = values[0];
        this.roomID = Integer.parseInt(this.room);
        this.deptName = values[2];
        if (values.length > 9 ) {
            this.doctor = values[7];
            this.doctorIDString = values[8];
            this.title = values[9];
            this.deptID = Integer.parseInt(values[4]);
            this.time = Integer.parseInt(values[5]) - 1;
        }
    }

    /**
     * Reads exactly the eleven-field layout that toString writes, then returns this. String.split
     * drops trailing empty pieces, so an empty deptName leaves ten values and values[10] throws.
     * Numeric fields that are not integers throw NumberFormatException.
     */
    public RegisterItem pares(String data) {
        String[] values = data.split(",");
        this.time = Integer.parseInt(values[0]);
        this.status = Integer.parseInt(values[1]);
        this.no = values[2];
        this.titleID = Integer.parseInt(values[3]);
        this.deptID = Integer.parseInt(values[4]);
        this.roomID = Integer.parseInt(values[5]);
        this.room = values[6];
        this.doctor = values[7];
        this.title = values[8];
        this.doctorIDString = values[9];
        this.deptName = values[10];
        return this;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(status);
        dest.writeString(no);
        dest.writeInt(titleID);
        dest.writeInt(deptID);
        dest.writeInt(roomID);
        dest.writeString(room);
        dest.writeString(doctor);
        dest.writeString(title);
        dest.writeString(doctorIDString);
        dest.writeString(deptName);
    }

    public String getTimeString() {

        // A time below 0, which the String constructor produces for a source value of "0", indexes
        // outside the array and throws.
        final String[] times = {"上午", "下午", "晚上"};
        if (time < 3)
            return times[time];
        else
            return "";
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getTitleID() {
        return titleID;
    }

    public void setTitleID(int titleID) {
        this.titleID = titleID;
    }

    public int getDeptID() {
        return deptID;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getRoomID() {
        return roomID;
    }

    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoctorIDString() {
        return doctorIDString;
    }

    public void setDoctorIDString(String doctorIDString) {
        this.doctorIDString = doctorIDString;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public static Parcelable.Creator<RegisterItem> getCreator() {
        return CREATOR;
    }
}
