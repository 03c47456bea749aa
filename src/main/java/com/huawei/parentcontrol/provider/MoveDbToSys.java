/*
 * Copies the contents of a local SQLiteDatabase into the stores reached through the provider
 * helper classes, tagging each written record with the ParentModeType name as its source.
 * moveAllToSys walks every id from ProviderUris, turns it into a table name and hands it to a
 * per-table mover. moveTable is a second dispatch for names its own switch does not cover. Most
 * movers read through DbProcess.query, parse the cursor with the matching helper and, if anything
 * was found, clear the target before inserting each item. After all ids are processed, the listed
 * legacy tables are dropped from db and the isMoveDbToSys flag is saved as 1.
 */
package com.huawei.parentcontrol.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.data.AppTimeTable;
import com.huawei.parentcontrol.data.BedTimeRule;
import com.huawei.parentcontrol.data.BedtimeTable;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DailyTimeRuleTable;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeTable;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.GroupInfoTable;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.DisabledAppDbHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUse;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUseDbHelper;
import com.huawei.parentcontrol.timeover.apply.DelayUseColumns;
import com.huawei.parentcontrol.timeover.apply.DelayUseDbHelper;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.intent.SafeDbSql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoveDbToSys {
    private static final String TAG = "MoveDbToSys";

    /**
     * Lazy holder: the single instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final MoveDbToSys INSTANCE = new MoveDbToSys();
    }

    private MoveDbToSys() {
    }

    public static MoveDbToSys getInstance() {
        return MoveDbToSys.InstanceHolder.INSTANCE;
    }

    /**
     * Runs at the end of moveAllToSys, after every mover has read from db. Tables not named here,
     * such as base_key_value, extra_time and ignored_pkg, are left in place.
     */
    private void dropLegacyTables(SQLiteDatabase db) {
        SafeDbSql.execSql(db, "DROP TABLE IF EXISTS deactivation_time");
        SafeDbSql.execSql(db, "DROP TABLE IF EXISTS group_info");
        SafeDbSql.execSql(db, "DROP TABLE IF EXISTS delay_use");
        SafeDbSql.execSql(db, "DROP TABLE IF EXISTS time_rules");
        SafeDbSql.execSql(db, "DROP TABLE IF EXISTS restrict_app");
        SafeDbSql.execSql(db, "DROP TABLE IF EXISTS apply_delay_use");
        SafeDbSql.execSql(db, "DROP TABLE IF EXISTS app_time");
        SafeDbSql.execSql(db, "DROP TABLE IF EXISTS bedtime_table");
    }

    /**
     * Returns the value column of the last row at uri in db. Null arguments, an empty result or a
     * failed read all yield an empty string, so callers cannot tell a missing value from a stored
     * empty one. The finally block closes the cursor on every path, including the return inside
     * try.
     */
    public static String getValue(SQLiteDatabase db, Uri uri) {
        if (db == null || uri == null) {
            ParentControlLogger.logWarn(TAG, "db or uri is null!");
            return "";
        }
        Cursor cursor = DbProcess.query(db, uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToLast()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (SQLException exception) {
            ParentControlLogger.logWarn(TAG, "getValue() ->> failed : SQLException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "getValue() ->> failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getValue() error.");
        } finally {
            CursorUtils.close(cursor);
        }
        return "";
    }

    public void moveAllToSys(Context context, SQLiteDatabase db, ParentModeType type) {
        // Any null argument makes this call a no-op: nothing is moved, nothing is dropped and the
        // migration flag is not written.
        if (type == null || db == null || context == null) {
            ParentControlLogger.logInfo(TAG, "moveDbToSys param is null!");
            return;
        }
        Map<Integer, String> map = ProviderUris.getIdToNameMap();
        for (Integer id : map.keySet()) {
            if (id == null) {
                continue;
            }
            // getKeyValueName picks the mover, while map.get(id) is the name from the id map. For
            // the three key/value tables, that name becomes the path of the Uri that
            // moveBaseKeyValues reads and writes.
            String tableName = ProviderUris.getKeyValueName(id);
            if (TextUtils.isEmpty(tableName)) {
                continue;
            }
            ParentControlLogger.logInfo(TAG, "moveDbToSys start tableName:" + tableName +
                    "------------" + type.getName());
            switch (tableName) {
                case "base_key_value":
                case "extra_time":
                case "ignored_pkg":
                    moveBaseKeyValues(context, db, type, map.get(id));
                    break;
                case "bedtime_table":
                    moveBedTime(context, db, type);
                    break;
                case "restrict_app":
                    moveRestrictedApps(context, db, type);
                    break;
                case "app_time":
                    moveAppTimes(context, db, type);
                    break;
                case "time_rules":
                    moveDailyTimeRules(context, db, type);
                    break;
                case "delay_use":
                    moveDelayUse(context, db, type);
                    break;
                case "apply_delay_use":
                    moveApplyDelayUse(context, db, type);
                    break;
                // Any other name goes to moveTable, which handles four more names and logs the
                // rest.
                default:
                    moveTable(context, db, type, id);
                    break;
            }
            ParentControlLogger.logInfo(TAG, "moveDbToSys end tableName:" + tableName + "<<<<<<<<<<<<");
        }
        // The drop and the flag follow the loop, so they happen once per call. Movers return
        // nothing, so one that found no data does not prevent them.
        dropLegacyTables(db);
        ProviderSettingsHelper providerHelper = new ProviderSettingsHelper();
        providerHelper.saveValue(context, ParentControlUris.isMoveDbToSys, "1", "1");
    }

    /**
     * An empty source list leaves the target untouched. Otherwise the target is emptied with
     * deleteAll and each row is re-inserted under the mode's source name, so the target ends up
     * holding exactly the rows from db.
     */
    private void moveApplyDelayUse(Context context, SQLiteDatabase db, ParentModeType type) {
        Cursor cursor = DbProcess.query(db, ApplyDelayUse.CONTENT_URI, null, null, null, null);
        List<ApplyDelayUse> list = ApplyDelayUseDbHelper.queryAll(cursor);
        if (CollectionUtils.isEmpty(list)) {
            ParentControlLogger.logInfo(TAG, "no ApplyDelayUse!");
            return;
        }
        ParentControlLogger.logInfo(TAG, "ApplyDelayUseTable size:" + list.size());
        ApplyDelayUseDbHelper.deleteAll(context);
        for (ApplyDelayUse applyDelayUse : list) {
            ApplyDelayUseDbHelper.insertOrUpdateWithSource(context, applyDelayUse, type.getName());
        }
    }

    private void moveBaseKeyValues(Context context, SQLiteDatabase db, ParentModeType type, String key) {
        // Builds AUTHORITY_URI/key; a key of extra_time gives AUTHORITY_URI + "/extra_time". The
        // same uri is used to read from db and to write through setValue.
        Uri uri = Uri.parse(ContentProviders.AUTHORITY_URI + "/" + key);
        String values = getValue(db, uri);
        ParentControlLogger.logInfo(TAG, "start moveBaseKeyValuesToSys valus: " + key);
        // getValue returns an empty string both for no data and for a failed read, and either way
        // nothing is written.
        if (TextUtils.isEmpty(values)) {
            ParentControlLogger.logInfo(TAG, "start moveBaseKeyValuesToSys no values!");
            return;
        }
        ParentControlLogger.logInfo(TAG, "start moveBaseKeyValuesToSys values: " + values);
        ProviderSettingsHelper providerHelper = new ProviderSettingsHelper();
        providerHelper.setValue(context, uri, key, values, type.getName());
    }

    /**
     * Reached through moveTable for pkg_key_value. Reads package names from the rows at
     * ParentControlUris.restrictedApp in db. The Set collapses duplicate names, so each package is
     * inserted once after removeAll clears the target. No names means the target is not cleared.
     */
    private void movePkgKeyValues(Context context, SQLiteDatabase db, ParentModeType type) {
        Cursor cursor = DbProcess.query(db, ParentControlUris.restrictedApp, null, null, null, null);
        Set<String> getSet = DisabledAppDbHelper.queryAllDisabledPkgs(cursor);
        if (CollectionUtils.isEmpty(getSet)) {
            ParentControlLogger.logInfo(TAG, "no data in pkg_key_values " + type.getName());
            return;
        }
        ParentControlLogger.logInfo(TAG, "movePkgKeyValuesToSys size:" + getSet.size());
        DisabledAppDbHelper instance = DisabledAppDbHelper.getInstance();
        instance.removeAll(context);
        for (String item : getSet) {
            DisabledAppDbHelper.insertDisabledPkgWithSource(context, item, type.getName());
        }
    }

    /**
     * Only one bedtime rule is carried over. A null result from the parser leaves the target as it
     * is; otherwise the bedtime table is cleared and the rule inserted with the mode's source
     * name.
     */
    private void moveBedTime(Context context, SQLiteDatabase db, ParentModeType type) {
        Cursor cursor = DbProcess.query(db, BedtimeTable.URI, null, null, null, null);
        BedTimeRule bedTimeRule = BedtimeProviderHelper.cursorToBedTimeRule(cursor);
        if (bedTimeRule == null) {
            ParentControlLogger.logInfo(TAG, "no bedtime rule!");
            return;
        }
        BedtimeProviderHelper.clearBedtimeTable(context, true);
        ParentControlLogger.logInfo(TAG, "end moveBedTimeToSys:" + bedTimeRule);
        BedtimeProviderHelper.insertBedTimeRule(context, bedTimeRule, type.getName());
    }

    /**
     * Nothing is cleared first: each package with a non-empty name and a non-null type is saved
     * over whatever the target holds, so target entries absent from db remain. A null map means no
     * data.
     */
    private void moveRestrictedApps(Context context, SQLiteDatabase db, ParentModeType type) {
        AppTypeProviderHelper helper = AppTypeProviderHelper.getInstance();
        Uri uri = helper.getUri();
        Cursor cursor = DbProcess.query(db, uri, null, null, null, null);
        Map<String, Integer> resMap = helper.buildMapFromCursor(cursor, true);
        if (resMap == null) {
            ParentControlLogger.logInfo(TAG, "no RestrictedApp data!");
            return;
        }
        ParentControlLogger.logInfo(TAG, "moveRestrictedAppToSys size:" + resMap.size());
        for (String packageName : resMap.keySet()) {
            if (!TextUtils.isEmpty(packageName) && resMap.get(packageName) != null) {
                helper.saveType(context, packageName, resMap.get(packageName), type.getName());
            }
        }
    }

    /**
     * The target time-limit data is deleted before any insert, even when the source map is empty,
     * so an empty source leaves the target empty. Each AppTime is then written with the mode's
     * source name.
     */
    private void moveAppTimes(Context context, SQLiteDatabase db, ParentModeType type) {
        Cursor cursor = DbProcess.query(db, AppTimeTable.URI, null, null, null, null);
        Map<String, AppTime> map = AppTimeProviderHelper.queryAppTimesFromCursor(cursor);
        AppTimeProviderHelper.deleteTimeLimitData(context);
        List<AppTime> list = new ArrayList<>(map.values());
        ParentControlLogger.logInfo(TAG, "move apptimeinfo:" + list.size());
        AppTimeProviderHelper.deleteTimeLimitData(context);
        for (AppTime appTime : list) {
            AppTimeProviderHelper.updateAppTimeFrom(context, appTime, type.getName());
        }
    }

    /**
     * An empty rule list changes nothing. Otherwise clearAll empties the target and each rule is
     * written again with the source name.
     */
    private void moveDailyTimeRules(Context context, SQLiteDatabase db, ParentModeType type) {
        Cursor cursor = DbProcess.query(db, DailyTimeRuleTable.URI, null, null, null, null);
        ArrayList<DailyTimeRule> timeRules = RulesDbHelper.cursorToDailyRules(cursor);
        if (CollectionUtils.isEmpty(timeRules)) {
            ParentControlLogger.logInfo(TAG, "no DailyTimeRule!");
            return;
        }
        ParentControlLogger.logInfo(TAG, "moveDailyTimeRuleToSys " + timeRules.size());
        RulesDbHelper.clearAll(context);
        for (DailyTimeRule dailyTimeRule : timeRules) {
            RulesDbHelper.updateOrInsertAppTime(context, dailyTimeRule, type.getName());
        }
    }

    /**
     * Only a non-empty list of records clears the target; each entry is then reset under the
     * source name.
     */
    private void moveDelayUse(Context context, SQLiteDatabase db, ParentModeType type) {
        Cursor cursor = DbProcess.query(db, DelayUseColumns.CONTENT_URI, null, null, null, null);
        List<DelayUseDbHelper.DelayUseEntry> list = DelayUseDbHelper.queryRecords(cursor);
        if (CollectionUtils.isEmpty(list)) {
            ParentControlLogger.logInfo(TAG, "no DelayUse!");
            return;
        }
        ParentControlLogger.logInfo(TAG, "moveDelayUseToSys " + list.size());
        DelayUseDbHelper.clearAll(context);
        for (DelayUseDbHelper.DelayUseEntry entry : list) {
            DelayUseDbHelper.resetRecords(context, entry, type.getName());
        }
    }

    /**
     * Reached through moveTable for deactivation_time. Only a non-empty list clears the target,
     * and each rule is then inserted with the source name.
     */
    private void moveDeactivationTimes(Context context, SQLiteDatabase db, ParentModeType type) {
        Cursor cursor = DbProcess.query(db, DeactivationTimeTable.URI, null, null, null, null);
        List<DeactivationTimeRule> list = DeactivationTimeHelper.cursorToRules(cursor);
        if (CollectionUtils.isEmpty(list)) {
            ParentControlLogger.logInfo(TAG, "no DeactivationTimeRule!");
            return;
        }
        ParentControlLogger.logInfo(TAG, "moveDeactivationTimeToSys size:" + list.size());
        DeactivationTimeHelper.clearAllRules(context);
        for (DeactivationTimeRule entry : list) {
            DeactivationTimeHelper.insertRuleWithSource(context, entry, type.getName());
        }
    }

    /**
     * The app rows are parsed first into lists grouped by integer id. That map is passed into the
     * group parser, so each GroupInfo is built together with its apps. A null group map skips the
     * step; otherwise all group data is cleared and each group is written with the source name.
     */
    private void moveGroupInfo(Context context, SQLiteDatabase db, ParentModeType type) {
        Cursor cursor = DbProcess.query(db, GroupInfoTable.URI, null, null, null, null);
        Cursor appCur = DbProcess.query(db, AppTimeTable.URI, null, null, null, null);
        Map<Integer, List<String>> res = GroupInfoProviderHelper.parseGroupAppsCursor(appCur);
        Map<Integer, GroupInfo> map = GroupInfoProviderHelper.parseGroupInfoCursor(cursor, res);
        if (map == null) {
            ParentControlLogger.logInfo(TAG, "no GroupInfo!");
            return;
        }
        ParentControlLogger.logInfo(TAG, "moveGroupInfoToSys size:" + map.size() + ", group size:" + res);
        GroupInfoProviderHelper.clearAllData(context);
        for (GroupInfo groupInfo : map.values()) {
            GroupInfoProviderHelper.updateOrInsertGroupInfo(context, groupInfo, type.getName());
        }
    }

    /**
     * Called only from moveAllToSys after the name has been checked as non-empty, which matters
     * because a switch on a null String throws NullPointerException. time_usage_info is not
     * copied, and any name not listed is only logged.
     */
    private void moveTable(Context context, SQLiteDatabase db, ParentModeType type, int id) {
        switch (ProviderUris.getKeyValueName(id)) {
            case "pkg_key_value":
                movePkgKeyValues(context, db, type);
                break;
            case "time_usage_info":
                ParentControlLogger.logInfo(TAG, "no need move!");
                break;
            case "deactivation_time":
                moveDeactivationTimes(context, db, type);
                break;
            case "group_info":
                moveGroupInfo(context, db, type);
                break;
            default:
                ParentControlLogger.logWarn(TAG, "code:" + id
                        + ", table:" + ProviderUris.getKeyValueName(id)
                        + " is not move to sys, please check");
                break;
        }
    }
}
