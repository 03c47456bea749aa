package com.huawei.parentcontrol.logic.activitycontroller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.huawei.parentcontrol.logic.blacklist.BlackListHelper;
import com.huawei.parentcontrol.ui.activity.TipDialogActivity;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.intent.SafeContext;

/**
 * On a child's phone, a preinstalled app of the black list that comes to the front is answered
 * with the tip dialog, which closes it; an activity of the black list gets the tip only.
 */
public class SysPreAppController implements ActivityControllerManager.CustActivityController {
    private final Context context;

    public SysPreAppController(Context context, Handler handler) {
        this.context = context;
    }

    @Override
    public void onTopActivityChanged(String packageName, String activityName) {
        boolean blackApp = BlackListHelper.getBlackApps(context).contains(packageName);
        if (!blackApp && !BlackListHelper.getBlackActivities(context).contains(
                ComponentName.createRelative(packageName, activityName).getClassName())) {
            return;
        }
        Logger.i("SysPreAppController", "black app or activity in front ->> " + packageName + "/" + activityName);
        Intent intent = new Intent(context, TipDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pkgName", packageName);
        intent.putExtra("isNeedKilled", blackApp);
        SafeContext.startActivitySafely(context, intent, "SysPreAppController");
    }
}
