/*
 * Sends a JSON object as a UTF-8 POST body over HTTPS and hands back the response stream.
 * doPostRequest builds a TLS context backed by SkynetTrustManager, wraps its socket factory in
 * SkynetSSLSocketFactory to filter cipher suites, and installs a hostname check. It then sets the
 * headers and calls getHttpsResponsesStream, which connects, writes and closes the output before
 * getInputStream opens the response. Each failure is logged and turned into null; on success the
 * caller gets an open stream on a connection that is still connected.
 */
package com.huawei.parentcontrol.utils.net;

import com.huawei.parentcontrol.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

/**
 * 网络请求和响应
 * 
 */
public class HttpsUtils {
    private static final String TAG = "HttpsUtils";
    
    /**
     * Timeouts are in milliseconds, so 10 * 1000 is ten seconds.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000; // 10s
    private static final int READ_TIMEOUT = 10 * 1000; // 10s
    
    /**
     * post请求，返回响应流，失败时返回null
     */
    public static InputStream doPostRequest(final String strUrl,
        final JSONObject parameter) {
        // Logs the full URL and body before validation, so a null argument also shows up in the
        // log.
        Logger.d(TAG, "request url:" + strUrl + " parameter:" + parameter);
        InputStream response = null;
        if (strUrl == null || parameter == null) {
            Logger.e(TAG, "input parameter is error");
            return null;
        }
        URL url;
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "doPostRequest ->> get MalformedURLException:" + e.getMessage());
            return null;
        }
        // Captured before connecting so the hostname verifier can compare against the host of the
        // requested URL.
        final String host = url.getHost();
        HttpsURLConnection urlConnection = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered. Server chains go
            // through SkynetTrustManager, and randomness comes from a new SecureRandom.
            sc.init(null, new TrustManager[] { new SkynetTrustManager() },
                    new SecureRandom());
            
            SSLSocketFactory socketFactory = sc.getSocketFactory();
            if (socketFactory != null) {
                SkynetSSLSocketFactory skyNetSSLSocketFactory = 
                    new SkynetSSLSocketFactory(socketFactory);
                urlConnection = (HttpsURLConnection)url.openConnection();
                // Every socket this connection opens comes from the wrapper, which strips the weak
                // cipher suites.
                urlConnection.setSSLSocketFactory(skyNetSSLSocketFactory.getOpenSSLSocketFactory());
                urlConnection.setHostnameVerifier(new HostnameVerifier() { // 主机名校验
                            @Override
                            public boolean verify(String hostname,
                                    SSLSession session) {
                                Logger.i(TAG, "hostname:" + hostname);
                                // Both tests must pass. The name must equal the requested URL's
                                // host exactly, and String.equals is case-sensitive. The platform
                                // default verifier must also accept it for this session.
                                if (hostname != null && hostname.equals(host)
                                        && HttpsURLConnection.getDefaultHostnameVerifier()
                                                .verify(hostname, session)) {
                                    Logger.d(TAG, "sign server hostname verify true");
                                    return true;
                                }
                                return false;
                            }
                        });
            } else {
                Logger.e(TAG, "socketFactory is null error!");
                return null;
            }
        } catch (NoSuchAlgorithmException e1) {
            Logger.e(TAG, "NoSuchAlgorithmException " + e1.getMessage());
            return null;
        } catch (KeyManagementException e1) {
            Logger.e(TAG, "KeyManagementException " + e1.getMessage());
            return null;
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage() + "openConnection failed");
            return null;
        }
        
        try {
            urlConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            Logger.e(TAG, e.getMessage() + "setRequestMethod failed");
            return null;
        }
        byte[] data = null;
        try {
            // The JSON is serialized once so that Content-Length matches the exact bytes sent.
            data = parameter.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.getMessage() + "UnsupportedEncodingException");
        }
        if (data == null) {
            Logger.e(TAG, "Get null post data!");
            return null;
        }
        
        // 设置http请求
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT); // 设置连接超时时间
        urlConnection.setReadTimeout(READ_TIMEOUT); // 设置读取超时时间
        urlConnection.setRequestProperty("Content-Type",
                "application/json; charset=UTF-8");
        // The length counts bytes, not chars. A body of {"k":"v"} gives "9", and a non-ASCII char
        // such as é adds two bytes.
        urlConnection.setRequestProperty("Content-Length",
                String.valueOf(data.length));
        try {
            // 获取返回内容流
            response = getHttpsResponsesStream(data, urlConnection);
        } catch (Exception e) {
            Logger.e(TAG, "getHttpsResponsesStream exception!");
        }
        // 获取响应码仅用于日志，失败时只记录错误
        try {
            // Queried even when the response stream is null, only for the debug log.
            int responseCode = urlConnection.getResponseCode();
            Logger.d(TAG, "post response code is :" + responseCode);
        } catch (IOException e) {
            Logger.e(TAG, "doPostRequest ->> get post response code error:" + e.getMessage());
        }
        // Disconnects only on failure. On success the connection stays open so the stream can be
        // read, and closing it is left to the caller.
        if (response == null) {
            urlConnection.disconnect();
        }
        return response;
    }
    
    /**
     * Connect and write must succeed before the response is read; a write failure returns null
     * without trying to read.
     */
    private static InputStream getHttpsResponsesStream(final byte[] requestData,
            final HttpsURLConnection httpsConnection) {
        OutputStream outputStream = null;
        try {
            httpsConnection.connect();
            outputStream = httpsConnection.getOutputStream();
            outputStream.write(requestData);
        } catch (IOException e) {
            Logger.e(TAG, "getHttpsResponsesStream get IOException, error: " + e.getMessage());
            return null;
        } finally {
            // Flushing and closing the output before getInputStream makes sure the whole body is
            // sent before waiting for the reply.
            closeOutputStream(outputStream);
        }
        return getInputStream(httpsConnection);
    }
    
    private static InputStream getInputStream(final HttpsURLConnection httpsConnection) {
        InputStream responseStream = null;
        try {
            // HttpsURLConnection throws an IOException here for error statuses such as 404, so
            // those also yield null.
            responseStream = httpsConnection.getInputStream();
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "UnsupportedEncodingException", e);
        } catch (IOException e) {
            Logger.e(TAG, "IOException", e);
        }
        return responseStream;
    }
    
    private static void closeOutputStream(final OutputStream outStream) {
        if (outStream != null) {
            try {
                outStream.flush();
                outStream.close();
            } catch (IOException e) {
                Logger.e(TAG, e.getMessage());
            }
            
        }
    }
}
