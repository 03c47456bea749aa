/*
 * Builds a full strategy snapshot for one child and device from local settings, ready for Gson to
 * write under the appLimit, availableDuration, blackUrls, sleepTimes, switch and whiteUrls keys.
 * The constructor only stores the ids, and every part stays null until initDefaultStrategy runs
 * its six private builders in turn. Each builder creates its part and stamps it with the child id,
 * the parent id and the device id through initStrategyHead. It then reads rules or settings
 * through helpers, using the application context from Environment. The ids carry no @Expose, so a
 * Gson that writes exposed fields only emits them inside each part.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.base.Environment;
import com.huawei.parentcontrol.data.BedTimeRule;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultStrategyInfo {
    /**
     * String values for the enable flags of the black and white URL lists.
     */
    private static String DISABLE_VALUE = "0";
    private static String ENABLE_VALUE = "1";
    private static final String TAG = "DefaultStrategyInfo";
    @SerializedName("appLimit")
    @Expose
    private AppLimitInfo mAppLimits;
    @SerializedName("availableDuration")
    @Expose
    private AvailableDurationsInfo mAvailableDurations;
    @SerializedName("blackUrls")
    @Expose
    private BlackUrlsInfo mBlackUrls;
    private String mChildUserId;
    private String mDeviceId;
    @SerializedName("sleepTimes")
    @Expose
    private SleepTimesInfo mSleepTimes;
    @SerializedName("switch")
    @Expose
    private SwitchStatusInfo mSwitch;
    @SerializedName("whiteUrls")
    @Expose
    private WhiteUrlsInfo mWhiteUrls;
    /**
     * Starts as "" and no code in this class changes it, so every part gets an empty parent id.
     */
    private String mParentUserId = "";

    /**
     * Call initDefaultStrategy before serializing, or every strategy part stays null.
     */
    public DefaultStrategyInfo(String childUserId, String deviceId) {
        this.mChildUserId = childUserId;
        this.mDeviceId = deviceId;
    }

    /**
     * Group limits and app time entries are assigned only when their lists are non-empty. An empty
     * source leaves that list unset on the AppLimitInfo instead of setting an empty one.
     */
    private void initAppLimits() {
        this.mAppLimits = new AppLimitInfo();
        this.mAppLimits.initStrategyHead(this.mChildUserId, this.mParentUserId, this.mDeviceId);
        List<AppLimitInfo.Group> buildAllGroupLimits = GroupInfoProviderHelper.buildAllGroupLimits(Environment.getAppContext());
        if (!buildAllGroupLimits.isEmpty()) {
            this.mAppLimits.setGroupList(buildAllGroupLimits);
        }
        List<AppLimitInfo.AppTimeJson> appTimeJsonList = AppTimeProviderHelper.getAppTimeJsonList(Environment.getAppContext());
        if (!appTimeJsonList.isEmpty()) {
            this.mAppLimits.setAppTimeList(appTimeJsonList);
        }
        LogUtils.logDebug(TAG, "initAppLimits");
    }

    private void initAvailableDurations() {
        this.mAvailableDurations = new AvailableDurationsInfo();
        this.mAvailableDurations.initStrategyHead(this.mChildUserId, this.mParentUserId, this.mDeviceId);
        // The returned instance is discarded. The rules come from the static getDailyRules call
        // below.
        RulesDbHelper.getInstance();
        ArrayList<DailyTimeRule> dailyRules = RulesDbHelper.getDailyRules(Environment.getAppContext());
        // An empty rule list is only logged. The loop then builds an empty duration list, which is
        // still set.
        if (dailyRules.size() == 0) {
            LogUtils.logError(TAG, "initAvailableDurations -> empty DailyTimeRule");
        }
        List<AvailableDurationsInfo.Duration> arrayList = new ArrayList<>(0);
        int size = dailyRules.size();
        // Adds one Duration per DailyTimeRule, in the order the helper returns them.
        for (int i = 0; i < size; i++) {
            arrayList.add(new AvailableDurationsInfo.Duration(dailyRules.get(i)));
        }
        this.mAvailableDurations.setDurations(arrayList);
        LogUtils.logDebug(TAG, "initAvailableDurations -> " + this.mAvailableDurations.toString());
    }

    private void initBlackUrls() {
        this.mBlackUrls = new BlackUrlsInfo();
        this.mBlackUrls.initStrategyHead(this.mChildUserId, this.mParentUserId, this.mDeviceId);
        List<String> blackDomains = BrowserUtils.getBlackDomains(Environment.getAppContext());
        this.mBlackUrls.setBlackUrlList(blackDomains);
        // The browser restrict switch decides which list is active. A value of 1 enables the black
        // list here, 2 enables the white list in initWhiteUrls, and any other value leaves both at
        // "0", so they are never both "1".
        this.mBlackUrls.setEnable(BrowserUtils.getBrowserRestrictSwitch(Environment.getAppContext()) == 1 ? ENABLE_VALUE : DISABLE_VALUE);
        LogUtils.logDebug(TAG, "initBlackUrls");
    }

    private void initSleepTimes() {
        this.mSleepTimes = new SleepTimesInfo();
        this.mSleepTimes.initStrategyHead(this.mChildUserId, this.mParentUserId, this.mDeviceId);
        List<DeactivationTimeRule> rules = DeactivationTimeHelper.getRules(Environment.getAppContext());
        // An empty list is only logged, and the resulting empty time list is still set.
        if (rules.size() == 0) {
            LogUtils.logError(TAG, "initSleepTimes -> null DeactivationTimeRule");
        }
        // The single BedTimeRule is paired with every deactivation rule. For example, three rules
        // give three StartEndTime entries, each built with the same bed time rule.
        BedTimeRule queryBedTimeRule = BedtimeProviderHelper.queryBedTimeRule(Environment.getAppContext());
        List<SleepTimesInfo.StartEndTime> arrayList = new ArrayList<>(0);
        int size = rules.size();
        for (int i = 0; i < size; i++) {
            arrayList.add(new SleepTimesInfo.StartEndTime(rules.get(i), queryBedTimeRule));
        }
        this.mSleepTimes.setTimeList(arrayList);
        LogUtils.logDebug(TAG, "initSleepTimes -> " + this.mSleepTimes.toString());
    }

    private void initSwitchInfo() {
        this.mSwitch = new SwitchStatusInfo();
        this.mSwitch.initStrategyHead(this.mChildUserId, this.mParentUserId, this.mDeviceId);
        // Content is "off" only when the app install setting reads 0, and "on" for any other
        // value, including negatives.
        this.mSwitch.setContent(ContentRatingUtils.getAppInstallSettings(Environment.getAppContext()) == 0 ? "off" : "on");
        LogUtils.logDebug(TAG, "initSwitchInfo -> " + this.mSwitch.toString());
    }

    private void initWhiteUrls() {
        this.mWhiteUrls = new WhiteUrlsInfo();
        this.mWhiteUrls.initStrategyHead(this.mChildUserId, this.mParentUserId, this.mDeviceId);
        List<String> whiteDomains = BrowserUtils.getWhiteDomains(Environment.getAppContext());
        this.mWhiteUrls.setWhiteUrlList(whiteDomains);
        this.mWhiteUrls.setEnable(BrowserUtils.getBrowserRestrictSwitch(Environment.getAppContext()) == 2 ? ENABLE_VALUE : DISABLE_VALUE);
        LogUtils.logDebug(TAG, "initWhiteUrls");
    }

    /**
     * Each call rebuilds every part from the current settings and replaces whatever the fields
     * held before.
     */
    public void initDefaultStrategy() {
        LogUtils.logDebug(TAG, "initDefaultStrategy -> begin");
        initAvailableDurations();
        initSleepTimes();
        initAppLimits();
        initBlackUrls();
        initWhiteUrls();
        initSwitchInfo();
    }

    @Override
    public String toString() {
        // Prints each part through its own toString. Parts not yet built print as null.
        return "availableDurations:" + this.mAvailableDurations + ", sleepTimes:" + this.mSleepTimes + ", appLimits:" + this.mAppLimits + ", blackUrls:" + this.mBlackUrls + ", whiteUrls:" + this.mWhiteUrls + ", switch:" + this.mSwitch;
    }
}
