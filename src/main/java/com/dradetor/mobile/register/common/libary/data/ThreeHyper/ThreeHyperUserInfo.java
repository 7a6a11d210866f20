/*
 * Holds a user's profile fields and moves them between Android components as a Parcelable, or
 * stores them as one string encoded by Des3. toWriteString joins the seven text fields with commas
 * and encodes them, and the String constructor decodes and splits that text back into the same
 * fields. Both build Des3 from the two strings returned by the native methods, with every '*' and
 * '#' removed. The targets list is not written to the parcel, to the encoded string or to
 * toString, so it must be set again after any of these round trips.
 */
package com.dradetor.mobile.register.common.libary.data.ThreeHyper;

import android.os.Parcel;
import android.os.Parcelable;

import co.des.Des3;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ThreeHyperUserInfo implements Parcelable {

    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded,
        // initialization fails before the native methods can be used.
        System.loadLibrary("native-lib");
    }

    // Key material for Des3 is supplied by the native library
    public native String encCodeP1();


    public native String encCodeP2();



    private String name;
    private String birthday;
    private String sex;
    private String mail;
    private String telephone;
    private String password;
    private String default_target;
    private ArrayList<TargetInfo> targets;

    public ThreeHyperUserInfo(){
        telephone = null;
    }

    /**
     * Reads the seven strings in the same order writeToParcel writes them. Changing one order
     * without the other shifts every field.
     */
    public ThreeHyperUserInfo(Parcel in) {
        name = in.readString();
        birthday = in.readString();
        sex = in.readString();
        mail = in.readString();
        telephone = in.readString();
        password = in.readString();
        default_target = in.readString();
    }

    // Decrypts a string produced by toWriteString()
    public ThreeHyperUserInfo(String data) {
        try {
            String encCodeP1String = encCodeP1().replaceAll("\\*", "");
            String encCodeP2String = encCodeP2().replaceAll("#", "");
            Des3 e = new Des3(encCodeP1String, encCodeP2String);
            String userData = e.decode(data);
            // The limit of 6 gives at most six parts, so only the sixth part can contain commas,
            // and the first five fields must contain none. Fields are assigned one at a time, so
            // if decoding or splitting throws, the fields set before that point keep their values
            // and the rest stay null.
            String[] splitedUserData = userData.split(",", 6);
            name = splitedUserData[0];
            birthday = splitedUserData[1];
            sex = splitedUserData[2];
            mail = splitedUserData[3];
            telephone = splitedUserData[4];
            // The password may hold commas; the default target after it holds none.
            password = splitedUserData[5].substring(0, splitedUserData[5].lastIndexOf(","));
            // Example: a sixth part "p,q,t" gives password "p,q" and default_target "t". If that
            // part has no comma, substring throws, the exception is caught, and both fields stay
            // null.
            default_target = splitedUserData[5].substring(splitedUserData[5].lastIndexOf(",") + 1);

         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
             e.printStackTrace();
         }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(birthday);
        dest.writeString(sex);
        dest.writeString(mail);
        dest.writeString(telephone);
        dest.writeString(password);
        dest.writeString(default_target);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<ThreeHyperUserInfo> CREATOR = new Creator<ThreeHyperUserInfo>() {
        @Override
        public ThreeHyperUserInfo createFromParcel(Parcel in) {
            return new ThreeHyperUserInfo(in);
        }

        @Override
        public ThreeHyperUserInfo[] newArray(int size) {
            return new ThreeHyperUserInfo[size];
        }
    };

    @Override
    public String toString() {
        // Gives the same comma-joined text that toWriteString encodes, but without encoding it.
        return name
               + ","
               + birthday
            + ","
            + sex
            + ","
            + mail
            + ","
            + telephone
            + ","
            + password
            + ","
            + default_target;
    }

    public String toWriteString() {
        StringBuilder userInfoString = new StringBuilder();
        // A null field is appended as the text "null", so after decoding it comes back as that
        // string, not as null.
        userInfoString.append(name)
            .append(",")
            .append(birthday)
            .append(",")
            .append(sex)
            .append(",")
            .append(mail)
            .append(",")
            .append(telephone)
            .append(",")
            .append(password)
            .append(",")
            .append(default_target);
        try{
            String encCodeP1String = encCodeP1().replaceAll("\\*", "");
            String encCodeP2String = encCodeP2().replaceAll("#", "");
            Des3 e = new Des3(encCodeP1String, encCodeP2String);
            return e.encode(userInfoString.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return userInfoString.toString();
        }
    }


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public ArrayList<TargetInfo> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<TargetInfo> targets) {
        this.targets = targets;
    }

    public String getDefault_target() {
        return default_target;
    }

    public void setDefault_target(String default_target) {
        this.default_target = default_target;
    }
}
