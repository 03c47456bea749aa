/*
 * Lets the user set a daily time limit, in minutes, for one app package. Binding reads the stored
 * rule through AppLimitHelper and shows it formatted in the summary view. A click may first go
 * through a password check, then opens a time picker filled in from the stored limit. Choosing a
 * time writes the minutes back, notifies an optional listener, reapplies the limit through
 * AppLimitManager and reports analytics. setPackageName has to be called before binding or
 * clicking, because every rule lookup is keyed on the package name.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppLimitRule;
import com.huawei.parentcontrol.provider.AppLimitHelper;
import com.huawei.parentcontrol.service.limit.AppLimitManager;
import com.huawei.parentcontrol.util.AnalyticsReporter;
import com.huawei.parentcontrol.util.DeviceUtils;
import com.huawei.parentcontrol.util.Logger;
import com.huawei.parentcontrol.util.UsageFormatter;

import java.util.Map;

public class AppUsageRestrictPreference extends Preference implements PreferenceActionListener {
    private TextView summaryView;
    private String packageName;
    private Context context;
    private TimePicker timePicker;
    private TimePickerDialog timeDialog;
    /**
     * Optional callback, called only when the stored limit really changes.
     */
    private LimitChangeListener changeListener;
    /**
     * These flags choose which analytics event the time-set callback sends; if both are true, both
     * events are reported.
     */
    private boolean recordFirst = false;
    private boolean recordSecond = false;

    public AppUsageRestrictPreference(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the stored minutes, or 0 when the package has no rule, so the picker then opens at
     * 00:00.
     */
    private int getSavedLimit() {
        AppLimitRule currentUsageLimit = AppLimitHelper.getAppLimit(context, packageName);
        if (currentUsageLimit == null) {
            return 0;
        }
        return currentUsageLimit.getLimitMinutes();
    }

    @Override
    public boolean onPreferenceClick(Preference preference, Fragment fragment) {
        if (preference == null || fragment == null) {
            Logger.error("AppUsageRestrictPreference", "onClick -> preference or fragment is null");
            return false;
        }
        // When recordSecond is set, the password check is skipped and the dialog opens at once.
        if (recordSecond) {
            showTimeSetDialog();
            return true;
        }
        // If the password helper returns true, the method returns true without opening the dialog.
        // If it returns false, the dialog opens and the method still returns false.
        if (DeviceUtils.checkPasswordForFragment(true, preference.getKey(), fragment)) {
            return true;
        }
        showTimeSetDialog();
        return false;
    }

    public boolean isRecordFirst() {
        return recordFirst;
    }

    public boolean isRecordSecond() {
        return recordSecond;
    }

    public void showTimeSetDialog() {
        if (context == null) {
            Logger.warn("AppUsageRestrictPreference", "showTimeSetDialog context null");
            return;
        }
        // The hour and minute arguments of the lambda are not read; the value comes from the
        // separate TimePicker that is installed as the dialog's view.
        TimePickerDialog.OnTimeSetListener time = (view1, newHour,
                                                   newMinute) -> {
            // The limit is kept in minutes
            int time1 = (timePicker.getHour() * 60) + timePicker.getMinute();
            // Example: 1 h 30 min gives 1*60+30 = 90, and updateSummary both shows and stores that
            // value.
            updateSummary(summaryView, time1);
            Map<String, Object> params = AnalyticsReporter.buildParam("PACKAGENAME", packageName);
            params.put("TIME", getTime());
            if (isRecordFirst()) {
                AnalyticsReporter.report(getContext(), 1941, params);
            }
            if (isRecordSecond()) {
                AnalyticsReporter.report(getContext(), 2011, params);
            }
            timeDialog.dismiss();
        };

        // The dialog and the picker are built only on the first call. Later calls only reset the
        // picker to the saved limit.
        if (timeDialog == null) {
            // The dialog is built with 0:00 in 12-hour mode, but its content is replaced by a
            // 24-hour TimePicker with 24dp of side padding converted to pixels.
            timeDialog = new TimePickerDialog(context, time, 0, 0, false);
            timePicker = new TimePicker(context);
            timeDialog.setTitle(R.string.used_time2);
            timePicker.setIs24HourView(true);
            int padding = DeviceUtils.dip2px(this.context, 24.0F);
            timeDialog.setView(timePicker, padding, 0, padding, 0);
        }
        // Splits the saved minutes into hours and minutes: 90 becomes hour 1, minute 30.
        timePicker.setHour(getSavedLimit() / 60);
        timePicker.setMinute(getSavedLimit() % 60);
        timeDialog.show();
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            Logger.error("AppUsageRestrictPreference", "onBindView -> view is null");
            return;
        }
        // summaryView is cached here, and the time-set callback writes to it, so the dialog
        // depends on a bind having happened first.
        summaryView = view.findViewById(R.id.summary);
        updateSummary(summaryView, getSavedLimit());
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    public AppUsageRestrictPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AppUsageRestrictPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AppUsageRestrictPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Always shows the given minutes. It returns after updating the text if the package has no
     * rule. It stores the value and notifies the listener only when the value differs from the
     * stored one. It reapplies the limit whenever a rule exists, so every bind reapplies it, even
     * with no change.
     */
    private void updateSummary(TextView summaryView, int time) {
        summaryView.setText(UsageFormatter.formatLimitTime(context, time));
        AppLimitRule currentUsageLimit = AppLimitHelper.getAppLimit(context, packageName);
        if (currentUsageLimit == null) {
            return;
        }
        if (currentUsageLimit.getLimitMinutes() != time) {
            currentUsageLimit.setLimitMinutes(time);
            AppLimitHelper.updateAppLimit(context, currentUsageLimit);
            if (changeListener != null) {
                changeListener.onLimitChanged(time);
            }
        }
        AppLimitManager.getInstance().applyLimit(context, currentUsageLimit);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRecordFirst(boolean v) {
        recordFirst = v;
    }

    @Override
    public void update(int type) {

    }

    /**
     * Receives the new limit in minutes after it has been stored.
     */
    public interface LimitChangeListener {
        void onLimitChanged(int newTime);
    }

    /**
     * Reads the stored limit again on each call, so once updateSummary has saved a new value, the
     * TIME analytics parameter carries that value.
     */
    public int getTime() {
        return getSavedLimit();
    }

}
