/*
 * Implements RuleStore on the local database helpers, each a singleton taken through
 * getInstance(), with records keyed by user or student ID and device ID. Each method first checks
 * the arguments it needs: writes with a missing argument log a warning under
 * "NotFromContractState" and return, and reads return null, so callers must handle null results.
 * Updates hand only the new rule and the IDs to the helper, and deactivation rules are deleted by
 * their own ID. The app info lists are not read from the database at all; they are taken from the
 * AppListTask.LoadResult the caller passes in.
 */
package app.parentcontrol.store;

import android.content.Context;
import android.text.TextUtils;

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
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDailyTimeRuleDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeactivationTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentGroupInfoDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库规则存储
 */
public class DbRuleStore implements RuleStore {

    // 保存可用时间规则
    @Override
    public void saveAvailableTime(Context context, String userId, String deviceId, DailyTimeRule rule) {
        // All four arguments must be non-null; context is passed on to the insert helper along
        // with the rule and both IDs.
        if (context == null || userId == null || deviceId == null || rule == null) {
            ParentControlLogger.logWarn("NotFromContractState", "savaAvailableTime param is null");
            return;
        }
        ParentDailyTimeRuleDbHelper.getInstance().insertRuleTime(context, rule, userId, deviceId);
    }

    // 删除可用时间规则
    @Override
    public void removeAvailableTime(String userId, String deviceId, DailyTimeRule rule) {
        if (userId == null || deviceId == null || rule == null) {
            ParentControlLogger.logWarn("NotFromContractState", "removeAvailableTime param is null");
            return;
        }
        // The delete identifies the rule by user ID, device ID and the rule object together.
        ParentDailyTimeRuleDbHelper.getInstance().deleteRuleTime(userId, deviceId, rule);
    }

    // 从数据库中更新可用时间规则
    @Override
    public void updateAvailableTime(Context context, String userId, String deviceId, DailyTimeRule oldRule,
        DailyTimeRule newRule) {
        // oldRule is not part of the check because it is not passed on: updateRulesTime receives
        // only newRule together with the context and IDs.
        if (context == null || userId == null || deviceId == null || newRule == null) {
            ParentControlLogger.logWarn("NotFromContractState", "updateAvailableTime param is null");
            return;
        }
        ParentDailyTimeRuleDbHelper.getInstance().updateRulesTime(context, userId, deviceId, newRule);
    }

    // 保存停用时间规则
    @Override
    public void saveDeactivationTime(String studentId, String deviceId, DeactivationTimeRule rule) {
        if (studentId == null || deviceId == null || rule == null) {
            ParentControlLogger.logWarn("NotFromContractState", "saveDeactivationTime param is null");
            return;
        }
        // The rule is stored under the given student and device IDs, so later reads by studentId
        // find it.
        ParentDeactivationTimeDbHelper.getInstance().insertRule(studentId, deviceId, rule);
    }

    // 删除停用时间规则
    @Override
    public void removeDeactivationTime(DeactivationTimeRule rule) {
        if (rule == null) {
            ParentControlLogger.logWarn("NotFromContractState", "removeDeactivationTime param is null");
            return;
        }
        // Deletion goes by rule.getId() alone, so the rule must carry the ID it was stored with.
        ParentDeactivationTimeDbHelper.getInstance().deleteRule(rule.getId());
    }

    // 从数据库中更新停用时间规则
    @Override
    public void updateDeactivationTime(String studentId, String deviceId, DeactivationTimeRule oldRule,
        DeactivationTimeRule newRule) {
        // Only newRule is checked and passed on, together with the student and device IDs,
        // mirroring updateAvailableTime.
        if (studentId == null || deviceId == null || newRule == null) {
            ParentControlLogger.logWarn("NotFromContractState", "updateDeactivationTime param is null");
            return;
        }
        ParentDeactivationTimeDbHelper.getInstance().updateRule(studentId, deviceId, newRule);
    }

    // 获取停用时间规则列表
    @Override
    public List<DeactivationTimeRule> getDeactivationTimeList(String studentId) {
        if (studentId == null) {
            ParentControlLogger.logWarn("NotFromContractState", "getDeactivationTimeList param is null");
            // Null is returned rather than an empty list, so a caller must tell "bad argument"
            // apart from "no rules" by a null check.
            return null;
        }
        return ParentDeactivationTimeDbHelper.getInstance().getRules(studentId);
    }

    // 分组规则获取列表
    @Override
    public List<ParentGroupInfo> getGroupInfoList(Context context, String studentId) {
        if (context == null || studentId == null) {
            ParentControlLogger.logWarn("NotFromContractState", "getGroupInfoList param is null");
            return null;
        }
        // The helper returns the student's group records as a list; the context is required for
        // that query.
        return ParentGroupInfoDbHelper.getInstance().queryAllGroupInfosAsList(context, studentId);
    }

    // 分组规则移除组
    @Override
    public void removeGroupInfo(Context context, int groupId, String studentId) {
        // groupId is a primitive int and cannot be null, so any value, including one that matches
        // no group, is passed to the helper.
        if (context == null || studentId == null) {
            ParentControlLogger.logWarn("NotFromContractState", "removeGroupInfo param is null");
            return;
        }
        ParentGroupInfoDbHelper.getInstance().deleteGroupInfo(context, groupId, studentId);
    }

    // 分组规则更新组列表
    @Override
    public void updateGroupInfoList(Context context, ParentGroupInfo parentGroupInfo, String studentId) {
        if (context == null || parentGroupInfo == null || studentId == null) {
            ParentControlLogger.logWarn("NotFromContractState", "updateGroupInfoList param is null");
            return;
        }
        ParentGroupInfoDbHelper.getInstance().updateGroupInfo(context, parentGroupInfo, studentId);
    }

    // 更新组名
    @Override
    public void updateGroupName(Context context, int groupId, String studentId, String groupName) {
        // Unlike most writes here, groupName is checked too, since it is the value written.
        if (context == null || studentId == null || groupName == null) {
            ParentControlLogger.logWarn("NotFromContractState", "updateGroupName param is null");
            return;
        }
        ParentGroupInfoDbHelper.getInstance().updateGroupName(context, groupId, studentId, groupName);
    }

    // 获取应用列表
    @Override
    public List<AppInfo> getInstalledAppInfos(AppListTask.LoadResult loadResult) {
        // The list comes straight from the result of the app-list load, with no database access; a
        // null result gives null.
        if (loadResult == null) {
            return null;
        }
        return loadResult.getItems();
    }

    @Override
    public List<AppInfo> getAppInfos(AppListTask.LoadResult loadResult) {
        // This returns the same items as getInstalledAppInfos, so in this store both methods give
        // the same list for the same result.
        if (loadResult == null) {
            return null;
        }
        return loadResult.getItems();
    }

    // 获取数据库应用列表
    @Override
    public List<ParentAppListTable> getParentAppListTableList(String studentId) {
        if (studentId == null) {
            ParentControlLogger.logWarn("NotFromContractState", "getParentAppListTableList param is null");
            return null;
        }
        // Rows are read from the app-list table for that student only.
        return ParentAppListDbHelper.getInstance().queryByStudentId(studentId);
    }

    // 批量保存应用
    @Override
    public void bulkInsertApps(String studentId, List<AppListInfo> appsList) {
        if (CollectionUtils.isEmpty(appsList) || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn("NotFromContractState", "bulkInsertApps param is null");
            return;
        }

        // Unlike the contract store, the insert is unconditional and nothing is read back or
        // synced afterwards.
        ParentAppListDbHelper.getInstance().bulkInsertApps(studentId, appsList);
    }

    // 查询应用的类型列表
    @Override
    public Map<String, Integer> queryAppsTypes(String studentId) {
        if (studentId == null) {
            ParentControlLogger.logWarn("NotFromContractState", "queryAppsTypes param is null");
            return null;
        }
        // App types for the student come from the app-time table.
        return ParentAppTimeDbHelper.getInstance().queryAppsTypes(studentId);
    }

    // 保存已更改的应用时间
    @Override
    public void updateAppTime(ParentAppTimeTable appTime, String studentId) {
        if (appTime == null || studentId == null) {
            ParentControlLogger.logWarn("NotFromContractState", "updateAppTime param is null");
            return;
        }
        // The updated app time is written under the given studentId, so both arguments are
        // required.
        ParentAppTimeDbHelper.getInstance().updateAppTime(appTime, studentId);
    }

    // 查询分组内的所有应用
    @Override
    public Map<String, Integer> queryAllAppInGroup(String studentId) {
        if (studentId == null) {
            ParentControlLogger.logWarn("NotFromContractState", "queryAllAppInGroup param is null");
            return null;
        }
        return ParentAppTimeDbHelper.getInstance().queryAllAppInGroup(studentId);
    }

    // 查询元服务列表
    @Override
    public Set<String> queryMetaServiceList(String studentId) {
        // TextUtils.isEmpty rejects a zero-length studentId as well as null, which is stricter
        // than the null-only checks in the other reads.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn("NotFromContractState", "queryMetaServiceList param is null");
            return null;
        }
        return ParentAppTimeDbHelper.getInstance().queryMetaServiceList(studentId, 1);
    }

    // 获取所有应用分组映射
    @Override
    public Map<String, GroupInfo> getAllAppGroupMap(Context context, String studentId) {
        if (context == null || studentId == null) {
            ParentControlLogger.logWarn("NotFromContractState", "getAllAppGroupMap param is null");
            return null;
        }
        // The map is built by the group helper from the student's stored group data.
        return ParentGroupInfoDbHelper.getInstance().getAllAppGroupMap(context, studentId);
    }

    // 根据包名查询应用时间
    @Override
    public ParentAppTimeTable queryAppTimeByPackageName(String packageName, String studentId) {
        // Both IDs are needed because an app time entry is looked up by package name within one
        // student's records.
        if (studentId == null || packageName == null) {
            ParentControlLogger.logWarn("NotFromContractState", "queryAppTimeByPackageName param is null");
            return null;
        }
        return ParentAppTimeDbHelper.getInstance().queryAppTime(packageName, studentId);
    }
}
