/*
 * Receives the parsed OAuth results, which are null when the response is empty or cannot be
 * parsed.
 */
package com.huawei.parentcontrol.oauth;

public interface OAuthCallback {
    void onUserInfoReceived(OpenUserInfo userInfo);

    void onTokenReceived(UserTokenInfo tokenInfo);
}
