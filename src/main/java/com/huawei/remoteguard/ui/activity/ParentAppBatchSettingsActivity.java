/*
 * Hosts a search bar over ParentAppBatchSettingsFragment and passes each query change or submit to
 * its filterAppsByQuery. createSearchFragment reads the is_meta_service and modify_group extras to
 * pick the search hint, the fragment type and the events reported. The boolean it stores in
 * isSetLimit also selects the toolbar title in onCreate.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.ui.activity.SearchBarActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.ui.fragment.ParentAppBatchSettingsFragment;

/**
 * 独立控制界面：提供查询入口
 */
public class ParentAppBatchSettingsActivity extends SearchBarActivity
        implements SearchView.OnQueryTextListener {

    /**
     * True when the is_meta_service extra is set; assigned in createSearchFragment.
     */
    private boolean isSetLimit;

    private ParentAppBatchSettingsFragment batchSettingsFragment = null;

    private SearchView searchView;

    /**
     * True when the screen was opened with the modify_group extra; in that case the back-press
     * report is skipped.
     */
    private boolean isModifyGroup;


    /**
     * Reports the event with a type field of 1 when the flag is true and 0 otherwise.
     */
    private void reportEvent(int position, boolean showSearchToolbar) {
        ReporterUtils.reportEventField(
                position, "type", showSearchToolbar ? 1 : 0);
    }

    @Override
    public void onBackPressed() {
        /*上报使用到了meta 服务独立控制还是应用独立管控*/
        boolean tempIsSetLimit = SafeIntent.getBooleanExtra(getIntent(), "is_meta_service", false);
        super.onBackPressed();

        // Event 2741 is reported on back press only when no group is being edited, with its type
        // taken from the is_meta_service extra.
        if (!isModifyGroup) {
            reportEvent(2741, tempIsSetLimit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(isSetLimit ? R.string.meta_service_limit_usage : R.string.app_limit_usage);
        getWindow().setBackgroundDrawable(null);
        // Colouring the status bar needs the draw-system-bar-backgrounds flag set and translucent
        // status cleared; otherwise setStatusBarColor has no effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(SafeResource.getColor(this, R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(SafeResource.getColor(this, R.color.emui_color_subbg));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Queries are ignored while no fragment exists; returning true marks the change as
        // handled.
        if (null != batchSettingsFragment) {
            batchSettingsFragment.filterAppsByQuery(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Hides the keyboard on submit and returns the fragment's filter result, or false when
        // there is no fragment.
        CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);
        if (null != batchSettingsFragment) {
            return batchSettingsFragment.filterAppsByQuery(query);
        }
        return false;
    }

    @Override
    public Fragment createSearchFragment() {
        isSetLimit = SafeIntent.getBooleanExtra(getIntent(), "is_meta_service", false);
        searchView = (SearchView) findViewById(R.id.search_view);
        if (isSetLimit) {
            searchView.setQueryHint(SafeResource.getString(this, R.string.search_service));
        }
        // A plain fragment is built first so it can be returned even without an intent; in group
        // mode with a GroupInfo extra it is replaced by a group instance, while a missing
        // GroupInfo keeps the plain one.
        batchSettingsFragment = ParentAppBatchSettingsFragment.newInstance(isSetLimit);
        Intent intent = getIntent();
        if (intent == null) {
            return batchSettingsFragment;
        }
        isModifyGroup = SafeIntent.getBooleanExtra(intent, "modify_group", false);
        if (isModifyGroup) {
            // Opening the screen to edit a group reports event 2747, with the meta-service flag as
            // its type.
            reportEvent(2747, isSetLimit);
            GroupInfo groupInfo = (GroupInfo) SafeIntent.getParcelableExtra(intent,
                    "set_time_limit_group");
            if (groupInfo != null) {
                batchSettingsFragment = ParentAppBatchSettingsFragment.newGroupInstance(groupInfo, isSetLimit);
            }
        }
        ParentControlLogger.logInfo("ParentAppBatchSettingsActivity", "build appBatchSettingsFragment successfully");
        return batchSettingsFragment;
    }
}
