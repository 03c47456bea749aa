/*
 * Performs a plain HTTP GET and returns the response body decoded as UTF-8 text. httpGet checks
 * the path, opens an HttpURLConnection with 10-second connect and read timeouts, and hands the
 * response stream to inputStreamToStr. Every failure path returns null instead of throwing.
 */
package com.huawei.parentcontrol.utils.network2;

import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Http util
 *
 */
public class HttpUtils {
    public static final int HTTP_CONNECT_TIME_OUT = 10000;
    public static final int HTTP_READ_TIME_OUT = 10000;
    private static final String TAG = "HttpUtils";

    /**
     * Reads the stream one character at a time until end of stream. If reading fails partway, the
     * characters read so far are still returned rather than null; only a null stream gives null.
     */
    private static String inputStreamToStr(InputStream stream) {
        if (stream == null) {
            return null;
        }
        StringBuilder tempStrBuilder = new StringBuilder(0);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            int tempByte;
            while ((tempByte = bufferedReader.read()) != -1) {
                tempStrBuilder.append((char) tempByte);
            }
        } catch (IOException e) {
            ParentControlLogger
                    .logWarn(TAG, "inputStreamToStr -> parse input stream get exception: "
                            + e.getClass());
        } finally {
            CursorUtils.close(bufferedReader);
        }
        return tempStrBuilder.toString();
    }

    /**
     * send a GET request and read the response body
     *
     * @param path request path to request
     * @return result in string
     */
    public static String httpGet(String path) {
        if (path == null) {
            return null;
        }
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            ParentControlLogger.logWarn(TAG, "mal form url:" + e.getClass());
        }
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URLConnection urlConnection = url.openConnection();
            // A URL whose scheme does not produce an HttpURLConnection, such as a file URL, skips
            // this block and ends with null.
            if (urlConnection instanceof HttpURLConnection) {
                connection = (HttpURLConnection) urlConnection;
                connection.setConnectTimeout(HTTP_CONNECT_TIME_OUT);
                connection.setReadTimeout(HTTP_READ_TIME_OUT);
                connection.setRequestMethod("GET");
                // HttpURLConnection throws here for error status codes such as 404, so those
                // responses also reach the catch and return null.
                inputStream = connection.getInputStream();
                return inputStreamToStr(inputStream);
            }
        } catch (IOException e) {
            ParentControlLogger.logWarn(TAG, "http error : " + e.getClass());
        } finally {
            // This finally block also runs after the return inside the try, so the stream is
            // closed and the connection released on success as well.
            CursorUtils.close(inputStream);
            CursorUtils.disconnect(connection);
        }
        return null;
    }
}
