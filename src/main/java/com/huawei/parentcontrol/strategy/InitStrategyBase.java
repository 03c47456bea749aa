/*
 * Shared steps that the init strategies combine, each in its own order: reading or seeding daily
 * time rules, resetting bedtime helper settings, writing content-rating and install-restriction
 * switches, and rewriting the days and total times of daily rules in the rules database. Each
 * method uses the Context it is given and keeps no state. All methods except
 * applyRestrictionSettings are final.
 */
package com.huawei.parentcontrol.strategy;

import android.content.Context;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.List;

abstract class InitStrategyBase {
    /**
     * Default rules are seeded only when none are stored, and the rules are then read again. If
     * seeding adds none, the empty list is returned, and callers must handle it.
     */
    protected final List<DailyTimeRule> loadDailyTimeRules(Context context) {
        List<DailyTimeRule> dailyTimeRules = RulesDbHelper.getDailyRules(context);
        if (dailyTimeRules.size() == 0) {
            RulesDbHelper.initDefaultRules(context);
            dailyTimeRules = RulesDbHelper.getDailyRules(context);
        }
        return dailyTimeRules;
    }

    /**
     * Bedtime is always reset. The app-limit status is set to 1 only when applimitActive is true;
     * otherwise it is left as it was.
     */
    protected final void initHelperSettings(Context context, boolean applimitActive) {
        BedtimeProviderHelper.resetBedtime(context);
        if (applimitActive) {
            BedtimeProviderHelper.updateApplimitStatus(context, 1);
        }
    }

    /**
     * The music, reader and intelligent rating switches are set only when the rating platform is
     * supported and restrictSwitch is 1. The meta-service and input-method switches are set to 1
     * whenever their feature check passes, whatever restrictSwitch is. Not final, so a subclass
     * may override it.
     */
    protected void applyRestrictionSettings(Context context, int restrictSwitch) {
        if (ContentRatingUtils.isRatingPlatformSupported()
                && restrictSwitch == 1) {
            ContentRatingUtils.setMusicRatingSwitchStatus(context, restrictSwitch);
            if (ContentRatingUtils.isAnyHwReaderSupportRating(context)) {
                ContentRatingUtils.setReaderRatingSwitchStatus(context, restrictSwitch);
            }
            if (ContentRatingUtils.isHwIntelligentInstalled(context)) {
                ContentRatingUtils.setIntelligentRatingSwitchStatus(context, restrictSwitch);
            }
        }
        if (ContentRatingUtils.isAbilityControlSupported()) {
            ContentRatingUtils.setMetaServiceRatingSwitchStatus(context, 1);
        }
        if (ContentRatingUtils.isForbiddenInputMethodEnabled(context)) {
            ContentRatingUtils.setInputMethodSwitchStatus(context, 1);
        }
    }

    protected final void resetLimitAppInstall(Context context, int restrictSwitch) {
        ParentControlLogger.logInfo("InitStrategyBase", "resetLimitAppInstall ->" +
                " start, switchValue = " + restrictSwitch
                + ", isContentRatingEnabled = "
                + ContentRatingUtils.isRatingPlatformSupported());
        // Example: with the platform supported and switch 1, status 2751 is reported as true, the
        // content switch is enabled and app install is restricted. Supported with 0 reports false,
        // disables the content switch and writes 0 to the install settings. Unsupported only sets
        // the password install flag to the switch value.
        if (ContentRatingUtils.isRatingPlatformSupported()) {
            if (restrictSwitch == 1) {
                // 上报 开启内容管控
                ReporterUtils.reportStatus(2751, true);
                ContentRatingUtils.setContentSwitchEnabled(context, true);
                ContentRatingUtils.restrictAppInstall(context);
            } else {
                // 上报 关闭内容管控
                ReporterUtils.reportStatus(2751, false);
                ContentRatingUtils.setContentSwitchEnabled(context, false);
                ContentRatingUtils.setAppInstallSettings(context, restrictSwitch);
            }
        } else {
            ParentControlLogger
                    .logInfo("InitStrategyBase", "resetLimitAppInstall -> " +
                            "ContentRating is not Enabled");
            FindPswHelper.setPasswordInstallFlag(context, restrictSwitch);
        }
    }

    protected final void splitDaySections(Context context, List<DailyTimeRule> dailyTimeRules) {
        // Acts only on exactly two rules; null or any other count leaves the rules untouched.
        if (dailyTimeRules == null || dailyTimeRules.size() != 2) {
            return;
        }
        List<String> updateDailyTimeRuleFields = new ArrayList<>(0);
        updateDailyTimeRuleFields.add("days");
        List<Integer> firstRuleDays = dailyTimeRules.get(0).getDaySection().getDays();
        List<Integer> secondRuleDays = dailyTimeRules.get(1).getDaySection().getDays();
        // The day lists are cleared and refilled on the rule objects themselves. Those objects are
        // then written back with only the "days" field.
        firstRuleDays.clear();
        secondRuleDays.clear();
        // Indices 0 to 4 go to the first rule and 5 and 6 to the second, each stored as
        // CommonUtils.increment(i). So the first rule gets five day values and the second gets
        // two, whatever the rules are named.
        boolean[] dayIsWorkday = {true, true, true, true, true, false, false};
        for (int i = 0; i < 7; i++) {
            int day = CommonUtils.increment(i);
            if (dayIsWorkday[i]) {
                firstRuleDays.add(day);
            } else {
                secondRuleDays.add(day);
            }
        }
        RulesDbHelper.getInstance().updateDailyRules(context, dailyTimeRules.get(0),
                updateDailyTimeRuleFields);
        RulesDbHelper.getInstance().updateDailyRules(context, dailyTimeRules.get(1),
                updateDailyTimeRuleFields);
    }

    /**
     * Every rule is written back with the "total_time" field, even one whose name matches neither
     * pattern and so keeps its old value. A name containing both "workday" and "weekend" ends up
     * with weekendTotal, because that value is set second.
     */
    protected final void setTotalTimes(Context context, List<DailyTimeRule> rules, int workdayTotal,
                                       int weekendTotal) {
        List<String> updateDailyTimeRuleFields = new ArrayList<>(0);
        updateDailyTimeRuleFields.add("total_time");
        for (DailyTimeRule dailyTimeRule : rules) {
            String name = dailyTimeRule.getRuleName();
            if (name.contains("workday")) {
                dailyTimeRule.setTotalTime(workdayTotal);
            }
            if (name.contains("weekend")) {
                dailyTimeRule.setTotalTime(weekendTotal);
            }
            RulesDbHelper.getInstance().updateDailyRules(context,
                    dailyTimeRule, updateDailyTimeRuleFields);
        }
    }
}
