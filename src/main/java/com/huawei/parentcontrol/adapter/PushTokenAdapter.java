package com.huawei.parentcontrol.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

/**
 * Push token adapter class.
 *
 */
public class PushTokenAdapter {
    /**
     * Returns the token from memory or preferences. Otherwise it requests one and rechecks every 3
     * minutes until it gives up.
     */
    private static final String TAG = "PushTokenAdapter";

    private static final int MSG_ON_CHECKTOKEN_TIMEOUT = 100;

    /**
     * PushTokenListener.
     *
     */
    public interface PushTokenListener {
        /**
         * On getting push token. Null for failed at all.
         *
         * @param token
         *            Push token.
         */
        void onPushTokenResult(String token);
    }

    private String mToken = null;

    private Context mContext = null;

    private PushTokenListener mPushTokenListener = null;

    private int mCheckCount = 0;

    /**
     * Constructor.
     *
     * @param context
     *            The context of caller.
     * @param callback
     *            The callback caller request by.
     */
    public PushTokenAdapter(Context context, PushTokenListener callback) {
        mContext = context;

        mPushTokenListener = callback;
    }

    /**
     * Get Push token.
     */
    private synchronized void checkPushTokenResult(Message msg) {
        // Give up once the token has been requested again more than 2 times.
        if (mCheckCount > 2) {
            // Requests go out at 0, 3, 6 and 9 minutes (count 0 to 3). The check at 12 minutes
            // sees 3 and reports null once.
            if (mToken == null) {
                // get push token timeout, return null.
                Logger.w(TAG, "checkPushTokenResult ->> check token timeout.");
                mPushTokenListener.onPushTokenResult(null);
            }

            Logger.w(TAG, "checkPushTokenResult ->> can not check token in 2 times.");
            return;
        }

        if (mToken == null) {
            mCheckCount++;

            // Request the push token again.
            PushReceiver.getToken(mContext);

            // Check the result again after 3 min.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ON_CHECKTOKEN_TIMEOUT),
                    3 * 60 * 1000);// 3min
        }
    }

    /**
     * Return the saved push token, or request a new push token when none is
     * saved.
     *
     * @param context
     *            The context of caller.
     * @return Current saved push token or null when tring to get new
     *         token.
     */
    public synchronized String requestPushToken(Context context) {
        // 1. If we have already had push token, just return it.
        String token = getLocalPushToken(context);
        // An empty string means no token is saved. Any non-empty value is returned without a new
        // request.
        if (!"".equals(token)) {
            return token;
        }

        // 2. If we have no push token, we should try to get one.
        mCheckCount = 0;
        mHandler.removeMessages(MSG_ON_CHECKTOKEN_TIMEOUT);
        // Check the result after 3 min.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ON_CHECKTOKEN_TIMEOUT),
                3 * 60 * 1000);// 3min

        // Request the push token.
        PushReceiver.getToken(mContext);

        // Null means a request is in flight. The token arrives later through PushTokenListener.
        return null;
    }

    /**
     * Get local saved push token.
     *
     * @param context
     *            The context of caller.
     * @return String for being saved push token, return "" when no token saved
     *         locally.
     */
    private String getLocalPushToken(Context context) {
        // The in-memory token takes precedence over the one in shared preferences.
        if (null != mToken) {
            return mToken;
        }

        return SharedPreferencesUtils.getStringValue(context, "push_token");
    }

    /**
     * Callback on getting push token from PushManager.
     *
     * @param token
     *            Push token from PushManager.
     */
    public synchronized void onGetPushToken(String token) {
        // The listener is called even for a null or empty token, which updateLocalPushToken does
        // not store.
        Logger.d(TAG, "onGetPushToken ->> get push token: " + token);
        // Update mToken if needed.
        updateLocalPushToken(token);

        // Remove the previous time out message.
        mHandler.removeMessages(MSG_ON_CHECKTOKEN_TIMEOUT);

        if (null != mPushTokenListener) {
            mPushTokenListener.onPushTokenResult(token);
        }
    }

    /**
     * Update current token to shared preference if it is valid, ignore
     * otherwise.
     *
     * @param token
     *            The push token need to update.
     */
    private void updateLocalPushToken(String token) {
        if (!isValid(token)) {
            Logger.w(TAG, "updateLocalPushToken ->> get in valid push token: " + token);
            return;
        }

        // The token is written to preferences even when unchanged. Only the log line depends on a
        // change.
        if (!token.equals(mToken)) {
            if (null != mToken) {
                Logger.e(TAG, "updateLocalPushToken ->> get new push token: " + token
                        + ", old token: " + mToken);
            }
            mToken = token;
        }

        SharedPreferencesUtils.setStringValue(mContext, "push_token", token);
    }

    /**
     * Verifies the input token.
     *
     * @param token
     *            String to verify.
     * @return true if the input is valid, otherwise false.
     */
    public boolean isValid(String token) {
        // Null and the empty string are the only values rejected.
        return ((null == token) || ("".equals(token))) ? false : true;
    }

    /**
     * Handler to check whether the push token has been received.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            if (MSG_ON_CHECKTOKEN_TIMEOUT == msgWhat) {
                checkPushTokenResult(msg);
            } else {
                Logger.d(TAG, "handleMessage ->> get unkown message: " + msgWhat);
                super.handleMessage(msg);
            }
        }
    };
}
