/*
 * Carries userID, emh_idno, telephone and password, and converts them to and from a Parcel and a
 * Des3-encoded comma-joined string. Des3 is built from the two native methods' results after
 * removing '*' from the first and '#' from the second, so the static block loads the library
 * before any instance uses them. The Parcel constructor and writeToParcel share one field order.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.des.Des3;

import java.io.UnsupportedEncodingException;

public class InspectionUserInfo implements Parcelable {
  public static final Parcelable.Creator<InspectionUserInfo> CREATOR;

  static {
    System.loadLibrary("native-lib"); // Load native library at runtime
    CREATOR = new Parcelable.Creator<InspectionUserInfo>() {

      @Override
      public InspectionUserInfo createFromParcel(Parcel source) {
        return new InspectionUserInfo(source);
      }

      @Override
      public InspectionUserInfo[] newArray(int size) {
        return new InspectionUserInfo[size];
      }

    };
  }

  private String userID;
  private String emh_idno;
  private String telephone;
  private String password;

  public InspectionUserInfo() {

  }

  /**
   * Field order here mirrors writeToParcel; the two must change together.
   */
  public InspectionUserInfo(Parcel source) {
    this.userID = source.readString();
    this.emh_idno = source.readString();
    this.telephone = source.readString();
    this.password = source.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    dest.writeString(this.userID);
    dest.writeString(this.emh_idno);
    dest.writeString(this.telephone);
    dest.writeString(this.password);

  }

  @Override
  public String toString() {
    return this.userID + "," + this.emh_idno + "," + this.telephone + "," + this.password;
  }

  /**
   * Builds "userID,emh_idno,telephone,password", where a null field appears as "null", and encodes
   * it with Des3; the String constructor reverses this.
   */
  public String toWriteString() {

    StringBuilder sb = new StringBuilder();
    sb.append(this.userID).append(",");
    sb.append(this.emh_idno).append(",");
    sb.append(this.telephone).append(",");
    sb.append(this.password);

    try {
      String p1 = this.encCodeP1();
      // Only the cleaned strings reach Des3, so the encoding and decoding paths must strip the
      // same characters.
      p1 = p1.replaceAll("\\*", "");

      String p2 = this.encCodeP2();
      p2 = p2.replaceAll("#", "");

      Des3 des3 = new Des3(p1, p2);
      String toWriteString = des3.encode(sb.toString());
      return toWriteString;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return sb.toString();

  }

  /**
   * Decodes toWriteString output and splits it into at most four parts, so commas after the third
   * stay in password: "1,2,3,4,5" gives password "4,5". A field written as null comes back as the
   * text "null". On a decode error or fewer than four parts, the stack trace is printed and unset
   * fields remain null.
   */
  public InspectionUserInfo(String data) {

    try {
      String p1 = this.encCodeP1();
      p1 = p1.replaceAll("\\*", "");

      String p2 = this.encCodeP2();
      p2 = p2.replaceAll("#", "");

      Des3 des3 = new Des3(p1, p2);
      String dataString = des3.decode(data);
      String[] elements = dataString.split(",", 4);

      this.userID = elements[0];
      this.emh_idno = elements[1];
      this.telephone = elements[2];
      this.password = elements[3];
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public String getUserID() {
    return userID;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getEmh_idno() {
    return emh_idno;
  }

  public void setEmh_idno(String emh_idno) {
    this.emh_idno = emh_idno;
  }

  public String getTelephone() {
    return telephone;
  }

  public void setTelephone(String telephone) {
    this.telephone = telephone;
  }

  public native String encCodeP1();

  public native String encCodeP2();

}
