/*
 * Preference on the usage page that shows an HwChart of usage data and opens AppManageActivity,
 * asking for usage-access permission first when it is missing. onStateChanged loads data through
 * AppUsageHelper on a MyThreadPool worker and then messages the handler, which refreshes the
 * chart, the summary and the app list. Binding initialises the helper with the new view and
 * refreshes directly when no load has finished since that view was created. It also acts as the
 * permission dialog's listener: agreeing opens the usage-access settings, and cancelling
 * re-enables click handling.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.ui.activity.AppManageActivity;
import com.huawei.parentcontrol.ui.fragment.UsagePermissionDialogFragment;
import com.huawei.parentcontrol.utils.AppUsageHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.usage.util.PermissionUtils;
import com.huawei.uikit.phone.hwchart.widget.HwChart;

/**
 * app used time on usage detail page
 */
public class AppUseDetailPreference extends Preference implements PreferenceEventListener, UsagePermissionDialogFragment.PermissionDialogListener {
    private HwChart usageChart;

    private AppUsageHelper usageHelper;

    /**
     * Set after a background load finishes. It is cleared whenever a new view is created, so the
     * next bind refreshes immediately.
     */
    private boolean dataLoaded = false;

    /**
     * Blocks detail clicks after the first one, until the dialog is cancelled or a load runs with
     * the chart bound.
     */
    private boolean permissionRequested = false;

    private Context context;

    /**
     * The no-argument Handler is tied to the looper of the thread that constructs the preference.
     * Message 10 from a finished load triggers the refresh on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                refreshUsageView();
            }
        }
    };

    public AppUseDetailPreference(Context context) {
        super(context);
        this.context = context;
        usageHelper = new AppUsageHelper(context);
    }

    public AppUseDetailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        usageHelper = new AppUsageHelper(context);
    }

    public AppUseDetailPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        usageHelper = new AppUsageHelper(context);
    }

    public AppUseDetailPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        usageHelper = new AppUsageHelper(context);
    }

    @Override
    public void onStateChanged(int state) {
        // Any state value triggers a reload, since the argument is never read.
        loadUsageDataAsync();
    }

    @Override
    public boolean onPreferenceSelected(Preference preference, Fragment fragment) {
        if (preference == null || fragment == null) {
            return false;
        }

        String key = preference.getKey();
        // Only the preference keyed app_usage_prefer is handled, and every other key returns
        // false.
        if ("app_usage_prefer".equals(key)) {
            return handleUsageDetailClick();
        }
        return false;
    }

    @Override
    public void onAgree() {
        if (context != null) {
            PermissionUtils.launchUsageAccessSettings(context);
        }
    }

    @Override
    public void onCancel() {
        permissionRequested = false;
    }

    /**
     * With permission, it opens AppManageActivity and logs if no matching activity is found;
     * without permission, it shows the dialog. In both cases permissionRequested is set and the
     * click is reported as handled, so repeat clicks are swallowed.
     */
    private boolean handleUsageDetailClick() {
        if (permissionRequested) {
            return true;
        }
        if (PermissionUtils.hasUsagePermission()) {
            Intent intent = new Intent(context, AppManageActivity.class);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn("AppUseDetailPreference", "AppManageActivity Not Found");
            }
        } else {
            showPermissionDialog();
        }

        permissionRequested = true;
        return true;
    }

    private void loadUsageDataAsync() {
        // The load runs off the calling thread, and the lambda returns null as the task result.
        MyThreadPool.getInstance().submit(() -> loadUsageData(), null);
    }

    private Object loadUsageData() {
        // Data is loaded only after the chart view has been bound.
        if ((usageHelper != null) && (usageChart != null) && (context != null)) {
            permissionRequested = false;
            usageHelper.loadUsageData(context, 1);
            dataLoaded = true;
        }
        // The handler is read into a local once, so the null checks and the later calls use the
        // same handler even if releaseHandler clears the field meanwhile.
        Handler currentHandler = handler;
        if (CommonUtils.isChildsPhone(getContext()) && !PermissionUtils.hasUsagePermission()
                && currentHandler != null) {
            // Posted to the handler's thread ahead of the refresh message below, so it runs first.
            currentHandler.post(this::showPermissionDialog);
        }

        if (currentHandler != null) {
            // The refresh message is sent whether or not any data was loaded.
            currentHandler.sendEmptyMessage(10);
        }
        return null;
    }

    private void refreshUsageView() {
        if ((usageHelper != null) && (usageChart != null)) {
            usageHelper.refreshChart();
            usageHelper.updateUsageSummary(context);
            usageHelper.refreshChart();
            usageHelper.refreshAppList();
        }
    }

    /**
     * After this, loads still run, but neither a refresh nor a dialog is posted.
     */
    public void releaseHandler() {
        handler = null;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        dataLoaded = false;
        // Large font scale selects the older-style layout. The choice is made again each time a
        // view is created.
        if (CommonUtils.isLargeFontScale()) {
            setLayoutResource(R.layout.app_usage_detail_straight_view_older);
        } else {
            setLayoutResource(R.layout.app_usage_detail_straight_view);
        }
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view == null) {
            ParentControlLogger.logWarn("AppUseDetailPreference", "onBindView -> get null params");
            return;
        }

        if (CommonUtils.isLargeFontScale()) {
            CommonUtils.setTwoOlderDivider(view);
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_title_actionbar_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_usage_time_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_usage_time_next));
        }

        // Taps on the arrow container go through the same detail handling as a preference click.
        View containerView = view.findViewById(R.id.more_arrow_container);
        if (containerView != null) {
            containerView.setClickable(true);
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleUsageDetailClick();
                }
            });
        }

        usageChart = (HwChart) view.findViewById(R.id.app_view);
        // The helper is initialised with each new view before any refresh uses it.
        usageHelper.init(view);
        if (!dataLoaded) {
            refreshUsageView();
        }
    }

    private void showPermissionDialog() {
        // Shows the dialog only for a FragmentActivity context. It is also skipped when the state
        // is already saved or a fragment tagged permission-dialog already exists. showNow adds the
        // dialog synchronously, and an IllegalStateException is logged instead of being
        // propagated.
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            UsagePermissionDialogFragment dialog = UsagePermissionDialogFragment.newInstance();
            dialog.setPermissionListener(this);
            try {
                if (fm != null && !fm.isStateSaved() && fm.findFragmentByTag("permission-dialog") == null) {
                    dialog.showNow(fm, "permission-dialog");
                }
            } catch (IllegalStateException e) {
                ParentControlLogger.logWarn("AppUseDetailPreference", "show fragment error IllegalStateException");
            }
        }
    }
}
