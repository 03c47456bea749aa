/*
 * Fetches a cloud account's login name, head picture URL and nickname and hands them to a
 * caller-supplied callback. requestExtraData asks the account for its user info asynchronously.
 * The request handler unpacks the UserInfo parcelable from the result bundle, wraps the three
 * strings in ExtraData and routes them through notifyDataChanged with code 0. A reported error is
 * routed with code 1 and no data. Some failure paths log and return without invoking the callback
 * at all.
 */
package com.huawei.parentcontrol.account;

import android.content.Context;
import android.os.Bundle;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudRequestHandler;

import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

public class AccountExtraDataAdapter {
    private static final String TAG = "HwAccountExtraDataAdapter";
    private CloudAccount account;
    private ExtraDataCallback callback;

    /**
     * requestExtraData passes the login name, head picture URL and nickname to the constructor in
     * that order, and the getters read them back so that getLoginUserName, getHeadPictureUrl and
     * getNickName return those UserInfo values respectively.
     */
    public static class ExtraData {
        private String headPictureUrl;
        private String loginUserName;
        private String nickName;

        ExtraData(String headPictureUrl, String nickName, String loginUserName) {
            this.headPictureUrl = headPictureUrl;
            this.nickName = nickName;
            this.loginUserName = loginUserName;
        }

        /**
         * A null source leaves all three fields null rather than throwing.
         */
        public ExtraData(ExtraData extraData) {
            if (extraData != null) {
                this.headPictureUrl = extraData.headPictureUrl;
                this.nickName = extraData.nickName;
                this.loginUserName = extraData.loginUserName;
            }
        }

        public String getHeadPictureUrl() {
            return this.nickName;
        }

        public String getLoginUserName() {
            return this.headPictureUrl;
        }

        public String getNickName() {
            return this.loginUserName;
        }
    }

    public interface ExtraDataCallback {
        ExtraData onDataChanged(int code, ExtraData extraData);
    }

    /**
     * With a null account the constructor leaves both the account and the callback null, so
     * requestExtraData later only logs a warning.
     */
    public AccountExtraDataAdapter(CloudAccount account, ExtraDataCallback extraDataCallback) {
        if (account == null) {
            ParentControlLogger.logWarn(TAG, "HwAccountExtraDataAdapter ->> get null account.");
            return;
        }
        this.account = account;
        this.callback = extraDataCallback;
    }

    /**
     * A non-zero code is only logged; the callback still receives it, and the ExtraData it returns
     * is discarded.
     */
    private void notifyDataChanged(int code, ExtraData extraData) {
        if (code != 0) {
            ParentControlLogger.logError(TAG, "notifyDataChanged ->> get data failed.");
        }
        ExtraDataCallback extraDataCallback = this.callback;
        if (extraDataCallback != null) {
            extraDataCallback.onDataChanged(code, extraData);
        }
    }

    public void requestExtraData(Context context) {
        if (context == null || this.account == null) {
            ParentControlLogger.logWarn(TAG, "getExtraData ->> get null context or account.");
        } else {
            this.account.getUserInfo(context, "1000", new CloudRequestHandler() {
                @Override
                public void onError(ErrorStatus errorStatus) {
                    // A null status returns without notifying, so the caller gets no callback for
                    // this request.
                    if (errorStatus == null) {
                        ParentControlLogger.logWarn(AccountExtraDataAdapter.TAG, "onError -> get null params");
                        return;
                    }
                    ParentControlLogger.logWarn(AccountExtraDataAdapter.TAG, "onError ->> get error, errCode: " + errorStatus.getErrorCode() + ", reason: " + errorStatus.getErrorReason());
                    // Code 1 with null data tells the receiver that the fetch failed.
                    AccountExtraDataAdapter.this.notifyDataChanged(1, null);
                }

                @Override
                public void onFinish(Bundle bundle) {
                    ParentControlLogger.logDebug(AccountExtraDataAdapter.TAG, "onFinish ->> get extra data.");
                    // A null bundle or a missing UserInfo also ends the request without any
                    // callback.
                    if (bundle == null) {
                        ParentControlLogger.logWarn(AccountExtraDataAdapter.TAG, "onFinish ->> get null data.");
                        return;
                    }
                    UserInfo userInfo = (UserInfo) SafeIntent.getParcelable(bundle, "userInfo");
                    if (userInfo == null) {
                        ParentControlLogger.logWarn(AccountExtraDataAdapter.TAG, "onFinish ->> get null UserInfo data.");
                        return;
                    }
                    // The values are taken straight from UserInfo, and a null from any of its
                    // getters is passed on unchanged.
                    AccountExtraDataAdapter.this.notifyDataChanged(0, new ExtraData(userInfo.getLoginUserName(), userInfo.getHeadPictureURL(), userInfo.getNickName()));
                }
            });
        }
    }
}
