/*
 * Applies or removes parent-control strategies pushed from the cloud for one user and student
 * pair, writing them through local database helpers. applyStrategy and deleteStrategy route by the
 * strategy type string to one handler per type, holding a lock on the ControlItem for that type
 * while the handler runs. An apply handler parses the JSON content, clears the stored rows for its
 * type, inserts the new ones, then records the cloud version and resets the load-cache entry to 0
 * through the shared StrategyRequestClient. Delete handlers only clear stored rows and leave the
 * version cache untouched.
 */
package app.strategy;

import android.content.Context;
import android.text.TextUtils;

import app.strategy.request.StrategyRequestClient;
import app.usage.chart.ControlItem;
import app.usage.chart.WebListUtils;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.NewSwitchStatusInfo;
import com.huawei.parentcontrol.data.WebUrlsInfo;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.gsonstructure.AvailableDurationsInfo;
import com.huawei.parentcontrol.data.gsonstructure.SleepTimesInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentRatingTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentBedTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDailyTimeRuleDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeactivationTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentGroupInfoDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentRatingDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.remoteguard.pdu.AvailableDurationsPdu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 加载数据
 */
public class StrategyLoader {
    /**
     * Passed to the inserts that need a Context; applyAppLimitInfo returns false without touching
     * the database when it is null.
     */
    private Context context;

    /**
     * Owning user id; together with studentId it scopes the duration, URL, sleep-time and rating
     * rows written here.
     */
    private String userId;

    /**
     * Keys every version-cache and load-cache entry, and is the only key for app-limit group and
     * app-time data.
     */
    private String studentId;

    /**
     * Singleton client that holds, per student and strategy type, the last applied cloud version
     * and the load-cache value.
     */
    private StrategyRequestClient versionStore;

    public StrategyLoader(String userId, String studentId, Context context) {
        this.userId = userId;
        this.studentId = studentId;
        this.context = context;
        versionStore = StrategyRequestClient.getInstance();
    }

    /**
     * 使用动态变更策略
     *
     * @param data 策略
     */
    public void applyStrategy(StrategyCloudInfo data) {
        if (data == null) {
            ParentControlLogger.logWarn("StrategyLoadHelper", "applyStrategy -> null parameter");
            return;
        }
        // An empty type is rejected here, so applyByType always gets a non-empty key; unknown
        // non-empty types fall to its default branch and change nothing.
        String strategyType = data.getStrategyType();
        if (TextUtils.isEmpty(strategyType)) {
            ParentControlLogger.logError("StrategyLoadHelper", "applyStrategy -> empty strategyType");
            return;
        }

        ParentControlLogger.logInfo("StrategyLoadHelper", "applyStrategy begin -> strategyType:" + strategyType);
        applyByType(strategyType, data);
        ParentControlLogger.logInfo("StrategyLoadHelper", "applyStrategy end -> strategyType:" + strategyType);
    }

    /**
     * Locks on whatever ControlItem.fromKey returns for the type, the same lock deleteByType
     * takes, so an apply and a delete of one type don't interleave when fromKey yields one object
     * per key. The switch matches the raw string, so only the six listed keys do any work.
     */
    private void applyByType(String strategyType, StrategyCloudInfo data) {
        ControlItem item = ControlItem.fromKey(strategyType);
        synchronized (item) {
            switch (strategyType) {
                case "availableDuration":
                    applyAvailableDuration(data);
                    break;
                case "blackUrls":
                    applyBlackUrls(data);
                    break;
                case "whiteUrls":
                    applyWhiteUrls(data);
                    break;
                case "appLimit":
                    applyAppLimit(data);
                    break;
                case "sleepTimes":
                    applySleepTimes(data);
                    break;
                case "switch":
                    applySwitchStatus(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the daily usage-time rules. A version equal to the cached one is skipped, so a
     * repeated push costs no database work: cached "12" and incoming "12" returns at once, while
     * "13" goes on. Parsing happens before the delete, so content that parses to null leaves the
     * old rules in place.
     */
    private void applyAvailableDuration(StrategyCloudInfo data) {
        if (data == null) {
            return;
        }
        String version = data.getCloudVersion();
        if (TextUtils.isEmpty(version)
                || version.equals(versionStore.getVersionCache(studentId, "availableDuration"))) {
            ParentControlLogger.logError("StrategyLoadHelper", "applyAvailableDuration -> same or empty version");
            return;
        }

        ParentControlLogger.logInfo("StrategyLoadHelper", "applyAvailableDuration ->" + data.getContent());
        AvailableDurationsPdu availableDurationsPdu = GsonUtil.gsonToBean(data.getContent(), AvailableDurationsPdu.class);
        if (availableDurationsPdu == null) {
            ParentControlLogger.logError("StrategyLoadHelper", "mOnGetStrategy -> AvailableDurationsInfo null");
            return;
        }

        // 先清空旧数据
        ParentDailyTimeRuleDbHelper.getInstance().deleteRuleTimeByUid(userId, studentId);
        // A null or empty durations list still counts as applied: the rules deleted above stay
        // gone and the version below is saved.
        List<AvailableDurationsInfo.Duration> availableDurations = availableDurationsPdu.getDurations();
        if (availableDurations != null && !availableDurations.isEmpty()) {
            for (AvailableDurationsInfo.Duration duration : availableDurations) {
                DailyTimeRule dailyTimeRule = new DailyTimeRule(duration.getRuleName(), duration.getDuration(), duration.getDays());
                ParentDailyTimeRuleDbHelper.getInstance().insertRuleTime(context, dailyTimeRule, userId, studentId);
            }
        }

        // 保存版本和删除标记
        versionStore.saveVersionCache(studentId, "availableDuration", version);
        // Version and load-cache entry are written only after all rows are in, so an exception
        // above leaves the previous version cached and the same push is not skipped next time.
        versionStore.saveStrategyLoadCache(studentId, "availableDuration", 0);
    }

    /**
     * Replaces the URL list stored under list code "1". There is no same-version check, so every
     * push with a non-empty version rewrites the list. The delete runs before parsing, so content
     * that parses to null or carries no URL list leaves the list empty yet still saves the
     * version.
     */
    private void applyBlackUrls(StrategyCloudInfo data) {
        String version = data.getCloudVersion();
        if (TextUtils.isEmpty(version)) {
            ParentControlLogger.logError("StrategyLoadHelper", "applyBlackUrls -> empty version");
            return;
        }

        // 先清空旧数据
        WebListUtils.deleteAllWeb(userId, studentId, "1");
        WebUrlsInfo webUrlsInfo = GsonUtil.gsonToBean(data.getContent(), WebUrlsInfo.class);
        if (webUrlsInfo != null) {
            List<String> list = webUrlsInfo.getWebUrlList();
            if (list != null) {
                // The HashSet drops duplicate URLs before insertion: ["a", "a", "b"] inserts two
                // entries.
                HashSet<String> urlSet = new HashSet<String>(list);
                WebListUtils.insertWebList(userId, studentId, urlSet, "1");
            }
        }
        // 更新版本
        versionStore.saveVersionCache(studentId, "blackUrls", version);
        versionStore.saveStrategyLoadCache(studentId, "blackUrls", 0);
    }

    /**
     * Same flow as applyBlackUrls, but under list code "2" and with its own version key
     * "whiteUrls".
     */
    private void applyWhiteUrls(StrategyCloudInfo data) {
        String version = data.getCloudVersion();
        if (TextUtils.isEmpty(version)) {
            ParentControlLogger.logError("StrategyLoadHelper", "applyWhiteUrls -> empty version");
            return;
        }

        // 先清空旧数据
        WebListUtils.deleteAllWeb(userId, studentId, "2");
        WebUrlsInfo webUrlsInfo = GsonUtil.gsonToBean(data.getContent(), WebUrlsInfo.class);
        if (webUrlsInfo != null) {
            List<String> list = webUrlsInfo.getWebUrlList();
            if (list != null) {
                HashSet<String> urlSet = new HashSet<String>(list);
                WebListUtils.insertWebList(userId, studentId, urlSet, "2");
            }
        }
        // 更新版本
        versionStore.saveVersionCache(studentId, "whiteUrls", version);
        versionStore.saveStrategyLoadCache(studentId, "whiteUrls", 0);
    }

    /**
     * Replaces app-limit groups and per-app times. Same or empty versions are skipped, as for
     * availableDuration, and content that parses to null returns before anything is cleared.
     */
    private void applyAppLimit(StrategyCloudInfo data) {
        String version = data.getCloudVersion();
        if (TextUtils.isEmpty(version)
                || version.equals(versionStore.getVersionCache(studentId, "appLimit"))) {
            ParentControlLogger.logInfo("StrategyLoadHelper", "applyAppLimit -> same version");
            return;
        }

        AppLimitInfo appLimitInfo = GsonUtil.gsonToBean(data.getContent(), AppLimitInfo.class);
        if (appLimitInfo == null) {
            ParentControlLogger.logWarn("StrategyLoadHelper", "applyAppLimit -> get invalid app limit info");
            return;
        }

        // The version is saved only when applyAppLimitInfo returns true; a null context makes it
        // return false, so nothing is cached and a later push of the same version is applied
        // again.
        if (applyAppLimitInfo(context, appLimitInfo)) {
            versionStore.saveVersionCache(studentId, "appLimit", version);
            versionStore.saveStrategyLoadCache(studentId, "appLimit", 0);
        }
    }

    /**
     * Clears all groups for the student and resets every app time to its default, then saves each
     * group and each app-time entry in list order. Null or empty lists are allowed and leave the
     * cleared state.
     */
    private boolean applyAppLimitInfo(Context context, AppLimitInfo appLimitInfo) {
        // 参数入参检查
        if (context == null || appLimitInfo == null) {
            ParentControlLogger.logWarn("StrategyLoadHelper", "applyAppLimit -> get invalid app limit info or context");
            return false;
        }

        ParentControlLogger.logInfo("StrategyLoadHelper", "applyAppLimit -> start apply");
        // 先清空旧数据
        ParentGroupInfoDbHelper.getInstance().clearAllData(studentId);
        // Clearing groups and resetting app times here matches deleteAppLimit, so an apply is a
        // full replacement, not a merge.
        ParentAppTimeDbHelper.getInstance().updateAllAppTimeToDefault(studentId);

        List<AppLimitInfo.Group> groupList = appLimitInfo.getGroupList();
        List<AppLimitInfo.AppTimeJson> appTimeList = appLimitInfo.getAppTimeList();

        if (groupList != null && !groupList.isEmpty()) {
            for (AppLimitInfo.Group group : groupList) {
                ParentGroupInfoDbHelper.getInstance().saveGroupToDb(context, group, studentId);
            }
        }

        if (appTimeList != null && !appTimeList.isEmpty()) {
            for (AppLimitInfo.AppTimeJson app : appTimeList) {
                ParentAppTimeDbHelper.getInstance().saveAppTimeJsonToDb(app, studentId);
            }
        }
        return true;
    }

    /**
     * Replaces the sleep-time deactivation rules and the bedtime status flags. The cached version
     * is read through StrategyRequestClient.getInstance(), and an empty or identical version is
     * skipped.
     */
    private void applySleepTimes(StrategyCloudInfo data) {
        String version = data.getCloudVersion();
        String currentVersion = StrategyRequestClient.getInstance().getVersionCache(studentId,
                "sleepTimes");
        if (TextUtils.isEmpty(version) || version.equals(currentVersion)) {
            ParentControlLogger.logError("StrategyLoadHelper", "applySleepTimes -> same or empty version");
            return;
        }
        try {
            // Numeric versions older than the cached one are dropped: incoming "5" with cached "7"
            // returns here, "9" goes on. If either string is not a long, including a null cached
            // value, parseLong throws NumberFormatException, which is only logged, and the
            // strategy is applied anyway.
            if (Long.parseLong(version) < Long.parseLong(currentVersion)) {
                ParentControlLogger.logError("StrategyLoadHelper", "applySleepTimes -> not latest version.");
                return;
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn("StrategyLoadHelper", "applySleepTimes -> numberFormatException");
        }

        String content = data.getContent();
        SleepTimesInfo sleepTimesInfo = GsonUtil.gsonToBean(content, SleepTimesInfo.class);
        if (sleepTimesInfo == null) {
            ParentControlLogger.logError("StrategyLoadHelper", "applySleepTimes -> sleepTimesInfo is null");
            return;
        }
        ParentControlLogger.logInfo("StrategyLoadHelper", "mOnGetStrategy -> onResponse: sleepTimesInfo: " + sleepTimesInfo.toString());
        List<SleepTimesInfo.StartEndTime> deactivationTimeRules = sleepTimesInfo.getTimeList();
        ParentDeactivationTimeDbHelper timeDbHelper = ParentDeactivationTimeDbHelper.getInstance();
        // All stored rules for the pair are deleted before inserting, so a null or empty timeList
        // leaves none, which is only logged.
        timeDbHelper.deleteRuleByUid(userId, studentId);
        if (deactivationTimeRules != null && !deactivationTimeRules.isEmpty()) {
            for (SleepTimesInfo.StartEndTime deactivationTimeRule : deactivationTimeRules) {
                // Null entries are skipped, so one bad element doesn't stop the rest from being
                // stored.
                if (deactivationTimeRule == null) {
                    continue;
                }
                timeDbHelper.insertRule(userId, studentId,
                        new DeactivationTimeRule(deactivationTimeRule.getStart(), deactivationTimeRule.getEnd(),
                                deactivationTimeRule.getDays()));
            }
        } else {
            ParentControlLogger.logError("StrategyLoadHelper", "applySleepTimes get empty timeList");
        }

        ParentBedTimeDbHelper bedTimeDbHelper = ParentBedTimeDbHelper.getInstance();

        // 仅取第一个时间段的状态
        if (deactivationTimeRules != null && deactivationTimeRules.size() != 0
                && deactivationTimeRules.get(0) != null) {
            // Only the first time range's saturation and limit statuses reach the bedtime table:
            // for a list [A, B] only A's values are written. initBedtimeTable is called before
            // both updates. When the list is empty or starts with null, the bedtime table is left
            // as it was.
            bedTimeDbHelper.initBedtimeTable(studentId, userId);
            int timeSwitchStatus = deactivationTimeRules.get(0).getSatStatus();
            bedTimeDbHelper.updateSaturationStatus(studentId, timeSwitchStatus);
            int applyStatus = deactivationTimeRules.get(0).getLimitStatus();
            bedTimeDbHelper.updateApplimitStatus(studentId, applyStatus);
        }

        // 更新版本
        versionStore.saveVersionCache(studentId, "sleepTimes", version);
        versionStore.saveStrategyLoadCache(studentId, "sleepTimes", 0);
    }

    /**
     * Stores the rating switch settings as one ParentRatingTable for the student and user via
     * insertOrUpdate. Only an empty version is rejected, so a repeated version is written again;
     * content that parses to null returns without saving the version.
     */
    private void applySwitchStatus(StrategyCloudInfo data) {
        String version = data.getCloudVersion();
        if (TextUtils.isEmpty(version)) {
            ParentControlLogger.logInfo("StrategyLoadHelper", "applySwitchStatus-> empty version");
            return;
        }

        NewSwitchStatusInfo switchInfo = GsonUtil.gsonToBean(data.getContent(), NewSwitchStatusInfo.class);
        if (switchInfo == null) {
            ParentControlLogger.logInfo("StrategyLoadHelper", "applySwitchStatus get empty switch");
            return;
        }

        ParentRatingDbHelper.getInstance().insertOrUpdate(new ParentRatingTable(studentId, userId, switchInfo));
        // 更新版本
        versionStore.saveVersionCache(studentId, "switch", version);
        versionStore.saveStrategyLoadCache(studentId, "switch", 0);
    }

    /**
     * 使用动态删除策略
     *
     * @param strategyType 策略类型
     */
    public void deleteStrategy(String strategyType) {
        // Unlike applyStrategy there is no content or version to check; the type string alone
        // selects what to clear.
        if (TextUtils.isEmpty(strategyType)) {
            ParentControlLogger.logError("StrategyLoadHelper", "deleteStrategy -> empty strategyType");
            return;
        }

        ParentControlLogger.logInfo("StrategyLoadHelper", "deleteStrategy begin -> strategyType:" + strategyType);
        deleteByType(strategyType);
        ParentControlLogger.logInfo("StrategyLoadHelper", "deleteStrategy end -> strategyType:" + strategyType);
    }

    /**
     * Same per-type lock and key set as applyByType, so a delete waits for an apply of that type
     * already in progress when fromKey yields the same object.
     */
    private void deleteByType(String strategyType) {
        ControlItem item = ControlItem.fromKey(strategyType);
        synchronized (item) {
            switch (strategyType) {
                case "availableDuration":
                    deleteAvailableDuration();
                    break;
                case "blackUrls":
                    deleteBlackUrls();
                    break;
                case "whiteUrls":
                    deleteWhiteUrls();
                    break;
                case "appLimit":
                    deleteAppLimit();
                    break;
                case "sleepTimes":
                    deleteSleepTimes();
                    break;
                case "switch":
                    deleteSwitchStatus();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The cached version for availableDuration is kept, so if the same version is pushed again
     * later, applyAvailableDuration skips it and the rules stay cleared.
     */
    private void deleteAvailableDuration() {
        ParentControlLogger.logInfo("StrategyLoadHelper", "deleteAvailableDuration -> start delete availableDuration strategy.");
        // 清除使用时长策略
        ParentDailyTimeRuleDbHelper.getInstance().deleteRuleTimeByUid(userId, studentId);
    }

    /**
     * List code "1" is the one applyBlackUrls writes.
     */
    private void deleteBlackUrls() {
        ParentControlLogger.logInfo("StrategyLoadHelper", "deleteBlackUrls -> start delete BlackUrls strategy.");
        // 清空网站黑名单
        WebListUtils.deleteAllWeb(userId, studentId, "1");
    }

    /**
     * List code "2" is the one applyWhiteUrls writes.
     */
    private void deleteWhiteUrls() {
        ParentControlLogger.logInfo("StrategyLoadHelper", "deleteWhiteUrls -> start delete whiteUrls strategy.");
        // 清空网站白名单
        WebListUtils.deleteAllWeb(userId, studentId, "2");
    }

    /**
     * Runs the same clearing steps as applyAppLimitInfo without writing new data.
     */
    private void deleteAppLimit() {
        ParentControlLogger.logInfo("StrategyLoadHelper", "deleteAppLimit -> start delete appLimit strategy.");
        // 清空应用时限策略
        ParentGroupInfoDbHelper.getInstance().clearAllData(studentId);
        ParentAppTimeDbHelper.getInstance().updateAllAppTimeToDefault(studentId);
    }

    /**
     * Removes deactivation rules only; the bedtime status flags set by applySleepTimes are not
     * reset here.
     */
    private void deleteSleepTimes() {
        ParentControlLogger.logInfo("StrategyLoadHelper", "deleteSleepTimes -> start delete sleepTimes strategy.");
        ParentDeactivationTimeDbHelper.getInstance().deleteRuleByUid(userId, studentId);
    }

    /**
     * Clears by student id alone, while applySwitchStatus writes rows built from both student and
     * user id.
     */
    private void deleteSwitchStatus() {
        ParentControlLogger.logInfo("StrategyLoadHelper", "deleteSwitchStatus -> start delete switchStatus strategy.");
        ParentRatingDbHelper.getInstance().clearDataByStudentId(studentId);
    }
}
