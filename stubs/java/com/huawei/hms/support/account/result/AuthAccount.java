// Stand-in for the mobile services' signed-in account (not available from any registry).
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String uid;
    private final String accessToken;
    private final String ageRange;

    public AuthAccount(String uid, String accessToken, String ageRange) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.ageRange = ageRange;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAgeRange() {
        return ageRange;
    }
}
