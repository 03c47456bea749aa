package com.huawei.parentcontrol.service;

import android.app.IntentService;
import android.content.Intent;

import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Brings this phone's remote-guard status in the family up to date from the cloud, after a login
 * or a guard-status push.
 */
public class FamilyRemoteGuardStatusService extends IntentService {
    private static final String TAG = "FamilyRemoteGuardStatusService";

    public FamilyRemoteGuardStatusService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (!"action.update.remote.status.from.server".equals(action)) {
            ParentControlLogger.logWarn(TAG, "onHandleIntent -> unsupported " + action);
            return;
        }
        RemoteGuardHelper.getEnvironmentInfoSync(info -> {
            if (info == null) {
                ParentControlLogger.logWarn(TAG, "update status -> no logged-in account");
                return;
            }
            MyThreadPool.getInstance().submit(() -> ParentControlLogger.logInfo(TAG, "status from server: "
                    + RemoteGuardHelper.childQuerySelfRemoteGuardAndUpdateLocalSettings()));
        });
    }
}
