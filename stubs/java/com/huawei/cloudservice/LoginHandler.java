// Stand-in for the vendor's account SDK's login callback (not available from any registry).
package com.huawei.cloudservice;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface LoginHandler {
    void onLogin(CloudAccount[] accounts, int index);

    void onLogout(CloudAccount[] accounts, int index);

    default void onFinish(CloudAccount[] accounts) {
    }

    void onError(ErrorStatus errorStatus);
}
