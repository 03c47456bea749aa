/*
 * Preference category that summarises the time rules and the app categories under management. On
 * update it refreshes the base class, then starts a background job for the app-category summary
 * and builds the time-rule summary on the calling thread. The child preferences are looked up by
 * key at each refresh, not in init. Clicks on the two known keys open TimeSummaryActivity or
 * AppManageActivity, and any other key is left to the next handler.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.appkindinfo.database.AppTypeHelper;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.ui.activity.AppManageActivity;
import com.huawei.parentcontrol.ui.activity.TimeSummaryActivity;
import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RestrictedAppPreferences extends TimeRulesBasePreferences
    implements ICustomPreferences {
    
    public static final CharSequence KEY_PREF_CATEGORY_TIME_SUMMARY = "time_summary";
    
    public static final CharSequence KEY_PREF_CATEGORY_MANAGE_APP_TOTAL_TRIGGER =
        "manage_app_total_trigger";
    
    private Preference mManageAppTotalPref;
    private Preference mTimeSummaryPref;

    public RestrictedAppPreferences(Context context) {
        super(context);
    }

    public RestrictedAppPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestrictedAppPreferences(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Intentionally empty; the child preferences are found by key inside each refresh method
     * instead.
     */
    @Override
    public void init(PreferenceScreen mAppPrefScreen) {
    }

    /**
     * Refresh the managed app summary and the time summary.
     */
    @Override
    public void update(boolean childmodeEnabled) {
        super.update(childmodeEnabled);
        
        // The app summary is computed on a worker thread, so it can appear after the time summary
        // has already been set.
        refreshManageAppTotalUI();
        refreshTimeSummaryUI();
    }
    
    /**
     * Process the click of the preferences.
     */
    @Override
    public boolean onClick(Preference preference, Fragment fragment) {

        String key = preference.getKey();
         if (KEY_PREF_CATEGORY_TIME_SUMMARY.equals(key)) {
            Intent intent = new Intent(getContext(), TimeSummaryActivity.class);
            fragment.startActivity(intent);
            return true;
        } else if (KEY_PREF_CATEGORY_MANAGE_APP_TOTAL_TRIGGER.equals(key)) {
            Intent intent = new Intent(getContext(), AppManageActivity.class);
            fragment.startActivity(intent);
            return true;
        }
        
        return false;
    }
    
    private void refreshTimeSummaryUI() {
        // Depends on mRulesArray from the base class; if it holds fewer than two rules, the method
        // logs and leaves the summary as it was.
        mTimeSummaryPref = findPreference(KEY_PREF_CATEGORY_TIME_SUMMARY);
        
        mWeekDays = getContext().getResources().getStringArray(R.array.week_hobby);
        String title1 = getContext().getString(R.string.weekday);
        if (null == mRulesArray || mRulesArray.size() < 2) {
            Logger.e("RestrictedAppPreferences", "refreshTimeSummaryUI -> rules size error, size < 2.");
            return ;
        }
        // A rule whose name is the empty string keeps the default weekday or weekend title.
        if (false == "".equals(mRulesArray.get(0).getName())) {
            title1 = mRulesArray.get(0).getName();
        }
        String title2 = getContext().getString(R.string.weekend);
        if (false == "".equals(mRulesArray.get(1).getName())) {
            title2 = mRulesArray.get(1).getName();
        }
        String summaryOne = getDaysRuleDisplay(0);
        String summaryTwo = getDaysRuleDisplay(1);
        // An empty day list is replaced by the rule_summary_empty text, so the check below only
        // stops the method when a display call returns null or that resource string is empty.
        if (true == "".equals(summaryOne)) {
            summaryOne = getContext().getString(R.string.rule_summary_empty);
        }
        if (true == "".equals(summaryTwo)) {
            summaryTwo = getContext().getString(R.string.rule_summary_empty);
        }
        if (TextUtils.isEmpty(summaryOne) || TextUtils.isEmpty(summaryTwo)) {
            return;
        }
        // content_rule_detail takes six values in order: title, days and time for rule 0, then the
        // same three for rule 1.
        String summary = String.format(getContext().getResources()
            .getString(R.string.content_rule_detail), title1, summaryOne,
            getTimeRuleDisplay(0,false), title2, summaryTwo,
            getTimeRuleDisplay(1,false));
        if (!TextUtils.isEmpty(summary)) {
            mTimeSummaryPref.setSummary(summary);
        }
    }
    
    /**
     * Builds the summary by indexing category_type with each id, so every id must be within that
     * array. For example, [1, 4] becomes app_info_sum_2 with names 1 and 4, then wrapped in
     * app_info_sum_1. An empty list, or one with more than six ids, returns null.
     */
    private String getAppTotalMessage(List<Integer> categoryList) {
        String category = null;
        final Resources resources = getContext().getResources();
        final String[] app_category_types =
                resources.getStringArray(R.array.category_type);
        switch (categoryList.size()) {
            case 0:
                break;
            case 1:
                category = app_category_types[categoryList.get(0)];
                break;
            case 2:
                category =
                        String.format(resources
                                .getString(R.string.app_info_sum_2),
                                app_category_types[categoryList.get(0)],
                                app_category_types[categoryList.get(1)]);
                break;
            case 3:
                category =
                        String.format(resources
                                .getString(R.string.app_info_sum_3),
                                app_category_types[categoryList.get(0)],
                                app_category_types[categoryList.get(1)],
                                app_category_types[categoryList.get(2)]);
                break;
            // With four ids, the first three are joined by app_info_sum_5 and that text is joined
            // with the fourth by app_info_sum_2.
            case 4:
                category =
                        String.format(resources
                                .getString(R.string.app_info_sum_5),
                                app_category_types[categoryList.get(0)],
                                app_category_types[categoryList.get(1)],
                                app_category_types[categoryList.get(2)]);
                category =
                        String.format(resources
                                .getString(R.string.app_info_sum_2), category,
                                app_category_types[categoryList.get(3)]);
                break;
            // With five ids, the first three are joined by app_info_sum_5, then app_info_sum_3
            // adds the fourth and fifth.
            case 5:
                category =
                        String.format(resources
                                .getString(R.string.app_info_sum_5),
                                app_category_types[categoryList.get(0)],
                                app_category_types[categoryList.get(1)],
                                app_category_types[categoryList.get(2)]);
                category =
                        String.format(resources
                                .getString(R.string.app_info_sum_3), category,
                                app_category_types[categoryList.get(3)],
                                app_category_types[categoryList.get(4)]);
                break;
            // With six ids, the first three are joined by app_info_sum_5, app_info_sum_4 adds the
            // fourth, and app_info_sum_3 adds the fifth and sixth.
            case 6:
                category =
                        String.format(resources
                                .getString(R.string.app_info_sum_5),
                                app_category_types[categoryList.get(0)],
                                app_category_types[categoryList.get(1)],
                                app_category_types[categoryList.get(2)]);
                category =
                        String.format(resources
                                .getString(R.string.app_info_sum_4), category,
                                app_category_types[categoryList.get(3)]);
                category =
                        String.format(resources
                                .getString(R.string.app_info_sum_3), category,
                                app_category_types[categoryList.get(4)],
                                app_category_types[categoryList.get(5)]);
                break;
            default:
                Logger.e("RestrictedAppPreferences", "getAppTotalMessage wrong !");
                break;
        }
        if (null != category) {
            category =
                    String.format(resources
                            .getString(R.string.app_info_sum_1), category);
            return category;
        }
        return null;
    }
    
    /**
     * Keeps the id only if at least one app has this category and none of those apps has type 0 or
     * -1. Because the parameter is an Integer, remove deletes by value, not by index. The break
     * and the hastype flag together ensure it is removed at most once.
     */
    private void adjustAppTotalCategory(Integer category, List<AppInfo> appList, List<Integer> categoryNum) {
        boolean hastype = false;
        int sz = appList.size();
        AppInfo appInfo;
        for (int j = 0; j < sz; j++) {
            appInfo = appList.get(j);
            if (appInfo != null) {
                if (category == appInfo.getCategoryId()) {
                    hastype = true;
                }
                if (category == appInfo.getCategoryId() 
                        && (appInfo.getType() == 0 || appInfo.getType() == -1)) {
                    categoryNum.remove(category);
                    break;
                }
            }
        }
        // remove the category name that does not exist in the application
        if (!hastype) {
            categoryNum.remove(category);
        }
    }

    private void refreshManageAppTotalUI() {
        // Loading and filtering apps runs off the UI thread; only the setSummary call is posted
        // back through runOnUiThread, which needs the context to be an Activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Context context = getContext();
                final List<Integer> categoryNum = new ArrayList<Integer>();
                if (context != null && context instanceof Activity) {
                    // All launchable applications
                    Map<String, ApplicationInfo> appInfos =
                            ManageAppHelper.getAllApps(context);
                    // Filter the application list
                    ManageAppHelper.filterApplications(context, appInfos);
                    // Transform AppInfos
                    List<AppInfo> appList =
                            ManageAppHelper.convertToAppInfos(context, appInfos);
                    // Sorting requires AppInfo to be Comparable, and it happens before the type
                    // ids are loaded into the list.
                    Collections.sort(appList);
                    // Load the application type ids
                    AppTypeHelper.getInstance().getAppTypeIds(
                            getContext(), appList);
                    mManageAppTotalPref =
                            findPreference(KEY_PREF_CATEGORY_MANAGE_APP_TOTAL_TRIGGER);
                    // With no apps, the method returns without posting anything, so the previous
                    // summary stays.
                    if (appList.size() == 0) {
                        return;
                    }
                    // Ids 0 to 5 are each added and then possibly removed at once, so the list
                    // ends in ascending order with at most six ids, matching the cases in
                    // getAppTotalMessage. For example, if only categories 2 and 5 have qualifying
                    // apps, the list is [2, 5].
                    for (int i = 0; i < 6; i++) { 
                        categoryNum.add(i);
                        adjustAppTotalCategory(i, appList, categoryNum);
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        // getAppTotalMessage can return null here when no category survives.
                        @Override
                        public void run() {
                            // Refresh the interface element
                            mManageAppTotalPref
                                    .setSummary(getAppTotalMessage(categoryNum));
                        }

                    });
                } else {
                    Logger.e("RestrictedAppPreferences",
                            "getAppsData(), getApplicationContext() in new thread is null or mismatch!");
                }
            }
        }).start();
    }

}
