package com.huawei.parentcontrol.logic.activitycontroller;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.parentcontrol.eventmanager.MessageManager;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the "check top activity" message (100003) of the control handler: it looks up the
 * activity in front and tells every registered controller when it has changed.
 */
public class ActivityControllerManager implements MessageManager.IHandleMessage {
    private static final String TAG = "ActivityControllerManager";

    private static final Integer[] SUBSCRIBED_MSG_ARRAY = {100003};

    private final List<CustActivityController> controllers = new ArrayList<>();

    private final Context context;

    private final Handler handler;

    private boolean active = false;

    private String lastTop = null;

    /**
     * A controller that reacts to the activity in front.
     */
    public interface CustActivityController {
        void onTopActivityChanged(String packageName, String activityName);
    }

    public ActivityControllerManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The subscription outlives uninitialize, so a later initialize only re-activates it.
     */
    public void initialize(Context ctx) {
        MessageManager.getInstance().subscribeMessages(TAG, this, SUBSCRIBED_MSG_ARRAY);
        active = true;
        lastTop = null;
    }

    public void uninitialize() {
        active = false;
        synchronized (controllers) {
            controllers.clear();
        }
    }

    public void registeCustActivityController(CustActivityController controller) {
        synchronized (controllers) {
            if (controller != null && !controllers.contains(controller)) {
                controllers.add(controller);
            }
        }
    }

    public void unregisteCustActivityController(CustActivityController controller) {
        synchronized (controllers) {
            controllers.remove(controller);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null || msg.what != 100003 || !active) {
            return false;
        }
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(service instanceof ActivityManager)) {
            return false;
        }
        ActivityManager am = (ActivityManager) service;
        String pkg = CommonUtils.getTopTaskApkName(am);
        String activity = CommonUtils.getTopTaskActivityShortName(am);
        String top = pkg + "/" + activity;
        if (TextUtils.isEmpty(pkg) || top.equals(lastTop)) {
            return true;
        }
        lastTop = top;
        Logger.d(TAG, "top activity changed ->> " + top);
        List<CustActivityController> copy;
        synchronized (controllers) {
            copy = new ArrayList<>(controllers);
        }
        for (CustActivityController controller : copy) {
            controller.onTopActivityChanged(pkg, activity);
        }
        return true;
    }
}
