/*
 * Turns an access token into a request URL and runs the request on MyThreadPool, so each public
 * method returns at once and the result arrives later through the one callback given at
 * construction. requestUserInfo goes through OpenUserInfoTasker to onUserInfoReceived, and
 * requestTokenInfo goes through UserTokenTasker to onTokenReceived.
 */
package com.huawei.parentcontrol.oauth;

import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.utils.network.UrlConfig;

/**
 * http request facade
 */
public class OAuthApi {
    private OAuthCallback callback;

    public OAuthApi(OAuthCallback callback) {
        this.callback = callback;
    }

    private String buildUserInfoUrl(String accessToken) {
        String userHost = UrlConfig.getUserHost();
        // Query parameters are joined straight onto the UrlConfig host, with no separator added
        // here.
        return userHost
                + "nsp_svc=GOpen.User.getInfo&appid=YOUR_APP_ID&type=2&access_token=" + accessToken + "&getNickName=0";
    }

    private String buildTokenInfoUrl(String accessToken) {
        String uidHost = UrlConfig.getUidHost();
        return uidHost
                + "access_token=" + accessToken + "&nsp_ts=1469843516&nsp_svc=huawei.oauth2.user.getTokenInfo&open_id=OPENID";
    }

    public void requestUserInfo(String accessToken) {
        String url = buildUserInfoUrl(accessToken);
        OpenUserInfoTasker task = new OpenUserInfoTasker(url, callback);
        MyThreadPool.getInstance().submit(task, task);
    }

    public void requestTokenInfo(String accessToken) {
        String url = buildTokenInfoUrl(accessToken);
        UserTokenTasker task = new UserTokenTasker(url, callback);
        MyThreadPool.getInstance().submit(task, task);
    }
}
