/*
 * Drives the screen-saturation effect and the alert dialog for the deactivation period.
 * applyDeactivationTime works out from provider switches and the current time whether the period
 * is active. It then either desaturates the screen, shows the alert dialog once, or dismisses the
 * dialog and restores full saturation. Two secure settings hold the display state:
 * "childmode_screen_mode_hw", written on the display-scene path, and
 * "childmode_screen_saturation", written after the reflective DisplayManager call. getSaturation
 * reports 0 when either is 0. setScreenSaturation reads both to skip repeated work, tries the
 * display scene first, and falls back to setSaturationLevel.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.provider.Settings;

import com.huawei.parentcontrol.growth.dialog.DeactivationTimeAlertDialog;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ReflectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.lang.reflect.Method;

public class DeactivationTimeHelper {
    public static void applyDeactivationTime(Context context) {
        // Inside the period, the screen goes grey at once when it is already grey or the
        // remind-dialog flag is 1. Otherwise the dialog is shown only if it is not already flagged
        // as showing, and the flag is then set to 1 so later calls don't show it again.
        if (isDeactivationTimeActive(context)) {
            if ((getSaturation(context) == 0.0f)
                    || BedtimeProviderHelper.queryHasRemindDialogStatus(context, "has_remind_dialog")
                    == 1) {
                setScreenSaturation(context, 0.0f);
            } else if (BedtimeProviderHelper.queryIsShowingDialogStatus(context, "is_showing_dialog")
                    != 1) {
                ParentControlLogger.logError("DeactivationTimeHelper", "It is time to show the deactivation time dialog");
                DeactivationTimeAlertDialog.show(context);
                BedtimeProviderHelper.updateIsShowingDialogStatus(context, 1);
            }
        } else {
            // Outside the period, the dialog is dismissed only when flagged as showing, but
            // saturation is reset to 1.0 on every call.
            if (BedtimeProviderHelper.queryIsShowingDialogStatus(context, "is_showing_dialog")
                    == 1) {
                ParentControlLogger.logError("DeactivationTimeHelper", "It is time to dismiss the deactivation time dialog");
                DeactivationTimeAlertDialog.dismissDeactivationDialog(context);
            }
            setScreenSaturation(context, 1.0f);
        }
    }

    public static float getSaturation(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeHelper", "getSaturation -> get null params");
            return 1.0f;
        }
        // Unset settings read as 1.0, so only an explicit 0 in either setting makes the result
        // 0.0.
        float hwSaturationMode = Settings.Secure.getFloat(context.getContentResolver(),
                "childmode_screen_mode_hw", 1.0f);
        float swSaturationMode = Settings.Secure.getFloat(context.getContentResolver(),
                "childmode_screen_saturation", 1.0f);
        return (hwSaturationMode == 0.0 || swSaturationMode == 0.0) ? 0.0f : 1.0f;
    }

    public static boolean isApplimitEnabled(Context context) {
        return BedtimeProviderHelper.querySwitchStatus(context,
                "applimit_status") == 1;
    }

    public static boolean isShowingDialog(Context context) {
        return BedtimeProviderHelper.queryIsShowingDialogStatus(context,
                "is_showing_dialog") == 1;
    }

    public static boolean isFloatEqual(float lhs, float rhs) {
        // The tolerance is 1e-6: 0.1f against 0.1f is equal, while 0.0f against 0.1f is not.
        return Math.abs(lhs - rhs) <= 1.0E-6;
    }

    /**
     * Active needs all four conditions: combined mode equal to 1, the screen time manager not off,
     * the saturation switch equal to 1, and the current time inside the period as checked by the
     * binding-package class of the same name.
     */
    public static boolean isDeactivationTimeActive(Context context) {
        if (new ProviderSettingsHelper().getCombinedModeStatus(context)
                != 1) {
            return false;
        }
        if (CommonUtils.isScreenTimeManagerOff(context)) {
            return false;
        }
        return isSaturationEnabled(context)
                && com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.isInDeactivationTimeNow(context);
    }

    public static boolean isSaturationEnabled(Context context) {
        return BedtimeProviderHelper.querySwitchStatus(context,
                "saturation_status") == 1;
    }

    /**
     * Looks up setSaturationLevelEx by reflection and falls back to setSaturationLevel when it
     * isn't found. The software setting is written only when one of the two methods is found, so
     * with neither present the stored level stays unchanged.
     */
    private static void setSaturationLevel(Context context, float saturationLevel) {
        ParentControlLogger.logError("DeactivationTimeHelper", "step into setScreenLevelWithGoogle saturationLevel:" + saturationLevel);

        final DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Method saturationLevelMethodEx = ReflectionUtils.getMethodOf(DisplayManager.class,
                "setSaturationLevelEx", float.class);
        if (saturationLevelMethodEx != null) {
            ReflectionUtils.invokeMethod(saturationLevelMethodEx, displayManager, saturationLevel);
            Settings.Secure.putFloat(context.getContentResolver(),
                    "childmode_screen_saturation", saturationLevel);
            ParentControlLogger.logError("DeactivationTimeHelper", "setScreenLevelWithGoogle with saturationLevelEx success");
        } else {
            saturationLevelMethodEx = ReflectionUtils.getMethodOf(DisplayManager.class,
                    "setSaturationLevel", float.class);
            if (saturationLevelMethodEx != null) {
                ReflectionUtils.invokeMethod(saturationLevelMethodEx, displayManager, saturationLevel);
                Settings.Secure.putFloat(context.getContentResolver(),
                        "childmode_screen_saturation", saturationLevel);
                ParentControlLogger.logError("DeactivationTimeHelper", "setScreenLevelWithGoogle with saturationLevel success");
            } else {
                ParentControlLogger.logError("DeactivationTimeHelper", "setScreenLevelWithGoogle saturationLevel and saturationLevelEx fail");
            }
        }
    }

    public static void setScreenSaturation(Context context, float saturationLevel) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeHelper", "setScreenSaturation get null params");
            return;
        }

        float oldSaturationLevel = Settings.Secure.getFloat(context.getContentResolver(),
                "childmode_screen_saturation", 1.0f);
        float hwSaturationMode = Settings.Secure.getFloat(context.getContentResolver(),
                "childmode_screen_mode_hw", 1.0f);
        // When the software setting is already 0, changes go only through setSaturationLevel, and
        // the display-scene setting is not read.
        if (oldSaturationLevel == 0.0) {
            if (isFloatEqual(oldSaturationLevel, saturationLevel)) {
                ParentControlLogger.logError("DeactivationTimeHelper", "oldSaturationLevel == saturationLevel>>>" + saturationLevel);
            } else if (isFloatEqual(saturationLevel, 0.1f)) {
                ParentControlLogger.logError("DeactivationTimeHelper", "In bedtime, just startup");
                if (CommonUtils.isDisplayEngineSupport()) {
                    setSaturationLevel(context, 1.0f);
                    setScreenSaturation(context, 0.0f);
                } else {
                    setSaturationLevel(context, 0.0f);
                }
            } else {
                setSaturationLevel(context, saturationLevel);
            }
        } else if (isFloatEqual(hwSaturationMode, saturationLevel)) {
            ParentControlLogger.logError("DeactivationTimeHelper", "hwSaturationMode == saturationLevel>>>" + saturationLevel);
        } else {
            // On this path 0.1f is mapped to 0.0f before anything is applied.
            if (isFloatEqual(saturationLevel, 0.1f)) {
                ParentControlLogger.logError("DeactivationTimeHelper", "In bedtime, just startup");
                saturationLevel = 0.0f;
            }
            boolean isDisplaySupport = CommonUtils.isDisplayEngineSupport();
            ParentControlLogger.logError("DeactivationTimeHelper", "isDisplaySupport  " + isDisplaySupport);
            boolean isUseDisplaySuccess = false;
            if (isDisplaySupport) {
                // The display scene is enabled only for level 0.0. The hardware setting records
                // the level even if setDisplayScene returns false.
                boolean isEnabled = saturationLevel == 0.0f;
                isUseDisplaySuccess = CommonUtils.setDisplayScene(isEnabled);
                Settings.Secure.putFloat(context.getContentResolver(),
                        "childmode_screen_mode_hw", saturationLevel);
            }
            ParentControlLogger.logError("DeactivationTimeHelper", "setDisplayScene  " + isUseDisplaySuccess);
            // The reflective path is used when the display engine is unsupported or
            // setDisplayScene fails.
            if (!isUseDisplaySuccess) {
                setSaturationLevel(context, saturationLevel);
            }
        }
    }

}
