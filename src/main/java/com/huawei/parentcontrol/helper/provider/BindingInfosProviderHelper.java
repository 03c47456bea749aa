package com.huawei.parentcontrol.helper.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.utils.CloseUtils;
import com.huawei.parentcontrol.utils.Constants;
import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This class helps visiting binding info provider
 */
public class BindingInfosProviderHelper {
    /**
     * Created lazily under the class lock. The instance methods are synchronized on it, so calls
     * through this helper never overlap.
     */
    private static BindingInfosProviderHelper sBindingInfosProviderHelper = null;

    /**
     * Constructor
     */
    private BindingInfosProviderHelper() {
    }

    /**
     * Get the instance of this class
     * @return binding info help class instance
     */
    public static synchronized BindingInfosProviderHelper getInstance() {
        if (sBindingInfosProviderHelper == null) {
            sBindingInfosProviderHelper = new BindingInfosProviderHelper();
        }
        return sBindingInfosProviderHelper;
    }

    /**
     * Get binding info db uri
     * @return uri
     */
    public Uri getUri() {
        return Constants.BINDING_INFOS_URI;
    }

    /**
     * Get binding information
     * @param context the context
     * @return the binding information
     */
    public synchronized ArrayList<AccountInfo> getBindingInfos(Context context) {
        if (context == null) {
            return null;
        }
        ArrayList<AccountInfo> infos = new ArrayList<>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(getUri(),
                    null, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    String userId = c.getString(c.getColumnIndex("user_id"));
                    String userName = c.getString(c.getColumnIndex("user_name"));
                    String userNickName = c.getString(c.getColumnIndex("user_nick_name"));

                    AccountInfo ai = new AccountInfo();
                    ai.setUserId(userId);
                    ai.setUserName(userName);
                    ai.setNickName(userNickName);

                    infos.add(ai);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.e("BindInfosProviderHelper", "getBindingInfos() ->> failed . e = " + e);
        } finally {
            CloseUtils.close(c);
        }
        return infos;
    }

    /**
     * Reset binding information
     * @param context the context
     * @param infos all binding information
     * @return result
     */
    public synchronized boolean resetBindingInfos(Context context, List<AccountInfo> infos) {
        if (context == null || infos == null) {
            Logger.e("BindInfosProviderHelper", "setBindingInfos error, context=" + context + "infos=" + infos);
            return false;
        }

        context.getContentResolver().delete(getUri(), "user_id!= -1", null);
        int addCount = 0;
        int size = infos.size();
        // An empty list still deletes the existing rows and then returns false, because nothing is
        // inserted.
        if (size > 0) {
            ContentValues[] values = new ContentValues[size];
            for (int i = 0; i < size; i++) {
                AccountInfo ai = infos.get(i);
                ContentValues cv = makeContentValues(ai);
                values[i] = cv;
            }
            addCount = context.getContentResolver().bulkInsert(getUri(), values);
        }
        // True when at least one row was inserted, not necessarily all of them.
        return addCount > 0;
    }

    /**
     * Set binding information
     * @param context the context
     * @param info binding information
     * @return the result
     */
    public synchronized boolean setBindingInfos(Context context, AccountInfo info) {
        if (context == null || info == null || info.getUserId() == null) {
            return false;
        }

        if (existBindingInfos(context, info.getUserId())) {
            return updateBindingInfos(context, info);
        } else {
            return insertBindingInfos(context, info);
        }
    }

    /**
     * Delete binding information
     * @param context the context
     * @param info account info
     * @return the result
     */
    public synchronized boolean deleteBindingInfos(Context context, AccountInfo info) {
        if (info == null || context == null) {
            return false;
        }

        // Every row with this user id is removed. True when at least one row was deleted.
        int count = context.getContentResolver().delete(getUri(),
                "user_id=?", new String[]{info.getUserId()});
        if (count > 0) {
            Logger.d("BindInfosProviderHelper", "deleteBindingInfos() succ : " + count +
                    " userId: " + info.getUserId() + " userName: " + info.getUserName());
            return true;
        } else {
            Logger.e("BindInfosProviderHelper", "deleteBindingInfos() failed.");
            return false;
        }
    }

    /**
     * Insert binding information
     * @param context the context
     * @param ai account info
     * @return if operation successful
     */
    private boolean insertBindingInfos(Context context, AccountInfo ai) {
        ContentValues cv = makeContentValues(ai);
        Uri insertUri = context.getContentResolver().insert(getUri(), cv);
        if (insertUri != null) {
            Logger.d("BindInfosProviderHelper", "insertBindingInfos() succ : " + insertUri +
                    " userId: " + ai.getUserId() + " userName: " + ai.getUserName());
            return true;
        }
        Logger.e("BindInfosProviderHelper", "insertBindingInfos() failed.");
        return false;
    }

    /**
     * update binding information
     * @param context the context
     * @param ai account info
     * @return if operation successful
     */
    private boolean updateBindingInfos(Context context, AccountInfo ai) {
        ContentValues cv = makeContentValues(ai);
        int count = context.getContentResolver().update(getUri(), cv,
                "user_id=?", new String[]{ai.getUserId()});
        if (count > 0) {
            Logger.d("BindInfosProviderHelper", "updateBindingInfos() succ : " + count +
                    " userId: " + ai.getUserId() + " userName: " + ai.getUserName());
            return true;
        }
        Logger.e("BindInfosProviderHelper", "updateBindingInfos() failed.");
        return false;
    }

    /**
     * Check binding information exist or not
     * @param context the context
     * @param UserId user id
     * @return if exist
     */
    private boolean existBindingInfos(Context context, String UserId) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                getUri(), null, "user_id=?", new String[]{UserId}, null);
            // A failed query is logged and counts as not existing, which makes setBindingInfos
            // insert.
            if (cursor != null && cursor.moveToFirst()) {
                exist = true;
            }
        } catch (Exception e) {
            Logger.e("BindInfosProviderHelper", "existBindingInfos() ->> failed, UserId=" + UserId + ", e=" + e);
        }finally {
            CloseUtils.close(cursor);
        }
        return exist;
    }

    /**
     * Make content values from account info
     * @param ai account info
     * @return ContentValues
     */
    private ContentValues makeContentValues(AccountInfo ai) {
        // Every column is always written, so an update also replaces the name and nick name with
        // the values in ai, including nulls.
        ContentValues cv = new ContentValues();
        cv.put("user_id", ai.getUserId());
        cv.put("user_name", ai.getUserName());
        cv.put("user_nick_name", ai.getNickName());
        return cv;
    }

    /**
     * Check whether any binding info exists in db
     * @param context the context
     * @return if binding info exists
     */
    public static  boolean hasBindInfo(Context context) {
        // A null context gives null and an empty provider gives an empty list; both count as no
        // binding.
        List<AccountInfo> infoList = BindingInfosProviderHelper.getInstance().getBindingInfos(context);
        boolean hasBind = false;
        if(infoList != null && !infoList.isEmpty()) {
            hasBind = true;
        }
        return hasBind;
    }

}
