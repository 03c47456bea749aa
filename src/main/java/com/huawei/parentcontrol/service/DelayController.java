package com.huawei.parentcontrol.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.parentcontrol.IControl;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * The binder ControlService gives to the app's own screens: it asks the system control service
 * to lift the limit of a package for some minutes.
 */
public class DelayController extends Binder {
    private static final String TAG = "DelayController";

    private final Context context;

    public DelayController(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the system control service for this one request; the answer reaches callback.
     */
    public void delay(Object packageName, int minutes, DelayCallbacks.Callback callback) throws RemoteException {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemserver", "com.huawei.systemserver.parentcontrol.ControlServiceInHwSys");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    IControl.Stub.asInterface(service).unregisterListener(String.valueOf(packageName), minutes,
                            DelayCallbacks.wrap(callback));
                } catch (RemoteException e) {
                    ParentControlLogger.logWarn(TAG, "delay -> RemoteException");
                } finally {
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ParentControlLogger.logInfo(TAG, "onServiceDisconnected");
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            ParentControlLogger.logWarn(TAG, "delay -> system control service not found");
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
