/*
 * Initialization for types 0 and 2. It seeds rules if needed, writes 360 as the workday and
 * weekend total time, resets bedtime without touching app-limit status, splits the days five and
 * two, and resets install limits with switch 0.
 */
package com.huawei.parentcontrol.strategy;

import android.content.Context;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.List;

class ParentInitStrategy extends InitStrategyBase implements InitStrategy {
    @Override
    public void init(Context context) {
        ParentControlLogger.logDebug("ParentInitStrategy", "doInit -> init start");
        List<DailyTimeRule> dailyRules = loadDailyTimeRules(context);
        setTotalTimes(context, dailyRules, 360,
                360);
        initHelperSettings(context, false);
        splitDaySections(context, dailyRules);
        resetLimitAppInstall(context, 0);
    }
}
