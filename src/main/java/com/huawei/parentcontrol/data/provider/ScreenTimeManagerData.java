/*
 * Watches the screen-time-manager settings URI and re-reads the status through
 * ProviderSettingsHelper whenever it changes. A status of 0 makes AlarmControllerLogic's
 * cancelAllScreenTimeNotifications run. Changes are delivered only between init and unInit, and
 * unInit unregisters only when init actually registered, which mIsRegister tracks. Callbacks run
 * on a handler bound to the main looper.
 */
package com.huawei.parentcontrol.data.provider;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.alarm.AlarmControllerLogic;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.ParentControlUris;

import java.util.ArrayList;

public class ScreenTimeManagerData extends ContentObserver {
    private static final String TAG = "ScreenTimeManagerData";

    /**
     * True only between a successful init and unInit. It lets unInit skip unregistering an
     * observer that was never registered, as happens when init returns early because the
     * application instance is null.
     */
    private boolean mIsRegister;

    public ScreenTimeManagerData() {
        // Because the Handler is bound to the main looper, onChange runs on the main thread.
        super(new Handler(Looper.getMainLooper()));
        mIsRegister = false;
    }

    private void onStatusChanged() {
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            LogUtils.logWarn(TAG, "onStatusChanged app is null!");
            return;
        }
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        int currentStatus = helper.getScreenTimeManagerStatus(app);
        LogUtils.logInfo(TAG, "onStatusChanged ->> currentStatus = " + currentStatus);
        // Only status 0 leads to cancellation; any other value is just logged. The cancel call
        // receives a new empty list.
        if (currentStatus == 0) {
            AlarmControllerLogic.getInstance().cancelAllScreenTimeNotifications(new ArrayList<>());
        }
    }

    public Uri getUri() {
        return ParentControlUris.screenTimeManager;
    }

    public void init() {
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            LogUtils.logWarn(TAG, "init app is null!");
            return;
        }

        // notifyForDescendants is true, so a change to any URI beneath this one also triggers
        // onChange.
        app.getContentResolver().registerContentObserver(getUri(), true, this);
        mIsRegister = true;
    }

    @Override
    public void onChange(boolean selfChange) {
        LogUtils.logInfo(TAG, "onChange() " + selfChange + " Uri: " + getUri());
        onStatusChanged();
    }

    public void unInit() {
        MyApplication app = MyApplication.getInstance();
        if (app == null || !mIsRegister) {
            LogUtils.logWarn(TAG, "unInit app is null or is not register!");
            return;
        }

        app.getContentResolver().unregisterContentObserver(this);
        mIsRegister = false;
    }
}
