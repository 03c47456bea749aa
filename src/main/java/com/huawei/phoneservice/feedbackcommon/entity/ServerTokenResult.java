/*
 * Gson target holding an access token, a server domain, a numeric resCode and a reason, each read
 * through a getter. resCode reads 0 when the JSON omits it.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

public class ServerTokenResult {

    @com.google.gson.annotations.SerializedName("accessToken")
    private String accessToken;

    @com.google.gson.annotations.SerializedName("serverDomain")
    private String serverDomain;

    @com.google.gson.annotations.SerializedName("resCode")
    private int resCode;

    @com.google.gson.annotations.SerializedName("reason")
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
