/*
 * Plain holder of one news message: number, text, action, date and time. Each has a setter, and
 * all but time have a getter, so time cannot be read back through this class.
 */
package com.dradetor.mobile.register.common.libary.v2.data;

/** One push-news message of the login member (from "message" in the verification reply). */
public class UserItemNews {
    private int no;
    private String message;
    private String action;
    private String date;
    private String time;

    public UserItemNews() {

    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
