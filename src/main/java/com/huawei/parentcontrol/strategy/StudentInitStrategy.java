/*
 * Initialization for strategy type 3. Like the child setup, it loads or seeds rules, turns
 * app-limit status on and splits the days, but it marks fragments busy and binds the reader
 * services before any restriction is written. Install and content restrictions then follow
 * CommonUtils.isOptbEnabled, the browser restriction is set to 2, and super privacy mode is closed
 * if open. HDB status is not changed.
 */
package com.huawei.parentcontrol.strategy;

import android.content.Context;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.logic.hwreader.HwReaderInitLogic;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

import java.util.List;

class StudentInitStrategy extends InitStrategyBase implements InitStrategy {
    private static final String TAG = "com.huawei.parentcontrol.o.f";

    @Override
    public void init(Context context) {
        // 加载默认规则库
        List<DailyTimeRule> dailyRules = loadDailyTimeRules(context);
        // 初始化时，状态修改为开启。
        initHelperSettings(context, true);
        splitDaySections(context, dailyRules);
        FragmentUtils.setFragmentBusy(true);
        new HwReaderInitLogic(context).bindAllHwReaderServices();
        int optbSwitch = CommonUtils.isOptbEnabled() ? 1 : 0;
        ParentControlLogger.logInfo(TAG, "------init Student strategy start!------");
        resetLimitAppInstall(context, optbSwitch);
        applyRestrictionSettings(context, optbSwitch);
        BrowserUtils.setBrowserRestrictSwitchAndNotify(context, 2);
        if (CommonUtils.isSuperPrivacyModeOpen()) {
            CommonUtils.closeSuperPrivacyMode();
        }
        ParentControlLogger.logInfo(TAG, "------init Student strategy finish!------");
    }
}
