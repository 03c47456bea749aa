/*
 * Lists apps that offer a youth mode and lets the user open each app's youth-mode setting page.
 * loadYouthModeList fills a RecyclerView from YouthAppUtils, then asks HwAccountHelper for the
 * account's age range. onAgeRangeLoaded then either shows a not-allowed notice for a youth
 * account, or shows the manage section and attaches the click listener. A click needs a parent
 * password and an allowed package before the target app is started for a result.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.ui.adapter.YouthAppAdapter;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.YouthAppUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.enums.AppPackage;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.ui.PasswordDialogUtils;
import com.huawei.parentcontrol.utils.ui.ViewUtils;

import java.util.List;

/**
 * The youthMode list fragment.
 */
public class YouthModeManageFragment extends Fragment {
    private static final String TAG = YouthModeManageFragment.class.getSimpleName();

    private void loadYouthModeList(View contentView) {
        List<AppPackage> youthSuppportedApps = YouthAppUtils.getYouthSupportedApps();
        // With no supported apps, the whole section is hidden and nothing else is set up.
        if (CollectionUtils.isEmpty(youthSuppportedApps)) {
            contentView.setVisibility(View.GONE);
            return;
        }
        // Both notices stay hidden until the age range arrives, and the adapter has no click
        // listener yet, so items cannot be opened before then.
        updateVisibility(contentView, false, false);
        ViewUtils.setupSubheader(contentView, R.id.youth_mode_manage_title, R.string.youth_mode_manage);
        RecyclerView youthRecyclerView = contentView.findViewById(R.id.youth_mode_list);
        if (null == youthRecyclerView) {
            ParentControlLogger.logWarn(TAG, "youthRecyclerView is null.");
            return;
        }
        youthRecyclerView.setNestedScrollingEnabled(false);
        youthRecyclerView.setVerticalScrollBarEnabled(false);
        FragmentActivity activity = getActivity();
        youthRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        YouthAppAdapter youthAppAdapter = new YouthAppAdapter(activity, R.layout.youth_mode_item, youthSuppportedApps);
        youthRecyclerView.setAdapter(youthAppAdapter);
        // The first callback value is the numeric age range, which onAgeRangeLoaded logs and tests
        // against the youth check.
        HwAccountHelper.getInstance().getAgeRange((integer, ageRange) ->
                onAgeRangeLoaded(contentView, youthAppAdapter, integer, ageRange));
    }

    private void startYouthModeSetting(String packageName) {
        Context context = getContext();
        // Without a parent password the page is not opened, and a dialog asks for a password to be
        // set.
        if (CommonUtils.isHasPasswd(context)) {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction("huawei.intent.action.SET_YOUTH_MODE");
            // Request code 1 here matches the one launchSettingPage passes to
            // startActivityForResultSafely.
            intent.putExtra("requestCode", 1);
            ParentControlLogger.logInfo(TAG, "Start set youth page: " + packageName);
            launchSettingPage(packageName, intent);
        } else {
            PasswordDialogUtils.showNoPasswordDialog(context, R.string.new_open_youth_mode_alert);
        }
    }

    private void onYouthItemClick(View view, AppPackage item, int position) {
        startYouthModeSetting(item.getPackageName());
    }

    private void onAgeRangeLoaded(View contentView, YouthAppAdapter youthAppAdapter, Integer ageRange, String ageRangeStr) {
        ParentControlLogger.logInfo(TAG, "Age range: " + ageRange);
        // Youth accounts see only the not-allowed notice. Other accounts get the manage notice, a
        // click listener and a refresh so the rows pick up the listener.
        if (HwAccountHelper.getInstance().isYouthByAgeRange(ageRange)) {
            updateVisibility(contentView, false, true);
        } else {
            updateVisibility(contentView, true, false);
            youthAppAdapter.setOnItemClickListener((view, item, position) ->
                    onYouthItemClick(view, item, position));
            youthAppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callers pass at most one true flag: both are false while loading, then exactly one is true
     * after the age check.
     */
    private void updateVisibility(View contentView, boolean supportYouthManage, boolean setYouthNotAllowed) {
        ViewUtils.setChildViewVisible(contentView, R.id.youth_mode_manage_adult, supportYouthManage);
        ViewUtils.setChildViewVisible(contentView, R.id.youth_set_not_allowed, setYouthNotAllowed);
    }

    private void launchSettingPage(String packageName, Intent intent) {
        // The package must pass PackageUtils.isAllowedPackage. Otherwise only an error is logged
        // and nothing starts.
        if (PackageUtils.isAllowedPackage(packageName)) {
            SafeContext.startActivityForResultSafely(this, intent, 1, "Start set youth page: " + packageName);
        } else {
            ParentControlLogger.logError(TAG, "Illegal package name: " + packageName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == inflater) {
            ParentControlLogger.logWarn(TAG, "inflater is null.");
            return null;
        }
        View contentView = inflater.inflate(R.layout.youth_mode_manage, container, false);
        // A null view is returned as is, and list setup is skipped.
        if (contentView == null) {
            ParentControlLogger.logWarn(TAG, "youth_mode_manage view is null.");
        } else {
            loadYouthModeList(contentView);
        }
        return contentView;
    }
}
