/*
 * Keeps the list of saved users and which one is logged in. The list is stored as Gson JSON,
 * compressed with ZipUtils.gzip, under key "Setup" of the "FMSetup" preferences. load reads and
 * filters that list into this instance; add, changePassword and logout modify it and call save,
 * which writes the whole object back. getLoginUser finds the logged-in user and caches its
 * position in indexOfLoginUser for changePassword.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradetor.mobile.register.common.libary.ZipUtils;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.v2.data.UserItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

public class SetupItem {
    public static final int PasswordMaxLength = 12;
    public static final int UserIdMaxLength = 10;

    /**
     * Null until load or getUserItems runs; getLoginUser and resetLoginUser read the field
     * directly and need it set first.
     */
    private ArrayList<UserItem> userItems;
    private String userPwd;

    /**
     * transient keeps these two names out of the Gson JSON written by save.
     */
    private transient final String PreferencesFileName = "FMSetup";
    private transient final String PreferencesKey = "Setup";

    /**
     * Position in userItems of the logged-in user found by the last successful getLoginUser call,
     * or -1. It is not transient, so save writes it too.
     */
    private int indexOfLoginUser = -1;

    public SetupItem() {}

    /**
     * Builds a temporary SetupItem from the stored JSON and takes only its user list, after
     * removing entries with a null id number; userPwd is reset to "". With nothing stored, the
     * list becomes empty and userPwd keeps its value. With a null context, both are reset.
     */
    public SetupItem load(final Context context) {
        if (context != null) {
            SharedPreferences sharePreferences = context.getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);
            String content = sharePreferences.getString(PreferencesKey, "");
            if (!TextUtils.isEmpty(content)) {
                content = ZipUtils.gunzip(content);
                SetupItem setupItem = new Gson().fromJson(content, SetupItem.class);
                // 清除無效資料
                Iterator<UserItem> iterator = setupItem.getUserItems().iterator();
                while (iterator.hasNext()) {
                    UserItem userItem = iterator.next();
                    if (userItem.getIdNumber() == null) {
                        iterator.remove();
                    }
                }
                userItems = setupItem.getUserItems();
                userPwd = "";
            } else {
                userItems = new ArrayList<>();
            }
        } else {
            userPwd = "";
            userItems = new ArrayList<>();
        }
        return this;
    }

    public SetupItem save() {
        // Uses the application context from ApplicationShare rather than a passed-in one; apply()
        // writes asynchronously.
        final SharedPreferences perferences = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);
        final Gson gson = new Gson();
        String json = gson.toJson(this);
        json = ZipUtils.gzip(json);
        perferences.edit().putString(PreferencesKey,json).apply();
        return SetupItem.this;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(final String UserPwd) {
        this.userPwd = UserPwd;
    }

    /**
     * The new password is set only if a logged-in user exists, but save runs either way.
     */
    public void changePassword(final String newPwd) {
        if (getLoginUser()) {
            userItems.get(indexOfLoginUser).setPwd(newPwd);
        }
        save();
    }


    public boolean isUserExist(UserItem userItem) {
        boolean exist = false;
        for (UserItem o : getUserItems()) {
            if (o.getIdNumber().equals(userItem.getIdNumber())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Replaces the entry whose id number and birthday both match, otherwise appends, then saves.
     * isUserExist compares id number only, so a user with the same id but another birthday counts
     * as existing there, yet is appended here.
     */
    public void add(UserItem userItem) {
        int index = -1;
        int i=0;
        for (UserItem o : getUserItems()) {
            if ( o.getIdNumber().equals(userItem.getIdNumber()) &&
                    o.getBirthday().equals(userItem.getBirthday())) {
                index = i;
                break;
            }
            i++;
        }
        if (index == -1) {
            userItems.add(userItem);
        } else {
            userItems.set(index,userItem);
        }
        save();
    }

    public ArrayList<UserItem> getUserItems() {
        if (userItems == null) {
            userItems = new ArrayList<>();
        }
        return userItems;
    }

    /**
     * Stops at the first user flagged as logged in. When none is found, indexOfLoginUser keeps its
     * previous value, so read it only after a true result.
     */
    public boolean getLoginUser() {
        boolean exist = false;
        for (int i=0; i<userItems.size(); i++){
            if (userItems.get(i).isLogin()) {
                exist = true;
                indexOfLoginUser = i;
                break;
            }
        }
        return exist;
    }

    /**
     * Clears only the in-memory flags; logout also resets the index and saves.
     */
    public void resetLoginUser() {
        for (UserItem item : userItems){
            item.setLogin(false);
        }
    }

    public void logout() {
        resetLoginUser();
        indexOfLoginUser = -1;
        save();
    }

    public int getIndexOfLoginUser() {
        return indexOfLoginUser;
    }
}
