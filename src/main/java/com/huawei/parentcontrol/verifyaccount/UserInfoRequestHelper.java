package com.huawei.parentcontrol.verifyaccount;

import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request user information through HTTP.
 */
public class UserInfoRequestHelper {

    /** Base url of the token info request.*/
    private static final String NSP_SVC =
            "https://api.cloud.huawei.com/rest.php?";

    /** Query of the token info request.*/
    private static final String REQ_UID =
            "access_token=%s&nsp_ts=1469843516&nsp_svc=huawei.oauth2.user.getTokenInfo&open_id=OPENID";

    /** Base url of the open user info request.*/
    private static final String OPENID =
            "https://account.cloud.huawei.com/rest.php?";

    /** Query of the open user info request.*/
    private static final String REQ_OPENID =
            "nsp_svc=GOpen.User.getInfo&appid=YOUR_APP_ID&type=2&access_token=%s&getNickName=0";

    /** Callback that receives the user info.*/
    private IGetUserInfo mGetUserInfoCallback;

    /**
     * Construct with callback.
     *
     * @param callback Callback that receives the user info.
     */
    public UserInfoRequestHelper(IGetUserInfo callback) {
        // The callback may be null; the tasks then discard their results.
        this.mGetUserInfoCallback = callback;
    }

    /**
     * Start request uid task.
     *
     * @param accessToken Access token.
     */
    public void requestUserTokenInfo(String accessToken) {
        String requestUrl = getUserTokenUrl(accessToken);
        UserTokenInfoTask requestTask = new UserTokenInfoTask(requestUrl, mGetUserInfoCallback);
        // The result reaches the callback through the task's onJobDone, not through this method.
        MyThreadPool.getInstance().submit(requestTask, requestTask);
    }

    /**
     * Start request user info task.
     *
     * @param accessToken Access token.
     */
    public void requestOpenUserInfo(String accessToken) {
        String requestUrl = getOpenUserInfoUrl(accessToken);
        OpenUserInfoTask requestTask = new OpenUserInfoTask(requestUrl, mGetUserInfoCallback);
        MyThreadPool.getInstance().submit(requestTask, requestTask);
    }

    /**
     * get http request userid url.
     *
     * @param accessToken Access token.
     * @return url str
     */
    private String getUserTokenUrl(String accessToken) {
        // String.format inserts the URL-encoded token in place of %s; a null token becomes the text
        // "null".
        String url = NSP_SVC + String.format(REQ_UID, encodeToken(accessToken));
        // Only the base URL is logged, so the access token in the query never reaches the log.
        Logger.d("UserInfoRequestHelper", "request uid url:" + NSP_SVC);
        return url;
    }

    /**
     * get openuser request url.
     *
     * @param accessToken Access token
     * @return url str
     */
    private String getOpenUserInfoUrl(String accessToken) {
        String url = OPENID + String.format(REQ_OPENID, encodeToken(accessToken));
        // As with the token URL, only the base is logged and the token stays out of the log.
        Logger.d("UserInfoRequestHelper", "request open user url:" + OPENID);
        return url;
    }

    private static String encodeToken(String accessToken) {
        try {
            return URLEncoder.encode(String.valueOf(accessToken), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(accessToken);
        }
    }
}
