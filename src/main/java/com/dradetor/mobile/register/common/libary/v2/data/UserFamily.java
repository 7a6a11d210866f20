/*
 * A family member record with helpers that mask the name, ID and birthday for display. It also
 * builds Gson JsonObject payloads holding the ID and either birthdayCH or the raw birthday.
 * Birthday helpers assume a Gregorian yyyyMMdd string and convert the year to a Minguo year by
 * subtracting 1911. A null userId, name or birthday throws in the helpers that read it.
 */
package com.dradetor.mobile.register.common.libary.v2.data;

import com.google.gson.JsonObject;

import java.util.Locale;

public class UserFamily {
    private int no;
    private String name;
    private String userId;
    private String birthday;
    private String birthdayCH;

    /**
     * A 10-character ID keeps the first 3 and the last 4, so "ABCDEFGHIJ" becomes "ABCxxxGHIJ". A
     * 6–9 character ID keeps the first 2 and everything from index 5, so "ABCDEFG" becomes
     * "ABxxxFG". An ID of 5 or fewer characters is returned unchanged.
     */
    public String toHideUserIDString() {
        StringBuilder sb = new StringBuilder();
        if (userId.length() == 10)
        {
            sb.append(userId.substring(0, 3)).append("xxx");
            sb.append(userId.substring(6));
        }
        else if (userId.length() > 5)
        {
            sb.append(userId.substring(0, 2)).append("xxx");
            sb.append(userId.substring(5));
        }
        else
        {
            sb.append(userId);
        }
        return sb.toString();
    }
    public String  toHideInfo() {
        // Joins the masked name and masked ID with a hyphen, e.g. "AXC-ABCxxxGHIJ".
        return String.format("%s-%s", toHideName(), toHideUserIDString());
    }

    public String toHideName() {
        // Keeps the first and last characters around an X: "ABC" gives "AXC", and a one-character
        // name "A" gives "AXA". An empty name throws StringIndexOutOfBoundsException.
        return String.format("%sX%s", name.charAt(0), name.substring(name.length() - 1));
    }

    public String toHideBirthdayString() {
        int startYear = 0;
        int month = 0;

        // An 8-character value takes the year from characters 0–4 minus 1911 and the second number
        // from characters 6–8, so "19900512" gives "079/xx/12". A 7-character value is read as is:
        // "0790512" gives the same result. Any other length gives "000/xx/00".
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
     * Uses birthdayCH as the birthdate, while toDetailDCData below sends the raw birthday.
     */
    public JsonObject toDetailData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userid", userId);
        jsonObject.addProperty("birthdate", birthdayCH);
        return jsonObject;
    }

    public JsonObject toDetailDCData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userid", userId);
        jsonObject.addProperty("birthdate", birthday);
        return jsonObject;
    }

    /**
     * Returns "" for a null ID; otherwise uppercases with the default locale and left-pads with
     * zeros to at least 7 characters, so "ab12" becomes "000AB12".
     */
    public String getIdNumber() {
        String tmpIDNumber = null;
        if (userId == null) {
            return "";
        }
        tmpIDNumber = userId.toUpperCase(Locale.getDefault());
        for (int i = userId.length(); i < 7; i++) {
            tmpIDNumber = "0" + tmpIDNumber;
        }
        return tmpIDNumber;
    }

    public String getBirthday() {
        return getBirthday(0);
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Type 1 gives a 7-digit Minguo date ("19900512" becomes "0790512"), type 2 gives 民國79年5月12日,
     * and 0 or any other type returns the stored string. Types 1 and 2 need at least 8 digits or
     * the substring and parse calls throw.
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
