/*
 * Registration request sent from the adult side with a nickname, portrait and push token, on top
 * of BaseRequestPdu's fields, serialized by Gson. Its setters return this so a request can be
 * built in one chained expression.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

/**
 * 注册请求pdu.
 *
 */
public class AdultRegisterRequestPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("nickName")
    private String mNickName;

    @Expose
    @SerializedName("portrait")
    private String mPortrait;

    @Expose
    @SerializedName("pushToken")
    private String mPushToken;

    public String getNickName() {
        return mNickName;
    }

    public String getPortrait() {
        return mPortrait;
    }

    public String getPushToken() {
        return mPushToken;
    }

    /**
     * Returns this so calls chain, e.g. new
     * AdultRegisterRequestPdu().setNickName(n).setPortrait(p).setPushToken(t).
     */
    public AdultRegisterRequestPdu setNickName(String nickName) {
        mNickName = nickName;
        return this;
    }

    public AdultRegisterRequestPdu setPortrait(String portrait) {
        mPortrait = portrait;
        return this;
    }

    public AdultRegisterRequestPdu setPushToken(String pushToken) {
        mPushToken = pushToken;
        return this;
    }

    @Override
    public String toString() {
        // The output contains all three values, the push token included, so anything that logs
        // this object writes them out.
        return "AdultRegisterRequestPdu{" + "nickName='" + mNickName + ", portrait='" + mPortrait + ", pushToken='"
            + mPushToken + "}";
    }
}
