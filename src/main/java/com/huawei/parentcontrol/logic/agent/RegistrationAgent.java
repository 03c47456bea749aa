/*
 * Posts a token-registration pdu as JSON to a path chosen by the caller on the health location
 * share host and returns the server's integer result code. childRegisterToken converts the pdu to
 * a JSONObject, attaches a newly built header, posts it, and reads the code through
 * parseResultCode. The class keeps no state between calls.
 */
package com.huawei.parentcontrol.logic.agent;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.Header;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationAgent {
    private static final String MSG_DATA_TYPE = "regist";
    private static final String TAG = "RegistrationAgent";

    /**
     * An empty or null reply gives 3. Unparsable JSON or a missing integer resultCode gives 1.
     * Anything else gives the server value, so {"resultCode":0} gives 0.
     */
    private int parseResultCode(String response) {
        if (TextUtils.isEmpty(response)) {
            ParentControlLogger.logWarn(TAG, "response is null");
            return 3;
        }
        try {
            JSONObject jSONObject = new JSONObject(response);
            int resultCode = jSONObject.getInt("resultCode");
            ParentControlLogger.logInfo(TAG, "response resultCode:" + resultCode);
            return resultCode;
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "getResultCode -> get json object fail");
            return 1;
        }
    }

    /**
     * The path address is appended to the host as given, e.g. "x.do" becomes host + "x.do". A null pdu
     * returns 3, the same code as an empty response. Every call builds a new header with a new
     * trace id and the "regist" type.
     */
    public int childRegisterToken(BaseRequestPdu baseRequestPdu, String address) {
        if (baseRequestPdu == null) {
            ParentControlLogger.logWarn(TAG, "childRegisterToken-> accountInfo or groupId or pushToken is null");
            return 3;
        }
        // The pdu goes out as a JSONObject through doPostJsonRequest rather than as a string. Its
        // own header is not used; the header built below carries the trace id.
        JSONObject beanToJson = GsonUtil.beanToJson(baseRequestPdu);
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "register token traceId=" + traceId);
        String postJson = HttpsUtils.doPostJsonRequest(UrlConfig.getHealthLocationShareHost() + address, beanToJson, new Header(traceId, MSG_DATA_TYPE));
        int parseResultCode = parseResultCode(postJson);
        // A non-zero code is only logged; the caller still receives it and decides what to do.
        if (parseResultCode != 0) {
            ParentControlLogger.logWarn(TAG, "resultCode is not response success");
        }
        ParentControlLogger.logInfo(TAG, "register token response =" + postJson);
        return parseResultCode;
    }
}
