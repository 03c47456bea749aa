/*
 * Routes insert, update, delete, query and bulk-insert requests for content URIs either straight
 * to SQLite or through the ContentResolver. Each public entry point first rewrites a known URI on
 * the app's own authority to the system authority. It then runs the call in-process through
 * DbHelperSingleton and DbProcess only when the URI still carries the own authority and the caller
 * is the app's ':service' process. Otherwise the call goes through the matching contentResolver*
 * wrapper, which logs any exception and returns null or 0. The "ByMode" variants pick a per-mode
 * database and pass the mode name along as data or as a selection argument.
 */
package com.huawei.parentcontrol.provider;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.OperationCanceledException;

import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

import java.util.List;

/**
 * 数据库访问代理类
 *
 */
public class DbProxy {
    private static final String LOG_TAG = "DbProxy";

    /**
     * 插入数据库
     *
     * @param context 上下文
     * @param uri     访问打地址
     * @param mode    更改模式
     * @param values  更改内容
     */
    public static Uri insertByMode(Context context, Uri uri, ContentValues values, ParentModeType mode) {
        // Mode-scoped inserts need a context, a URI, a mode other than NONE and non-null values,
        // because the resolver path below writes into values. A null return here looks the same as
        // a failed insert.
        if (!checkParams(context, uri, mode) || values == null) {
            ParentControlLogger.logWarn(LOG_TAG, "params is partial");
            return null;
        }
        // The rewritten authority is the own authority with a ".sys" suffix, so isOwnAuthority is
        // false afterwards. As a result, a known URI never takes the in-process branch below and
        // always goes through the ContentResolver; only own-authority URIs that ProviderUris does
        // not know are handled in-process.
        if (isOwnAuthority(uri) && ProviderUris.isKnownUri(uri)) {
            uri = Uri.parse(uri.toString().replace(uri.getAuthority(),
                    "com.huawei.parentcontrol.sys"));
        }
        // The in-process path is taken only inside the ':service' process, where the database is
        // opened directly rather than through the provider.
        if (isOwnAuthority(uri) && isServiceProcess()) {
            // beginCall and endCall are paired through the finally block, so every beginCall gets
            // its endCall even when opening or writing the database throws.
            KillSelfLogic.getInstance().beginCall();
            try {
                // getDatabaseByMode returns null instead of throwing when the open fails, and that
                // null is handed to DbProcess unchanged.
                SQLiteDatabase db = getDatabaseByMode(context, uri, true, mode, "insertByMode");
                return DbProcess.insert(db, uri, values);
            } finally {
                KillSelfLogic.getInstance().endCall();
            }
        }

        // This tags the caller's own ContentValues with the mode name, and only on the resolver
        // path; the in-process branch does not add the "from_db" column.
        values.put("from_db", mode.getName());
        return contentResolverInsert(context, uri, values);
    }

    /**
     * 将URI转换为系统URI进行数据库插入
     *
     * @param context 上下文
     * @param uri     访问地址
     * @param values  更改内容
     */
    public static Uri insert(Context context, Uri uri, ContentValues values) {
        if (context == null) {
            ParentControlLogger.logWarn(LOG_TAG, "insert get null context");
            return null;
        }

        if (isOwnAuthority(uri) && ProviderUris.isKnownUri(uri)) {
            uri = Uri.parse(uri.toString().replace(uri.getAuthority(),
                    "com.huawei.parentcontrol.sys"));
        }

        if (isOwnAuthority(uri) && isServiceProcess()) {
            KillSelfLogic.getInstance().beginCall();
            try {
                SQLiteDatabase db = getDatabase(context, uri, true, "insert");
                return DbProcess.insert(db, uri, values);
            } finally {
                KillSelfLogic.getInstance().endCall();
            }
        }

        return contentResolverInsert(context, uri, values);
    }

    /**
     * Every failure is logged by exception type and becomes a null return, so callers cannot tell
     * a provider error from a missing provider. The more specific catches must stay before the
     * generic Exception catch or they would never be reached.
     */
    private static Uri contentResolverInsert(Context context, Uri uri, ContentValues values) {
        try {
            return context.getContentResolver().insert(uri, values);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverInsert -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverInsert -> IllegalStateException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverInsert -> IllegalArgumentException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverInsert -> Exception");
        }
        return null;
    }

    /**
     * 删除数据库
     *
     * @param context       上下文
     * @param uri           访问地址
     * @param mode          模式
     */
    public static int deleteByMode(Context context, Uri uri, ParentModeType mode) {
        // This uses the same checks as insertByMode except for values, and returns 0 deleted rows
        // when they fail.
        if (!checkParams(context, uri, mode)) {
            ParentControlLogger.logWarn(LOG_TAG, "params is partial");
            return 0;
        }
        if (isOwnAuthority(uri) && ProviderUris.isKnownUri(uri)) {
            uri = Uri.parse(uri.toString().replace(uri.getAuthority(),
                    "com.huawei.parentcontrol.sys"));
        }
        if (isOwnAuthority(uri) && isServiceProcess()) {
            KillSelfLogic.getInstance().beginCall();
            try {
                SQLiteDatabase db = getDatabaseByMode(context, uri, true, mode, "deleteByMode");
                // No selection is passed here, so the mode only decides which database file is
                // opened. The resolver path below sends the mode name as a selection argument
                // instead.
                return DbProcess.delete(db, uri, null, null);
            } finally {
                KillSelfLogic.getInstance().endCall();
            }
        }
        // Remotely, the mode is passed as the selection "controlMode" with the mode name as its
        // only argument, leaving the provider to interpret it.
        return contentResolverDelete(context, uri, "controlMode", new String[]{
                mode.getName()
        });
    }

    /**
     * 更改URI到系统URI进行数据库删除
     *
     * @param context       上下文
     * @param uri           访问地址
     * @param selection     筛选匹配条件
     * @param selectionArgs 筛选匹配条件附加项
     */
    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        // This always asks for the authority rewrite; call deleteWithSystemAuthority with false to
        // keep the caller's authority.
        return deleteWithSystemAuthority(context, uri, selection, selectionArgs, true);
    }

    /**
     * 是否转为系统URI后删除数据
     *
     * @param context       上下文
     * @param uri           访问地址
     * @param selection     筛选匹配条件
     * @param selectionArgs 筛选匹配条件附加项
     * @param useSysAuthority true,更改URI；false，不更改
     */
    public static int deleteWithSystemAuthority(Context context, Uri uri, String selection,
                                                String[] selectionArgs, boolean useSysAuthority) {
        if (context == null) {
            ParentControlLogger.logWarn(LOG_TAG, "delete get null context");
            return 0;
        }

        // With useSysAuthority set to false, a known own-authority URI keeps its authority and can
        // therefore take the in-process branch below.
        if (isOwnAuthority(uri) && ProviderUris.isKnownUri(uri) && useSysAuthority) {
            uri = Uri.parse(uri.toString().replace(uri.getAuthority(),
                    "com.huawei.parentcontrol.sys"));
        }

        if (isOwnAuthority(uri) && isServiceProcess()) {
            KillSelfLogic.getInstance().beginCall();
            try {
                SQLiteDatabase db = getDatabase(context, uri, true, "delete");
                return DbProcess.delete(db, uri, selection, selectionArgs);
            } finally {
                KillSelfLogic.getInstance().endCall();
            }
        }

        return contentResolverDelete(context, uri, selection, selectionArgs);
    }

    /**
     * A return of 0 covers both "no rows matched" and any exception, which is logged by type only.
     */
    private static int contentResolverDelete(Context context, Uri uri, String selection, String[] selectionArgs) {
        try {
            return context.getContentResolver().delete(uri, selection, selectionArgs);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverDelete -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverDelete -> IllegalStateException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverDelete -> IllegalArgumentException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverDelete -> Exception");
        }
        return 0;
    }

    /**
     * 更新数据
     *
     * @param context       上下文
     * @param uri           访问地址
     * @param values        更新内容
     * @param mode          模式
     * @param selection     选中匹配条件
     * @param selectionArgs 选中匹配条件附加项
     */
    public static int updateByMode(Context context, Uri uri, ContentValues values, ParentModeType mode,
                                   String selection, String[] selectionArgs) {
        // values is required here, unlike in update.
        if (!checkParams(context, uri, mode) || values == null) {
            ParentControlLogger.logWarn(LOG_TAG, "params is partial");
            return 0;
        }
        // This is the same authority rewrite as in insertByMode, so known URIs skip the in-process
        // branch.
        if (isOwnAuthority(uri) && ProviderUris.isKnownUri(uri)) {
            uri = Uri.parse(uri.toString().replace(uri.getAuthority(),
                    "com.huawei.parentcontrol.sys"));
        }

        if (isOwnAuthority(uri) && isServiceProcess()) {
            KillSelfLogic.getInstance().beginCall();
            try {
                SQLiteDatabase db = getDatabaseByMode(context, uri, true, mode, "updateByMode");
                return DbProcess.update(db, uri, values, selection, selectionArgs);
            } finally {
                KillSelfLogic.getInstance().endCall();
            }
        }

        // The "from_db" tag is added only when the update leaves the process, mirroring
        // insertByMode.
        values.put("from_db", mode.getName());
        return contentResolverUpdate(context, uri, values, selection, selectionArgs);
    }

    /**
     * 更新URI到系统urI进行数据库更新
     *
     * @param context       上下文
     * @param uri           访问地址
     * @param values        更新内容
     * @param selection     选中匹配条件
     * @param selectionArgs 选中匹配条件附加项
     */
    public static int update(Context context, Uri uri, ContentValues values, String selection,
                              String[] selectionArgs) {
        // Unlike updateByMode, this method does not check uri or values; a null values object is
        // passed through to DbProcess or the resolver.
        if (context == null) {
            ParentControlLogger.logWarn(LOG_TAG, "update get null context");
            return 0;
        }

        if (isOwnAuthority(uri) && ProviderUris.isKnownUri(uri)) {
            uri = Uri.parse(uri.toString().replace(uri.getAuthority(),
                    "com.huawei.parentcontrol.sys"));
        }

        if (isOwnAuthority(uri) && isServiceProcess()) {
            KillSelfLogic.getInstance().beginCall();
            try {
                SQLiteDatabase db = getDatabase(context, uri, true, "update");
                return DbProcess.update(db, uri, values, selection, selectionArgs);
            } finally {
                KillSelfLogic.getInstance().endCall();
            }
        }

        return contentResolverUpdate(context, uri, values, selection, selectionArgs);
    }

    /**
     * Provider errors are logged by type and reported as 0 updated rows.
     */
    private static int contentResolverUpdate(Context context, Uri uri, ContentValues values,
                                             String selection, String[] selectionArgs) {
        try {
            return context.getContentResolver().update(uri, values, selection, selectionArgs);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverUpdate -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverUpdate -> IllegalStateException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverUpdate -> IllegalArgumentException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverUpdate -> Exception");
        }
        return 0;
    }

    /**
     * 查询数据库
     *
     * @param context       上下文
     * @param uri           访问地址
     * @param mode          模式
     * @param projection    查询的数据项
     * @param sortOrder     排序
     */
    public static Cursor queryByMode(Context context, Uri uri, String[] projection, ParentModeType mode, String sortOrder) {
        if (!checkParams(context, uri, mode)) {
            ParentControlLogger.logWarn(LOG_TAG, "params is partial");
            return null;
        }
        // A separate variable keeps the original uri intact, so uri.getAuthority() can still be
        // read while the rewritten string is built.
        Uri convertedUri = uri;
        if (isOwnAuthority(uri) && ProviderUris.isKnownUri(uri)) {
            convertedUri = Uri.parse(uri.toString().replace(uri.getAuthority(),
                    "com.huawei.parentcontrol.sys"));
        }

        if (isOwnAuthority(convertedUri) && isServiceProcess()) {
            KillSelfLogic.getInstance().beginCall();
            try {
                SQLiteDatabase db = getDatabaseByMode(context, convertedUri, false, mode, "queryByMode");
                // The read opens a readable database and passes no selection, so filtering by mode
                // comes only from which database file is chosen.
                return DbProcess.query(db, convertedUri, projection, null, null, sortOrder);
            } finally {
                KillSelfLogic.getInstance().endCall();
            }
        }

        // The remote query filters with selection "controlMode" and the mode name as its argument.
        return contentResolverQuery(context, convertedUri, projection, "controlMode",
                new String[]{mode.getName()}, sortOrder);
    }

    /**
     * 将URI到系统URI进行数据库查询
     *
     * @param context       上下文
     * @param uri           访问地址
     * @param projection    查询的数据项
     * @param selection     筛选匹配条件
     * @param selectionArgs 筛选匹配条件附加项
     * @param sortOrder     排序
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
        // This always rewrites known own-authority URIs to the system authority before querying.
        return queryWithSystemAuthority(context, uri, projection, selection, selectionArgs, sortOrder, true);
    }

    /**
     * 是一个将URI到系统URI进行数据库根据匹配条件查询是否需要转换
     *
     * @param context       上下文
     * @param uri           访问地址
     * @param projection    查询的数据项
     * @param selection     筛选匹配条件
     * @param selectionArgs 筛选匹配条件附加项
     * @param sortOrder     排序
     * @param useSysAuthority true，需要；false，不需要
     */
    public static Cursor queryWithSystemAuthority(Context context, Uri uri, String[] projection,
                                                  String selection, String[] selectionArgs, String sortOrder,
                                                  boolean useSysAuthority) {
        if (context == null) {
            ParentControlLogger.logWarn(LOG_TAG, "query get null context");
            return null;
        }

        Uri convertedUri = uri;
        // The rewrite is skipped when useSysAuthority is false, which lets a known own-authority
        // URI be queried in-process from the ':service' process.
        if (isOwnAuthority(uri) && ProviderUris.isKnownUri(uri) && useSysAuthority) {
            convertedUri = Uri.parse(uri.toString().replace(uri.getAuthority(),
                    "com.huawei.parentcontrol.sys"));
        }

        if (isOwnAuthority(convertedUri) && isServiceProcess()) {
            KillSelfLogic.getInstance().beginCall();
            try {
                SQLiteDatabase db = getDatabase(context, convertedUri, false, "query");
                return DbProcess.query(db, convertedUri, projection, selection, selectionArgs, sortOrder);
            } finally {
                KillSelfLogic.getInstance().endCall();
            }
        }

        return contentResolverQuery(context, convertedUri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Unlike the other wrappers, this one catches OperationCanceledException explicitly.
     * IllegalArgumentException lands in the generic Exception catch, and every failure yields a
     * null cursor.
     */
    private static Cursor contentResolverQuery(Context context, Uri uri, String[] projection, String selection,
                                               String[] selectionArgs, String sortOrder) {
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverQuery -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverQuery -> IllegalStateException");
        } catch (OperationCanceledException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverQuery -> OperationCanceledException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverQuery -> Exception");
        }
        return null;
    }

    /**
     * 批量插入数据库
     *
     * @param context 上下文
     * @param uri     访问地址
     * @param values  插入内容
     */
    public static int bulkInsert(Context context, Uri uri, ContentValues[] values) {
        // A null context returns 0; a null uri is not rejected here and reaches the resolver or
        // DbProcess.
        if (context == null) {
            ParentControlLogger.logWarn(LOG_TAG, "bulkInsert get null context");
            return 0;
        }

        if (isOwnAuthority(uri) && ProviderUris.isKnownUri(uri)) {
            uri = Uri.parse(uri.toString().replace(uri.getAuthority(),
                    "com.huawei.parentcontrol.sys"));
        }

        if (isOwnAuthority(uri) && isServiceProcess()) {
            KillSelfLogic.getInstance().beginCall();
            try {
                SQLiteDatabase db = getDatabase(context, uri, true, "bulkInsert");
                return DbProcess.bulkInsert(db, uri, values);
            } finally {
                KillSelfLogic.getInstance().endCall();
            }
        }

        return contentResolverBulkInsert(context, uri, values);
    }

    /**
     * A bulk insert that throws is reported as 0 inserted rows.
     */
    private static int contentResolverBulkInsert(Context context, Uri uri, ContentValues[] values) {
        try {
            return context.getContentResolver().bulkInsert(uri, values);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverBulkInsert -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverBulkInsert -> IllegalStateException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverBulkInsert -> IllegalArgumentException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(LOG_TAG, "contentResolverBulkInsert -> Exception");
        }
        return 0;
    }

    /**
     * 重置绑定的数据库
     *
     * @param context 上下文
     * @param uri     访问地址
     */
    public static int resetAccount(Context context, Uri uri, List<AccountInfo> accountValues) {
        // A null or empty account list is rejected, so a reset can never simply clear the table.
        if (context == null || uri == null || CollectionUtils.isEmpty(accountValues)) {
            ParentControlLogger.logWarn(LOG_TAG, "resetAccount param is null");
            return 0;
        }

        // Unlike the other writers, this skips the authority rewrite and the process check and
        // always opens the database in the calling process.
        SQLiteDatabase db = getDatabase(context, uri, true, "resetAccount");
        if (db == null) {
            ParentControlLogger.logWarn(LOG_TAG, "resetAccount database is null");
            return 0;
        }

        int ret = 0;
        // The delete and the inserts share one transaction. If building the values or bulkInsert
        // throws, endTransaction runs without setTransactionSuccessful and the delete is rolled
        // back as well.
        db.beginTransaction();
        try {
            // Every row whose user_id is not -1 is removed, so a row with user_id -1 survives the
            // reset.
            DbProcess.delete(db, uri, "user_id!= -1", null);
            int insertCount = accountValues.size();
            if (insertCount > 0) {
                ContentValues[] values = new ContentValues[insertCount];

                for (int i = 0; i < insertCount; i++) {
                    AccountInfo cloudAccountInfo = accountValues.get(i);
                    // Each AccountInfo becomes one row with user_id, user_name, user_nick_name and
                    // user_icon_url, in list order.
                    ContentValues value = new ContentValues();
                    value.put("user_id", cloudAccountInfo.getUserId());
                    value.put("user_name", cloudAccountInfo.getUserName());
                    value.put("user_nick_name", cloudAccountInfo.getNickName());
                    value.put("user_icon_url", cloudAccountInfo.getIconUrl());
                    values[i] = value;
                }
                // The method returns the count reported by bulkInsert; it stays 0 if the loop
                // produced nothing.
                ret = DbProcess.bulkInsert(db, uri, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Each missing argument is logged separately, so the log shows which one failed first.
     */
    private static boolean checkParams(Context context, Uri uri, ParentModeType currentModeCode) {
        if (context == null) {
            ParentControlLogger.logWarn(LOG_TAG, "context Unspecified.");
            return false;
        }
        if (uri == null) {
            ParentControlLogger.logWarn(LOG_TAG, "uri Unspecified.");
            return false;
        }
        // NONE is treated like a missing mode because it cannot select a per-mode database.
        if (currentModeCode == null || currentModeCode == ParentModeType.NONE) {
            ParentControlLogger.logWarn(LOG_TAG, "currentModeCode Unspecified.");
            return false;
        }
        return true;
    }

    /**
     * This is an exact match on the authority, so a URI already rewritten to the ".sys" authority
     * returns false.
     */
    private static boolean isOwnAuthority(Uri uri) {
        if (uri == null) {
            return false;
        }
        return "com.huawei.parentcontrol".equals(uri.getAuthority());
    }

    /**
     * Application.getProcessName() is an API 28 platform call; the check is true only in the
     * process whose name ends in ':service'.
     */
    static boolean isServiceProcess() {
        String processName = Application.getProcessName();
        return "com.huawei.parentcontrol:service".equals(processName);
    }

    /**
     * exceptionCode names the calling operation in the log line. Any exception from
     * DbHelperSingleton becomes a null database instead of propagating.
     */
    private static SQLiteDatabase getDatabaseByMode(Context context, Uri uri,
                                                    boolean writable, ParentModeType currentModeCode, String exceptionCode) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = DbHelperSingleton.getDatabaseForMode(context, uri, writable, currentModeCode);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(LOG_TAG, exceptionCode + "getSQLiteDatabaseByUri by mode -> SQLiteException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(LOG_TAG, exceptionCode + "getSQLiteDatabaseByUri by mode -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(LOG_TAG, exceptionCode + "getSQLiteDatabaseByUri by mode -> Exception");
        }
        return sqLiteDatabase;
    }

    /**
     * This is the mode-free counterpart of getDatabaseByMode, with the same log prefix and the
     * same null-on-failure rule.
     */
    private static SQLiteDatabase getDatabase(Context context, Uri uri, boolean writable, String exceptionCode) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = DbHelperSingleton.getDatabaseForUri(context, uri, writable);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(LOG_TAG, exceptionCode + "getSQLiteDatabaseByUri -> SQLiteException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(LOG_TAG, exceptionCode + "getSQLiteDatabaseByUri -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(LOG_TAG, exceptionCode + "getSQLiteDatabaseByUri -> Exception");
        }
        return sqLiteDatabase;
    }
}
