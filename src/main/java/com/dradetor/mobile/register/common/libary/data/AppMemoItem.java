/*
 * Holds the app's memo settings: contact numbers, web addresses for timetables, bus, news, fan and
 * health pages, registration open and close times, startup and booking messages, and lists such as
 * departments open to first visits. Only some fields have setters. Fields with just a getter are
 * never written by this class's own code, so a freshly constructed instance returns null for them.
 * Getters return the stored values unchanged, except getMemberLoginLock, which supplies a default.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.ArrayList;
import java.util.List;

/**
 * App備忘資訊
*/
public class AppMemoItem {
	
	private String booking = null; // 掛號專線
	private String phone = null; // 醫院電話
	private String bookingphone = null;
	private String timetable = null; // 門診時間表url
	private String registerOn = null; // 開放註冊時間
	private String registerOff = null; // 關閉註冊時間
	private String remindmemo = null;
	private String bookingmemo = null;
	private String bookingMessage = null; // 預約提示訊息
	private String member_logingmemo = null;
	private String bus = null; // 公車網址
	private String fans = null; // 臉書專頁網址
	private String medicalCenter = null; // 醫療大樓網址
	private String news = null; // 最新消息網址
	private String health = null; // 健康檢查網址
	private String startupMessage = null; // 啟動訊息
	private String timetable_cdc = null; // 兒童門診時間表網址
	private String memberLoginLock = null; // 會員密碼上鎖
	/**
	 * The list fields all start as null, and their getters return either that null or the exact
	 * list object that was set.
	 */
	private ArrayList<String> canfirstvisit = null; // 可初診科別
	private ArrayList<String> healthCheckDate = null; // 健檢允許預約時間
	private ArrayList<PhoneItem> dept_phone = null; // 科別電話
	private String medicine = null; // 藥局電話
	private String healthlist = null; // 自費項目
	private String OnCallPhone = null; // 假日專線電話
	/**
	 * Declared as List rather than ArrayList, unlike the other list fields, so any List
	 * implementation can be held here.
	 */
	private List<TeamItem> teamlist = null;
	private ArrayList<String> appkey = null;
	private ArrayList<String> map = null; // 地圖網址
	private ArrayList<String> bookingkey = null;

	public String getBookingmemo() {
		return bookingmemo;
	}

	public String getRegisterOn() {
		return registerOn;
	}

	public String getRegisterOff() {
		return registerOff;
	}

	public String getTimetable() {
		return timetable;
	}

	public List<TeamItem> getTeamlist() {
		return teamlist;
	}

	public String getBookingphone() {
		return bookingphone;
	}

	public String getPhone() {
		return phone;
	}

	public ArrayList<String> getMap() {
		return map;
	}

	public String getStartupMessage() {
		return startupMessage;
	}

	public void setStartupMessage(String startupMessage) {
		this.startupMessage = startupMessage;
	}

	public String getBookingMessage() {
		return bookingMessage;
	}

	public void setBookingMessage(String bookingMessage) {
		this.bookingMessage = bookingMessage;
	}

	public String getTimetable_cdc() {
		return timetable_cdc;
	}

	public void setTimetable_cdc(String timetable_cdc) {
		this.timetable_cdc = timetable_cdc;
	}

	/**
	 * Falls back to the string "1" when nothing has been set, so this getter never returns null.
	 * An explicitly set empty string is still returned as is.
	 */
	public String getMemberLoginLock() {
		if (memberLoginLock == null) {
			return "1";
		}
		return memberLoginLock;
	}

	public void setMemberLoginLock(String memberLoginLock) {
		this.memberLoginLock = memberLoginLock;
	}

	/**
	 * Returns the list object itself rather than a copy, so a caller's changes are visible to
	 * everyone else holding this item.
	 */
	public ArrayList<String> getHealthCheckDate() {
		return healthCheckDate;
	}

	public void setHealthCheckDate(ArrayList<String> healthCheckDate) {
		this.healthCheckDate = healthCheckDate;
	}

	public ArrayList<PhoneItem> getDept_phone() {
		return dept_phone;
	}

	public void setDept_phone(ArrayList<PhoneItem> dept_phone) {
		this.dept_phone = dept_phone;
	}

	public String getOnCallPhone() {
		return OnCallPhone;
	}

	/**
	 * Writes the capitalised field OnCallPhone. The parameter name differs from it only in case,
	 * so no this. prefix is needed here.
	 */
	public void setOnCallPhone(String onCallPhone) {
		OnCallPhone = onCallPhone;
	}

	public String getMedicine() {
		return medicine;
	}

	public void setMedicine(String medicine) {
		this.medicine = medicine;
	}

	public String getHealthlist() {
		return healthlist;
	}

	public void setHealthlist(String healthlist) {
		this.healthlist = healthlist;
	}

	public ArrayList<String> getCanfirstvisit() {
		return canfirstvisit;
	}

	public void setCanfirstvisit(ArrayList<String> canfirstvisit) {
		this.canfirstvisit = canfirstvisit;
	}

	public String getRemindmemo() {
		return remindmemo;
	}

	public String getBus() {
		return bus;
	}

	public String getBooking() {
		return booking;
	}

	public String getFans() {
		return fans;
	}

	public String getMedicalCenter() {
		return medicalCenter;
	}

	public String getNews() {
		return news;
	}

	public String getHealth() {
		return health;
	}

	public String getMember_logingmemo() {
		return member_logingmemo;
	}

	public void setMember_logingmemo(String member_logingmemo) {
		this.member_logingmemo = member_logingmemo;
	}

	public ArrayList<String> getAppkey() {
		return appkey;
	}

	public ArrayList<String> getBookingkey() {
		return bookingkey;
	}

}
