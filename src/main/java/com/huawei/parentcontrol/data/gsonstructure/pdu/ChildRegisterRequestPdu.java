/*
 * Holds the body of a child-device registration request. It adds a nickname, portrait, push token
 * and registration scene to the fields inherited from BaseRequestPdu, and Gson writes them under
 * their @SerializedName keys. The fields start with fixed values, so a request built without
 * setters still carries "defaultNickName", "defaultPortrait", an empty push token and
 * "accountLogin". The setters return this so that calls can be chained.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

public class ChildRegisterRequestPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("nickName")
    private String mNickName = "defaultNickName";

    @Expose
    @SerializedName("portrait")
    private String mPortrait = "defaultPortrait";

    @Expose
    @SerializedName("pushToken")
    private String mPushToken = "";

    /**
     * 注册场景，默认值为 accountLogin
     */
    @Expose
    @SerializedName("regScene")
    private String regScene = "accountLogin";

    public String getNickName() {
        return mNickName;
    }

    public String getPortrait() {
        return mPortrait;
    }

    public String getPushToken() {
        return mPushToken;
    }

    public String getRegScene() {
        return regScene;
    }

    /**
     * Each setter returns this, so new ChildRegisterRequestPdu().setNickName(n).setPushToken(t)
     * creates and fills one object in a single expression.
     */
    public ChildRegisterRequestPdu setNickName(String nickName) {
        mNickName = nickName;
        return this;
    }

    public ChildRegisterRequestPdu setPortrait(String portrait) {
        mPortrait = portrait;
        return this;
    }

    public ChildRegisterRequestPdu setPushToken(String pushToken) {
        mPushToken = pushToken;
        return this;
    }

    public ChildRegisterRequestPdu setRegScene(String regScene) {
        this.regScene = regScene;
        return this;
    }

    @Override
    public String toString() {
        return "ChildRegisterRequestPdu{" + "nickName='" + mNickName + ", portrait='" + mPortrait + ", pushToken='"
            + mPushToken + ", regScene='" + regScene + '}';
    }
}
