/*
 * Runs one HTTP request on a shared thread pool and reports the outcome to an HttpResp callback.
 * The caller fills an HttpReq, pairs it with an HttpResp in a new HttpClient and calls startUp. On
 * a pool thread, run builds the URL from the request parts, then applies the headers, the
 * HttpContext timeouts and the method before connecting. A 200 status passes the body stream to
 * onResp, and any other status goes to onError as is. The codes -1002 and -1001 mark a URL that
 * could not be built and an I/O failure.
 */
package com.huawei.parentcontrol.data.appkindinfo.http;

import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.utils.CloseUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求.
 *
 */
public class HttpClient implements Runnable {
    private static final String TAG = "HttpClient";

    private static final int THREAD_COUNT = 6;

    /**
     * Static, so every HttpClient shares these six threads, and extra requests wait in the queue
     * until a thread is free.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(THREAD_COUNT);

    private HttpReq mReq = null;

    private HttpResp mResp = null;

    private HttpContext mHttpContext = null;

    public HttpClient(HttpReq req, HttpResp resp) {
        this.mReq = req;
        this.mResp = resp;
        this.mHttpContext = new HttpContext();
    }

    /**
     * 启动网络请求.
     *
     * @return boolean
     */
    public boolean startUp() {
        // The request runs later on a pool thread, so callbacks arrive off the caller's thread.
        // The returned Future is discarded, so true only means the task was accepted.
        return null != POOL.submit(this);
    }

    @Override
    public void run() {
        URL url = getURL();
        if (null == url) {
            mResp.onError(-1002);
            return;
        }

        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            List<HttpReq.NameValuePair> headers = mReq.getHeaderList();
            if (null != headers && headers.size() > 0) {
                for (HttpReq.NameValuePair header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            connection.setConnectTimeout(mHttpContext.getTimeoutOfConnection());
            connection.setReadTimeout(mHttpContext.getReadTimeout());
            connection.setRequestMethod(mReq.getMethod());
            connection.connect();

            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                in = connection.getInputStream();
                // The stream is closed and the connection dropped in the finally block as soon as
                // onResp returns, so the callback must read the whole body before returning.
                mResp.onResp(in);
            } else {
                mResp.onError(code);
            }
        } catch (IOException e) {
            Logger.e(TAG, "http error : " + e);
            mResp.onError(-1001);
        } finally {
            CloseUtils.close(in);
            CloseUtils.disconnect(connection);
        }
    }

    private URL getURL() {
        StringBuilder buf = new StringBuilder();
        buf.append(mReq.getProtocol());
        buf.append(":");
        buf.append("/");
        buf.append("/");
        buf.append(mReq.getHost());
        if (!StringUtils.isEmptyString(mReq.getPort())) {
            buf.append(":");
            buf.append(mReq.getPort());
        }
        buf.append(mReq.getFile());
        String queries = mReq.getQueries();
        if (!StringUtils.isEmptyString(queries)) {
            buf.append("?");
            buf.append(queries);
        }
        if (!StringUtils.isEmptyString(mReq.getRef())) {
            buf.append("#");
            buf.append(mReq.getRef());
        }
        URL url = null;
        try {
            url = new URL(buf.toString());
            Logger.d(TAG, "getURL -> " + url);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "MalformedURLException : " + e);
        }
        return url;
    }
}
