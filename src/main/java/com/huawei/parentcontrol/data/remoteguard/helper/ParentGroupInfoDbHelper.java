/*
 * Keeps the per-student app time groups of the group_info table in step with the per-app rows that
 * ParentAppTimeDbHelper manages in app_time. An app belongs to a group when its app_time row
 * carries that groupId, and a groupId of 0 means it has no group. Inserts and updates first write
 * the group row, then rewrite app membership through raw SQL sent to the content provider's
 * exec_sql and exec_transaction calls. After that, refreshGroupInfoList deletes groups left with
 * no apps and turns single-app groups back into single limited apps. Groups of type 2 (always
 * allow) and type 3 (forbid use) are never kept; their apps are moved to the whitelist or given a
 * zero limit instead.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentGroupInfo;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentContentProvider;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton helper over the group_info table, built on the generic ParentBaseDbHelper typed to
 * ParentGroupInfo.
 */
public class ParentGroupInfoDbHelper extends ParentBaseDbHelper<ParentGroupInfo> {
    /**
     * groupId has no key or unique constraint, so ids are assigned in code as the table's largest
     * id plus one, and a freshly inserted row is found again by its SQLite rowId. time defaults to
     * 30 and type defaults to 0 when the insert leaves them out.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS group_info"
            + " (groupId INTEGER,studentId TEXT,deviceId TEXT,groupName TEXT NOT NULL,type INTEGER"
            + " DEFAULT 0,time INTEGER DEFAULT 30 ,groupBackgroundTime INTEGER DEFAULT 0  );";

    /**
     * Drops group_info entirely, together with every row for every student.
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS group_info";

    private static final String TAG = "ParentGroupInfoDbHelper";

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * value also sees a fully built helper.
     */
    private static volatile ParentGroupInfoDbHelper sInstance = null;

    /**
     * The outer check skips the lock once the instance exists, and the inner check under the lock
     * keeps two threads that raced past the first check from each creating an instance.
     */
    public static ParentGroupInfoDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (ParentGroupInfoDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentGroupInfoDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 保存应用时间组
     *
     * @param context Context
     * @param group 应用组信息
     * @param studentId 学生id
     */
    public void saveGroupToDb(Context context, AppLimitInfo.Group group, String studentId) {
        // A missing context or student id makes the method return before anything is written, so
        // no group row and no app_time update happen.
        if (context == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "saveAppTimeJsonToDb -> get null context or student id");
            return;
        }

        // group.isInvalid() is checked before any getter is used, so the fields copied below come
        // from a group that AppLimitInfo itself accepted.
        if (group == null || group.isInvalid()) {
            ParentControlLogger.logWarn(TAG, "saveGroupToDb -> get invalid group");
            return;
        }

        String groupName = group.getGroupName();
        ParentGroupInfo groupInfo = new ParentGroupInfo();
        groupInfo.setGroupName(groupName);
        groupInfo.setGroupId(group.getGroupId());
        groupInfo.setTime(group.getLimitTime());
        groupInfo.setGroupBackgroundTime(group.getBackgroundLimitTime());
        groupInfo.setType(group.getGroupType());
        groupInfo.setStudentId(studentId);

        // The same list object is stored on groupInfo and iterated below, so the package names
        // written to app_time are exactly those attached to the inserted group.
        List<String> appList = group.getAppList();
        groupInfo.setPackageNames(appList);
        // insertGroupInfoToDb returns 0 when the insert fails, when the app list is empty or when
        // the inserted row cannot be read back, and in those cases each package is linked with
        // groupId 0, which the rest of this class treats as not grouped.
        int groupId = insertGroupInfoToDb(context, groupInfo);
        for (String packageName : appList) {
            ParentAppTimeDbHelper.getInstance().updateAppGroupId(packageName, groupId, studentId);
        }
    }

    /**
     * 把应用时间组转换为AppLimitInfo.Group列表
     *
     * @param context Context
     * @param studentId 学生id
     * @return AppLimitInfo.Group的list
     */
    public List<AppLimitInfo.Group> parseAllGroupInfo(Context context, String studentId) {
        // A new list is returned on every exit path, so callers never get null, only an empty list
        // when there are bad params or no data.
        List<AppLimitInfo.Group> groupList = new ArrayList<>();

        if (context == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "parseAllGroupInfo -> get illegal params");
            return groupList;
        }

        // 查询所有的应用时间组信息
        Map<Integer, ParentGroupInfo> allGroupInfo = queryAllGroupInfos(context, studentId);
        // queryAllGroupInfos already leaves out groups that have no apps in app_time, so an empty
        // map here means the student has no grouped apps at all.
        if (allGroupInfo == null || allGroupInfo.isEmpty()) {
            return groupList;
        }

        for (Map.Entry<Integer, ParentGroupInfo> entry : allGroupInfo.entrySet()) {
            Integer groupId = entry.getKey();
            // The package list is read again from app_time for each group rather than taken from
            // the map value's package names, so a group is dropped here if its app_time rows are
            // gone.
            Map<String, ParentAppTimeTable> appTimes =
                    ParentAppTimeDbHelper.getInstance().queryAppTimesByGroupId(groupId, studentId);
            if (appTimes == null || appTimes.isEmpty()) {
                continue;
            }
            AppLimitInfo.Group group = new AppLimitInfo.Group();
            List<String> packageNames = new ArrayList<>();
            ParentGroupInfo value = entry.getValue();
            group.setGroupName(value.getGroupName());
            group.setGroupId(value.getGroupId());
            // The package names are the keys of the app time map returned for this group, so each
            // package appears once.
            packageNames.addAll(appTimes.keySet());
            group.setAppList(packageNames);
            group.setLimitTime(value.getTime());
            group.setBackgroundLimitTime(value.getGroupBackgroundTime());
            group.setGroupType(value.getType());
            groupList.add(group);
        }
        return groupList;
    }


    /**
     * ParentGroupInfo转为contentValues
     *
     * @param info ParentGroupInfo
     * @return ContentValues
     */
    private ContentValues buildContentValues(Context context, ParentGroupInfo info) {
        // A non-positive id means the group is new. Ids are found by scanning the whole table:
        // with stored ids 3 and 7 the new group gets 8, and with an empty table it gets 1. The
        // chosen id is written back into info, so callers see it too.
        if (info.getGroupId() <= 0) {
            int maxGroupId = queryMaxGroupId(context);

            ParentControlLogger.logInfo(TAG, "max group Id:" + maxGroupId);
            // queryMaxGroupId never returns a negative value in the code shown, and this clamp
            // keeps the computed id at 1 or higher even if it did.
            maxGroupId = maxGroupId >= 0 ? maxGroupId : 0;
            info.setGroupId(maxGroupId + 1);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("groupId", info.getGroupId());
        contentValues.put("studentId", info.getStudentId());
        contentValues.put("deviceId", info.getDeviceId());
        contentValues.put("groupName", info.getGroupName());
        contentValues.put("type", info.getType());
        contentValues.put("time", info.getTime());
        contentValues.put("groupBackgroundTime", info.getGroupBackgroundTime());
        return contentValues;
    }


    /**
     * ParentGroupInfo转为contentValues，并写入groupId
     *
     * @param info ParentGroupInfo
     * @return ContentValues
     */
    private ContentValues buildContentValuesWithId(Context context, ParentGroupInfo info) {
        // buildContentValues has already put groupId and may have assigned a new one; putting it
        // again from info writes the same value.
        ContentValues contentValues = buildContentValues(context, info);
        contentValues.put("groupId", info.getGroupId());
        return contentValues;
    }


    /**
     * 把一个Cursor中的数据取出来保存到list中
     *
     * @param cursor Cursor
     * @param groupInfoList ParentGroupInfo的结果集
     */
    private void parseCursor(Cursor cursor, List<ParentGroupInfo> groupInfoList) {
        // moveToFirst returning false covers an empty result, and in that case the list is left
        // unchanged.
        if (cursor == null || groupInfoList == null || !cursor.moveToFirst()) {
            return;
        }
        do {
            ParentGroupInfo parentGroupInfo = new ParentGroupInfo();
            // Only the name, type, time, id and background time are read; studentId and deviceId
            // stay unset on these objects.
            String groupName =
                    cursor.getString(cursor.getColumnIndex("groupName"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int time = cursor.getInt(cursor.getColumnIndex("time"));
            int groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
            int backTime = cursor.getInt(
                    cursor.getColumnIndex("groupBackgroundTime"));

            parentGroupInfo.setGroupName(groupName);
            parentGroupInfo.setType(type);
            parentGroupInfo.setTime(time);
            parentGroupInfo.setGroupId(groupId);
            parentGroupInfo.setGroupBackgroundTime(backTime);
            groupInfoList.add(parentGroupInfo);
        } while (cursor.moveToNext());
    }

    // 查询最大的组id
    private int queryMaxGroupId(Context context) {
        // Without a context it returns 0, so buildContentValues then assigns id 1.
        if (context == null) {
            return 0;
        }
        List<ParentGroupInfo> groupInfoList = new ArrayList<ParentGroupInfo>();
        // No selection is passed, so rows of every student are scanned and group ids stay unique
        // across the whole table, not just per student.
        Cursor cursor = DbProxy.query(context, getUri(), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ParentGroupInfo parentGroupInfo = new ParentGroupInfo();
                int groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
                parentGroupInfo.setGroupId(groupId);
                groupInfoList.add(parentGroupInfo);
            } while (cursor.moveToNext());
        }
        CursorUtils.close(cursor);
        // An empty table returns 0 here, which makes the next assigned id 1.
        if (groupInfoList.isEmpty()) {
            ParentControlLogger.logError(TAG, "queryMaxGroupId -> there is no data");
            return 0;
        }

        // Starting at 0 means that rows whose stored ids are all 0 or negative also give a maximum
        // of 0.
        int maxGroupId = 0;
        for (ParentGroupInfo info : groupInfoList) {
            if (info.getGroupId() > maxGroupId) {
                maxGroupId = info.getGroupId();
            }
        }
        return maxGroupId;
    }

    /**
     * Builds a map from group id to a new ParentGroupInfo that carries the group's settings and
     * its package names from app_time. Groups with no apps are left out, and bad params give an
     * immutable empty map.
     */
    public Map<Integer, ParentGroupInfo> queryAllGroupInfos(Context context, String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "queryAllGroupInfos -> context is null or studentId is null");
            return Collections.emptyMap();
        }

        // This map is returned as is on the no-data paths below, so callers get an empty but
        // mutable map there.
        Map<Integer, ParentGroupInfo> groupInfoMap = new HashMap<>(0);

        String selection = "studentId=?";
        String[] selectionArgs = new String[] {studentId};

        List<ParentGroupInfo> groupInfoList = new ArrayList<>();
        Cursor cursor = DbProxy.query(context, getUri(), null, selection, selectionArgs, null);
        parseCursor(cursor, groupInfoList);
        CursorUtils.close(cursor);
        if (groupInfoList.isEmpty()) {
            ParentControlLogger.logError(TAG, "queryAllGroupInfos -> there is no data");
            return groupInfoMap;
        }

        // App membership comes from app_time. If no app there has a positive groupId, no group is
        // returned even when group_info has rows.
        Map<Integer, List<String>> appsInGroup = queryAllGroupApps(studentId);
        if (appsInGroup == null || appsInGroup.isEmpty()) {
            ParentControlLogger.logError(TAG, "queryAllGroupApps -> there is no data");
            return groupInfoMap;
        }

        // New objects are built instead of reusing the parsed ones so that only groups with at
        // least one app reach the map. studentId and deviceId are not copied.
        for (ParentGroupInfo parentGroupInfo : groupInfoList) {
            ParentGroupInfo groupInfo = new ParentGroupInfo();
            groupInfo.setGroupId(parentGroupInfo.getGroupId());
            // The int id is autoboxed to match the Integer keys filled by queryAllGroupApps.
            List<String> apps = appsInGroup.get(groupInfo.getGroupId());
            if (apps == null || apps.isEmpty()) {
                ParentControlLogger.logError(TAG,
                        "queryAllGroupInfos -> there is no apps in group, continue");
                continue;
            }
            groupInfo.setPackageNames(apps);
            groupInfo.setGroupName(parentGroupInfo.getGroupName());
            groupInfo.setType(parentGroupInfo.getType());
            groupInfo.setTime(parentGroupInfo.getTime());
            groupInfo.setGroupBackgroundTime(parentGroupInfo.getGroupBackgroundTime());
            groupInfoMap.put(groupInfo.getGroupId(), groupInfo);
        }

        return groupInfoMap;
    }

    /**
     * Groups the student's app_time rows by their groupId. For example, rows (a,5), (b,5), (c,0)
     * give {5=[a,b]}.
     */
    private Map<Integer, List<String>> queryAllGroupApps(String studentId) {
        Map<Integer, List<String>> groupAppPairs = new HashMap<>(0);
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryAllGroupApps -> get null studentId");
            return groupAppPairs;
        }

        List<ParentAppTimeTable> appTimeTables =
                ParentAppTimeDbHelper.getInstance().queryAppTimeListByStudentId(studentId);
        if (appTimeTables == null || appTimeTables.isEmpty()) {
            return groupAppPairs;
        }

        for (ParentAppTimeTable appTimeTable : appTimeTables) {
            List<String> apps;
            int groupId = appTimeTable.getGroupId();
            // A groupId of 0 or below marks an app that is not in a group, so it is not collected.
            if (groupId <= 0) {
                continue;
            }

            String packageName = appTimeTable.getPackageName();

            // The list is fetched or created and then put back under the same key; putting back an
            // existing list only replaces it with itself.
            if (groupAppPairs.containsKey(groupId)) {
                apps = groupAppPairs.get(groupId);
                apps.add(packageName);
            } else {
                apps = new ArrayList<>(0);
                apps.add(packageName);
            }

            groupAppPairs.put(groupId, apps);
        }
        return groupAppPairs;
    }

    /**
     * 获取所有的应用时间组信息
     *
     * @param context Context
     * @param studentId 学生id
     * @return 所有的ParentGroupInfo
     */
    public List<ParentGroupInfo> queryAllGroupInfosAsList(Context context, String studentId) {
        // Returns only groups that have package names, as a list in the iteration order of the map
        // from queryAllGroupInfos.
        if (context == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "queryAllGroupInfosAsList -> context is null or studentId is null");
            return Collections.emptyList();
        }

        Map<Integer, ParentGroupInfo> allGroupInfos = queryAllGroupInfos(context, studentId);
        if (allGroupInfos == null || allGroupInfos.isEmpty()) {
            ParentControlLogger.logError(TAG, "queryAllGroupInfosAsList -> empty map");
            return Collections.emptyList();
        }

        List<ParentGroupInfo> groupInfos = new ArrayList<>(0);
        for (Map.Entry<Integer, ParentGroupInfo> entry : allGroupInfos.entrySet()) {
            // queryAllGroupInfos already drops groups without apps; this check repeats that rule
            // for entries read from the map.
            if (entry.getValue() == null || entry.getValue().getPackageNames() == null
                    || entry.getValue().getPackageNames().isEmpty()) {
                ParentControlLogger.logError(TAG, "queryAllGroupInfosAsList -> entry.getValue() == "
                        + "null || entry.getValue().getPackageNames() isEmpty");
                continue;
            }
            groupInfos.add(entry.getValue());
        }

        return groupInfos;
    }

    /**
     * 将应用时间组插入数据库中
     *
     * @param context Context
     * @param info 应用时间组对象
     * @param studentId 学生id
     */
    public void insertGroupInfo(Context context, ParentGroupInfo info, String studentId) {
        // checkInput returns true when the input is rejected, so true here ends the insert with
        // nothing written.
        if (checkInput(context, info, studentId)) {
            return;
        }

        Cursor cursor = null;
        try {
            // Type 2 (always allow) and type 3 (forbid use) groups are never stored as rows. Their
            // apps are applied one by one and then taken out of any group.
            if (info.getType() == 2
                    || info.getType() == 3) {
                if (info.getType() == 2) {
                    ParentControlLogger.logError(TAG,
                            "insertGroupInfo -> group is set to always allow, " + "transform to single app");
                    addAppsToWhiteList(context, info.getPackageNames(), studentId);
                }

                if (info.getType() == 3) {
                    ParentControlLogger.logError(TAG,
                            "insertGroupInfo -> group is set to forbid use, " + "transform to single app");
                    setAppsToForbidUse(context, info.getPackageNames(), studentId);
                }

                // 该组不存数据库，删除和组相关的应用，更新其他的应用分组
                ParentControlLogger.logInfo(TAG,
                        "insertGroupInfo -> remove apps belong to group, " + "and refresh groupList");
                // Clears groupId on the group's apps, because after the whitelist or forbid update
                // above they are meant to be handled as single apps.
                removeAppsBelongToGroup(context, info.getPackageNames(), studentId);
                // Taking the apps out may leave other groups empty or with one app, so the refresh
                // deletes or dissolves those groups.
                refreshGroupInfoList(context, studentId);
            } else {
                // The student id is set on info before the content values are built, so the stored
                // row belongs to the caller's student.
                info.setStudentId(studentId);
                // 将应用时间组存入数据库中
                Uri uri = DbProxy.insert(context, getUri(), buildContentValues(context, info));
                // Without an inserted row or without apps there is no membership to write, so it
                // returns early. The row may then exist with no apps until deleteGroupsWithoutApp
                // removes it.
                if (uri == null || info.getPackageNames() == null
                        || info.getPackageNames().isEmpty()) {
                    return;
                }

                ParentControlLogger.logInfo(TAG, "insertGroupInfo -> insert seccuss:");
                // 查询出刚才插入的数据，获取插入应用时间组的id
                String[] idArray = new String[] {uri.getLastPathSegment()};
                // The insert result Uri ends with the new rowId, and the groupId that
                // buildContentValues assigned is read back through that rowId.
                cursor = DbProxy.query(context, getUri(), null,
                        "rowId=?", idArray, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                // getColumnIndex returns -1 when the column is missing, and the cursor exceptions
                // caught below end the method with only a log line.
                int groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
                // Moving apps into the new group pulls them out of whatever group held them
                // before, so the refresh afterwards cleans up groups that were emptied or left
                // with one app.
                if (groupId > 0) {
                    ParentControlLogger.logInfo(TAG,
                            "insertGroupInfo -> begin set apps belong to group");
                    // 更新各app对应的应用时间组
                    setAppsBelongToGroup(context, studentId, groupId, info.getPackageNames());
                    refreshGroupInfoList(context, studentId);
                }

                // Only reached when the row was read back; on the early returns above, info keeps
                // the id that buildContentValues assigned.
                info.setGroupId(groupId);
            }
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfo -> find SQLiteException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfo -> find IllegalStateException");
        } catch (CursorIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "insertGroupInfo -> find CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }
    }

    /**
     * Returns true when the insert must be rejected: missing context, group or student id, or a
     * negative time. A time of 0 is accepted.
     */
    private boolean checkInput(Context context, ParentGroupInfo groupInfo, String studentId) {
        if (context == null || groupInfo == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "insertGroupInfo -> get null context or null data or " + "null student id");
            return true;
        }

        // 应用使用时长无效
        if (groupInfo.getTime() < 0) {
            // Only negative limits are rejected, so 0 still counts as a valid group time.
            ParentControlLogger.logError(TAG, "insertGroupInfo -> get invalid time value");
            return true;
        }
        return false;
    }

    /**
     * 根据id更新应用时间组
     *
     * @param context Context
     * @param info 应用时间组
     * @param studentId 学生id
     */
    public void updateGroupInfo(Context context, ParentGroupInfo info, String studentId) {
        if (context == null || info == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "updateGroupInfo -> get null context or null data");
            return;
        }

        // 应用组id无效
        if (info.getGroupId() <= 0) {
            // A group is updated by its id, so ids of 0 or below, which never belong to a stored
            // group, are rejected.
            ParentControlLogger.logError(TAG,
                    "updateGroupInfo -> get invalid groupId");
            return;
        }

        // 应用使用时长无效
        if (info.getTime() < 0) {
            ParentControlLogger.logError(TAG,
                    "updateGroupInfo -> get invalid time value");
            return;
        }

        try {
            // 根据应用组id和学生id来更新指定的应用时间组
            String selection = "groupId=? and studentId =?";
            // Both the group id and the student id must match, so a group id used by another
            // student is never changed.
            String[] selectionArgs = new String[] {String.valueOf(info.getGroupId()), studentId};
            info.setStudentId(studentId);
            // The base helper writes the row from info; the app membership is then handled
            // separately below.
            super.update(info, selection, selectionArgs);
            // Membership changes only when a non-empty list is given. A null or empty list leaves
            // the group's apps as they are and changes only the row fields.
            if (info.getPackageNames() != null && !info.getPackageNames().isEmpty()) {
                // 设置应用对应的组id
                setAppsBelongToGroup(context, studentId, info.getGroupId(), info.getPackageNames());
                // 移除不在组里的应用
                List<String> groupApps =
                        queryAllAppInGroup(context, info.getGroupId(), studentId);
                // After the new apps have been moved in, the group holds its old and new apps. For
                // example, old {a,b} and new {b,c} give {a,b,c}, and removing what is not in {b,c}
                // takes a out.
                removeAppsBelongToGroup(context,
                        getNeedRemovedAppsFromGroup(groupApps, info.getPackageNames()), studentId);
                refreshGroupInfoList(context, studentId);
            }

            // These run after the refresh and query app_time again, so they act on whatever apps
            // are still in the group. Each only acts on its own type.
            resolveAlwaysAllowGroupToSingleApps(context, info, studentId);
            resolveForbidUseGroupToSingleApps(context, info, studentId);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "updateGroupInfo -> SQLiteException");
        } catch (CursorIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "updateGroupInfo -> CursorIndexOutOfBoundsException");
        }
    }

    /**
     * Turns a group switched to forbid use into single apps: each app gets a zero limit and is
     * taken off the whitelist, then its groupId is cleared and the group row is deleted.
     */
    private void resolveForbidUseGroupToSingleApps(Context context, ParentGroupInfo info, String studentId) {
        if (info.getType() == 3 && !TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logError(TAG, "resolveForbidUseGroupToSingleApps -> group set to "
                    + "forbid use, resolve to single apps.");
            List<String> apps = queryAllAppInGroup(context, info.getGroupId(), studentId);
            setAppsToForbidUse(context, apps, studentId);
            removeAppsBelongToGroup(context, apps, studentId);
            deleteGroupInfo(context, info.getGroupId(), studentId);
        }
    }

    /**
     * Turns a group switched to always allow into single apps: each app is whitelisted, then its
     * groupId is cleared and the group row is deleted.
     */
    private void resolveAlwaysAllowGroupToSingleApps(Context context, ParentGroupInfo info, String studentId) {
        if (info.getType() == 2 && !TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logError(TAG, "resolveAlwaysAllowGroupToSingleApps -> group set to "
                    + "always allow, resolve to single apps.");
            List<String> apps = queryAllAppInGroup(context, info.getGroupId(), studentId);
            addAppsToWhiteList(context, apps, studentId);
            removeAppsBelongToGroup(context, apps, studentId);
            deleteGroupInfo(context, info.getGroupId(), studentId);
        }
    }

    // 获取从应用时间组中移除的应用
    private List<String> getNeedRemovedAppsFromGroup(List<String> oldList, List<String> newList) {
        // An empty new list gives an empty result, so a group is never emptied this way. For
        // example, old [a,b,c] and new [b] give [a,c].
        if (oldList == null || oldList.isEmpty() || newList == null || newList.isEmpty()) {
            return Collections.emptyList();
        }

        // Each old package is compared with the whole new list by equals, so duplicates in the old
        // list are reported once per occurrence.
        List<String> removedAppList = new ArrayList<>(0);
        for (String oldPackage : oldList) {
            boolean isExist = false;
            for (String newPackage : newList) {
                if (oldPackage != null && oldPackage.equals(newPackage)) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                removedAppList.add(oldPackage);
            }
        }

        return removedAppList;
    }

    /**
     * 更新数据库中的应用时间组名称
     *
     * @param context Context
     * @param groupId 应用时间组id
     * @param newName 应用时间组新名称
     * @param studentId 学生Id
     */
    public void updateGroupName(Context context, int groupId, String newName, String studentId) {
        // Any missing part ends the update before the provider is called, so a blank name is never
        // written.
        if (context == null || groupId <= 0 || TextUtils.isEmpty(newName) || TextUtils.isEmpty(
                studentId)) {
            ParentControlLogger.logError(TAG, "updateGroupName -> get invalid params");
            return;
        }

        try {
            String selection = "groupId=? and studentId=?";
            String[] selectionArgs = new String[] {String.valueOf(groupId), studentId};
            ContentValues contentValues = new ContentValues();
            contentValues.put("groupName", newName);
            // Only the groupName column is set, so the time, type and membership of the group stay
            // as they are.
            DbProxy.update(context, getUri(), contentValues, selection, selectionArgs);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "updateGroupName -> SQLiteException");
        } catch (CursorIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "updateGroupName -> CursorIndexOutOfBoundsException");
        }
    }

    /**
     * 根据学生id清空相关的应用时间组信息
     *
     * @param studentId 学生id
     */
    public void clearAllData(String studentId) {
        // The log message names the context, but the only check here is on the student id.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "clearAllData -> get null context");
            return;
        }
        String whereClause = "studentId =?";
        String[] whereArgs = new String[] {studentId};
        // Removes only this student's group rows; the groupId values on the student's app_time
        // rows are left as they are.
        super.delete(whereClause, whereArgs);
    }

    /**
     * 刷新groupInfo列表，删除应用数量为0的组info，并把只有一个应用的组处理为单个应用
     *
     * @param context Context
     * @param studentId 学生id
     */
    private void refreshGroupInfoList(Context context, String studentId) {
        // Order matters: empty groups are deleted first, and the single-app pass then reads the
        // groups that remain.
        if (context == null) {
            ParentControlLogger.logError(TAG, "refreshGroupInfoList -> get null context");
            return;
        }

        // Runs as one SQL statement in the provider, based on what app_time holds at this moment.
        deleteGroupsWithoutApp(context, studentId);
        ParentControlLogger.logInfo(TAG,
                "refreshGroupInfoList -> begin resolve single app's group");
        // This step re-reads groups through queryAllGroupInfos, so it sees membership after the
        // delete above.
        resolveSingleAppGroupToSingleApp(context, studentId);
    }

    /**
     * Deletes this student's group rows whose id is not used by any of the student's app_time rows
     * with a non-zero groupId.
     */
    private void deleteGroupsWithoutApp(Context context, String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logError(TAG, "deleteGroupsWithoutApp -> get null params");
            return;
        }

        // need_notify_uri_path lists the group_info path so that observers of that table are
        // notified after exec_sql runs.
        Bundle notifyUris = new Bundle();
        int initialCapacity = 0;
        ArrayList<String> notifyUriPaths = new ArrayList<>(initialCapacity);
        notifyUriPaths.add("content://com.huawei.remoteguard/group_info");
        notifyUris.putStringArrayList("need_notify_uri_path", notifyUriPaths);
        // The student id is quoted and escaped once and then used in all three SQL strings below.
        String studentIdLiteral = toSqlLiteral(studentId);
        // The inner query collects the group ids that are still used. The sqlParams variable is
        // reused below to hold the final DELETE.
        String sqlParams = "SELECT groupId FROM app_time WHERE studentId"
                + "=" + studentIdLiteral + " AND groupId!=0";
        String sql = "SELECT groupId FROM group_info WHERE studentId"
                + "=" + studentIdLiteral + " AND groupId NOT IN (" + sqlParams + ")";
        // For student s this gives: DELETE FROM group_info WHERE studentId='s' AND groupId IN (ids
        // of s's groups that no app of s uses).
        sqlParams = "DELETE FROM group_info WHERE studentId"
                + "=" + studentIdLiteral + " AND groupId IN"
                + " (" + sql + ");";
        ParentControlLogger.logInfo(TAG, "deleteGroupsWithoutApp -> begin delete unuse groups");
        // The DELETE text is passed as the call argument of the provider's exec_sql method,
        // together with the notify bundle.
        context.getContentResolver().call(ParentContentProvider.AUTH_URI,
                "exec_sql", sqlParams, notifyUris);
    }

    // 把只有一个应用的组 全部处理为单个应用
    private void resolveSingleAppGroupToSingleApp(Context context, String studentId) {
        // Returns early with a log line when there is no context or no student id; nothing is
        // changed then.
        if (context == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "resolveSingleAppGroupToSingleApp -> context is null " + "or studentId is null");
            return;
        }

        // The map only holds groups that still have apps, so the group sizes seen here are the
        // current ones.
        Map<Integer, ParentGroupInfo> groupInfoMap = queryAllGroupInfos(context, studentId);
        ParentControlLogger.logInfo(TAG,
                "resolveSingleAppGroupToSingleApp size:" + groupInfoMap.size());
        ArrayList<String> sqlArray =
                getSqlListForResolveGroupToSingleApp(groupInfoMap, studentId);

        // No group has exactly one app, so there is nothing to run.
        if (sqlArray.isEmpty()) {
            ParentControlLogger.logError(TAG,
                    "resolveSingleAppGroupToSingleApp -> there is no changes");
            return;
        }

        ParentControlLogger.logInfo(TAG,
                "resolveSingleAppGroupToSingleApp -> begin transaction");

        // All statements go in one bundle under sql_list so that exec_transaction applies them
        // together, and both tables are named for change notification.
        Bundle param = new Bundle();
        param.putStringArrayList("sql_list", sqlArray);
        int initialCapacity = 0;
        ArrayList<String> notifyUriPaths = new ArrayList<>(initialCapacity);
        notifyUriPaths.add("content://com.huawei.remoteguard/group_info");
        notifyUriPaths.add("content://com.huawei.remoteguard/app_time");
        param.putStringArrayList("need_notify_uri_path", notifyUriPaths);
        // Passing null as the call argument leaves the statements to the sql_list entry of the
        // bundle.
        context.getContentResolver().call(ParentContentProvider.AUTH_URI,
                "exec_transaction", null, param);
    }

    // 构建把单个应用的组进行处理的sql列表
    private ArrayList<String> getSqlListForResolveGroupToSingleApp(
            Map<Integer, ParentGroupInfo> groupInfoMap, String studentId) {
        // Returns an empty list on bad input, which the caller reads as no changes to make.
        if (groupInfoMap == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "getSqlListForResolveGroupToSingleApp -> Invalid param.");
            return new ArrayList<>();
        }

        // needForbidApps collects every package taken from a single-app group, whatever its type.
        // It is used to reset groupId to 0, not to forbid the app.
        List<Integer> needDeleteGroups = new ArrayList<>();
        Map<String, ParentGroupInfo> needLimitApps = new HashMap<>();
        List<String> needAllowApps = new ArrayList<>();
        List<String> needForbidApps = new ArrayList<>();
        for (Map.Entry<Integer, ParentGroupInfo> entry : groupInfoMap.entrySet()) {
            int groupId = entry.getKey();
            ParentGroupInfo groupInfo = entry.getValue();
            if (groupInfo == null) {
                continue;
            }

            List<String> apps = groupInfo.getPackageNames();
            if (apps == null || apps.isEmpty()) {
                ParentControlLogger.logInfo(TAG,
                        "needDeleteGroup add:" + groupId);
                needDeleteGroups.add(groupId);
                continue;
            }

            // A group with exactly one app is dissolved, and the app keeps the group's rule as a
            // single app.
            if (apps.size() == 1) {
                String packageName = apps.get(0);
                // A blank package name skips the entry completely, so that group is neither
                // deleted nor changed.
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                needDeleteGroups.add(groupId);

                // Type 1 carries the group's time and background time over to the app. For
                // example, time 30 and background 10 become timeTotal=30 and backgroundTime=10 on
                // that app.
                if (groupInfo.getType() == 1) {
                    ParentControlLogger.logInfo(TAG,
                            "needLimitApps add:" + packageName + ", time="
                                    + groupInfo.getTime());
                    needLimitApps.put(packageName, groupInfo);
                } else if (groupInfo.getType() == 2) {
                    ParentControlLogger.logInfo(TAG, "needAllowApps add:" + packageName);
                    needAllowApps.add(packageName);
                } else if (groupInfo.getType() == 3) {
                    ParentControlLogger.logInfo(TAG,
                            "needForbidApps add:" + packageName + ", time=0");
                    // Type 3 goes through the same per-app limit statement with zero time and
                    // zero background time.
                    ParentGroupInfo forbidInfo = new ParentGroupInfo();
                    forbidInfo.setTime(0);
                    forbidInfo.setGroupBackgroundTime(0);
                    needLimitApps.put(packageName, forbidInfo);
                } else {
                    // With an unknown type the group is still deleted and the app's groupId is
                    // reset below, but its limit and whitelist fields are left unchanged.
                    ParentControlLogger.logInfo(TAG,
                            "getSqlListForResolveGroupToSingleApp -> get unkown type");
                }

                // Runs for every single-app group that reaches this point, so the app no longer
                // points at the deleted group.
                needForbidApps.add(packageName);
            }
        }
        return getSqlListForResolveGroupToSingleAppInner(needDeleteGroups, needLimitApps,
                needAllowApps, needForbidApps, studentId);
    }

    /**
     * Puts the statements in a fixed order: delete the groups, apply each app's limit, whitelist
     * the allowed apps, then clear groupId. Empty pieces are skipped, so the result can be empty.
     */
    private ArrayList<String> getSqlListForResolveGroupToSingleAppInner(
            List<Integer> needDeleteGroups, Map<String, ParentGroupInfo> needLimitApps,
            List<String> needAllowApps, List<String> needForbidApps, String studentId) {
        ArrayList<String> sqlArray = new ArrayList<>(0);
        // Returns an empty string when there are no groups to delete, and that string is then not
        // added.
        String sql1 = buildDeleteGroupSql(needDeleteGroups, studentId);
        if (!TextUtils.isEmpty(sql1)) {
            sqlArray.add(sql1);
        }

        // One statement per app, because each app gets its own time values.
        List<String> sql2 = buildSetAppLimitSql(needLimitApps, studentId);
        if (sql2 != null && sql2.size() > 0) {
            sqlArray.addAll(sql2);
        }

        String sql3 = buildSetAppAllowSql(needAllowApps, studentId);
        if (!TextUtils.isEmpty(sql3)) {
            sqlArray.add(sql3);
        }

        // Clears groupId on every package taken from a dissolved group. buildSetAppLimitSql
        // already set groupId=0 for the limited ones.
        String sql4 = getRemoveAppsBelongToGroupSql(needForbidApps, studentId);
        if (!TextUtils.isEmpty(sql4)) {
            sqlArray.add(sql4);
        }
        return sqlArray;
    }

    /**
     * Group ids are ints and are appended unquoted. For example, [4,9] for student s gives DELETE
     * FROM group_info WHERE studentId = 's' AND groupId IN (4,9);
     */
    private String buildDeleteGroupSql(List<Integer> groupIdList, String studentId) {
        if (groupIdList == null || groupIdList.size() <= 0
                || TextUtils.isEmpty(studentId)) {
            return "";
        }
        // Returns an empty string when the id list or the student id is empty, and no statement is
        // built then.
        StringBuilder sqlBuilder = new StringBuilder(0);
        sqlBuilder.append(
                "DELETE FROM group_info WHERE studentId = " + toSqlLiteral(studentId) + " AND groupId");

        sqlBuilder.append(" IN (");

        int size = groupIdList.size();
        // A comma is written before every id except the first, so the list has no leading or
        // trailing separator.
        for (int i = 0; i < size; i++) {
            int currentId = groupIdList.get(i);
            if (i != 0) {
                sqlBuilder.append(",");
            }
            sqlBuilder.append(currentId);
        }

        sqlBuilder.append(");");
        return sqlBuilder.toString();
    }

    /**
     * Builds one UPDATE per app that sets status=1, the given time and background time, and
     * groupId=0 for the student's row of that package.
     */
    private List<String> buildSetAppLimitSql(Map<String, ParentGroupInfo> needLimitApps,
            String studentId) {
        List<String> sqlList = new ArrayList<>(0);
        if (needLimitApps == null || needLimitApps.size() <= 0 || TextUtils.isEmpty(studentId)) {
            return sqlList;
        }

        // Each entry value supplies the numbers; for type 3 apps it is the object with zero time
        // and zero background time built in the caller.
        for (Map.Entry<String, ParentGroupInfo> entry : needLimitApps.entrySet()) {
            if (entry == null) {
                continue;
            }
            StringBuilder sqlBuilder = new StringBuilder(0);
            // The times are ints and are concatenated directly, while the student and package are
            // escaped. For example, package p with 30 and 10 gives ... SET
            // status=1,timeTotal=30,backgroundTime=10,groupId=0 WHERE studentId = 's' AND
            // packageName='p';
            sqlBuilder.append(
                    "UPDATE app_time SET status=1,timeTotal="
                            + entry.getValue().getTime() + ",backgroundTime="
                            + entry.getValue().getGroupBackgroundTime() + ",groupId=0 WHERE studentId = "
                            + toSqlLiteral(studentId) + " AND packageName=" + toSqlLiteral(entry.getKey()) + ";");
            sqlList.add(sqlBuilder.toString());
        }

        return sqlList;
    }

    /**
     * Returns one UPDATE that sets type=0, which marks the apps as whitelisted, for all listed
     * packages; an empty list gives an empty string.
     */
    private String buildSetAppAllowSql(List<String> needAllowApps, String studentId) {
        if (needAllowApps == null || needAllowApps.size() <= 0 || TextUtils.isEmpty(studentId)) {
            return "";
        }

        StringBuilder sqlBuilder = new StringBuilder(0);
        // Only the type column changes; the time, status and groupId of these apps are not touched
        // by this statement.
        sqlBuilder.append("UPDATE app_time SET type=0 WHERE studentId = " + toSqlLiteral(studentId)
                + " AND packageName");
        sqlBuilder.append(" IN (");

        int size = needAllowApps.size();
        for (int i = 0; i < size; i++) {
            String currentPackage = needAllowApps.get(i);
            if (i != 0) {
                sqlBuilder.append(",");
            }
            sqlBuilder.append(toSqlLiteral(currentPackage));
        }

        sqlBuilder.append(");");
        return sqlBuilder.toString();
    }

    /**
     * Builds one UPDATE that gives every listed app status=1 with zero time and zero background
     * time; an empty list or empty student id gives an empty string.
     */
    private String buildSetAppsForbidUseSql(List<String> apps, String studentId) {
        if (apps == null || apps.isEmpty() || TextUtils.isEmpty(studentId)) {
            return "";
        }

        StringBuilder sqlBuilder = new StringBuilder(0);
        // This statement does not change groupId, so callers clear group membership separately.
        sqlBuilder.append(
                "UPDATE app_time SET status=1,timeTotal= 0,backgroundTime= 0 WHERE studentId = "
                        + toSqlLiteral(studentId) + " AND packageName");
        sqlBuilder.append(" IN (");

        int size = apps.size();
        for (int i = 0; i < size; i++) {
            String s = apps.get(i);
            if (i != 0) {
                sqlBuilder.append(",");
            }
            sqlBuilder.append(toSqlLiteral(s));
        }

        sqlBuilder.append(");");
        return sqlBuilder.toString();
    }

    /**
     * Applies the zero limit and then sets type=1 so the forbidden apps are no longer whitelisted.
     * Both steps go through exec_sql, which notifies observers of app_time.
     */
    private void setAppsToForbidUse(Context context, List<String> apps, String studentId) {
        // The statement is built from the given apps and student id and is passed on without an
        // emptiness check.
        String sql = buildSetAppsForbidUseSql(apps, studentId);

        int initialCapacity = 0;
        ArrayList<String> notifyUriPaths = new ArrayList<>(initialCapacity);
        notifyUriPaths.add("content://com.huawei.remoteguard/app_time");
        Bundle notifyUris = new Bundle();
        notifyUris.putStringArrayList("need_notify_uri_path", notifyUriPaths);
        context.getContentResolver().call(ParentContentProvider.AUTH_URI,
                "exec_sql", sql, notifyUris);
        // Run after the limit update; deleteOrAddAppsFromWhiteList logs and returns without
        // running SQL when the list is empty.
        deleteAppsFromWhiteList(context, apps, studentId);
    }

    /**
     * Sets type=0 on the listed apps, the value this class uses for whitelisted.
     */
    private void addAppsToWhiteList(Context context, List<String> apps, String studentId) {
        deleteOrAddAppsFromWhiteList(context, apps, false, studentId);
    }

    /**
     * Sets type=1 on the listed apps, taking them off the whitelist.
     */
    private void deleteAppsFromWhiteList(Context context, List<String> apps, String studentId) {
        deleteOrAddAppsFromWhiteList(context, apps, true, studentId);
    }

    // isDelete为true时把应用移出白名单(type=1)，否则加入白名单(type=0)
    private void deleteOrAddAppsFromWhiteList(Context context, List<String> apps, boolean isDelete,
            String studentId) {
        // An empty list or empty student id ends the method with a log line and no SQL.
        if (apps == null || apps.isEmpty() || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logError(TAG,
                    "deleteOrAddAppsFromWhiteList -> empty list or get empty student id");
            return;
        }

        // The statement is built in parts; with isDelete=false and apps [a,b] it reads UPDATE
        // app_time SET type=0 WHERE studentId = 's' AND packageName IN ('a','b');
        StringBuilder sqlBuilder = new StringBuilder(0);
        sqlBuilder.append("UPDATE app_time SET type=");
        // The boolean is turned into the stored value: 1 when removing from the whitelist, 0 when
        // adding.
        sqlBuilder.append(isDelete ? 1 : 0);
        sqlBuilder.append(" WHERE ");
        sqlBuilder.append("studentId");
        sqlBuilder.append(" = ");
        sqlBuilder.append(toSqlLiteral(studentId));
        sqlBuilder.append(" AND ");
        sqlBuilder.append("packageName");
        sqlBuilder.append(" IN (");

        int size = apps.size();
        for (int i = 0; i < size; i++) {
            String s = apps.get(i);
            if (i != 0) {
                sqlBuilder.append(",");
            }
            sqlBuilder.append(toSqlLiteral(s));
        }

        sqlBuilder.append(");");

        String sql = sqlBuilder.toString();

        // Each exec_sql call carries its own notify bundle naming the app_time path.
        Bundle notifyParams = new Bundle();
        int initialCapacity = 0;
        ArrayList<String> notifyUriPaths = new ArrayList<>(initialCapacity);
        notifyUriPaths.add("content://com.huawei.remoteguard/app_time");
        notifyParams.putStringArrayList("need_notify_uri_path", notifyUriPaths);
        context.getContentResolver().call(ParentContentProvider.AUTH_URI,
                "exec_sql", sql, notifyParams);
    }

    /**
     * Clears groupId on the listed apps through exec_sql, leaving their other app_time fields as
     * they are.
     */
    private void removeAppsBelongToGroup(Context context, List<String> apps, String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logError(TAG, "setAppsBelongToGroup -> get null params");
            return;
        }

        // An empty string from the builder means no apps or no student id, and the provider is
        // then not called.
        String sql = getRemoveAppsBelongToGroupSql(apps, studentId);
        if (TextUtils.isEmpty(sql)) {
            ParentControlLogger.logError(TAG, "removeAppsBelongToGroup -> empty list");
            return;

        }
        Bundle notifyParams = new Bundle();
        int initialCapacity = 0;
        ArrayList<String> notifyUriPaths = new ArrayList<>(initialCapacity);
        notifyUriPaths.add("content://com.huawei.remoteguard/app_time");
        notifyParams.putStringArrayList("need_notify_uri_path", notifyUriPaths);
        context.getContentResolver().call(ParentContentProvider.AUTH_URI,
                "exec_sql", sql, notifyParams);
    }

    /**
     * Moves the listed apps into groupId and sets status=0 on them, then takes them off the
     * whitelist.
     */
    private void setAppsBelongToGroup(Context context, String studentId, int groupId,
            List<String> apps) {
        if (context == null || apps == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logError(TAG, "setAppsBelongToGroup -> get null params");
            return;
        }

        // A groupId of 0 passes this check, and in that case the statement clears membership
        // instead of setting it.
        if (groupId < 0 || apps.isEmpty()) {
            ParentControlLogger.logError(TAG, "setAppsBelongToGroup -> get invalid params");
            return;
        }

        StringBuilder sqlBuilder = new StringBuilder(0);
        // groupId is an int and is concatenated directly; the student and package names are
        // escaped through toSqlLiteral.
        sqlBuilder.append(
                "UPDATE app_time SET groupId=" + groupId + ",status=0 WHERE studentId = "
                        + toSqlLiteral(studentId) + " AND packageName");
        sqlBuilder.append(" IN (");

        int size = apps.size();
        for (int i = 0; i < size; i++) {
            String s = apps.get(i);
            if (i != 0) {
                sqlBuilder.append(",");
            }
            sqlBuilder.append(toSqlLiteral(s));
        }

        sqlBuilder.append(");");

        String sql = sqlBuilder.toString();

        Bundle notifyParams = new Bundle();
        int initialCapacity = 0;
        ArrayList<String> notifyUriPaths = new ArrayList<>(initialCapacity);
        notifyUriPaths.add("content://com.huawei.remoteguard/app_time");
        notifyParams.putStringArrayList("need_notify_uri_path", notifyUriPaths);
        context.getContentResolver().call(ParentContentProvider.AUTH_URI,
                "exec_sql", sql, notifyParams);

        // A grouped app must not stay whitelisted, so its type is set to 1 after the group update.
        deleteAppsFromWhiteList(context, apps, studentId);
    }

    /**
     * Builds the UPDATE that sets groupId to 0 for the listed packages. The SQL runs both through
     * removeAppsBelongToGroup and in the single-app transaction.
     */
    private String getRemoveAppsBelongToGroupSql(List<String> apps, String studentId) {
        if (apps == null || apps.isEmpty() || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logError(TAG, "setAppsBelongToGroup -> get empty "
                            + "list or empty student id");
            return "";
        }

        StringBuilder sqlBuilder = new StringBuilder(0);
        // Sets only groupId, so the app keeps its current status and times after leaving the
        // group.
        sqlBuilder.append(
                "UPDATE app_time SET groupId= 0 WHERE studentId = "
                        + toSqlLiteral(studentId) + " AND packageName");
        sqlBuilder.append(" IN (");

        int size = apps.size();
        for (int i = 0; i < size; i++) {
            String s = apps.get(i);
            if (i != 0) {
                sqlBuilder.append(",");
            }
            sqlBuilder.append(toSqlLiteral(s));
        }

        sqlBuilder.append(");");
        return sqlBuilder.toString();
    }

    // 将字符串转换为带引号并转义的SQL字面量
    private static String toSqlLiteral(String value) {
        // String.valueOf turns null into the text null before escaping. sqlEscapeString wraps the
        // value in single quotes and doubles any quote inside, so O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 删除应用组信息
     *
     * @param context Context
     * @param groupId 应用组id
     * @param studentId 学生Id
     */
    public void deleteGroupInfo(Context context, int groupId, String studentId) {
        // The student id is not checked here, and it is passed as is into the selection below.
        if (context == null) {
            ParentControlLogger.logWarn(TAG,
                    "deleteGroupInfo -> get null context");
            return;
        }

        // 应用组id无效
        if (groupId <= 0) {
            ParentControlLogger.logError(TAG, "deleteGroupInfo -> get invalid groupId");
            return;
        }

        // Matching on both the id and the student id deletes only this student's group.
        String selection = "groupId=? and studentId =?";
        String[] selectionArgs = new String[] {String.valueOf(groupId), studentId};
        // Only the group_info row is removed by this call; the apps still carry the id in app_time
        // until the reset below.
        super.delete(selection, selectionArgs);

        // This query still finds the apps after the row is deleted, because app_time still holds
        // the old groupId; removeAppsBelongToGroup then clears it.
        List<String> deletedApps = queryAllAppInGroup(context, groupId, studentId);
        removeAppsBelongToGroup(context, deletedApps, studentId);
    }

    /**
     * Returns the package names whose app_time row for this student has this groupId. Bad params
     * or no rows give an empty mutable list.
     */
    public List<String> queryAllAppInGroup(Context context, int groupId, String studentId) {
        List<String> appsInGroup = new ArrayList<>(0);
        if (context == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "queryAllAppInGroup -> get null context or null student id");
            return appsInGroup;
        }

        if (groupId <= 0) {
            ParentControlLogger.logError(TAG, "queryAllAppInGroup -> get invalid groupId");
            return appsInGroup;
        }

        // Membership is read from app_time through ParentAppTimeDbHelper, not from group_info.
        List<ParentAppTimeTable> apps =
                ParentAppTimeDbHelper.getInstance().queryAppsByGroupId(groupId, studentId);
        if (apps == null || apps.isEmpty()) {
            return appsInGroup;
        }

        for (ParentAppTimeTable app : apps) {
            appsInGroup.add(app.getPackageName());
        }

        return appsInGroup;
    }

    // 将应用时间组存入数据库，返回组id
    private int insertGroupInfoToDb(Context context, ParentGroupInfo groupInfo) {
        // groupId stays 0 on every failure path, and callers read 0 as not grouped.
        Cursor cursor = null;
        int groupId = 0;
        try {
            // This call goes straight to the ContentResolver rather than through DbProxy as
            // insertGroupInfo does. buildContentValuesWithId may assign a new id as max plus one.
            Uri uri = context.getContentResolver()
                    .insert(getUri(), buildContentValuesWithId(context, groupInfo));
            if (uri == null) {
                return groupId;
            }

            // A group without apps is still inserted, but 0 is returned, so the caller does not
            // link any package to it.
            if (groupInfo.getPackageNames() == null || groupInfo.getPackageNames().isEmpty()) {
                return groupId;
            }

            // The last path segment of the insert Uri is the new rowId, which finds the row even
            // though groupId is not unique.
            String[] idArray = new String[] {uri.getLastPathSegment()};
            cursor = context.getContentResolver().query(getUri(), null,
                    "rowId=?", idArray, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return groupId;
            }
            // Reading the stored value returns the id assigned while the content values were
            // built.
            groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfo -> SQLiteException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "insertGroupInfo -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "insertGroupInfo -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }
        return groupId;
    }

    /**
     * Supplies ParentGroupInfo as the record class for the generic base helper.
     */
    @Override
    protected Class getTableClass() {
        return ParentGroupInfo.class;
    }

    /**
     * Fills one record from the cursor's current row without moving the cursor. A null cursor
     * gives an empty record.
     */
    @Override
    protected ParentGroupInfo parseCursor(Cursor cursor) {
        ParentGroupInfo groupInfo = new ParentGroupInfo();
        if (cursor == null) {
            return groupInfo;
        }

        // The group id is not read into this record; the list overload of parseCursor above is the
        // one that reads it.
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int time = cursor.getInt(cursor.getColumnIndex("time"));
        int backgroundTime = cursor.getInt(
                cursor.getColumnIndex("groupBackgroundTime"));

        groupInfo.setStudentId(studentId);
        groupInfo.setDeviceId(deviceId);
        groupInfo.setGroupName(groupName);
        groupInfo.setType(type);
        groupInfo.setTime(time);
        groupInfo.setGroupBackgroundTime(backgroundTime);
        return groupInfo;
    }

    /**
     * Maps each grouped package name to a GroupInfo for its group, built with the group's settings
     * and full package list; bad params give an immutable empty map.
     */
    public Map<String, GroupInfo> getAllAppGroupMap(Context context, String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "getAllAppGroupMap -> context is null or studentId is null");
            return Collections.emptyMap();
        }

        // Only groups with at least one app are returned, so every group here adds at least one
        // key.
        List<ParentGroupInfo> groupHasApp = queryAllGroupInfosAsList(context, studentId);
        Map<String, GroupInfo> groupInfoMap = new HashMap<>(0);
        if (groupHasApp != null && !groupHasApp.isEmpty()) {
            for (ParentGroupInfo groupInfo : groupHasApp) {
                if (groupInfo == null || groupInfo.getPackageNames() == null) {
                    continue;
                }

                // Every package of the group becomes a key that points to a GroupInfo holding the
                // whole package list of that group.
                for (String packageName : groupInfo.getPackageNames()) {
                    // When a package appears in more than one group, the group that the iteration
                    // reaches first keeps it, and the later ones are skipped.
                    if (groupInfoMap.containsKey(packageName)) {
                        continue;
                    }


                    // A new GroupInfo is made for each package, so packages of the same group get
                    // separate but equal objects.
                    GroupInfo group = new GroupInfo(groupInfo.getGroupName(), groupInfo.getType(),
                            groupInfo.getTime(), groupInfo.getPackageNames(),
                            groupInfo.getGroupBackgroundTime());
                    group.setGroupId(groupInfo.getGroupId());
                    group.setStudentId(studentId);
                    groupInfoMap.put(packageName, group);
                }
            }
        }
        return groupInfoMap;
    }
}
