/*
 * A Parcelable list entry of four strings: date text, address, title and message, each with a
 * getter and a setter and with no parsing or checks. writeToParcel and the private Parcel
 * constructor share the order dateString, urlString, title, message.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news / health-info list entry (date, link, title, description).
 */
public class NewsItem implements Parcelable {
    /**
     * The date is kept as text exactly as it was set; no date type or format is applied.
     */
    private String dateString;
    /**
     * The address is kept as a plain string and is not checked as a URL.
     */
    private String urlString;
    private String title;
    private String message;

    public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {

        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    public NewsItem() {
    }

    /**
     * Reads back four strings in write order; since all four have the same type, a mismatch would
     * not fail but would move values into the wrong fields.
     */
    private NewsItem(Parcel in) {
        dateString = in.readString();
        urlString = in.readString();
        title = in.readString();
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateString);
        dest.writeString(urlString);
        dest.writeString(title);
        dest.writeString(message);
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
