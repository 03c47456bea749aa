/*
 * Builds the sign request body from an access token and a request string held in a Bundle, posts
 * it through the base class to the agreement service path on the configured host, and reads
 * errorCode and errorMessage from the JSON reply into a BaseResponse.
 */
package com.huawei.parentcontrol.sign.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.response.BaseResponse;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.network.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SignRequest extends HttpRequestBase<BaseResponse> {

    private Context context;
    private Bundle params;

    public SignRequest(Context context, Bundle bundle) {
        this.context = context;
        params = bundle;
    }

    @Override
    protected String buildParams() {
        // Returns null without a context or bundle, leaving the base class to decide what body is
        // sent.
        if (context == null || params == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(250);
        sb.append("nsp_svc").append("=").append(SecurityHelper.urlEncode("as.user.sign"));

        // Each value is form-encoded; a missing bundle key makes urlEncode return null, which
        // StringBuffer appends as the text null.
        String strAccessToken = SecurityHelper.urlEncode(params.getString("extra_access_token"));
        sb.append("&").append("access_token").append("=").append(strAccessToken);
        String strRequest = params.getString("extra_request");

        sb.append("&").append("request").append("=").append(SecurityHelper.urlEncode(strRequest));

        requestBody = sb.toString();
        return requestBody;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getPrivacyTmsHost() + "/agreementservice/user";
    }

    @Override
    public BaseResponse parseResponse(String responseBody) {
        // A null or empty reply gives null. Malformed JSON is logged and yields a BaseResponse
        // with no fields set, while a missing errorCode reads as 0 and a missing errorMessage as
        // an empty string.
        if (TextUtils.isEmpty(responseBody)) {
            return null;
        }
        BaseResponse response = new BaseResponse();
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            int errorCode = jsonObject.optInt("errorCode");
            response.setErrorCode(errorCode);
            String errorMessage = jsonObject.optString("errorMessage");
            response.setErrorMessage(errorMessage);
        } catch (JSONException e) {
            ParentControlLogger.logWarn("HitopRequestTMSSign", "handleJsonData JSONException");
        }
        return response;
    }
}
