/*
 * Background job that fetches the token info URL built by OAuthApi, parses it with
 * UserTokenInfo.parse, and hands the result, possibly null, to onTokenReceived.
 */
package com.huawei.parentcontrol.oauth;

import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.utils.network2.HttpUtils;

public class UserTokenTasker extends AbsTasker<UserTokenInfo> {
    private String url;
    private OAuthCallback callback;

    public UserTokenTasker(String url, OAuthCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Skips notification entirely when constructed with a null callback.
     */
    @Override
    public void onJobDone(UserTokenInfo userTokenInfo) {
        if (callback != null) {
            callback.onTokenReceived(userTokenInfo);
        }
    }

    @Override
    public UserTokenInfo run() {
        String ret = HttpUtils.httpGet(url);
        return UserTokenInfo.parse(ret);
    }
}
