// Stand-in for the FAQ SDK's init listener (not available from any registry).
package com.huawei.phoneservice.faq.base.util;

public interface SdkListener {
    boolean haveSdkErr(String key);

    void onSdkErr(String key, String value);

    void onSdkInit(int result, int code, String msg);
}
