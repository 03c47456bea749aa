/*
 * Reads and writes rows of the remote install table through DbProxy at RemoteInstallTable.URI.
 * Rows are keyed by package_name and also hold app_name, reply_user, install_source and status.
 * Insert, update and delete change rows, the package queries read the first matching row with
 * fallbacks of 1 or an empty string, and getRemoteWaitApp looks for a row with status 3.
 * saveInstallReply turns a parent's push reply into an update plus a notification. The table
 * methods catch SQLException, IllegalStateException and any other Exception and only log them, so
 * callers learn of a failure only through the fallback values.
 */
package com.huawei.parentcontrol.helper;

import static com.huawei.parentcontrol.utils.ParentControlLogger.logError;
import static com.huawei.parentcontrol.utils.ParentControlLogger.logWarn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.RemoteInstallTable;
import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo.SubjectMsg.SubjectMsgData;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;

/**
 * 应用远程安装时，表中所做的操作
 */
public class RemoteInstallHelper {
    private static final String TAG = "RemoteInstallHelper";

    /**
     * 插入远程安装表中的包名，应用名称字段
     *
     * @param context 上下文
     * @param packageName 包名
     * @param appName 应用名称
     * @param installSource 安装源包名
     * @param isInstall 是否安装
     */
    public static void insertRemoteInstall(Context context, String packageName, String appName,
                                           String installSource, int isInstall) {
        // Unlike update and delete, an empty app name also blocks the insert. reply_user starts as
        // an empty string, and saveInstallReply later sets it through updateRemoteInstall.
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
            logWarn(TAG, "insertRemoteInstall -> get null params");
            return;
        }
        // Each of the three handlers only logs, so the caller gets no signal that the insert
        // failed.
        try {
            logError(TAG, "insertRemoteInstall -> try catch");
            DbProxy.insert(context, getRemoteInstallUri(),
                makeRemoteInstallContentValues(packageName, appName, "", installSource, isInstall));
        } catch (SQLException e) {
            logWarn(TAG, "insertRemoteInstall -> SQLException");
        } catch (IllegalStateException e) {
            logWarn(TAG, "insert failed : IllegalStateException");
        } catch (Exception e) {
            logWarn(TAG, "queryRemoteInstallStatus -> Exception");
        }
    }

    /**
     * 根据包名修改远程安装表中记录
     *
     * @param context 上下文
     * @param packageName 包名
     * @param appName 软件名字
     * @param operationUser 允许用户
     * @param isInstall 是否安装
     */
    public static void updateRemoteInstall(Context context, String packageName, String appName,
                                           String operationUser, int isInstall) {
        // Only the package name is checked, and appName and operationUser go into the update as
        // given. install_source is not among these values, so the stored install source is kept.
        if (context == null || TextUtils.isEmpty(packageName)) {
            logWarn(TAG, "updateRemoteInstall -> get null params");
            return;
        }
        try {
            String selection = "package_name=?";
            String[] selectionArgs = new String[] {packageName};
            DbProxy.update(context, getRemoteInstallUri(), makeRemoteInstallValues(packageName,
                appName, operationUser, isInstall), selection, selectionArgs);
        } catch (SQLException e) {
            logWarn(TAG, "updateRemoteInstall -> SQLException");
        } catch (IllegalStateException e) {
            logWarn(TAG, "insert failed : IllegalStateException");
        } catch (Exception e) {
            logWarn(TAG, "queryRemoteInstallStatus -> Exception");
        }
    }

    /**
     * 根据包名删除远程安装表中对应记录
     *
     * @param context 上下文
     * @param packageName 包名
     */
    public static void deleteRemoteInstall(Context context, String packageName) {
        // Removes every row whose package_name equals the argument, bound through the ?
        // placeholder as a value, not spliced into the SQL.
        if (context == null || TextUtils.isEmpty(packageName)) {
            logWarn(TAG, "deleteRemoteInstall -> get null params");
            return;
        }
        try {
            String selection = "package_name=?";
            String[] selectionArgs = new String[] {packageName};
            DbProxy.delete(context, getRemoteInstallUri(), selection, selectionArgs);
        } catch (SQLException e) {
            logWarn(TAG, "deleteRemoteInstall -> SQLException");
        } catch (IllegalStateException e) {
            logWarn(TAG, "insert failed : IllegalStateException");
        } catch (Exception e) {
            logWarn(TAG, "queryRemoteInstallStatus -> Exception");
        }
    }

    /**
     * 获取等待安装的远程安装应用信息
     *
     * @param context 上下文
     * @return RemoteInstallTable
     */
    public static RemoteInstallTable getRemoteWaitApp(Context context) {
        // Starts from an empty RemoteInstallTable and returns it unfilled for a null context or an
        // empty result, so callers must check its fields.
        RemoteInstallTable remoteInstallTable = new RemoteInstallTable();
        if (context == null) {
            logWarn(TAG, "getRemoteWaitApp -> get null params");
            return remoteInstallTable;
        }
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            cursor = DbProxy.query(context, getRemoteInstallUri(), null, selection,
                selectionArgs, sortOrder);
            // A null cursor and an empty table are handled the same way.
            if (cursor == null || !cursor.moveToFirst()) {
                logError(TAG, "getRemoteWaitApp -> cursor is null or no data");
                return remoteInstallTable;

            }
            // Rows come in whatever order the query returns them, since no sort order is given.
            // Only the first row with status 3 is kept, and later waiting rows are ignored.
            do {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                // 状态3表示等待安装
                if (status == 3) {
                    String pkg = cursor.getString(cursor.getColumnIndex(
                        "package_name"));
                    String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                    remoteInstallTable.setPackageName(pkg);
                    remoteInstallTable.setAppName(appName);
                    break;
                }
            } while (cursor.moveToNext());
        } catch (SQLException e) {
            logWarn(TAG, "queryAppRequestStatus -> SQLException");
        } catch (IllegalStateException e) {
            logWarn(TAG, "insert failed : IllegalStateException");
        } catch (Exception e) {
            logWarn(TAG, "queryRemoteInstallStatus -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return remoteInstallTable;
    }

    /**
     * 根据包名从远程安装列表中获取审核状态
     *
     * @param context 上下文
     * @param packageName 包名
     * @return 审核状态，查询不到时为1
     */
    public static int queryAppRequestStatus(Context context, String packageName) {
        // 1 is returned alike for null input, a missing row and any caught exception, so a caller
        // cannot tell these apart from a stored status of 1.
        if (context == null || TextUtils.isEmpty(packageName)) {
            logWarn(TAG, "queryAppRequestStatus -> get null params");
            return 1;
        }
        Cursor cursor = null;
        try {
            String selection = "package_name=?";
            String[] selectionArgs = new String[] {packageName};
            String sortOrder = null;
            cursor = DbProxy.query(context, getRemoteInstallUri(), null, selection,
                selectionArgs, sortOrder);
            if (cursor == null || !cursor.moveToFirst()) {
                logError(TAG, "queryAppRequestStatus -> cursor is null or no data");
                return 1;
            }
            // The value is read before the finally block closes the cursor. If one package has
            // several rows, only the first is used.
            return cursor.getInt(cursor.getColumnIndex("status"));
        } catch (SQLException e) {
            logWarn(TAG, "queryAppRequestStatus -> SQLException");
        } catch (IllegalStateException e) {
            logWarn(TAG, "insert failed : IllegalStateException");
        } catch (Exception e) {
            logWarn(TAG, "queryRemoteInstallStatus -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return 1;
    }

    /**
     * 根据包名从远程安装列表中获取审核用户
     *
     * @param context 上下文
     * @param packageName 包名
     * @return replyUser
     */
    public static String queryReplyUser(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            logWarn(TAG, "queryAppRequestStatus -> get null params");
            return "";
        }
        Cursor cursor = null;
        try {
            String selection = "package_name=?";
            String[] selectionArgs = new String[] {packageName};
            String sortOrder = null;
            cursor = DbProxy.query(context, getRemoteInstallUri(), null, selection,
                selectionArgs, sortOrder);
            if (cursor == null || !cursor.moveToFirst()) {
                logError(TAG, "queryAppRequestStatus -> cursor is null or no data");
                return "";
            }
            // An empty string covers missing input, a missing row and read failures. A row whose
            // reply_user is NULL gives null from getString, not an empty string.
            return cursor.getString(cursor.getColumnIndex("reply_user"));
        } catch (SQLException e) {
            logWarn(TAG, "queryAppRequestStatus -> SQLException");
        } catch (IllegalStateException e) {
            logWarn(TAG, "insert failed : IllegalStateException");
        } catch (Exception e) {
            logWarn(TAG, "queryRemoteInstallStatus -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return "";
    }

    /**
     * 根据包名从远程安装列表中获取安装源
     *
     * @param context 上下文
     * @param packageName 包名
     * @return String
     */
    public static String queryInstallSource(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            logWarn(TAG, "queryInstallSource -> get null params");
            return "";
        }
        Cursor cursor = null;
        try {
            String selection = "package_name=?";
            String[] selectionArgs = new String[] {packageName};
            String sortOrder = null;
            cursor = DbProxy.query(context, getRemoteInstallUri(), null, selection,
                selectionArgs, sortOrder);
            if (cursor == null || !cursor.moveToFirst()) {
                logError(TAG, "queryInstallSource -> cursor is null or no data");
                return "";
            }
            // Same shape as queryReplyUser but reads install_source, which only
            // insertRemoteInstall writes.
            return cursor.getString(cursor.getColumnIndex("install_source"));
        } catch (SQLException e) {
            logWarn(TAG, "queryInstallSource -> SQLException");
        } catch (IllegalStateException e) {
            logWarn(TAG, "insert failed : IllegalStateException");
        } catch (Exception e) {
            logWarn(TAG, "queryRemoteInstallStatus -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return "";
    }

    /**
     * 保存家长对安装请求的回复(push 4032)并通知孩子：同意为状态0，拒绝为状态4
     *
     * @param context 上下文
     * @param rawMessage push消息
     */
    public static void saveInstallReply(Context context, String rawMessage) {
        DeliverPushMessageDataInfo info = GsonUtil.gsonToBean(rawMessage, DeliverPushMessageDataInfo.class);
        // The raw message is parsed before the null checks. A missing subject or sender ends the
        // method with no update and no notification.
        if (context == null || info == null || info.getSubjectMsg() == null || info.getFromMessage() == null) {
            logWarn(TAG, "saveInstallReply -> get null params");
            return;
        }
        // The subject's data field is itself JSON and is parsed a second time into SubjectMsgData;
        // a reply without appInstall is dropped.
        SubjectMsgData data = GsonUtil.gsonToBean(info.getSubjectMsg().getData(), SubjectMsgData.class);
        if (data == null || data.getAppInstall() == null) {
            logWarn(TAG, "saveInstallReply -> no app in reply");
            return;
        }
        // getPackageId() becomes the package_name key, and getPackageName() becomes the app_name
        // stored and shown in the notification.
        String packageName = data.getAppInstall().getPackageId();
        String appName = data.getAppInstall().getPackageName();
        String replyUser = StringUtils.makeDisplayName(info.getFromMessage().getNickName(),
            info.getFromMessage().getUserName());
        // Only ack 0 counts as agreement. Every other ack value stores status 4 and picks the
        // refuse text; for example, ack 1 gives status 4.
        boolean isAgree = info.getSubjectMsg().getAck() == 0;
        updateRemoteInstall(context, packageName, appName, replyUser, isAgree ? 0 : 4);
        // Both the agree and the refuse string are formatted with replyUser first and appName
        // second.
        NotificationFactory.sendInstallReplyNotification(context, context.getString(isAgree
            ? R.string.remote_install_reply_agree : R.string.remote_install_reply_refuse, replyUser, appName),
            packageName, isAgree);
    }

    private static Uri getRemoteInstallUri() {
        return RemoteInstallTable.URI;
    }

    /**
     * Used by updateRemoteInstall; isInstall is stored in the status column, and no install_source
     * key is set.
     */
    private static ContentValues makeRemoteInstallValues(String packageName, String appName, String operationUser,
                                                         int isInstall) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("app_name", appName);
        values.put("reply_user", operationUser);
        values.put("status", isInstall);
        return values;
    }

    /**
     * Used only by insertRemoteInstall; adds install_source to the four columns that
     * makeRemoteInstallValues writes.
     */
    private static ContentValues makeRemoteInstallContentValues(String packageName, String appName,
                                                                String operationUser, String installSource,
                                                                int isInstall) {
        logError(TAG, "makeRemoteInstallContent");
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("app_name", appName);
        values.put("reply_user", operationUser);
        values.put("install_source", installSource);
        values.put("status", isInstall);
        return values;
    }
}
