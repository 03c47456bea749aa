/*
 * Holds the common result fields of a server response that Gson maps by JSON key: a numeric result
 * code, a description and a trace id. The @Expose marks only matter when Gson is set to exclude
 * unannotated fields.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponsePdu {
    @SerializedName("resultCode")
    @Expose
    private int mResultCode;

    @SerializedName("resultDesc")
    @Expose
    private String mResultDesc;

    @SerializedName("traceId")
    @Expose
    private String mTraceId;

    public int getResultCode() {
        return this.mResultCode;
    }

    public String getResultDesc() {
        // Returns "" when the description is null or empty, so callers never get null from it.
        return TextUtils.isEmpty(this.mResultDesc) ? "" : this.mResultDesc;
    }

    public String getTraceId() {
        return this.mTraceId;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.mResultDesc = resultDesc;
    }

    public void setTraceId(String traceId) {
        this.mTraceId = traceId;
    }

    /**
     * Unlike toString, this includes the trace id. Neither method prints the description.
     */
    public String toDataMaskString() {
        return "resultCode: " + this.mResultCode + ",traceId: " + this.mTraceId;
    }

    @Override
    public String toString() {
        return "resultCode: " + this.mResultCode;
    }
}
