/*
 * Maintains the browser domain whitelist table through DbProxy. Each write calls
 * BrowserUtils.setBrowserUpdateTime before touching the table. Clearing the table and a fully
 * successful bulk insert notify observers of BrowserProvider.WHITELIST_URI, while deleting a
 * chosen set of domains does not. queryWebWhitelist reads every row, newest first, into
 * WebWhiteList objects of domain and creation time. Exceptions are logged instead of thrown, and
 * null or empty input returns early.
 */
package com.huawei.parentcontrol.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.huawei.parentcontrol.data.WebWhiteList;
import com.huawei.parentcontrol.data.WebWhitelistTable;
import com.huawei.parentcontrol.provider.BrowserProvider;
import com.huawei.parentcontrol.provider.DbProcess;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WebWhitelistProviderHelper {
    private static final String TAG = "WebWhitelistProviderHelper";

    private static Uri getWhitelistUri() {
        return WebWhitelistTable.URI;
    }

    /**
     * Produces "(?,?,...)" with cnt placeholders; for cnt 2 the loop yields "(?,?," and removing
     * the last character gives "(?,?)". deleteListWebWhite is the only caller and returns when the
     * set is empty, so cnt is never 0 here.
     */
    private static String buildPlaceholders(int cnt) {
        StringBuilder builder = new StringBuilder(0);
        builder.append("(");
        for (int i = 0; i < cnt; i++) {
            builder.append("?,");
        }
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")");
        return builder.toString();
    }

    public static void deleteAllWebWhite(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "deleteAllWebWhite context is null");
            return;
        }
        try {
            BrowserUtils.setBrowserUpdateTime(context);
            // Passing no selection removes all whitelist rows.
            DbProxy.delete(context, getWhitelistUri(), null, null);
            DbProcess.notifyUriChanged(BrowserProvider.WHITELIST_URI);
            ParentControlLogger.logInfo(TAG, "delete browser whitelist ok, notified.");
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "deleteAllWebWhite " + SQLiteException.class.getSimpleName());
        }
    }

    public static void deleteListWebWhite(Context context, Set<String> whiteList) {
        if (context == null || whiteList == null) {
            ParentControlLogger.logWarn(TAG, "deleteListWebWhite context is null");
            return;
        }
        int cnt = whiteList.size();
        ParentControlLogger.logDebug(TAG, "deleteListWebWhite() size: " + cnt);
        if (cnt == 0) {
            return;
        }

        BrowserUtils.setBrowserUpdateTime(context);
        // Each domain becomes a bound argument of the IN clause, and the placeholder count matches
        // the args array built next.
        String selection = "domain" + " in " + buildPlaceholders(cnt);
        String[] args = whiteList.toArray(new String[cnt]);
        DbProxy.delete(context, getWhitelistUri(), selection, args);
    }

    public static void insertListWebWhite(Context context, HashSet<String> whitelist) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "insertListWebWhite -> context is null.");
            return;
        }
        // An empty set returns before the update time is touched or any notification is sent.
        if (whitelist == null || whitelist.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "insertListWebWhite -> domains is null or empty.");
            return;
        }

        try {
            // Each domain becomes one ContentValues row. The index walks the array in iterator
            // order and fills every slot.
            ContentValues[] values = new ContentValues[whitelist.size()];
            Iterator<String> domainSet = whitelist.iterator();
            for (int i = 0; domainSet.hasNext(); i++) {
                String domain = domainSet.next();
                ContentValues value = new ContentValues();
                value.put("domain", domain);
                values[i] = value;
            }
            BrowserUtils.setBrowserUpdateTime(context);
            int successCount = DbProxy.bulkInsert(context, getWhitelistUri(), values);
            // When fewer rows than domains are reported inserted, the method logs and returns
            // without notifying observers. Rows that did go in are kept.
            if (successCount != whitelist.size()) {
                ParentControlLogger.logWarn(TAG, "insertListWebWhite failed, succ:" + successCount + ","
                        + "total:" + whitelist.size());
                return;
            }
            DbProcess.notifyUriChanged(BrowserProvider.WHITELIST_URI);
            ParentControlLogger.logInfo(TAG, "insert browser whitelist ok, notified.");
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "insertListWebWhite -> " + SQLiteException.class.getSimpleName());
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "insertListWebWhite -> IllegalStateException");
        }
    }

    public static ArrayList<WebWhiteList> queryWebWhitelist(Context context) {
        ParentControlLogger.logDebug(TAG, "queryWebWhitelist enter.");
        ArrayList<WebWhiteList> domains = new ArrayList<>(0);
        if (context == null) {
            return domains;
        }
        Cursor cursor = null;
        try {
            // Ordering by "_id desc" lists the latest inserted domains first.
            cursor = DbProxy.query(context, getWhitelistUri(), null, null, null, "_id desc");
            // A null cursor or no rows returns the empty list created above.
            if (cursor == null || !cursor.moveToFirst()) {
                return domains;
            }
            do {
                int colIndex = cursor.getColumnIndex("domain");
                String domain = cursor.getString(colIndex);

                colIndex = cursor.getColumnIndex("created_time");
                String cTime = cursor.getString(colIndex);

                // A missing column gives index -1, and the read then throws into the handlers,
                // keeping only rows already added.
                domains.add(new WebWhiteList(domain, cTime));
            } while (cursor.moveToNext());
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "queryWebWhitelist -> sql exception");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "queryWebWhitelist -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "queryWebWhitelist -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return domains;
    }
}
