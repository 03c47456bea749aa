/*
 * Search-bar screen that hosts AppListFragment and forwards query text changes and submits to it
 * for filtering, after reporting an event and coloring the system bars.
 */
package com.huawei.parentcontrol.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.fragment.AppListFragment;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

/**
 * 应用可用时长界面
 *
 */
public class AppListActivity extends SearchBarActivity
        implements SearchView.OnQueryTextListener {
    private static final String TAG = "AppListActivity";
    /**
     * Assigned in createSearchFragment; null before that, so query callbacks check it.
     */
    private AppListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 指标上报
        ReporterUtils.reportEvent(2000);

        setToolbarTitle(R.string.main_app_limit_title);
        // The system bars are drawn opaque in the sub-header background color.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));
    }

    @Override
    public boolean onQueryTextChange(String text) {
        if (listFragment != null) {
            listFragment.filterApps(text);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // A submit hides the keyboard and returns false when no fragment exists yet.
        CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);
        if (listFragment != null) {
            return listFragment.filterApps(text);
        }
        return false;
    }

    @Override
    protected Fragment createSearchFragment() {
        // Each call creates a new fragment and replaces the field, so later callbacks reach the
        // newest instance.
        listFragment = new AppListFragment();
        ParentControlLogger.logInfo(TAG, "build appListFragment successfully");
        return listFragment;
    }
}
