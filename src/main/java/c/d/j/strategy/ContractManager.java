package c.d.j.strategy;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.BedTimeRule;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppListTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentGroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the contract being drafted in the guide (older mode): its time rules, bed time, app list,
 * app times and groups, in memory until TimeAgreeActivity stores and sends them.
 */
public class ContractManager {
    private static final ContractManager INSTANCE = new ContractManager();

    private List<DailyTimeRule> dailyTimeRules;

    private List<DeactivationTimeRule> deactivationRules;

    private BedTimeRule bedTimeRule;

    private List<ParentAppListTable> parentAppList = new ArrayList<>();

    private List<ParentAppTimeTable> appTimeList = new ArrayList<>();

    private List<ParentGroupInfo> groupInfos = new ArrayList<>();

    private List<AppInfo> appInfoList = new ArrayList<>();

    private List<AppInfo> installedAppInfoList = new ArrayList<>();

    private ContractManager() {
    }

    public static ContractManager getInstance() {
        return INSTANCE;
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    public synchronized void setDailyTimeRule(List<DailyTimeRule> rules) {
        dailyTimeRules = rules == null ? null : new ArrayList<>(rules);
    }

    public synchronized List<DailyTimeRule> getRuleTime() {
        return dailyTimeRules;
    }

    public synchronized List<DailyTimeRule> getDailyTimeRules() {
        return new ArrayList<>(orEmpty(dailyTimeRules));
    }

    public synchronized int getDailyTimeRuleCount() {
        return orEmpty(dailyTimeRules).size();
    }

    public synchronized void clearDailyTimeRules() {
        dailyTimeRules = new ArrayList<>();
    }

    /**
     * Takes the days of the rule out of the other rules, dropping any rule left without days.
     */
    public synchronized void prepareDailyTimeRule(DailyTimeRule rule) {
        if (rule == null || rule.getDayList() == null || dailyTimeRules == null) {
            return;
        }
        List<DailyTimeRule> emptied = new ArrayList<>();
        for (DailyTimeRule item : dailyTimeRules) {
            if (item.getId() == rule.getId() || item.getDayList() == null
                    || !item.getDayList().removeAll(rule.getDayList())) {
                continue;
            }
            if (item.getDayList().isEmpty()) {
                emptied.add(item);
            } else {
                item.setDays(TextUtils.join(",", item.getDayList()));
            }
        }
        dailyTimeRules.removeAll(emptied);
    }

    public synchronized void addDailyTimeRule(DailyTimeRule rule) {
        dailyTimeRules = orEmpty(dailyTimeRules);
        dailyTimeRules.add(rule);
    }

    public synchronized void removeDailyTimeRule(DailyTimeRule rule) {
        if (dailyTimeRules != null && rule != null) {
            dailyTimeRules.removeIf(item -> item == rule || item.getId() == rule.getId());
        }
    }

    public synchronized void setDeactivationTimeRules(List<DeactivationTimeRule> rules) {
        deactivationRules = rules == null ? null : new ArrayList<>(rules);
    }

    public synchronized List<DeactivationTimeRule> getDeactivationRules() {
        return deactivationRules == null ? null : new ArrayList<>(deactivationRules);
    }

    public synchronized List<DeactivationTimeRule> getDeactivationTimeRules() {
        return new ArrayList<>(orEmpty(deactivationRules));
    }

    public synchronized int getDeactivationRuleCount() {
        return orEmpty(deactivationRules).size();
    }

    public synchronized void clearDeactivationRules() {
        deactivationRules = new ArrayList<>();
        bedTimeRule = null;
    }

    public synchronized void addDeactivationTimeRule(DeactivationTimeRule rule) {
        deactivationRules = orEmpty(deactivationRules);
        deactivationRules.add(rule);
    }

    public synchronized void removeDeactivationTimeRule(DeactivationTimeRule rule) {
        if (deactivationRules != null && rule != null) {
            deactivationRules.removeIf(item -> item == rule || item.getId() == rule.getId());
        }
    }

    public synchronized BedTimeRule getBedTimeRule() {
        return bedTimeRule;
    }

    public synchronized void setBedTimeRule(BedTimeRule rule) {
        bedTimeRule = rule;
    }

    public synchronized void setAppList(List<ParentAppListTable> apps) {
        parentAppList = new ArrayList<>(orEmpty(apps));
    }

    public synchronized List<ParentAppListTable> getParentAppList() {
        return new ArrayList<>(parentAppList);
    }

    public synchronized void setAppTimeList(List<ParentAppTimeTable> appTimes) {
        appTimeList = new ArrayList<>(orEmpty(appTimes));
    }

    public synchronized List<ParentAppTimeTable> getAppTimeTables() {
        return new ArrayList<>(appTimeList);
    }

    /**
     * Gives every app of the app list a time row, as the database does when it is first queried.
     */
    public synchronized void syncContract() {
        for (ParentAppListTable app : parentAppList) {
            if (findAppTime(app.getPackageName()) == null) {
                appTimeList.add(new ParentAppTimeTable(app.getPackageName(), app.getStudentId(), app.getAppType()));
            }
        }
    }

    private ParentAppTimeTable findAppTime(String packageName) {
        for (ParentAppTimeTable item : appTimeList) {
            if (TextUtils.equals(item.getPackageName(), packageName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Never null: an app without a row gets a default one, typed from the app list.
     */
    public synchronized ParentAppTimeTable getAppTime(String packageName) {
        ParentAppTimeTable item = findAppTime(packageName);
        if (item != null) {
            return item;
        }
        item = new ParentAppTimeTable(packageName, null);
        for (ParentAppListTable app : parentAppList) {
            if (TextUtils.equals(app.getPackageName(), packageName)) {
                item.setStudentId(app.getStudentId());
                item.setAppType(app.getAppType());
            }
        }
        appTimeList.add(item);
        return item;
    }

    public synchronized void updateAppTime(ParentAppTimeTable appTime) {
        ParentAppTimeTable old = findAppTime(appTime.getPackageName());
        if (old != null) {
            appTimeList.remove(old);
        }
        appTimeList.add(appTime);
    }

    public synchronized Map<String, Integer> getAppsTypes() {
        Map<String, Integer> types = new HashMap<>();
        for (ParentAppTimeTable item : appTimeList) {
            types.put(item.getPackageName(), item.getType());
        }
        return types;
    }

    public synchronized Map<String, Integer> getAllAppInGroup() {
        Map<String, Integer> groups = new HashMap<>();
        for (ParentAppTimeTable item : appTimeList) {
            groups.put(item.getPackageName(), item.getGroupId());
        }
        return groups;
    }

    public synchronized Set<String> getMetaServiceList() {
        Set<String> packages = new HashSet<>();
        for (ParentAppTimeTable item : appTimeList) {
            if (item.getAppType() == 1) {
                packages.add(item.getPackageName());
            }
        }
        return packages;
    }

    public synchronized ArrayList<String> getAllowAppNames() {
        ArrayList<String> packages = new ArrayList<>();
        for (ParentAppTimeTable item : appTimeList) {
            if (item.getType() == ParentAppTimeTable.TYPE_ALWAYS_ALLOW) {
                packages.add(item.getPackageName());
            }
        }
        return packages;
    }

    public synchronized ArrayList<String> getAvailableAppNames() {
        ArrayList<String> packages = new ArrayList<>();
        for (ParentAppTimeTable item : appTimeList) {
            if (item.getType() != ParentAppTimeTable.TYPE_ALWAYS_ALLOW
                    && item.getStatus() == ParentAppTimeTable.STATUS_ON) {
                packages.add(item.getPackageName());
            }
        }
        return packages;
    }

    /**
     * No always-allowed apps: every app goes back to the restricted type.
     */
    public synchronized void applyNotSet() {
        for (ParentAppTimeTable item : appTimeList) {
            item.setType(ParentAppTimeTable.TYPE_RESTRICTED);
        }
    }

    /**
     * No app time limits: every limit is switched off and the groups are dissolved.
     */
    public synchronized void clearAvailableAppRules() {
        for (ParentAppTimeTable item : appTimeList) {
            item.setStatus(ParentAppTimeTable.STATUS_OFF);
            item.setGroupId(ParentGroupInfo.GROUP_ID_DEFAULT);
        }
        groupInfos.clear();
    }

    public synchronized void setGroupInfos(List<ParentGroupInfo> groups) {
        groupInfos = new ArrayList<>(orEmpty(groups));
    }

    public synchronized List<ParentGroupInfo> getGroupInfoList() {
        return new ArrayList<>(groupInfos);
    }

    private void setGroupOfApps(int groupId, List<String> members) {
        for (ParentAppTimeTable item : appTimeList) {
            boolean isMember = members != null && members.contains(item.getPackageName());
            if (isMember) {
                item.setGroupId(groupId);
            } else if (item.getGroupId() == groupId) {
                item.setGroupId(ParentGroupInfo.GROUP_ID_DEFAULT);
            }
        }
    }

    public synchronized void updateGroupInfo(ParentGroupInfo info) {
        groupInfos.removeIf(group -> group.getGroupId() == info.getGroupId());
        groupInfos.add(info);
        setGroupOfApps(info.getGroupId(), info.getPackageNames());
    }

    public synchronized void removeGroupInfo(int groupId) {
        groupInfos.removeIf(group -> group.getGroupId() == groupId);
        setGroupOfApps(groupId, null);
    }

    public synchronized void updateGroupName(int groupId, String groupName) {
        for (ParentGroupInfo group : groupInfos) {
            if (group.getGroupId() == groupId) {
                group.setGroupName(groupName);
            }
        }
    }

    public synchronized Map<String, GroupInfo> getAllAppGroupMap() {
        Map<String, GroupInfo> groupMap = new HashMap<>();
        for (ParentGroupInfo info : groupInfos) {
            if (info.getPackageNames() == null) {
                continue;
            }
            for (String packageName : info.getPackageNames()) {
                if (!groupMap.containsKey(packageName)) {
                    GroupInfo group = new GroupInfo(info.getGroupName(), info.getType(), info.getTime(),
                            info.getPackageNames(), info.getGroupBackgroundTime());
                    group.setGroupId(info.getGroupId());
                    group.setStudentId(info.getStudentId());
                    groupMap.put(packageName, group);
                }
            }
        }
        return groupMap;
    }

    public synchronized void updateAppItems(List<AppInfo> apps) {
        appInfoList = new ArrayList<>(orEmpty(apps));
    }

    public synchronized List<AppInfo> getAppInfoList() {
        return new ArrayList<>(appInfoList);
    }

    public synchronized void syncAppInfoList(List<AppInfo> apps) {
        installedAppInfoList = new ArrayList<>(orEmpty(apps));
    }

    public synchronized List<AppInfo> getInstalledAppInfoList() {
        return new ArrayList<>(installedAppInfoList);
    }
}
