/*
 * Gson-filled error payload with a numeric resCode and a reason text, read through getters. Gson
 * sets the private fields directly.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

public class ErrorDetail {

    /**
     * Primitive int, so it stays 0 when the JSON has no resCode.
     */
    @com.google.gson.annotations.SerializedName("resCode")
    private int resCode;

    @com.google.gson.annotations.SerializedName("reason")
    private String reason;

    public String getReason() {
        return reason;
    }

    public int getResCode() {
        return resCode;
    }

}
