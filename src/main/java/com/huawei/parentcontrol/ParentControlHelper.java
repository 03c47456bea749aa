/*
 * Turns parental control on and off and wipes its stored state through static calls to many
 * settings, database and provider helpers. Closing and the remote-guard path both run resetData,
 * which stops the swing, audio and binding pieces and then clears the data chosen by an integer
 * reset type. Opening runs openParentControlLogic, which either seeds a mode for first use or
 * restores a mode that was used before. The open, close and remote-guard entry points are static
 * synchronized, so they exclude each other on the class lock, and the OEM info clear holds its own
 * separate lock.
 */
package com.huawei.parentcontrol;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.media.AudioSystemEx;
import com.huawei.parentcontrol.account2.AccountPswFinderImpl;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.audiocare.AudioCollectService;
import com.huawei.parentcontrol.contentrating.ContentSettings;
import com.huawei.parentcontrol.data.ParentProtectInfo;
import com.huawei.parentcontrol.data.PasswordInfo;
import com.huawei.parentcontrol.data.helper.ContractDbHelper;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.ContentRatingProviderHelper;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.helper.ParentProtectAccountHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.WebBlacklistProviderHelper;
import com.huawei.parentcontrol.helper.WebWhitelistProviderHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.helper.binding.TimeUsageDbHelper;
import com.huawei.parentcontrol.strategy.InitStrategyFactory;
import com.huawei.parentcontrol.logic.hwreader.HwReaderInitLogic;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.provider.KeyValueTableUtil;
import com.huawei.parentcontrol.service.HwSwingService;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUseDbHelper;
import com.huawei.parentcontrol.timeover.apply.DelayUseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.FileDeleteUtils;
import com.huawei.parentcontrol.utils.HdbSettingsUtils;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.PrivacyUtils;
import com.huawei.parentcontrol.utils.PwdSwitchUtil;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.YouthModeSwitch;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.enums.ResetType;
import com.huawei.parentcontrol.utils.image.PictureUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.crypto.PasswordHashVerifier;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentControlHelper {
    /**
     * Guards the OEM info read, clear and write-back sequence. That sequence runs on the caller's
     * thread.
     */
    private static final Object sLock = new Object();

    /**
     * Refills the day lists of the first two stored rules, splitting indices 0 to 6 between them
     * as the numbers CommonUtils.increment gives, and writes back only the day column.
     */
    private static void resetRepeatData(Context context, ArrayList<ControlRules> rulesList) {
        List<String> changeRowList = new ArrayList<>(0);
        changeRowList.add("day");
        // With fewer than two rules there is no pair to split the week across, so nothing is
        // changed or written.
        if (rulesList == null || rulesList.size() < 2) {
            ParentControlLogger.logWarn("ParentControl", "resetRepeatData rulesList is null or less than 2");
            return;
        }
        List<Integer> workDay = rulesList.get(0).getDaySection().getDays();
        List<Integer> restDay = rulesList.get(1).getDaySection().getDays();
        // Clearing first means days already present are dropped rather than duplicated when the
        // loop refills the lists.
        workDay.clear();
        restDay.clear();
        // the first five days go to the first rule, the last two to the second
        boolean[] isSystemDay = {true, true, true, true, true, false, false};
        for (int i = 0; i < 7; i++) {
            int dayNum = CommonUtils.increment(i);
            if (isSystemDay[i]) {
                workDay.add(Integer.valueOf(dayNum));
            } else {
                restDay.add(Integer.valueOf(dayNum));
            }
        }
        RulesDbHelper.getInstance().updateControlRules(context, rulesList.get(0), changeRowList);
        RulesDbHelper.getInstance().updateControlRules(context, rulesList.get(1), changeRowList);
    }

    /**
     * Clears recorded usage in the per-app time data, the provider-setting counters, the delay and
     * delay-application records, and the usage database.
     */
    public static void resetTimeUsage(Context context) {
        ParentControlLogger.logInfo("ParentControl", "resetTimeUsage -> start");
        AppTimeProviderHelper.resetAppTimeUsage(context);
        resetTimeUsageRecords(context);
        DelayUseDbHelper.clearAll(context);
        ApplyDelayUseDbHelper.deleteAll(context);
        TimeUsageDbHelper.clearAllUsage(context);
    }

    private static void resetTimeUsageRecords(Context context) {
        // The same zeroed two-element array is passed to each of the four usage setters, and the
        // remote delay total is set to an empty string.
        int[] timeUsage = {0, 0};
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        providerSettingsHelper.setTimeUsage(context, timeUsage);
        providerSettingsHelper.setRealTimeUsage(context, timeUsage);
        providerSettingsHelper.setLastTimeUsage(context, timeUsage);
        providerSettingsHelper.setLastReportDelayTimeUsage(context, timeUsage);
        providerSettingsHelper.setRemoteDelayTotalUsage(context, "");
    }

    /**
     * Sets the total time of each non-null rule to 0 and writes only that column. The
     * ignored-package list is cleared even when the rule list is null.
     */
    private static void resetTotalTime(Context context, ArrayList<ControlRules> rulesList) {
        List<String> changeRowList = new ArrayList<>(0);
        changeRowList.add("total_time");
        if (rulesList != null) {
            for (ControlRules rule : rulesList) {
                if (rule != null) {
                    rule.setTotalTime(0);
                    RulesDbHelper.getInstance().updateControlRules(context, rule, changeRowList);
                }
            }
        }
        new ProviderSettingsHelper().clearIgnoredPackages(context);
    }

    /**
     * Only on a child's phone does this ask MainService to run the unbind-by-student action; on
     * any other phone it does nothing.
     */
    private static void unbindByStudent(Context context) {
        if (CommonUtils.isChildsPhone(context)) {
            Intent startIntent = new Intent(context, MainService.class);
            startIntent.setAction("service.MainService.action_unbind_by_student");
            context.startService(startIntent);
        }
    }

    /**
     * Counts openings in secure settings and caps the count at 2. A stored 0 becomes 1, 1 becomes
     * 2, and 2 stays 2. A missing key reads as 0.
     */
    private static void updateOpenCount(Context context) {
        ParentControlLogger.logInfo("ParentControl", "updateOpenCount -> update open count");
        int openCount = Settings.Secure.getInt(context.getContentResolver(), "parentcontrol_screentime_opencount", 0);
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_screentime_opencount", Math.min(openCount + 1, 2));
    }

    private static void applyOemInfoReset(int resetDataType) {
        synchronized (sLock) {
            PasswordInfo pswStore = new PasswordInfo();
            ParentProtectInfo parentProtectStore = new ParentProtectInfo();
            // For the type that keeps the password and parent protection, both records are read
            // before the clear and written back after it. Reading has to come first, or there is
            // nothing left to restore. Every other type clears OEM info outright.
            if (resetDataType == ResetType.RESET_ALL_DATA_EXCEPT_PWD_PARENT_PROTECT.getValue()) {
                pswStore.readFromOemInfo();
                parentProtectStore.readFromOemInfo();
            }
            OemInfoRecoverDataUtils.clearOeminfo();
            if (resetDataType == ResetType.RESET_ALL_DATA_EXCEPT_PWD_PARENT_PROTECT.getValue()) {
                pswStore.writeIntoOemInfo();
                parentProtectStore.writeIntoOemInfo();
            }
        }
    }

    /**
     * Runs the shared teardown for the close and remote-guard paths. It turns swing and audio care
     * off, refreshes content settings, drops caches and restores saturation to 1.0. It then clears
     * data for the given type, unbinds, resets restrictions and handles OEM info.
     */
    private static void resetData(Context context, int resetDataType) {
        // Passing false always takes the off branch. That branch sets the status to 0 and finishes
        // the swing service once parental control is no longer enabled.
        onSwingSwitchChange(context, false, resetDataType);
        ContentSettings.create(context).update();
        // 0 turns the audio-care-started switch off.
        applyDataReset(context, 0);
        closeBluetoothAlgorithm(context);
        ContractDbHelper.getInstance().clearContractCache();
        DeactivationTimeHelper.setScreenSaturation(context, 1.0f);
        clearDataByType(context, resetDataType);
        unbindByStudent(context);
        AppInfoDataSource.clearInstance();
        resetRestrictions(context, 0);
        // Runs on the caller's thread, so the OEM info clear finishes before any later settings
        // save.
        applyOemInfoReset(resetDataType);
        PrivacyUtils.unAgreeFeedback(context);
        SharedPreferencesUtils.setIntValue(context, "guide_total_time", 0);
        NotificationFactory.cancelAllNotifications(context);
    }

    /**
     * Maps each reset type to its clearing steps. Usage reset also clears the parent account.
     * Password-only clears local settings, and password-plus-usage adds the usage reset. Reset-all
     * clears password, account and protection user id before wiping everything, and
     * reset-except-password-and-protection only wipes. Unknown types are logged and clear nothing
     * here.
     */
    private static void clearDataByType(Context context, int resetDataType) {
        // Read once, so every branch works with the same control mode.
        int controlChooseMode = CommonUtils.getControlChooseMode(context);
        if (resetDataType == ResetType.RESET_USAGE.getValue()) {
            resetTimeUsage(context);
            ParentProtectAccountHelper.clearParentAccount(context);
        } else if (resetDataType == ResetType.RESET_ONLY_PWD.getValue()) {
            clearLocalSettings(context, controlChooseMode);
        } else if (resetDataType == ResetType.RESET_USAGE_PWD.getValue()) {
            clearLocalSettings(context, controlChooseMode);
            resetTimeUsage(context);
        } else if (resetDataType == ResetType.RESET_ALL_DATA.getValue()) {
            clearUsageData(context, controlChooseMode);
            resetAllData(context, controlChooseMode);
        } else if (resetDataType == ResetType.RESET_ALL_DATA_EXCEPT_PWD_PARENT_PROTECT.getValue()) {
            resetAllData(context, controlChooseMode);
        } else {
            ParentControlLogger.logInfo("ParentControl", "Other clear data type: " + resetDataType);
        }
    }

    /**
     * Removes the student password and the password-recovery data. The password and salt stored in
     * OEM info are blanked only when the current mode's label equals the common child mode's
     * label.
     */
    private static void clearLocalSettings(Context context, int controlChooseMode) {
        new ProviderSettingsHelper().deleteStudentPassword(context);
        if (ParentModeType.FOR_CHILD_COMMON.getLabel().equals(ParentModeType.fromValue(controlChooseMode).getLabel())) {
            CommonUtils.setPasswordAndSaltToOeminfo("", "");
        }
        FindPswHelper.clearFindPsw(context);
        AccountPswFinderImpl.getInstance(context).deleteFinder(context);
        FragmentUtils.setFragmentBusy(false);
        PwdSwitchUtil.closeChildCommonPwd(controlChooseMode);
    }

    /**
     * Does the full local password clear plus both parts of the parent-protection identity. It is
     * reached only from the reset-all branch.
     */
    private static void clearUsageData(Context context, int controlChooseMode) {
        clearLocalSettings(context, controlChooseMode);
        ParentProtectAccountHelper.clearParentAccount(context);
        new ProviderSettingsHelper().clearParentProtectionUserid(context);
    }

    /**
     * Turns off the wireless and wired volume parameters in the audio system, then stops the audio
     * collection service.
     */
    private static void closeBluetoothAlgorithm(Context context) {
        if (context == null) {
            ParentControlLogger.logError("ParentControl", "closeBluetoothAlg -> context is null");
            return;
        }
        int ret = AudioSystemEx.setParameters("parentcontrol_volume_wireless=off");
        // A nonzero return is only logged, so a failure here does not stop the remaining steps.
        if (ret != 0) {
            ParentControlLogger.logError("ParentControl", "closeBluetoothAlg -> close bluetooth algorithm result ret: " + ret);
        }
        int retSetHeadset = AudioSystemEx.setParameters("parentcontrol_volume_wired=off");
        if (retSetHeadset != 0) {
            ParentControlLogger.logError("ParentControl", "closeBluetoothAlg -> close headset algorithm result ret: " + retSetHeadset);
        }
        SafeContext.stopServiceSafely(context, new Intent(context, AudioCollectService.class), "ParentControl");
    }

    /**
     * Reports, logs and records the close, resets data by clearDataType, then disables parent
     * mode, finishes white-listed activities and bumps the open count. It returns false only for a
     * null context; the report event is sent before that check.
     */
    public static synchronized boolean closeParentControl(Context context, int clearDataType) {
        ReporterUtils.reportEvent(102);
        ParentControlLogger.logInfo("ParentControl", "closeParentControl -> start... clearDataType:" + clearDataType);
        if (context == null) {
            ParentControlLogger.logWarn("ParentControl", "closeParentControl -> null context.");
            return false;
        }
        TrackHelper.recordTrack(context, String.valueOf(R.string.new_close_parentcontrol), null, null);
        CommonUtils.startConfirmPassword(context, 0);
        resetData(context, clearDataType);
        // For child mode status 1, the system user switch flag goes back to 0, undoing the 2 that
        // openParentControlLogic sets in the same case.
        if (CommonUtils.getChildModeStatus(context) == 1) {
            ParentControlLogger.logInfo("ParentControl", "closeParentControl -> cancel repair mode restrict");
            CommonUtils.setSystemUserSwitchFlag(context, 0);
        }
        CommonUtils.disableParentMode(context);
        finishWhiteActivities();
        updateOpenCount(context);
        HdbSettingsUtils.setHdbStatus(context);
        YouthModeSwitch.closeYouthSwitch();
        return true;
    }

    /**
     * Turns off app limits and content-rating switches. The music, reader and intelligent switches
     * are set to isEnabled only on a rating-capable platform. The reader and intelligent switches
     * also require the matching app. Callers here pass 0.
     */
    private static void resetRestrictions(Context context, int isEnabled) {
        resetAppLimit(context);
        ContentRatingUtils.enableAppMarketGradeSettings(context, null);
        ContentRatingUtils.enableVideoGradeSettings(context, null);
        BrowserUtils.setBrowserRestrictSwitch(context, 0);
        ContentRatingUtils.enableEduAnswerSwitch(context, -1);
        if (ContentRatingUtils.isRatingPlatformSupported()) {
            ContentRatingUtils.enableMusicRatingSwitchStatus(context, isEnabled);
            if (ContentRatingUtils.isAnyHwReaderSupportRating(context)) {
                ContentRatingUtils.enableReaderRatingSwitchStatus(context, isEnabled);
            }
            if (ContentRatingUtils.isHwIntelligentInstalled(context)) {
                ContentRatingUtils.enableIntelligentRatingSwitchStatus(context, isEnabled);
            }
        }
    }

    private static void finishWhiteActivities() {
        MyApplication application = MyApplication.getInstance();
        // getInstance may return null, in which case no activities are finished.
        if (application != null) {
            ParentControlLogger.logInfo("ParentControl", "finishWhiteActivities -> finish all white activities");
            application.finishWhiteActivities();
        }
    }

    private static void runModeCallback(Context context, int controlModeValue) {
        // Runs the init strategy registered for the mode value. A value with no strategy gives an
        // empty Optional, and nothing runs.
        InitStrategyFactory.getInstance().getInitStrategy(controlModeValue).ifPresent(strategy -> strategy.init(context));
    }

    /**
     * The caller passes the stored swing switch status here, not a mode. A value of 1 on a
     * swing-capable device turns the eye-protection status on, and any other value turns it off. A
     * null context is only logged.
     */
    private static void initSwingStatus(Context context, int controlModeValue) {
        if (context == null) {
            ParentControlLogger.logError("ParentControl", "initSwingStatus -> context is null");
        } else if (controlModeValue != 1 || !CommonUtils.isSwingSupported()) {
            Settings.Secure.putInt(context.getContentResolver(), "KidsSmartEyeProtection_Status", 0);
        } else {
            Settings.Secure.putInt(context.getContentResolver(), "KidsSmartEyeProtection_Status", 1);
        }
    }

    /**
     * Only the common and study child modes restore content settings from the database, close
     * super privacy mode, clear the fragment busy flag and bind the reader services. Other modes
     * do nothing here.
     */
    private static void applyChildModeFeatures(Context context, ParentModeType controlModeEnum) {
        if (controlModeEnum.getLabel().equals(ParentModeType.FOR_CHILD_COMMON.getLabel()) || controlModeEnum.getLabel().equals(ParentModeType.FOR_CHILD_STUDY.getLabel())) {
            ContentSettings.create(context).recoverWithDb();
            if (CommonUtils.isSuperPrivacyModeOpen()) {
                CommonUtils.closeSuperPrivacyMode();
            }
            FragmentUtils.setFragmentBusy(false);
            new HwReaderInitLogic(context).bindAllHwReaderServices();
        }
    }

    /**
     * With isOpen false or no swing support, this sets the status to 0, reports event 2250 type 0
     * only for a full reset with swing on before, and finishes the swing service if parental
     * control is off. Otherwise it sets the status and the switch to 1 and reports type 1. It
     * always returns false.
     */
    private static boolean onSwingSwitchChange(Context context, boolean isOpen, int clearDataType) {
        ParentControlLogger.logDebug("ParentControl", "onSwingSwitchChange -> isOpen:" + isOpen);
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        if (!isOpen || !CommonUtils.isSwingSupported()) {
            Settings.Secure.putInt(context.getContentResolver(), "KidsSmartEyeProtection_Status", 0);
            int swingStatus = providerSettingsHelper.getSwingSwitchStatus(context);
            if (clearDataType == ResetType.RESET_ALL_DATA.getValue() && swingStatus == 1) {
                ReporterUtils.reportEventField(2250, "type", 0);
            }
            // Checked after the status write, so the swing service is told to finish only once
            // parental control as a whole is off.
            if (!CommonUtils.isParentControlEnabled(context)) {
                Intent intent = new Intent(context, HwSwingService.class);
                intent.setAction("action.finish_service");
                SafeContext.startServiceSafely(context, intent, "ParentControl");
            }
        } else {
            Settings.Secure.putInt(context.getContentResolver(), "KidsSmartEyeProtection_Status", 1);
            providerSettingsHelper.setSwingSwitch(context, 1);
            ReporterUtils.reportEventField(2250, "type", 1);
        }
        return false;
    }

    /**
     * Stores the mode code in device-encrypted storage, then runs the open sequence only when
     * control is not yet open. Both paths return true; only a null context returns false.
     */
    public static synchronized boolean openParentControl(Context context, ParentModeType controlModeEnum, ResetType resetDataType) {
        ParentControlLogger.logInfo("ParentControl", "openParentControl -> start...controlModeEnum:" + controlModeEnum + " resetDataType:" + resetDataType);
        if (context == null) {
            ParentControlLogger.logWarn("ParentControl", "openParentControl -> get null context, and open failed");
            return false;
        }
        Context oeminfoContext = context.getApplicationContext();
        // The mode code is saved before the opened check, so a call while control is already open
        // still changes the stored mode.
        CommonUtils.setCurrentControlModeCode(ContextHelper.getDeviceEncryptedContext(oeminfoContext), controlModeEnum.getValue());
        if (!CommonUtils.isParentControlOpened(context)) {
            openParentControlLogic(context, controlModeEnum, resetDataType, oeminfoContext);
            return true;
        }
        ParentControlLogger.logError("ParentControl", "openParentControl -> try openParentControl but it is already opened");
        return true;
    }

    /**
     * Sets the child and screen-time status on and applies the repair-mode restriction, then
     * chooses between seeding the mode and reusing it. Afterwards it resets the student password,
     * saves all settings to OEM info, enables parent mode, marks the mode's history and restores
     * the swing status.
     */
    private static void openParentControlLogic(Context context, ParentModeType controlModeEnum, ResetType resetDataType, Context oemintoContext) {
        ProviderSettingsHelper settingsHelper = new ProviderSettingsHelper();
        settingsHelper.setChildAndScreenTimeStatus(oemintoContext, 1);
        if (CommonUtils.getChildModeStatus(context) == 1) {
            ParentControlLogger.logInfo("ParentControl", "openParentControlLogic -> repair mode create restrict");
            CommonUtils.setSystemUserSwitchFlag(context, 2);
        }
        PasswordHashVerifier.updateIterationCount();
        boolean isModeUsed = settingsHelper.hasHistoryData(oemintoContext, controlModeEnum);
        // For example, a mode with history opened with RESET_CONTROL_RULE_AND_USAGE is wiped and
        // seeded as new. With NONE it keeps its data and only the child features are reapplied.
        if (isModeUsed && resetDataType == ResetType.RESET_CONTROL_RULE_AND_USAGE) {
            resetAllControlRuleAndUsage(oemintoContext);
            isModeUsed = false;
        }
        if (!isModeUsed) {
            ParentControlLogger.logInfo("ParentControl", "openParentControlLogic -> mode was not used");
            runModeCallback(oemintoContext, controlModeEnum.getValue());
            // Seeding runs the mode's init strategy first, then sets up the white-listed apps.
            ManageAppHelper.initWhiteApps(oemintoContext);
        } else {
            ParentControlLogger.logInfo("ParentControl", "openParentControlLogic -> mode was used");
            applyChildModeFeatures(oemintoContext, controlModeEnum);
        }
        PwdUtils.resetStudentPwd(oemintoContext);
        // Saved after seeding or restoring, so the OEM copy reflects the mode's rules as now set.
        OemInfoRecoverDataUtils.saveAllSettings(oemintoContext);
        onParentControlOpened(oemintoContext);
        PrivacyUtils.unAgreeFeedback(oemintoContext);
        SharedPreferencesUtils.setBooleanValue(oemintoContext, "has_enter_app", true);
        // Sets has_history_data for this mode. resetAllData sets it back to the disabled value.
        KeyValueTableUtil.saveKeyValue(oemintoContext, controlModeEnum, ParentControlUris.hasHistoryData, "has_history_data", ParentControlUris.enabledValue);
        settingsHelper.setEnterParentControl(oemintoContext, true);
        // Uses the caller's context rather than the application context to read the swing status
        // and write the eye-protection setting.
        initSwingStatus(context, settingsHelper.getSwingSwitchStatus(context));
        TrackHelper.recordTrack(context, "ACTION_01", String.valueOf(R.string.title_in_settings), null);
        YouthModeSwitch.openYouthSwitch();
    }

    /**
     * Reports event 101, turns parent mode on and loads app time data into the shared data source.
     */
    private static void onParentControlOpened(Context context) {
        ReporterUtils.reportEvent(101);
        CommonUtils.enableParentMode(context, true);
        AppInfoDataSource.getInstance().initAppTimeData(context);
    }

    /**
     * Runs a reset that keeps the password and parent protection, finishes white-listed
     * activities, bumps the open count, then opens mode value 1 with no rule reset. Unlike
     * openParentControl, it does not check whether control is already open.
     */
    public static synchronized void remoteGuardOpenChildMode(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("ParentControl", "remoteGuardOpenChildMode -> null context.");
            return;
        }
        ParentControlLogger.logInfo("ParentControl", "remoteGuardOpenChildMode -> start...childCommonMode:");
        resetData(context, ResetType.RESET_ALL_DATA_EXCEPT_PWD_PARENT_PROTECT.getValue());
        finishWhiteActivities();
        updateOpenCount(context);
        ParentControlLogger.logInfo("ParentControl", "remoteGuardOpenChildMode -> clear common data over");
        Context oemintoContext = context.getApplicationContext();
        ParentModeType controlModeEnum = ParentModeType.fromValue(1);
        CommonUtils.setCurrentControlModeCode(ContextHelper.getDeviceEncryptedContext(oemintoContext), controlModeEnum.getValue());
        openParentControlLogic(context, controlModeEnum, ResetType.NONE, oemintoContext);
    }

    /**
     * Writes default values for the content, app install, market and video grade, browser
     * restriction, answer hiding, music, reader and assistant settings. The input-method switch is
     * reset only when that feature is enabled.
     */
    private static void resetSettingsDefaults(Context context) {
        ContentRatingProviderHelper.setValue(context, "parentcontrol_contentswitch", ContentRatingUtils.ZERO);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_appinstall", ContentRatingUtils.MINUS_ONE);
        ContentRatingProviderHelper.setValue(context, "appmarket_gradeinfo", null);
        ContentRatingProviderHelper.setValue(context, "huaweivideo_gradeinfo", ContentRatingUtils.MINUS_ONE);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_browser_restrict_type", String.valueOf(0));
        ContentRatingProviderHelper.setValue(context, "education_answer_hide_switch", ContentRatingUtils.MINUS_ONE);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_musicswitch", ContentRatingUtils.ZERO);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_readerswitch", ContentRatingUtils.ZERO);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_assistant_restrict", ContentRatingUtils.ZERO);
        if (ContentRatingUtils.isForbiddenInputMethodEnabled(context)) {
            ContentRatingProviderHelper.setValue(context, "parentcontrol_forbid_imm_switch", ContentRatingUtils.ZERO);
        }
    }

    /**
     * Wipes the web black and white lists, app types, rules, bedtime, deactivation rules, groups,
     * restrictions and rating defaults. It then clears the delay, usage and time-limit data, the
     * usage counters and the tracks.
     */
    private static void resetAllControlRuleAndUsage(Context context) {
        ParentControlLogger.logInfo("ParentControl", "resetAllControlRuleAndUsage -> start");
        WebBlacklistProviderHelper.deleteAllWebBlack(context);
        WebWhitelistProviderHelper.deleteAllWebWhite(context);
        ManageAppHelper.resetAllAppsType(context);
        // The rule list is read once and shared by the total-time and day resets that follow.
        ArrayList<ControlRules> rulesList = RulesDbHelper.getInstance().getControlRules(context);
        resetTotalTime(context, rulesList);
        resetRepeatData(context, rulesList);
        resetBedtimeLimits(context);
        // Fully qualified because the imported DeactivationTimeHelper from another package is the
        // one used for screen saturation.
        com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.clearAllRules(context);
        GroupInfoProviderHelper.clearAllData(context);
        RulesDbHelper.clearAll(context);
        resetRestrictions(context, 0);
        resetSettingsDefaults(context);
        ContentRatingUtils.setGameInstallationRestricted(context, -1);
        ContentRatingUtils.setLiteGamesRestricted(context, 1);
        ContentSettings.create(context).update();
        new ProviderSettingsHelper().setAudioCareSwitch(-1);
        DelayUseDbHelper.clearAll(context);
        ApplyDelayUseDbHelper.deleteAll(context);
        TimeUsageDbHelper.clearAllUsage(context);
        AppTimeProviderHelper.deleteTimeLimitData(context);
        resetTimeUsageRecords(context);
        TrackHelper.deleteAllTrack(context);
    }

    /**
     * Marks the current mode as having no history and sets screen time manager to 1, swing to 0
     * and location sharing to -1. It then runs the full rule and usage wipe, clears binding info,
     * deletes the test image, clears the gallery delay and resets the stored infos.
     */
    private static void resetAllData(Context context, int controlChooseMode) {
        ParentControlLogger.logInfo("ParentControl", "resetAllData -> start.");
        KeyValueTableUtil.saveKeyValue(context, ParentModeType.fromValue(controlChooseMode), ParentControlUris.hasHistoryData, "has_history_data", ParentControlUris.disabledValue);
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        providerSettingsHelper.setScreenTimeManager(context, 1);
        providerSettingsHelper.setSwingSwitch(context, 0);
        providerSettingsHelper.setLocationShareSwitch(context, -1);
        resetAllControlRuleAndUsage(context);
        ParentControlLogger.logInfo("ParentControl", "resetAllData -> resetAllData of others");
        resetOtherModules(context);
        FileDeleteUtils.deletePath(PictureUtils.getTestImagePathInFiles(context));
        PictureUtils.clearGalleryDelayToday(context);
        CeSpDataHelper.resetAllInfos(context);
    }

    /**
     * Passes isEnabled straight to the audio-care-started switch.
     */
    private static void applyDataReset(Context context, int isEnabled) {
        CommonUtils.enableAudioCareStartedSwitch(context, isEnabled);
    }

    /**
     * Zeroes both bedtime limit flags, sets saturation back to 1.0 and resets the bedtime data.
     */
    private static void resetBedtimeLimits(Context context) {
        SharedPreferencesUtils.setIntValue(context, "use_bedtime_limit_app", 0);
        SharedPreferencesUtils.setIntValue(context, "use_bedtime_limit_screen", 0);
        DeactivationTimeHelper.setScreenSaturation(context, 1.0f);
        BedtimeProviderHelper.resetBedtime(context);
    }

    private static void resetOtherModules(Context context) {
        BindInfosProviderHelper.getInstance().clearBindingInfo(context);
    }

    /**
     * On a rating-capable platform, reports status 2751 as false, sets the content switch to 0 and
     * app install to -1, and returns early. Otherwise it clears the install password flag and the
     * app limit preference instead, so each call resets only one of the two sets.
     */
    private static void resetAppLimit(Context context) {
        if (ContentRatingUtils.isRatingPlatformSupported()) {
            ReporterUtils.reportStatus(2751, false);
            ContentRatingUtils.enableContentSwitchStatus(context, 0);
            ContentRatingUtils.enableAppInstallSettings(context, -1);
            return;
        }
        FindPswHelper.setPasswordInstallFlag(context, 0);
        SharedPreferencesUtils.setIntValue(context, "app_limit", 0);
    }
}
