/*
 * Holds a plan's name and two image names, and passes them either as a Parcel or as the
 * comma-separated text from toString, which pares reads back into the same object.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanItem implements Parcelable {
    private String name;
    private String image_normal;
    private String image_highlight;

    public static Parcelable.Creator<PlanItem> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<PlanItem> CREATOR = new Parcelable.Creator<PlanItem>() {

        public PlanItem createFromParcel(Parcel in) {
            return new PlanItem(in);
        }

        public PlanItem[] newArray(int size) {
            return new PlanItem[size];
        }
    };

    /**
     * Reads in writeToParcel order; the two must change together.
     */
    private PlanItem(Parcel in) {
        name = in.readString();
        image_normal = in.readString();
        image_highlight = in.readString();
    }

    public PlanItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image_normal);
        dest.writeString(image_highlight);
    }

    /**
     * Each field is followed by a comma, including the last, e.g. "A,n.png,h.png,".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(",");
        sb.append(image_normal).append(",");
        sb.append(image_highlight).append(",");
        return sb.toString();
    }

    /**
     * Inverse of toString: String.split drops the trailing empty piece, leaving three values. An
     * empty image_highlight is dropped too, so values[2] throws ArrayIndexOutOfBoundsException.
     * Null fields come back as the text "null", and a comma inside a field shifts the rest.
     * Returns this for chaining.
     */
    public PlanItem pares(String data) {
        String[] values = data.split(",");
        this.name = values[0];
        this.image_normal = values[1];
        this.image_highlight = values[2];
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_normal() {
        return image_normal;
    }

    public void setImage_normal(String image_normal) {
        this.image_normal = image_normal;
    }

    public String getImage_highlight() {
        return image_highlight;
    }

    public void setImage_highlight(String image_highlight) {
        this.image_highlight = image_highlight;
    }
}
