package com.huawei.parentcontrol.logic.activitycontroller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.huawei.parentcontrol.helper.provider.AppTypeProviderHelper;
import com.huawei.parentcontrol.utils.ControlLogicUtils;

/**
 * Tells the time controller whether the activity in front counts as use: the home screen stops
 * the timer (reason 101), any other app starts it (reason 100), and a restricted app in front
 * also asks for its removal when out of time (reason 104).
 */
public class ActivityStatusController implements ActivityControllerManager.CustActivityController {
    private final Context context;

    private final Handler handler;

    public ActivityStatusController(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onTopActivityChanged(String packageName, String activityName) {
        if (packageName.equals(getHomePackage())) {
            ControlLogicUtils.sendStatusChangeMsg(handler, 1001, 101);
            return;
        }
        ControlLogicUtils.sendStatusChangeMsg(handler, 1001, 100);
        if (AppTypeProviderHelper.getInstance().getRestrictedAppList(context).containsKey(packageName)) {
            ControlLogicUtils.sendStatusChangeMsg(handler, 1001, 104);
        }
    }

    private String getHomePackage() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        return (info == null || info.activityInfo == null) ? "" : info.activityInfo.packageName;
    }
}
