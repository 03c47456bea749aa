/*
 * Shows a dialog where the parent picks one of three mutually exclusive rules for a single app or
 * a group of apps: always allow, forbid, or limit use to a time set on a 24-hour picker. A second
 * dialog sets an optional background-use limit. onCreate reads the intent and, for a single app,
 * loads its AppTime. showMainDialog then builds the views. initControls checks the switch that
 * matches the stored rule, and the switch listener passes that to setLimitType, which updates
 * appInfo and appTime. Confirm writes them through the provider helpers, returns them as the
 * activity result and finishes. Cancelling finishes without writing.
 */
package com.huawei.parentcontrol.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.List;
import java.util.Map;

/**
 * Activity that sets the usage time limit of an app or a group of apps
 *
 */
public class TimeLimitDialogActivity extends BaseActivity {
    /**
     * TAG
     */
    private static final String TAG = "TimeLimitDialogActivity";
    /**
     * Main dialog
     */
    private AlertDialog dialog = null;

    /**
     * Background dialog
     */
    private AlertDialog backgroundDialog = null;

    /**
     * the app or group being configured
     */
    private SimpleAppInfo appInfo = null;

    /**
     * whether a group of apps is being configured
     */
    private boolean batchMode = false;

    /**
     * time settings of a single app
     */
    private AppTime appTime;

    /**
     * main dialog switch - limit by time
     */
    private Switch timeLimitSwitch;

    /**
     * main dialog switch - always allow app
     */
    private Switch enableSwitch;

    /**
     * main dialog switch - forbid app
     */
    private Switch forbidSwitch;

    /**
     * time limit picker
     */
    private TimePicker guideTimePicker;

    /**
     * background time choose
     */
    private TimePicker backgroundTimePicker;

    /**
     * background usage time text
     */
    private TextView backgroundUsageText;

    /**
     * context
     */
    private Context context;

    /**
     * 1 when opened from the meta service, otherwise 0
     */
    private int serviceType;

    /**
     * the check switch change listener
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        /**
         * called method the onCheckedChanged
         *
         * @param compoundButton CompoundButton view type
         * @param isChecked check switch status
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton == null) {
                ParentControlLogger.logWarn(TAG, "onCheckedChanged -> compoundButton is null");
                return;
            }
            // Checking one switch unchecks the other two, so at most one rule is active.
            // Unchecking the last checked switch falls back to rule 0 (no rule). Unchecking a
            // partner from here re-enters this method with isChecked false. isAllSwitchesOff is
            // then false because the newly checked switch is still on, so the nested call leaves
            // the limit type alone.
            switch (compoundButton.getId()) {
                case R.id.switch_enableSwitch_dialog:
                    if (isChecked) {
                        timeLimitSwitch.setChecked(false);
                        forbidSwitch.setChecked(false);
                        // The background usage text is enabled only while the time limit switch is
                        // on.
                        backgroundUsageText.setEnabled(false);
                        setLimitType(2);
                    } else if (isAllSwitchesOff()) {
                        setLimitType(0);
                    }
                    break;
                case R.id.switch_forbid_switch_dialog:
                    if (isChecked) {
                        enableSwitch.setChecked(false);
                        timeLimitSwitch.setChecked(false);
                        backgroundUsageText.setEnabled(false);
                        setLimitType(3);
                    } else if (isAllSwitchesOff()) {
                        setLimitType(0);
                    }
                    break;
                case R.id.switch_time_limit_dialog:
                    if (isChecked) {
                        enableSwitch.setChecked(false);
                        forbidSwitch.setChecked(false);
                        backgroundUsageText.setEnabled(true);
                        TimeLimitDialogActivity.this.setLimitType(1);
                    } else if (isAllSwitchesOff()) {
                        setLimitType(0);
                    }
                    break;
                default:
                    ParentControlLogger.logDebug(TAG, "the unkown click");
                    break;
            }
        }
    };

    /**
     * True only when all three switches have been looked up and none is checked. Before
     * initDialogViews runs it returns false, so no reset to type 0 can happen then.
     */
    private boolean isAllSwitchesOff() {
        return (enableSwitch != null && timeLimitSwitch != null && forbidSwitch != null)
                && (!enableSwitch.isChecked() && !timeLimitSwitch.isChecked()
                && !forbidSwitch.isChecked());
    }

    /**
     * timeChangedListener
     */
    private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
        /**
         * called method the onTimeChanged
         *
         * @param timePicker timePicker view type
         * @param hourOfDay hourOfDay hour
         * @param minute minute
         */
        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
            // Reads the picker rather than the callback arguments and converts to minutes, e.g.
            // 1:45 gives 60 + 45 = 105. A single app keeps the value in appTime, a group in
            // appInfo. The confirm button is then re-checked because a total of 0 disables it.
            int hour = TimeLimitDialogActivity.this.guideTimePicker.getHour();
            int minu = TimeLimitDialogActivity.this.guideTimePicker.getMinute();
            int totalMin = hour * 60 + minu;
            if (!batchMode) {
                appTime.setTimeTotal(totalMin);
            } else {
                appInfo.setRestrictedTimeMin(totalMin);
            }
            updateConfirmButton(dialog);
        }
    };

    /**
     * The same type code means different rules per mode. For a group, 2 is always allowed, 1 is
     * time limited and 3 is forbidden. For a single app, type 0 is always allowed, and the other
     * rules are told apart by the time-enabled flag and the minute count.
     */
    private boolean isAlwaysAllowed(SimpleAppInfo simpleAppInfo) {
        if (batchMode) {
            return simpleAppInfo.getType() == 2;
        } else {
            return simpleAppInfo.getType() == 0;
        }
    }

    private boolean isForbidden(SimpleAppInfo simpleAppInfo) {
        if (batchMode) {
            return appInfo.getType() == 3;
        } else {
            // A single app counts as forbidden when its time limit is on with 0 minutes, which is
            // the state setForbiddenType writes.
            return appInfo.isTimeEnabled() && simpleAppInfo.getRestrictedTimeMin() == 0;
        }
    }

    private boolean isTimeLimited(SimpleAppInfo simpleAppInfo) {
        if (batchMode) {
            return simpleAppInfo.getType() == 1;
        } else {
            return simpleAppInfo.isTimeEnabled() && simpleAppInfo.getRestrictedTimeMin() > 0;
        }
    }

    /**
     * Cancel re-shows the main dialog that was dismissed when the background text was tapped; the
     * stored background time is left as it was.
     */
    private void onBackgroundDialogNegative(DialogInterface dialog, int which) {
        this.dialog.show();
    }

    /**
     * Stores the picked minutes, refreshes the summary text and shows the main dialog again. The
     * dialog field was dismissed but not cleared, so showMainDialog reuses it with its switch
     * states intact.
     */
    private void onBackgroundDialogPositive(DialogInterface dialog, int which) {
        saveBackgroundTime();
        updateBackgroundText();
        showMainDialog();
    }

    /**
     * Backing out of the background dialog ends the whole activity without writing anything.
     */
    private void onBackgroundDialogCancelled(DialogInterface dialog) {
        finishActivity();
    }

    private void onMainDialogNegative(DialogInterface dialog, int which) {
        reportNegativeClick();
        finishActivity();
    }

    /**
     * Reports the choice before persisting it. Both save paths set the result and finish the
     * activity.
     */
    private void onMainDialogPositive(DialogInterface dialog, int which) {
        reportConfirmClick();
        if (batchMode) {
            saveGroupSettings(appInfo);
        } else {
            saveAppSettings(appInfo);
        }

        TrackHelper.recordTrack(context, "ACTION_04",
                String.valueOf(R.string.main_setting_app_meta_service_title_new), null);
    }

    /**
     * Switch changes made in initControls happen before the dialog is showing, so
     * updateConfirmButtonState returns early for them. This show callback applies the first real
     * button state. It passes true when forbid is checked, because forbidding needs no time total.
     */
    private void onMainDialogShow(DialogInterface dialog) {
        updateConfirmButtonState(TimeLimitDialogActivity.this.dialog,
                forbidSwitch != null && forbidSwitch.isChecked());
    }

    private void onMainDialogCancelled(DialogInterface dialog) {
        finishActivity();
    }

    private void updateConfirmButton(AlertDialog dialog) {
        updateConfirmButtonState(dialog, false);
    }

    /**
     * Confirm stays enabled unless a time limit with 0 minutes is selected. For a group it is
     * disabled only when the type is 1 and the restricted minutes are 0; the enabled argument is
     * ignored there. For a single app it is enabled when enabled is passed, when appTime is
     * missing, when its status is off, or when its total is non-zero. Example: time limit on with
     * the picker at 0:00 gives status on and total 0, so the button is disabled.
     */
    private void updateConfirmButtonState(AlertDialog dialog, boolean enabled) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        boolean isBatchOk = (appInfo.getType() != 1)
                || (appInfo.getRestrictedTimeMin() != 0);
        boolean isSingleOk = enabled
                || appTime == null
                || !appTime.isAppStatusOn() || appTime.getTimeTotal() != 0;
        boolean isOK = batchMode ? isBatchOk : isSingleOk;
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (okButton == null) {
            return;
        }

        okButton.setEnabled(isOK);
    }

    private void reportNegativeClick() {
        if (batchMode) {
            ReporterUtils.reportEventField(2743, "type", serviceType);
        }
    }

    private void reportPackageWithTime(int reporterError, String pkg, int totalMin, int serviceType) {
        reportPackage(reporterError, pkg, true, totalMin, serviceType);
    }

    /**
     * Sends one event with the package name and service type, plus the minutes when withTime is
     * set. An empty or null package sends nothing.
     */
    private void reportPackage(int reporterError, String pkg, boolean withTime, int totalMin, int serviceType) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Map<String, Object> reportMap = ReporterUtils.buildParam("pkg", pkg);
        if (withTime) {
            reportMap.put("time", totalMin);
        }
        reportMap.put("type", serviceType);
        ReporterUtils.reportEventWithMap(reporterError, reportMap);
    }

    private void reportPackageListWithTime(int reporterError, List<String> pkgList, int totalMin, int serviceType) {
        reportPackageList(reporterError, pkgList, true, totalMin, serviceType);
    }

    /**
     * The group form sends only the number of packages, not their names. A null or empty list
     * sends nothing.
     */
    private void reportPackageList(int reporterError, List<String> pkgList, boolean withTime, int totalMin, int serviceType) {
        if (pkgList == null || pkgList.isEmpty()) {
            return;
        }
        Map<String, Object> reportMap = ReporterUtils.buildParam("count", pkgList.size());
        if (withTime) {
            reportMap.put("time", totalMin);
        }
        reportMap.put("type", serviceType);
        ReporterUtils.reportEventWithMap(reporterError, reportMap);
    }

    private void reportPackageNoTime(int reporterError, String pkg, int serviceType) {
        reportPackage(reporterError, pkg, false, 0, serviceType);
    }

    private void reportPackageListNoTime(int reporterError, List<String> pkgList, int serviceType) {
        reportPackageList(reporterError, pkgList, false, 0, serviceType);
    }

    private void reportConfirmClick() {
        if (batchMode) {
            ReporterUtils.reportEventField(2744, "type", serviceType);
        }

        reportTimeLimitState();
    }

    /**
     * Reports exactly one event for the chosen rule, checked in the order time limit, always
     * allow, forbid, none. Each rule has its own event id for a single app and for a group. Only
     * the time-limit events carry minutes, taken from appTime for a single app and from appInfo
     * for a group. Nothing is reported if the switches were never looked up.
     */
    private void reportTimeLimitState() {
        if (timeLimitSwitch == null || enableSwitch == null || forbidSwitch == null) {
            return;
        }

        boolean isTimeLimit = timeLimitSwitch.isChecked();
        String pkg = appInfo.getPackageName();
        List<String> pkgList = appInfo.getBatchPackages();

        if (isTimeLimit) {
            if (batchMode) {
                reportPackageListWithTime(2707,
                        pkgList,
                        appInfo.getRestrictedTimeMin(),
                        serviceType);
                ParentControlLogger.logError(TAG, "isTimeLimit -> pkgList");
            } else {
                reportPackageWithTime(2704,
                        pkg,
                        appTime.getTimeTotal(),
                        serviceType);
                ParentControlLogger.logError(TAG, "isTimeLimit -> pkg:" + pkg);
            }

            return;
        }

        if (enableSwitch.isChecked()) {
            if (batchMode) {
                reportPackageListNoTime(2705, pkgList, serviceType);
                ParentControlLogger.logError(TAG, "isAlwaysAllow -> pkgList");
            } else {
                reportPackageNoTime(2702, pkg, serviceType);
                ParentControlLogger.logError(TAG, "isAlwaysAllow -> pkg: " + pkg);
            }

            return;
        }

        if (forbidSwitch.isChecked()) {
            if (batchMode) {
                reportPackageListNoTime(2706, pkgList, serviceType);
                ParentControlLogger.logError(TAG, "isForbidUse -> pkgList");
            } else {
                reportPackageNoTime(2703, pkg, serviceType);
                ParentControlLogger.logError(TAG, "isForbidUse -> pkg: " + pkg);
            }

            return;
        }

        if (batchMode) {
            reportPackageListNoTime(2746, pkgList, serviceType);
            ParentControlLogger.logError(TAG, "mIsBatchStatus");
        } else {
            reportPackageNoTime(2745, pkg, serviceType);
        }
    }

    /**
     * Shows a prompt when no background limit is set, otherwise the formatted limit. If the string
     * resource is missing, the text becomes empty rather than keeping its old value.
     */
    private void updateBackgroundText() {
        String text = "";
        if (appInfo.getRestrictedBackgroundTimeMin() == 0) {
            backgroundUsageText.setText(R.string.add_background_use_time);
        } else {
            try {
                text = context.getString(R.string.background_use_restrict_time,
                        TimeUtils.formatMinutesText(context, appInfo.getRestrictedBackgroundTimeMin()));
            } catch (Resources.NotFoundException e) {
                ParentControlLogger.logWarn(TAG, "selectButtonDisplay -> getString NotFoundException");
            }
            this.backgroundUsageText.setText(text);
        }
    }

    /**
     * Returns the edited appInfo to the caller under the same key that parseIntent read it from.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("set_time_limit_app", appInfo);
        this.setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }

    /**
     * Converts the background picker to minutes, e.g. 0:40 gives 40. A group keeps the value only
     * in appInfo. A single app also stores it in appTime, which is what saveAppSettings persists.
     */
    private void saveBackgroundTime() {
        int hour = backgroundTimePicker.getHour();
        int minute = backgroundTimePicker.getMinute();
        int timeMin = hour * 60 + minute;
        appInfo.setRestrictedBackgroundTimeMin(timeMin);
        if (!batchMode) {
            appTime.setBackgroundTime(timeMin);
        }
    }

    /**
     * Applies a rule code from the switch listener: 0 none, 1 time limit, 2 always allow, 3
     * forbid. For a group the code becomes the type directly. For a single app, no rule and always
     * allow both turn the time status off and differ only in the appInfo type (1 versus 0). Every
     * rule except the time limit dims and disables the picker.
     */
    private void setLimitType(int limitType) {
        switch (limitType) {
            case 0:
                if (batchMode) {
                    appInfo.setType(0);
                } else {
                    appInfo.setType(1);
                    appTime.setStatus(0);
                }

                if (guideTimePicker != null) {
                    guideTimePicker.setAlpha(0.2F);
                    guideTimePicker.setEnabled(false);
                }
                break;
            case 2:
                if (batchMode) {
                    appInfo.setType(2);
                } else {
                    appInfo.setType(0);
                    appTime.setStatus(0);
                }

                if (guideTimePicker != null) {
                    guideTimePicker.setAlpha(0.2F);
                    guideTimePicker.setEnabled(false);
                }
                break;
            case 1:
                setTimeLimitType();
                break;
            case 3:
                setForbiddenType();
                break;
            default:
                break;
        }

        // forbidding needs no time total, so a zero total must not disable the confirm button
        if (limitType == 3) {
            updateConfirmButtonState(dialog, true);
        } else {
            updateConfirmButton(dialog);
        }
    }

    /**
     * view is the background-usage container. It is shown and made to open the background dialog
     * only when CommonUtils.isChildsPhoneWithOptb holds, and hidden otherwise. The listeners are
     * registered before the initial setChecked calls. That way, checking the switch for the stored
     * rule also runs setLimitType, which for a time limit enables the picker and attaches its
     * change listener.
     */
    private void initControls(View view) {
        if (CommonUtils.isChildsPhoneWithOptb(context)) {
            updateBackgroundText();
            backgroundUsageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The main dialog is dismissed but kept in its field, so either background
                    // button can show it again.
                    TimeLimitDialogActivity.this.dialog.dismiss();
                    showBackgroundDialog();
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }

        timeLimitSwitch.setOnCheckedChangeListener(checkedChangeListener);
        enableSwitch.setOnCheckedChangeListener(checkedChangeListener);
        forbidSwitch.setOnCheckedChangeListener(checkedChangeListener);
        guideTimePicker.setAlpha(0.2F);
        guideTimePicker.setEnabled(false);
        // Splits the stored minutes across the picker, e.g. 95 becomes 1 hour and 35 minutes.
        guideTimePicker.setHour(getTimeLimitMin() / 60);
        guideTimePicker.setMinute(getTimeLimitMin() % 60);

        if (isAlwaysAllowed(appInfo)) {
            enableSwitch.setChecked(true);
            timeLimitSwitch.setChecked(false);
            forbidSwitch.setChecked(false);
        } else if (isTimeLimited(appInfo)) {
            enableSwitch.setChecked(false);
            timeLimitSwitch.setChecked(true);
            forbidSwitch.setChecked(false);
            guideTimePicker.setAlpha(1.0F);
            guideTimePicker.setEnabled(true);
        } else if (isForbidden(appInfo)) {
            enableSwitch.setChecked(false);
            timeLimitSwitch.setChecked(false);
            forbidSwitch.setChecked(true);
        } else {
            enableSwitch.setChecked(false);
            timeLimitSwitch.setChecked(false);
            forbidSwitch.setChecked(false);
        }
    }

    /**
     * The background dialog is built once and reused. Its picker is loaded from the stored
     * background minutes only at creation, so later openings show whatever the picker last held.
     */
    private void showBackgroundDialog() {
        if (backgroundDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.activity_background_time_limit_dialog, null);
            layout.setFocusable(false);
            builder.setView(layout);
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> onBackgroundDialogNegative(dialog, which));
            builder.setPositiveButton(R.string.btn_confirm, (dialog, which) -> onBackgroundDialogPositive(dialog, which));
            backgroundDialog = builder.create();
            // Outside taps are ignored, so the dialog closes only through its buttons or back;
            // back finishes the activity.
            backgroundDialog.setCanceledOnTouchOutside(false);
            backgroundDialog.setOnCancelListener(dialog -> onBackgroundDialogCancelled(dialog));
            backgroundTimePicker = layout.findViewById(R.id.background_time_dialog_picker);
            backgroundTimePicker.setIs24HourView(Boolean.TRUE);
            backgroundTimePicker.setEnabled(true);
            backgroundTimePicker.setHour(getBackgroundTimeMin() / 60);
            backgroundTimePicker.setMinute(getBackgroundTimeMin() % 60);
            backgroundDialog.show();
        } else if (!backgroundDialog.isShowing()) {
            backgroundDialog.show();
        } else {
            ParentControlLogger.logDebug(TAG, "the mDialog is showed");
        }
    }

    /**
     * Builds the main dialog on the first call; later calls only re-show it. The title is the
     * label, with the package count appended for a group, e.g. a label with three packages reads
     * "Label (3)".
     */
    private void showMainDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.activity_time_limit_dialog, null);
            dialogView.setFocusable(false);
            builder.setView(dialogView);
            if (appInfo == null) {
                ParentControlLogger.logDebug(TAG, "the mSimpleAppInfo is null");
            } else {
                List<String> pkgList = appInfo.getBatchPackages();
                if (pkgList == null || pkgList.isEmpty()) {
                    builder.setTitle(appInfo.getLabel());
                } else {
                    builder.setTitle(appInfo.getLabel() + " (" + pkgList.size() + ")");
                }
            }
            builder.setNegativeButton(R.string.btn_cancel, (mainDialog, which) -> onMainDialogNegative(mainDialog, which));
            builder.setPositiveButton(R.string.btn_confirm, (mainDialog, which) -> onMainDialogPositive(mainDialog, which));
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(dialog -> onMainDialogShow(dialog));
            dialog.setOnCancelListener(dialog -> onMainDialogCancelled(dialog));
            // Views are looked up and initialised before show, so the initial switch handling runs
            // while the dialog is not yet showing.
            initDialogViews(dialogView);
            dialog.show();
        } else if (!dialog.isShowing()) {
            dialog.show();
        } else {
            ParentControlLogger.logDebug(TAG, "the mDialog is showed");
        }
    }

    /**
     * Clears the field only when the dialog was showing, so the next showMainDialog after a real
     * dismissal builds a new one.
     */
    private void dismissMainDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        } else {
            ParentControlLogger.logDebug(TAG, "the mDialog is null");
        }
    }

    /**
     * Shared exit path. The isFinishing check stops finish from being called again when several
     * callbacks end the activity.
     */
    private void finishActivity() {
        dismissMainDialog();
        if (!this.isFinishing()) {
            this.finish();
        } else {
            ParentControlLogger.logDebug(TAG, "finish method is down");
        }
    }

    /**
     * Group values live in appInfo and single-app values in appTime, so appTime must already be
     * loaded in single mode.
     */
    private int getBackgroundTimeMin() {
        return batchMode ? appInfo.getRestrictedBackgroundTimeMin() : appTime.getBackgroundTime();
    }

    private int getTimeLimitMin() {
        return batchMode ? appInfo.getRestrictedTimeMin() : appTime.getTimeTotal();
    }

    /**
     * Only the single-app state with type 1 keeps a background limit; always allow clears it in
     * both objects. appTime is written to the time provider and the type to the type provider. The
     * result copy is then refreshed from appTime, so the caller sees the saved minutes and enabled
     * flag.
     */
    private void saveAppSettings(SimpleAppInfo simpleAppInfo) {
        ParentControlLogger.logDebug(TAG, "handleAppSettings -> start");
        if (simpleAppInfo.getType() != 1) {
            appTime.setBackgroundTime(0);
            simpleAppInfo.setRestrictedBackgroundTimeMin(0);
        }
        AppTimeProviderHelper.updateAppTime(context, appTime);
        AppTypeProviderHelper.getInstance().setType(context, simpleAppInfo.getPackageName(), simpleAppInfo.getType());
        simpleAppInfo.setRestrictedTimeMin(appTime.getTimeTotal());
        simpleAppInfo.setTimeEnabled(appTime.isAppStatusOn());
        setResultAndFinish();
    }

    /**
     * Builds a GroupInfo from appInfo, zeroing the background minutes unless the group is time
     * limited. In edit mode the existing group id is set and that group is updated; otherwise a
     * new group is inserted. The result carries a batch flag and the GroupInfo instead of appInfo.
     */
    private void saveGroupSettings(SimpleAppInfo simpleAppInfo) {
        String label = simpleAppInfo.getLabel();
        int type = simpleAppInfo.getType();
        int restrictedTimeMin = simpleAppInfo.getRestrictedTimeMin();
        int restrictedBackgroundTimeMin = simpleAppInfo.getRestrictedBackgroundTimeMin();
        if (type != 1) {
            restrictedBackgroundTimeMin = 0;
        }
        List<String> batchPackages = simpleAppInfo.getBatchPackages();
        GroupInfo groupInfo = new GroupInfo(label, type, restrictedTimeMin, batchPackages, restrictedBackgroundTimeMin);
        if (simpleAppInfo.isGroupEditMode()) {
            groupInfo.setGroupId(simpleAppInfo.getGroupId());
            GroupInfoProviderHelper.updateGroupInfo(this, groupInfo);
        } else {
            GroupInfoProviderHelper.insertGroupInfo(this, groupInfo);
        }
        Intent intent = new Intent();
        intent.putExtra("set_time_limit_is_batch", true);
        intent.putExtra("set_time_limit_group", groupInfo);
        this.setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }

    /**
     * A group is forbidden with type 3 and zero minutes. A single app keeps type 1 and is
     * forbidden by turning its time status on with a zero total and no background time, the state
     * that isForbidden recognises.
     */
    private void setForbiddenType() {
        if (batchMode) {
            appInfo.setType(3);
            appInfo.setRestrictedTimeMin(0);
        } else {
            appInfo.setType(1);
            appInfo.setRestrictedBackgroundTimeMin(0);
            appTime.setStatus(1);
            appTime.setTimeTotal(0);
            appTime.setBackgroundTime(0);
        }

        if (guideTimePicker != null) {
            guideTimePicker.setAlpha(0.2F);
            guideTimePicker.setEnabled(false);
        }
    }

    /**
     * Selecting the limit with no total set defaults it to 30 minutes, so the confirm check does
     * not see 0. A single app with no total also gets its background time reset. The picker is
     * then synced to the stored value (30 shows 0:30). Its change listener is attached only here,
     * so picker edits are recorded only after this has run.
     */
    private void setTimeLimitType() {
        if (batchMode) {
            appInfo.setType(1);
            if (appInfo.getRestrictedTimeMin() == 0) {
                appInfo.setRestrictedTimeMin(30);
            }
        } else {
            appInfo.setType(1);
            appTime.setStatus(1);
            if (appTime.getTimeTotal() == 0) {
                appTime.setTimeTotal(30);
                appTime.setBackgroundTime(0);
            }
        }

        if (guideTimePicker != null) {
            guideTimePicker.setHour(getTimeLimitMin() / 60);
            guideTimePicker.setMinute(getTimeLimitMin() % 60);
            guideTimePicker.setAlpha(1.0F);
            guideTimePicker.setEnabled(true);
            guideTimePicker.setOnTimeChangedListener(timeChangedListener);
        }
    }

    /**
     * context must already be set, since the single-app AppTime is read from the provider with it.
     * serviceType is 1 only for a meta-service launch and is attached to each report event.
     */
    private void parseIntent(Intent intent) {
        appInfo = (SimpleAppInfo) SafeIntent.getExtra(intent, "set_time_limit_app");
        batchMode = SafeIntent.getBooleanExtra(intent, "set_time_limit_is_batch", false);
        boolean isMetaService = SafeIntent.getBooleanExtra(intent, "is_meta_service", false);
        if (isMetaService) {
            serviceType = 1;
        } else {
            serviceType = 0;
        }
        //  if it is not batch mode,it needs initial AppTime
        if (!batchMode && appInfo != null) {
            String pkgName = appInfo.getPackageName();
            appTime = AppTimeProviderHelper.getAppTime(context, pkgName);
        }
    }

    /**
     * Looks up every control before initControls, which needs the switches, picker and background
     * text to exist.
     */
    private void initDialogViews(View view) {
        View title = view.findViewById(R.id.third);
        TextView textView = title.findViewById(R.id.title);

        // group time limit
        if (batchMode) {
            textView.setText(R.string.new_group_time_limit_for_total);
        }

        timeLimitSwitch = view.findViewById(R.id.switch_time_limit_dialog);
        enableSwitch = view.findViewById(R.id.switch_enableSwitch_dialog);
        forbidSwitch = view.findViewById(R.id.switch_forbid_switch_dialog);
        guideTimePicker = view.findViewById(R.id.guide_dialog_picker);
        guideTimePicker.setIs24HourView(Boolean.TRUE);
        backgroundUsageText = view.findViewById(R.id.background_usage_text);
        View backgroundLayout = view.findViewById(R.id.background_control);
        initControls(backgroundLayout);
    }

    /**
     * onCreate
     *
     * @param savedInstanceState the Bundle type and savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before parseIntent because the provider read uses it. A missing intent, a
        // missing appInfo, or, for a single app, no stored AppTime each finish the activity
        // without showing a dialog. Later code can therefore assume appInfo is non-null, and
        // appTime too in single mode.
        this.context = this;
        Intent intent = this.getIntent();
        NotchUtils.enableDisplaySideMode(this);

        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "onCreate -> intent is null");
            finishActivity();
            return;
        }

        parseIntent(intent);

        if (appInfo == null) {
            ParentControlLogger.logError(TAG, "onCreate -> mSimpleAppInfo = null");
            finishActivity();
            return;
        }

        if (!batchMode && appTime == null) {
            ParentControlLogger.logError(TAG, "onCreate -> mAppTime = null");
            finishActivity();
            return;
        }

        showMainDialog();
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // Dismisses any dialog still on screen before the activity is torn down.
        dismissMainDialog();
        if (backgroundDialog != null && backgroundDialog.isShowing()) {
            backgroundDialog.dismiss();
        }
        super.onDestroy();
    }
}
