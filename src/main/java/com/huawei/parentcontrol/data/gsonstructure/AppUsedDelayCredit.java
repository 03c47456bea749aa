/*
 * Gson data holder for the reply about extra-time credit on one request: the request id, the
 * credit left and the total credit.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 应用授权申请跳转时间返回
 */
public class AppUsedDelayCredit {
    @Expose
    @SerializedName("applyId")
    private String mApplyId;

    @Expose
    @SerializedName("leftReplyCredit")
    private int mLeftReplyCredit;

    @Expose
    @SerializedName("allReplyCredit")
    private int mAllReplyCredit;

    public int getAllReplyCredit() {
        return mAllReplyCredit;
    }

    public String getApplyId() {
        return mApplyId;
    }

    public int getLeftReplyCredit() {
        return mLeftReplyCredit;
    }

    public void setAllReplyCredit(int allReplyCredit) {
        mAllReplyCredit = allReplyCredit;
    }

    public void setApplyId(String applyId) {
        mApplyId = applyId;
    }

    public void setLeftReplyCredit(int leftReplyCredit) {
        mLeftReplyCredit = leftReplyCredit;
    }
}
