/*
 * A Parcelable article detail made of three strings. Only releaseMemo has a setter, so title and
 * department are set only by unparcelling, and an instance made with the public constructor
 * returns null for both.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Detail of a health-info article (title, department, HTML body).
 */
public class NewsDetailItem implements Parcelable {
    private String releaseTitle;
    private String releaseDept;
    private String releaseMemo;

    public static final Parcelable.Creator<NewsDetailItem> CREATOR = new Parcelable.Creator<NewsDetailItem>() {

        public NewsDetailItem createFromParcel(Parcel in) {
            return new NewsDetailItem(in);
        }

        public NewsDetailItem[] newArray(int size) {
            return new NewsDetailItem[size];
        }
    };

    public NewsDetailItem() {
    }

    /**
     * The order title, department, memo matches writeToParcel.
     */
    private NewsDetailItem(Parcel in) {
        releaseTitle = in.readString();
        releaseDept = in.readString();
        releaseMemo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(releaseTitle);
        dest.writeString(releaseDept);
        dest.writeString(releaseMemo);
    }

    public String getReleaseTitle() {
        return releaseTitle;
    }

    public String getReleaseDept() {
        return releaseDept;
    }

    public String getReleaseMemo() {
        return releaseMemo;
    }

    /**
     * Replacing the memo after creation is carried along by the next writeToParcel.
     */
    public void setReleaseMemo(String releaseMemo) {
        this.releaseMemo = releaseMemo;
    }
}
