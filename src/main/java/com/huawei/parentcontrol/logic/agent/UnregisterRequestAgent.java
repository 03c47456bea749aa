/*
 * Posts the given pdu to one of two close endpoints chosen by role and returns the parsed reply.
 * unregister checks the pdu, its device id and the role. It then writes a new trace id and the
 * role onto the caller's pdu and sends it through sendRequest.
 */
package com.huawei.parentcontrol.logic.agent;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;

public class UnregisterRequestAgent {
    private static final String CLOSE_DIGITAL_BALANCE_ADDRESS = "closeDigitalBalance.do";
    private static final String CLOSE_REMOTE_GUARD_ADDRESS = "closeRemoteGuard.do";
    private static final String TAG = "UnregisterRequestAgent";

    private String sendRequest(BaseRequestPdu baseRequestPdu, String address) {
        return HttpsUtils.doPostRequest(UrlConfig.getHealthLocationShareHost() + address, GsonUtil.toJson(baseRequestPdu), baseRequestPdu.getHeader());
    }

    /**
     * Rejected input returns a new empty BaseResponsePdu rather than null. A sent request returns
     * what Gson builds, which may be null.
     */
    public BaseResponsePdu unregister(BaseRequestPdu baseRequestPdu, String role) {
        String address;
        if (baseRequestPdu == null || TextUtils.isEmpty(baseRequestPdu.getDeviceId()) || TextUtils.isEmpty(role)) {
            ParentControlLogger.logWarn(TAG, "unregister -> requestPdu or deviceId or role is null");
            return new BaseResponsePdu();
        }
        ParentControlLogger.logInfo(TAG, "unregister -> role=" + role);
        // "adults" maps to closeRemoteGuard.do and "child" to closeDigitalBalance.do. Any other
        // role is refused before a trace id is made.
        if ("adults".equals(role)) {
            address = CLOSE_REMOTE_GUARD_ADDRESS;
        } else if (!"child".equals(role)) {
            ParentControlLogger.logWarn(TAG, "unregister -> not match any role");
            return new BaseResponsePdu();
        } else {
            address = CLOSE_DIGITAL_BALANCE_ADDRESS;
        }
        String traceId = TraceIdUtils.generateTraceId();
        baseRequestPdu.setTraceId(traceId);
        ParentControlLogger.logInfo(TAG, "unregister -> start traceId=" + traceId);
        baseRequestPdu.setUserRole(role);
        return GsonUtil.gsonToBean(sendRequest(baseRequestPdu, address), BaseResponsePdu.class);
    }
}
