/*
 * Fetches the nickname and head-picture URL of one cloud account and hands them to a listener. A
 * caller builds the adapter with a CloudAccount and an IAccountExtraDataListener, then calls
 * getExtraData, which sends an asynchronous getUserInfo request. The request's callbacks turn the
 * reply into an AccountExtraData and pass it through notifyDataChanged with result 0 on success or
 * 1 with null data on error. Some outcomes never reach the listener: a null account in the
 * constructor, a null context, or a reply without a bundle or UserInfo.
 */
package com.huawei.parentcontrol.adapter;

import android.content.Context;
import android.os.Bundle;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.utils.Logger;

/**
 * Wrap the extra data for account from huawei cloud.
 *
 */
public class HwAccountExtraDataAdapter {
    private static String TAG = "HwAccountExtraDataAdp";

    private static String QUERY_PATTON = "1000";

    /**
     * Value holder for the two profile fields; it has no setters, so its fields change only in the
     * constructors.
     */
    public static class AccountExtraData {
        private String mNickName;

        private String mIconURL;

        public AccountExtraData(String nickName, String iconURL) {
            mNickName = nickName;
            mIconURL = iconURL;
        }

        /**
         * Copies another holder's fields; a null argument leaves both fields null, so the copy of
         * a failed load is an empty holder rather than null.
         */
        public AccountExtraData(AccountExtraData data) {
            if (null != data) {
                mNickName = data.mNickName;
                mIconURL = data.mIconURL;
            }
        }

        public String getNickName() {
            return mNickName;
        }

        public String getIconURL() {
            return mIconURL;
        }
    }

    /**
     * Account extra data load listener interface.
     *
     */
    public interface IAccountExtraDataListener {
        /**
         * The callBack when get the data.
         *
         * @param result
         *            The result. 0:success, 1:fail.
         * @param data
         *            The account extra data.
         * @return The new account extra data pack the old one.
         */
        AccountExtraData onDataLoad(int result, AccountExtraData data);
    }

    private CloudAccount mAccount;

    private IAccountExtraDataListener mListener;

    /**
     * With a null account both fields stay null, so a later getExtraData logs and returns, and the
     * listener is never called.
     */
    public HwAccountExtraDataAdapter(CloudAccount account, IAccountExtraDataListener dataListener) {
        if (null == account) {
            Logger.e(TAG, "HwAccountExtraDataAdapter ->> get null account.");
            return;
        } else {
            mAccount = account;
            mListener = dataListener;
        }
    }

    /**
     * Returns right after sending the request; the result arrives later through the
     * CloudRequestHandler callbacks below.
     */
    public void getExtraData(Context context) {
        if (null == context || null == mAccount) {
            Logger.e(TAG, "getExtraData ->> get null context or account.");
            return;
        } else {
            mAccount.getUserInfo(context, QUERY_PATTON, new CloudRequestHandler() {
                public void onFinish(Bundle bundle) {
                    // Process the UserInfo data.
                    Logger.d(TAG, "onFinish ->> get extra data.");
                    // This return, and the one for a missing UserInfo, ends without calling
                    // notifyDataChanged, so the listener gets no callback in these cases.
                    if (null == bundle) {
                        Logger.e(TAG, "onFinish ->> get null data.");
                        return;
                    }

                    UserInfo usrInfo = bundle.getParcelable("userInfo");
                    if (null == usrInfo) {
                        Logger.e(TAG, "onFinish ->> get null UserInfo data.");
                        return;
                    }

                    String nickName = usrInfo.getLoginUserName();
                    String iconURL = usrInfo.getHeadPictureURL();
                    // Success is reported as result 0 with both fields taken from the UserInfo.
                    notifyDataChanged(0, new AccountExtraData(nickName, iconURL));
                    return;
                }

                public void onError(ErrorStatus errorStatus) {
                    Logger.e(TAG, "onError ->> get error, errCode: " + errorStatus.getErrorCode()
                            + ", reason: " + errorStatus.getErrorReason());

                    // Failure is reported as result 1 with null data, which the listener must
                    // handle.
                    notifyDataChanged(1, null);
                    return;
                }

            });

        }
    }

    /**
     * The listener's return value is discarded here; a nonzero result is only logged before the
     * listener is called.
     */
    private void notifyDataChanged(int result, AccountExtraData data) {
        if (0 != result) {
            Logger.w(TAG, "notifyDataChanged ->> get data failed.");
        }

        if (null != mListener) {
            mListener.onDataLoad(result, data);
        }
    }
}
