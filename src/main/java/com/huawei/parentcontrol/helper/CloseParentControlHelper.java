/*
 * Turns parental control off, and checks whether it may be turned off, by combining helpers for
 * reporting, password confirmation, stored binding state and the background service.
 * closeParentControl runs a fixed sequence: it reports event 102, starts password confirmation,
 * clears the binding info and the "parent_version" flag, and on a child's phone asks MainService
 * to unbind. startClosePasswordCheck only opens the confirm-password screen, and only when
 * canCloseParentControl allows it. The result comes back to the given activity under request code
 * 23333.
 */
package com.huawei.parentcontrol.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

public class CloseParentControlHelper {

    public static void closeParentControl(Context context) {
        // While CommonUtils reports the OOBE state, the method returns before reporting, prompting
        // or clearing anything.
        if (CommonUtils.isInOOBEState(context)) {
            return;
        }

        ReporterUtils.reportEvent(102);
        CommonUtils.startConfirmPassword(context, 0);
        resetParentVersion(context);
        unbindStudentService(context);
    }

    public static void startClosePasswordCheck(Context context, Activity activity) {
        if (context == null || activity == null) {
            ParentControlLogger.logWarn("CloseParentControlHelper", "closeParentControl -> get null params");
            return;
        }
        if (!canCloseParentControl(context)) {
            return;
        }

        Intent intent = CommonUtils.createConfirmPasswordIntent(context);
        // The outcome is delivered to activity.onActivityResult with request code 23333, so the
        // caller must match that code there.
        intent.putExtra("only_check_password", true);
        activity.startActivityForResult(intent, 23333);
    }

    public static boolean canCloseParentControl(Context context) {
        // The mode counts as on only when the provider returns exactly 1. Any other value, or no
        // stored password, makes the result false.
        boolean isOn = new ProviderSettingsHelper().getCombinedModeStatus(context)
                == 1;
        return isOn && CommonUtils.isHasPasswd(context);
    }

    private static void resetParentVersion(Context context) {
        BindInfosProviderHelper.getInstance().clearBindingInfo(context);
        SharedPreferencesUtils.setBooleanValue(context, "parent_version", false);
    }

    private static void unbindStudentService(Context context) {
        // The unbind intent is sent only on a child's phone. Elsewhere the local clearing in
        // resetParentVersion is the whole effect.
        if (CommonUtils.isChildsPhone(context)) {
            Intent intent = new Intent(context, MainService.class);
            intent.setAction("service.MainService.action_unbind_by_student");
            context.startService(intent);
        }
    }
}
