/*
 * Holds one dated record (date, weekday, time-slot index, registration and remind numbers,
 * department, room, doctor, URL and token) and converts it between several text layouts and an
 * Android Parcel. toString and toRemindString write '#'-joined records, the two String
 * constructors read '#'-joined records, and pares reads a comma-joined record. Each layout has its
 * own field order, so a reader only matches a writer whose index positions agree. Several other
 * methods build keys, payloads and a prompt sentence from subsets of the fields.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.util.Locale;

public class ClinicItem implements Parcelable {
	private int year;
	private int month;
	private int day;
	private int weekday;
	/**
	 * Slot index counted from 1: toAskBookingString reads CommandPool.timeList[time - 1] and
	 * toCheckString writes time - 1.
	 */
	private int time;
	private int registerNo;
	private int remindNo;
	private String weekDayName;
	private String deptName;
	private int deptID;
	private String memo;
	private String roomID;
	private String docName;
	private String docID;
	private String title;
	private String urlString;
	private String tokenString;

	@Override
	public String toString() {

		// Writes 14 '#'-separated fields in declaration order, leaving out deptID, docID and
		// title; a null string field appears as the text "null".
		StringBuilder builder = new StringBuilder();
		builder.append(year).append("#");
		builder.append(month).append("#");
		builder.append(day).append("#");
		builder.append(weekday).append("#");
		builder.append(time).append("#");
		builder.append(registerNo).append("#");
		builder.append(remindNo).append("#");
		builder.append(weekDayName).append("#");
		builder.append(deptName).append("#");
		builder.append(memo).append("#");
		builder.append(roomID).append("#");
		builder.append(docName).append("#");
		builder.append(urlString).append("#");
		builder.append(tokenString);
		return builder.toString();
	}

	/**
	 * Needs at least 14 comma-separated parts, with parts 0 to 6 parseable as ints; otherwise it
	 * throws ArrayIndexOutOfBoundsException or NumberFormatException. String.split drops trailing
	 * empty parts, so an input whose last value is empty also comes up short. deptID, docID and
	 * title keep their old values, and the method returns this so calls can be chained.
	 */
	public ClinicItem pares(String infoString) {
		String[] valueArray = infoString.split(",");
		year = Integer.parseInt(valueArray[0]);
		month = Integer.parseInt(valueArray[1]);
		day = Integer.parseInt(valueArray[2]);
		weekday = Integer.parseInt(valueArray[3]);
		time = Integer.parseInt(valueArray[4]);
		registerNo = Integer.parseInt(valueArray[5]);
		remindNo = Integer.parseInt(valueArray[6]);
		weekDayName = valueArray[7];
		deptName = valueArray[8];
		memo = valueArray[9];
		roomID = valueArray[10];
		docName = valueArray[11];
		urlString = valueArray[12];
		tokenString = valueArray[13];
		return this;
	}

	public ClinicItem() {
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the reads in the private Parcel constructor one for one,
	 * including the int deptID placed between deptName and memo; reordering either side shifts
	 * every later field.
	 */
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(year);
		out.writeInt(month);
		out.writeInt(day);
		out.writeInt(weekday);
		out.writeInt(time);
		out.writeInt(registerNo);
		out.writeInt(remindNo);
		out.writeString(weekDayName);
		out.writeString(deptName);
		out.writeInt(deptID);
		out.writeString(memo);
		out.writeString(roomID);
		out.writeString(docName);
		out.writeString(docID);
		out.writeString(title);
		out.writeString(urlString);
		out.writeString(tokenString);
	}

	/**
	 * Android finds this public static field by its name CREATOR when it rebuilds the object from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<ClinicItem> CREATOR = new Parcelable.Creator<ClinicItem>()

	{
		public ClinicItem createFromParcel(Parcel in) {
			return new ClinicItem(in);
		}

		public ClinicItem[] newArray(int size) {
			return new ClinicItem[size];
		}
	};

	private ClinicItem(Parcel in) {
		year = in.readInt();
		month = in.readInt();
		day = in.readInt();
		weekday = in.readInt();
		time = in.readInt();
		registerNo = in.readInt();
		remindNo = in.readInt();
		weekDayName = in.readString();
		deptName = in.readString();
		deptID = in.readInt();
		memo = in.readString();
		roomID = in.readString();
		docName = in.readString();
		docID = in.readString();
		title = in.readString();
		urlString = in.readString();
		tokenString = in.readString();
	}

	/**
	 * Reads a 10-field layout in which index 4 is weekDayName and index 6 is time; registerNo,
	 * remindNo, urlString, tokenString and docID keep their defaults of 0 or null.
	 */
	public ClinicItem(String info) {
		String[] infos = info.split("#");
		year = Integer.parseInt(infos[0]);
		month = Integer.parseInt(infos[1]);
		day = Integer.parseInt(infos[2]);
		weekday = Integer.parseInt(infos[3]);
		weekDayName = infos[4];
		deptName = infos[5];
		time = Integer.parseInt(infos[6]);
		memo = infos[7];
		roomID = infos[8];
		docName = infos[9];
	}

	/**
	 * Reads the 14-field order written by toRemindString. NewVer is never read and only selects
	 * this overload; deptID is set to -1 because this layout has no department id.
	 */
	public ClinicItem(String info, Boolean NewVer) {
		String[] infos = info.split("#");
		year = Integer.parseInt(infos[0]);
		month = Integer.parseInt(infos[1]);
		day = Integer.parseInt(infos[2]);
		weekday = Integer.parseInt(infos[3]);
		weekDayName = infos[4];
		deptName = infos[5];
		deptID = -1;
		time = Integer.parseInt(infos[6]);
		memo = infos[7];
		roomID = infos[8];
		docName = infos[9];
		urlString = infos[10];
		registerNo = Integer.parseInt(infos[11]);
		remindNo = Integer.parseInt(infos[12]);
		tokenString = infos[13];
	}

	public int getDayIndex() {
		// Packs the date into one sortable int, e.g. 2016, 3, 5 gives 20160000 + 300 + 5 =
		// 20160305.
		return year * 10000 + month * 100 + day;
	}

	public String toRemindString() {
		StringBuilder builder = new StringBuilder();
		// Years under 1000 get 1911 added, so 105 is written as 2016, while 2016 is written
		// unchanged.
		if (year < 1000) {
			builder.append(year + 1911).append("#");
		} else {
			builder.append(year).append("#");
		}
		builder.append(month).append("#");
		builder.append(day).append("#");
		builder.append(weekday).append("#");
		builder.append(weekDayName).append("#");
		builder.append(deptName).append("#");
		builder.append(time).append("#");
		builder.append(memo).append("#");
		builder.append(roomID).append("#");
		builder.append(docName).append("#");
		builder.append(urlString).append("#");
		builder.append(registerNo).append("#");
		builder.append(remindNo).append("#");
		builder.append(tokenString);

		return builder.toString();
	}

	public String toRemoteString() {
		StringBuilder builder = new StringBuilder();
		// The leading value 1 is the command code placed first in the comma-separated payload.
		int cmd = 1;
		builder.append(cmd).append(",");
		builder.append(tokenString).append(",");
		builder.append(deptName).append(",");
		builder.append(roomID).append(",");
		builder.append(docName).append(",");
		builder.append(registerNo).append(",");
		builder.append(remindNo);
		return builder.toString();
	}

	public String toLocalRemindIDString() {
		StringBuilder builder = new StringBuilder();
		builder.append(year).append(",");
		builder.append(month).append(",");
		builder.append(day).append(",");
		builder.append(time).append(",");
		builder.append(roomID);
		return builder.toString();
	}

	public int toLocalRemindID() {
		// Example: month 3, day 5, time 2 and roomID "12" give 305, then 30502, then 305020012.
		// The year does not take part in the value.
		int result = month * 100 + day;
		result = result * 100 + time;
		if (isNumeric(roomID)) {
			result = result * 10000 + Integer.parseInt(roomID);
		} else {
			// A room id that does not parse as a number takes the fixed last four digits 9999.
			result = result * 10000 + 9999;
		}
		return result;
	}

	/**
	 * Returns true for anything Double.parseDouble accepts, which includes decimals and exponent
	 * forms. A null argument throws NullPointerException, which this catch does not handle.
	 */
	public static boolean isNumeric(String str) {
		try {
			@SuppressWarnings("unused")
			double d = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public String toAskBookingString() {
		StringBuilder builder = new StringBuilder();
		builder.append("請問是否要預約");
		builder.append(year).append("年");
		builder.append(month).append("月");
		builder.append(day).append("日");
		// time must lie between 1 and timeList.length, otherwise the array index throws.
		builder.append(CommandPool.timeList[time - 1]);
		builder.append(docName).append("醫師門診?");
		return builder.toString();
	}

	public String toCheckString() {
		StringBuilder builder = new StringBuilder();
		// Example: month 3, day 5, time 2, roomID "12" give "030501" followed by "12" and the
		// doctor name; each number is zero-padded to two digits.
		builder.append(String.format(Locale.getDefault(), "%02d", month));
		builder.append(String.format(Locale.getDefault(), "%02d", day));
		builder.append(String.format(Locale.getDefault(), "%02d", time - 1));
		builder.append(roomID);
		builder.append(docName);
		return builder.toString();
	}

	public static Parcelable.Creator<ClinicItem> getCreator() {
		return CREATOR;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getWeekday() {
		return weekday;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getRegisterNo() {
		return registerNo;
	}

	public void setRegisterNo(int registerNo) {
		this.registerNo = registerNo;
	}

	public int getRemindNo() {
		return remindNo;
	}

	public void setRemindNo(int remindNo) {
		this.remindNo = remindNo;
	}

	public String getWeekDayName() {
		return weekDayName;
	}

	public void setWeekDayName(String weekDayName) {
		this.weekDayName = weekDayName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getRoomID() {
		return roomID;
	}

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getTokenString() {
		return tokenString;
	}

	public void setTokenString(String tokenString) {
		this.tokenString = tokenString;
	}

	public int getDeptID() {
		return deptID;
	}

	public void setDeptID(int deptID) {
		this.deptID = deptID;
	}

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
