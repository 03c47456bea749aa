package com.huawei.parentcontrol.helper.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.utils.CloseUtils;
import com.huawei.parentcontrol.utils.Constants;
import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * to operate the control rules table in the database
 */
public class RulesPoviderHelper {

    private static final String TAG = "RulesPoviderHelper";

    private RulesPoviderHelper() {

    }

    private static RulesPoviderHelper sRulesPoviderHelper;

    /**
     * get the instance of the object to operate the control rules table
     *
     * @return the instance of the object
     */
    public static RulesPoviderHelper getInstance() {
        // Created on the first call and the same instance is returned afterwards.
        if (sRulesPoviderHelper == null) {
            sRulesPoviderHelper = new RulesPoviderHelper();
        }
        return sRulesPoviderHelper;
    }

    /**
     * get the insert and query uri
     *
     * @return insert and query uri
     */
    public Uri getUri() {
        return Constants.CONTROL_RULES_URI;
    }

    /**
     * get rules in database
     *
     * @param context the context
     * @return the rules list
     */
    public ArrayList<ControlRules> getRules(Context context) {
        // Returned even when the query fails or yields no rows, so callers get an empty list
        // rather than null.
        ArrayList<ControlRules> rules = new ArrayList<ControlRules>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(), null, null, null, null);
            // A null cursor or an empty result skips the loop and leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String days = cursor.getString(cursor.getColumnIndex("day"));
                    String time = cursor.getString(cursor.getColumnIndex("total_time"));
                    String sections = cursor.getString(cursor.getColumnIndex("time_section"));
                    // ControlRules is built from ContentValues, so each column is copied under the
                    // same key it has in the table.
                    ContentValues cv = new ContentValues();
                    cv.put("_id", _id);
                    cv.put("name", name);
                    cv.put("day", days);
                    cv.put("total_time", time);
                    cv.put("time_section", sections);
                    rules.add(new ControlRules(cv));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception stops the loop, but rows already read stay in the returned list.
            Logger.e(TAG, "getRules() ->> failed . e = " + e);
        } finally {
            // Runs on success and on failure, so the cursor is always handed to close.
            CloseUtils.close(cursor);
        }

        return rules;
    }

    /**
     * update rules
     *
     * @param context the context
     * @param rule its rules to update
     * @param keys the update keys
     * @return true for success
     */
    public boolean updateRules(Context context, ControlRules rule, List<String> keys) {
        // Only the columns named in keys are written; other columns keep their stored values. For
        // example, keys = ["name"] changes only the name.
        boolean state = false;
        ContentValues cv = new ContentValues();

        if (keys.contains("name")) {
            cv.put("name", rule.getName());
        }
        if (keys.contains("day")) {
            cv.put("day", rule.getDaySection().toString());
        }
        if (keys.contains("total_time")) {
            cv.put("total_time", rule.getTotalTime());
        }
        if (keys.contains("time_section")) {
            cv.put("time_section", rule.getTimeSections().toString());
        }

        // Matches a single row by _id. A count of zero, for example when that id is no longer
        // stored, makes the method return false.
        int updateCnt = context.getContentResolver().update(getUri(),
                cv, "_id=?", new String[] { String.valueOf(rule.getId()) });
        if (updateCnt == 0) {
            Logger.e(TAG, "updateRules() ->> update status failed. _id: " + rule.getId());
        } else {
            state = true;
        }

        return state;
    }

}
