/*
 * Response wrapper that Gson fills with a string responseCode, a description and an ErrorDetail
 * payload, each read through a getter.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import java.io.Serializable;

public class ProblemResponse implements Serializable {

    /**
     * Uses the same value as QueryResponse and SubmitResponse. The UID applies per class, so the
     * values do not clash.
     */
    private static final long serialVersionUID = -8764490769713094093L;
    @com.google.gson.annotations.SerializedName("responseData")
    private ErrorDetail responseData;

    @com.google.gson.annotations.SerializedName("responseCode")
    private String responseCode;

    @com.google.gson.annotations.SerializedName("responseDesc")
    private String responseDesc;

    public String getResponseCode() {
        return responseCode;
    }

    public ErrorDetail getResponseData() {
        return responseData;
    }

    public String getResponseDesc() {
        return responseDesc;
    }
}
