package com.huawei.parentcontrol.verifyaccount;

import android.text.TextUtils;

import com.huawei.parentcontrol.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OpenUserInfo is accout info.
 */
public class OpenUserInfo {

    /**
     * accout ID.
     */
    private String mOpenId;

    /**
     * accout name.
     */
    private String mDisplayName;

    /**
     * head picture URL.
     */
    private String mHeadPictureURL;

    /** construct method with parameter.
     *
     * @param accountId accout ID info
     * @param accountName accout name info
     * @param headIcon core header picture
     */
    public OpenUserInfo(String accountId, String accountName, String headIcon) {
        this.mOpenId = accountId;
        this.mDisplayName = accountName;
        this.mHeadPictureURL = headIcon;
    }

    /** get the accout name info method.
     *
     * @return mDisplayName accout Name
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /** get the head icon info method.
     *
     * @return mHeadPictureURL header picture
     */
    public String getHeadPictureURL() {
        return mHeadPictureURL;
    }

    /** analyze the info form json.
     *
     * @param jsonStr input jsonstr
     * @return openUserInfo put the install value into openInfo
     */
    public static OpenUserInfo parseOpenUserInfo(String jsonStr) {
        // Null or empty input returns null before any parsing, so callers must accept a null
        // result.
        if (TextUtils.isEmpty(jsonStr)) {
            Logger.e("OpenUserInfo", "parseOpenUserInfo -> get empty json");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString throws when openID or displayName is missing, so a response lacking either
            // one makes the method return null.
            String openId = jsonObject.getString("openID");
            String displayName = jsonObject.getString("displayName");
            String headPictureURL = null;
            // headPictureURL is optional. When it is absent it stays null, and the literal "NULL"
            // in any letter case also means no picture.
            if (jsonStr.contains("headPictureURL")) {
                headPictureURL = jsonObject.getString("headPictureURL");
                if ("NULL".equalsIgnoreCase(headPictureURL)) {
                    headPictureURL = null;
                }
            }
            return new OpenUserInfo(openId, displayName, headPictureURL);
        } catch (JSONException e) {
            Logger.e("OpenUserInfo", "parseOpenUserInfo -> get json exception: " + e);
        }
        return null;
    }
}
