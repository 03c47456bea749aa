/*
 * Runs one HTTPS POST round trip for a request type and turns the reply into a typed result.
 * execute asks the subclass for the URL and the form-encoded parameters, adds a version parameter
 * when needed, hands the body to an HttpsSender and gives the reply text, which may be null, to
 * the subclass parser. The sender configures the connection, then sendAndOpenStream writes the
 * body and getResponseStream opens the reply, which readResponse reads into a string. Failures
 * along the way are logged and turned into null rather than thrown.
 */
package com.huawei.parentcontrol.sign.request;

import android.content.Context;

import com.huawei.parentcontrol.environment.Environment2;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.secure.android.common.ssl.f_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public abstract class HttpRequestBase<T> {
    /**
     * Shared with subclasses: buildParams may set it, but execute then overwrites it with the
     * final body actually sent, version parameter included.
     */
    protected String requestBody = null;

    public abstract String getUrl();

    /**
     * The steps run in this order because the body depends on the URL, which is checked for an
     * existing version parameter, and parsing depends on the reply; a new sender is made on each
     * call, so nothing is kept between requests.
     */
    public T execute() {
        String url = getUrl();
        requestBody = withVersionCode(url, buildParams());
        Transport httpTransport = new HttpsSender();
        String response = httpTransport.send(url, requestBody);
        return parseResponse(response);
    }

    /**
     * Returns the body to send. With params "a=1" and a URL lacking versionCode the result is
     * "a=1&versionCode"; if the URL already holds versionCode the params go out unchanged. A null
     * URL gives an empty body, and null params give either an empty body or just the version
     * parameter.
     */
    private String withVersionCode(String url, String params){
        if (url == null) {
            return "";
        }

        if(params == null){
            if(url.contains("versionCode")){
                return "";
            }else{
                return getVersionParam();
            }
        }

        // Append the version parameter unless the URL or the params already carry a version or nspKey parameter
        boolean alreadyAppended = params.contains("&nspKey=")
                || params.contains("versionCode");
        if(url.contains("versionCode") || alreadyAppended){
            url = params;
        }else{
            url = params + getVersionParam();
        }

        return url;
    }

    protected abstract String buildParams();

    public abstract T parseResponse(String responseBody);

    private String getVersionParam(){
        return "&versionCode";
    }

    /**
     * Single-method seam for sending a body to a URL and returning the raw reply text or null.
     */
    public interface Transport {
        String send(String strUrl, String param);
    }

    public static class HttpsSender implements Transport {

        /**
         * Returns null when either argument is null, when the feature check in CommonUtils is off,
         * when no app context exists, or when setting up the connection throws; otherwise it
         * returns whatever readResponse produces.
         */
        @Override
        public String send(String strUrl, String param) {
            if (strUrl == null || param == null) {
                ParentControlLogger.logWarn("HttpRequest", "generateJsonData strUrl or param null");
                return null;
            }

            if (!CommonUtils.isOptbEnabled()) {
                return null;
            }

            HttpsURLConnection connection = null;
            byte[] encodedBodyContent = null;
            try {
                connection = (HttpsURLConnection) new URL(strUrl).openConnection();

                if (connection == null) {
                    return null;
                }

                Context appContext = Environment2.getAppContext();
                if (appContext == null) {
                    ParentControlLogger.logWarn("HttpRequest", "getHttpsUrlConnection: null app context");
                    return null;
                }
                // The socket factory and hostname verifier from f_2 are applied only when a
                // factory is returned; otherwise the connection keeps its default TLS setup.
                f_2 sslFactory = f_2.b(appContext);
                if (sslFactory != null) {
                    connection.setSSLSocketFactory(sslFactory);
                    HostnameVerifier hosts = f_2.j;
                    connection.setHostnameVerifier(hosts);
                }
                connection.setRequestMethod("POST");
                // The body is encoded once here so Content-Length below matches the exact byte
                // count, for example 10 for a ten-character ASCII body but more when non-ASCII
                // characters take several UTF-8 bytes.
                encodedBodyContent = param.getBytes("UTF-8");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Both connecting and reading give up after 10 seconds (10000 ms).
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Length", String.valueOf(encodedBodyContent.length));
            } catch (NoSuchAlgorithmException | KeyManagementException | IOException | CertificateException | IllegalAccessException | KeyStoreException ex) {
                ParentControlLogger.logWarn("HttpRequest", "generateJsonData ->> get Exception:" + ex.getClass());
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return readResponse(encodedBodyContent, connection);
        }

        /**
         * Reads the reply in 4096-character chunks until read returns -1, decoding with the
         * platform default charset. A missing stream or a read error yields null, and the reader
         * and stream are closed in either case.
         */
        private String readResponse (byte[] encodedBodyContent, HttpsURLConnection connection) {
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            String resultStr = null;
            try {
                inputStream = sendAndOpenStream(encodedBodyContent, connection);
                if (inputStream == null) {
                    return null;
                }
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));
                StringBuffer buffer = new StringBuffer();
                int len = 0;
                final int readFlag = -1;
                char[] cbuf = new char[4096];
                while (true) {
                    len = bufferedReader.read(cbuf);
                    if (len == readFlag) {
                        break;
                    }
                    buffer.append(cbuf, 0, len);
                }
                resultStr = buffer.toString();
            } catch (IOException e) {
                ParentControlLogger.logWarn("HttpRequest", "getHttpsResponsesStream exception!");
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        ParentControlLogger.logWarn("HttpRequest", "getHttpsResponsesStream exception!");
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ParentControlLogger.logWarn("HttpRequest", "getHttpsResponsesStream close response exception");
                    }
                }
            }
            return resultStr;
        }
    }

    /**
     * Connects and writes the body, then opens the reply stream; a failed write is logged but the
     * reply stream is still requested, and the output stream is closed before reading.
     */
    private static InputStream sendAndOpenStream(byte[] encodedBodyContent, HttpsURLConnection connection)
            throws IOException {
        OutputStream out = null;
        try {
            connection.connect();
            // 获取URLConnection对象对应的输出流
            out = connection.getOutputStream();
            // 发送请求参数
            out.write(encodedBodyContent);
        } catch (IOException e) {
            ParentControlLogger.logWarn("HttpRequest", "getHttpsResponsesStream get IOException, error: " + e.getClass());
        } finally {
            if (out != null) {
                closeQuietly(out);
            }
        }
        return getResponseStream(connection);
    }

    /**
     * HttpURLConnection throws from getInputStream for error status codes such as 404 or 500, so
     * such replies come back here as null instead of an error body.
     */
    private static InputStream getResponseStream(HttpsURLConnection connection) {
        InputStream responseStream = null;
        try {
            responseStream = connection.getInputStream();
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn("HttpRequest", "getInputStream UnsupportedEncodingException");
        } catch (IOException e) {
            ParentControlLogger.logWarn("HttpRequest", "getInputStream IOException");
        }
        return responseStream;
    }

    /**
     * Close errors are logged instead of thrown, so cleanup in finally blocks cannot hide an
     * earlier result.
     */
    public static void closeQuietly(OutputStream outStream) {
        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException ex) {
                ParentControlLogger.logWarn("HttpRequest", "in the safeClose the ex is " + ex.getClass());
            }
        }
    }
}
