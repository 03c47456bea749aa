/*
 * Records parent-control audit entries on a child's phone as tagged strings in a track table
 * reached through DbProxy, and reads them back per day as display items with localized titles.
 * recordTrack builds the "<action>…;<content1>…;<content2>…;" string and stamps it with a
 * day-start date and the current time, and insertTrack writes it. queryTrackDates lists the
 * distinct stored dates, and queryTrackByDate turns each row for one date back into text through
 * formatTrackContent and getActionResId. Database errors are logged and swallowed, so callers get
 * an empty or partial result instead of an exception.
 */
package com.huawei.parentcontrol.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.TrackTable;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.track.TrackActivity;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackHelper {
    /**
     * Each pattern captures the shortest text between its tag and the next semicolon. For
     * "<action>ACTION_05;<content1>com.a.b;<content2>3;" they yield "ACTION_05", "com.a.b" and
     * "3". A value that itself contains a semicolon is cut at that character.
     */
    private static final Pattern actionPattern = Pattern.compile("\\<action>(.*?)\\;");
    private static final Pattern content1Pattern = Pattern.compile("\\<content1>(.*?)\\;");
    private static final Pattern content2Pattern = Pattern.compile("\\<content2>(.*?)\\;");

    /**
     * Builds an SQL IN list of count bind markers and removes the trailing comma before closing;
     * for example, 3 gives "(?,?,?)". Count must be at least 1, because with 0 it is the opening
     * parenthesis that gets deleted, which is why deleteTrackByDates returns early on an empty
     * list.
     */
    private static String makePlaceholders(int count) {
        StringBuilder builder = new StringBuilder(0);
        builder.append("(");
        for (int i = 0; i < count; ++i) {
            builder.append("?,");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.append(")").toString();
    }

    public static void deleteAllTrack(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("TrackHelper", "deleteAllTrack -> context is null");
            return;
        }

        try {
            // A null selection removes every row of the track table.
            DbProxy.delete(context, getTrackUri(), null, null);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn("TrackHelper", "deleteAllTrack -> SQLiteException");
        }
    }

    public static void deleteTrackByDates(Context context, List<String> dates) {
        if (dates.size() == 0) {
            return;
        }
        if (context == null) {
            ParentControlLogger.logWarn("TrackHelper", "deleteTrackDate -> context is null");
            return;
        }

        try {
            // The dates are passed as bind arguments, one per placeholder, so the values are never
            // spliced into the SQL text.
            String selection = "date in " + makePlaceholders(dates.size());
            String[] selectionArgs = dates.toArray(new String[dates.size()]);
            DbProxy.delete(context, getTrackUri(), selection, selectionArgs);
        } catch (SQLException e) {
            ParentControlLogger.logWarn("TrackHelper", "deleteTrackDate -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("TrackHelper", "deleteTrackDate failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("TrackHelper", "deleteTrackDate -> Exception");
        }
    }

    /**
     * Maps the fixed codes ACTION_01 to ACTION_10 to their string resources, and reads any other
     * value as a string resource id written as decimal text. Input that is not a number yields 0,
     * which makes the later getString call throw Resources.NotFoundException; formatTrackContent
     * catches that, so the entry shows an empty title.
     */
    private static int getActionResId(String actionIndex) {
        switch (actionIndex) {
            case "ACTION_01":
                return R.string.track_enable;
            case "ACTION_02":
                return R.string.track_verify_password_success;
            case "ACTION_03":
                return R.string.track_verify_password_failed;
            case "ACTION_04":
                return R.string.track_modify_strategy;
            case "ACTION_05":
                return R.string.track_enable_switch;
            case "ACTION_06":
                return R.string.track_disable_switch;
            case "ACTION_07":
                return R.string.track_bind_success;
            case "ACTION_08":
                return R.string.track_unbind;
            case "ACTION_09":
                return R.string.track_remote_modify_strategy;
            case "ACTION_10":
                return R.string.track_version_change;
            // 其他情况下index值是字符串资源id
            default:
                int actionId = 0;
                try {
                    actionId = Integer.parseInt(actionIndex);
                } catch (NumberFormatException e) {
                    ParentControlLogger.logError("TrackHelper", "parse actionIndex to int error");
                }
                return actionId;
        }
    }

    /**
     * Rebuilds the display text of one stored entry: the action selects the format string, and up
     * to two arguments fill it in. Any failure returns an empty string rather than throwing, so
     * one bad row does not stop queryTrackByDate.
     */
    private static String formatTrackContent(Context context, String contentInDb) {
        if (context == null || TextUtils.isEmpty(contentInDb)) {
            ParentControlLogger.logWarn("TrackHelper", "getMatchedString -> get null params");
            return "";
        }

        String action = null;
        Matcher actionMatcher = actionPattern.matcher(contentInDb);
        if (actionMatcher.find()) {
            action = actionMatcher.group(1);
        }
        if (action == null) {
            // 没有action的情况不会被写入数据库，不予处理
            return "";
        }

        String content1 = null;
        Matcher content1Matcher = content1Pattern.matcher(contentInDb);
        if (content1Matcher.find()) {
            // A first argument containing a dot is shown verbatim, for example a package name.
            // Otherwise it is read as a string resource id, and a failed parse or lookup leaves
            // content1 null.
            if (content1Matcher.group(1).contains(".")) {
                content1 = content1Matcher.group(1);
            } else {
                try {
                    content1 = context.getString(Integer.parseInt(content1Matcher.group(1)));
                } catch (NumberFormatException e) {
                    ParentControlLogger.logError("TrackHelper", "parse track content first to int error");
                } catch (Resources.NotFoundException e) {
                    ParentControlLogger.logError("TrackHelper", "track content first resource not found");
                }
            }
        }

        String content2 = null;
        Matcher content2Matcher = content2Pattern.matcher(contentInDb);
        if (content2Matcher.find()) {
            content2 = content2Matcher.group(1);
        }

        // The number of format arguments follows what was found: both, only content1, or neither.
        // content2 without content1, which also happens when content1's lookup failed, gives an
        // empty title.
        try {
            if (content1 != null && content2 != null) {
                return context.getString(getActionResId(action), content1, content2);
            } else if (content1 != null && content2 == null) {
                return context.getString(getActionResId(action), content1);
            } else if (content1 == null && content2 == null) {
                return context.getString(getActionResId(action));
            } else {
                return "";
            }
        } catch (Resources.NotFoundException e) {
            ParentControlLogger.logError("TrackHelper", "track action resource not found");
            return "";
        }
    }

    private static Uri getTrackUri() {
        return TrackTable.URI;
    }

    /**
     * Does nothing unless CommonUtils.isChildsPhone reports a child's phone. content1 and content2
     * are optional, and a null one simply omits its tag, which formatTrackContent later reads as
     * absent.
     */
    public static void recordTrack(Context context, String actionIndex, String content1, String content2) {
        if (actionIndex == null) {
            return;
        }
        if (!CommonUtils.isChildsPhone(context) || context == null) {
            return;
        }
        //存储格式为：<action>#;<content1>$;<content2>.;
        StringBuilder builder = new StringBuilder("<action>" + actionIndex + ";");
        if (content1 != null) {
            builder.append("<content1>" + content1 + ";");
        }
        if (content2 != null) {
            builder.append("<content2>" + content2 + ";");
        }
        // The date column holds the TimeUtils.getDayStartMillis(0) value as decimal text, so
        // entries stamped with the same day-start value share one key for queryTrackByDate and
        // deleteTrackByDates. The time column holds the current moment in milliseconds.
        String dateStr = String.valueOf(TimeUtils.getDayStartMillis(0));
        String timeStr = String.valueOf(TimeUtils.getNowMillis());
        TrackHelper.insertTrack(context, builder.toString(), dateStr, timeStr);
    }

    private static void insertTrack(Context context, String contentInDb,
                                    String dateInDb, String timeInDb) {
        // Empty strings are rejected as well as nulls, so every written row has content, a date
        // and a time.
        if (context == null || TextUtils.isEmpty(contentInDb)
                || TextUtils.isEmpty(dateInDb) || TextUtils.isEmpty(timeInDb)) {
            ParentControlLogger.logWarn("TrackHelper", "insertTrackToDb -> get null params");
            return;
        }
        try {
            DbProxy.insert(context, getTrackUri(),
                    buildTrackValues(contentInDb, dateInDb, timeInDb));
        } catch (SQLException e) {
            ParentControlLogger.logWarn("TrackHelper", "insertTrackToDb -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("TrackHelper", "insertTrackToDb -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("TrackHelper", "insertTrackToDb -> Exception");
        }
    }

    private static ContentValues buildTrackValues(String contentInDb,
                                                  String dateInDb,
                                                  String timeInDb) {
        ParentControlLogger.logError("TrackHelper", "makeTrackContent");
        ContentValues values = new ContentValues();
        // The tagged string goes into the column named action, which queryTrackByDate reads back
        // and passes to formatTrackContent.
        values.put("action", contentInDb);
        values.put("date", dateInDb);
        values.put("time", timeInDb);
        return values;
    }

    /**
     * Returns the items for one stored date with the last cursor row first. An empty list comes
     * back on bad input, on no rows, or on an error before the first row.
     */
    public static ArrayList<TrackActivity.TrackItem> queryTrackByDate(Context context, String dateInDb) {
        ArrayList<TrackActivity.TrackItem> list = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(dateInDb)) {
            ParentControlLogger.logWarn("TrackHelper", "queryTrackByDate -> get null params");
            return list;
        }
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[1];
            selectionArgs[0] = dateInDb;
            cursor = DbProxy.query(context, getTrackUri(), null, "date=?", selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TrackActivity.TrackItem item = new TrackActivity.TrackItem();
                    item.setTitle(formatTrackContent(context, cursor.getString(cursor.getColumnIndex("action"))));
                    item.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    // Inserting at index 0 reverses the cursor order.
                    list.add(0, item);
                } while (cursor.moveToNext() && cursor.getString(cursor.getColumnIndex("date")).equals(dateInDb));
            } else {
                ParentControlLogger.logError("TrackHelper", "queryTrackByDate -> cursor is null or no data");
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("TrackHelper", "queryTrackByDate -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("TrackHelper", "queryTrackByDate -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("TrackHelper", "queryTrackByDate -> Exception");
        } finally {
            // Closing in finally releases the cursor on success, on an empty result and on every
            // caught exception alike.
            CursorUtils.close(cursor);
        }
        return list;
    }

    /**
     * Returns each distinct date in the order it first appears among all rows. An empty list comes
     * back on a null context, on no rows, or on an error before the first row.
     */
    public static List<String> queryTrackDates(Context context) {
        List<String> list = new ArrayList<>();
        if (context == null) {
            ParentControlLogger.logWarn("TrackHelper", "queryTrackDate -> get null params");
            return list;
        }
        Cursor cursor = null;
        try {
            // 查询所有记录
            cursor = DbProxy.query(context, getTrackUri(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    // list.contains scans the whole list for each row, so the cost grows with rows
                    // times distinct dates.
                    if (!list.contains(date)) { // 去重，保证日期不重复
                        list.add(date);
                    }
                } while (cursor.moveToNext());
            } else {
                ParentControlLogger.logError("TrackHelper", "queryTrackDate -> cursor is null or no data");
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("TrackHelper", "queryTrackDate -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("TrackHelper", "queryTrackDate -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("TrackHelper", "queryTrackDate -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }
}
