/*
 * Preference that shows and edits a daily usage limit, in minutes, for the app whose package name
 * is set through setPackageName. The limit lives in the AppTime record read through
 * AppTimeProviderHelper, and binding shows it in the summary. A click opens a 24-hour
 * TimePickerDialog whose hour and minute are combined into minutes. On confirmation,
 * refreshSummary writes the total back and updates AppInfoDataSource, and report events are sent
 * according to the block and notify flags.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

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
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

/**
 * App used time limit preference
 */
public class AppUsageRestrictPreference extends Preference implements PreferenceEventListener {
    private Context mContext;

    private TimePicker mTimePicker;

    private TextView mSummaryTv;

    private String mPackageName;

    /**
     * Built on the first showTimeSetDialog call and reused for every later call.
     */
    private TimePickerDialog mTimeSetDialog;

    /**
     * When true, confirming a new limit reports event 1941. The owner sets it through
     * setBlockOnLimit.
     */
    private boolean mIsBlockOnLimit = false;

    /**
     * When true, a click opens the picker without the password check, and confirming reports event
     * 2011.
     */
    private boolean mIsNotifyOnLimit = false;

    private OnLimitChangedListener mOnLimitChangedListener;

    public AppUsageRestrictPreference(Context context) {
        super(context);
        mContext = context;
    }

    public AppUsageRestrictPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AppUsageRestrictPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public AppUsageRestrictPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    public void onStateChanged(int state) {
    }

    /**
     * used time limit change listener
     */
    public interface OnLimitChangedListener {
        void onLimitChanged(int minute);
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn("AppUsageRestrictPreference", "onBindView -> view is null");
            return;
        }

        mSummaryTv = (TextView) view.findViewById(R.id.summary);
        refreshSummary(mSummaryTv, loadLimitMinutes());
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    /**
     * Reads the provider on every call, so no cached copy has to be kept in sync. Returns 0 when
     * the package has no AppTime record.
     */
    private int loadLimitMinutes() {
        AppTime appTime = AppTimeProviderHelper.getAppTime(mContext, mPackageName);
        if (appTime == null) {
            return 0;
        }
        return appTime.getTimeTotal();
    }

    @Override
    public boolean onPreferenceSelected(Preference preference, Fragment fragment) {
        if (preference == null || fragment == null) {
            ParentControlLogger.logWarn("AppUsageRestrictPreference", "onClick -> preference or fragment is null");
            return false;
        }
        if (mIsNotifyOnLimit) {
            showTimeSetDialog();
            return true;
        }

        // The picker opens here only when checkPasswordForFragment returns false, and that case
        // reports the click as unhandled. A true result returns true without opening the picker.
        if (!CommonUtils.checkPasswordForFragment(true, preference.getKey(), fragment)) {
            showTimeSetDialog();
            return false;
        } else {
            return true;
        }
    }

    /**
     * get limit time
     *
     * @return int
     */
    public int getCurrentLimit() {
        return loadLimitMinutes();
    }

    public boolean isBlockOnLimit() {
        return mIsBlockOnLimit;
    }

    public boolean isNotifyOnLimit() {
        return mIsNotifyOnLimit;
    }

    public void setBlockOnLimit(boolean isBlockOnLimit) {
        this.mIsBlockOnLimit = isBlockOnLimit;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void showTimeSetDialog() {
        if (mContext == null) {
            ParentControlLogger.logError("AppUsageRestrictPreference", "showTimeSetDialog context null");
            return;
        }
        TimePickerDialog.OnTimeSetListener onTimeSet = (view, hourOfDay, minute) ->
                onTimeSet(view, hourOfDay, minute);

        if (mTimeSetDialog == null) {
            // The 0:00 initial time does not matter, because the values shown come from
            // mTimePicker, which is set below as the dialog's view.
            mTimeSetDialog = new TimePickerDialog(mContext, onTimeSet, 0, 0, false);
            mTimePicker = new TimePicker(mContext);
            mTimeSetDialog.setTitle(R.string.used_time2);
            // In 24-hour mode the hour stops at 23, so the largest limit that can be entered is 23
            // * 60 + 59 = 1439 minutes.
            mTimePicker.setIs24HourView(Boolean.TRUE);
            int dip24 = CommonUtils.dip2px(mContext, 24.0f);
            mTimeSetDialog.setView(mTimePicker, dip24, 0, dip24, 0);
        }
        // The picker is refreshed from the stored value on each show. For example, 135 minutes
        // sets hour 2 and minute 15.
        mTimePicker.setHour(loadLimitMinutes() / 60);
        mTimePicker.setMinute(loadLimitMinutes() % 60);
        mTimeSetDialog.show();
    }

    private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Reads mTimePicker rather than the callback arguments, because mTimePicker is the picker
        // shown in the dialog. For example, 1 hour 30 minutes gives 90.
        int timeTotal = mTimePicker.getHour() * 60 + mTimePicker.getMinute();
        // Also persists the value, so getCurrentLimit below returns the new total when the package
        // has an AppTime record.
        refreshSummary(mSummaryTv, timeTotal);

        Map<String, Object> map = ReporterUtils.buildParam("PACKAGENAME", mPackageName);
        map.put("TIME", getCurrentLimit());

        if (isBlockOnLimit()) {
            ReporterUtils.reportEventWithMap(1941, map);
        }

        if (isNotifyOnLimit()) {
            ReporterUtils.reportEventWithMap(2011, map);
        }

        mTimeSetDialog.dismiss();
    }

    /**
     * Sets the text first. It then writes the total and notifies the listener only when the stored
     * total differs. The AppInfoDataSource update runs whenever a record exists, including on
     * every bind. With no AppTime record, nothing is stored or pushed.
     */
    private void refreshSummary(TextView summary, int timeTotal) {
        summary.setText(TimeUtils.formatMinutesText(mContext, timeTotal));

        AppTime appTime = AppTimeProviderHelper.getAppTime(mContext, mPackageName);
        if (appTime == null) {
            return;
        }
        if (appTime.getTimeTotal() != timeTotal) {
            appTime.setTimeTotal(timeTotal);
            AppTimeProviderHelper.updateAppTime(mContext, appTime);
            if (mOnLimitChangedListener != null) {
                mOnLimitChangedListener.onLimitChanged(timeTotal);
            }
        }

        AppInfoDataSource.getInstance().updateAppTime(mContext, appTime);
    }
}
