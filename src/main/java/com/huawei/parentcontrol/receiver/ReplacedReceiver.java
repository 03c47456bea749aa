/*
 * Runs after this app's own package is replaced by an update. It returns early if the user is
 * still locked, then moves stored data, checks the OEM info version and stops there while in OOBE.
 * Otherwise it refreshes privacy flags and rating settings. If parent control is enabled, it
 * starts ControlService and restores screen settings and OEM info. If not, it kills its own
 * process unless the parent-control UI is showing. The HDB status, the privacy notification and
 * the upgrade track event come last, so on the kill path they are not reached.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.oeminfo.OemInfoVersionHelper;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.BaseCommonUtils;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.HdbSettingsUtils;
import com.huawei.parentcontrol.utils.PermissionUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.location.LocationShareUtils;
import com.huawei.parentcontrol.notification.NotificationFactory;

/**
 * app upgrade receiver
 */
public class ReplacedReceiver extends BroadcastReceiver {
    /**
     * The dialog status is reset to 0 in every case; screen state is only restored while
     * deactivation time is active.
     */
    private void restoreSettings(Context context) {
        BedtimeProviderHelper.updateIsShowingDialogStatus(context, 0);
        if (DeactivationTimeHelper.isDeactivationTimeActive(context)) {
            // An exact float comparison: only a saturation of exactly 1.0F re-applies deactivation
            // time, while any other value, such as 0.5F, sets saturation to 0.1F.
            if (DeactivationTimeHelper.getSaturation(context) == 1.0F) {
                DeactivationTimeHelper.applyDeactivationTime(context);
            } else {
                DeactivationTimeHelper.setScreenSaturation(context, 0.1F);
            }
        }
    }

    private void startControlService(Context context) {
        CommonUtils.enableMainReceiver(context);
        CommonUtils.initControlMode(context);
        Intent intent = new Intent(context, ControlService.class);
        // If startService throws, for example an IllegalStateException when a background service
        // start is refused, only a warning is logged and the restore steps below still run.
        try {
            if (CommonUtils.isChildsPhone(context)) {
                PermissionUtils.handleLocationPermissionState(context);
            }
            context.startService(intent);
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("ReplacedReceiver", "onReceive -> illegal exception");
        } catch (SecurityException e) {
            ParentControlLogger.logWarn("ReplacedReceiver", "onReceive -> security exception");
        }
        // 还原设置
        restoreSettings(context);
        //恢复受控设备的存储部分相关数据
        restoreOemInfo(context);
    }

    private void restoreOemInfo(Context context) {
        // Decryption runs only when the entry read with key 13 is null and isEmui25OrLater returns
        // true; the log records whether it was null, not its content.
        final String oemInfo = OemInfoHelper.getOemInfo(13);
        ParentControlLogger.logDebug("ReplacedReceiver", "restoreOemInfo flag: " + (oemInfo == null));
        if (oemInfo == null && CommonUtils.isEmui25OrLater()) {
            //解密
            OemInfoHelper.decryptOemInfo(context);
        }
    }

    private void refreshUsageState(Context context) {
        LocationShareUtils.updatePrivacyFlags(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            ParentControlLogger.logError("ReplacedReceiver",
                    "onReceive ->>  receive bad parameter. " + "intent = " + intent
                            + ", context = " + context);
            return;
        }

        ParentControlLogger.initialize(context);
        ParentControlLogger.logInfo("ReplacedReceiver", "onReceive ->> intent.getAction = "
                + intent.getAction() + ", context = " + context);

        // 只监听本APP的更新
        String action = Intent.ACTION_MY_PACKAGE_REPLACED;
        // equalsIgnoreCase returns false for a null action, so an intent with no action does
        // nothing.
        if (action.equalsIgnoreCase(intent.getAction())) {
            // Returns before any data is moved, so the migration steps only run once the user has
            // unlocked.
            if (!BaseCommonUtils.isUserUnlocked(context)) {
                ParentControlLogger.logError("ReplacedReceiver", "isUserUnlocked is false, do nothing");
                return;
            }
            ContextHelper.moveDataFromCe(context);
            CeSpDataHelper.moveDataFromDeToCeIfNeeded(context);
            new OemInfoVersionHelper().checkVersion();
            OemInfoRecoverDataUtils.initResetProtectionStatusIfNeed();

            // In OOBE the migration and version checks have already run, but the service start,
            // settings sync and notifications are skipped.
            if (CommonUtils.isInOOBEState(context)) {
                ParentControlLogger.logError("ReplacedReceiver", "onReceive ->> is in oobe, do nothing");
                return;
            }
            refreshUsageState(context);
            ContentRatingUtils.syncRatingSettings(context);
            boolean isEnable = CommonUtils.isParentControlEnabled(context);
            ParentControlLogger.logError("ReplacedReceiver", "onReceive ->> get ACTION. isEnable = " + isEnable);

            if (isEnable) {
                startControlService(context);
            } else {
                // 清除主进程
                if (!CommonUtils.isParentControlUIPresent(context)) {
                    ParentControlLogger.logInfo("ReplacedReceiver", "onReceive ->> kill main process.");
                    // Killing its own process ends this onReceive, so the HDB, notification and
                    // track steps below do not run on this path.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    ParentControlLogger.logError("ReplacedReceiver",
                            "onReceive ->> do nothing because top activity belong to main process.");
                }
            }
            // Runs whether parent control is enabled or not, as long as the process was not killed
            // above.
            HdbSettingsUtils.setHdbStatus(context);

            if (LocationShareUtils.isNeedShowLsPrivacyUpdate(context)) {
                NotificationFactory.sendPrivacyUpdateNotification(context,
                        context.getResources().getString(R.string.privacy_version_update),
                        2000);
            }
            // 记录版本升级埋点
            TrackHelper.recordTrack(context, "ACTION_10",
                    CommonUtils.getAppVersionName(), null);
        }
    }
}
