/*
 * Obtains a push token and retries until one arrives. tryRestorePush returns a cached token, or
 * asks PushManager for one and schedules check message 100 after 180000 ms. Each time that check
 * fires with no token yet, checkPushTokenResult asks again and reschedules. After the retries are
 * used up it reports null to the callback. onGetPushToken is the entry point for an arriving
 * token: it stores a valid token, cancels pending checks and forwards the token. The handler is
 * created with no looper argument, so it uses the looper of the thread that constructs the
 * adapter.
 */
package com.huawei.parentcontrol.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.receiver.PushManager;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

public class PushTokenAdapter {
    private static final String REPORT_RESULT_TYPE = "push_token";
    private static final String TAG = "PushTokenAdapter";
    private PushTokenCallback callback = null;
    private Context context = null;
    /**
     * Only message 100 is handled; every other what value is logged and passed to the base
     * Handler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == 100) {
                PushTokenAdapter.this.checkPushTokenResult(msg);
            } else {
                ParentControlLogger.logDebug(PushTokenAdapter.TAG, "handleMessage ->> get unkown message: " + i);
                super.handleMessage(msg);
            }
        }
    };
    private String pushToken = null;
    private int retryCount = 0;

    public interface PushTokenCallback {
        void onTokenReceived(String token);
    }

    public PushTokenAdapter(Context context, PushTokenCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * With retryCount reset to 0, the checks at 3, 6 and 9 minutes each re-request and raise the
     * count to 1, 2 and 3. The check at 12 minutes sees 3 > 2 and reports null. Once a token is
     * stored, a check just stops without calling back, since onGetPushToken already did.
     */
    private void checkPushTokenResult(Message msg) {
        if (this.retryCount <= 2) {
            if (this.pushToken == null) {
                this.retryCount++;
                Context appContext = this.context;
                if (appContext != null) {
                    PushManager.requestPushToken(appContext);
                } else {
                    ParentControlLogger.logError(TAG, "checkPushTokenResult:mContext is null.");
                }
                this.handler.sendMessageDelayed(this.handler.obtainMessage(100), 180000);
                return;
            }
            return;
        }
        if (this.pushToken == null) {
            ParentControlLogger.logError(TAG, "checkPushTokenResult ->> check token timeout.");
            this.callback.onTokenReceived(null);
        }
        ParentControlLogger.logError(TAG, "checkPushTokenResult ->> can not check token in 2 times.");
    }

    /**
     * Empty or invalid tokens are ignored. A token that differs from the stored one replaces it
     * and marks LocationLoginClient pending. Any accepted token, changed or not, deletes the
     * "push_token" preference key.
     */
    private void updateLocalPushToken(String token) {
        if (TextUtils.isEmpty(token)) {
            ParentControlLogger.logWarn(TAG, "updateLocalPushToken ->>  receive bad parameter. token is null");
        } else if (!isValidToken(token)) {
            ParentControlLogger.logError(TAG, "updateLocalPushToken ->> get in valid push token");
        } else {
            if (!token.equals(this.pushToken)) {
                if (this.pushToken != null) {
                    ParentControlLogger.logWarn(TAG, "updateLocalPushToken ->> get new push token");
                }
                this.pushToken = token;
                LocationLoginClient.getInstance(this.context).setStatusPending();
            }
            SharedPreferencesUtils.deleteKey(this.context, REPORT_RESULT_TYPE);
        }
    }

    /**
     * False only for null or the empty string.
     */
    public boolean isValidToken(String token) {
        return (token == null || "".equals(token)) ? false : true;
    }

    /**
     * The raw token is forwarded to the callback even when updateLocalPushToken rejected it, so
     * the callback may see null or an empty string.
     */
    public void onGetPushToken(String token) {
        ParentControlLogger.logDebug(TAG, "onGetPushToken ->> get push token");
        updateLocalPushToken(token);
        this.handler.removeMessages(100);
        PushTokenCallback pushTokenCallback = this.callback;
        if (pushTokenCallback != null) {
            pushTokenCallback.onTokenReceived(token);
        }
    }

    /**
     * Uses the context argument, not the stored one, to request the token. Returns null when a
     * request was started, and the token arrives later through onGetPushToken. Resets the retry
     * budget and replaces any pending check.
     */
    public String tryRestorePush(Context context) {
        if (!TextUtils.isEmpty(this.pushToken)) {
            return this.pushToken;
        }
        this.retryCount = 0;
        this.handler.removeMessages(100);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(100), 180000);
        if (context != null) {
            PushManager.requestPushToken(context);
        } else {
            ParentControlLogger.logError(TAG, "tryRestorePush params:context is null.");
        }
        return null;
    }
}
