/*
 * Keeps restricted package names in a content-provider table reached through DbProxy, with each
 * row's key holding a package name and its value set to 1. Insertion first asks queryAppDisabled
 * whether the name is present, so a check-then-insert adds a name at most once.
 * queryAllDisabledPkgs turns a caller-supplied cursor over that table into a set. The singleton
 * instance exposes removeAll to delete every row. Database errors are logged and become a no-op,
 * false or a partial set rather than being thrown.
 */
package com.huawei.parentcontrol.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;

import java.util.HashSet;
import java.util.Set;

public class DisabledAppDbHelper {
    private static final String TAG = "DisabledAppDbHelper";

    private static volatile DisabledAppDbHelper dbHelper = null;

    private HandlerThread handlerThread = null;

    private DisabledAppDbHelper() {
        // Starts a background thread named after the tag; getLooper below blocks until that
        // thread's looper exists and returns null if the thread has already ended.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            ParentControlLogger.error(TAG, "initHandlerThread ->> get null looper, error: ");
            return;
        }
        new Handler(looper);
    }

    /**
     * Obtain DisabledAppDbHelper
     *
     * @return DisabledAppDbHelper
     */
    public static DisabledAppDbHelper getInstance() {
        // Both checks run under the class lock, so only one helper is created and every caller
        // gets the same instance.
        synchronized (DisabledAppDbHelper.class) {
            if (dbHelper == null) {
                synchronized (DisabledAppDbHelper.class) {
                    if (dbHelper == null) {
                        dbHelper = new DisabledAppDbHelper();
                    }
                }
            }
            return dbHelper;
        }
    }

    public static void insertDisabledPkg(Context context, String pkgName) {
        // A null source leaves the from_db column out of the inserted row.
        insertDisabledPkgWithSource(context, pkgName, null);
    }

    public static void insertDisabledPkgWithSource(Context context, String pkgName, String fromDb) {
        if (context == null) {
            ParentControlLogger.error(TAG, "insertDisabledPkg -> get null context");
            return;
        }

        if (TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.error(TAG, "insertDisabledPkg -> get null package name");
            return;
        }

        // Skips names already in the table, so repeated calls for the same package add no
        // duplicate row.
        if (queryAppDisabled(context, pkgName)) {
            ParentControlLogger.debug(TAG, "insertDisabledPkg -> package name exist");
            return;
        }

        ContentValues cv = new ContentValues();

        cv.put("key", pkgName);
        cv.put("value", 1);
        // A null or empty source is not written, so this insert leaves from_db unset.
        if(!TextUtils.isEmpty(fromDb)) {
            cv.put("from_db", fromDb);
        }

        // SQL and state errors are logged and swallowed, so the caller cannot tell a failed insert
        // from a successful one.
        try {
            DbProxy.insert(context,
                    getDisabledUri(), cv);
            ParentControlLogger.warn(TAG, "insertDisabledPkg -> insert package: " + pkgName);
        } catch (SQLException e) {
            ParentControlLogger.error(TAG, "insertDisabledPkg -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.error(TAG, "insertDisabledPkg ->IllegalStateException");
        }
    }

    private static Uri getDisabledUri() {
        return ParentControlUris.restrictedApp;
    }
    public void removeAll(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "removeAll -> get null params");
            return;
        }

        try {
            // A null selection and null arguments match every row; the returned count is only
            // logged.
            int rv = DbProxy.delete(context, getDisabledUri(), null, null);
            ParentControlLogger.warn(TAG, "removeAll " + rv + " enabled apps.");
        } catch (SQLiteException e) {
            ParentControlLogger.error(TAG, "removeAll -> SQLiteException");
        } catch (IllegalStateException e) {
            ParentControlLogger.error(TAG, "removeAll -> IllegalStateException");
        }

    }

    /**
     * 查询限制的包名
     *
     * @param context Context
     * @param pkgName 包名
     * @return 是否限制
     */
    public static boolean queryAppDisabled(Context context, String pkgName) {
        if (context == null) {
            ParentControlLogger.error(TAG, "queryAppDisabled -> get null context");
            return false;
        }

        if (TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.warn(TAG, "queryAppDisabled -> get illegal package name");
            return false;
        }

        // whereCause narrows the query to the package, and the loop still compares the key column
        // exactly. Any match returns true, and the finally block closes the cursor on that early
        // return as well.
        Cursor waitingCursor = null;
        String whereCause = "key = ?";
        try {
            waitingCursor = DbProxy.query(context,
                    getDisabledUri(), null,
                    whereCause, new String[] {pkgName}, null);
            if (waitingCursor != null) {
                // extract data from cursor
                while (waitingCursor.moveToNext()) {
                    String currentPackageName = waitingCursor.getString(waitingCursor
                            .getColumnIndex("key"));
                    if (pkgName.equals(currentPackageName)) {
                        return true;
                    }
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.error(TAG, "queryAppDisabled -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.error(TAG, "queryAppDisabled -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.error(TAG, "queryAppDisabled -> Exception");
        } finally {
            if (waitingCursor != null) {
                CursorUtils.close(waitingCursor);
            }
        }
        return false;
    }

    /**
     * 获取全部被限制的包名
     *
     * @param waitingCursor 查询结果游标，读取后关闭
     * @return 包名集合
     */
    public static Set<String> queryAllDisabledPkgs(Cursor waitingCursor) {
        // Capacity 0 only sizes the initial table; the set grows as names are added.
        Set<String> disabledPkgs = new HashSet<>(0);
        try {
            if (waitingCursor == null) {
                return disabledPkgs;
            }
            // extract data from cursor
            while (waitingCursor.moveToNext()) {
                String pkgName = waitingCursor
                        .getString(waitingCursor.getColumnIndex(
                                "key"));
                // Null or empty keys are dropped, and the set collapses duplicate names into one
                // entry.
                if (!TextUtils.isEmpty(pkgName)) {
                    disabledPkgs.add(pkgName);
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.error(TAG, "queryAllDisabledPkgs -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.error(TAG, "queryAllDisabledPkgs ->IllegalStateException");
        } catch (RuntimeException e) {
            ParentControlLogger.error(TAG, "queryAllDisabledPkgs() ->> failed : RuntimeException");
        } catch (Exception e) {
            ParentControlLogger.error(TAG, "queryAllDisabledPkgs() ->> failed : Exception");
        } finally {
            // The cursor is closed here even though the caller supplied it, so callers must not
            // reuse it after this call.
            if (waitingCursor != null) {
                CursorUtils.close(waitingCursor);
            }
        }
        // If an exception stops the loop partway, the names read so far are returned.
        return disabledPkgs;
    }
}
