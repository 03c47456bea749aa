package com.huawei.parentcontrol.timeover;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.parentcontrol.service.DelayController;

/**
 * Hands the DelayController of ControlService to SelectImageActivity while it is bound.
 */
public class ServiceConnectionHandler implements ServiceConnection {
    private final SelectImageActivity activity;

    public ServiceConnectionHandler(SelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof DelayController) {
            activity.delayService = (DelayController) service;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.delayService = null;
    }
}
