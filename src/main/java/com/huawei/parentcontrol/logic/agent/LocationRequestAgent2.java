package com.huawei.parentcontrol.logic.agent;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.Header;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the logged-in account's push token with the location-share cloud, so that members
 * can reach this phone. 0 means registered, 3 no answer, 1 unreadable answer, 2 no account.
 */
public class LocationRequestAgent2 {
    private static final String TAG = "LocationRequestAgent2";

    private AccountInfo accountInfo;

    public synchronized void setAccountInfo(AccountInfo info) {
        accountInfo = info;
    }

    public int registerToken(String pushToken) {
        AccountInfo info;
        synchronized (this) {
            info = accountInfo;
        }
        JSONObject pdu = info == null ? null : info.createBasePdu();
        if (pdu == null) {
            ParentControlLogger.logWarn(TAG, "registerToken -> no valid account");
            return 2;
        }
        try {
            pdu.put("pushToken", pushToken == null ? "" : pushToken);
            pdu.put("nickName", info.getRegistNickName());
        } catch (JSONException e) {
            return 1;
        }
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "registerToken traceId=" + traceId);
        String response = HttpsUtils.doPostJsonRequest(UrlConfig.getLocationShareHost() + "registerPushToken.do", pdu,
                new Header(traceId, Header.SCENE_NAME_REGIST));
        if (TextUtils.isEmpty(response)) {
            return 3;
        }
        try {
            return new JSONObject(response).getInt("resultCode");
        } catch (JSONException e) {
            return 1;
        }
    }
}
