/*
 * Parses a token info JSON response. The constructor stores only uid, so getUid is the one value
 * available afterwards.
 */
package com.huawei.parentcontrol.oauth;

import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTokenInfo {
    private String uid;

    public UserTokenInfo(String uid, String scope, String openId, long expireIn, String clientId) {
        this.uid = uid;
    }

    /**
     * Returns null for empty text or for any JSONException. All five keys must be present and
     * expire_in must be readable as a long; otherwise getString or getLong throws and the whole
     * result is null.
     */
    public static UserTokenInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            ParentControlLogger.logWarn("UserTokenInfo", "parseUserTokenInfo -> get empty json");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String uid = jsonObject.getString("uid");
            String scope = jsonObject.getString("scope");
            String openId = jsonObject.getString("open_id");
            long expireIn = jsonObject.getLong("expire_in");
            String clientId = jsonObject.getString("client_id");
            return new UserTokenInfo(uid, scope, openId, expireIn, clientId);
        } catch (JSONException exception) {
            ParentControlLogger.logWarn("UserTokenInfo",
                    "parseUserTokenInfo -> get json exception: " + exception.getClass());
            return null;
        }
    }

    public String getUid() {
        return uid;
    }
}
