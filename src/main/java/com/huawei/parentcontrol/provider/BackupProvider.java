/*
 * Backs up and restores the parental-control settings through a content provider that a backup
 * service drives in a fixed order. In call(), "backup_query" reports which URIs take part,
 * "backup_recover_start" snapshots the installed apps, and "backup_recover_complete" finishes the
 * restore and re-applies the restored state. Between start and complete, insert() maps each public
 * backup URI to an internal table URI and writes the rows in FOR_ME_COMMON mode, while query()
 * reads them back for backup and openFile() exposes two preference files and one image. Fields
 * such as clearedUris, packageNameSet, restorePending, delayUsage and ignoredPackages carry state
 * from one of these calls to the next within a session.
 */
package com.huawei.parentcontrol.provider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.data.AppTimeTable;
import com.huawei.parentcontrol.data.BedtimeTable;
import com.huawei.parentcontrol.data.DailyTimeRuleTable;
import com.huawei.parentcontrol.data.DeactivationTimeTable;
import com.huawei.parentcontrol.data.GroupInfoTable;
import com.huawei.parentcontrol.data.LaunchAppTable;
import com.huawei.parentcontrol.ParentControlHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.alarm.AlarmControllerLogic;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.enums.ResetType;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlUris;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * provider for backup
 */
public class BackupProvider extends ContentProvider {
    private static final String TAG = "BackupProvider";

    /**
     * Compared with the string form of each proxied URI in handleRecoverComplete, so that the
     * matching table keeps its existing rows instead of being wiped.
     */
    private static final String packageNameUri = "content://com.huawei.parentcontrol/app_time";

    private static final String USAGE_DATE = "usage_date";

    private static final String PACKAGE_NAME = "package_name";

    private static final String ID_COLUMN = "_id";

    private static final String KEY_COLUMN = "key";

    /**
     * Selection template with a single placeholder, always bound to a one-element array holding a
     * package name.
     */
    private static final String ID_COLUMN_PACKAGE_NAME = "package_name=?";

    private static final String ID = "id";

    private static final String GROUP_ID = "group_id";

    /**
     * Public backup URI strings. Each one is a key in the three maps filled by the constructor and
     * is listed by buildUriList, and the package-keyed ones are also named in needsPackageCheck,
     * so a new table has to be added in all of these places.
     */
    private static final String enabledRestrictedApp = "content://com.huawei.parentcontrol.provider.BackupProvider/enabled_restricted_app";

    private static final String appTime = "content://com.huawei.parentcontrol.provider.BackupProvider/app_time";

    private static final String groupInfo = "content://com.huawei.parentcontrol.provider.BackupProvider/group_info";

    private static final String baseKeyValue = "content://com.huawei.parentcontrol.provider.BackupProvider/base_key_value";

    private static final String launchAppTable = "content://com.huawei.parentcontrol.provider.BackupProvider/launch_app_table";

    private static final String bedtimeTable = "content://com.huawei.parentcontrol.provider.BackupProvider/bedtime_table";

    private static final String deactivationTime = "content://com.huawei.parentcontrol.provider.BackupProvider/deactivation_time";

    private static final String timeRules = "content://com.huawei.parentcontrol.provider.BackupProvider/time_rules";

    private static final String sharedPref = "com.huawei.parentcontrol_preferences";

    /**
     * Name of the FOR_ME_COMMON preference file, built as the base preference name plus "_" plus
     * the mode label; getPrefsFile appends ".xml" to it.
     */
    private static final String sharedPrefForMe = sharedPref + "_" + ParentModeType.FOR_ME_COMMON.getLabel();

    private static final String customBackgroundImage = "custom_background_image";

    /**
     * Internal URIs already wiped during the current restore, so only the first insert into a
     * table deletes its old rows and later inserts add to it. It is replaced with an empty set at
     * the end of handleRecoverComplete.
     */
    private Set<Uri> clearedUris = new HashSet<>();

    /**
     * Installed package names captured by handleRecoverStart. It stays null until then, and while
     * it is null insert returns null for every package-keyed table.
     */
    private Set<String> packageNameSet;

    private BackupMultiPackageNameHelper multiPackageHelper;

    /**
     * Starts as true. handleQuery sets it to false when a restore query reports status 0, and
     * handleRecoverComplete reads it and then sets it back to true in the branches that ran with
     * it false.
     */
    private boolean restorePending = true;

    private final Map<String, Uri> proxyUris = new HashMap<>();

    /**
     * Column whose value insert reads as the package name, or as the alias target, for each public
     * URI.
     */
    private final Map<String, String> keyColumns = new HashMap<>();

    /**
     * Columns that filterValues allows per public URI. URIs with no entry, such as
     * enabled_restricted_app and base_key_value, keep all of their columns.
     */
    private final Map<String, Set<String>> columnSets = new HashMap<>();

    private final ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();

    /**
     * Both values are captured by handleQuery when a restore query sees status 1, and are only
     * used later by handleRecoverComplete.
     */
    private String delayUsage = null;

    private String ignoredPackages = null;

    /**
     * All three maps are keyed by the exact URI string, so a caller URI that differs in any
     * character, such as a trailing slash, matches no entry.
     */
    public BackupProvider() {
        proxyUris.put(appTime, AppTimeTable.URI);
        proxyUris.put(bedtimeTable, BedtimeTable.URI);
        proxyUris.put(deactivationTime, DeactivationTimeTable.URI);
        proxyUris.put(groupInfo, GroupInfoTable.URI);
        proxyUris.put(launchAppTable, LaunchAppTable.URI);
        proxyUris.put(enabledRestrictedApp, ParentControlUris.enabledRestrictedApp);
        proxyUris.put(baseKeyValue, ParentControlUris.baseKeyValue);
        proxyUris.put(timeRules, ParentControlUris.timeRules);
        keyColumns.put(appTime, PACKAGE_NAME);
        keyColumns.put(bedtimeTable, ID_COLUMN);
        keyColumns.put(deactivationTime, ID);
        keyColumns.put(groupInfo, "group_id");
        keyColumns.put(launchAppTable, PACKAGE_NAME);
        keyColumns.put(enabledRestrictedApp, KEY_COLUMN);
        keyColumns.put(baseKeyValue, KEY_COLUMN);
        keyColumns.put(timeRules, ID);
        columnSets.put(appTime, AppTimeTable.getColumnSet());
        columnSets.put(groupInfo, GroupInfoTable.getColumnSet());
        columnSets.put(bedtimeTable, BedtimeTable.getColumnSet());
        columnSets.put(launchAppTable, LaunchAppTable.getColumnSet());
        columnSets.put(deactivationTime, DeactivationTimeTable.getColumnSet());
        columnSets.put(timeRules, DailyTimeRuleTable.getColumnSet());
    }

    /**
     * Called only from insert, for tables that do not need a package check. An empty result makes
     * insert fall back to a plain insertByMode into validUri, so even a skipped
     * "notification_info" row is still written to the base table.
     */
    private Optional<Uri> tryRecoverPreference(Context context, Uri validUri, ContentValues values) {
        // recover key : if proxyUri is baseKeyValue, it updates this key value
        if (context == null || validUri == null) {
            return Optional.empty();
        }
        // Only base key-value rows whose key is one of the values in ProviderUris' id-to-name map
        // are sent to a per-key URI; any other key returns empty.
        if (ParentControlUris.baseKeyValue.equals(validUri)) {
            if (ProviderUris.getIdToNameMap().containsValue(values.get(KEY_COLUMN))) {
                String key = values.getAsString(KEY_COLUMN);
                ParentControlLogger.logInfo(TAG, "recover key:" + key + ", values:"
                        + ReporterUtils.anonymizeId(values.getAsString("value")));
                if (TextUtils.equals(key, "notification_info")) {
                    ParentControlLogger.logInfo(TAG, "notification_info no need to recover");
                    return Optional.empty();
                }
                Uri updateUri = Uri.parse("content://com.huawei.parentcontrol/" + values.get(KEY_COLUMN));
                ParentModeType mode = ParentModeType.FOR_ME_COMMON;
                // A null value for the FOR_ME_COMMON selection means the key has no row yet, so it
                // is inserted. Otherwise the existing row is updated with no selection and the
                // per-key URI is returned.
                if (new ProviderSettingsHelper().getValueWithSelection(context, updateUri, mode.getName()) == null) {
                    Uri uri = DbProxy.insertByMode(context, updateUri, values, mode);
                    return uri == null ? Optional.empty() : Optional.of(uri);
                }
                DbProxy.updateByMode(context, updateUri, values, mode, null, null);
                return Optional.of(updateUri);
            }
        }
        return Optional.empty();
    }

    @Override
    public final boolean onCreate() {
        // The provider reports a failed start only when it has no context.
        if (getContext() == null) {
            ParentControlLogger.logWarn(TAG, "getContext is null");
            return false;
        }
        return true;
    }

    /**
     * build last_control_mode bundle
     *
     * @return last_control_mode bundle
     */
    private Bundle buildModeBundle() {
        // Reads from the device-encrypted preferences. Missing keys default to 0 for
        // last_control_mode and to -1 for guide_choose.
        Context context = getContext();
        Bundle bundle = new Bundle();
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        int lastMode = SharedPreferencesUtils.getIntValue(deContext, "last_control_mode", 0);
        bundle.putInt("last_control_mode", lastMode);
        int guideChoose = SharedPreferencesUtils.getIntValue(deContext, "guide_choose", -1);
        bundle.putInt("guide_choose", guideChoose);
        return bundle;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Backup never deletes through this provider; tables are cleared internally by insert and
     * handleRecoverComplete instead.
     */
    @Override
    public final int delete(Uri uri, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /**
     * 处理不同Uri的插入或更新
     */
    private Uri insertOrUpdate(Context context, Uri validUri, ContentValues values,
            String packageName, boolean deleteOldData) {
        // Only the app_time path (deleteOldData true) does an upsert: it updates the row for this
        // package if one exists, otherwise it inserts. If the lookup throws, the catch blocks let
        // execution fall through to the plain insert that follows the finally block. All other
        // tables always get a plain insert.
        if (deleteOldData) {
            Cursor cursor = null;
            try {
                String[] where = new String[] {packageName}; // NOSONAR
                cursor = DbProxy.query(context, validUri, null, ID_COLUMN_PACKAGE_NAME, where,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    DbProxy.updateByMode(context, validUri, values, ParentModeType.FOR_ME_COMMON,
                            ID_COLUMN_PACKAGE_NAME, where);
                    return validUri;
                } else {
                    return DbProxy.insertByMode(context, validUri, values,
                            ParentModeType.FOR_ME_COMMON);
                }
            } catch (SQLException exp) {
                ParentControlLogger.logWarn(TAG, "insertOrUpdate failed : SQLException");
            } catch (IllegalStateException exp) {
                ParentControlLogger.logWarn(TAG, "insertOrUpdate failed : IllegalStateException");
            } catch (Exception exp) {
                ParentControlLogger.logWarn(TAG, "insertOrUpdate -> Exception");
            } finally {
                if (cursor != null) {
                    CursorUtils.close(cursor);
                }
            }
            return DbProxy.insertByMode(context, validUri, values, ParentModeType.FOR_ME_COMMON);
        }
        return DbProxy.insertByMode(context, validUri, values, ParentModeType.FOR_ME_COMMON);
    }

    private void filterValues(Uri uri, ContentValues values, boolean deleteOldData) {
        Set<String> columnSet = columnSets.getOrDefault(uri.toString(), null);
        Set<String> keys = values.keySet();
        if (columnSet != null && keys != null) {
            // Iterates over a copy of the key set because values.remove changes the live key set
            // during the loop.
            for (String key : new HashSet<>(keys)) {
                if (!columnSet.contains(key)) {
                    values.remove(key);
                }
            }
        }
        // For app_time, the row id and the usage-related columns are dropped, so a restored row
        // carries only its configuration into an existing or new local row. For example,
        // {package_name, _id, usage_date, time_usage, x}, where x is not in the column set, leaves
        // just {package_name}.
        if (deleteOldData) {
            values.remove(ID_COLUMN);
            values.remove(USAGE_DATE);
            values.remove("time_usage");
            values.remove("background_time_usage");
        }
    }

    /**
     * insert 接口,使用方式: uri : content://com.huawei.parentcontrol.provider.BackupProvider/need_to_backup_table_name
     * contentValues : 表中数据项
     *
     * @param uri uri
     * @param values contentValues
     * @return uri
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Unknown URIs are rejected. For example, ".../launch_app_table" maps to
        // LaunchAppTable.URI and uses package_name as its key column.
        Uri validUri = proxyUris.getOrDefault(uri.toString(), null);
        if (validUri == null) {
            ParentControlLogger.logWarn(TAG, "proxyUri in insert is null");
            return null;
        }
        // 如果是 app_time 文件，则不用清表
        boolean deleteOldData = "content://com.huawei.parentcontrol/app_time".equals(validUri.toString());
        Context context = ContextHelper.getDeviceEncryptedContext(getContext());
        // The first insert for each other table during a session deletes that table's
        // FOR_ME_COMMON data, so restored rows replace the local ones instead of mixing with them.
        if (clearedUris != null && !deleteOldData && !clearedUris.contains(validUri)) {
            DbProxy.deleteByMode(context, validUri, ParentModeType.FOR_ME_COMMON);
            clearedUris.add(validUri);
        }
        // Filtering uses the incoming public URI, because columnSets is keyed by public strings
        // and not by internal ones.
        filterValues(uri, values, deleteOldData);
        if (needsPackageCheck(uri)) {
            String packageName = null;
            String keyColumn = keyColumns.getOrDefault(uri.toString(), null);
            if (keyColumn != null) {
                packageName = values.getAsString(keyColumn);
            }
            // A row with an empty key, or any row that arrives before handleRecoverStart has run,
            // is dropped and the method returns null.
            if (packageNameSet == null || TextUtils.isEmpty(packageName)) {
                ParentControlLogger.logWarn(TAG, "packageNameSet or packageName is null");
                return null;
            }
            if (packageNameSet.contains(packageName)) {
                return insertOrUpdate(context, validUri, values, packageName, deleteOldData);
            } else {
                // For a package that is not installed, the helper may supply an installed alias.
                // The key column is then rewritten to the alias and the row is stored under it. If
                // there is no alias, nothing is written, yet the incoming uri is returned in
                // either case.
                String alias = null;
                if (multiPackageHelper != null) {
                    alias = multiPackageHelper.findAvailableAlias(packageName);
                }
                if (alias != null) {
                    values.put(keyColumn, alias);
                    insertOrUpdate(context, validUri, values, alias, deleteOldData);
                }
                return uri;
            }
        } else {
            // Base key-value rows may go to a per-key URI through tryRecoverPreference; if that
            // returns empty, the row is inserted into the mapped table.
            return tryRecoverPreference(context, validUri, values).orElseGet(
                    () -> DbProxy.insertByMode(context, validUri, values,
                            ParentModeType.FOR_ME_COMMON));
        }
    }

    /**
     * Backup and restore only use insert, so update is a no-op that reports zero rows.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The caller must hold at least one of the two provider permissions, either the read one
        // or the write one; without either, the call returns null.
        if (!CommonUtils.checkCallingPermission(getContext(), "com.huawei.parentcontrol.permission.provider")
                && !CommonUtils.checkCallingPermission(getContext(),
                        "com.huawei.parentcontrol.permission.provider.write")) {
            ParentControlLogger.logWarn(TAG, "call -> SecurityException");
            return null;
        }
        ParentControlLogger.logError(TAG, "call : " + method);
        if (TextUtils.isEmpty(method)) {
            ParentControlLogger.logWarn(TAG, "call method null");
            return null;
        }
        ParentControlLogger.logDebug(TAG, " call method = " + method + " ; arg = " + arg + " ; extras = " + extras);
        Bundle bundle = null;
        switch (method) {
            case "backup_query":
                bundle = handleQuery(arg);
                break;
            case "backup_recover_start":
                bundle = handleRecoverStart(extras);
                break;
            case "backup_recover_complete":
                // system_server is notified first, and only then does the restore finish locally.
                notifySystemServer();
                bundle = handleRecoverComplete();
                break;
            default:
                ParentControlLogger.logError(TAG, "unkown method :" + method);
                break;
        }
        return bundle;
    }

    /**
     * 处理查询相关请求
     */
    private Bundle handleQuery(final String arg) {
        // The combined status taken here decides both the restore flags and whether a backup is
        // allowed.
        int status = providerSettingsHelper.getCombinedModeStatus(getContext());
        // A status of 0 on this side during a restore query marks the source as fully disabled, so
        // handleRecoverComplete takes its disabling branches.
        if ("restore".equals(arg) && status == 0) {
            // 旧手机为全部配置关闭，则设置标志，恢复完成时关闭家长控制
            restorePending = false;
        }
        if ("restore".equals(arg) && status == 1) {
            // 旧手机系统管家已开启的场景，获取相关数据
            delayUsage = SharedPreferencesUtils.getStringValue(getContext(), "delay-usage");
            ignoredPackages = providerSettingsHelper.getValue(ContextHelper.getDeviceEncryptedContext(getContext()),
                    ParentControlUris.ignoredPkg);
        }
        // 备份时，判断是否需要备份配置数据库;恢复时，判断是否为儿童或长辈手机，如果是则不允许恢复
        boolean needNotBackup = "backup".equals(arg) && !shouldBackup(status);
        boolean needNotRestore = "restore".equals(arg)
                && (CommonUtils.isChildsPhone(getContext()) || CommonUtils.isEldersPhone(getContext()));
        if (needNotBackup || needNotRestore) {
            return null;
        }
        // 获取uri
        ArrayList<String> uriList = buildUriList();
        // 获取文件uri
        ArrayList<String> OpenFileUriList = buildOpenFileUriList();
        Bundle bundle = new Bundle();
        // The same URI list is published both as the supported list and as the list whose items
        // are counted.
        bundle.putInt("version", 1); //当前备份还原版本
        bundle.putStringArrayList("uri_list", uriList); //通知业备份支持的uri列表
        bundle.putStringArrayList("uri_list_need_count", uriList); // 需要计数的方法列表
        bundle.putStringArrayList("openfile_uri_list", OpenFileUriList); //通知业备份支持的uri openfile列表
        return bundle;
    }

    /**
     * 处理恢复前准备相关请求
     */
    private Bundle handleRecoverStart(final Bundle extras) {
        Bundle bundle = new Bundle();
        // With null extras the bundle has no "permit" entry, and packageNameSet is not captured,
        // so later package-keyed inserts return null.
        if (extras == null) {
            return bundle;
        }

        // The installed-app snapshot is taken once here, at the start of the restore, and insert
        // reads it for every package-keyed row.
        packageNameSet = ManageAppHelper.getAllApps(getContext()).keySet();
        multiPackageHelper = new BackupMultiPackageNameHelper(getContext(), packageNameSet);
        ArrayList<String> uriList = buildUriList();
        ArrayList<String> openFileUriList = buildOpenFileUriList();
        bundle.putBoolean("permit", true);
        bundle.putStringArrayList("uri_list", uriList); //通知业备份支持的uri列表
        bundle.putStringArrayList("openfile_uri_list", openFileUriList); //通知业备份支持的uri openfile列表
        return bundle;
    }

    private ArrayList<String> buildUriList() {
        // Lists every public table URI; it is reused by handleQuery and handleRecoverStart.
        ArrayList<String> uriList = new ArrayList<>();
        uriList.add(baseKeyValue);
        uriList.add(appTime);
        uriList.add(enabledRestrictedApp);
        uriList.add(groupInfo);
        uriList.add(bedtimeTable);
        uriList.add(deactivationTime);
        uriList.add(timeRules);
        uriList.add(launchAppTable);
        return uriList;
    }

    /**
     * 处理恢复完成相关请求
     */
    private Bundle handleRecoverComplete() {
        Context context = ContextHelper.getDeviceEncryptedContext(getContext());
        // Switch entries for unsupported features are removed and the super-launcher flag is reset
        // before the remaining tables are handled.
        prepareRecover(context);
        // Any table that received no restored rows is still wiped here, so no local data outlives
        // the restore. The table matching packageNameUri keeps its history.
        for (Uri uri : proxyUris.values()) {
            // 新手机app_time表中，历史记录在恢复数据前不清空
            if (!packageNameUri.equals(uri.toString()) && !clearedUris.contains(uri)) {
                DbProxy.deleteByMode(context, uri, ParentModeType.FOR_ME_COMMON);
                clearedUris.add(uri);
            }
        }
        int currentStatus = (new ProviderSettingsHelper()).getScreenTimeManagerStatus(MyApplication.getInstance());
        ParentControlLogger.logInfo(TAG, "onStatusChanged ->> currentStatus = " + currentStatus);
        // A status of 0 clears all scheduled screen-time notifications before the restored state
        // is applied.
        if (currentStatus == 0) {
            AlarmControllerLogic.getInstance().cancelAllScreenTimeNotifications(new ArrayList<>());
        }
        // The set is reset so the next restore session wipes each table again on its first insert.
        clearedUris = new HashSet<>();
        String screenTimeStatus = providerSettingsHelper.getValueWithSelection(ContextHelper.getDeviceEncryptedContext(context),
                ParentControlUris.parentcontrolScreentimeStatus, ParentModeType.FOR_ME_COMMON.getName());

        // A restored screen-time status equal to the enabled value turns the feature on in secure
        // settings, in FOR_ME_COMMON mode.
        if (TextUtils.equals(ParentControlUris.enabledValue, screenTimeStatus)) {
            // 旧手机中系统管家已开启，新手机中需要打开系统管家
            Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_screentime_status", 1);
            Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_controlmode_status",
                    ParentModeType.FOR_ME_COMMON.getValue());
            // When the source was enabled, app limits are normalized, the ignored packages
            // captured earlier are saved, and ControlService is started with the delay-usage value
            // to initialize its data.
            if (restorePending) {
                updateAppTimeTable();
                if (!TextUtils.isEmpty(ignoredPackages)) {
                    providerSettingsHelper.saveValue(ContextHelper.getDeviceEncryptedContext(context),
                            ParentControlUris.ignoredPkg, "ignored_pkg", ignoredPackages);
                }
                // 启动控制服务进行数据初始化
                Intent startServiceIntent = new Intent(context, ControlService.class);
                startServiceIntent.setAction("intent.action.ACTION_DATAMANAGER_INIT");
                startServiceIntent.putExtra("delay-usage", delayUsage);
                context.startService(startServiceIntent);
            } else {
                // This branch runs after a restore query that saw status 0: the ignored packages
                // and the delay-usage flag are cleared, parent mode is enabled, and the flag is
                // reset.
                providerSettingsHelper.clearIgnoredPackages(context);
                // 清除delay-usage标识
                SharedPreferencesUtils.deleteKey(context, "delay-usage");
                CommonUtils.enableParentMode(context, true);
                restorePending = true;
            }
            // Full screen saturation (1.0) is restored unless a deactivation period is currently
            // active.
            if (!DeactivationTimeHelper.isDeactivationTimeActive(context)) {
                DeactivationTimeHelper.setScreenSaturation(context, (float) 1.0);
            }
        } else {
            // When the restored status is not enabled and restorePending is still true, parent
            // control is closed with a usage reset. The flag is then left true for the next
            // restore session.
            if (restorePending) {
                // 家长控制在老手机中为关闭状态，恢复到新手机中进行重置
                ParentControlHelper.closeParentControl(context, ResetType.RESET_USAGE.getValue());
            } else {
                // 双端恢复都为关闭状态，不进行处理
                ParentControlLogger.logInfo(TAG, "old and new phone all closed parentControl");
                restorePending = true;
            }
        }
        return null;
    }

    /**
     * More detail in super class openFile
     *
     * @param uri 文件路径Uri
     * @param mode 操作模式，只读：r 或者r+ ，写：w
     * @return ParcelFileDescriptor
     * @exception FileNotFoundException
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the three URIs known to getPrefsFile can be opened; any other URI, or an empty
        // mode, returns null.
        if (TextUtils.isEmpty(mode)) {
            ParentControlLogger.logWarn(TAG, "openFile ->>  receive bad parameter. mode is null");
            return null;
        }
        File sharedPrefsFilePath = getPrefsFile(uri);
        if (sharedPrefsFilePath == null) {
            ParentControlLogger.logWarn(TAG, "SharedPrefsFilePath is null");
            return null;
        }
        // "r" is checked before "w", so a mode that contains both letters opens the file
        // read-only. Write mode truncates the file so a restored copy replaces the old one.
        if (mode.contains("r")) {
            return ParcelFileDescriptor.open(sharedPrefsFilePath, ParcelFileDescriptor.MODE_READ_ONLY
                    | ParcelFileDescriptor.MODE_CREATE);
        } else if (mode.contains("w")) {
            return ParcelFileDescriptor.open(sharedPrefsFilePath, ParcelFileDescriptor.MODE_WRITE_ONLY |
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        }
        ParentControlLogger.logWarn(TAG, "openFile ->> mode contains r or w is false");
        return null;
    }

    /**
     * 构造一个OpenFileBulkList
     *
     * @return 文件uri
     */
    private ArrayList<String> buildOpenFileUriList() {
        // Each entry must match a case in getPrefsFile, otherwise openFile returns null for it.
        ArrayList<String> openFileUriList = new ArrayList<>();
        openFileUriList.add(
                "content://com.huawei.parentcontrol.provider.BackupProvider/com.huawei.parentcontrol_preferences_for_me");
        openFileUriList.add("content://com.huawei.parentcontrol.provider.BackupProvider/" + sharedPref);
        openFileUriList.add("content://com.huawei.parentcontrol.provider.BackupProvider/" + customBackgroundImage);
        return openFileUriList;
    }

    /**
     * 获取SharedPreference的地址
     *
     * @param uri uri
     * @return File
     */
    private File getPrefsFile(Uri uri) {
        Context deviceEncryptedContext = ContextHelper.getDeviceEncryptedContext(getContext());
        // Preference files sit in the "shared_prefs" folder beside the device-encrypted files
        // directory, that is, in the parent of getFilesDir().
        String sourceDirectory =
                deviceEncryptedContext.getFilesDir().getParent() + File.separator + "shared_prefs";
        File sharedPrefsFile;
        switch (uri.toString()) {
            case "content://com.huawei.parentcontrol.provider.BackupProvider/" + sharedPref:
                sharedPrefsFile = new File(sourceDirectory, sharedPref + ".xml");
                break;
            case "content://com.huawei.parentcontrol.provider.BackupProvider/com.huawei.parentcontrol_preferences_for_me":
                sharedPrefsFile = new File(sourceDirectory, sharedPrefForMe + ".xml");
                break;
            case "content://com.huawei.parentcontrol.provider.BackupProvider/" + customBackgroundImage:
                // The image is read from the credential-encrypted storage, inside a subfolder
                // named after the FOR_ME_COMMON label, and not from the preference folder.
                Context credentialEncryptedContext =
                        ContextHelper.getCredentialEncryptedContext(getContext());
                String credentialSourceDirectory =
                        credentialEncryptedContext.getFilesDir() + File.separator
                                + ParentModeType.FOR_ME_COMMON.getLabel();
                sharedPrefsFile = new File(credentialSourceDirectory, "HwParentControl_test.jpg");
                break;
            default:
                sharedPrefsFile = null;
                break;
        }
        return sharedPrefsFile;
    }

    /**
     * 响应查询请求
     *
     * @param uri 查询Uri
     * @param projection 表的列名
     * @param selection 查询条件
     * @param selectionArgs 过滤条件
     * @param sortOrder 排序方法
     * @return 查询结果
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Only the projection and sortOrder are passed to DbProxy; the rows come from the
        // FOR_ME_COMMON data of the mapped table.
        Uri validUri = proxyUris.getOrDefault(uri.toString(), null);
        if (validUri == null) {
            ParentControlLogger.logWarn(TAG, "proxyUri in query is null");
            return null;
        }
        Context context = ContextHelper.getDeviceEncryptedContext(getContext());
        Cursor cursor = DbProxy.queryByMode(context, validUri, projection,
                ParentModeType.FOR_ME_COMMON, sortOrder);
        // Base key-value rows are also read from the same path under the
        // "com.huawei.parentcontrol.sys" authority, and the two sets are returned together.
        if (ParentControlUris.baseKeyValue.equals(validUri)) {
            // merge key values from the sys provider
            Cursor sysCursor = DbProxy.queryByMode(context,
                    Uri.parse(validUri.toString().replace(validUri.getAuthority(), "com.huawei.parentcontrol.sys")),
                    projection, ParentModeType.FOR_ME_COMMON, sortOrder);
            // The merge happens only when both cursors exist; otherwise the main cursor is
            // returned as it is, even when it is null.
            if (cursor != null && sysCursor != null) {
                cursor = new MergeCursor(new Cursor[] {cursor, sysCursor});
            }
        }
        return cursor;
    }

    /**
     * Only these three public URIs treat their key column as a package name that must be installed
     * or aliased.
     */
    private boolean needsPackageCheck(Uri uri) {
        String u = uri.toString();
        switch (u) {
            case launchAppTable:
            case appTime:
            case enabledRestrictedApp:
                return true;
            default:
                return false;
        }
    }

    private boolean shouldBackup(int status) {
        Context cryptedContext = ContextHelper.getDeviceEncryptedContext(getContext());
        boolean hasHistory = providerSettingsHelper.hasHistoryData(cryptedContext, ParentModeType.FOR_ME_COMMON);
        // A backup goes ahead on this user's own phone, or when the status is 0 and FOR_ME_COMMON
        // history exists. For example, status 1 on a phone that is not the user's own returns
        // false.
        return CommonUtils.isMyPhone(getContext()) || (status == 0 && hasHistory);
    }

    /**
     * 恢复相关的收尾
     *
     * @param context 上下文
     */
    private void prepareRecover(Context context) {
        // Switch rows for features this device does not support are deleted, so restored values
        // for them are not kept.
        if (!CommonUtils.isSwingSupported()) {
            DbProxy.deleteByMode(context, ParentControlUris.swingSwitch, ParentModeType.FOR_ME_COMMON);
        }
        if (!CommonUtils.isSupportAudioCare()) {
            DbProxy.deleteByMode(context, ParentControlUris.audioCareSwitch, ParentModeType.FOR_ME_COMMON);
        }
        providerSettingsHelper.setIsInSuperLauncher(context, false);
    }

    /**
     * 通知system_server备份或者恢复完成。
     */
    private void notifySystemServer() {
        Intent backupRestoreIntent = new Intent();
        // The target service is addressed by an explicit package and class, and the bundle carries
        // the saved last_control_mode and guide_choose values.
        ComponentName cn = new ComponentName("com.huawei.systemserver",
                "com.huawei.systemserver.parentcontrol.ControlServiceInHwSys");
        backupRestoreIntent.setClassName(cn.getPackageName(), cn.getClassName());
        backupRestoreIntent.setAction("intent.action.ACTION_FOR_BACK_UP");
        Bundle bundle = buildModeBundle();
        backupRestoreIntent.putExtras(bundle);
        SafeContext.startServiceSafely(GlobalContextHelper.getAppContext(), backupRestoreIntent, TAG);
    }

    /**
     * 重置不在受限应用列表中的应用在app_time表中的时间配置
     */
    private void updateAppTimeTable() {
        Context context = ContextHelper.getDeviceEncryptedContext(getContext());
        // Each app_time row whose package is not in the restricted set is reset to time_total 30,
        // status 0, background_time 0 and group 0. Rows for restricted packages keep their
        // restored values.
        Set<String> restrictedPackageSet = getRestrictedPackageSet(context);
        Cursor cursor = null;
        try {
            cursor = DbProxy.queryByMode(context, AppTimeTable.URI, null, ParentModeType.FOR_ME_COMMON,
                    null);
            // With a null cursor nothing is reset; any exception is logged and the cursor is
            // closed in finally.
            if (cursor == null) {
                ParentControlLogger.logWarn(TAG, "query app_time table empty");
                return;
            }
            while (cursor.moveToNext()) {
                String packageName = CursorUtils.getStringByColumn(cursor, PACKAGE_NAME);
                if (!restrictedPackageSet.contains(packageName)) {
                    ContentValues values = new ContentValues();
                    values.put("time_total", 30);
                    values.put("status", 0);
                    values.put("background_time", 0);
                    values.put(GROUP_ID, 0);
                    String[] where = new String[] {packageName}; // NOSONAR
                    DbProxy.updateByMode(context, AppTimeTable.URI, values, ParentModeType.FOR_ME_COMMON,
                            ID_COLUMN_PACKAGE_NAME, where);
                }
            }
        } catch (SQLException exp) {
            ParentControlLogger.logWarn(TAG, "updateAppTimeTable : sql exception.");
        } catch (IllegalStateException exp) {
            ParentControlLogger.logWarn(TAG, "updateAppTimeTable: IllegalStateException");
        } catch (Exception exp) {
            ParentControlLogger.logWarn(TAG, "updateAppTimeTable : Exception");
        } finally {
            if (cursor != null) {
                CursorUtils.close(cursor);
            }
        }
    }

    private Set<String> getRestrictedPackageSet(Context context) {
        // Collects the key column of every enabled-restricted-app row. On a null cursor or any
        // exception the set is returned empty or partial, so updateAppTimeTable then resets more
        // rows.
        Set<String> restrictedPackageSet = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = DbProxy.queryByMode(context, ParentControlUris.enabledRestrictedApp, null,
                    ParentModeType.FOR_ME_COMMON, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    restrictedPackageSet.add(CursorUtils.getStringByColumn(cursor, KEY_COLUMN));
                }
            } else {
                ParentControlLogger.logWarn(TAG, "query restrict_app table empty");
            }
        } catch (SQLException exp) {
            ParentControlLogger.logWarn(TAG, "getPackageNameSet : sql exception.");
        } catch (IllegalStateException exp) {
            ParentControlLogger.logWarn(TAG, "getPackageNameSet: IllegalStateException");
        } catch (Exception exp) {
            ParentControlLogger.logWarn(TAG, "getPackageNameSet : Exception");
        } finally {
            if (cursor != null) {
                CursorUtils.close(cursor);
            }
        }
        return restrictedPackageSet;
    }
}
