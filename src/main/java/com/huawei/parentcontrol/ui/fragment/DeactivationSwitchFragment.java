/*
 * Shows two bedtime switches, screen gray and app limit, whose states BedtimeProviderHelper stores
 * as 1 for on and 0 for off. onCreateView inflates a layout, using a larger-font variant with
 * extra dividers when the font scale is large. The switches are then set from the stored values
 * and only afterwards given this fragment as their listener. A user toggle is dispatched by view
 * id to save the new status, report it and record a track, and onResume reloads the stored values.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

public class DeactivationSwitchFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private static final String LOG_TAG = "DeactivationSwitchFragment";
    /**
     * Taken from the activity in onCreate, which runs before onCreateView, so initViews and the
     * change handlers can use it.
     */
    private Context context;
    private Switch graySwitch;
    private Switch appLimitSwitch;

    /**
     * Queries through the activity on each call; refreshSwitches treats a returned 1 as on.
     */
    private int getAppLimitStatus() {
        return BedtimeProviderHelper.querySwitchStatus(getActivity(), "applimit_status");
    }

    private int getSaturationStatus() {
        return BedtimeProviderHelper.querySwitchStatus(getActivity(), "saturation_status");
    }

    /**
     * Each row's content description joins its title and summary with a comma, so accessibility
     * services read both.
     */
    private void initViews(View view) {
        graySwitch = view.findViewById(R.id.switch_gray);
        appLimitSwitch = view.findViewById(R.id.switch_app_limit);
        ((LinearLayout) view.findViewById(R.id.layout_gray)).setContentDescription(
                SafeResource.getString(getContext(), R.string.bedtime_gray_title)
                        + "," + SafeResource.getString(getContext(), R.string.new_deactivation_time_screen_gray));
        ((LinearLayout) view.findViewById(R.id.layout_forbid)).setContentDescription(
                SafeResource.getString(getContext(), R.string.bedtime_applimit_title)
                        + "," + SafeResource.getString(getContext(), R.string.new_deactivation_time_forbid_app_2));
        // The switches are set before their listeners are attached, so loading the stored state
        // triggers no save or report.
        refreshSwitches();
        graySwitch.setOnCheckedChangeListener(this);
        appLimitSwitch.setOnCheckedChangeListener(this);

        TextView forbidApp = view.findViewById(R.id.tv_summary_app_limit);
        if (forbidApp != null) {
            // Devices with voice capability get the switch wording for the summary; others get the
            // tablet wording.
            if (CommonUtils.hasVoiceCapability(context)) {
                forbidApp.setText(R.string.new_deactivation_time_forbid_app_switch);
            } else {
                forbidApp.setText(R.string.new_deactivation_time_forbid_app_tablet_2);
            }
        }
    }

    /**
     * Saves first, then reports and tracks. ACTION_05 marks turning on and ACTION_06 turning off,
     * with the title's resource id passed as a decimal string.
     */
    private void onAppLimitChanged(boolean isOpen) {
        saveAppLimitStatus(isOpen ? 1 : 0);
        if (isOpen) {
            ReporterUtils.reportEvent(1350);
            TrackHelper.recordTrack(context, "ACTION_05",
                    String.valueOf(R.string.bedtime_applimit_title), null);
        } else {
            ReporterUtils.reportEvent(1351);
            TrackHelper.recordTrack(context, "ACTION_06",
                    String.valueOf(R.string.bedtime_applimit_title), null);
        }
    }

    private void onGrayChanged(boolean isOpen) {
        saveGrayStatus(isOpen ? 1 : 0);
        if (isOpen) {
            ReporterUtils.reportEvent(1340);
            TrackHelper.recordTrack(context, "ACTION_05",
                    String.valueOf(R.string.bedtime_gray_title), null);
        } else {
            ReporterUtils.reportEvent(1341);
            // Turning gray off also restores saturation to 1.0F at once, while turning it on only
            // saves the status.
            DeactivationTimeHelper.setScreenSaturation(context, 1.0F);
            TrackHelper.recordTrack(context, "ACTION_06",
                    String.valueOf(R.string.bedtime_gray_title), null);
        }
    }

    private void refreshSwitches() {
        // Any stored value other than 1 shows the switch off.
        graySwitch.setChecked(getSaturationStatus() == 1);
        appLimitSwitch.setChecked(getAppLimitStatus() == 1);
    }

    private void saveAppLimitStatus(int status) {
        BedtimeProviderHelper.updateApplimitStatus(context, status);
    }

    private void saveGrayStatus(int status) {
        BedtimeProviderHelper.updateSaturationStatus(context, status);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == null) {
            ParentControlLogger.logWarn(LOG_TAG, "onCheckedChanged -> buttonView is null");
            return;
        }
        // Dispatches by view id, so the gray switch is matched first if the two ids were ever
        // equal.
        if (compoundButton.getId() == graySwitch.getId()) {
            onGrayChanged(b);
        } else if (compoundButton.getId() == appLimitSwitch.getId()) {
            onAppLimitChanged(b);
        } else {
            ParentControlLogger.logDebug(LOG_TAG, "onCheckedChanged -> unkown buttonView");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // With no inflater, no view is created and the method returns null.
        if (inflater == null) {
            ParentControlLogger.logWarn(LOG_TAG, "onCreateView -> inflater is null");
            return null;
        }

        if (CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.fragment_deactivation_switch_older, container, false);
            // The larger-font layout has dividers before and after each row, each styled through
            // setTwoOlderDivider.
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_grey_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_grey_next));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_limit_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_limit_next));
        } else {
            view = inflater.inflate(R.layout.fragment_deactivation_switch, container, false);
        }
        initViews(view);
        return view;
    }

    /**
     * The listeners are already attached at this point. They are detached while the stored state
     * is restored, so a value changed while paused is not written back or reported again.
     */
    @Override
    public void onResume() {
        super.onResume();
        graySwitch.setOnCheckedChangeListener(null);
        appLimitSwitch.setOnCheckedChangeListener(null);
        refreshSwitches();
        graySwitch.setOnCheckedChangeListener(this);
        appLimitSwitch.setOnCheckedChangeListener(this);
    }
}
