/*
 * Keeps app groups in the group_info table and their membership in the group_id column of app_time
 * rows. It reads through DbProxy queries and writes either through DbProxy or through raw SQL sent
 * to the content provider's "exec_sql" and "exec_transaction" calls. After inserts, updates and
 * removals, refreshGroupInfoList deletes groups that no app row points to and turns groups left
 * with one app back into per-app limits. Groups of type 2 or 3 are not kept as groups: their apps
 * are released and the group row is removed. Reads pair group rows with package lists gathered
 * from app_time, and isAppOpenableInGroup checks today's group usage against a type 1 group's
 * minute limit.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.data.AppTimeTable;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.GroupInfoTable;
import com.huawei.parentcontrol.data.TimeUsageInfo;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.helper.StrategyApplyHelper;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.MetaServiceHelper;
import com.huawei.parentcontrol.provider.ContentProviders;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * helper of group management
 */
public class GroupInfoProviderHelper {
    private static final String TAG = "GroupInfoProviderHelper";

    /**
     * Quote character placed before and after each escaped package name in the IN lists and WHERE
     * clauses built below.
     */
    private static final String SPILT = "'";

    /**
     * Both table URIs come from these accessors, so every query, update, insert and batch
     * operation in this class targets the same two tables.
     */
    private static Uri getGroupInfoUri() {
        return GroupInfoTable.URI;
    }

    private static Uri getAppTimeUri() {
        return AppTimeTable.URI;
    }

    // doubles single quotes so that a value cannot leave its SQL string literal
    private static String escapeSqlValue(String value) {
        // String.valueOf turns a null element into the text null, so a null package name becomes
        // the literal 'null' instead of throwing. Example: a.b'c becomes a.b''c, and the builders
        // then wrap it as 'a.b''c'.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * update the group info, insert it when the update fails
     *
     * @param context   context
     * @param groupInfo group info
     * @param fromDb    source db name
     */
    public static void updateOrInsertGroupInfo(Context context, GroupInfo groupInfo, String fromDb) {
        // updateGroupInfoWithSource returns false for a null context or group, a group id of 0 or
        // less, a negative time, or an update that matched no row. Only then is an insert tried.
        // The insert repeats the null and time checks, so those cases still write nothing.
        if (!updateGroupInfoWithSource(context, groupInfo, fromDb)) {
            insertGroupInfoWithApps(context, groupInfo, fromDb);
        }
    }

    /**
     * judge whether current app is openable in it's group
     * if it is forbid-case( group limitTime=0), return false;
     * else, compare with tday's group usageTime and the group limitTime
     *
     * @param context     context
     * @param packageName current app's package name
     * @return if current app openable in its group return true
     */
    public static boolean isAppOpenableInGroup(Context context, String packageName) {
        // Bad input returns true, so a failed check never blocks the app; each later early return
        // in this method leans the same way.
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logError(TAG, "isAppOpenableInGroup -> get invalid params");
            return true;
        }
        // step1 group has limit time
        int groupId = getGroupIdByPackage(context, packageName);
        // getGroupIdByPackage reports every "no group" case, including a missing app_time row, as
        // 0.
        if (groupId <= 0) {
            ParentControlLogger.logDebug(TAG, "isAppOpenableInGroup -> not in group");
            return true;
        }
        GroupInfo groupInfo = getGroupInfo(context, groupId);
        if (groupInfo == null) {
            ParentControlLogger.logDebug(TAG, "isAppOpenableInGroup -> group info not found");
            return true;
        }
        // Only type 1 groups are checked against a daily limit here. Any other type leaves the app
        // openable as far as this method is concerned.
        if (groupInfo.getType() != 1) {
            ParentControlLogger.logDebug(TAG, "isAppOpenableInGroup -> group has not time limit set");
            return true;
        }

        // The stored limit is in minutes; it is converted only after the zero check and only on
        // the same-day path.
        int groupLimitTime = groupInfo.getTime();
        // forbid case
        if (groupLimitTime == 0) {
            // A zero limit blocks before any usage lookup, so no usage record is needed for the
            // block to apply.
            ParentControlLogger.logError(TAG, "isAppOpenableInGroup -> group limit time set to 0, return false");
            return false;
        }

        // step2 query group usage time
        TimeUsageInfo info = new TimeUsageInfo();
        // The usage lookup is keyed by usage type 3 plus this group id. The date on the returned
        // record says which day its counted time belongs to.
        info.setType(3);
        info.setGroupId(groupId);
        TimeUsageInfo queryUsage = TimeUsageDbHelper.queryUsage(context, info);
        // With no usage record at all, nothing has been counted yet, so the app is allowed and no
        // record is created here.
        if (queryUsage == null) {
            ParentControlLogger.logDebug(TAG, "isAppOpenableInGroup -> no group time usage info, return true");
            return true;
        }

        // Dates are compared as strings from TimeUtils, so the record counts as today's only when
        // both strings match exactly.
        if (TimeUtils.getTodayDate().equals(queryUsage.getDate())) {
            // minute to s
            groupLimitTime = groupLimitTime * 60;
            if (groupLimitTime - queryUsage.getTime() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // A record dated an earlier day means nothing has been counted today. The same query
            // object is reused with time 0 and today's date and added as a new record, and the app
            // is allowed.
            info.setTime(0);
            info.setDate(TimeUtils.getTodayDate());
            // write a new  usage item
            TimeUsageDbHelper.addUsage(context, info);
            return true;
        }
    }

    /**
     * build all groups whose apps exist in local database
     * if some group's apps are already deleted,we should not save it in cloud
     *
     * @param context context
     * @return List<Group> groups list of groups existed in local db
     */
    public static List<AppLimitInfo.Group> buildAllGroupLimits(Context context) {
        // Returns an empty list, not null, for a null context or when no groups exist, so callers
        // can iterate without checks.
        List<AppLimitInfo.Group> groupList = new ArrayList<>();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "parseAllGroupInfo -> get illegal params");
            return groupList;
        }

        // queryAllGroupInfos already leaves out groups with no grouped app_time rows. The
        // per-group lookup below checks membership again through AppTimeProviderHelper before a
        // group is included.
        Map<Integer, GroupInfo> groupMap = queryAllGroupInfos(context);
        if (groupMap.isEmpty()) {
            return groupList;
        }

        // step2 for loop get group's info from localDb
        for (Map.Entry<Integer, GroupInfo> entry : groupMap.entrySet()) {
            Integer key = entry.getKey();
            GroupInfo groupInfo = entry.getValue();
            // if the app in the group already exist in db this group result success
            Map<String, AppTime> appTimeMap = AppTimeProviderHelper.queryAppTimesByGroupId(context, key);
            // A group whose apps are no longer found is skipped, so it never reaches the returned
            // list.
            if (appTimeMap == null || appTimeMap.isEmpty()) {
                continue;
            }

            AppLimitInfo.Group group = new AppLimitInfo.Group();
            List<String> apps = new ArrayList<>();
            group.setGroupName(groupInfo.getGroupName());
            group.setGroupId(groupInfo.getGroupId());
            // Package names are the keys of the app-time map, so each package appears once and the
            // order follows that map's iteration.
            apps.addAll(appTimeMap.keySet());
            group.setAppList(apps);
            group.setLimitTime(groupInfo.getTime());
            group.setBackgroundLimitTime(groupInfo.getGroupBackgroundTime());
            group.setGroupType(groupInfo.getType());

            groupList.add(group);
        }

        return groupList;
    }

    /**
     * parse group and apps relation define map
     *
     * @param cursor query result from sqlite
     * @return mapping of group id and apps
     */
    public static Map<Integer, List<String>> parseGroupAppsCursor(Cursor cursor) {
        // Every row is read. Rows with group_id 0 or less are skipped, so apps outside any group
        // never appear. The finally block passes the cursor to CursorUtils.close on every path,
        // including the early empty return.
        Map<Integer, List<String>> groupAppsMap = new HashMap<>();

        try {
            // Ownership of the cursor passes to this method; callers must not close or reuse it
            // afterwards.
            if (cursor == null || !cursor.moveToFirst()) {
                ParentControlLogger.logError(TAG, "queryAllGroupApps -> empty result");
                return groupAppsMap;
            }
            do {
                // A continue inside a do-while still jumps to the moveToNext condition, so skipped
                // rows do not stall the loop.
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                if (groupId <= 0) {
                    continue;
                }
                String appName = cursor.getString(cursor.getColumnIndex("package_name"));

                List<String> apps;

                // An existing group's list is extended in place, and a new group gets a fresh
                // list. Example: rows (5,a), (5,b), (7,c) give {5:[a,b], 7:[c]}. A package that
                // appears in two rows of the same group is listed twice.
                if (groupAppsMap.containsKey(groupId)) {
                    apps = groupAppsMap.get(groupId);
                    apps.add(appName);
                } else {
                    apps = new ArrayList<>(0);
                    apps.add(appName);
                }
                // Putting an existing list back under the same key changes nothing; for a new
                // group this put is what stores its list.
                groupAppsMap.put(groupId, apps);
            } while (cursor.moveToNext());
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupApps -> SQLiteException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupApps -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupApps -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupApps -> exception" + exception.getClass());
        } finally {
            CursorUtils.close(cursor);
        }
        return groupAppsMap;
    }

    /**
     * convert cursor to map
     *
     * @param cursor     query result
     * @param groupApps: mapping from group id to packages
     * @return Map<Integer, GroupInfo> groupInfo query result
     */
    public static Map<Integer, GroupInfo> parseGroupInfoCursor(Cursor cursor, Map<Integer, List<String>> groupApps) {
        // Groups with no entry in groupApps are left out, so a group row with no member apps never
        // appears in the result. The cursor is closed in the finally block, like in
        // parseGroupAppsCursor.
        Map<Integer, GroupInfo> groupInfoMap = new HashMap<>();

        try {
            if (cursor == null || !cursor.moveToFirst()) {
                ParentControlLogger.logError(TAG, "queryAllGroupInfos -> there is no data");
                return groupInfoMap;
            }
            do {
                GroupInfo groupInfo = new GroupInfo();
                // The id is read first because the membership lookup needs it before the other
                // columns are read.
                groupInfo.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));

                // empty define group physical exists, should be deleted
                List<String> packages = groupApps.get(groupInfo.getGroupId());
                // A skipped group still moves on to the next row through the do-while condition.
                if (packages == null || packages.isEmpty()) {
                    ParentControlLogger.logError(TAG, "queryAllGroupInfos -> there is no apps in group, continue");
                    continue;
                }

                groupInfo.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                groupInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
                groupInfo.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                groupInfo.setGroupBackgroundTime(cursor.getInt(cursor.getColumnIndex(
                        "group_background_time")));
                groupInfo.setPackageNames(packages);

                // The map is keyed by group id, so a repeated id in the cursor replaces the
                // earlier entry.
                groupInfoMap.put(groupInfo.getGroupId(), groupInfo);
            } while (cursor.moveToNext());
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupInfos -> SQLiteException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupInfos -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupInfos -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupInfos -> exception" + exception.getClass());
        } finally {
            CursorUtils.close(cursor);
        }
        return groupInfoMap;
    }

    /**
     * get all apps in the group by group id
     *
     * @param context context
     * @param groupId group id
     * @return list of current group
     */
    public static List<String> getAppsInGroup(Context context, int groupId) {
        // Returns an empty list for a null context, a group id of 0 or less, no matching rows, or
        // an error. An exception mid-read keeps the packages already added.
        List<String> appInGroups = new ArrayList<>(0);
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "queryAllAppInGroup -> get null context");
            return appInGroups;
        }
        if (groupId <= 0) {
            ParentControlLogger.logDebug(TAG, "queryAllAppInGroup -> get invalid groupId");
            return appInGroups;
        }
        Cursor cursor = null;
        try {
            // The group id is passed as a selection argument, not concatenated into the SQL.
            cursor = DbProxy.query(context, getAppTimeUri(), null, "group_id=?",
                    new String[] {String.valueOf(groupId)}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                ParentControlLogger.logError(TAG, "queryAllAppInGroup -> query not found:" + groupId);
                return appInGroups;
            }
            do {
                // Package names are added in cursor order, with no check for duplicates or nulls.
                String appInGroup = cursor.getString(cursor.getColumnIndex("package_name"));
                appInGroups.add(appInGroup);
            } while (cursor.moveToNext());
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "queryAllAppInGroup -> SQLiteException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "queryAllAppInGroup -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "queryAllAppInGroup -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "queryAllAppInGroup -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return appInGroups;
    }

    private static Map<Integer, List<String>> queryGroupApps(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupApps -> get null context");
            return new HashMap<>(0);
        }
        // Reads every app_time row with no selection. parseGroupAppsCursor filters out ungrouped
        // rows and closes the cursor.
        Cursor cursor = DbProxy.query(context, getAppTimeUri(), null, null, null, null);
        return parseGroupAppsCursor(cursor);
    }

    /**
     * get all groups in group_info table
     *
     * @param context context
     * @return Map<Integer, GroupInfo> query result
     */
    public static Map<Integer, GroupInfo> queryAllGroupInfos(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupInfos -> get null context");
            return new HashMap<>(0);
        }
        // Group rows are read first; a null cursor returns before the app_time query runs.
        Cursor cursor = DbProxy.query(context, getGroupInfoUri(), null, null, null, null);
        if (cursor == null) {
            ParentControlLogger.logError(TAG, "queryAllGroupInfos -> there is no data");
            return new HashMap<>(0);
        }

        // The group cursor stays open across this second query and is closed inside
        // parseGroupInfoCursor. The returned map therefore holds only groups with at least one
        // member.
        Map<Integer, List<String>> groupAppsMap = queryGroupApps(context);
        return parseGroupInfoCursor(cursor, groupAppsMap);
    }

    /**
     * query group info list
     *
     * @param context       context
     * @param isQueryWhiteGroup true query white list, false query other group
     * @return the group list need query
     */
    public static List<GroupInfo> queryGroupInfosAsList(Context context, boolean isQueryWhiteGroup) {
        // white list
        Set<String> appPackageNames = MetaServiceHelper.getAppPackageNames();
        // A group is classified only by its first package name: it counts as a white-list group
        // when that name is in the MetaServiceHelper set.
        List<GroupInfo> result = new ArrayList<>(0);
        // get groupInfo
        Map<Integer, GroupInfo> queryAllGroupInfos = queryAllGroupInfos(context);
        if (queryAllGroupInfos.size() == 0) {
            ParentControlLogger.logError(TAG, "queryAllGroupInfosAsList -> empty map");
            return result;
        }

        // Both branches stop at the first group with no packages and return what has been gathered
        // so far. Groups later in map order are not examined then. queryAllGroupInfos already
        // leaves out memberless groups.
        if (!isQueryWhiteGroup) {
            for (Map.Entry<Integer, GroupInfo> entry : queryAllGroupInfos.entrySet()) {
                if (entry.getValue() == null || entry.getValue().getPackageNames().size() == 0) {
                    ParentControlLogger.logInfo(TAG, "queryAllGroupInfosAsList -> entry.getValue() == null "
                            + "|| entry.getValue().getPackageNames().size() == 0");
                    return result;
                }

                // Example: for a group [a, b] where only a is in the set, the group is returned
                // when isQueryWhiteGroup is true, even though b is not in the set. For [b, a] it
                // is returned when the flag is false.
                if (!appPackageNames.contains(entry.getValue().getPackageNames().get(0))) {
                    result.add(entry.getValue());
                }
            }
        } else {
            for (Map.Entry<Integer, GroupInfo> entry : queryAllGroupInfos.entrySet()) {
                if (entry.getValue() == null || entry.getValue().getPackageNames().size() == 0) {
                    ParentControlLogger.logInfo(TAG, "queryAllGroupInfosAsList -> entry.getValue() == null "
                            + "|| entry.getValue().getPackageNames().size() == 0");
                    return result;
                }

                // The same first-package test as above, with the result inverted.
                if (appPackageNames.contains(entry.getValue().getPackageNames().get(0))) {
                    result.add(entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * according to the package Name, query the groupId.
     * if current app not in any group, return 0.
     * query local appTime database
     *
     * @param context     context
     * @param packageName package name
     * @return group id
     */
    public static int getGroupIdByPackage(Context context, final String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "queryGroupIdByPkg -> get null context or empty data");
            return 0;
        }
        // Reads the app's single app_time row through AppTimeProviderHelper; a missing row means
        // no group.
        AppTime appTime = AppTimeProviderHelper.getAppTime(context, packageName);
        if (appTime == null) {
            ParentControlLogger.logWarn(TAG, "queryGroupIdByPkg -> query appTime empty");
            return 0;
        }

        // Negative stored ids are folded into 0 as well, so callers only need to test for a
        // positive id.
        int groupId = appTime.getGroupId();
        if (groupId > 0) {
            return groupId;
        } else {
            ParentControlLogger.logDebug(TAG, "queryGroupIdByPkg -> app not in any group");
            return 0;
        }
    }

    /**
     * query group info from db group is physical exist, but cannot get apps in the group
     *
     * @param context context
     * @param groupId groupId query param
     * @return GroupInfo query result
     */
    public static GroupInfo getGroupInfo(Context context, int groupId) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "queryGroupInfo -> get null context");
            return null;
        }
        // Ids of 0 or less are rejected before any query, since 0 is the "no group" value in
        // app_time.
        if (groupId <= 0) {
            ParentControlLogger.logDebug(TAG, "queryGroupInfo -> get invalid groupId");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = DbProxy.query(context, getGroupInfoUri(), null, "group_id=?",
                    new String[] {String.valueOf(groupId)}, null);
            if (cursor == null) {
                ParentControlLogger.logError(TAG, "queryGroupInfo -> query not found:" + groupId);
                return null;
            }

            // Only the first matching row is used. With no row, control falls through to return
            // null after the cursor is closed.
            if (cursor.moveToFirst()) {
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                groupInfo.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                groupInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
                groupInfo.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                groupInfo.setGroupBackgroundTime(cursor.getInt(cursor.getColumnIndex(
                        "group_background_time")));
                // Members come from a second query on app_time while the group cursor is still
                // open. A group row with no members is still returned, with an empty package list.
                groupInfo.setPackageNames(getAppsInGroup(context, groupId));
                return groupInfo;
            }
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "queryGroupInfo -> SQLiteException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "queryGroupInfo -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "queryGroupInfo -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "queryGroupInfo -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        // Reached when no row matched or an exception was logged.
        return null;
    }

    /**
     * get group information according to the package name of the app
     *
     * @param context     context
     * @param packageName app's package name
     * @return GroupInfo query result
     */
    public static GroupInfo getGroupInfoByPackage(Context context, final String packageName) {
        int groupId = getGroupIdByPackage(context, packageName);
        if (groupId > 0) {
            // Two queries: one on app_time for the id, then getGroupInfo on group_info plus
            // app_time again for the members.
            return getGroupInfo(context, groupId);
        } else {
            ParentControlLogger.logDebug(TAG, "queryGroupInfoByPkg -> app not in any group");
            return null;
        }
    }

    /*
     * used to delete no used group in group table
     */
    private static void refreshGroupInfoList(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "refreshGroupInfoList -> get null context");
            return;
        }
        // Groups that no app row references are deleted first. The remaining groups are then
        // re-read, and any with exactly one member are converted back into per-app limits.
        deleteUnusedGroups(context);
        ParentControlLogger.logDebug(TAG, "refreshGroupInfoList -> begin resolve single app's group");
        // The re-read happens inside this call, so it sees the deletions above only if the
        // provider has applied the exec_sql statement by the time it returns.
        resolveSingleAppGroupToSingleApp(context);
    }

    /**
     * remove app from group
     *
     * @param context     context
     * @param packageName the removed pkg
     */
    public static void removeAppFromGroup(Context context, final String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logError(TAG, "removeAppFromGroup -> get invalid params");
            return;
        }
        ContentValues values = new ContentValues();
        // Only group_id changes, to 0. Other columns of the app row are left as they are.
        values.put("group_id", 0);
        DbProxy.update(context, getAppTimeUri(), values, "package_name=?",
                new String[] {packageName});
        // Example: removing a from group [a, b] leaves b alone, so the refresh deletes the group
        // and gives b the group's limits as a single app.
        refreshGroupInfoList(context);
    }

    /**
     * reset the group id of the apps in db
     *
     * @param context  context
     * @param packages kick apps list
     */
    private static void removeAppsBelongToGroup(Context context, List<String> packages) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "setAppsBelongToGroup -> get null params");
            return;
        }
        // buildSetGroupIdSql returns an empty string for a null or empty list, which makes this
        // method a no-op.
        String sql = buildSetGroupIdSql(packages);
        if (TextUtils.isEmpty(sql)) {
            ParentControlLogger.logDebug(TAG, "removeAppsBelongToGroup -> empty list");
            return;
        }

        Bundle extra = new Bundle();
        ArrayList<String> need2NotifyUri = new ArrayList<>(0);
        need2NotifyUri.add("content://com.huawei.parentcontrol/app_time");
        extra.putStringArrayList("need_notify_uri_path", need2NotifyUri);
        try {
            // exec_sql takes the statement as the call's argument. The extra bundle carries the
            // app_time URI under need_notify_uri_path. Failures are only logged.
            context.getContentResolver().call(ContentProviders.AUTHORITY_URI, "exec_sql", sql, extra);
        } catch (IllegalArgumentException exception) {
            ParentControlLogger.logWarn(TAG, "removeAppsBelongToGroup -> IllegalArgumentException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "removeAppsBelongToGroup -> Exception");
        }
    }

    private static void resolveAlwaysAllowGroup(Context context, GroupInfo groupInfo) {
        // Only type 2 groups are handled here; every other type returns at once.
        if (groupInfo.getType() != 2) {
            return;
        }
        ParentControlLogger.logError(TAG,
                "resolveAlwaysAllowGroupToSingleApps -> group set to always allow, resolve to single apps.");
        // Members are read before anything changes, because once their group_id is cleared
        // getAppsInGroup would no longer find them.
        List<String> packages = getAppsInGroup(context, groupInfo.getGroupId());
        // Sets restrict_app value to 0 for the members.
        removeAppsFromWhiteList(context, packages);
        removeAppsBelongToGroup(context, packages);
        // By now the members' group_id is already 0, so deleteGroupInfo's own member lookup finds
        // none and only the group row is removed.
        deleteGroupInfo(context, groupInfo.getGroupId());
    }

    private static void resolveForbidUseGroup(Context context, GroupInfo groupInfo) {
        // Only type 3 groups are handled; the steps match the type 2 case except for the first
        // member update.
        if (groupInfo.getType() != 3) {
            return;
        }
        ParentControlLogger.logError(TAG,
                "resolveForbidUseGroupToSingleApps -> group set to forbid use, resolve to single apps.");
        List<String> packages = getAppsInGroup(context, groupInfo.getGroupId());
        // Gives members status 1 with zero time_total and background_time, then sets their
        // restrict_app value to 1.
        releaseAppsFromGroup(context, packages);
        removeAppsBelongToGroup(context, packages);
        deleteGroupInfo(context, groupInfo.getGroupId());
    }

    private static void resolveSingleAppGroupToSingleApp(Context context) {
        // Groups without members are not in this map, so in practice only groups with exactly one
        // member produce statements.
        Map<Integer, GroupInfo> groupInfoMap = queryAllGroupInfos(context);
        ParentControlLogger.logDebug(TAG, "resolveSingleAppGroupToSingleApp size:" + groupInfoMap.size());
        // See buildResolveSqlList for how each group type becomes statements.
        ArrayList<String> sqlList = buildResolveSqlList(groupInfoMap);

        // With nothing to convert, no provider call is made.
        if (sqlList.isEmpty()) {
            ParentControlLogger.logDebug(TAG, "resolveSingleAppGroupToSingleApp -> there is no changes");
            return;
        }

        ParentControlLogger.logDebug(TAG, "resolveSingleAppGroupToSingleApp -> begin transaction");
        Bundle extra = new Bundle();
        // All statements go in one exec_transaction call under sql_list, with three URIs listed
        // under need_notify_uri_path. No exception handling wraps this call, so provider errors
        // reach the caller.
        extra.putStringArrayList("sql_list", sqlList);

        ArrayList<String> need2NotifyUri = new ArrayList<>(0);
        need2NotifyUri.add("content://com.huawei.parentcontrol/group_info");
        need2NotifyUri.add("content://com.huawei.parentcontrol/app_time");
        need2NotifyUri.add("content://com.huawei.parentcontrol/enabled_restricted_app");
        extra.putStringArrayList("need_notify_uri_path", need2NotifyUri);
        context.getContentResolver().call(ContentProviders.AUTHORITY_URI, "exec_transaction", null, extra);
    }

    /**
     * save group information to data
     *
     * @param context context
     * @param group   group object
     */
    public static void saveGroup(Context context, AppLimitInfo.Group group) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "saveAppTimeJsonToDb -> get null context");
            return;
        }
        // A null group, or one whose isInvalid returns true, is ignored.
        if (group == null || group.isInvalid()) {
            ParentControlLogger.logWarn(TAG, "saveGroupToDb -> get invalid group");
            return;
        }

        String groupName = group.getGroupName();
        List<String> appList = group.getAppList();

        // Unlike insertGroupInfoWithApps, the supplied group id is written with the row, and no
        // type 2 or 3 transformation or refresh runs.
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setGroupName(groupName);
        groupInfo.setGroupId(group.getGroupId());
        groupInfo.setTime(group.getLimitTime());
        groupInfo.setGroupBackgroundTime(group.getBackgroundLimitTime());
        groupInfo.setType(group.getGroupType());
        groupInfo.setPackageNames(appList);

        // getGroupIdAfterInsert returns 0 when the insert returns no URI, the app list is null or
        // empty, the row cannot be re-read, or an error is caught.
        int groupId = getGroupIdAfterInsert(context, groupInfo);

        // Each app is updated with a separate call. If the insert returned 0, every app listed is
        // given group id 0.
        for (String packageName : appList) {
            AppTimeProviderHelper.updateAppGroupId(context, packageName, groupId);
        }
    }

    /**
     * set apps in list to group id
     *
     * @param context  context
     * @param groupId  group id
     * @param packages new apps
     */
    private static void setAppsBelongToGroup(Context context, int groupId, List<String> packages) {
        // A null list is rejected here, and an empty list on the next check.
        if (context == null || packages == null) {
            ParentControlLogger.logError(TAG, "setAppsBelongToGroup -> get null params");
            return;
        }
        // A group id of 0 passes this check; only negative ids are rejected.
        if (groupId < 0 || packages.isEmpty()) {
            ParentControlLogger.logError(TAG, "setAppsBelongToGroup -> get invalid params");
            return;
        }

        // Produces one statement that also resets status to 0 for every member. Example: id 4 with
        // [x, y'z] gives UPDATE app_time SET group_id=4,status=0 WHERE package_name IN
        // ('x','y''z');
        StringBuilder sqlAssemble = new StringBuilder(0);
        sqlAssemble.append("UPDATE ");
        sqlAssemble.append("app_time");
        sqlAssemble.append(" SET ");
        sqlAssemble.append("group_id");
        sqlAssemble.append("=");
        sqlAssemble.append(groupId);
        sqlAssemble.append(",");
        sqlAssemble.append("status");
        sqlAssemble.append("=");
        sqlAssemble.append(0);

        sqlAssemble.append(" WHERE ");
        sqlAssemble.append("package_name");
        sqlAssemble.append(" IN ");
        sqlAssemble.append("(");
        int length = packages.size();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sqlAssemble.append(",");
            }
            sqlAssemble.append(SPILT).append(escapeSqlValue(packages.get(i))).append(SPILT);
        }
        sqlAssemble.append(");");
        String sql = sqlAssemble.toString();

        Bundle extra = new Bundle();
        ArrayList<String> need2NotifyUri = new ArrayList<>(0);
        need2NotifyUri.add("content://com.huawei.parentcontrol/app_time");
        extra.putStringArrayList("need_notify_uri_path", need2NotifyUri);
        try {
            context.getContentResolver().call(ContentProviders.AUTHORITY_URI, "exec_sql", sql, extra);
        } catch (IllegalArgumentException exception) {
            ParentControlLogger.logWarn(TAG, "setAppsBelongToGroup -> IllegalArgumentException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "setAppsBelongToGroup -> Exception");
        }
        // This runs even if the SQL call threw, since those exceptions are only logged. It sets
        // restrict_app value to 1 for the same packages.
        addAppsToWhiteList(context, packages);
    }

    private static void releaseAppsFromGroup(Context context, List<String> appPkgNameList) {
        // Example: [p, q] gives UPDATE app_time SET status=1,time_total=0,background_time=0 WHERE
        // package_name IN ('p','q'); an empty list gives an empty string.
        String resetAppTimeSql = buildResetAppTimeSql(appPkgNameList);

        ArrayList<String> need2NotifyUri = new ArrayList<>(0);
        need2NotifyUri.add("content://com.huawei.parentcontrol/app_time");

        Bundle extra = new Bundle();
        extra.putStringArrayList("need_notify_uri_path", need2NotifyUri);
        // The call here has no exception handling, unlike setAppsBelongToGroup, so provider errors
        // reach the caller.
        context.getContentResolver().call(ContentProviders.AUTHORITY_URI, "exec_sql", resetAppTimeSql, extra);
        // addAppsToWhiteList returns early for a null or empty list.
        addAppsToWhiteList(context, appPkgNameList);
    }

    /**
     * update group information to local database
     *
     * @param context   context
     * @param groupInfo new group info
     * @return boolean execute whether success
     */
    public static boolean updateGroupInfo(Context context, GroupInfo groupInfo) {
        // Passing a null source leaves the from_db column out of the update.
        return updateGroupInfoWithSource(context, groupInfo, null);
    }

    private static boolean updateGroupInfoWithSource(Context context, GroupInfo groupInfo, String fromDb) {
        // The checks below match the reasons updateOrInsertGroupInfo treats a false result as
        // "insert instead".
        if (context == null || groupInfo == null) {
            ParentControlLogger.logWarn(TAG, "updateGroupInfo -> get null context or null data");
            return false;
        }
        if (groupInfo.getGroupId() <= 0) {
            ParentControlLogger.logError(TAG, "updateGroupInfo -> get invalid groupId");
            return false;
        }
        // Zero times are allowed; only negative values are rejected.
        if (groupInfo.getTime() < 0 || groupInfo.getGroupBackgroundTime() < 0) {
            ParentControlLogger.logError(TAG, "updateGroupInfo -> get invalid time value");
            return false;
        }
        try {
            // group_id is set in the values as well as matched in the selection, so the row keeps
            // its id. from_db is written only when fromDb is non-empty.
            int updateResult = DbProxy.update(context, getGroupInfoUri(),
                    buildGroupContentValues(groupInfo, fromDb, true), "group_id=?",
                    new String[] {String.valueOf(groupInfo.getGroupId())});
            // A count of zero returns false, before any membership change is made.
            boolean executeState = updateResult >= 1;
            if (!executeState) {
                ParentControlLogger.logWarn(TAG, "updateGroupInfo fail:" + groupInfo);
                return false;
            }

            // Membership changes only when a non-empty package list is supplied. A null or empty
            // list updates the group row alone.
            if (groupInfo.getPackageNames() != null && !groupInfo.getPackageNames().isEmpty()) {
                // Members are assigned first, then the group's app_time members are re-read and
                // any not in the new list lose their group id. Example: old [a, b], new [b, c]: b
                // and c are set to the group, the re-read gives [a, b, c], and a is cleared.
                setAppsBelongToGroup(context, groupInfo.getGroupId(), groupInfo.getPackageNames());
                // these apps need to add to other group/single
                List<String> oldPackages = getAppsInGroup(context, groupInfo.getGroupId());
                List<String> needDeleteApp = getAppsNotIn(oldPackages, groupInfo.getPackageNames());
                removeAppsBelongToGroup(context, needDeleteApp);
                // The refresh may delete this very group or convert it to a single app if only one
                // member is left.
                refreshGroupInfoList(context);
            }

            // Both resolve calls run on every successful update. Each returns at once unless the
            // type matches, so at most one does any work.
            resolveAlwaysAllowGroup(context, groupInfo);
            resolveForbidUseGroup(context, groupInfo);
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "updateGroupInfo -> SQLiteException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "updateGroupInfo -> CursorIndexOutOfBoundsException");
        }

        return true;
    }

    /**
     * update group Name
     *
     * @param context   context
     * @param groupId   group id
     * @param groupName new name
     */
    public static void updateGroupName(Context context, int groupId, String groupName) {
        // Only the name column changes; membership and times are left alone, and no refresh runs.
        if (context == null || groupId <= 0 || TextUtils.isEmpty(groupName)) {
            ParentControlLogger.logError(TAG, "updateGroupName -> get invalid params");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("group_name", groupName);
            DbProxy.update(context, getGroupInfoUri(), values, "group_id=?",
                    new String[] {String.valueOf(groupId)});
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "updateGroupName -> SQLiteException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "updateGroupName -> CursorIndexOutOfBoundsException");
        }
    }

    private static void removeAppsFromWhiteList(Context context, List<String> packages) {
        // Sets restrict_app value to 0 for the packages; a null or empty list does nothing.
        updateWhiteListApps(context, packages, false);
    }

    /**
     * buildApplyGroupOperations
     *
     * @param operations operations
     * @param groups     groups
     */
    public static void buildApplyGroupOperations(List<ContentProviderOperation> operations,
            List<AppLimitInfo.Group> groups) {
        // Only appends to the caller's list; nothing runs here. Per valid group, it adds one
        // insert into group_info with an explicit group_id, then, if the group has apps, one
        // update of their app_time group_id.
        if (operations == null) {
            ParentControlLogger.logWarn(TAG, "buildApplyGroupOperations get invalid params");
            return;
        }
        if (groups != null && groups.size() != 0) {
            for (AppLimitInfo.Group group : groups) {
                if (group == null || group.isInvalid()) {
                    continue;
                }
                // The constructor takes id, name, type, limit time and background time in that
                // order.
                GroupInfo groupInfo = new GroupInfo(group.getGroupId(), group.getGroupName(),
                        group.getGroupType(), group.getLimitTime(), group.getBackgroundLimitTime());
                groupInfo.setPackageNames(group.getAppList());
                // Insert values include group_id, so the batch reproduces the incoming ids instead
                // of letting new ones be assigned.
                operations.add(ContentProviderOperation.newInsert(GroupInfoProviderHelper.getGroupInfoUri())
                        .withValues(buildGroupValuesWithId(groupInfo)).build());

                if (groupInfo.getPackageNames() == null || groupInfo.getPackageNames().size() == 0) {
                    continue;
                }

                String packages[] = new String[groupInfo.getPackageNames().size()];
                groupInfo.getPackageNames().toArray(packages);
                // The IN list text comes from StrategyApplyHelper and is placed in the selection
                // with no separate arguments. Unlike setAppsBelongToGroup, this update leaves
                // status and restrict_app untouched.
                String appTimeValues = "package_name in "
                        + StrategyApplyHelper.convertStringArrayToSqliteOperationArgs(packages);
                operations.add(ContentProviderOperation.newUpdate(GroupInfoProviderHelper.getAppTimeUri())
                        .withValue("group_id", groupInfo.getGroupId())
                        .withSelection(appTimeValues, null).build());
            }
        } else {
            ParentControlLogger.logError(TAG, "buildApplyGroupOperations no group info");
        }
    }

    /**
     * The four columns shared by inserts and updates; group_id and from_db are added by the two
     * wrappers below.
     */
    private static ContentValues buildGroupValues(GroupInfo groupInfo) {
        ContentValues values = new ContentValues();
        values.put("group_name", groupInfo.getGroupName());
        values.put("type", groupInfo.getType());
        values.put("time", groupInfo.getTime());
        values.put("group_background_time", groupInfo.getGroupBackgroundTime());
        return values;
    }

    /**
     * In this class, updates pass isGroupId true and inserts pass false, which leaves group_id out
     * of the inserted row.
     */
    private static ContentValues buildGroupContentValues(GroupInfo groupInfo, String fromDb, boolean isGroupId) {
        ContentValues values = buildGroupValues(groupInfo);
        if (!TextUtils.isEmpty(fromDb)) {
            values.put("from_db", fromDb);
        }
        if (isGroupId) {
            values.put("group_id", groupInfo.getGroupId());
        }
        return values;
    }

    private static ContentValues buildGroupValuesWithId(GroupInfo groupInfo) {
        ContentValues values = buildGroupValues(groupInfo);
        values.put("group_id", groupInfo.getGroupId());
        return values;
    }

    /**
     * Group ids are ints, so no quoting or escaping is needed. Example: [3, 8] gives DELETE FROM
     * group_info WHERE group_id IN (3,8); a null or empty list gives an empty string.
     */
    private static String buildDeleteGroupsSql(List<Integer> needDeleteGroup) {
        if (needDeleteGroup == null || needDeleteGroup.size() == 0) {
            return "";
        }
        StringBuilder sql = new StringBuilder(0);
        sql.append("DELETE FROM ");
        sql.append("group_info");
        sql.append(" WHERE ");
        sql.append("group_id");
        sql.append(" IN");
        sql.append(" (");
        int length = needDeleteGroup.size();
        for (int i = 0; i < length; i++) {
            int groupId = needDeleteGroup.get(i);
            if (i != 0) {
                sql.append(",");
            }
            sql.append(groupId);
        }
        sql.append(");");
        return sql.toString();
    }

    /**
     * Example: [p] gives UPDATE restrict_app SET value=0 WHERE key IN ('p'); a null or empty list
     * gives an empty string, which buildResolveSql then drops.
     */
    private static String buildResetRestrictAppSql(List<String> appPkgNameList) {
        if (appPkgNameList == null || appPkgNameList.size() == 0) {
            return "";
        }
        StringBuilder sql = new StringBuilder(0);
        sql.append("UPDATE ");
        sql.append("restrict_app");
        sql.append(" SET ");
        sql.append("value");
        sql.append("=");
        sql.append(0);

        sql.append(" WHERE ");
        sql.append("key");
        sql.append(" IN ");
        sql.append("(");
        int length = appPkgNameList.size();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sql.append(",");
            }
            sql.append(SPILT).append(escapeSqlValue(appPkgNameList.get(i))).append(SPILT);
        }
        sql.append(");");
        return sql.toString();
    }

    /**
     * One statement per app, taking the time values from that app's GroupInfo and clearing
     * group_id in the same statement.
     */
    private static List<String> buildUpdateAppTimeSqls(Map<String, GroupInfo> limitAppInfos) {
        List<String> resSqlList = new ArrayList<>(0);
        if (limitAppInfos == null || limitAppInfos.size() == 0) {
            return resSqlList;
        }

        for (Map.Entry<String, GroupInfo> entry : limitAppInfos.entrySet()) {
            // Map entries from iteration are not null, so this check never skips; a null GroupInfo
            // value would throw at getTime below.
            if (entry == null) {
                continue;
            }
            StringBuilder sqlAssemble = new StringBuilder(0);
            sqlAssemble.append("UPDATE ");
            sqlAssemble.append("app_time");
            sqlAssemble.append(" SET ");
            sqlAssemble.append("status");
            sqlAssemble.append("=");
            sqlAssemble.append(1);
            sqlAssemble.append(",");
            sqlAssemble.append("time_total");
            sqlAssemble.append("=");
            // time_total and background_time take the group's values unchanged.
            sqlAssemble.append(entry.getValue().getTime());
            sqlAssemble.append(",");
            sqlAssemble.append("background_time");
            sqlAssemble.append("=");
            sqlAssemble.append(entry.getValue().getGroupBackgroundTime());
            sqlAssemble.append(",");
            sqlAssemble.append("group_id");
            sqlAssemble.append("=");
            sqlAssemble.append(0);

            sqlAssemble.append(" WHERE ");
            sqlAssemble.append("package_name");
            // The opening quote is appended with "='" here, and the closing quote uses SPILT.
            // Example: key a.b with time 30 and background 10 gives UPDATE app_time SET
            // status=1,time_total=30,background_time=10,group_id=0 WHERE package_name='a.b';
            sqlAssemble.append("='");
            sqlAssemble.append(escapeSqlValue(entry.getKey())).append(SPILT).append(";");

            resSqlList.add(sqlAssemble.toString());
        }
        return resSqlList;
    }

    /**
     * This statement leaves group_id untouched; callers clear it separately with
     * buildSetGroupIdSql.
     */
    private static String buildResetAppTimeSql(List<String> appPkgNameList) {
        if (appPkgNameList == null || appPkgNameList.size() == 0) {
            return "";
        }
        StringBuilder sqlAssemble = new StringBuilder(0);
        sqlAssemble.append("UPDATE ");
        sqlAssemble.append("app_time");
        sqlAssemble.append(" SET ");
        sqlAssemble.append("status");
        sqlAssemble.append("=");
        sqlAssemble.append(1);
        sqlAssemble.append(",");
        sqlAssemble.append("time_total");
        sqlAssemble.append("=");
        sqlAssemble.append(0);
        sqlAssemble.append(",");
        sqlAssemble.append("background_time");
        sqlAssemble.append("=");
        sqlAssemble.append(0);

        sqlAssemble.append(" WHERE ");
        sqlAssemble.append("package_name");
        sqlAssemble.append(" IN");
        sqlAssemble.append(" (");
        int length = appPkgNameList.size();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sqlAssemble.append(",");
            }
            sqlAssemble.append(SPILT).append(escapeSqlValue(appPkgNameList.get(i))).append(SPILT);
        }
        sqlAssemble.append(");");
        return sqlAssemble.toString();
    }

    /**
     * clear all group data
     *
     * @param context context
     */
    public static void clearAllData(Context context) {
        // Uses notification set to true; clearAllGroupData lets callers turn it off.
        clearAllGroupData(context, true);
    }

    /**
     * clear all group related data
     *
     * @param context    context
     * @param needNotify need notify observer
     */
    public static void clearAllGroupData(Context context, boolean needNotify) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "clearAllData -> get null context");
            return;
        }
        try {
            // Deletes every group_info row, since there is no selection. Nothing in this method
            // touches app_time, and only SQLiteException is caught.
            DbProxy.deleteWithSystemAuthority(context, getGroupInfoUri(), null, null, needNotify);
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "deleteAppUsage -> SQLiteException");
        }
    }

    private static void addAppsToWhiteList(Context context, List<String> packages) {
        // Sets restrict_app value to 1 for the packages; a null or empty list does nothing.
        updateWhiteListApps(context, packages, true);
    }

    /**
     * delete group and release its apps
     *
     * @param context context
     * @param groupId group id
     */
    public static void deleteGroupInfo(Context context, int groupId) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "deleteGroupInfo -> get null context");
            return;
        }
        if (groupId <= 0) {
            ParentControlLogger.logError(TAG, "deleteGroupInfo -> get invalid groupId");
            return;
        }
        try {
            // The group row is removed before its members are read. Membership lives in app_time,
            // so the read below still finds them.
            DbProxy.delete(context, getGroupInfoUri(), "group_id=?",
                    new String[] {String.valueOf(groupId)});

            // step2 reset the group id of the group's apps in the app_time table
            List<String> needRemoveApps = getAppsInGroup(context, groupId);
            // If the members' group_id was already cleared, the lookup is empty and this call does
            // nothing.
            removeAppsBelongToGroup(context, needRemoveApps);
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "deleteGroupInfo -> SQLiteException");
        }
    }

    /**
     * The context must be non-null, since it is used without a check. refreshGroupInfoList checks
     * it before calling.
     */
    private static void deleteUnusedGroups(Context context) {
        StringBuilder assemble = new StringBuilder(0);
        // The subquery picks group ids that no app_time row references with a non-zero group_id.
        assemble.append("SELECT group_id FROM group_info WHERE group_id NOT IN (");
        assemble.append("SELECT group_id FROM app_time WHERE group_id!=0");
        assemble.append(")");

        StringBuilder deleteSql = new StringBuilder(0);
        // Example: groups 2 and 5 with only app rows in group 5 give a delete of group 2 alone.
        deleteSql.append("DELETE FROM group_info WHERE group_id IN (");
        deleteSql.append(assemble.toString());
        deleteSql.append(");");

        String sql = deleteSql.toString();
        ParentControlLogger.logDebug(TAG, "refreshGroupInfoList -> begin delete unuse groups");
        Bundle extra = new Bundle();
        ArrayList<String> need2NotifyUri = new ArrayList<>(0);
        need2NotifyUri.add("content://com.huawei.parentcontrol/group_info");
        extra.putStringArrayList("need_notify_uri_path", need2NotifyUri);

        context.getContentResolver().call(ContentProviders.AUTHORITY_URI, "exec_sql", sql, extra);
    }

    private static void updateWhiteListApps(Context context, List<String> packages, boolean isAdd) {
        // A null or empty list returns before any SQL is built.
        if (packages == null || packages.isEmpty()) {
            ParentControlLogger.logDebug(TAG, "deleteOrAddAppsFromWhiteList -> empty list");
            return;
        }

        StringBuilder sqlAssemble = new StringBuilder(0);
        sqlAssemble.append("UPDATE ");
        sqlAssemble.append("restrict_app");
        sqlAssemble.append(" SET ");
        sqlAssemble.append("value");
        sqlAssemble.append("=");
        // isAdd picks the value written: 1 when adding and 0 when removing. The same IN list of
        // escaped, quoted keys follows.
        if (isAdd) {
            sqlAssemble.append(1);
        } else {
            sqlAssemble.append(0);
        }

        sqlAssemble.append(" WHERE ");
        sqlAssemble.append("key");
        sqlAssemble.append(" IN ");
        sqlAssemble.append("(");

        int length = packages.size();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sqlAssemble.append(",");
            }
            // Example: add with [p, q] gives UPDATE restrict_app SET value=1 WHERE key IN
            // ('p','q');
            sqlAssemble.append(SPILT).append(escapeSqlValue(packages.get(i))).append(SPILT);
        }
        sqlAssemble.append(");");
        String sql = sqlAssemble.toString();

        Bundle extra = new Bundle();
        ArrayList<String> need2NotifyUri = new ArrayList<>(0);
        need2NotifyUri.add("content://com.huawei.parentcontrol/enabled_restricted_app");
        extra.putStringArrayList("need_notify_uri_path", need2NotifyUri);
        try {
            context.getContentResolver().call(ContentProviders.AUTHORITY_URI, "exec_sql", sql, extra);
        } catch (IllegalArgumentException exception) {
            ParentControlLogger.logWarn(TAG, "deleteOrAddAppsFromWhiteList -> IllegalArgumentException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "deleteOrAddAppsFromWhiteList -> Exception");
        }
    }

    private static boolean transformSpecialGroupToSingleApps(Context context, GroupInfo groupInfo) {
        if (context == null || groupInfo == null) {
            return false;
        }

        // Returns true only for types 2 and 3, which tells the insert to stop before any group row
        // is written. It works on the package list carried in groupInfo, not on the database.
        if (groupInfo.getType() == 2 || groupInfo.getType() == 3) {
            if (groupInfo.getType() == 2) {
                ParentControlLogger.logError(TAG,
                    "insertGroupInfo -> group is set to always allow, transform to single apps");
                // A null package list makes removeAppsFromWhiteList return early.
                removeAppsFromWhiteList(context, groupInfo.getPackageNames());
            }
            if (groupInfo.getType() == 3) {
                ParentControlLogger.logError(TAG, "insertGroupInfo -> group is set to forbid use, transform to single apps");
                // step1 set group 's appTime
                releaseAppsFromGroup(context, groupInfo.getPackageNames());
            }

            // step2 common operation
            ParentControlLogger.logDebug(TAG, "insertGroupInfo -> remove apps belong to group, and refresh groupList");
            // After the type-specific step, the apps lose any group id and the refresh cleans up
            // groups left empty or with one member.
            removeAppsBelongToGroup(context, groupInfo.getPackageNames());
            refreshGroupInfoList(context);
            return true;
        }
        return false;
    }

    /**
     * insert a new group info to localDB
     *
     * @param context   context
     * @param groupInfo new group info
     */
    public static void insertGroupInfo(Context context, GroupInfo groupInfo) {
        insertGroupInfoWithApps(context, groupInfo, null);
    }

    /**
     * insert a new group info to localDB
     *
     * @param context   context
     * @param groupInfo new group info
     * @param fromDb    source db name
     */
    public static void insertGroupInfoWithApps(Context context, GroupInfo groupInfo, String fromDb) {
        // Group id is not validated here because the insert does not write it; the id is read back
        // after the insert.
        if (context == null || groupInfo == null) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfo -> get null context or null data");
            return;
        }
        if (groupInfo.getTime() < 0 || groupInfo.getGroupBackgroundTime() < 0) {
            ParentControlLogger.logError(TAG, "insertGroupInfo -> get invalid time value");
            return;
        }

        Cursor cursor = null;
        try {
            // step1 if group is alway-allow || forbid use, transform to single apps
            boolean transformSuccess = transformSpecialGroupToSingleApps(context, groupInfo);
            // For types 2 and 3 nothing is inserted, and groupInfo's id is left as it was.
            if (transformSuccess) {
                return;
            }

            // step2 insert groupInfo
            Uri uri = DbProxy.insert(context, getGroupInfoUri(), buildGroupContentValues(groupInfo, fromDb, false));
            // A group with no apps is still inserted, but membership and refresh are skipped and
            // groupInfo's id is not updated.
            if (uri == null || groupInfo.getPackageNames() == null || groupInfo.getPackageNames().isEmpty()) {
                return;
            }

            // The new row is found by matching rowId against the last path segment of the returned
            // URI.
            cursor = DbProxy.query(context, getGroupInfoUri(), null, "rowId=?", new String[] {uri.getLastPathSegment()},
                    null);
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            // With an id of 0 or less the members are not assigned, but the value is still written
            // back into groupInfo below.
            if (groupId <= 0) {
                ParentControlLogger.logError(TAG,
                        "insertGroupInfo -> cannot get groupId and belong apps to group failed");
            } else {
                ParentControlLogger.logDebug(TAG, "insertGroupInfo -> begin set apps belong to group");
                // Members are assigned, which also sets their status to 0 and their restrict_app
                // value to 1. The refresh then converts the group if it has exactly one app.
                setAppsBelongToGroup(context, groupId, groupInfo.getPackageNames());
                refreshGroupInfoList(context);
            }

            // step3 update current group info's groupId information
            groupInfo.setGroupId(groupId);
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfo -> SQLiteException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfo -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfo -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfo -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
    }

    private static int getGroupIdAfterInsert(Context context, GroupInfo groupInfo) {
        int groupId = 0;
        Cursor cursor = null;
        try {
            // Unlike the plain insert, the supplied group_id is written, and the row is then
            // re-read so the returned id is the one actually stored.
            Uri uri = DbProxy.insert(context, getGroupInfoUri(), buildGroupValuesWithId(groupInfo));
            // An empty or missing app list returns 0 even when the row was inserted.
            if (uri == null || groupInfo.getPackageNames() == null || groupInfo.getPackageNames().isEmpty()) {
                return groupId;
            }
            cursor = DbProxy.query(context, getGroupInfoUri(), null, "rowId=?",
                    new String[] {uri.getLastPathSegment()}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return groupId;
            }

            // Every failure path leaves the initial 0, which callers treat as no group.
            groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfoToDb -> SQLiteException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfoToDb -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfoToDb -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfoToDb -> Exception" + exception.getClass());
        } finally {
            CursorUtils.close(cursor);
        }

        return groupId;
    }

    /**
     * get current app's groupInfo
     *
     * @param context context
     * @param isRaw   true query white list groups, false query other groups
     * @return all app's group map
     */
    public static Map<String, GroupInfo> getAllAppGroupMap(Context context, boolean isRaw) {
        // get groupInfo
        List<GroupInfo> groupInfos = queryGroupInfosAsList(context, isRaw);

        // isRaw is passed on as isQueryWhiteGroup, so true gives the groups whose first package is
        // in the white-list set.
        Map<String, GroupInfo> allAppGroupMap = new HashMap<>(0);
        for (GroupInfo groupInfo : groupInfos) {
            if (groupInfo == null || groupInfo.getPackageNames() == null) {
                continue;
            }
            for (String packageName : groupInfo.getPackageNames()) {
                // A package found in more than one group keeps the first group in list order.
                if (allAppGroupMap.containsKey(packageName)) {
                    continue;
                }
                ParentControlLogger.logDebug(TAG, "getAllAppGroupMap put info=" + groupInfo);
                allAppGroupMap.put(packageName, groupInfo);
            }
        }

        return allAppGroupMap;
    }

    /**
     * build sqls for deleting groups without apps, and for transforming
     * groups that have only one app to single app.
     *
     * @param groupMap group map
     * @return sql list
     */
    private static ArrayList<String> buildResolveSqlList(Map<Integer, GroupInfo> groupMap) {
        // group_id to be deletd from group list
        List<Integer> needDeleteGroup = new ArrayList<>(0);
        // restricted app set to package name to limited time
        Map<String, GroupInfo> needLimitApps = new HashMap<>(0);
        // restricted app set to no limit
        List<String> needAllowApps = new ArrayList<>(0);
        // app set to group id 0
        List<String> allApps = new ArrayList<>(0);

        // Collects four things across all groups: group ids to delete, per-app time values, apps
        // whose restrict_app value goes to 0, and every app whose group_id goes to 0.
        for (Map.Entry<Integer, GroupInfo> entry : groupMap.entrySet()) {
            int groupId = entry.getKey();
            GroupInfo groupInfo = entry.getValue();
            if (groupInfo == null) {
                continue;
            }

            List<String> packageNames = groupInfo.getPackageNames();
            // A group with no packages is only deleted, since there are no app rows to update.
            if (packageNames == null || packageNames.isEmpty()) {
                ParentControlLogger.logDebug(TAG, "needDeleteGroup add:" + groupId);
                needDeleteGroup.add(groupId);
            } else if (packageNames.size() == 1) {
                // Groups with two or more packages fall through both branches and are left as they
                // are.
                String packageName = packageNames.get(0);

                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                // Every converted app gets its group_id cleared, whatever the group's type.
                allApps.add(packageName);

                // An empty single name skips this line through the continue above, so that group
                // is neither deleted nor converted.
                needDeleteGroup.add(groupId);
                // Type 1 copies the group's time and background time onto the app row, and type 3
                // sets both to zero. Type 2 resets the app's restrict_app value to 0, and any other
                // type only loses its group.
                if (groupInfo.getType() == 1) {
                    ParentControlLogger.logDebug(TAG, "needLimitApps add app time=" + groupInfo.getTime());
                    needLimitApps.put(packageName, groupInfo);
                } else if (groupInfo.getType() == 2) {
                    ParentControlLogger.logDebug(TAG, "needAllowApps add");
                    needAllowApps.add(packageName);
                } else if (groupInfo.getType() == 3) {
                    ParentControlLogger.logDebug(TAG, "needForbidApps add app time=0");
                    // A fresh GroupInfo carrying only zero times lets type 3 reuse the type 1
                    // per-app update. buildUpdateAppTimeSqls reads nothing else from it.
                    GroupInfo forbidInfo = new GroupInfo();
                    forbidInfo.setTime(0);
                    forbidInfo.setGroupBackgroundTime(0);
                    needLimitApps.put(packageName, forbidInfo);
                } else {
                    ParentControlLogger.logDebug(TAG, "getSqlListForResolveGroupToSingleApp -> get unkown type");
                }
            }
        }
        return buildResolveSql(needDeleteGroup, needLimitApps, needAllowApps, allApps);
    }

    /**
     * Statement order: group deletes, per-app time updates, restrict_app resets, then the group_id
     * clear for all converted apps. Empty pieces are dropped, so the list can be empty.
     */
    private static ArrayList<String> buildResolveSql(List<Integer> needDeleteGroup,
            Map<String, GroupInfo> needLimitApps, List<String> needAllowApps, List<String> allApps) {
        ArrayList<String> sqlList = new ArrayList<>(0);

        // step2 delete unused groups
        String deleteSql = buildDeleteGroupsSql(needDeleteGroup);
        // Example: group 9 holding only p, type 1, time 20, background 5 gives DELETE FROM
        // group_info WHERE group_id IN (9); UPDATE app_time SET
        // status=1,time_total=20,background_time=5,group_id=0 WHERE package_name='p'; UPDATE
        // app_time SET group_id=0 WHERE package_name IN ('p');
        if (!TextUtils.isEmpty(deleteSql)) {
            sqlList.add(deleteSql);
        }

        // step3 set the group's times to limited and forbidden apps
        List<String> updateTimeSqls = buildUpdateAppTimeSqls(needLimitApps);
        if (updateTimeSqls.size() != 0) {
            sqlList.addAll(updateTimeSqls);
        }

        // step4 set wihte list apps set to no-limit
        String resetRestrictSql = buildResetRestrictAppSql(needAllowApps);
        if (!TextUtils.isEmpty(resetRestrictSql)) {
            sqlList.add(resetRestrictSql);
        }

        // For type 1 and 3 apps this repeats the group_id=0 already set by their time update; type
        // 2 and other types rely on it alone.
        String resetAppTimeSql = buildSetGroupIdSql(allApps);
        if (!TextUtils.isEmpty(resetAppTimeSql)) {
            sqlList.add(resetAppTimeSql);
        }

        return sqlList;
    }

    private static List<String> getAppsNotIn(List<String> oldApps, List<String> newApps) {
        List<String> needRemoveApps = new ArrayList<>(0);
        // Nested scan, so the cost grows with the product of the two list sizes. A null entry in
        // oldApps never matches and is always reported.
        for (String oldApp : oldApps) {
            boolean isOldAppExist = false;
            for (String newApp : newApps) {
                if (oldApp != null && oldApp.equals(newApp)) {
                    isOldAppExist = true;
                    break;
                }
            }
            // Example: old [a, b, c] with new [b] gives [a, c]; duplicates in oldApps are reported
            // once per occurrence.
            if (!isOldAppExist) {
                // current group included apps has been removed
                needRemoveApps.add(oldApp);
            }
        }
        return needRemoveApps;
    }

    /**
     * build sql to set apps in collection to 'group_id = 0'.
     *
     * @param packages set apps
     * @return sql for above apps
     */
    private static String buildSetGroupIdSql(List<String> packages) {
        if (packages == null || packages.isEmpty()) {
            ParentControlLogger.logDebug(TAG, "setAppsBelongToGroup -> get empty list");
            return "";
        }

        StringBuilder sqlAssemble = new StringBuilder(0);
        // Example: [x, y] gives UPDATE app_time SET group_id=0 WHERE package_name IN ('x','y');
        // only group_id changes, and status and the time columns are kept.
        sqlAssemble.append("UPDATE ").append("app_time").append(" SET ").append("group_id")
                .append("=").append(0).append(" WHERE ").append("package_name").append(" IN ").append("(");
        int length = packages.size();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sqlAssemble.append(",");
            }
            sqlAssemble.append(SPILT).append(escapeSqlValue(packages.get(i))).append(SPILT);
        }
        sqlAssemble.append(");");

        return sqlAssemble.toString();
    }
}
