/*
 * Builds and posts this app's system notifications through NotificationManager. Each public make
 * method pairs a private build method with a post step. Every build method gets its builder from
 * getNotificationBuilder, which on Android 8.0 and above first registers the shared channel and
 * group. Every build method ends in setNotificationSecret. Notifications posted through
 * sendNotification or makePermanentNotification join one group, and sendGroupNotification reposts
 * that group's summary under ID 100 before each of them. The bind-state notifications are posted
 * directly, with no group and no summary.
 */
package com.huawei.parentcontrol.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.ui.activity.UnbindDialogActivity;
import com.huawei.parentcontrol.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 系统通知中心相关方法类
 *
 */
public class NotificationFactory {
    /**
     * 发送通知
     */
    private static void sendNotification(Context context, int id, Notification notification) {
        // Posts the summary first, so the grouped notification that follows always has a summary
        // to collapse under.
        sendGroupNotification(context);

        NotificationManager notifyMn = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMn.notify(id, notification);
    }

    /**
     * 发送Summary用于分组
     */
    private static void sendGroupNotification(Context context) {
        // The summary is rebuilt and reposted under the fixed ID 100 on every call, which replaces
        // the earlier one rather than adding another; it is ongoing, so the user can't swipe it
        // away.
        Notification.Builder notificationBuilder = getNotificationBuilder(context);
        notificationBuilder.setSmallIcon(CommonUtils.drawableToIcon(
                                        context.getResources()
                                                .getDrawable(R.drawable.ic_student_notify_student)))
                        .setGroup("com.huawei.parentcontrol")
                        .setGroupSummary(true)
                        .setOngoing(true);
        setNotificationSecret(notificationBuilder);
        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(100, notification);
    }

    /**
     * 发布常驻通知
     */
    public static void makePermanentNotification(Context context, Service service, String nTitle,
                                                 String nContent) {
        // A service makes this the foreground notification of that service, while a null service
        // only posts it; both paths use ID 101, so the two replace each other.
        Notification notification = buildCustomNotification(context, nTitle, nContent);

        if (service != null) {
            // startForeground bypasses sendNotification, so the group summary has to be posted
            // here as well.
            sendGroupNotification(context);
            service.startForeground(101, notification);
        } else {
            sendNotification(context, 101, notification);
        }
    }

    /**
     * 发布绑定消息不带通知栏滚动细节
     */
    public static void makeBindMsgStateNotification(Context context, String title,
                                                    PendingIntent pendingIntent, int id) {
        // Unlike the grouped notifications, this is posted without setGroup and without a summary.
        // Reusing an id replaces the earlier notification with that id.
        Notification notification = buildBindStateNotification(context, title, pendingIntent);
        NotificationManager notifyMn = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMn.notify(id, notification);
    }

    /**
     * 发布绑定消息带通知栏滚动细节
     */
    public static void makeBindMsgStateNotification(Context context, String title, String content,
                                                    PendingIntent pendingIntent, int id) {
        // Same as the overload above, but a non-empty content is shown as expandable big text.
        Notification notification = buildBindStateNotification(context, title,
                content, pendingIntent);
        NotificationManager notifyMn = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMn.notify(id, notification);
    }

    /**
     * 发布警报
     */
    public static void makeAlertNotification(Context context, String nTitle, String nContent) {
        // The type argument 102 is neither 101 nor 104, so buildStandardNotification takes its
        // ticker and PRIORITY_MAX branch.
        Notification notification = buildStandardNotification(context,
                102, nTitle, nContent);
        sendNotification(context, 102, notification);
    }

    /**
     * 发布标准通知
     */
    public static void makeStandardNotification(Context context, int id, String nTitle,
                                                String nContent) {
        // The id is used both to post the notification and as its type, so only ids 101 and 104
        // get the big-text layout.
        Notification notification = buildStandardNotification(context, id, nTitle, nContent);
        sendNotification(context, id, notification);
    }

    /**
     * 发布绑定设备信息
     */
    public static void makeBindInfoNotification(Context context, ArrayList<AccountInfo> arrayList) {
        // A null list leaves the current notification untouched, while an empty list removes
        // notification 103.
        if (arrayList == null) {
            return;
        }

        if (arrayList.size() == 0) {
            cancelNotification(context, 103);
            return;
        }
        // Joins one binding string per account with commas and then appends a fixed resource
        // string. For example, two accounts A and B give "A,B" followed by that string.
        StringBuilder sb = new StringBuilder("");
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            AccountInfo ai = arrayList.get(i);
            sb.append(StringUtils.makeBindingInfoString(ai));
            if (i < size - 1) {
                sb.append(",");
            }
        }
        sb.append(context.getResources().getString(R.string.bind_notify_content_new1));
        String parentName = sb.toString();
        Notification notification = buildBindInfoNotification(context,
                context.getResources().getString(R.string.remote_location),
                parentName);

        // Notification 104 is removed before 103 is posted, so the two are never shown at the same
        // time.
        cancelNotification(context, 104);
        sendNotification(context, 103, notification);
    }

    /**
     * 取消所有通知
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notifyMn = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMn.cancelAll();
    }

    /**
     * 取消指定通知
     */
    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notifyMn = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMn.cancel(notifyId);
    }

    /**构造标准通知
     * @return notification(notification)
     */
    private static Notification buildStandardNotification(Context context, int type,
                                                          String nTitle, String nContent) {
        Notification.Builder notifyBuilder = getNotificationBuilder(context);
        notifyBuilder.setContentTitle(nTitle);
        // A null content leaves the collapsed text unset, and in the branch below it also skips
        // the big-text style, priority and vibration.
        if (nContent != null) {
            notifyBuilder.setContentText(nContent);
        }
        notifyBuilder.setSmallIcon(CommonUtils.drawableToIcon(
                context.getResources().getDrawable(R.drawable.ic_student_notify_student)));

        // Type 101 is also made ongoing. Types 101 and 104 get big text with high priority. All
        // other ids get a ticker with maximum priority.
        if (101 == type || 104 == type) {
            if (101 == type) {
                notifyBuilder.setOngoing(true);
            }

            if (nContent != null) {
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                bigTextStyle.setBigContentTitle(nTitle);
                bigTextStyle.bigText(nContent);
                notifyBuilder.setStyle(bigTextStyle);
                notifyBuilder.setPriority(Notification.PRIORITY_HIGH);
                notifyBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        } else {
            notifyBuilder.setTicker(nTitle);
            notifyBuilder.setPriority(Notification.PRIORITY_MAX);
            notifyBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        notifyBuilder.setGroup("com.huawei.parentcontrol");
        setNotificationSecret(notifyBuilder);

        return notifyBuilder.build();
    }

    /**
     * 8.0 及以上版本通知栏需要设置通知渠道
     */
    private static Notification.Builder getNotificationBuilder(Context context) {
        // On Android 8.0 and above a builder must name a channel, so the group and the channel are
        // created on every call; re-creating an existing channel does not change its importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("com.huawei.parentcontrol",
                    "com.huawei.parentcontrol"));
            // Create a notification channel
            NotificationChannel notificationChannel = new NotificationChannel("com.huawei.parentcontrol",
                    "com.huawei.parentcontrol", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            return new Notification.Builder(context, "com.huawei.parentcontrol");
        } else {
            return new Notification.Builder(context);
        }
    }

    /**
     * 生成定制通知
     */
    private static Notification buildCustomNotification(Context context, String nTitle,
                                                        String nContent) {
        Notification.Builder notifyBuilder = getNotificationBuilder(context);
        notifyBuilder.setSmallIcon(CommonUtils.drawableToIcon(
                context.getResources().getDrawable(R.drawable.ic_student_notify_student)));
        notifyBuilder.setContentTitle(nTitle);

        // A null content skips the big-text style, but setContentText below still receives it, so
        // the collapsed text stays empty.
        if (nContent != null) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(nContent);
            notifyBuilder.setStyle(bigTextStyle);
        }
        notifyBuilder.setContentText(nContent);
        notifyBuilder.setPriority(Notification.PRIORITY_MAX);
        notifyBuilder.setGroup("com.huawei.parentcontrol");
        setNotificationSecret(notifyBuilder);

        return notifyBuilder.build();
    }

    /**
     * 构建 "请求绑定" 消息通知
     */
    private static Notification buildBindInfoNotification(Context context, String nTitle,
                                                          String nContent) {
        Notification.Builder notifyBuilder = getNotificationBuilder(context);
        notifyBuilder.setContentTitle(nTitle);
        if (nContent != null) {
            notifyBuilder.setContentText(nContent);
        }
        notifyBuilder.setSmallIcon(CommonUtils.drawableToIcon(
                context.getResources().getDrawable(R.drawable.ic_student_notify_student)));
        // nContent is never null when called from makeBindInfoNotification, because it always ends
        // with the appended resource string.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(nContent);
        notifyBuilder.setStyle(bigTextStyle);

        // The action opens UnbindDialogActivity. Request code 0 with FLAG_UPDATE_CURRENT means
        // repeated builds reuse and update the same PendingIntent.
        Intent convIntent = new Intent(context, UnbindDialogActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, convIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action.Builder progressBuilder = new Notification.Action.Builder(
                CommonUtils.drawableToIcon(context.getResources()
                        .getDrawable(R.drawable.ic_student_notify_student))
                ,
                context.getResources().getString(R.string.btn_apply_unbind_text),
                pendingIntent);
        notifyBuilder.addAction(progressBuilder.build());
        // Being ongoing, the notification stays until it is cancelled, either by an empty account
        // list or by cancelAllNotifications.
        notifyBuilder.setOngoing(true);
        notifyBuilder.setGroup("com.huawei.parentcontrol");
        setNotificationSecret(notifyBuilder);
        return notifyBuilder.build();
    }

    /**
     * 发布绑定消息不带通知栏滚动细节
     */
    private static Notification buildBindStateNotification(Context context, String title,
                                                           PendingIntent pendingIntent) {
        Notification.Builder notifyBuilder = getNotificationBuilder(context);
        notifyBuilder.setContentTitle(title);
        notifyBuilder.setSmallIcon(CommonUtils.drawableToIcon(
                context.getResources().getDrawable(R.drawable.ic_student_notify_student)));
        notifyBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        // Without a PendingIntent, tapping the notification does nothing.
        if (pendingIntent != null) {
            notifyBuilder.setContentIntent(pendingIntent);
        }
        setNotificationSecret(notifyBuilder);

        return notifyBuilder.build();
    }

    /**
     * 发布绑定消息带通知栏滚动细节
     */
    private static Notification buildBindStateNotification(Context context, String title,
                                                           String content, PendingIntent pendingIntent) {

        Notification.Builder notifyBuilder = getNotificationBuilder(context);
        notifyBuilder.setContentTitle(title);
        notifyBuilder.setSmallIcon(CommonUtils.drawableToIcon(
                context.getResources().getDrawable(R.drawable.ic_student_notify_student)));
        notifyBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        // TextUtils.isEmpty treats both null and "" as no content, so neither gets the big-text
        // style.
        if (!TextUtils.isEmpty(content)) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(content);
            notifyBuilder.setStyle(bigTextStyle);
        }

        if (pendingIntent != null) {
            notifyBuilder.setContentIntent(pendingIntent);
        }
        setNotificationSecret(notifyBuilder);
        return notifyBuilder.build();
    }

    /**
     * 设置通知屏蔽数据
     */
    private static void setNotificationSecret(Notification.Builder notifyBuilder) {
        // VISIBILITY_SECRET keeps every notification built here off the secure lock screen.
        notifyBuilder.setVisibility(Notification.VISIBILITY_SECRET);
    }

}
