/*
 * Fetches a URL with a plain GET and returns the body decoded as UTF-8. It returns null when the
 * URL is null or malformed or the request fails. The stream and connection are handed to
 * CloseUtils on every path, and the body is logged at debug level.
 */
package com.huawei.parentcontrol.utils.net;

import com.huawei.parentcontrol.utils.CloseUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * http 请求
 * 
 */
public class HttpUtils {
    
    private static final String TAG = "HttpUtils";

    /**
     * 请求指定url，返回get后的字符串
     * 
     * @return 该请求返回的字符串
     */
    public static String get(String url) {
        if (null == url) {
            return null;
        }
        URL reqUrl = null;
        try {
            reqUrl = new URL(url);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "mal form url:" + e);
        }
        // A malformed URL is logged above and turned into a null result here.
        if (null == reqUrl) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        String response = null;
        try {
            conn = (HttpURLConnection) reqUrl.openConnection();
            // Connect and read each time out after 10 seconds, since the values are in
            // milliseconds.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            in = conn.getInputStream();

            response = inputStreamToStr(in);
        } catch (IOException e) {
            Logger.e(TAG, "http error : " + e);
        } finally {
            CloseUtils.close(in);
            CloseUtils.disconnect(conn);
        }
        // Null if an IOException occurred before the body was read; otherwise the decoded text,
        // which may be empty.
        return response;
    }

    private static String inputStreamToStr(InputStream inputStream) {
        if (null == inputStream) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        int readChar = 0;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // Reads one char at a time until -1 marks the end of the stream. If an IOException
            // happens mid-read, the chars gathered so far are still returned.
            while ((readChar = reader.read()) != -1) {
                result.append((char) readChar);
            }
        } catch (IOException e) {
            Logger.e(TAG, "inputStreamToStr -> parse input stream get exception: " + e);
        } finally {
            CloseUtils.close(reader);
        }
        String resp = result.toString();
        Logger.d(TAG, "inputStreamToStr -> resp:" + resp);
        return resp;
    }
    
}
