package app.parentcontrol.store;

import android.content.Context;

import com.huawei.parentcontrol.applist.load.AppListTask;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.remoteguard.data.AppListInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppListTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentGroupInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 规则存储接口类
 */
public interface RuleStore {
    /**
     * 保存可用时间规则
     *
     * @param context 上下文
     * @param userId 用户ID
     * @param deviceId 设备ID
     * @param rule 可用时间规则
     */
    void saveAvailableTime(Context context, String userId, String deviceId, DailyTimeRule rule);

    /**
     * 删除可用时间规则
     *
     * @param userId 用户ID
     * @param deviceId 设备ID
     * @param rule 可用时间规则
     */
    void removeAvailableTime(String userId, String deviceId, DailyTimeRule rule);

    /**
     * 更新可用时间规则
     *
     * @param context 上下文
     * @param userId 用户ID
     * @param deviceId 设备ID
     * @param oldRule 旧的可用时间规则
     * @param newRule 新的可用时间规则
     */
    void updateAvailableTime(Context context, String userId, String deviceId, DailyTimeRule oldRule, DailyTimeRule newRule);

    /**
     * 保存停用时间规则
     *
     * @param studentId 被监护人用户Id
     * @param deviceId 设备ID
     * @param rule 停用时间规则
     */
    void saveDeactivationTime(String studentId, String deviceId, DeactivationTimeRule rule);

    /**
     * 删除停用时间规则
     *
     * @param rule 停用时间规则
     */
    void removeDeactivationTime(DeactivationTimeRule rule);

    /**
     * 更新停用时间规则
     *
     * @param studentId 被监护人用户Id
     * @param deviceId 设备ID
     * @param oldRule 旧的停用时间规则
     * @param newRule 新的停用时间规则
     */
    void updateDeactivationTime(String studentId, String deviceId, DeactivationTimeRule oldRule, DeactivationTimeRule newRule);

    /**
     * The contract store ignores studentId. The database store returns null for a null studentId,
     * so callers must handle null as well as an empty list.
     */
    List<DeactivationTimeRule> getDeactivationTimeList(String studentId);

    List<ParentGroupInfo> getGroupInfoList(Context context, String studentId);

    /**
     * The database store skips this when context or studentId is null. The contract store removes
     * by groupId alone.
     */
    void removeGroupInfo(Context context, int groupId, String studentId);

    void updateGroupInfoList(Context context, ParentGroupInfo parentGroupInfo, String studentId);

    void updateGroupName(Context context, int groupId, String studentId, String groupName);

    /**
     * The contract store ignores loadResult and reads the contract manager's installed list. The
     * database store returns loadResult's items, or null when loadResult is null.
     */
    List<AppInfo> getInstalledAppInfos(AppListTask.LoadResult loadResult);

    /**
     * The contract store reads its full app list instead of loadResult.
     */
    List<AppInfo> getAppInfos(AppListTask.LoadResult loadResult);

    List<ParentAppListTable> getParentAppListTableList(String studentId);

    /**
     * A null or empty studentId, or a null or empty appsList, makes this a no-op in both stores.
     */
    void bulkInsertApps(String studentId, List<AppListInfo> appsList);

    Map<String, Integer> queryAppsTypes(String studentId);

    void updateAppTime(ParentAppTimeTable appTime, String studentId);

    Map<String, Integer> queryAllAppInGroup(String studentId);

    Set<String> queryMetaServiceList(String studentId);

    Map<String, GroupInfo> getAllAppGroupMap(Context context, String studentId);

    /**
     * The database store returns null when either argument is null.
     */
    ParentAppTimeTable queryAppTimeByPackageName(String packageName, String studentId);
}
