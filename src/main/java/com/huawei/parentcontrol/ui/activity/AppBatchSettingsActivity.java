/*
 * Hosts the batch app-limit settings fragment under a search bar and forwards search text to it
 * for filtering. createSearchFragment reads the intent's is_meta_service and modify_group extras.
 * When modify_group is set and a GroupInfo parcel is present, it builds the group variant of the
 * fragment instead. The modifyGroup flag stored there later decides whether a back press reports
 * an event.
 */
package com.huawei.parentcontrol.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.ui.fragment.AppBatchSettingsFragment;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

/**
 * 应用批量设置界面
 */
public class AppBatchSettingsActivity extends SearchBarActivity
        implements SearchView.OnQueryTextListener {
    private static final String TAG = "AppBatchSettingsActivity";
    private AppBatchSettingsFragment batchFragment;
    private SearchView searchView2;
    /**
     * Stays false until createSearchFragment reads the intent, and onBackPressed depends on it.
     */
    private boolean modifyGroup;

    /**
     * The "type" field is 1 for meta-service mode and 0 otherwise.
     */
    private void reportSettingsEvent(int eventId, boolean isMetaService) {
        if (isMetaService) {
            ReporterUtils.reportEventField(eventId, "type", 1);
        } else {
            ReporterUtils.reportEventField(eventId, "type", 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The extra is read on each back press; a missing extra counts as false.
        boolean isMetaService = SafeIntent.getBooleanExtra(getIntent(),
                "is_meta_service", false);
        super.onBackPressed();

        // modifyGroup为true表示是在时间组规则详情进入该界面
        if (!modifyGroup) {
            reportSettingsEvent(2741, isMetaService);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContentRatingUtils.isAbilityControlSupported()) {
            setToolbarTitle(R.string.main_setting_app_meta_service_title_new);
        } else {
            setToolbarTitle(R.string.main_app_limit_title);
        }
        // Clears the window background, then paints opaque system bars in the sub-header
        // background color instead of using a translucent status bar.
        getWindow().setBackgroundDrawable(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Until createSearchFragment has run the fragment is null, so early text changes are
        // ignored but still reported as handled.
        if (batchFragment != null) {
            batchFragment.filterApps(text);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);
        if (batchFragment != null) {
            // The keyboard is hidden first, and the fragment's filter result then becomes the
            // handled flag.
            return batchFragment.filterApps(text);
        }
        return false;
    }

    @Override
    public Fragment createSearchFragment() {
        boolean isMetaService = SafeIntent.getBooleanExtra(getIntent(),
                "is_meta_service", false);
        // Used only to swap the query hint in meta-service mode.
        searchView2 = (SearchView) findViewById(R.id.search_view);
        if (isMetaService) {
            searchView2.setQueryHint(getString(R.string.search_service));
        }

        // The plain instance is the default. If modify_group is true but no GroupInfo parcel is
        // present, event 2747 is still reported, the plain fragment is kept, and back-press
        // reporting stays off.
        batchFragment = AppBatchSettingsFragment.newInstance(isMetaService);
        Intent intent = getIntent();
        if (intent != null) {
            // 判断是否是在时间组规则添加应用
            modifyGroup = SafeIntent.getBooleanExtra(intent, "modify_group",
                    false);
            if (modifyGroup) {
                reportSettingsEvent(2747, isMetaService);
                GroupInfo info =
                        (GroupInfo) SafeIntent.getParcelableExtra(intent, "set_time_limit_group");
                if (info != null) {
                    batchFragment = AppBatchSettingsFragment.newGroupInstance(info,
                            isMetaService);
                }
            }
        }
        ParentControlLogger.logInfo(TAG, "build appBatchSettingsFragment successfully");
        return batchFragment;
    }
}
