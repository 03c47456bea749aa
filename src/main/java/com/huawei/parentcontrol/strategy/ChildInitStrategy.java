/*
 * Initialization for strategy type 1. It loads or seeds the daily rules, turns app-limit status
 * on, and splits the two rules into five days and two days. Install and content restrictions are
 * then set from CommonUtils.isOptbEnabled (1 when enabled, 0 otherwise), and the browser
 * restriction is set to 1. Finally it marks fragments busy, binds the reader services, updates the
 * HDB status and closes super privacy mode if it is open.
 */
package com.huawei.parentcontrol.strategy;

import android.content.Context;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.logic.hwreader.HwReaderInitLogic;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.HdbSettingsUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

import java.util.List;

class ChildInitStrategy extends InitStrategyBase implements InitStrategy {
    @Override
    public void init(Context context) {
        ParentControlLogger.logDebug("ChildInitStrategy", "doInit -> init start");
        List<DailyTimeRule> dailyRules = loadDailyTimeRules(context);
        // 初始化时，状态修改为开启。
        initHelperSettings(context, true);
        splitDaySections(context, dailyRules);
        int optbSwitch = CommonUtils.isOptbEnabled() ? 1 : 0;
        resetLimitAppInstall(context, optbSwitch);
        applyRestrictionSettings(context, optbSwitch);
        BrowserUtils.setBrowserRestrictSwitchAndNotify(context, 1);
        FragmentUtils.setFragmentBusy(true);
        new HwReaderInitLogic(context).bindAllHwReaderServices();

        HdbSettingsUtils.setHdbStatus(context);

        if (CommonUtils.isSuperPrivacyModeOpen()) {
            CommonUtils.closeSuperPrivacyMode();
        }
    }
}
