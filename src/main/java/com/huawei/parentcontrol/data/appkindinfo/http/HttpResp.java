package com.huawei.parentcontrol.data.appkindinfo.http;

import com.huawei.parentcontrol.utils.Logger;

import java.io.InputStream;

/**
 * 接收Http响应数据流.
 *
 */
public class HttpResp {
    /**
     * 响应失败处理.
     *
     * @param rCode 错误码
     */
    public void onError(int rCode) {
        Logger.e("HttpResp", "onError : " + rCode);
    }

    /**
     * 响应成功处理.
     *
     * @param in 输入流
     */
    public void onResp(InputStream in) {
        Logger.d("HttpResp", "onResp Ok");
    }
}
