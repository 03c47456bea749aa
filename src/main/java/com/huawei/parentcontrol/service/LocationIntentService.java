package com.huawei.parentcontrol.service;

import android.app.IntentService;
import android.content.Intent;

import com.huawei.parentcontrol.callback.Task;
import com.huawei.parentcontrol.data.helper.EventActionFactory;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Runs the task EventActionFactory makes of each intent (a push message) off the main thread.
 */
public class LocationIntentService extends IntentService {
    private static final String TAG = "LocationIntentService";

    public LocationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Task task = EventActionFactory.getEventAction(this, intent);
        if (task == null) {
            ParentControlLogger.logWarn(TAG, "onHandleIntent -> no task for intent");
            return;
        }
        task.execute();
    }
}
