/*
 * Configures the analytics BI core from the caller's options. init stores the application context
 * for resource loading, then creates the configuration. refresh builds the same options and
 * applies them through refresh(isForce) without touching the stored context. isInit reports the
 * core's initialization state.
 */
package com.huawei.hms.utils;

import android.content.Context;

import analytics.bi.core.config.BiConfigBuilder;
import analytics.bi.core.config.BiInitState;

public class HMSBIInit {
    public void init(Context context, boolean useDAU, boolean autoReport, boolean collectCrash, String appid) {
        Checker.checkNonNull(context, "context must not be null.");
        ResourceLoaderUtil.setmContext(context.getApplicationContext());
        BiConfigBuilder builder = new BiConfigBuilder(context);
        builder.setUseDau(useDAU);
        builder.setAutoReport(autoReport);
        builder.setCollectCrash(collectCrash);
        // The app id is registered under index 0, in both init and refresh.
        builder.setAppId(0, appid);
        builder.create();
    }

    public boolean isInit() {
        return BiInitState.isInit();
    }

    public void refresh(Context context, boolean useDAU, boolean autoReport, boolean collectCrash, String appid, boolean isForce) {
        Checker.checkNonNull(context, "context must not be null.");
        BiConfigBuilder builder = new BiConfigBuilder(context);
        builder.setUseDau(useDAU);
        builder.setAutoReport(autoReport);
        builder.setCollectCrash(collectCrash);
        builder.setAppId(0, appid);
        builder.refresh(isForce);
    }
}
