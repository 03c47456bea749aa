// Stand-in for the vendor's account SDK's request callback (not available from any registry).
package com.huawei.cloudservice;

import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface CloudRequestHandler {
    void onFinish(Bundle bundle);

    void onError(ErrorStatus errorStatus);
}
