/*
 * Shows an app-usage chart with a more-arrow that leads to an app management screen. Each
 * constructor creates an AppUsageChartLoader. onBindView hands the view to the loader and, while
 * dataLoaded is false, runs a reset, load, draw and update cycle. update submits a
 * DataLoadCallback to a shared thread pool. Opening the management screen depends on a permission:
 * if it is held, AppManageActivity starts; if not, a dialog asks for it, and that dialog's cancel
 * and agree callbacks come back to this class.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.security.permission.PermissionChecker;
import com.huawei.parentcontrol.util.AppUsageChartLoader;
import com.huawei.parentcontrol.util.DeviceUtils;
import com.huawei.parentcontrol.util.Logger;
import com.huawei.parentcontrol.ui.activity.AppManageActivity;
import com.huawei.uikit.phone.hwchart.widget.HwChart;

public class AppUseDetailPreference extends Preference implements PreferenceActionListener,
        UsagePermissionDialogFragment.PermissionDialogListener {
    AppUsageChartLoader chartLoader;
    Context context;
    HwChart chart;
    /**
     * Cleared each time a new row view is created, so the next bind refreshes the chart.
     */
    boolean dataLoaded = false;
    /**
     * Set by openAppManage, so later taps return early until onCancel clears it.
     */
    boolean permissionRequested = false;
    Handler handler = new UsageDetailHandler(this);

    public AppUseDetailPreference(Context context) {
        super(context);
        this.context = context;
        chartLoader = new AppUsageChartLoader(this.context);
    }

    @Override
    public void update(int type) {
        loadData();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view == null) {
            Logger.error("AppUseDetailPreference", "onBindView -> get null params");
            return;
        }
        // In large font scale, extra dividers are shown and sized to match the older layout chosen
        // in onCreateView.
        if (DeviceUtils.isLargeFontScale()) {
            DeviceUtils.showOlderDividers(view);
            View viewB = view.findViewById(R.id.older_divider_title_actionbar_pre);
            DeviceUtils.setOlderDividerHeight(viewB);
            View divider = view.findViewById(R.id.older_divider_usage_time_pre);
            DeviceUtils.setOlderDividerHeight(divider);
            divider = view.findViewById(R.id.older_divider_usage_time_next);
            DeviceUtils.setOlderDividerHeight(divider);
        }
        View moreArrow = view.findViewById(R.id.more_arrow_container);
        if (moreArrow != null) {
            moreArrow.setClickable(true);
            // Makes the arrow container clickable and gives it a MoreArrowClickListener bound to
            // this preference.
            moreArrow.setOnClickListener(new MoreArrowClickListener(this));
        }

        chart = view.findViewById(R.id.app_view);
        // The loader gets the bound view before refreshChart, which asks it to draw and update
        // views.
        chartLoader.bindView(view);

        if (!dataLoaded) {
            refreshChart();
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        dataLoaded = false;
        // The layout is chosen each time the view is created, so a change of font scale takes
        // effect when the row is recreated.
        if (DeviceUtils.isLargeFontScale()) {
            setLayoutResource(R.layout.app_usage_detail_straight_view_older);
        } else {
            setLayoutResource(R.layout.app_usage_detail_straight_view);
        }
        return super.onCreateView(parent);
    }

    @Override
    public boolean onPreferenceClick(Preference preference, Fragment fragment) {
        // Only the preference with key app_usage_prefer is handled. Null arguments or any other
        // key return false.
        if (preference == null || fragment == null
                || !"app_usage_prefer".equals(preference.getKey())) {
            return false;
        }

        return openAppManage();
    }

    public AppUseDetailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        chartLoader = new AppUsageChartLoader(this.context);
    }

    public AppUseDetailPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        chartLoader = new AppUsageChartLoader(this.context);
    }

    public AppUseDetailPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        chartLoader = new AppUsageChartLoader(this.context);
    }

    /**
     * Returns true in every case. After it either starts the activity or shows the dialog, it sets
     * permissionRequested, so later calls return at once. An ActivityNotFoundException is logged,
     * and the flag is still set.
     */
    final boolean openAppManage() {
        if (permissionRequested) {
            return true;
        }
        if (PermissionChecker.hasPermission()) {
            Intent intent = new Intent(context, AppManageActivity.class);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logger.error("AppUseDetailPreference", "AppManageActivity Not Found");
            }
        } else {
            showPermissionDialog();
        }
        permissionRequested = true;
        return true;
    }

    private void loadData() {
        // Loading runs on the shared pool through a DataLoadCallback that receives this
        // preference.
        MyThreadPool.getInstance().submit(new DataLoadCallback(this), null);
    }

    /**
     * Runs only after a view has been bound, since chart is set in onBindView. It resets the
     * loader, loads fresh data, then updates the chart and the views, in that order.
     */
    final void refreshChart() {
        if (null != chartLoader && null != chart) {
            chartLoader.resetData();
            chartLoader.loadData(context);
            chartLoader.updateChart();
            chartLoader.updateViews();
        }
    }

    final void showPermissionDialog() {
        // The dialog is shown only for a FragmentActivity context with a non-null fragment manager;
        // otherwise the call does nothing.
        if (context instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            UsagePermissionDialogFragment permissionDialog = UsagePermissionDialogFragment.newInstance();
            permissionDialog.setPermissionListener(this);
            if (null != fragmentManager) {
                try {
                    // Showing a dialog after the state is saved would throw, so it is skipped
                    // then; any IllegalStateException that still occurs is caught and logged.
                    if (!fragmentManager.isStateSaved()) {
                        permissionDialog.show(fragmentManager, "permission-dialog");
                    }
                } catch (IllegalStateException ex) {
                    Logger.error("AppUseDetailPreference", "show fragment error " + "IllegalStateException");
                }
            }
        }
    }

    @Override
    public void onCancel() {
        // Clearing the flag lets the next click try again.
        permissionRequested = false;
    }

    @Override
    public void onAgree() {
        // Agreeing starts the permission request; permissionRequested stays set.
        if (context != null) {
            PermissionChecker.requestPermission(context);
        }
    }
}
