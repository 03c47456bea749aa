package com.huawei.parentcontrol.verifyaccount;

import android.text.TextUtils;

import com.huawei.parentcontrol.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserTokenInfo user information.
 */
public class UserTokenInfo {

    /** UserInfo UID.
     *
     * mUid init user ID info
     */
    private String mUid;

    /** UserInfo scope.
     *
     * mScope user scope info
     */
    private String mScope;

    /** UserInfo OPENID.
     *
     * mOpenId OPENID info
     */
    private String mOpenId;

    /** UserInfo expireIn.
     *
     * mExpireIn user expire time info
     */
    private long mExpireIn;

    /** UserInfo ClientID.
     *
     * mClientId clientID info
     */
    private String mClientId;

    /**   construct method with parameters.
     *
     * @param uid userid  info
     * @param scope user scope info
     * @param openId OPENID info
     * @param expireIn  user expire time info
     * @param clientId  clientID info
     */
    public UserTokenInfo(String uid, String scope, String openId, long expireIn, String clientId) {
        this.mUid = uid;
        this.mScope = scope;
        this.mOpenId = openId;
        this.mExpireIn = expireIn;
        this.mClientId = clientId;
    }

    /** get userid  info method.
     *
     * @return userid  info
     */
    public String getUid() {
        return mUid;
    }

    /**
     * by json to analyse userInfo.
     *
     * @param jsonStr init token json str
     * @return UserTokenInfo
     */
    public static UserTokenInfo parseUserTokenInfo(String jsonStr) {
        // Null or empty input returns null before any parsing.
        if (TextUtils.isEmpty(jsonStr)) {
            Logger.e("UserTokenInfo", "parseUserTokenInfo -> get empty json");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String uid = jsonObject.getString("uid");
            String scope = jsonObject.getString("scope");
            String openId = jsonObject.getString("open_id");
            // All five fields are required. A missing key, or an expire_in that cannot be read as
            // a number, throws and makes the method return null.
            long expireIn = jsonObject.getLong("expire_in");
            String clientId = jsonObject.getString("client_id");
            return new UserTokenInfo(uid, scope, openId, expireIn, clientId);
        } catch (JSONException e) {
            Logger.e("UserTokenInfo", "parseUserTokenInfo -> get json exception: " + e);
        }
        return null;
    }
}
