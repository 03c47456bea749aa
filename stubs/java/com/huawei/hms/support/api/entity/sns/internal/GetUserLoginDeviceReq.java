// Stand-in for the mobile services' login-device request (not available from any registry).
package com.huawei.hms.support.api.entity.sns.internal;

public class GetUserLoginDeviceReq {
    private String userId;
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
