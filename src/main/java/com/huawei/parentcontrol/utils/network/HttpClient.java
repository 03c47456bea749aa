package com.huawei.parentcontrol.utils.network;

import com.huawei.parentcontrol.data.appkindinfo.http.HttpReq;
import com.huawei.parentcontrol.data.appkindinfo.http.HttpResp;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs an app-market request on the calling thread and reads fields of the first app returned.
 */
public class HttpClient {
    private static final String TAG = "NetworkHttpClient";

    private final HttpReq request;

    private String body;

    public HttpClient(HttpReq request) {
        this.request = request;
    }

    public String execute() {
        new com.huawei.parentcontrol.data.appkindinfo.http.HttpClient(request, new HttpResp() {
            @Override
            public void onResp(InputStream in) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    ParentControlLogger.logWarn(TAG, "execute -> read failed");
                }
            }
        }).run();
        return body;
    }

    public String parseAppIcon(String response) {
        return parseField(response, "icon");
    }

    public String parseAppName(String response) {
        return parseField(response, "name");
    }

    private String parseField(String response, String field) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.optJSONArray("data");
            if (json.optInt("rtnCode", -1) != 0 || data == null || data.length() == 0) {
                return "";
            }
            return data.getJSONObject(0).optString(field, "");
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "parse " + field + " -> JSONException");
            return "";
        }
    }
}
