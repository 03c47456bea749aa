/*
 * Holds one account's identity and login data, filled from a CloudAccount's bundle and service
 * token, from a JSON object with an optional extendInfo block, or by copying another instance.
 * isValid is the gate: it needs a user id, a user name and a service token, and it rejects
 * third-party account types other than "8". createBasePdu builds the request JSON only when
 * isValid passes. The JSON constructor never sets the service token, so an instance built only
 * from JSON stays invalid until it is copied over a token-bearing account. toString prints the
 * device id only as its last four characters.
 */
package com.huawei.parentcontrol.data;

import android.os.Bundle;

import com.huawei.cloudservice.CloudAccount;

import com.huawei.parentcontrol.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountInfo {
    /**
     * Equals the literal 4 that toString uses to keep only the trailing characters of the device
     * id.
     */
    private static final int DEVICE_NAME_LEN_MAX = 4;

    private static final String TAG = "AccountInfo";

    /**
     * Filled only from the CloudAccount bundle or by copying, and read by isValid to detect
     * third-party account types.
     */
    private String mAccountType;
    private String mDeviceId;
    private String mDeviceType;
    private String mIconUrl;
    private String mNickName;
    private String mRegistNickName;
    /**
     * Set only by the CloudAccount constructor and by copying; without it isValid is false.
     */
    private String mServiceToken;
    private String mUserId;
    private String mUserName;

    public AccountInfo() {
    }

    /**
     * A null account or a null bundle leaves every field null, so isValid returns false. Nick
     * name, icon and registration nick name are never filled here.
     */
    public AccountInfo(CloudAccount info) {
        if (info == null || info.getAccountBundle() == null) {
            Logger.warn(TAG, "AccountInfo ->> get invalid CloudAccount.");
            return;
        }
        Bundle bundle = info.getAccountBundle();
        if (bundle == null) {
            Logger.error(TAG, "AccountInfo -> bundle is null");
            return;
        }
        this.mUserId = bundle.getString("userId");
        this.mUserName = bundle.getString("accountName");
        this.mDeviceId = bundle.getString("deviceId");
        this.mDeviceType = bundle.getString("deviceType");
        this.mAccountType = bundle.getString("accountType");
        this.mServiceToken = info.getServiceToken();
    }

    /**
     * userId and userName are required, because getString throws JSONException when a key is
     * missing. The exception is caught, so a partly filled object can result: with userId present
     * and userName absent, only mUserId is set.
     */
    public AccountInfo(JSONObject json) {
        if (json == null) {
            Logger.warn(TAG, "AccountInfo ->> get invalid account.");
            return;
        }
        try {
            this.mUserId = json.getString("userId");
            this.mUserName = json.getString("userName");
            // Without extendInfo, nick name and icon stay null. This is not an error.
            if (!json.has("extendInfo")) {
                return;
            }
            JSONObject extendJson = json.getJSONObject("extendInfo");
            if (extendJson != null) {
                if (extendJson.has("nickName")) {
                    this.mNickName = extendJson.getString("nickName");
                }
                if (extendJson.has("portrait")) {
                    this.mIconUrl = extendJson.getString("portrait");
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "AccountInfo ->> get JSONException");
        }
    }

    public AccountInfo(AccountInfo account) {
        copyAccountInfo(account);
    }

    /**
     * A source with a null user id leaves this instance entirely unset. Otherwise all nine fields
     * are copied, including the registration nick name, which no other constructor sets.
     */
    private void copyAccountInfo(AccountInfo account) {
        if (account == null || account.getUserId() == null) {
            Logger.warn(TAG, "copyAccountInfo ->> get invalid account.");
            return;
        }
        this.mUserId = account.getUserId();
        this.mServiceToken = account.getServiceToken();
        this.mUserName = account.getUserName();
        this.mDeviceId = account.getDeviceId();
        this.mDeviceType = account.getDeviceType();
        this.mNickName = account.getNickName();
        this.mIconUrl = account.getIconUrl();
        this.mAccountType = account.getAccountType();
        this.mRegistNickName = account.getRegistNickName();
    }

    /**
     * Returns null when isValid fails. If a put throws, the keys already added are still returned.
     * Android's JSONObject.put drops a key whose value is null, so a missing device id or device
     * type is left out of the result rather than sent as null.
     */
    public JSONObject createBasePdu() {
        if (!isValid()) {
            return null;
        }
        JSONObject basePdu = new JSONObject();
        try {
            basePdu.put("userId", this.mUserId);
            basePdu.put("deviceType", this.mDeviceType);
            basePdu.put("userName", this.mUserName);
            basePdu.put("deviceId", this.mDeviceId);
            basePdu.put("serviceToken", this.mServiceToken);
            basePdu.put("appId", "com.huawei.parentcontrol");
        } catch (JSONException e) {
            Logger.error(TAG, "createBaseContent ->> get json exception");
        }
        return basePdu;
    }

    public String getAccountType() {
        return this.mAccountType;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public String getDeviceType() {
        return this.mDeviceType;
    }

    public String getIconUrl() {
        return this.mIconUrl;
    }

    public String getNickName() {
        return this.mNickName;
    }

    public String getRegistNickName() {
        return this.mRegistNickName;
    }

    public String getServiceToken() {
        return this.mServiceToken;
    }

    public String getUserId() {
        return this.mUserId;
    }

    public String getUserName() {
        return this.mUserName;
    }

    /**
     * Worked case: userId "u", userName "n", token "t" and type "8" give true even if CloudAccount
     * counts "8" as third-party. The same fields with another third-party type give false whatever
     * the token.
     */
    public boolean isValid() {
        boolean isEightAccount = "8".equals(this.mAccountType);
        boolean isThirdAccount = CloudAccount.isThirdAccount(this.mAccountType);
        boolean result = true;
        // account type "8" is not treated as a password-less third-party account
        boolean isUnboundThirdAccount = isThirdAccount && !isEightAccount;
        if (isUnboundThirdAccount) {
            Logger.warn(TAG, "it is a third account:" + this.mAccountType + ", third account has no psw, not valid. go to hwid center to bind account");
        }
        int validFlag = 1;
        // Only null fails this check. Empty strings count as present.
        boolean hasUserInfo = (this.mUserId == null || this.mUserName == null) ? false : true;
        boolean hasToken = this.mServiceToken != null && !isUnboundThirdAccount;
        if (!hasUserInfo || !hasToken) {
            validFlag = 0;
        }
        if (validFlag == 0) {
            result = false;
        }
        return result;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setRegistNickName(String registNickName) {
        this.mRegistNickName = registNickName;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    @Override
    public String toString() {
        String tempDeviceId = null;
        // A device id of four characters or fewer prints as null. "ABCDEFGH" prints as "EFGH".
        if (this.mDeviceId != null && this.mDeviceId.length() > 4) {
            tempDeviceId = this.mDeviceId.substring(this.mDeviceId.length() - 4);
        }
        return "Userid: " + this.mUserId + "UserName: " + this.mUserName + " ,DeviceId: " + tempDeviceId + " ,DeviceType: " + this.mDeviceType + " ,ServiceToken: " + this.mServiceToken + " ,NickName:" + this.mNickName + " ,AccountType:" + this.mAccountType;
    }
}
