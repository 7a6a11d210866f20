/*
 * A user profile holding identity, contact details, password fields, login and remember-password
 * flags, a pregnancy value and a certification flag. Its masking, ID padding and birthday helpers
 * follow the same steps as UserFamily. toDetailData here builds an org.json JSONObject. The
 * birthday year, month and day accessors read a Gregorian yyyyMMdd string and give the year as a
 * Minguo year, Gregorian minus 1911.
 */
package com.dradetor.mobile.register.common.libary.v2.data;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItem {
    private int no;
    private String idNumber;
    private String name;
    private String birthday;
    private String birthdayCH;
    private String phone ;
    private String email ;
    private String memo;
    private String pwd;
    private String confirmPwd;
    private String memberNewPwd;
    /**
     * Plain int that defaults to 0 until setPushnews_no is called.
     */
    private int pushnews_no;
    /**
     * Both flags default to false and change only through their setters.
     */
    private boolean isLogin;
    private boolean isRememberPwd;
    /**
     * Kept as a free-form String; no values are checked here.
     */
    private String pregnant; // 懷孕
    private boolean certification;//實名認證

    /**
     * Masks like UserFamily: 10 characters become the first 3 + "xxx" + the last 4, 6–9 characters
     * become the first 2 + "xxx" + the rest from index 5, and shorter IDs are returned unchanged.
     * A null idNumber throws NullPointerException.
     */
    public String toHideUserIDString() {
        StringBuilder sb = new StringBuilder();
        if (idNumber.length() == 10)
        {
            sb.append(idNumber.substring(0, 3)).append("xxx");
            sb.append(idNumber.substring(6));
        }
        else if (idNumber.length() > 5)
        {
            sb.append(idNumber.substring(0, 2)).append("xxx");
            sb.append(idNumber.substring(5));
        }
        else
        {
            sb.append(idNumber);
        }
        return sb.toString();
    }

    /**
     * "19900512" gives "079/xx/12", reading the second number from characters 6–8. A 7-character
     * value is used without year conversion, and any other length gives "000/xx/00".
     */
    public String toHideBirthdayString() {
        int startYear = 0;
        int month = 0;

        if (birthday.length() == 8)
        {
            startYear = Integer.parseInt(birthday.substring(0, 4));
            month = Integer.parseInt(birthday.substring(6, 8));
            startYear = startYear - 1911;
        }
        else if (birthday.length() == 7)
        {
            startYear = Integer.parseInt(birthday.substring(0, 3));
            month = Integer.parseInt(birthday.substring(5, 7));
        }

        return String.format("%03d/xx/%02d", startYear, month);
    }

    /**
     * A JSONException from put is caught and printed, so an object is still returned, possibly
     * without both keys. With org.json, putting a null birthdayCH leaves "birthdate" out.
     */
    public JSONObject toDetailData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", idNumber);
            jsonObject.put("birthdate", birthdayCH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns "" when unset. Otherwise it uppercases with the default locale and prepends zeros
     * until the length reaches 7, so "x9" becomes "00000X9", while longer IDs are only uppercased.
     */
    public String getIdNumber() {
        String tmpIDNumber = null;
        if (idNumber == null) {
            return "";
        }
        tmpIDNumber = idNumber.toUpperCase(Locale.getDefault());
        for (int i = idNumber.length(); i < 7; i++) {
            tmpIDNumber = "0" + tmpIDNumber;
        }
        return tmpIDNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getBirthday() {
        return getBirthday(0);
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Type 1 turns "19900512" into "0790512", and type 2 into 民國79年5月12日. Type 0 and unknown types
     * return the stored value. The converting branches need an 8-digit yyyyMMdd value.
     */
    public String getBirthday(int type) {
        switch (type) {
            case 1:
                int tmp1 = Integer.parseInt(birthday.substring(0, 4));
                int tmp2 = Integer.parseInt(birthday.substring(4, 6));
                int tmp3 = Integer.parseInt(birthday.substring(6, 8));
                tmp1 = tmp1 - 1911;
                return String.format("%03d%02d%02d", tmp1, tmp2, tmp3);

            case 2:
                int tmp4 = Integer.parseInt(birthday.substring(0, 4));
                int tmp5 = Integer.parseInt(birthday.substring(4, 6));
                int tmp6 = Integer.parseInt(birthday.substring(6, 8));
                tmp4 = tmp4 - 1911;
                return String.format("民國%d年%d月%d日", tmp4, tmp5, tmp6);

            case 0:
            default:
                return birthday;
        }
    }

    /**
     * For "19900512" this returns 79, and the two accessors below return 5 and 12. Each one throws
     * if birthday is shorter than 8 characters or not numeric.
     */
    public int getBirthdayYear() {
        return Integer.parseInt(birthday.substring(0, 4)) - 1911;
    }

    public int getBirthdayMonth() {
        return Integer.parseInt(birthday.substring(4, 6));
    }

    public int getBirthdayDay() {
        return Integer.parseInt(birthday.substring(6, 8));
    }

    public String getBirthdayCH() {
        return birthdayCH;
    }

    public void setBirthdayCH(String birthday) {
        this.birthdayCH = birthday;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getConfirmPwd() {
        return confirmPwd;
    }

    public void setConfirmPwd(String confirmPwd) {
        this.confirmPwd = confirmPwd;
    }

    public String getMemberNewPwd() {
        return memberNewPwd;
    }

    public void setMemberNewPwd(String memberNewPwd) {
        this.memberNewPwd = memberNewPwd;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getPushnews_no() {
        return pushnews_no;
    }

    public void setPushnews_no(int pushnews_no) {
        this.pushnews_no = pushnews_no;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        this.isLogin = login;
    }

    public boolean isRememberPwd() {
        return isRememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.isRememberPwd = rememberPwd;
    }

    public String getPregnant() {
        return pregnant;
    }

    public void setPregnant(String pregnant) {
        this.pregnant = pregnant;
    }

    public boolean isCertification() {
        return certification;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }
}
