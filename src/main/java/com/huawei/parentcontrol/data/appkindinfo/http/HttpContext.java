/*
 * Supplies the fixed timeouts, in milliseconds, that HttpClient applies to each connection: 30000
 * for connecting and 60000 for reading the response.
 */
package com.huawei.parentcontrol.data.appkindinfo.http;

/**
 * 网络超时时间设置.
 *
 */
public class HttpContext {
    /**
     * 连接超时时间.
     */
    private static final int HTTP_GET_SRC_TIMEOUT = 30 * 1000;

    /**
     * 读取超时时间.
     */
    private static final int HTTP_READ_TIMEOUT = 60 * 1000;

    /**
     * 获取连接超时.
     *
     * @return int
     */
    public int getTimeoutOfConnection() {
        return HTTP_GET_SRC_TIMEOUT;
    }

    /**
     * 获取传输超时.
     *
     * @return int
     */
    public int getReadTimeout() {
        return HTTP_READ_TIMEOUT;
    }
}
