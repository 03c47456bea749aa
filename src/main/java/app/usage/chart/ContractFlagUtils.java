/*
 * Reads and writes per-user boolean flags in shared preferences, each stored under a fixed prefix
 * with the user id appended. It also holds a process-wide older-mode switch and two font-scale
 * helpers. Every flag getter and setter first requires a non-null context and a non-empty user id;
 * when that fails, getters return false and setters write nothing, and both log a warning.
 * getContractAppSetFlag combines the app-limit and available-app flags. isFontScaleLarge and
 * setTwoOlderDivider both use 1.75 as the large-font threshold, but they read the scale from
 * different sources.
 */
package app.usage.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/** 家长控制偏好设置相关工具接口 */
public final class ContractFlagUtils {
    /**
     * Held only in memory and shared by every caller in the process. It reads false until
     * setOlderMode is called, and it is not stored in preferences.
     */
    private static boolean olderMode = false;

    /**
     * Builds a new list on each call with the six keys in a fixed order, so a caller that changes
     * its copy does not affect other callers.
     */
    public static List<String> getContractItemKeys() {
        List<String> list = new ArrayList<>();
        list.add("availableDuration");
        list.add("sleepTimes");
        list.add("appLimit");
        list.add("blackUrls");
        list.add("whiteUrls");
        list.add("switch");
        return list;
    }

    /**
     * Example: user "42" reads the key "contract_app_limit_flag_42". setContractAppLimitSetFlag
     * writes the same key, so the prefix must stay identical in both methods.
     */
    public static boolean getContractAppLimitSetFlag(Context context, String userId) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            return SharedPreferencesUtils.getBooleanValue(context,
                "contract_app_limit_flag_" + userId);
        } else {
            ParentControlLogger.logWarn("ParentCommonUtils", "getContractAppLimitSetFlag -> context null");
            return false;
        }
    }

    public static boolean getContractAppSetFlag(Context context, String userId) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            // True when either stored flag is true. The outer guard repeats the inner checks so
            // that the logged warning names this method.
            return getContractAppLimitSetFlag(context, userId) || getContractAvailableAppSetFlag(context, userId);
        } else {
            ParentControlLogger.logWarn("ParentCommonUtils", "getContractAppSetFlag -> context null");
            return false;
        }
    }

    /**
     * Paired with setContractAvailableAppSetFlag through the prefix
     * "contract_available_app_flag_".
     */
    public static boolean getContractAvailableAppSetFlag(Context context, String userId) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            return SharedPreferencesUtils.getBooleanValue(context, "contract_available_app_flag_" + userId);
        } else {
            ParentControlLogger.logWarn("ParentCommonUtils", "getContractAvailableAppSetFlag -> context null");
            return false;
        }
    }

    /**
     * Paired with setContractAvailableTimeSetFlag through the prefix
     * "contract_available_time_flag_".
     */
    public static boolean getContractAvailableTimeSetFlag(Context context, String userId) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            return SharedPreferencesUtils.getBooleanValue(context, "contract_available_time_flag_" + userId);
        } else {
            ParentControlLogger.logWarn("ParentCommonUtils", "getContractAvailableTimeSetFlag -> context null");
            return false;
        }
    }

    /**
     * Its prefix spells "deactivatetime" as one word, and setContractDeactivateTimeSetFlag uses
     * that exact spelling, so the two stay matched.
     */
    public static boolean getContractDeactivateTimeSetFlag(Context context, String userId) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            return SharedPreferencesUtils.getBooleanValue(context, "contract_deactivatetime_flag_" + userId);
        } else {
            ParentControlLogger.logWarn("ParentCommonUtils", "getContractDeactivateTimeSetFlag -> context null");
            return false;
        }
    }

    public static boolean isFontScaleLarge() {
        // Starts from a fresh Configuration. If the remote call throws, fontScale keeps the
        // default of a new Configuration, which is below 1.75, so the method returns false.
        Configuration config = new Configuration();
        try {
            config.updateFrom(ActivityManagerEx.getConfiguration());
        } catch (RemoteException exception) {
            ParentControlLogger.logError("ParentCommonUtils", "Unable to retrieve font size");
        }
        // Example: a scale of 1.75 counts as large, while 1.5 does not.
        return config.fontScale >= 1.75F;
    }

    public static boolean getOlderMode() {
        return olderMode;
    }

    /**
     * Writes the same key that getContractAppLimitSetFlag reads. When the context or user id is
     * invalid, the stored value stays as it was.
     */
    public static void setContractAppLimitSetFlag(Context context, String userId, boolean hasAppLimit) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            SharedPreferencesUtils.setBooleanValue(context, "contract_app_limit_flag_" + userId, hasAppLimit);
        } else {
            ParentControlLogger.logWarn("ParentCommonUtils", "setContractAppLimitSetFlag -> context null");
        }
    }

    public static void setContractAvailableAppSetFlag(Context context, String userId, boolean hasAppAvailableSetTime) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            SharedPreferencesUtils.setBooleanValue(context,
                "contract_available_app_flag_" + userId, hasAppAvailableSetTime);
        } else {
            ParentControlLogger.logWarn("ParentCommonUtils", "setContractAvailableAppSetFlag -> context null");
        }
    }

    public static void setContractAvailableTimeSetFlag(Context context, String userId, boolean hasAvailableSetTime) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            SharedPreferencesUtils.setBooleanValue(context,
                "contract_available_time_flag_" + userId, hasAvailableSetTime);
        } else {
            ParentControlLogger.logWarn("ParentCommonUtils", "setContractAvailableTimeSetFlag -> context null");
        }
    }

    public static void setContractDeactivateTimeSetFlag(Context context, String userId, boolean hasDeactivateTimeForOne) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            SharedPreferencesUtils.setBooleanValue(context,
                "contract_deactivatetime_flag_" + userId, hasDeactivateTimeForOne);
        } else {
            ParentControlLogger.logWarn("ParentCommonUtils", "setContractDeactivateTimeSetFlag -> context null");
        }
    }

    /**
     * Changes the shared static value for every later getOlderMode caller in the process.
     */
    public static void setOlderMode(boolean olderMode) {
        ContractFlagUtils.olderMode = olderMode;
    }

    /**
     * Reads the scale from CommonUtils.getFontScale rather than from the remote configuration that
     * isFontScaleLarge uses. Below 1.75, or with a null view, it returns without touching any
     * view.
     */
    public static void setTwoOlderDivider(View divider) {
        if (CommonUtils.getFontScale() < 1.75F || divider == null) {
            ParentControlLogger.logWarn("ParentCommonUtils", "setTwoOlderDivider -> is not older mode or view == null");
            return;
        }
        // The given view must contain children with both ids, because the results are used
        // directly for visibility and layout parameters.
        View dividerPre = divider.findViewById(R.id.older_divider_pre);
        View dividerNext = divider.findViewById(R.id.older_divider_next);
        dividerPre.setVisibility(View.VISIBLE);
        dividerNext.setVisibility(View.VISIBLE);
        // 分割线高度随字体缩放档位增大
        float fontScale = CommonUtils.getFontScale();
        if (fontScale >= 3.2F) {
            dividerPre.getLayoutParams().height = CommonUtils.dip2px(GlobalContextHelper.getAppContext(),
                24.0F);
            dividerNext.getLayoutParams().height = CommonUtils.dip2px(GlobalContextHelper.getAppContext(),
                24.0F);
        } else if (fontScale >= 2.0F) {
            dividerPre.getLayoutParams().height = CommonUtils.dip2px(GlobalContextHelper.getAppContext(),
                20.0F);
            dividerNext.getLayoutParams().height = CommonUtils.dip2px(GlobalContextHelper.getAppContext(),
                20.0F);
        } else {
            dividerPre.getLayoutParams().height = CommonUtils.dip2px(GlobalContextHelper.getAppContext(),
                16.0F);
            dividerNext.getLayoutParams().height = CommonUtils.dip2px(GlobalContextHelper.getAppContext(),
                16.0F);
        }
    }
}
