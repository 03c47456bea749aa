/*
 * Runs boot-time setup on ACTION_BOOT_COMPLETED; any other action is only logged. It first runs
 * the ContextHelper and CeSpDataHelper data moves and syncs rating settings. Unless the device is
 * in OOBE state with complete oem info, it then checks whether parent control is enabled, and if
 * so initialises the control mode, starts the control service, restores the deactivation-time
 * screen state and rewrites the eye-protection flag in secure settings.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PermissionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;

public class MainReceiver extends BroadcastReceiver {
    /**
     * Resets the showing-dialog status to 0 and then acts only while deactivation time is active:
     * a saturation of exactly 1.0f calls applyDeactivationTime, and any other stored value, e.g.
     * 0.5f, is replaced by 0.1f.
     */
    private void initAfterBoot(Context context) {
        BedtimeProviderHelper.updateIsShowingDialogStatus(context, 0);
        if (DeactivationTimeHelper.isDeactivationTimeActive(context)) {
            if (1.0f == DeactivationTimeHelper.getSaturation(context)) {
                DeactivationTimeHelper.applyDeactivationTime(context);
            } else {
                DeactivationTimeHelper.setScreenSaturation(context, 0.1f);
            }
        }
    }

    private void updateEyeProtectionStatus(Context context) {
        int swingSwitchStatus = (new ProviderSettingsHelper()).getSwingSwitchStatus(context);
        // Writes 1 only when the swing switch status is 1 and swing is supported; any other
        // status, such as 0, writes 0, so the key is overwritten each time this runs.
        if (swingSwitchStatus == 1 && CommonUtils.isSwingSupported()) {
            Settings.Secure.putInt(context.getContentResolver(), "KidsSmartEyeProtection_Status", 1);
        } else {
            Settings.Secure.putInt(context.getContentResolver(), "KidsSmartEyeProtection_Status", 0);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            ParentControlLogger.logError("MainReceiver",
                    "onReceive ->>  receive bad parameter. context null");
            return;
        }

        if (intent == null) {
            ParentControlLogger.logError("MainReceiver",
                    "onReceive ->>  receive bad parameter. intent null");
            return;
        }

        // The logger is initialised with this context before the first log call.
        ParentControlLogger.initialize(context);
        ParentControlLogger.logInfo("MainReceiver", "onReceive ->> intent.getAction = "
                + intent.getAction() + ", context = " + context);

        // equalsIgnoreCase returns false for a null action, so such an intent skips all boot work.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            ContextHelper.moveDataFromCe(context);
            CeSpDataHelper.moveDataFromDeToCeIfNeeded(context);
            ContentRatingUtils.syncRatingSettings(context);
            // Boot setup is skipped only when both conditions hold; if either fails, the enabled
            // check runs.
            if (CommonUtils.isInOOBEState(context) && OemInfoRecoverDataUtils.isOeminfoComplete()) {
                ParentControlLogger.logError("MainReceiver",
                        "onReceive ->> is in oobe, parentcontrol enabled, do nothing");
            } else {
                boolean isEnable = CommonUtils.isParentControlEnabled(context);
                ParentControlLogger.logError("MainReceiver",
                        "onReceive ->> get ACTION. isEnable = " + isEnable);

                if (isEnable) {
                    CommonUtils.initControlMode(context);

                    Intent serviceIntent = new Intent(context, ControlService.class);
                    // IllegalStateException (for example when the platform refuses a background
                    // service start) and SecurityException are logged and swallowed, so
                    // initAfterBoot and the eye-protection update still run.
                    try {
                        if (CommonUtils.isChildsPhone(context)) {
                            PermissionUtils.startControlService(context);
                        } else {
                            context.startService(serviceIntent);
                        }
                    } catch (IllegalStateException e) {
                        ParentControlLogger.logWarn("MainReceiver", "onReceive -> illegal exception");
                    } catch (SecurityException e) {
                        ParentControlLogger.logWarn("MainReceiver", "onReceive -> security exception");
                    }
                    initAfterBoot(context);
                    updateEyeProtectionStatus(context);
                }
            }
        }
    }
}
