/*
 * Base for response bodies. Gson fills the result code, description and trace ID, and subclasses
 * add their own payload fields. toString and toDataMaskString give log text of differing detail.
 */
package com.huawei.remoteguard.pdu;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 从远端云侧获取的数据基类封装
 *
 */
public class BaseResponsePdu {
    @Expose
    @SerializedName("resultCode")
    private int mResultCode;

    @SerializedName("resultDesc")
    private String mResultDesc;

    @Expose
    @SerializedName("traceId")
    private String mTraceId;

    public int getResultCode() {
        return mResultCode;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so callers always get a non-null string here.
     */
    public String getResultDesc() {
        return TextUtils.isEmpty(mResultDesc) ? "" : mResultDesc;
    }

    public String getTraceId() {
        return mTraceId;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    /**
     * 打印值为表示脱敏的toString() 方法的内容
     *
     */
    public String toDataMaskString() {
        return "resultCode: " + mResultCode + "," + "traceId: " + mTraceId;
    }

    @Override
    public String toString() {
        return "resultCode: " + mResultCode;
    }
}
