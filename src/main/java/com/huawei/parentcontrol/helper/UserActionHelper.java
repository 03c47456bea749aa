/*
 * Stores and reads a per-action trigger flag kept as a label in the user profile database.
 * saveActionTime writes the flag as the text "true" or "false" under the action name. isTriggered
 * parses that text back and also requires the stored update time to be more than twenty minutes
 * old.
 */
package com.huawei.parentcontrol.helper;

import static com.huawei.parentcontrol.utils.ParentControlLogger.logInfo;
import static com.huawei.parentcontrol.utils.ParentControlLogger.logWarn;

import android.content.Context;

import com.huawei.parentcontrol.data.UserProfileTable;
import com.huawei.parentcontrol.helper.binding.UserProfileDbHelper;

/**
 * 用户行为辅助类
 */
public class UserActionHelper {
    /**
     * 判断动作是否已被触发，且距上次保存已超过二十分钟
     *
     * @param context context
     * @param actionName actionName
     * @return boolean
     */
    public static boolean isTriggered(Context context, String actionName) {
        if (context == null) {
            logWarn("UserActionHelper", "get user isTrigger failed. context is null");
            return false;
        }
        // The time is read before the lookup, so the age is measured from the moment of the call.
        long currentTime = System.currentTimeMillis();
        UserProfileTable userProfileTable = UserProfileDbHelper.getInstance().findByLabelName(actionName);
        if (userProfileTable == null) {
            logWarn("UserActionHelper", "get user isTrigger empty action: " + actionName);
            return false;
        }
        // Boolean.valueOf(String) is true only for "true" in any letter case; null or other text
        // gives false.
        Boolean actionIsTrigger = Boolean.valueOf(userProfileTable.getUriValue());
        long actionTime = userProfileTable.getUpdateTime();
        // 1200000 ms is twenty minutes, and the age must be strictly greater. A false flag gives
        // false whatever the time.
        return actionIsTrigger.booleanValue() && ((currentTime - actionTime) > 1200000L);
    }

    /**
     * 保存Action是否被触发的标志
     *
     * @param context context
     * @param actionName actionName
     * @param isTriggered isTriggered
     */
    public static void saveActionTime(Context context, String actionName, boolean isTriggered) {
        if (context == null) {
            logWarn("UserActionHelper", "saveUserActionTime failed. context is null");
            return;
        }
        logInfo("UserActionHelper", "saveUserActionTime action: " + actionName + " isTrigger: " + isTriggered);
        // String.valueOf on the boolean yields exactly the text that isTriggered parses.
        UserProfileDbHelper.getInstance().saveLabel(actionName, String.valueOf(isTriggered));
    }
}
