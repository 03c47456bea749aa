/*
 * Creates and migrates the parental-control SQLite settings database at schema version 32, either
 * as the shared settings.db or as a per-mode settings_<label>.db. onCreate builds every table
 * through createTables, which skips the per-app tables once a move status has been stored.
 * onUpgrade re-issues CREATE TABLE IF NOT EXISTS for the core tables and adds missing bedtime
 * columns. It then runs version-gated data copies in applyIncrementalUpgrades and finishes in
 * addUsageColumns, which also copies the single-instance files for multi-user use and moves data
 * out when crossing version 32. onDowngrade drops each table whose introducing version is above
 * the target version, and the instance keeps the context, file name and parent mode that these
 * steps read.
 */
package com.huawei.parentcontrol.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.appkindinfo.database.AppTypeHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.DataLabelUtils;
import com.huawei.parentcontrol.utils.intent.SafeDbSql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database name chosen by the constructor decides whether remote_guard_key_value is created
 * and whether upgradeToMultiUser copies the single-instance files.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Subdirectory of the credential-encrypted data dir that holds the test image copied into each
     * mode's folder.
     */
    private static final String FILES_SUB_DIR = "files";

    private static final String DATABASES_SUB_DIR = "databases";

    /**
     * Schema version that introduced remote_guard_key_value; upgrades crossing it create the
     * table, and downgrades below it drop it.
     */
    private static final int DB_VERSION_ADD_REMOTE_GUARD_STATUS = 30;

    /**
     * Default control_rules row: name, comma-separated day numbers, total_time and an empty
     * time_section. It is inserted only when ensureControlRules has to create control_rules
     * itself.
     */
    private static final String[] DEFAULT_WORKDAY_RULE = { "workday", "1,2,3,4,5", "180", "" };

    /**
     * Weekend counterpart of the workday rule; ensureControlRules also inserts it on its own
     * whenever no row with _id 2 is found.
     */
    private static final String[] DEFAULT_WEEKEND_RULE = { "weekend", "6,7", "180", "" };

    private Context mContext = null;

    /**
     * File name handed to the superclass; compared with "settings.db" to decide whether the
     * remote-guard table is created.
     */
    private String mDatabaseName;

    /**
     * Filled by ensureControlRules, which only appends, so it holds the ids read by every call on
     * this instance.
     */
    private List<Integer> mRuleIds = new ArrayList<>();

    /**
     * Null when the single-argument constructor is used; it is passed to MoveDbToSys when an
     * upgrade moves data.
     */
    private ParentModeType mParentMode;

    /**
     * Labels already applied by setDataBaseLabel on this instance, so each label is set at most
     * once per helper.
     */
    private HashMap<String, Boolean> mDataBaseLabelFlagList = new HashMap<>();

    /**
     * Background job submitted when an upgrade crosses version 7. For each app left after
     * ManageAppHelper.filterApplications that has no entry in the restricted-app map, it writes
     * app type 0 and leaves apps with a stored type untouched. It returns null because it produces
     * no result.
     */
    static class AppTypeInitJob implements MyThreadPool.IJob<String> {
        private Context mContext = null;

        private AppTypeInitJob(Context context) {
            this.mContext = context;
        }

        @Override
        public String run() {
            // The context comes from the helper's mContext; without one the job logs and does
            // nothing.
            if (mContext == null) {
                ParentControlLogger.logWarn("DBHelper", "initAppTypeFromEight ->> DBMyThreadPoolIJob ->> context is null!");
                return null;
            }
            // A null map is treated as "no app has a stored type", so every remaining app then
            // gets type 0.
            Map<String, Integer> restrictAppMap = AppTypeProviderHelper.getInstance().getRestrictedAppMap(mContext);
            Map<String, ApplicationInfo> appList = ManageAppHelper.getAllApps(mContext);
            ManageAppHelper.filterApplications(mContext, appList);
            for (Object obj : appList.entrySet()) {
                Map.Entry<String, ApplicationInfo> entry;
                // Checked cast of each entry; an element that is not a Map.Entry is skipped
                // instead of throwing.
                entry = obj instanceof Map.Entry ? (Map.Entry<String, ApplicationInfo>) obj : null;
                if (entry == null) {
                    continue;
                }
                String packageName = entry.getKey();
                if (restrictAppMap == null || restrictAppMap.get(packageName) == null) {
                    AppTypeProviderHelper.getInstance().setType(mContext, packageName, 0);
                }
            }
            ParentControlLogger.logWarn("DBHelper", "DBMyThreadPoolIJobImp run end!");
            return null;
        }
    }

    /**
     * Opens settings.db at version 32. Only this constructor yields the name "settings.db", so
     * only this form creates remote_guard_key_value.
     */
    public DBHelper(Context context) {
        super(context, "settings.db", null, 32);
        // isDeviceProtectedStorage shows whether the file lives in device-encrypted (user_de) or
        // credential-encrypted (user) storage.
        ParentControlLogger.logInfo("DBHelper",
                "new DBHelper -> dbName:settings.db,file is in " + (
                        context.isDeviceProtectedStorage() ? "user_de" : "user"));
        mContext = context;
        mDatabaseName = "settings.db";
    }

    /**
     * Opens the per-mode file, named "settings_" plus the mode label plus ".db", at the same
     * version 32, and keeps the mode for the move step.
     */
    public DBHelper(Context context, ParentModeType parentMode) {
        super(context, "settings_" + parentMode.getLabel() + ".db",
                null, 32);
        ParentControlLogger.logInfo("DBHelper",
                "new DBHelper -> dbName:settings_" + parentMode.getLabel() + ",file is in "
                        + (context.isDeviceProtectedStorage() ? "user_de" : "user"));
        mContext = context;
        mDatabaseName = "settings_" + parentMode.getLabel() + ".db";
        mParentMode = parentMode;
    }

    /**
     * Adds one key/value row to content_rating_info; the insert result is not checked.
     */
    private void insertContentRatingInfo(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.insert("content_rating_info", null, values);
    }

    /**
     * Writes a move status. When no status is stored yet, it inserts a row with the key. Otherwise
     * it updates the value with a null selection, so no key filter is applied to that update.
     */
    private void updateMoveStatus(SQLiteDatabase db, Uri uri, String key, String value) {
        String moveStatus = MoveDbToSys.getValue(db, ParentControlUris.isMoveDbToSys);
        ParentControlLogger.logInfo("DBHelper", "moveStatus:" + moveStatus);
        ContentValues values = new ContentValues();
        values.put("value", value);
        if (TextUtils.isEmpty(moveStatus)) {
            values.put("key", key);
            DbProcess.insert(db, uri, values);
        } else {
            DbProcess.update(db, uri, values, null, null);
        }
    }

    /**
     * Copies the single-instance database, preferences and test image into the files of the given mode.
     *
     * @param context context
     * @param parentModeLabel label of the parent control mode
     */
    public static void upgradeToMultiFileInstance(Context context, String parentModeLabel) {
        // Parent of the files dir is the app data dir, under which the databases and shared_prefs
        // folders sit.
        String dataDir = context.getFilesDir().getParent();
        ParentControlLogger.logDebug("DBHelper", "upgradeToMultiFileInstance -> dataDir is " + dataDir);
        if (dataDir == null) {
            ParentControlLogger.logWarn("DBHelper", "upgradeToMultiFileInstance -> dataDir is null");
            return;
        }

        String subDir = File.separator + DATABASES_SUB_DIR + File.separator;
        String srcFileName = dataDir + subDir + "settings.db";
        String dstFileName = dataDir + subDir + "settings_"
                + parentModeLabel
                + ".db";
        // copyFile also returns 1 when the destination already exists, so a repeated run counts as
        // success and never overwrites an existing per-mode file.
        int result1 = copyFile(srcFileName, dstFileName, true);
        ParentControlLogger.logInfo("DBHelper", "upgradeToMultiFileInstance -> setting.db upgrade done.");

        subDir = File.separator + "shared_prefs" + File.separator;
        srcFileName = dataDir + subDir + "com.huawei.parentcontrol_preferences.xml";
        dstFileName = dataDir + subDir + "com.huawei.parentcontrol_preferences_" + parentModeLabel + ".xml";
        int result2 = copyFile(srcFileName, dstFileName, true);
        ParentControlLogger.logInfo("DBHelper", "upgradeToMultiFileInstance -> sp upgrade done.");
        // The flag becomes 1 only when both the database copy and the preferences copy returned 1.
        // A missing source returns 0 and sets the flag to -1.
        if (result1 == 1 && result2 == 1) {
            CommonUtils.setUpgradeMultiUserDbFlag(context, 1);
        } else {
            CommonUtils.setUpgradeMultiUserDbFlag(context, -1);
        }
        // The test image goes from credential-encrypted storage into a per-mode subfolder. Passing
        // false makes copyFile create that folder, and its result does not affect the flag.
        String dirPath = ContextHelper.getCredentialEncryptedContext(context).getFilesDir().getParent()
                + File.separator + FILES_SUB_DIR;
        srcFileName = dirPath + File.separator + "HwParentControl_test.jpg";
        dstFileName = dirPath + File.separator + parentModeLabel + File.separator + "HwParentControl_test.jpg";
        copyFile(srcFileName, dstFileName, false);
    }

    private void upgradeToMultiUser(SQLiteDatabase db) {
        // Runs for upgrades from below 27. When no control mode is in use, it only records
        // has_history_data as disabled. Otherwise it publishes the mode value to Settings.Secure,
        // copies the single-instance files when this helper is on settings.db, and marks history
        // as present.
        ParentModeType parentMode = CommonUtils.getCurrentControlModeCode(mContext);
        if (parentMode == ParentModeType.NONE) {
            ParentControlLogger.logInfo("DBHelper", "upgradeToMultiUser -> current not use,has no user data need to upgrade.");
            insertBaseKeyValue(db, "has_history_data", ParentControlUris.disabledValue);
            return;
        }
        Settings.Secure.putInt(mContext.getContentResolver(), "parentcontrol_controlmode_status", parentMode.getValue());
        String parentModeLabel = parentMode.getLabel();
        if (getDatabaseName().equals("settings.db")) {
            upgradeToMultiFileInstance(mContext, parentModeLabel);
        }
        insertBaseKeyValue(db, "has_history_data", ParentControlUris.enabledValue);
        // Content-rating switches are recorded only on a child's phone, and only into a database
        // file whose name contains the current mode's label.
        if (CommonUtils.isChildsPhone(mContext) && getDatabaseName().contains(parentModeLabel)) {
            upgradeContentSwitches(mContext, db);
        }
        return;
    }

    private void alterBedtimeTable(SQLiteDatabase db) {
        if (db == null) {
            ParentControlLogger.logWarn("DBHelper", "onUpgrade ->> alterBedtimeTable ->> db null");
            return;
        }
        // saturation_status and applimit_status are added together, so the first stands for both.
        // The saturation default follows the last bedtime row: a switch_status of 1 gives default
        // '1'; 0, any other value, or -1 for no rows gives '0'.
        if (!checkColumnExists(db, "bedtime_table", "saturation_status")) {
            int status = getBedtimeSwitchStatus(db);
            if (status == 1) {
                SafeDbSql.execSql(db, "ALTER TABLE bedtime_table ADD saturation_status int(4) default '1';");
            } else {
                SafeDbSql.execSql(db, "ALTER TABLE bedtime_table ADD saturation_status int(4) default '0';");
            }
            SafeDbSql.execSql(db, "ALTER TABLE bedtime_table ADD applimit_status int(4) default '0';");
        }
        // Each later column is checked on its own, so a rerun adds only the columns that are still
        // missing.
        if (!checkColumnExists(db, "bedtime_table", "has_remind_dialog")) {
            SafeDbSql.execSql(db, "ALTER TABLE bedtime_table ADD has_remind_dialog int(4) default '0';");
        }
        if (!checkColumnExists(db, "bedtime_table", "is_showing_dialog")) {
            SafeDbSql.execSql(db, "ALTER TABLE bedtime_table ADD is_showing_dialog int(4) default '0';");
        }
    }

    private static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns the column layout without reading rows. A missing table raises an
            // exception, which is caught below and reported as false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor == null) {
                return false;
            }
            if (cursor.getColumnIndex(columnName) == -1) {
                return false;
            }
        } catch (RuntimeException e) {
            ParentControlLogger.logWarn("DBHelper", "checkColumnExists RuntimeException");
            return false;
        } finally {
            CursorUtils.close(cursor);
        }
        return true;
    }

    private static int copyFile(String srcFileName, String dstFileName, boolean createParent) {
        ParentControlLogger.logInfo("DBHelper",
                "copyFile -> srcFileName:" + srcFileName + ",dstFileName:" + dstFileName);
        // Returns 1 after a copy or when the destination already exists. Returns 0 when the source
        // is missing, when making the folder fails, or on an IOException.
        int result = 1;
        File srcFile = new File(srcFileName);
        if (!srcFile.exists()) {
            ParentControlLogger.logError("DBHelper", "copyFile -> srcFileName not exists." + srcFile);
            return 0;
        }
        File dstFile = new File(dstFileName);
        if (dstFile.exists()) {
            ParentControlLogger.logError("DBHelper", "copyFile -> dstFileName exists:" + dstFileName);
            return result;
        }
        try {
            // Parent directories are made only when createParent is false. With true, the
            // destination folder must already exist, otherwise opening the output stream throws an
            // IOException and the result is 0.
            if (!createParent) {
                File parentFile = new File(dstFile.getParent());
                if (!parentFile.exists()) {
                    if (!parentFile.mkdirs()) {
                        ParentControlLogger.logWarn("DBHelper", "copyFile -> mkdirs failed.");
                        return 0;
                    }
                }
            }

            copyFileByStream(srcFile, dstFile);
            ParentControlLogger.logInfo("DBHelper", "copyFile -> copyFileByStream done");
        } catch (IOException exp) {
            ParentControlLogger.logWarn("DBHelper","copyFile -> happens IOException." + dstFileName);
            // A partial copy would count as an existing destination on the next upgrade attempt.
            dstFile.delete();
            result = 0;
        }
        return result;
    }

    private static void copyFileByStream(File srcFile, File dstFile) throws IOException {
        try (InputStream inputStream = new FileInputStream(srcFile);
             FileOutputStream fileOutputStream = new FileOutputStream(dstFile)) {
            // Copies in 1024-byte chunks until read returns -1 at end of stream;
            // try-with-resources closes both streams even when a read or write throws.
            byte[] bytes = new byte[1024];
            int len;
            while ((len = inputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, len);
            }
        }
    }

    private void createTables(SQLiteDatabase db) {
        // base_key_value and binding_infos are always created. The per-app tables below are
        // created only while isMoveDbToSys finds no stored move status.
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS base_key_value ( key TEXT,value TEXT  )");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS binding_infos ( user_id TEXT,user_name TEXT,user_nick_name TEXT,user_icon_url TEXT )");
        if (!isMoveDbToSys(db)) {
            SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS pkg_key_value ( key TEXT,value TEXT  )");
            // control_rules is created, with its two default rows, by ensureControlRules rather
            // than by a plain CREATE here.
            ensureControlRules(db);
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS delay_use (_id INTEGER PRIMARY KEY AUTOINCREMENT , package_name TEXT , created_time TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')) );");
            SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS restrict_app ( key TEXT,value TEXT  )");
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS app_time (_id INTEGER PRIMARY KEY AUTOINCREMENT , package_name TEXT , usage_date TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) , time_usage INTEGER , real_time_usage INTEGER  NOT NULL DEFAULT 0, day TEXT , time_total INTEGER , status INTEGER , background_time INTEGER  NOT NULL DEFAULT 0, background_time_usage INTEGER  NOT NULL DEFAULT 0, real_background_time_usage INTEGER  NOT NULL DEFAULT 0, group_id INTEGER  NOT NULL DEFAULT 0);");
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS bedtime_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , switch_status INTEGER , start_time INTEGER , end_time INTEGER , saturation_status INTEGER , applimit_status INTEGER , has_remind_dialog INTEGER , is_showing_dialog INTEGER );");
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS group_info (group_id INTEGER PRIMARY KEY AUTOINCREMENT , group_name TEXT NOT NULL , type INTEGER DEFAULT 0 , group_background_time INTEGER DEFAULT 0 , time INTEGER DEFAULT 30);");
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS time_usage_info (_id INTEGER PRIMARY KEY AUTOINCREMENT , type INTEGER , package_name TEXT , group_id INTEGER , all_device_time_usage INTEGER , all_device_background_usage INTEGER , background_time INTEGER DEFAULT 0, date TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) , time INTEGER);");
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS deactivation_time (id INTEGER PRIMARY KEY AUTOINCREMENT , start_time INTEGER NOT NULL , end_time INTEGER NOT NULL , days TEXT DEFAULT '1,2,3,4,5,6,7');");
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS time_rules (id INTEGER PRIMARY KEY AUTOINCREMENT , rule_name TEXT , total_time INTEGER NOT NULL , days TEXT DEFAULT '1,2,3,4,5,6,7');");
            SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS apply_delay_use (_id INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "package_name TEXT , status INTEGER , reply_user TEXT , delay_type INTEGER , delay_version INTEGER );");
        }
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS web_blacklist (_id INTEGER PRIMARY KEY AUTOINCREMENT , domain TEXT , created_time TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS web_whitelist (_id INTEGER PRIMARY KEY AUTOINCREMENT , domain TEXT , created_time TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) );");
        createSignRecordTable(db);
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS launch_app_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , package_name TEXT , app_name TEXT , is_app_removed INTEGER );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS audio_statistic (_id INTEGER PRIMARY KEY AUTOINCREMENT , time INTEGER NOT NULL , value REAL NOT NULL );");
        ParentControlLogger.logInfo("DBHelper", "settings.db, mDatabaseName:" + mDatabaseName);
        // Only the shared settings.db holds the remote-guard store; the per-mode files never get
        // this table.
        if ("settings.db".equals(mDatabaseName)) {
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS remote_guard_key_value (key TEXT PRIMARY KEY,value TEXT );");
        }
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS remote_install (_id INTEGER PRIMARY KEY AUTOINCREMENT,package_name TEXT NOT NULL,app_name TEXT NOT NULL,reply_user TEXT,install_source TEXT NOT NULL,status INTEGER );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS content_rating_info (_id INTEGER PRIMARY KEY AUTOINCREMENT , key TEXT , value TEXT );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS track_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,action TEXT NOT NULL,date TEXT NOT NULL,time TEXT NOT NULL);");
        // A new database starts with has_history_data disabled; upgradeToMultiUser writes the
        // enabled value when it migrates existing data.
        insertBaseKeyValue(db, "has_history_data", ParentControlUris.disabledValue);
    }

    private void createSignRecordTable(SQLiteDatabase db) {
        // Every column except id, user_id, country and language is NOT NULL, so an insert into
        // sign_record must supply all the others.
        String createTable = "CREATE TABLE " + "IF NOT EXISTS " + "sign_record" + " ("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "user_id" + " TEXT,"
                + "agr_type" + " INTEGER NOT NULL ,"
                + "country" + " TEXT,"
                + "language" + " TEXT,"
                + "version" + " INTEGER NOT NULL,"
                + "sign_time" + " INTEGER NOT NULL,"
                + "is_agree" + " INTEGER NOT NULL,"
                + "latest_version" + " INTEGER NOT NULL,"
                + "need_sign" + " INTEGER NOT NULL,"
                + "upload_result" + " INTEGER NOT NULL,"
                + "update_time" + " INTEGER NOT NULL,"
                + "branch_id" + " TEXT NOT NULL ); ";
        SafeDbSql.execSql(db, createTable);
    }

    private void dropTablesForDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ParentControlLogger.logError("DBHelper", "database down grade, old version:" + oldVersion + ", new version:" + newVersion);
        // Each block drops the tables introduced after the target version; a lower target drops
        // more tables because more of the conditions hold.
        if (newVersion < 1) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS base_key_value");
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS pkg_key_value");
        }
        if (newVersion < 2) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS control_rules");
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS binding_infos");
        }
        if (newVersion < 3) {
            // Below version 3, the app-type store is removed through AppTypeHelper rather than by
            // a DROP here.
            AppTypeHelper.getInstance().unInit(db);
        }
        if (newVersion < 6) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS delay_use");
        }
        if (newVersion < 7) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS restrict_app");
        }
        if (newVersion < 9) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS app_time");
        }
        if (newVersion < 10) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS bedtime_table");
        }
        if (newVersion < 13) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS web_blacklist");
        }
        if (newVersion < 15) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS launch_app_table");
        }
        if (newVersion < 16) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS group_info");
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS time_usage_info");
        }
        if (newVersion < 17) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS deactivation_time");
        }
        // The remaining tables, from version 19 upward, are handled in dropNewerTables.
        dropNewerTables(db, newVersion);
    }

    private void dropNewerTables(SQLiteDatabase db, int newVersion) {
        // Example: a downgrade to 20 skips this block but drops web_whitelist, remote_install,
        // track_table and remote_guard_key_value, since 20 is below 22, 23, 26 and 30.
        if (newVersion < 19) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS time_rules");
        }
        if (newVersion < 20) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS audio_statistic");
        }
        if (newVersion < 22) {
            SafeDbSql.execSql(db, "DROP TABLE IF EXISTS web_whitelist");
        }
        if (newVersion < 23) {
            db.execSQL("DROP TABLE IF EXISTS remote_install");
        }
        if (newVersion < 26) {
            db.execSQL("DROP TABLE IF EXISTS track_table");
        }
        if (newVersion < DB_VERSION_ADD_REMOTE_GUARD_STATUS) {
            db.execSQL("DROP TABLE IF EXISTS remote_guard_key_value");
        }
    }

    private void uninitAppType(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version arguments are ignored. addUsageColumns calls this on every upgrade,
        // whatever the versions.
        AppTypeHelper appTypeHelper = AppTypeHelper.getInstance();
        appTypeHelper.unInit(db);
    }

    private void addUsageColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each column is added only when it is missing, so these steps can run on any upgrade path
        // without failing on a duplicate column.
        if (!checkColumnExists(db, "app_time", "background_time")) {
            SafeDbSql.execSql(db, "ALTER TABLE app_time ADD background_time INTEGER  NOT NULL DEFAULT 0;");
        }
        if (!checkColumnExists(db, "app_time", "background_time_usage")) {
            SafeDbSql.execSql(db, "ALTER TABLE app_time ADD background_time_usage INTEGER  NOT NULL DEFAULT 0;");
        }
        if (!checkColumnExists(db, "app_time", "real_time_usage")) {
            SafeDbSql.execSql(db, "ALTER TABLE app_time ADD real_time_usage INTEGER  NOT NULL DEFAULT 0;");
        }
        if (!checkColumnExists(db, "app_time", "real_background_time_usage")) {
            SafeDbSql.execSql(db, "ALTER TABLE app_time ADD real_background_time_usage INTEGER  NOT NULL DEFAULT 0;");
        }
        if (!checkColumnExists(db, "group_info", "group_background_time")) {
            SafeDbSql.execSql(db, "ALTER TABLE group_info ADD group_background_time INTEGER NOT NULL DEFAULT 0;");
        }
        if (!checkColumnExists(db, "time_usage_info", "background_time")) {
            SafeDbSql.execSql(db, "ALTER TABLE time_usage_info ADD background_time INTEGER DEFAULT 0");
        }
        if (!checkColumnExists(db, "time_usage_info", "all_device_time_usage")) {
            SafeDbSql.execSql(db, "ALTER TABLE time_usage_info ADD all_device_time_usage INTEGER ");
        }
        if (!checkColumnExists(db, "time_usage_info", "all_device_background_usage")) {
            SafeDbSql.execSql(db, "ALTER TABLE time_usage_info ADD all_device_background_usage INTEGER ");
        }
        // App-type data is uninitialised on every upgrade, before the version-gated steps below.
        uninitAppType(db, oldVersion, newVersion);
        // Multi-user migration runs only for databases older than version 27.
        if (oldVersion < 27) {
            ParentControlLogger.logInfo("DBHelper", "onUpgrade -> to DB_VERSION_MULTI_USER");
            upgradeToMultiUser(db);
        }
        // Crossing 32 moves data out only when no move status is stored. With an empty status, the
        // first updateMoveStatus inserts "2" and moveAllToSys runs. The value is then non-empty,
        // so the second call updates it to "1"; a stored "2" therefore marks a move that began but
        // did not reach the second write.
        if (oldVersion < 32 && newVersion >= 32) {
            if (isMoveDbToSys(db)) {
                Uri uri = ParentControlUris.isMoveDbToSys;
                updateMoveStatus(db, uri, "is_move_db_to_sys", "2");
                MoveDbToSys.getInstance().moveAllToSys(mContext, db, mParentMode);
                updateMoveStatus(db, uri, "is_move_db_to_sys", "1");
            }
        }
    }

    private int getBedtimeSwitchStatus(SQLiteDatabase db) {
        // Returns the switch_status of the last row read, or -1 when the table is empty or the
        // query throws. Example: rows with 0 then 1 give 1.
        int res = -1;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from bedtime_table", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    res = cursor.getInt(cursor.getColumnIndex("switch_status"));
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("DBHelper", "getBedtimeSwitchStatus -> sql exception");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("DBHelper", "getBedtimeSwitchStatus -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn("DBHelper", "getBedtimeSwitchStatus -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }
        return res;
    }

    private boolean shouldInitAppInfo(int newVersion, int oldVersion) {
        // True only when the upgrade crosses version 7; for example, 6 to 32 gives true and 7 to
        // 32 gives false. Note that newVersion is the first argument.
        return oldVersion < 7
                && newVersion >= 7;
    }

    private void initAppTypeAsync(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("DBHelper", "context is null");
            return;
        }
        // The app-type fill is handed to MyThreadPool instead of being run inside the upgrade
        // call.
        AppTypeInitJob job = new AppTypeInitJob(context);
        MyThreadPool.getInstance().submit(job, null);
    }

    private void insertBaseKeyValue(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // base_key_value has no unique key, so inserting the same key twice stores two rows.
        db.insert("base_key_value"
                , null, values);
    }

    private void ensureControlRules(SQLiteDatabase db) {
        // Reads every control_rules id and adds the weekend rule when no row has _id 2. If the
        // query throws, for example because control_rules does not exist, it creates the table
        // with both default rules instead.
        Cursor cursor = null;
        try {
            try {
                cursor = db.rawQuery("select * from control_rules", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        mRuleIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
                    } while (cursor.moveToNext());
                }
                // Example: stored ids {1} lead to inserting the weekend rule, which takes the next
                // free id.
                if (!mRuleIds.contains(2)) {
                    ContentValues values = new ContentValues();
                    values.put("name", DEFAULT_WEEKEND_RULE[0]);
                    values.put("day", DEFAULT_WEEKEND_RULE[1]);
                    values.put("total_time", DEFAULT_WEEKEND_RULE[2]);
                    values.put("time_section", DEFAULT_WEEKEND_RULE[3]);
                    db.insert("control_rules", null, values);
                }
            } catch (RuntimeException e) {
                // The table is missing or unreadable: create it with both default rules.
                SafeDbSql.execSql(db,
                        "CREATE TABLE IF NOT EXISTS control_rules ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, day TEXT, total_time INTEGER, time_section TEXT, status TEXT )");
                // On a freshly created AUTOINCREMENT table, these two inserts get _id 1 and 2, the
                // id the read branch tests for the weekend rule. The same ContentValues is reused,
                // and all four keys are overwritten before the second insert.
                ContentValues values = new ContentValues();
                values.put("name", DEFAULT_WORKDAY_RULE[0]);
                values.put("day", DEFAULT_WORKDAY_RULE[1]);
                values.put("total_time", DEFAULT_WORKDAY_RULE[2]);
                values.put("time_section", DEFAULT_WORKDAY_RULE[3]);
                db.insert("control_rules", null, values);
                values.put("name", DEFAULT_WEEKEND_RULE[0]);
                values.put("day", DEFAULT_WEEKEND_RULE[1]);
                values.put("total_time", DEFAULT_WEEKEND_RULE[2]);
                values.put("time_section", DEFAULT_WEEKEND_RULE[3]);
                db.insert("control_rules", null, values);
            }
        } finally {
            CursorUtils.close(cursor);
        }
    }

    private void restoreKeyValue(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        try {
            // Insert failures are logged instead of thrown: a result of -1, or a SQLException or
            // IllegalStateException.
            long result = db.insert("base_key_value", null, values);
            if (result == -1) {
                ParentControlLogger.logWarn("DBHelper", "restore fail:" + key);
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("DBHelper", "insertKeyValue -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("DBHelper", "insertKeyValue -> IllegalStateException");
        }
    }

    // Returns true while no move status has been stored yet.
    private boolean isMoveDbToSys(SQLiteDatabase db) {
        // Any non-empty stored value, such as the "2" or "1" written by updateMoveStatus, counts
        // as already moved.
        String value = MoveDbToSys.getValue(db, ParentControlUris.isMoveDbToSys);
        try {
            ParentControlLogger.logError("DBHelper", "isMoveDbToSys: " + value);
            if (TextUtils.isEmpty(value)) {
                return true;
            } else {
                ParentControlLogger.logError("DBHelper", "db has moved!");
                return false;
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn("DBHelper", "getValue() error.");
            return true;
        }
    }

    private void migratePkgKeyValue(SQLiteDatabase db) {
        // pkg_key_value is created first so that the SELECT below always has a source table.
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS pkg_key_value ( key TEXT,value TEXT  )");
        // CREATE ... AS SELECT copies rows only while restrict_app does not exist yet; once it
        // exists, later upgrades skip the copy.
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS restrict_app AS SELECT * FROM pkg_key_value;");
        // pkg_key_value is emptied on every upgrade, including runs where the copy above was
        // skipped.
        SafeDbSql.execSql(db, "DELETE FROM pkg_key_value;");
    }

    private void restoreSecurityAnswers(Context context, SQLiteDatabase db) {
        // Copies the stored password-recovery data into base_key_value. This happens only when the
        // salt and the answer are both set and at least one of the preset or custom question is
        // set. All four keys are then written; for example, a set preset question with no custom
        // question still writes a psw_cust_ques row holding that empty value.
        String saltVal = FindPswHelper.getStoredSalt(context);
        String ansVal = FindPswHelper.getStoredAnswer(context);
        String quesVal = FindPswHelper.getStoredQues(context);
        String custQuesVal = FindPswHelper.getStoredCustQues(context);
        if (TextUtils.isEmpty(saltVal)) {
            return;
        }
        if (TextUtils.isEmpty(ansVal)) {
            return;
        }
        if (TextUtils.isEmpty(quesVal) && TextUtils.isEmpty(custQuesVal)) {
            return;
        }
        restoreKeyValue(db, "ans_salt", saltVal);
        restoreKeyValue(db, "psw_ans", ansVal);
        restoreKeyValue(db, "psw_ques", quesVal);
        restoreKeyValue(db, "psw_cust_ques", custQuesVal);
    }

    private void sendFamilyRemoteGuardStatus() {
        ProviderHelper helper = new ProviderHelper();
        // Reads the status through the app's device-encrypted context, then hands only a non-empty
        // value to RemoteGuardKeyValueDbHelper.
        Context context = ContextHelper.getDeviceEncryptedContext(
                GlobalContextHelper.getAppContext());
        String value = helper.getValue(context, ParentControlUris.parentRemoteGuardStatus);
        ParentControlLogger.logInfo("DBHelper", "transportFamilyRemoteGuardStatus value=" + value);
        if (!TextUtils.isEmpty(value)) {
            RemoteGuardKeyValueDbHelper.getInstance().setFamilyRemoteGuardStatus(value);
        }
    }

    private void applyIncrementalUpgrades(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block runs when oldVersion is below its version and newVersion is at or above it.
        // Example: 15 to 32 runs all five blocks, while 20 to 32 runs only the 21 and 30 blocks.
        if (oldVersion < 16
                && newVersion >= 16) {
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS group_info (group_id INTEGER PRIMARY KEY AUTOINCREMENT , group_name TEXT NOT NULL , type INTEGER DEFAULT 0 , group_background_time INTEGER DEFAULT 0 , time INTEGER DEFAULT 30);");
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS time_usage_info (_id INTEGER PRIMARY KEY AUTOINCREMENT , type INTEGER , package_name TEXT , group_id INTEGER , all_device_time_usage INTEGER , all_device_background_usage INTEGER , background_time INTEGER DEFAULT 0, date TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) , time INTEGER);");
            // app_time may predate group_id, so the column is added before usage rows are copied.
            if (!checkColumnExists(db, "app_time", "group_id")) {
                SafeDbSql.execSql(db, "ALTER TABLE app_time ADD group_id INTEGER NOT NULL DEFAULT 0");
            }
            // Each app_time row is copied with only package, date and time; the other
            // time_usage_info columns take their defaults or NULL, for example background_time 0.
            SafeDbSql.execSql(db,
                    "INSERT INTO time_usage_info(package_name,date,time) SELECT package_name,usage_date,time_usage FROM app_time");
            ParentControlLogger.logError("DBHelper", "copy app usage data to app_usage done");
        }
        if (oldVersion < 17
                && newVersion >= 17) {
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS deactivation_time (id INTEGER PRIMARY KEY AUTOINCREMENT , start_time INTEGER NOT NULL , end_time INTEGER NOT NULL , days TEXT DEFAULT '1,2,3,4,5,6,7');");
            // Only bedtime windows with switch_status 1 are copied; days takes the default of all
            // seven days.
            SafeDbSql.execSql(db,
                    "INSERT INTO deactivation_time(start_time,end_time) SELECT start_time,end_time FROM bedtime_table WHERE switch_status=1");
        }
        if (oldVersion < 19
                && newVersion >= 19) {
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS time_rules (id INTEGER PRIMARY KEY AUTOINCREMENT , rule_name TEXT , total_time INTEGER NOT NULL , days TEXT DEFAULT '1,2,3,4,5,6,7');");
            // Each control rule becomes a time rule, with name mapped to rule_name and day mapped
            // to days.
            SafeDbSql.execSql(db,
                    "INSERT INTO time_rules(rule_name,total_time,days) SELECT name,total_time,day FROM control_rules");
        }
        if (oldVersion < 21
                && newVersion >= 21) {
            if (!checkColumnExists(db, "binding_infos", "user_icon_url")) {
                SafeDbSql.execSql(db, "ALTER TABLE binding_infos ADD user_icon_url TEXT");
            }
        }
        // This step also requires the shared settings.db; per-mode files never get the
        // remote-guard table or the status transfer.
        if (oldVersion < DB_VERSION_ADD_REMOTE_GUARD_STATUS
                && newVersion >= DB_VERSION_ADD_REMOTE_GUARD_STATUS
                && "settings.db".equals(mDatabaseName)) {
            SafeDbSql.execSql(db,
                    "CREATE TABLE IF NOT EXISTS remote_guard_key_value (key TEXT PRIMARY KEY,value TEXT );");
            sendFamilyRemoteGuardStatus();
        }
    }

    private void upgradeContentSwitches(Context context, SQLiteDatabase db) {
        // Records a snapshot of the current content-rating settings into content_rating_info;
        // nothing is written when the rating platform is unsupported.
        if (!ContentRatingUtils.isRatingPlatformSupported()) {
            return;
        }
        ParentControlLogger.logDebug("DBHelper", "upgradeAllContentSwitch -> start");
        insertContentRatingInfo(db, "appmarket_gradeinfo", ContentRatingUtils.getAppMarketGradeSettings(context));
        insertContentRatingInfo(db, "huaweivideo_gradeinfo", ContentRatingUtils.getVideoGradeSettings(context));
        // The browser restriction type is read from Settings.Secure and falls back to 1 when
        // unset.
        insertContentRatingInfo(db, "parentcontrol_browser_restrict_type",
                String.valueOf(Settings.Secure.getInt(context.getContentResolver(),
                        "parentcontrol_browser_restrict_type", 1)));
        insertContentRatingInfo(db, "parentcontrol_contentswitch",
                String.valueOf(ContentRatingUtils.getContentSwitchStatus(context)));
        insertContentRatingInfo(db, "parentcontrol_musicswitch",
                String.valueOf(ContentRatingUtils.getMusicRatingSwitchStatus(context)));
        // Reader and assistant entries are recorded only when a supporting reader exists or the
        // assistant app is installed.
        if (ContentRatingUtils.isAnyHwReaderSupportRating(context)) {
            insertContentRatingInfo(db, "parentcontrol_readerswitch",
                    String.valueOf(ContentRatingUtils.getReaderRatingSwitchStatus(context)));
        }
        if (ContentRatingUtils.isHwIntelligentInstalled(context)) {
            insertContentRatingInfo(db, "parentcontrol_assistant_restrict",
                    String.valueOf(ContentRatingUtils.getIntelligentRatingSwitchStatus(context)));
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A null database is logged and left without tables instead of throwing.
        if (db == null) {
            ParentControlLogger.logWarn("DBHelper", "onCreate: Invalid db ,Fail to init DB tables and data");
            return;
        }
        createTables(db);
        ParentControlLogger.logInfo("DBHelper", "onCreate: DB is created");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ParentControlLogger.logInfo("DBHelper", "onDowngrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // Tables are dropped with their data; tables the target version still has are left as they
        // are.
        dropTablesForDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            ParentControlLogger.logWarn("DBHelper", "onUpgrade db null");
            return;
        }
        ParentControlLogger.logError("DBHelper",
                "onUpgrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // This form of binding_infos lacks user_icon_url; the version-21 step adds that column
        // when it is missing.
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS binding_infos ( user_id TEXT,user_name TEXT,user_nick_name TEXT )");
        // Also fills mRuleIds and adds the weekend rule when _id 2 is absent, or creates
        // control_rules when it is missing.
        ensureControlRules(db);
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS delay_use (_id INTEGER PRIMARY KEY AUTOINCREMENT , package_name TEXT , created_time TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')) );");
        migratePkgKeyValue(db);
        // Arguments are passed as (newVersion, oldVersion), matching shouldInitAppInfo's parameter
        // order.
        if (shouldInitAppInfo(newVersion, oldVersion)) {
            initAppTypeAsync(mContext);
        }
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS app_time (_id INTEGER PRIMARY KEY AUTOINCREMENT , package_name TEXT , usage_date TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) , time_usage INTEGER , real_time_usage INTEGER  NOT NULL DEFAULT 0, day TEXT , time_total INTEGER , status INTEGER , background_time INTEGER  NOT NULL DEFAULT 0, background_time_usage INTEGER  NOT NULL DEFAULT 0, real_background_time_usage INTEGER  NOT NULL DEFAULT 0, group_id INTEGER  NOT NULL DEFAULT 0);");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS bedtime_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , switch_status INTEGER , start_time INTEGER , end_time INTEGER , saturation_status INTEGER , applimit_status INTEGER , has_remind_dialog INTEGER , is_showing_dialog INTEGER );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS web_blacklist (_id INTEGER PRIMARY KEY AUTOINCREMENT , domain TEXT , created_time TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS web_whitelist (_id INTEGER PRIMARY KEY AUTOINCREMENT , domain TEXT , created_time TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS launch_app_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , package_name TEXT , app_name TEXT , is_app_removed INTEGER );");
        // Runs after bedtime_table is ensured. On a table just created with the full schema, every
        // column already exists and nothing is added.
        alterBedtimeTable(db);
        createSignRecordTable(db);
        // The data copies read app_time, bedtime_table and control_rules, which are all ensured
        // above.
        applyIncrementalUpgrades(db, oldVersion, newVersion);
        // Security answers are restored only when the upgrade crosses version 18.
        if (oldVersion < 18
                && newVersion >= 18) {
            restoreSecurityAnswers(mContext, db);
        }
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS audio_statistic (_id INTEGER PRIMARY KEY AUTOINCREMENT , time INTEGER NOT NULL , value REAL NOT NULL );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS remote_install (_id INTEGER PRIMARY KEY AUTOINCREMENT,package_name TEXT NOT NULL,app_name TEXT NOT NULL,reply_user TEXT,install_source TEXT NOT NULL,status INTEGER );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS content_rating_info (_id INTEGER PRIMARY KEY AUTOINCREMENT , key TEXT , value TEXT );");
        SafeDbSql.execSql(db,
                "CREATE TABLE IF NOT EXISTS track_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,action TEXT NOT NULL,date TEXT NOT NULL,time TEXT NOT NULL);");
        // Runs last, after all tables exist: missing usage columns, app-type uninit, multi-user
        // migration, and the move once version 32 is crossed.
        addUsageColumns(db, oldVersion, newVersion);
    }

    /**
     * Sets the data label on the device-encrypted storage, once per label.
     *
     * @param context Context
     * @param label label to set
     */
    public void setDataBaseLabel(Context context, String label) {
        // A label already recorded as applied is skipped. Otherwise "S1" and the label are passed
        // to DataLabelUtils for the device-encrypted context, and the label is then recorded.
        if (mDataBaseLabelFlagList.get(label) != null && mDataBaseLabelFlagList.get(label)) {
            ParentControlLogger.logDebug("DBHelper", "onCreate: setDataBaseLabel is finished");
        } else {
            Context deContext = ContextHelper.getDeviceEncryptedContext(context);
            DataLabelUtils.setDataSfLabel(deContext, "S1", label);
            mDataBaseLabelFlagList.put(label, Boolean.TRUE);
        }
    }
}
