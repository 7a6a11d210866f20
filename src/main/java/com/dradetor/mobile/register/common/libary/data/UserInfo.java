package com.dradetor.mobile.register.common.libary.data;

/**
 * Identity checked on the registration site: ID number, birth date (ROC yyyMMdd as the site's
 * form expects), masked name and whether the check passed. toWriteString() is
 * "userID,birthday,userName,legal".
 */
public class UserInfo {
    private String userID;
    private String birthday;
    private String userName;
    private boolean legal;

    public String getUserID() {
        return userID;
    }

    public String toBirthdayString() {
        return birthday;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLegal(boolean legal) {
        this.legal = legal;
    }

    public String toWriteString() {
        return userID + "," + birthday + "," + userName + "," + legal;
    }
}
