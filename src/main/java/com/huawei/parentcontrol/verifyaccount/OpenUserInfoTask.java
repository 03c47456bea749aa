package com.huawei.parentcontrol.verifyaccount;

import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.utils.net.HttpUtils;

/**
 * used to get user info.
 */
public class OpenUserInfoTask extends AbsTasker<OpenUserInfo> {
    /**
     * request url path info
     */
    private String mUrl;

    /**
     * mCallback to save setting
     */
    private IGetUserInfo mCallback;

    /** constructed method with params.
     *
     * @param url request url path info
     * @param callback to save setting
     */
    public OpenUserInfoTask(String url, IGetUserInfo callback) {
        this.mUrl = url;
        this.mCallback = callback;
    }

    @Override
    public void onJobDone(OpenUserInfo userInfo) {
        // A null callback is allowed; the result is then dropped.
        if (mCallback != null) {
            mCallback.saveOpenUserInfo(userInfo);
        }
    }

    @Override
    public OpenUserInfo run() {
        // Returns null when the response is empty or lacks the required JSON fields.
        String resultStr = HttpUtils.get(mUrl);
        return OpenUserInfo.parseOpenUserInfo(resultStr);
    }
}
