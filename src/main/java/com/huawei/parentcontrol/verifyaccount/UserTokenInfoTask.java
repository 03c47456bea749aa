package com.huawei.parentcontrol.verifyaccount;

import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.utils.net.HttpUtils;

/**
 * Used to get token information.
 */
public class UserTokenInfoTask extends AbsTasker<UserTokenInfo> {

    /**
     * request url.
     */
    private String mUrl;

    /**
     * mCallback to save param.
     */
    private IGetUserInfo mCallback;

    /**
     * userTokenjsointask.
     *
     * @param url      url
     * @param callback callback
     */
    public UserTokenInfoTask(String url, IGetUserInfo callback) {
        this.mUrl = url;
        this.mCallback = callback;
    }

    @Override
    public void onJobDone(UserTokenInfo userTokenInfo) {
        // A null callback is allowed; the result is then dropped.
        if (mCallback != null) {
            mCallback.saveUserTokenInfo(userTokenInfo);
        }
    }

    @Override
    public UserTokenInfo run() {
        // Returns null when the response is empty or lacks any of the five required fields.
        String resultStr = HttpUtils.get(mUrl);
        return UserTokenInfo.parseUserTokenInfo(resultStr);
    }
}
