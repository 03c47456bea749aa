/*
 * Binds to a parent-control service in each reader package that passes the rating check, and reads
 * that service's content switch over AIDL. If a service reports the switch open, it turns the
 * local reader rating switch on. Control runs from bindAllHwReaderServices through
 * buildServiceIntent and bindHwReaderService into an anonymous ServiceConnection, then
 * onHwReaderConnected and switchHwReaderToOpened. Binding is asynchronous, so results arrive in
 * callbacks in any order. mHasSwitchedOpen is shared by all connections, so after the first open
 * result the later ones only unbind.
 */
package com.huawei.parentcontrol.logic.hwreader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hwread.aidl.IHwReaderService;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

public class HwReaderInitLogic {
    private static final String TAG = "HwReaderInitLogic";

    /**
     * Stays null when the constructor gets a null context, which makes the instance inert: binding
     * and unbinding both check it first.
     */
    private Context mContext = null;

    /**
     * Set once a connected service reports an open switch, so the local switch is written at most
     * once per instance.
     */
    private boolean mHasSwitchedOpen = false;

    public HwReaderInitLogic(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "get null context in constructor");
            return;
        }

        // Keeps the application context, so the bindings do not hold on to a shorter-lived caller
        // context.
        mContext = context.getApplicationContext();
    }

    /**
     * For a package "p" this targets class "p.ParentControlService" with the fixed action, so the
     * intent is explicit to that package.
     */
    private Intent buildServiceIntent(String packageName) {
        final String serviceClassName = packageName + ".ParentControlService";
        final String serviceActionName = "com.huawei.hwread.parentcontrolservice";
        final Intent intent = new Intent();
        intent.setClassName(packageName, serviceClassName);
        intent.setAction(serviceActionName);
        return intent;
    }

    private void unbindHwReaderService(ServiceConnection serviceConnection) {
        if (mContext != null) {
            mContext.unbindService(serviceConnection);
        }
    }

    private void switchHwReaderToOpened() {
        ParentControlLogger.logError(TAG, "init hw reader switch to opened");

        HwReaderUtils.initHwReaderToOpened(mContext);
    }

    /**
     * Each exit path unbinds this connection, either through an early return or the finally block,
     * so every binding is used for one query only.
     */
    private void onHwReaderConnected(IHwReaderService hwReaderApi, ComponentName name, ServiceConnection serviceConnection) {
        // An earlier connection already opened the switch, so this one just releases its binding.
        if (mHasSwitchedOpen) {
            ParentControlLogger.logError(TAG, "onConnect already init to open, do nothing");
            unbindHwReaderService(serviceConnection); // before return;
            return;
        }

        if (hwReaderApi == null) {
            ParentControlLogger.logWarn(TAG, "onConnect mHwReaderApi is null");
            unbindHwReaderService(serviceConnection);
            return;
        }
        // getContentSwitch is a cross-process call. A RemoteException or SecurityException is
        // logged and swallowed, which leaves the other packages' connections unaffected.
        try {
            int switchStatus = hwReaderApi.getContentSwitch();
            ParentControlLogger.logDebug(TAG, "onConnect get hw read's content switch=" + switchStatus);

            // Only an open remote switch changes anything, and a closed one never turns the local
            // switch off.
            if (HwReaderUtils.isContentSwitchOpen(switchStatus)) {
                switchHwReaderToOpened();// before unbind
                mHasSwitchedOpen = true;
            } else {
                ParentControlLogger.logError(TAG, "hw read switch of " + (name != null ? name.getPackageName() : "") + " is closed, do nothing");
            }
        } catch (RemoteException e) {
            ParentControlLogger.logWarn(TAG, "get RemoteException while syncContentSwitch()");
        } catch (SecurityException e) {
            ParentControlLogger.logWarn(TAG, "get SecurityException while syncContentSwitch()");
        } finally {
            unbindHwReaderService(serviceConnection);
        }
    }

    private void bindHwReaderService(Intent intent) {
        if (mContext == null) {
            ParentControlLogger.logError(TAG, "bindService ->> mContext is null.");
            return;
        }
        // Each call creates its own connection object, and the callbacks pass `this`, so unbinding
        // releases exactly this package's binding. BIND_AUTO_CREATE starts the service if it is
        // not running.
        mContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onNullBinding(ComponentName name) {
                ParentControlLogger.logWarn(TAG, "onNullBinding called:" + name);
                unbindHwReaderService(this);
            }

            @Override
            public void onBindingDied(ComponentName name) {
                ParentControlLogger.logWarn(TAG, "onBindingDied called:" + name);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ParentControlLogger.logError(TAG, "onServiceDisconnected called:" + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    ParentControlLogger.logError(TAG, "onServiceConnected called:" + name);
                    // Wraps the raw binder in the AIDL proxy used for the remote call.
                    IHwReaderService hwReaderApi = IHwReaderService.Stub.asInterface(service);
                    onHwReaderConnected(hwReaderApi, name, this);
                } else {
                    ParentControlLogger.logWarn(TAG, "onServiceConnected, get null binder?");
                    unbindHwReaderService(this);
                }
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds the packages in the order getHwReaderPackages returns them. Binding does not wait for
     * replies, so this order does not decide which connection reports first.
     */
    public void bindAllHwReaderServices() {
        if (mContext == null) {
            ParentControlLogger.logWarn(TAG, "get null context while start");
            return;
        }
        ParentControlLogger.logError(TAG, "start bind hw read services ");
        for (String pkg : HwReaderUtils.getHwReaderPackages()) {
            // pre check, existed and support rating.
            if (!ContentRatingUtils.isReaderPackageSupportRating(mContext, pkg)) {
                ParentControlLogger.logInfo(TAG, "hw read of " + pkg + " is not installed or not support rating");
                continue;
            }

            Intent intent = buildServiceIntent(pkg);
            ParentControlLogger.logError(TAG, "begin try bind service at pkg:" + pkg);
            bindHwReaderService(intent);
        }
    }
}
