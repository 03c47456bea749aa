/*
 * Handles a delay-use application by binding to a system control service and acting on the
 * application's type once connected. Types 0 and 1 report extra usage and close the time-out
 * screen. Type 2 registers a listener, updates the stored application record and closes the
 * screen. Any other type only updates the record. The constructor copies the package name and
 * type, bindControlService starts the exchange, and the connection callback unbinds itself when
 * done, so each bind call leads to one dispatch.
 */
package com.huawei.parentcontrol.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.parentcontrol.ControlCallback;
import com.huawei.parentcontrol.IControl;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUse;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

public class DelayUseHelper {
    private ApplyDelayUse timeOverInfo;

    /**
     * Copied once in the constructor, so later changes to timeOverInfo do not change which branch
     * runs.
     */
    private int type;

    /**
     * Set only in onServiceConnected and cleared on disconnect; addTime and ignorePkg skip the
     * remote call while it is null.
     */
    private IControl service;

    private Context context;

    private String pkgName;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder sevice) {
            service = IControl.Stub.asInterface(sevice);
            ParentControlLogger.info("DelayUseHelper", "setDelayTime -> mType:" + type);
            if (type == 0 || type == 1) {
                addTime();
                gotoLauncher();
            } else if (type == 2) {
                ignorePkg();
                showTimeOut();
                gotoLauncher();
            } else {
                showTimeOut();
            }
            // Unbinding right after the calls limits the binding to this one dispatch; a later
            // bindControlService call connects and dispatches again.
            context.unbindService(serviceConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ParentControlLogger.info("DelayUseHelper", "onServiceDisconnected.");
            service = null;
        }
    };

    private void showTimeOut() {
        ApplyDelayUseDbHelper.updateApplyInfo(context, timeOverInfo);
    }

    private void addTime() {
        if (service != null) {
            try {
                service.reportUsage(pkgName, timeOverInfo.getDelayTime(), timeOverInfo.getType(),
                        timeOverInfo.getStartTime(), timeOverInfo.getEndTime());
            } catch (RemoteException e) {
                ParentControlLogger.error("DelayUseHelper", "addTime -> RemoteException");
            }
        }
    }

    private void ignorePkg() {
        if (service != null) {
            try {
                // callback is initialised after serviceConnection in declaration order, but both
                // are set before the constructor body runs, so it is non-null by the time the
                // connection fires.
                service.registerListener(pkgName, callback);
            } catch (RemoteException e) {
                ParentControlLogger.error("DelayUseHelper", "ignorePkg -> RemoteException");
            }
        }
    }

    private void gotoLauncher() {
        Intent intent = new Intent("action.exit_time_out_activity");
        intent.putExtra("packageName", pkgName);
        ParentControlLogger.info("DelayUseHelper", "gotoLauncher -> sendBroadcast:action.exit_time_out_activity");
        // The permission argument limits delivery to receivers that hold that permission.
        context.sendBroadcast(intent, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    /**
     * 远程调用结果回调，仅记录日志
     */
    private ControlCallback.ControlCallbackStub callback = new ControlCallback.ControlCallbackStub() {
        @Override
        public void onFailure() throws RemoteException {
            ParentControlLogger.error("DelayUseHelper", "mCallback onError -> failed.");
        }
        @Override
        public void onSuccess() throws RemoteException {
            ParentControlLogger.info("DelayUseHelper", "add time or ignore limit onSuccess");
        }
    };

    /**
     * 构造方法
     * @param con Context
     * @param info ApplyDelayUse
     */
    public DelayUseHelper(Context con, ApplyDelayUse info) {
        timeOverInfo = info;
        pkgName = timeOverInfo.getPkgName();
        type = timeOverInfo.getType();
        context = con;
    }

    /**
     * 绑定系统管控服务，连接后按类型处理延时申请
     */
    public void bindControlService() {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemserver", "com.huawei.systemserver.parentcontrol.ControlServiceInHwSys");
        // BIND_AUTO_CREATE lets the bind start the service if needed; the real work happens later
        // in onServiceConnected, not in this call.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
