/*
 * Turns an incoming Intent into the Task that should handle it. A null context, a null intent or
 * any action other than the push-message one yields null after a log line, so callers must check
 * the result before running it. The push-message action yields a new PushMessageEventAction built
 * from the same context and intent.
 */
package com.huawei.parentcontrol.data.helper;

import android.content.Context;
import android.content.Intent;

import com.huawei.parentcontrol.callback.Task;
import com.huawei.parentcontrol.logic.push.PushMessageEventAction;
import com.huawei.parentcontrol.utils.LogUtils;

/**
 * generate event response action
 *
 */
public class EventActionFactory {
    private static final String TAG = "EventActionFactory";

    private EventActionFactory() {
    }

    /**
     * get event action
     *
     * @param context context
     * @param intent  bottom event
     * @return application layer event response action
     */
    public static Task getEventAction(Context context, Intent intent) {
        if (context == null) {
            LogUtils.logWarn(TAG, "getEventAction: null context");
            return null;
        } else if (intent == null) {
            LogUtils.logWarn(TAG, "getEventAction: null intent");
            return null;
        }

        Task task = null;
        String action = intent.getAction();
        LogUtils.logDebug(TAG, "getEventAction ->> get action: " + action);
        // Calling equals on the constant means a null action falls through to the error branch
        // instead of throwing.
        if ("service.LocationIntentService.action_handle_push_message".equals(action)) {
            // push message event
            task = new PushMessageEventAction(context, intent);
        } else {
            LogUtils.logError(TAG, "getEventAction ->> get unknow action: " + action);
        }
        return task;
    }
}
