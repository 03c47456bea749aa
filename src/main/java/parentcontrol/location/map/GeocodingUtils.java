/*
 * Sends a reverse geocoding request for a stored location via OkHttp. reverseGeocode builds a JSON
 * body from the location's longitude and latitude, a fixed radius and language. It posts that body
 * to the configured reverse-geocode URL, with the URL-encoded map API key from app resources
 * appended as the key query parameter. The call is enqueued asynchronously, so the caller's
 * Callback receives the response or failure on an OkHttp worker thread.
 */
package parentcontrol.location.map;

import android.content.Context;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.network.UrlConfig;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * geocoding网络接口调用
 */
public class GeocodingUtils {
    private static final String TAG = "GeocodingUtils";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returns an empty key when no application context is available. If encoding fails, the raw
     * key is returned unencoded.
     */
    private static String getEncodedApiKey() {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            return "";
        }
        String apiKey = context.getString(R.string.map_api_key);
        try {
            apiKey = URLEncoder.encode(apiKey, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn(TAG, "encode apikey error");
        }
        return apiKey;
    }

    /**
     * 位置反编译方法，根据经纬度反编译出详细的address信息
     *
     * @param locationBean 当前位置信息
     * @param callback 回调接口
     */
    public static void reverseGeocode(ParentLocationTable locationBean, Callback callback) {
        // A null location returns without ever invoking the callback, so callers waiting on it get
        // no signal.
        if (locationBean == null) {
            return;
        }
        JSONObject jsonBody = new JSONObject();
        JSONObject location = new JSONObject();
        try {
            location.put("lng", locationBean.getLongitude());
            location.put("lat", locationBean.getLatitude());
            jsonBody.put("location", location);
            jsonBody.put("radius", 10);
            jsonBody.put("language", "zh");
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "put json error");
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonBody));
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        // The key is appended as the only query parameter, e.g. "<reverse-geocode
        // url>?key=<encoded key>".
        requestBuilder.url(UrlConfig.getReverseGeocodeUrl() + "?" + "key=" + getEncodedApiKey());
        requestBuilder.post(body);
        httpClient.newCall(requestBuilder.build()).enqueue(callback);
    }
}
