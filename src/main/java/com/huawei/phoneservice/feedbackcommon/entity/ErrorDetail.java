package com.huawei.phoneservice.feedbackcommon.entity;

public class ErrorDetail {

    @com.google.gson.x.c_2("resCode")
    private int resCode;

    @com.google.gson.x.c_2("reason")
    private String reason;

    public String getReason() {
        return reason;
    }

    public int getResCode() {
        return resCode;
    }

}
