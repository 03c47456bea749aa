/*
 * Serves this provider's insert, query, update, delete and bulk insert by splitting each request
 * by URI. URIs that ProviderUris.isKnownUri accepts go to DbProxy. All others go to a
 * SQLiteDatabase that DbHelperSingleton picks, often per ParentModeType, and DbProcess runs the
 * request against it. Three query match codes are answered from computed one-row cursors instead
 * of a table. The call entry point checks the caller's permission and then dispatches by method
 * name. Raw SQL either runs here, notifying the caller-listed URIs afterwards, or is forwarded to
 * the sys authority when every listed URI is known. Other names handle the input-method switch,
 * rating calls or fall through to the base class.
 */
package com.huawei.parentcontrol.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.BaseCommonUtils;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.location.LocationShareUtils;
import com.huawei.parentcontrol.utils.intent.SafeDbSql;
import com.huawei.parentcontrol.utils.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider implementation.
 */
public class ContentProviders extends BaseContentProvider {
    /**
     * authority for db,[com.huawei.parentcontrol]
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.huawei.parentcontrol");
    /**
     * authority for sys db,[com.huawei.parentcontrol.sys]
     */
    public static final Uri SYS_AUTHORITY_URI = Uri.parse("content://com.huawei.parentcontrol.sys");

    private static final String TAG = "ContentProviders";
    /**
     * Selection string that marks selectionArgs[0] as a mode name rather than a SQL where clause;
     * query and delete then drop the selection before touching the table.
     */
    private static final String CONTROL_MODE = "controlMode";
    /**
     * Key in ContentValues that carries a mode name for insert and update; extractFromDb reads it
     * and removes it before the values reach DbProcess, so it is not written as a column.
     */
    private static final String FROM_DB = "from_db";
    /**
     * Callers of call must hold one of these two permissions; exec_sql and exec_transaction
     * additionally require the write one.
     */
    private static final String SYS_PERMISSION_READ = "com.huawei.parentcontrol.permission.provider";
    private static final String SYS_PERMISSION_WRITE = "com.huawei.parentcontrol.permission.provider.write";
    private static final int ONE_ITEM = 1;
    /**
     * Results of getParentControlStatus: INIT is returned when the status query gives no row or
     * fails, and START is the value compared against for the child-mode and screen-time status
     * URIs.
     */
    private static final int NOTIFY_STATUS_INIT = -1;
    private static final int NOTIFY_STATUS_START = 1;
    private static final int SWITCH_FEATURE_TYPE_GRAY = 1;
    /**
     * Match codes from ProviderUris.matchUri that queryImpl answers with computed one-row cursors
     * instead of table reads.
     */
    private static final int CONTROL_PASSWORD_IS_SET = 47;
    private static final int CONTROL_KEY_VALUE = 48;
    private static final int LOCATION_NOTIFY_TYPE_SWITCH_STATUS = 51;
    /**
     * Passed as the write flag to DbHelperSingleton, so every database handle obtained with it,
     * including the ones used for queries, is requested writable.
     */
    private static final boolean WRITE = true;

    private ArrayList<String> toSysUris(ArrayList<String> uriPaths) {
        ArrayList<String> sysUris = new ArrayList<>();
        for (String path : uriPaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            Uri uri = Uri.parse(path);
            if (AUTHORITY_URI.getAuthority().equals(uri.getAuthority()) && ProviderUris.isKnownUri(uri)) {
                sysUris.add(path.replace(uri.getAuthority(), SYS_AUTHORITY_URI.getAuthority()));
            }
        }
        return sysUris;
    }

    /**
     * Runs the single statement given as the call arg on the writable database, then notifies the
     * URIs listed in extras. The result is always null, so it carries no status. An empty
     * statement or an unavailable database skips both steps.
     */
    private Bundle execSql(String sql, Bundle extras) {
        if (TextUtils.isEmpty(sql)) {
            return null;
        }
        SQLiteDatabase database = DbHelperSingleton.getDatabase(getContext(), true);
        if (database == null) {
            ParentControlLogger.logWarn(TAG, "setAppBelongToGroup -> Failed to getWritableDatabase");
            return null;
        }
        SafeDbSql.execSql(database, sql);
        notifyChangedUris(extras);
        return null;
    }

    /**
     * Runs each statement of the sql_list string list inside one transaction. URIs are notified
     * only after setTransactionSuccessful, so a SQLiteException from any statement rolls all of
     * them back and sends no notification.
     */
    private Bundle execTransaction(Bundle extras) {
        if (extras == null) {
            return null;
        }

        List<String> sqlList;
        // Reading a list out of a Bundle can throw; any exception here is logged and the call ends
        // with null and no SQL run.
        try {
            sqlList = extras.getStringArrayList("sql_list");
        } catch (ArrayIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "execTransaction -> extras getStringArrayList catch an ArrayIndexOutOfBoundsException");
            return null;
        } catch (IndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "execTransaction -> extras getStringArrayList catch an IndexOutOfBoundsException");
            return null;
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG,
                    "execTransaction -> extras getStringArrayList catch an Exception");
            return null;
        }
        if (sqlList == null || sqlList.size() == 0) {
            return null;
        }

        SQLiteDatabase db = DbHelperSingleton.getDatabase(getContext(), true);
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "setAppBelongToGroup -> Failed to getWritableDatabase");
            return null;
        }

        try {
            db.beginTransaction();
            for (String sql : sqlList) {
                SafeDbSql.execSql(db, sql);
            }
            db.setTransactionSuccessful();
            notifyChangedUris(extras);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "setAppBelongToGroup -> SQLiteException");
        } finally {
            // endTransaction runs on every path; if setTransactionSuccessful was not reached, the
            // transaction is rolled back.
            db.endTransaction();
        }
        return null;
    }

    /**
     * Defaults to the device's current control mode. Only when selection is exactly controlMode
     * and there is exactly one arg does that arg name the mode instead; for example, selection
     * controlMode with args {name} yields ParentModeType.fromName(name).
     */
    private ParentModeType resolveControlMode(String selection, String[] selectionArgs) {
        ParentModeType controlModeType = CommonUtils.getCurrentControlModeCode(getContext());
        if (CONTROL_MODE.equals(selection)
                && selectionArgs != null
                && selectionArgs.length == ONE_ITEM) {
            controlModeType = ParentModeType.fromName(selectionArgs[0]);
        }
        return controlModeType;
    }

    /**
     * Returns NONE when the key is absent or its value is not a String. The key is removed
     * whenever it is present, even when its value is unusable, and this changes the caller's
     * ContentValues.
     */
    private ParentModeType extractFromDb(ContentValues values) {
        ParentModeType modeType = ParentModeType.NONE;
        if (values.containsKey(FROM_DB)) {
            Object modeObj = values.get(FROM_DB);
            if (modeObj != null && modeObj instanceof String) {
                modeType = ParentModeType.fromName((String) modeObj);
            }
            values.remove(FROM_DB);
        }
        return modeType;
    }

    /**
     * Returns a one-column "value" cursor. It holds enabledValue only when the hasHistoryData
     * entry for the chosen mode stores exactly enabledValue; a missing or different value, or a
     * NONE mode, yields disabledValue.
     */
    private Cursor buildKeyValueCursor(String selection, String[] selectionArgs) {
        ParentModeType controlModeCode = resolveControlMode(selection, selectionArgs);
        String enabled = null;

        if (controlModeCode != ParentModeType.NONE) {
            // Any first selection arg overrides the resolved mode, not only under the controlMode
            // selection. If that name resolves to NONE, the lookup is skipped.
            ParentModeType dedSwitchMode = selectionArgs != null && selectionArgs.length > 0
                    ? ParentModeType.fromName(selectionArgs[0]) : controlModeCode;
            if (dedSwitchMode != ParentModeType.NONE) {
                enabled = KeyValueTableUtil.queryValue(
                        getContext(), dedSwitchMode, ParentControlUris.hasHistoryData);
            }
        }
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
        String enabledStatus = ParentControlUris.enabledValue;
        matrixCursor.addRow(new String[]{
                enabledStatus.equals(enabled) ? enabledStatus : ParentControlUris.disabledValue});
        return matrixCursor;
    }

    /**
     * Chooses the mode the same way as buildKeyValueCursor but reports whether a password is set
     * for it. The mode taken from selectionArgs is passed on even when it is NONE.
     */
    private Cursor buildPasswordSetCursor(String selection, String[] selectionArgs) {
        ParentModeType controlModeCode = resolveControlMode(selection, selectionArgs);
        boolean pinSet = false;

        if (controlModeCode != ParentModeType.NONE) {
            ParentModeType dedSwitchMode = selectionArgs != null && selectionArgs.length > 0
                    ? ParentModeType.fromName(selectionArgs[0]) : controlModeCode;
            pinSet = KeyValueTableUtil.isPasswordSet(getContext(), dedSwitchMode);
        }
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
        matrixCursor.addRow(new String[]{
                pinSet ? ParentControlUris.enabledValue : ParentControlUris.disabledValue});
        return matrixCursor;
    }

    /**
     * Reports 0, 1 or 2 in one "value" row. The value is 1 when isNeedShowLsTermsByMode is true
     * and 2 when isNeedShowLsPrivacyUpdateByMode is true. The second check is applied after the
     * first, so when both hold the result is 2; a NONE mode gives 0.
     */
    private Cursor buildSwitchStatusCursor(String selection, String[] selectionArgs) {
        ParentModeType controlModeCode = resolveControlMode(selection, selectionArgs);
        int foregroundStatus = 0;

        if (controlModeCode != ParentModeType.NONE) {
            boolean isTypeOneOpen = LocationShareUtils.isNeedShowLsTermsByMode(getContext(), controlModeCode);
            boolean isTypeTwoOpen = LocationShareUtils.isNeedShowLsPrivacyUpdateByMode(getContext(), controlModeCode);
            if (isTypeOneOpen) {
                foregroundStatus = 1;
            }
            if (isTypeTwoOpen) {
                foregroundStatus = 2;
            }
        }
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
        matrixCursor.addRow(new String[]{String.valueOf(foregroundStatus)});
        return matrixCursor;
    }

    /**
     * Never returns null. A missing bundle or an absent or empty list gives a new empty list;
     * otherwise the Bundle's own list object is returned.
     */
    private ArrayList<String> getNotifyUriPaths(Bundle bundle) {
        ArrayList<String> notifyUriPaths = new ArrayList<>();
        if (bundle == null) {
            return notifyUriPaths;
        }
        ArrayList<String> tmpList = bundle.getStringArrayList("need_notify_uri_path");
        if (tmpList == null || tmpList.isEmpty()) {
            return notifyUriPaths;
        }
        return tmpList;
    }

    /**
     * Queries through this provider's own query entry point and reads the int in the "value"
     * column of the first row. Any exception, no row or no such column leaves NOTIFY_STATUS_INIT.
     * The cursor is closed in every case.
     */
    private int getParentControlStatus(Uri queryUri) {
        int status = NOTIFY_STATUS_INIT;
        Cursor cursor = null;
        try {
            cursor = query(queryUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("value");
                if (columnIndex >= 0) {
                    status = cursor.getInt(columnIndex);
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> failed SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> Exception");
        } finally {
            CursorUtils.close(cursor);
        }

        return status;
    }

    /**
     * Checks whether the provider resolving {@code uri} belongs to an allowed package.
     *
     * @param uri URI of the content provider to check
     * @param ctx {@link Context}
     * @return true if the provider's package is on the allowed list, false otherwise.
     */
    public static boolean isAllowedProvider(Uri uri, Context ctx) {
        if (uri == null || ctx == null) {
            ParentControlLogger.logWarn(TAG, "uri or context null");
            return false;
        }
        PackageManager packageManager = ctx.getPackageManager();

        if (packageManager == null) {
            ParentControlLogger.logWarn(TAG, "packageManager null");
            return false;
        }
        // The package is found by resolving the URI's authority through PackageManager with no
        // flags, so the check concerns which app serves that authority, not the caller.
        ProviderInfo pInfo = packageManager.resolveContentProvider(uri.getAuthority(), 0);
        if (pInfo == null || pInfo.applicationInfo == null) {
            ParentControlLogger.logWarn(TAG, "providerInfo or applicationInfo null");
            return false;
        }
        return PackageUtils.isAllowedPackage(pInfo.applicationInfo.packageName);
    }

    /**
     * Parses and checks every path with no early exit; an empty list gives true, though callImpl
     * only reaches this with a non-empty list.
     */
    private boolean allKnownUris(ArrayList<String> uriPaths) {
        boolean all = true;
        for (String path : uriPaths) {
            all &= ProviderUris.isKnownUri(Uri.parse(path));
        }
        return all;
    }

    /**
     * Sends a ContentResolver change notification, with no observer excluded, for each non-empty
     * path listed under need_notify_uri_path. A null bundle, a read failure or an empty list sends
     * nothing.
     */
    private void notifyChangedUris(Bundle extras) {
        if (extras == null) {
            ParentControlLogger.logError(TAG, "notifyDataChangedFromCallMethod -> extras is null");
            return;
        }
        List<String> uriPathList;
        try {
            uriPathList = extras.getStringArrayList("need_notify_uri_path");
        } catch (ArrayIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "notifyDataChangedFromCallMethod -> extras getStringArrayList catch an ArrayIndexOutOfBoundsException");
            return;
        } catch (IndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "notifyDataChangedFromCallMethod -> extras getStringArrayList catch an IndexOutOfBoundsException");
            return;
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG,
                    "notifyDataChangedFromCallMethod -> extras getStringArrayList catch an Exception");
            return;
        }
        if (uriPathList == null || uriPathList.size() == 0) {
            ParentControlLogger.logError(TAG, "notifyDataChangedFromCallMethod -> empty uri path list");
            return;
        }
        for (String uriPath : uriPathList) {
            if (TextUtils.isEmpty(uriPath)) {
                continue;
            }
            Uri uri = Uri.parse(uriPath);
            if (uri == null) {
                continue;
            }
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Shows an overlay toast and returns isForbidSwitch true only when the child-mode status reads
     * START and the input-method switch status equals SWITCH_FEATURE_TYPE_GRAY; otherwise the
     * bundle carries false.
     */
    private Bundle forbidImmSwitch() {
        MyApplication myApplication = MyApplication.getInstance();
        int controlStatus = getParentControlStatus(ParentControlUris.childmodeStatus);
        boolean isForbidSwitch = false;
        if (controlStatus == NOTIFY_STATUS_START
                && ContentRatingUtils.getInputMethodSwitchStatus(myApplication) == SWITCH_FEATURE_TYPE_GRAY) {
            ToastUtils.showOverlayToast(myApplication, R.string.restricted_system_input_method);
            isForbidSwitch = true;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isForbidSwitch", isForbidSwitch);
        return bundle;
    }

    /**
     * Prepares storage before requests are served. Once the user is unlocked,
     * ContextHelper.moveDataFromCe runs, and the multi-user database upgrade runs on the
     * device-encrypted context while hasUpgradedMultiUserDb reports false. Returns false only when
     * there is no Context.
     */
    @Override
    protected boolean isReady() {
        if (getContext() == null) {
            ParentControlLogger.logWarn(TAG, "getContext is null");
            return false;
        }
        ParentControlLogger.logInfo(TAG, "onCreate");
        if (BaseCommonUtils.isUserUnlocked(getContext())) {
            ContextHelper.moveDataFromCe(getContext());
        }
        Context context = ContextHelper.getDeviceEncryptedContext(getContext());
        if (!CommonUtils.hasUpgradedMultiUserDb(context)) {
            DeDatabaseGetterManager.upgradeMultiUserDb(context);
        }
        return true;
    }

    /**
     * Wraps the whole batch in one transaction on the writable database, so the operations run by
     * superApplyBatch commit together. Any exception is logged, the transaction rolls back and an
     * empty result array is returned; null or empty input also gives an empty array.
     */
    @Override
    protected ContentProviderResult[] applyBatchImpl(ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] results = new ContentProviderResult[0];
        if (operations == null || operations.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "applyBatch: get invalid params");
            return results;
        }
        SQLiteDatabase db = DbHelperSingleton.getDatabase(getContext(), WRITE);
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "applyBatch: Failed to getWritableDatabase");
            return results;
        }
        try {
            db.beginTransaction();
            results = superApplyBatch(operations);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "applyBatch get SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "applyBatch get IllegalStateException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(TAG, "applyBatch get IllegalArgumentException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "applyBatch get Exception");
        } finally {
            db.endTransaction();
        }

        return results;
    }

    /**
     * Known URIs go to DbProxy. Other URIs use the database DbHelperSingleton picks from the URI
     * alone, with no mode lookup, unlike insertImpl.
     */
    @Override
    protected int bulkInsertImpl(Uri uri, ContentValues[] values) {
        if (ProviderUris.isKnownUri(uri)) {
            return DbProxy.bulkInsert(getContext(), uri, values);
        }

        SQLiteDatabase db = DbHelperSingleton.getDatabaseForUri(getContext(), uri, WRITE);
        return DbProcess.bulkInsert(db, uri, values);
    }

    /**
     * A caller holding only the read permission may use every method except exec_sql and
     * exec_transaction.
     */
    @Override
    protected Bundle callImpl(String method, String arg, Bundle extras) {
        if (!CommonUtils.checkCallingPermission(getContext(), SYS_PERMISSION_READ)
                && !CommonUtils.checkCallingPermission(getContext(), SYS_PERMISSION_WRITE)) {
            ParentControlLogger.logWarn(TAG, "call -> SecurityException");
            return null;
        }
        ParentControlLogger.logError(TAG, "call : " + method);
        if (method == null) {
            ParentControlLogger.logWarn(TAG, "call method null");
            return null;
        }
        // The notify list is read before the switch because the SQL branches use it to choose
        // between forwarding the call and running it here.
        ArrayList<String> notifyUriPaths = getNotifyUriPaths(extras);
        switch (method) {
            case "exec_kill_service_process":
                KillSelfLogic.getInstance().startKillSelfCheck(getContext());
                return new Bundle();
            case "exec_sql":
            case "exec_transaction":
                if (!CommonUtils.checkCallingPermission(getContext(), SYS_PERMISSION_WRITE)) {
                    ParentControlLogger.logWarn(TAG, "call -> SecurityException");
                    return null;
                }
                // SQL calls must name at least one URI to notify; without one, nothing runs.
                if (notifyUriPaths.isEmpty() || extras == null) {
                    return null;
                }
                // When every listed URI is known, the call is re-issued against the sys authority
                // with the caller's extras list replaced by the toSysUris result, and that
                // provider's result is returned. Any unknown URI makes the SQL run here instead.
                if (allKnownUris(notifyUriPaths)) {
                    extras.putStringArrayList("need_notify_uri_path", toSysUris(notifyUriPaths));
                    return getContext().getContentResolver().call(
                            SYS_AUTHORITY_URI, method, arg, extras);
                }
                return "exec_sql".equals(method) ? execSql(arg, extras) : execTransaction(extras);
            case "parentcontrol_forbid_imm_switch":
                return forbidImmSwitch();
            default:
                ParentControlLogger.logError(TAG, "unkown method :" + method);
                // Rating methods get an isControlMode flag that is true when either the child-mode
                // or the screen-time status URI reads START. Any other name goes to the base
                // class.
                if (ContentRatingUtils.isRatingMethod(method)) {
                    int controlStatus = getParentControlStatus(ParentControlUris.childmodeStatus);
                    int screenTimeStatus = getParentControlStatus(
                            ParentControlUris.parentcontrolScreentimeStatus);
                    boolean isControlMode = (controlStatus == NOTIFY_STATUS_START)
                            || (screenTimeStatus == NOTIFY_STATUS_START);
                    return ContentRatingUtils.handleRatingCall(isControlMode, method, arg, extras);
                }
                return superCall(method, arg, extras);
        }
    }

    /**
     * For unknown URIs the database is chosen by resolveControlMode. When whereClause is the
     * controlMode marker, it only selects the mode, and the delete runs with a null where clause
     * and null args.
     */
    @Override
    protected int deleteImpl(Uri uri, String whereClause, String[] whereArgs) {
        if (ProviderUris.isKnownUri(uri)) {
            return DbProxy.delete(getContext(), uri, whereClause, whereArgs);
        }

        ParentModeType controlModeCode = resolveControlMode(whereClause, whereArgs);
        SQLiteDatabase db = DbHelperSingleton.getDatabaseForMode(getContext(), uri, WRITE, controlModeCode);

        if (whereClause != null && CONTROL_MODE.equals(whereClause)) {
            return DbProcess.delete(db, uri, null, null);
        } else {
            return DbProcess.delete(db, uri, whereClause, whereArgs);
        }
    }

    /**
     * For unknown URIs the from_db value picks the per-mode database and is stripped from values;
     * without it the mode is NONE.
     */
    @Override
    protected Uri insertImpl(Uri uri, ContentValues values) {
        if (ProviderUris.isKnownUri(uri)) {
            return DbProxy.insert(getContext(), uri, values);
        }

        ParentModeType modeType = extractFromDb(values);
        SQLiteDatabase db = DbHelperSingleton.getDatabaseForMode(getContext(), uri, WRITE, modeType);
        return DbProcess.insert(db, uri, values);
    }

    /**
     * Three match codes return computed cursors without opening a database. Other unknown URIs
     * follow the same controlMode handling as deleteImpl.
     */
    @Override
    protected Cursor queryImpl(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (ProviderUris.isKnownUri(uri)) {
            return DbProxy.query(getContext(), uri, projection, selection, selectionArgs, sortOrder);
        }

        int modeFlag = ProviderUris.matchUri(uri);

        if (modeFlag == CONTROL_PASSWORD_IS_SET) {
            return buildPasswordSetCursor(selection, selectionArgs);
        } else if (modeFlag == CONTROL_KEY_VALUE) {
            return buildKeyValueCursor(selection, selectionArgs);
        } else if (modeFlag == LOCATION_NOTIFY_TYPE_SWITCH_STATUS) {
            return buildSwitchStatusCursor(selection, selectionArgs);
        } else {
            ParentModeType controlModeCode = resolveControlMode(selection, selectionArgs);
            SQLiteDatabase db = DbHelperSingleton.getDatabaseForMode(getContext(), uri, WRITE, controlModeCode);
            if (selection != null && CONTROL_MODE.equals(selection)) {
                return DbProcess.query(db, uri, projection, null, null, sortOrder);
            } else {
                return DbProcess.query(db, uri, projection, selection, selectionArgs, sortOrder);
            }
        }
    }

    /**
     * The mode comes from from_db in values, as in insertImpl, not from the where clause;
     * whereClause and whereArgs pass through unchanged.
     */
    @Override
    protected int updateImpl(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        if (ProviderUris.isKnownUri(uri)) {
            return DbProxy.update(getContext(), uri, values, whereClause, whereArgs);
        }

        ParentModeType modeType = extractFromDb(values);

        SQLiteDatabase db = DbHelperSingleton.getDatabaseForMode(getContext(), uri, WRITE, modeType);
        return DbProcess.update(db, uri, values, whereClause, whereArgs);
    }
}
