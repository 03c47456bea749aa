/*
 * Ties a screen's lifetime to two side effects. start registers one BroadcastHelper and then asks
 * MainService, through an intent action, to clear the black list. stop drops the AppInfoDataSource
 * singleton and unregisters the helper. With a null context start does nothing, and stop still
 * works either way.
 */
package com.huawei.parentcontrol.presenter;

import android.content.Context;
import android.content.Intent;

import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.helper.BroadcastHelper;
import com.huawei.parentcontrol.service.MainService;

/**
 * Presenter in main container.
 *
 */
public class MainContainerPresenter {
    private BroadcastHelper broadcastHelper;

    private Context context;

    /**
     * constructor
     *
     * @param context context
     */
    public MainContainerPresenter(Context context) {
        this.context = context;
    }

    private void clearBlackList() {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, MainService.class);
        intent.setAction("service.MainService.action_clear_black_list");
        context.startService(intent);
    }

    /**
     * start and init data
     */
    public void start() {
        initBroadcastHelper();
        clearBlackList();
    }

    /**
     * stop and disable
     */
    public void stop() {
        AppInfoDataSource.clearInstance();
        releaseBroadcastHelper();
    }

    /**
     * init broadcast helper
     */
    public void initBroadcastHelper(){
        if (context == null) {
            return;
        }

        // Only the first call builds and registers a helper, so repeated start calls never
        // register twice.
        if (broadcastHelper == null) {
            broadcastHelper = new BroadcastHelper(context);
            broadcastHelper.register();
        }
    }

    /**
     * release broadcast helper
     */
    public void releaseBroadcastHelper() {
        if (broadcastHelper != null) {
            broadcastHelper.unregister();
            // Nulling the field lets a later initBroadcastHelper register a fresh helper after a
            // stop.
            broadcastHelper = null;
        }
    }
}
