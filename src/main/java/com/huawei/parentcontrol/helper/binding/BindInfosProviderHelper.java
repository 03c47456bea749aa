/*
 * Stores and reads bound account records, each holding a user id, name, nick name and icon URL, in
 * the provider table at ParentControlUris.bindingInfos, and maps each row to an AccountInfo.
 * saveBindingInfo checks whether the user id exists, then updates or inserts that single row,
 * while setBindingInfos hands a whole list to DbProxy.resetAccount. getBindingInfos is the only
 * read path, and both hasBindingInfos and getBindIconUrl build on it. The shared instance also
 * carries an in-memory bindingEnabled flag that this class never writes to the table.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlUris;

import java.util.ArrayList;
import java.util.List;

public class BindInfosProviderHelper {
    private static BindInfosProviderHelper instance = null;
    /**
     * Kept only in memory on the shared instance and false until setBindingEnabled is called. Its
     * accessors are not synchronized.
     */
    private boolean bindingEnabled;

    private BindInfosProviderHelper() {
    }

    public static synchronized BindInfosProviderHelper getInstance() {
        BindInfosProviderHelper bindInfosProviderHelper;
        synchronized (BindInfosProviderHelper.class) {
            if (instance == null) {
                instance = new BindInfosProviderHelper();
            }
            bindInfosProviderHelper = instance;
        }
        return bindInfosProviderHelper;
    }

    public Uri getUri() {
        return ParentControlUris.bindingInfos;
    }

    /**
     * Runs a full table query on every call. A null context makes getBindingInfos return an empty
     * list, so the result is false.
     */
    public static boolean hasBindingInfos(Context context) {
        return !getInstance().getBindingInfos(context).isEmpty();
    }

    public boolean isBindingEnabled() {
        return this.bindingEnabled;
    }

    public void setBindingEnabled(boolean bindingEnabled) {
        this.bindingEnabled = bindingEnabled;
    }

    /**
     * Synchronized on the shared instance, so overlapping calls to this method run one after
     * another. It returns true only when DbProxy.resetAccount reports a positive count, and false
     * for a null context or list.
     */
    public synchronized boolean setBindingInfos(Context context, List<AccountInfo> infos) {
        if (context != null) {
            if (infos != null) {
                return DbProxy.resetAccount(context, getUri(), infos) > 0;
            }
        }
        ParentControlLogger.logWarn("BindInfosProviderHelper", "setBindingInfos error, context=" + context + "infos=" + infos);
        return false;
    }

    /**
     * The user id is the row key for both the existence check and the write, so it must be
     * non-null. The check and the following update or insert are separate provider calls.
     */
    public boolean saveBindingInfo(Context context, AccountInfo info) {
        if (context == null) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "setBindingInfos context invalid");
            return false;
        } else if (info == null || info.getUserId() == null) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "setBindingInfos info invalid");
            return false;
        } else {
            ParentControlLogger.logInfo("BindInfosProviderHelper", "setBindingInfos -> refresh binding infos");
            if (existBindingInfos(context, info.getUserId())) {
                return updateBindingInfo(context, info);
            }
            return insertBindingInfo(context, info);
        }
    }

    /**
     * True when any row has this user id. A caught failure leaves the result false, so
     * saveBindingInfo then attempts an insert.
     */
    private boolean existBindingInfos(Context context, String userId) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = context.getContentResolver().query(getUri(), null, "user_id=?", new String[]{userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "existBindingInfos() ->> failed : SQLException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "existBindingInfos() ->> failed : IllegalArgumentException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "existBindingInfos() ->> failed.");
        } catch (Throwable th) {
            CursorUtils.close(cursor);
            throw th;
        }
        CursorUtils.close(cursor);
        return result;
    }

    /**
     * Builds one AccountInfo per row from the four columns. It returns an empty list for a null
     * context or a failed query, and the accounts read so far if a failure happens mid-loop.
     */
    public List<AccountInfo> getBindingInfos(Context context) {
        Cursor cursor = null;
        List<AccountInfo> results = new ArrayList<>(0);
        if (context == null) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "getBindingInfos context invalid");
            return results;
        }
        ParentControlLogger.logInfo("BindInfosProviderHelper", "getBindingInfos -> get binding infos");
        try {
            cursor = DbProxy.query(context, getUri(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    String nickName = cursor.getString(cursor.getColumnIndex("user_nick_name"));
                    String iconUrl = cursor.getString(cursor.getColumnIndex("user_icon_url"));
                    AccountInfo result = new AccountInfo();
                    result.setUserId(userId);
                    result.setUserName(userName);
                    result.setNickName(nickName);
                    result.setIconUrl(iconUrl);
                    results.add(result);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "getBindingInfos() ->> failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "getBindingInfos() ->> failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "getBindingInfos() ->> failed .");
        } catch (Throwable th) {
            // Only Errors reach this catch because the ones above take every Exception. The cursor
            // is closed before rethrowing, since the close below would be skipped.
            CursorUtils.close(cursor);
            throw th;
        }
        CursorUtils.close(cursor);
        return results;
    }

    public void clearBindingInfo(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "clearBindingInfo get null context");
        } else {
            // Null selection and arguments delete every row in the table.
            DbProxy.delete(context, getUri(), null, null);
        }
    }

    /**
     * Goes straight to the ContentResolver rather than DbProxy. It returns true only when at least
     * one row with this user id was removed.
     */
    public boolean deleteBindingInfo(Context context, AccountInfo info) {
        if (info == null || context == null) {
            return false;
        }
        int ret = context.getContentResolver().delete(getUri(), "user_id=?", new String[]{info.getUserId()});
        if (ret > 0) {
            ParentControlLogger.logDebug("BindInfosProviderHelper", "deleteBindingInfos() succ : " + ret + " userId: " + info.getUserId() + " userName: " + info.getUserName());
            return true;
        }
        ParentControlLogger.logWarn("BindInfosProviderHelper", "deleteBindingInfos() failed.");
        return false;
    }

    private boolean updateBindingInfo(Context context, AccountInfo info) {
        ContentValues values = buildContentValues(info);
        // Writes all four columns from buildContentValues, so any null field in info overwrites
        // the stored value with null.
        int ret = context.getContentResolver().update(getUri(), values, "user_id=?", new String[]{info.getUserId()});
        if (ret > 0) {
            ParentControlLogger.logDebug("BindInfosProviderHelper", "updateBindingInfos() succ : " + ret + " userId: " + info.getUserId() + " userName: " + info.getUserName());
            return true;
        }
        ParentControlLogger.logWarn("BindInfosProviderHelper", "updateBindingInfos() failed.");
        return false;
    }

    private boolean insertBindingInfo(Context context, AccountInfo info) {
        Uri ret = DbProxy.insert(context, getUri(), buildContentValues(info));
        if (ret != null) {
            ParentControlLogger.logDebug("BindInfosProviderHelper", "insertBindingInfos() succ : " + ret + " userId: " + info.getUserId() + " userName: " + info.getUserName());
            return true;
        }
        ParentControlLogger.logWarn("BindInfosProviderHelper", "insertBindingInfos() failed.");
        return false;
    }

    /**
     * Every field is put as-is, including nulls, and the same values serve both insert and update.
     */
    private ContentValues buildContentValues(AccountInfo info) {
        ContentValues values = new ContentValues();
        values.put("user_id", info.getUserId());
        values.put("user_name", info.getUserName());
        values.put("user_nick_name", info.getNickName());
        values.put("user_icon_url", info.getIconUrl());
        return values;
    }

    /**
     * The argument is compared against each account's user id, not its user name. The first
     * match's icon URL is returned and may itself be null. An empty string is returned for bad
     * input or when nothing matches.
     */
    public String getBindIconUrl(Context context, String username) {
        if (context == null || TextUtils.isEmpty(username)) {
            ParentControlLogger.logWarn("BindInfosProviderHelper", "getBindIconUrl -> null para.");
            return "";
        }
        for (AccountInfo info : getInstance().getBindingInfos(context)) {
            if (username.equals(info.getUserId())) {
                return info.getIconUrl();
            }
        }
        return "";
    }
}
