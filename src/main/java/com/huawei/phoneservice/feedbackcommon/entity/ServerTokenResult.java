package com.huawei.phoneservice.feedbackcommon.entity;

/**
 * No setters exist; callers only read these values.
 */
public class ServerTokenResult {

    @com.google.gson.x.c_2("accessToken")
    private String accessToken;

    @com.google.gson.x.c_2("serverDomain")
    private String serverDomain;

    @com.google.gson.x.c_2("resCode")
    private int resCode;

    @com.google.gson.x.c_2("reason")
    private String reason;

    public String getAccessToken() {
        return accessToken;
    }

    public String getReason() {
        return reason;
    }

    public int getResCode() {
        return resCode;
    }

    public String getServerDomain() {
        return serverDomain;
    }


}
