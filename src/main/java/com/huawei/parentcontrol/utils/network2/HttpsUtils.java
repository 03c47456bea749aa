/*
 * Sends HTTPS POST requests with either a plain string body or a JSON body and returns the
 * response body as text, or null on any failure. Both public entry points validate their input,
 * encode the body as UTF-8 and call createHttpsUrlConnection. That helper resolves the URL through
 * GrsReqClient, opens an https-only connection with a socket factory, applies the POST settings
 * and adds the request headers. parseResponse then connects, writes the body, reads the whole
 * reply and always disconnects, so each connection serves exactly one request. No state is shared
 * between calls apart from the constant header names and timeouts.
 */
package com.huawei.parentcontrol.utils.network2;

import android.content.Context;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.Header;
import com.huawei.parentcontrol.environment.Environment2;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.SystemUtils;
import com.huawei.secure.android.common.ssl.f_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * service client tool
 *
 */
public class HttpsUtils {
    private static final String HTTPS_UTILS = "HttpsUtils";

    private static final String CONTENT_TYPE = "Content-Type";

    private static final String CONTENT_LENGTH = "Content-Length";

    /**
     * Both timeouts are in milliseconds: 10000 gives ten seconds to connect and ten more for each
     * read.
     */
    private static final int CONNECT_TIME_OUT = 10000;

    private static final int READ_TIME_OUT = 10000;

    private static final String TRACE_ID = "traceId";

    private static final String SCENE = "scene";

    private static final String EMUI_VERSION = "emuiVersion";

    private static final String APP_VERSION = "appVersion";

    /**
     * The trace id and scene headers are sent only when a Header is given, while the two version
     * headers are always sent. String.valueOf turns the int level into its decimal text.
     */
    private static void setRequestHeaders(HttpsURLConnection urlConnection, Header header) {
        if (header != null) {
            urlConnection.setRequestProperty(TRACE_ID, header.getTraceId());
            urlConnection.setRequestProperty(SCENE, header.getScene());
        }
        urlConnection.setRequestProperty(EMUI_VERSION, String.valueOf(SystemUtils.getEmuiSdkInt()));
        urlConnection.setRequestProperty(APP_VERSION, CommonUtils.getAppVersionName());
    }

    /**
     * Only null is rejected, so an empty parameter passes and is sent as a zero-length body with
     * Content-Length "0".
     */
    private static boolean checkParamsValid(String url, String parameter) {
        if (url == null) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "url is error");
            return false;
        }

        if (parameter == null) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "parameter is error");
            return false;
        }

        return true;
    }

    /**
     * The CommonUtils.isOptbEnabled gate runs before any argument check and fails silently, so a
     * disabled gate and a null argument look the same to callers.
     */
    private static boolean checkJsonParamsValid(String url, JSONObject jsonObject) {
        if (!CommonUtils.isOptbEnabled()) {
            return false;
        }
        if (url == null) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "url is error");
            return false;
        }

        if (jsonObject == null) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "parameter is error");
            return false;
        }

        return true;
    }

    /**
     * The steps must run in this order because request properties can only be set before
     * parseResponse connects; setting them afterwards makes HttpURLConnection throw
     * IllegalStateException.
     */
    private static HttpsURLConnection createHttpsUrlConnection(String url, byte[] postData, Header header) {
        HttpsURLConnection httpsUrlConnection;
        // The connection uses the address returned by GrsReqClient, not the url argument itself,
        // and a malformed result stops the request here.
        String newUrl = GrsReqClient.getInstance(Environment2.getAppContext()).fetchRequestUrl(url);
        URL postUrl;
        try {
            postUrl = new URL(newUrl);
        } catch (MalformedURLException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "doPostRequest ->> get MalformedURLException");
            return null;
        }

        HttpsURLConnection urlConnection = getHttpsUrlConnection(postUrl);
        if (urlConnection == null) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "doPostRequest ->> urlConnection is null");
            return null;
        }
        // setUrlConnectionParams returns true when it fails, so a true result here aborts the
        // request.
        if (setUrlConnectionParams(postData, urlConnection)) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "doPostRequest ->> setUrlConnectionParams fail");
            return null;
        }
        httpsUrlConnection = urlConnection;
        setRequestHeaders(httpsUrlConnection, header);
        return httpsUrlConnection;
    }

    /**
     * Encodes the body as UTF-8; the null check covers the catch path, where postData stays null.
     */
    private static byte[] createRequestData(String parameter) {
        byte[] postData = null;
        try {
            postData = parameter.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "UnsupportedEncodingException");
        }
        if (postData == null) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "Get null post data!");
            return null;
        }
        return postData;
    }

    /**
     * Serializes the JSONObject with toString before encoding it, so the body is compact JSON
     * text.
     */
    private static byte[] createJsonRequestData(JSONObject parameter) {
        byte[] postData = null;
        try {
            postData = parameter.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "UnsupportedEncodingException");
        }
        if (postData == null) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "Get null post data!");
            return null;
        }
        return postData;
    }

    /**
     * post request
     *
     * @param url       request url
     * @param parameter request parameter
     * @return request result
     */
    public static String doPostRequest(String url, String parameter, Header header) {
        // Each failed step is logged and returns null, and the same null comes back when the
        // server call itself fails in parseResponse.
        if (!checkParamsValid(url, parameter)) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "doPostRequest checkParamsValid failed");
            return null;
        }

        byte[] postData = createRequestData(parameter);
        if (postData == null) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "doPostRequest createRequestData is null");
            return null;
        }

        HttpsURLConnection urlConnection = createHttpsUrlConnection(url, postData, header);
        if (urlConnection == null) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "doPostRequest createHttpsUrlConnection is null");
            return null;
        }

        return parseResponse(urlConnection, postData);
    }

    /**
     * Follows the same pipeline as doPostRequest without the per-step logs, and also returns null
     * while the CommonUtils.isOptbEnabled check is false.
     */
    public static String doPostJsonRequest(String url, JSONObject jsonObject, Header header) {
        if (!checkJsonParamsValid(url, jsonObject)) {
            return null;
        }

        byte[] postData = createJsonRequestData(jsonObject);
        if (postData == null) {
            return null;
        }

        HttpsURLConnection urlConnection = createHttpsUrlConnection(url, postData, header);
        if (urlConnection == null) {
            return null;
        }

        return parseResponse(urlConnection, postData);
    }

    private static HttpsURLConnection getHttpsUrlConnection(URL postUrl) {
        HttpsURLConnection urlConnection = null;
        try {
            // Only https URLs are accepted; a plain http address yields some other connection
            // type, and null is returned.
            if (!(postUrl.openConnection() instanceof HttpsURLConnection)) {
                return null;
            }
            urlConnection = (HttpsURLConnection) postUrl.openConnection();
            f_2 sslSocketFactory = null;
            Context context = null;
            // The app context comes from Environment2 first and from GlobalContextHelper as a
            // fallback; if both are null, no connection is returned.
            if (Environment2.getAppContext() == null) {
                context = GlobalContextHelper.getAppContext();
            } else {
                context = Environment2.getAppContext();
            }
            if (context == null) {
                ParentControlLogger.logWarn(HTTPS_UTILS, "getHttpsUrlConnection: null app context");
                return null;
            }
            // The result of f_2.b(context) and the field f_2.j are installed only when that call
            // returns non-null; otherwise the connection keeps the platform's default socket
            // factory and hostname verifier.
            sslSocketFactory = f_2.b(context);
            if (sslSocketFactory != null) {
                urlConnection.setSSLSocketFactory(sslSocketFactory);
                urlConnection.setHostnameVerifier(f_2.j);
            }
        } catch (NoSuchAlgorithmException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "NoSuchAlgorithmException");
        } catch (KeyManagementException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "KeyManagementException");
        } catch (IOException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "openConnection failed io exception");
        } catch (CertificateException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "openConnection failed CertificateException");
        } catch (IllegalAccessException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "openConnection failed IllegalAccessException");
        } catch (KeyStoreException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "openConnection failed KeyStoreException");
        }
        return urlConnection;
    }

    /**
     * Returns the full response text, or null if any I/O step fails. For an HTTP error status,
     * getInputStream throws IOException, so such replies also come back as null.
     */
    private static String parseResponse(HttpsURLConnection urlConnection, byte[] postData) {
        String respStr = null;
        InputStream instream = null;
        OutputStream outstream = null;
        BufferedReader responseReader = null;
        try {
            // The body is written to the output stream before the input stream is requested,
            // because asking for the response sends the request.
            urlConnection.connect();
            outstream = urlConnection.getOutputStream();
            outstream.write(postData);

            instream = urlConnection.getInputStream();
            ParentControlLogger.logInfo(HTTPS_UTILS, "post response code is :" + urlConnection.getResponseCode());
            responseReader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
            // The reply is read one char at a time into a buffer that starts at 16 chars and grows
            // as needed, so its length is not limited by the initial size.
            StringBuffer respLine = new StringBuffer(16);
            int singleChat;
            while ((singleChat = responseReader.read()) != -1) {
                respLine.append((char) singleChat);
            }
            respStr = respLine.toString();
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "un supported encoding exception, message:" + e.getMessage());
        } catch (IOException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "parseResponse get IOException error, message:" + e.getMessage());
        } finally {
            CursorUtils.close(instream);
            CursorUtils.close(outstream);
            CursorUtils.close(responseReader);
            CursorUtils.disconnect(urlConnection);
        }
        return respStr;
    }

    /**
     * The return value is inverted: true means failure (only setRequestMethod can fail) and false
     * means every setting was applied.
     */
    private static boolean setUrlConnectionParams(byte[] postData, HttpsURLConnection urlConnection) {
        try {
            urlConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            ParentControlLogger.logWarn(HTTPS_UTILS, "setRequestMethod failed protocol exception");
            return true;
        }
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
        urlConnection.setReadTimeout(READ_TIME_OUT);
        // Both entry points send this JSON content type, including the plain-string path.
        urlConnection.setRequestProperty(CONTENT_TYPE, "application/json; charset=UTF-8");
        // Content-Length counts encoded bytes, not characters: the body {"a":"é"} is 9 chars but
        // 10 UTF-8 bytes, so "10" is sent.
        urlConnection.setRequestProperty(CONTENT_LENGTH, String.valueOf(postData.length));
        return false;
    }
}
