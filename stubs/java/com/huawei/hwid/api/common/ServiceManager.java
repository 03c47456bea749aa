// Stand-in for the vendor's account SDK's service binder (not available from any registry).
package com.huawei.hwid.api.common;

import android.content.Context;

import client.account.aidl.IAccountService;

import com.huawei.hwid.HwIdHost;

/** Hands out the in-process account host instead of binding to the vendor's account app. */
public final class ServiceManager {
    private final Context context;

    private ServiceManager(Context context) {
        this.context = context;
    }

    public static ServiceManager getInstance(Context context) {
        return context == null ? null : new ServiceManager(context);
    }

    public IAccountService getService() {
        return HwIdHost.getService(context);
    }
}
