// Stand-in for the feedback SDK's init entry (not available from any registry).
package com.huawei.phoneservice.feedbackcommon.utils;

import android.app.Application;

import com.huawei.phoneservice.faq.base.entity.Builder;
import com.huawei.phoneservice.faq.base.util.FaqSdk;
import com.huawei.phoneservice.faq.base.util.SdkListener;

public class SdkProblemManager {
    private static final SdkProblemManager SDK = new SdkProblemManager();

    public static SdkProblemManager getSdk() {
        return SDK;
    }

    public void init(Application application, Builder builder, SdkListener listener) {
        FaqSdk.getSdk().init(builder);
        if (listener != null) {
            listener.onSdkInit(0, FaqSdk.getISdk().getSdkInitCode(), "init success");
        }
    }

    public void release() {
        FaqSdk.getSdk().release();
    }
}
