/*
 * Holds the display name and optional head picture URL read from a user info JSON response. parse
 * is the path that turns response text into an instance, and it returns null instead of throwing
 * on bad input.
 */
package com.huawei.parentcontrol.oauth;

import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUserInfo {
    private String displayName;
    private String headPictureUrl;

    public OpenUserInfo(String openID, String displayName, String headPictureUrl) {
        this.displayName = displayName;
        this.headPictureUrl = headPictureUrl;
    }

    /**
     * Returns null for empty text or for any JSONException, which includes a missing openID or
     * displayName, since getString throws for absent keys.
     */
    public static OpenUserInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            ParentControlLogger.logWarn("OpenUserInfo", "parseOpenUserInfo -> get empty json");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String openId = jsonObject.getString("openID");
            String displayName = jsonObject.getString("displayName");
            String headPictureUrl = null;
            // The key is tested against the raw text. A value of NULL in any case becomes null, so
            // for example headPictureURL:"null" yields a null URL.
            if (json.contains("headPictureURL")) {
                headPictureUrl = jsonObject.getString("headPictureURL");
                if ("NULL".equalsIgnoreCase(headPictureUrl)) {
                    headPictureUrl = null;
                }
            }
            return new OpenUserInfo(openId, displayName, headPictureUrl);
        } catch (JSONException exception) {
            ParentControlLogger.logWarn("OpenUserInfo",
                    "parseOpenUserInfo -> get json exception: " + exception.getClass());
            return null;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHeadPictureUrl() {
        return headPictureUrl;
    }
}
