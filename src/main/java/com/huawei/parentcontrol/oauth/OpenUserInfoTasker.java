/*
 * Background job that fetches the string it was built with and parses the response into
 * OpenUserInfo. OAuthApi passes the full user info URL as the accessToken argument.
 */
package com.huawei.parentcontrol.oauth;

import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.utils.network2.HttpUtils;

public class OpenUserInfoTasker extends AbsTasker<OpenUserInfo> {
    private String accessToken;
    private OAuthCallback callback;

    public OpenUserInfoTasker(String accessToken, OAuthCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * Forwards the result, including null from a failed parse, and does nothing when no callback
     * was given.
     */
    @Override
    public void onJobDone(OpenUserInfo openUserInfo) {
        if (callback != null) {
            callback.onUserInfoReceived(openUserInfo);
        }
    }

    @Override
    public OpenUserInfo run() {
        String ret = HttpUtils.httpGet(accessToken);
        return OpenUserInfo.parse(ret);
    }
}
