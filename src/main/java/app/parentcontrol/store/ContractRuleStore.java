/*
 * Routes each RuleStore operation to the ContractManager singleton rather than to the database
 * helpers, so rules, groups and app data are read from and written to whatever ContractManager
 * holds. A null rule or group argument is logged under the "IsFromContractState" tag and the call
 * returns without touching the manager. Available-time rules pass through prepareDailyTimeRule
 * before they are added, and every update is a removal of the old rule followed by an addition of
 * the new one. bulkInsertApps is the only path that uses the database: it seeds ContractManager's
 * app list from stored rows and then calls syncContract.
 */
package app.parentcontrol.store;

import android.content.Context;
import android.text.TextUtils;

import c.d.j.strategy.ContractManager;

import com.huawei.parentcontrol.applist.load.AppListTask;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.remoteguard.data.AppListInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppListTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentGroupInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 契约化规则存储类
 */
public class ContractRuleStore implements RuleStore {

    // 保存可用时间规则
    @Override
    public void saveAvailableTime(Context context, String userId, String deviceId, DailyTimeRule rule) {
        if (rule == null) {
            ParentControlLogger.logWarn("IsFromContractState", "saveAvailableTime param is null");
            return;
        }
        // prepareDailyTimeRule runs before addDailyTimeRule, so the manager receives the rule
        // already prepared; updateAvailableTime keeps the same order for its new rule.
        ContractManager.getInstance().prepareDailyTimeRule(rule);
        ContractManager.getInstance().addDailyTimeRule(rule);
    }

    // 删除可用时间规则
    @Override
    public void removeAvailableTime(String userId, String deviceId, DailyTimeRule rule) {
        if (rule == null) {
            ParentControlLogger.logWarn("IsFromContractState", "removeAvailableTime param is null");
            return;
        }
        ContractManager.getInstance().removeDailyTimeRule(rule);
    }

    // 更新可用时间规则
    @Override
    public void updateAvailableTime(Context context, String userId, String deviceId, DailyTimeRule oldRule,
        DailyTimeRule newRule) {
        // Both rules are required because the update is done as two separate steps, remove then
        // add; with either side null only half of the change could be applied, so the whole call
        // is dropped instead.
        if (newRule == null || oldRule == null) {
            ParentControlLogger.logWarn("IsFromContractState", "updateAvailableTime param is null");
            return;
        }
        ContractManager.getInstance().prepareDailyTimeRule(newRule);
        // The old rule is removed before the new one is added, so the manager never holds both
        // versions at once, even briefly.
        ContractManager.getInstance().removeDailyTimeRule(oldRule);
        ContractManager.getInstance().addDailyTimeRule(newRule);
    }

    // 保存停用时间规则
    @Override
    public void saveDeactivationTime(String studentId, String deviceId, DeactivationTimeRule rule) {
        if (rule == null) {
            ParentControlLogger.logWarn("IsFromContractState", "saveDeactivationTime param is null");
            return;
        }

        // Unlike available-time rules, deactivation rules go to the manager without any prepare
        // step.
        ContractManager.getInstance().addDeactivationTimeRule(rule);
    }

    // 删除停用时间规则
    @Override
    public void removeDeactivationTime(DeactivationTimeRule rule) {
        if (rule == null) {
            ParentControlLogger.logWarn("IsFromContractState", "removeDeactivationTime param is null");
            return;
        }
        ContractManager.getInstance().removeDeactivationTimeRule(rule);
    }

    // 更新停用时间规则
    @Override
    public void updateDeactivationTime(String studentId, String deviceId, DeactivationTimeRule oldRule,
        DeactivationTimeRule newRule) {
        // As with available-time updates, both rules must be present because the change is a
        // removal followed by an addition.
        if (oldRule == null || newRule == null) {
            ParentControlLogger.logWarn("IsFromContractState", "removeDeactivationTime param is null");
            return;
        }
        // The order is again remove old, then add new, with no prepare call for deactivation
        // rules.
        ContractManager.getInstance().removeDeactivationTimeRule(oldRule);
        ContractManager.getInstance().addDeactivationTimeRule(newRule);
    }

    // 获取停用时间规则列表
    @Override
    public List<DeactivationTimeRule> getDeactivationTimeList(String studentId) {
        // The list is whatever ContractManager currently holds for deactivation rules.
        return ContractManager.getInstance().getDeactivationTimeRules();
    }

    // 分组规则获取列表
    @Override
    public List<ParentGroupInfo> getGroupInfoList(Context context, String studentId) {
        return ContractManager.getInstance().getGroupInfoList();
    }

    // 分组规则移除组
    @Override
    public void removeGroupInfo(Context context, int groupId, String studentId) {
        ContractManager.getInstance().removeGroupInfo(groupId);
    }

    // 分组规则更新组列表
    @Override
    public void updateGroupInfoList(Context context, ParentGroupInfo parentGroupInfo, String studentId) {
        if (parentGroupInfo == null) {
            ParentControlLogger.logWarn("IsFromContractState", "updateGroupInfoList param is null");
            return;
        }

        // The whole ParentGroupInfo is handed to the manager as one update rather than field by
        // field.
        ContractManager.getInstance().updateGroupInfo(parentGroupInfo);
    }

    // 更新组名
    @Override
    public void updateGroupName(Context context, int groupId, String studentId, String groupName) {
        ContractManager.getInstance().updateGroupName(groupId, studentId);
    }

    // 获取应用列表
    @Override
    public List<AppInfo> getInstalledAppInfos(AppListTask.LoadResult loadResult) {
        // The installed list comes from ContractManager, not from the loaded result that the
        // database store returns.
        return ContractManager.getInstance().getInstalledAppInfoList();
    }

    @Override
    public List<AppInfo> getAppInfos(AppListTask.LoadResult loadResult) {
        // The full app info list is likewise read from ContractManager; getInstalledAppInfos reads
        // a separate installed-app list from it.
        return ContractManager.getInstance().getAppInfoList();
    }

    // 获取应用列表表项
    @Override
    public List<ParentAppListTable> getParentAppListTableList(String studentId) {
        return ContractManager.getInstance().getParentAppList();
    }

    // 批量保存应用
    @Override
    public void bulkInsertApps(String studentId, List<AppListInfo> appsList) {
        // An empty app list or an empty studentId (null or zero-length, as TextUtils.isEmpty
        // checks) stops the call before any database or manager access.
        if (CollectionUtils.isEmpty(appsList) || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn("IsFromContractState", "bulkInsertApps param is null");
            return;
        }
        List<ParentAppListTable> contractParentAppList = ContractManager.getInstance().getParentAppList();
        // Apps are written only while ContractManager has no app list yet; once it holds one, this
        // method does nothing, so later bulk inserts never replace or extend the contract list.
        if (CollectionUtils.isEmpty(contractParentAppList)) {
            ParentAppListDbHelper.getInstance().bulkInsertApps(studentId, appsList);
            // Reading the student's rows back after the insert gives ContractManager the list as
            // stored, including rows for that student that were already in the table.
            List<ParentAppListTable> dbParentAppList = ParentAppListDbHelper.getInstance().queryByStudentId(studentId);
            ContractManager.getInstance().setAppList(dbParentAppList);
            // syncContract runs last so that it works on the app list just set.
            ContractManager.getInstance().syncContract();
        }
    }

    // 查询应用的类型列表
    @Override
    public Map<String, Integer> queryAppsTypes(String studentId) {
        return ContractManager.getInstance().getAppsTypes();
    }

    // 保存已更改的应用时间
    @Override
    public void updateAppTime(ParentAppTimeTable appTime, String studentId) {
        if (appTime == null) {
            ParentControlLogger.logWarn("IsFromContractState", "updateAppTime param is null");
            return;
        }
        ContractManager.getInstance().updateAppTime(appTime);
    }

    // 查询分组内的所有应用
    @Override
    public Map<String, Integer> queryAllAppInGroup(String studentId) {
        return ContractManager.getInstance().getAllAppInGroup();
    }

    // 查询元服务列表
    @Override
    public Set<String> queryMetaServiceList(String studentId) {
        return ContractManager.getInstance().getMetaServiceList();
    }

    // 获取所有应用分组映射
    @Override
    public Map<String, GroupInfo> getAllAppGroupMap(Context context, String studentId) {
        return ContractManager.getInstance().getAllAppGroupMap();
    }

    // 查询契约化应用时间实体
    @Override
    public ParentAppTimeTable queryAppTimeByPackageName(String packageName, String studentId) {
        // The app time entry is looked up in ContractManager by packageName.
        return ContractManager.getInstance().getAppTime(packageName);
    }
}
