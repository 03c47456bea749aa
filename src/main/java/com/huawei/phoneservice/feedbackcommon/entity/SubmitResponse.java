/*
 * Response wrapper that Gson fills with a string responseCode, a description and a
 * SubmitResultData payload. The code and payload are read through getters.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import java.io.Serializable;

public class SubmitResponse implements Serializable {

    private static final long serialVersionUID = -8764490769713094093L;
    @com.google.gson.annotations.SerializedName("responseData")
    private SubmitResultData responseData;

    @com.google.gson.annotations.SerializedName("responseCode")
    private String responseCode;

    @com.google.gson.annotations.SerializedName("responseDesc")
    private String responseDesc;

    public String getResponseCode() {
        return responseCode;
    }

    public SubmitResultData getResponseData() {
        return responseData;
    }

}
