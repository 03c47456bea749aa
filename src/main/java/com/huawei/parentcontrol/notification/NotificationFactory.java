/*
 * Builds the parent control app's notifications, posts them and cancels them. Most public send
 * methods check their inputs, build a Notification on either "reminder_channel_id" or
 * "notify_channel_id", attach a PendingIntent from one of the private create helpers, and pass the
 * result to safeNotify. safeNotify posts it through NotificationManager under a fixed id or an
 * offset from a base. The private build helpers use the notify channel and finish with
 * hideVisibility. Because the ids are fixed, posting a kind again replaces the one already shown.
 * cancelNotification also removes id 100 once no other notify-channel notification is left, and it
 * deletes the stored record for the id.
 */
package com.huawei.parentcontrol.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.audiocare.AudioCareDetailActivity;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.PushMessage;
import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.data.remoteguard.data.DelayRecordResultInfo;
import com.huawei.parentcontrol.helper.RemoteInstallHelper;
import com.huawei.parentcontrol.helper.binding.NotificationInfoHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.timeover.DelayTimeOutDialogActivity;
import com.huawei.parentcontrol.ui.activity.AgreeConfigActivity;
import com.huawei.parentcontrol.ui.activity.AppManageActivity;
import com.huawei.parentcontrol.ui.activity.HomeActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.SystemUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.remoteguard.service.DelayNotificationService;

import java.util.ArrayList;
import java.util.List;

public class NotificationFactory {
    /**
     * Fixed id of the ongoing bind-info notification. sendBindInfoNotification posts it, and
     * cancels it when the account list is empty.
     */
    private static final int BIND_INFO_NOTIFICATION_ID = 130;
    /**
     * Used as a plain id, not as a base. sendBindInfoNotification cancels it before posting the
     * bind info. In buildNotificationWithId it gets a big-text style instead of a ticker and
     * auto-cancel.
     */
    private static final int BIND_REPLY_NOTIFICATION_ID_BEGIN = 140;
    private static final int CHECK_AGREE_NOTIFICATION_ID = 330;
    /**
     * Base for delay-apply notifications: sendDelayApplyNotification adds the caller's notifyId,
     * so notifyId 2 posts as 432. createDelayServicePendingIntent uses this value plus 10 as its
     * request code.
     */
    private static final int DELAY_NOTIFICATION_ID_BEGIN = 430;
    private static final int INSTALL_REPLY_NOTIFICATION_ID = 410;
    private static final int PARENT_INSTALL_REPLY_NOTIFICATION_ID = 450;
    /**
     * Base for per-app reminders. The sum with the caller's notifyId is both the notification id
     * and the PendingIntent request code, so notifyId 3 gives 173 for both.
     */
    private static final int REMINDER_NOTIFICATION_ID_BEGIN = 170;
    /**
     * A single fixed id, so each bedtime reminder replaces the one before it.
     */
    private static final int SCREEN_TIME_MANAGER_REMINDER_ID = 190;
    private static final int SOCIAL_APPLY_DELAY_ID_BEGIN = 440;
    /**
     * Used for the ongoing total-time notification. buildNotificationWithId treats it as a special
     * case and makes it ongoing only on a child's phone.
     */
    private static final int TOTAL_TIME_NOTIFICATION_ID = 110;
    /**
     * A fixed id for audio-care reminders. The same value serves as the request code of their
     * content intent.
     */
    private static final int URL_FILTER_AUDIO_CARE_NOTIFY_ID = 420;

    /**
     * Every send method except showGuardianStatusHighPriority posts through here. A null context,
     * a null notification, or a service that is not a NotificationManager drops the post, with at
     * most a log line. By platform rule, a post under an id already showing replaces that
     * notification.
     */
    private static void safeNotify(Context context, int notifyId, Notification notification) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "safeNotify -> context is null.");
        } else if (notification == null) {
            ParentControlLogger.w("NotificationFactory_parent", "safeNotify -> notification is null.");
        } else {
            // Logged at warn level even on the normal path, so each post leaves a trace of its id
            // and channel.
            ParentControlLogger.w("NotificationFactory_parent", "safeNotify -> id:" + notifyId + ", channelID:" + notification.getChannelId());
            Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (service instanceof NotificationManager) {
                ((NotificationManager) service).notify(notifyId, notification);
            }
        }
    }

    /**
     * Shown for showTime milliseconds, after which setTimeoutAfter has the system remove it. A tap
     * opens AppManageActivity (type 1) above the parent home entry.
     */
    public static void sendAppReminderNotification(Context context, String title, String contentText, long showTime, int notifyId) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "sendAppReminderNotification -> context is null");
            return;
        }
        // The title is set twice, as the collapsed title and as the big-text title, so the
        // expanded view keeps it.
        Notification.Builder builder = new Notification.Builder(context, "reminder_channel_id").setSmallIcon(R.drawable.ic_student_notify_student).setContentTitle(title).setStyle(new Notification.BigTextStyle().bigText(contentText).setBigContentTitle(title)).setContentText(contentText);
        // VISIBILITY_SECRET: nothing of it appears on a secure lock screen.
        safeNotify(context, REMINDER_NOTIFICATION_ID_BEGIN + notifyId, builder.setContentIntent(createTypedPendingIntent(context, REMINDER_NOTIFICATION_ID_BEGIN + notifyId, 1)).setVisibility(Notification.VISIBILITY_SECRET).setAutoCancel(true).setTimeoutAfter(showTime).build());
    }

    /**
     * It has no timeout, unlike the app reminders, so it stays until it is tapped or cleared. Type
     * 2 opens AudioCareDetailActivity with the extra from=notification.
     */
    public static void sendAudioCareNotification(Context context, String contentText) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "sendAudioCareNotification -> context is null");
            return;
        }
        // The title always comes from a resource. Only the body is supplied by the caller.
        String notifyTitle = context.getResources().getString(R.string.audio_care_remind);
        PendingIntent pendingIntent = createTypedPendingIntent(context, URL_FILTER_AUDIO_CARE_NOTIFY_ID, 2);
        safeNotify(context, URL_FILTER_AUDIO_CARE_NOTIFY_ID, new Notification.Builder(context, "reminder_channel_id").setStyle(new Notification.BigTextStyle().bigText(contentText).setBigContentTitle(notifyTitle)).setContentTitle(notifyTitle).setContentText(contentText).setSmallIcon(R.drawable.ic_student_notify_student).setContentIntent(pendingIntent).setVisibility(Notification.VISIBILITY_SECRET).setAutoCancel(true).build());
    }

    /**
     * Posted on the reminder channel under id 190 and removed after showTime milliseconds.
     */
    public static void sendBedTimeReminderNotification(Context context, String title, String contentText, long showTime) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "sendBedTimeReminderNotification -> context is null");
        } else if (CommonUtils.isScreenTimeManagerOff(context)) {
            ParentControlLogger.d("NotificationFactory_parent", "sendBedTimeReminderNotification -> return because screen time switch is off");
        } else {
            // Type 1 routes a tap to AppManageActivity. Request code 190 keeps this intent apart
            // from those of the other reminders.
            safeNotify(context, SCREEN_TIME_MANAGER_REMINDER_ID, new Notification.Builder(context, "reminder_channel_id").setSmallIcon(R.drawable.ic_student_notify_student).setContentTitle(title).setStyle(new Notification.BigTextStyle().bigText(contentText).setBigContentTitle(title)).setContentText(contentText).setContentIntent(createTypedPendingIntent(context, SCREEN_TIME_MANAGER_REMINDER_ID, 1)).setVisibility(Notification.VISIBILITY_SECRET).setAutoCancel(true).setTimeoutAfter(showTime).build());
        }
    }

    /**
     * The caller's notificationId is used as it is, with no base added. It is both the posted id
     * and the request code, so two calls with the same id replace each other.
     */
    public static void sendGroupNotification(Context context, String title, String contentText, int notificationId, long showTime) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "sendGroupNotification -> get null params");
            return;
        }
        Notification.Builder builder = new Notification.Builder(context, "reminder_channel_id").setSmallIcon(R.drawable.ic_student_notify_student).setContentTitle(title).setStyle(new Notification.BigTextStyle().bigText(contentText).setBigContentTitle(title)).setContentText(contentText).setContentIntent(createTypedPendingIntent(context, notificationId, 1)).setVisibility(Notification.VISIBILITY_SECRET).setAutoCancel(true).setTimeoutAfter(showTime);
        ParentControlLogger.w("NotificationFactory_parent", "sendGroupNotification -> id:100,text:" + contentText);
        safeNotify(context, notificationId, builder.build());
    }

    /**
     * Posts under 430 + notifyId. There is no content intent. Only the action button opens the
     * delay dialog for packageName, with the same id as its request code. Visibility is
     * VISIBILITY_PRIVATE, so the lock screen shows the notification but hides its text.
     */
    public static void sendDelayApplyNotification(Context context, String contentText, String packageName, int notifyId) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "sendReminderNotification -> context is null");
            return;
        }
        String title = SafeResource.getString(context, R.string.delay_use_apply);
        // The same id becomes the request code in createDelayDialogPendingIntent. Each app's apply
        // button therefore keeps its own packageName extra.
        int id = notifyId + DELAY_NOTIFICATION_ID_BEGIN;
        PendingIntent pendingIntent = createDelayDialogPendingIntent(context, id, packageName);
        Notification.Builder builder = new Notification.Builder(context, "reminder_channel_id").setContentTitle(title).setContentText(contentText).setStyle(new Notification.BigTextStyle().bigText(contentText).setBigContentTitle(title));
        builder.setSmallIcon(R.drawable.ic_launcher).setVisibility(Notification.VISIBILITY_PRIVATE).setAutoCancel(true);
        // The action icon is built from the launcher drawable through
        // CommonUtils.iconFromDrawable, because the Action builder takes an Icon.
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(CommonUtils.iconFromDrawable(SafeResource.getDrawable(context, R.drawable.ic_launcher)), context.getResources().getString(R.string.apply_for_delay), pendingIntent);
        builder.addAction(actionBuilder.build());
        safeNotify(context, id, builder.build());
    }

    /**
     * appName picks the layout and the tap target. Every branch times out after 60000 ms, which is
     * one minute. notifyId is the posted id and the request code, with no base added.
     */
    public static void sendTypedReminderNotification(Context context, String title, String appName, int notifyId) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "sendReminderNotification -> context is null");
            return;
        }
        Notification.Builder builder;
        PendingIntent pi;
        // The check is written as a literal equals call, so a null appName is safe and falls
        // through to the default branch.
        if ("audio".equals(appName)) {
            pi = createTypedPendingIntent(context, notifyId, 2);
            builder = new Notification.Builder(context, "reminder_channel_id").setStyle(new Notification.BigTextStyle().bigText(title)).setContentText(appName);
        } else if ("swing".equals(appName)) {
            pi = createTypedPendingIntent(context, notifyId, 3);
            builder = new Notification.Builder(context, "reminder_channel_id").setContentTitle(title).setStyle(new Notification.BigTextStyle().bigText(null).setBigContentTitle(title));
        } else {
            pi = createTypedPendingIntent(context, notifyId, 1);
            builder = new Notification.Builder(context, "reminder_channel_id").setContentTitle(title).setContentText(appName).setStyle(new Notification.BigTextStyle().bigText(appName).setBigContentTitle(title));
        }
        // The shared tail adds icon, tap intent, secret visibility, auto-cancel and the one-minute
        // timeout to whichever builder was chosen.
        builder.setSmallIcon(R.drawable.ic_student_notify_student).setContentIntent(pi).setVisibility(Notification.VISIBILITY_SECRET).setAutoCancel(true).setTimeoutAfter(60000L);
        safeNotify(context, notifyId, builder.build());
    }

    /**
     * It has a fixed id 450, so each reply replaces the last. No content intent is set, and the
     * notification times out after one minute.
     */
    public static void sendReplyNotification(Context context, String contentText) {
        // A null or empty text posts nothing, because the body is the whole message.
        if (context == null || TextUtils.isEmpty(contentText)) {
            ParentControlLogger.w("NotificationFactory_parent", "sendReplyNotification -> context is null or text is empty.");
            return;
        }
        String title = SafeResource.getString(context, R.string.delay_use_apply);
        Notification.Builder builder = new Notification.Builder(context, "reminder_channel_id").setContentTitle(title).setContentText(contentText).setStyle(new Notification.BigTextStyle().bigText(contentText).setBigContentTitle(title));
        builder.setSmallIcon(R.drawable.ic_launcher).setVisibility(Notification.VISIBILITY_PRIVATE).setAutoCancel(true).setTimeoutAfter(60000L);
        safeNotify(context, PARENT_INSTALL_REPLY_NOTIFICATION_ID, builder.build());
    }

    /**
     * Tells the user how many minutes remain before they may apply again, counted against a
     * 15-minute window that starts at applyTime.
     */
    public static void sendDelayRemainingNotification(Context context, long applyTime) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "sendReminderNotification -> context is null or packageName is empty.");
            return;
        }
        // Whole minutes since applyTime, truncated by integer division. An apply made 6.5 minutes
        // ago gives difTime 6.
        int difTime = (int) ((System.currentTimeMillis() - applyTime) / 1000 / 60);
        // Following that example, waitTime is 15 - 6 = 9, and the text shows 9 minutes.
        int waitTime = 15 - difTime;
        // Nothing is posted once 15 or more minutes have passed (waitTime ≤ 0) or when applyTime
        // lies a minute or more ahead of the clock (difTime < 0).
        if (waitTime <= 0 || difTime < 0) {
            ParentControlLogger.w("NotificationFactory_parent", "sendReminderNotification -> applyTime is error difTime:" + difTime + ",waitTime:" + waitTime);
            return;
        }
        // The plural form is chosen by waitTime, and the same number fills the placeholder.
        String timeText = SafeResource.getQuantityString(context, R.plurals.simple_min, waitTime, Integer.valueOf(waitTime));
        String title = SafeResource.getString(context, R.string.delay_use_apply);
        String contentText = SafeResource.getString(context, R.string.please_apply_again, timeText);
        Notification.Builder builder = new Notification.Builder(context, "reminder_channel_id").setContentTitle(title).setContentText(contentText).setStyle(new Notification.BigTextStyle().bigText(contentText).setBigContentTitle(title));
        builder.setSmallIcon(R.drawable.ic_launcher).setVisibility(Notification.VISIBILITY_PRIVATE).setAutoCancel(true).setTimeoutAfter(60000L);
        // The confirm button starts DelayNotificationService with this action rather than opening
        // a screen.
        PendingIntent pendingIntent = createDelayServicePendingIntent(context, "delay_cancle_notification");
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(CommonUtils.iconFromDrawable(SafeResource.getDrawable(context, R.drawable.ic_launcher)), context.getResources().getString(R.string.alert_confirm_text), pendingIntent);
        builder.addAction(actionBuilder.build());
        // A fixed id, so only one remaining-time notice shows at a time.
        safeNotify(context, SOCIAL_APPLY_DELAY_ID_BEGIN, builder.build());
    }

    /**
     * All five private build helpers call this last, just before build(). Their notifications
     * therefore show nothing on a secure lock screen.
     */
    private static void hideVisibility(Notification.Builder builder) {
        builder.setVisibility(Notification.VISIBILITY_SECRET);
    }

    /**
     * Recreates the reminder channel with IMPORTANCE_HIGH on each call. Android
     * keeps an existing channel's importance and only updates its name, so an earlier setting
     * stays. Below API O the manager stays null and nothing is posted, although success is still
     * logged.
     */
    public static void showGuardianStatusHighPriority(Context context, String title, String reason, PendingIntent pending, int notifyId) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "showGuardianStatusRemindHigh -> context is null.");
            return;
        }
        // The manager is looked up only inside the API check. When it stays null, the later notify
        // is skipped.
        NotificationManager notificationManager = null;
        if (SystemUtils.isApiAtLeastO()) {
            NotificationChannel remindChannel = new NotificationChannel("reminder_channel_id", context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_HIGH);
            Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (service instanceof NotificationManager) {
                notificationManager = (NotificationManager) service;
                notificationManager.createNotificationChannel(remindChannel);
            }
        }
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(reason);
        Icon smallIcon = Icon.createWithResource(context, R.drawable.ic_launcher);
        // The builder targets the channel that was just (re)created above, so the post lands on a
        // channel that exists on API O and later.
        Notification.Builder builder = new Notification.Builder(context, "reminder_channel_id");
        builder.setContentTitle(title).setContentText(reason).setSmallIcon(smallIcon).setStyle(bigTextStyle).setVisibility(Notification.VISIBILITY_PRIVATE).setAutoCancel(true);
        // Without a caller intent, a tap opens HomeActivity in a new task. The PendingIntent is
        // immutable and uses request code 0.
        if (pending == null) {
            Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.setPackage("com.huawei.parentcontrol");
            builder.setContentIntent(PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentIntent(pending);
        }
        // It posts directly rather than through safeNotify, so the id and channel are not logged
        // here.
        if (notificationManager != null) {
            notificationManager.notify(notifyId, builder.build());
        }
        ParentControlLogger.i("NotificationFactory_parent", "showGuardianStatusRemindHigh -> show success, ");
    }

    /**
     * Used for bind info: an ongoing notification on the notify channel that the user cannot swipe
     * away, grouped under the group key set below.
     */
    private static Notification buildOngoingNotification(Context context, String title, String contentText) {
        Notification.Builder builder = createChannelBuilder(context);
        builder.setContentTitle(title);
        // A null contentText leaves the content text unset. The big-text style below still
        // receives it.
        if (contentText != null) {
            builder.setContentText(contentText);
        }
        builder.setSmallIcon(CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_student_notify_student)));
        // The big text repeats contentText so the full account list shows when the notification is
        // expanded.
        builder.setStyle(new Notification.BigTextStyle().bigText(contentText));
        builder.setOngoing(true);
        builder.setGroup("com.huawei.parentcontrol");
        hideVisibility(builder);
        return builder.build();
    }

    /**
     * The title is always the remote_guarding string. It is not ongoing and not auto-cancel, and a
     * tap does nothing unless pending is supplied.
     */
    private static Notification buildRemoteGuardingNotification(Context context, String contentText, PendingIntent pending) {
        Notification.Builder builder = createChannelBuilder(context);
        builder.setContentTitle(SafeResource.getString(context, R.string.remote_guarding));
        builder.setContentText(contentText);
        builder.setSmallIcon(CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_student_notify_student)));
        if (pending != null) {
            builder.setContentIntent(pending);
        }
        hideVisibility(builder);
        return builder.build();
    }

    /**
     * setContentText is never called. Any body text goes only into BigTextStyle.
     */
    private static Notification buildStatusNotification(Context context, String title, String contentText, PendingIntent pending) {
        Notification.Builder builder = createChannelBuilder(context);
        builder.setContentTitle(title);
        builder.setSmallIcon(CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_student_notify_student)));
        // An empty or null contentText leaves the notification with no style at all.
        if (!TextUtils.isEmpty(contentText)) {
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.bigText(contentText);
            builder.setStyle(style);
        }
        if (pending != null) {
            builder.setContentIntent(pending);
        }
        hideVisibility(builder);
        return builder.build();
    }

    /**
     * The type picks the target screen: 2 is AudioCareDetailActivity, 3 is HomeActivity, and any
     * other value, such as the 1 that callers pass, is AppManageActivity. The id becomes the
     * request code, so different ids keep different PendingIntents.
     */
    private static PendingIntent createTypedPendingIntent(Context context, int id, int type) {
        Intent activityIntent;
        if (type == 2) {
            activityIntent = new Intent(context, AudioCareDetailActivity.class);
            activityIntent.putExtra("from", "notification");
        } else if (type == 3) {
            activityIntent = new Intent(context, HomeActivity.class);
        } else {
            activityIntent = new Intent(context, AppManageActivity.class);
        }
        activityIntent.setPackage("com.huawei.parentcontrol");
        // An instance already in the task is reused instead of stacked again.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The parent home entry is launched first with FLAG_ACTIVITY_CLEAR_TASK. After
        // that, Back from the target page returns to the home screen, not to a stale task.
        Intent intent = new Intent("huawei.intent.action.ENTER_PARENT_HOMEACTIVITY");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage("com.huawei.parentcontrol");
        // An earlier PendingIntent with the same id is cancelled and replaced by this one.
        return PendingIntent.getActivities(context, id, new Intent[]{intent, activityIntent}, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Builds the same two-activity stack as createTypedPendingIntent, but the target class comes
     * from the caller. sendCheckAgreeNotification passes AgreeConfigActivity.
     */
    private static PendingIntent createHomeActivityPendingIntent(Context context, int id, Class clazz) {
        Intent activityIntent = new Intent(context, clazz);
        activityIntent.setPackage("com.huawei.parentcontrol");
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent intent = new Intent("huawei.intent.action.ENTER_PARENT_HOMEACTIVITY");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage("com.huawei.parentcontrol");
        return PendingIntent.getActivities(context, id, new Intent[]{intent, activityIntent}, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * An ongoing notification in its own group key, apart from the other group. Its tap target is
     * AppManageActivity.
     */
    private static Notification buildTotalTimeNotification(Context context, String title, String contentText) {
        Notification.Builder builder = createChannelBuilder(context);
        builder.setSmallIcon(CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_student_notify_student)));
        builder.setContentTitle(title);
        // Request code 110 matches the id, so reposting replaces the earlier intent instead of
        // adding one.
        PendingIntent pendingIntent = createTypedPendingIntent(context, TOTAL_TIME_NOTIFICATION_ID, 1);
        builder.setContentIntent(pendingIntent);
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(contentText);
        builder.setStyle(style);
        builder.setContentText(contentText);
        builder.setGroup("com.huawei.parentcontrol.permanent");
        builder.setOngoing(true);
        // Sent when the user dismisses the notification. It uses request code 0 and
        // FLAG_CANCEL_CURRENT, so each build replaces the earlier delete intent.
        builder.setDeleteIntent(createRemovedBroadcast(context, "total_time_notification_removed"));
        hideVisibility(builder);
        return builder.build();
    }

    private static PendingIntent createDelayServicePendingIntent(Context context, String action) {
        Intent serviceIntent = new Intent(context, DelayNotificationService.class);
        serviceIntent.setAction(action);
        // Always carries a fresh empty DelayRecordResultInfo. With FLAG_UPDATE_CURRENT,
        // the one PendingIntent under request code 440 is updated in place.
        serviceIntent.putExtra("delayInfo", new DelayRecordResultInfo());
        return PendingIntent.getService(context, DELAY_NOTIFICATION_ID_BEGIN + 10, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the delay dialog for packageName. Extras do not count toward PendingIntent identity,
     * so the id passed as request code keeps each app's intent separate.
     */
    private static PendingIntent createDelayDialogPendingIntent(Context context, int id, String packageName) {
        Intent activityIntent = new Intent(context, DelayTimeOutDialogActivity.class);
        activityIntent.setPackage("com.huawei.parentcontrol");
        activityIntent.putExtra("packageName", packageName);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT means a repost for the same id carries the newest packageName.
        return PendingIntent.getActivity(context, id, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The id decides the style. For example, id 110 on a child's phone is ongoing with big text
     * and no auto-cancel, while id 500 gets a ticker and auto-cancel but no big text.
     */
    private static Notification buildNotificationWithId(Context context, int notificationId, String title, String contentText) {
        Notification.Builder builder = createChannelBuilder(context);
        PendingIntent pendingIntent = createTypedPendingIntent(context, notificationId, 1);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        if (contentText != null) {
            builder.setContentText(contentText);
        }
        builder.setSmallIcon(CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_student_notify_student)));
        // Ids 110 and 140 share the big-text branch. Only 110 also changes its ongoing flag.
        if (notificationId == TOTAL_TIME_NOTIFICATION_ID || notificationId == BIND_REPLY_NOTIFICATION_ID_BEGIN) {
            if (notificationId == TOTAL_TIME_NOTIFICATION_ID) {
                // On other phones the total-time notice can be swiped away, because ongoing is
                // false.
                if (CommonUtils.isChildsPhone(context)) {
                    builder.setOngoing(true);
                } else {
                    builder.setOngoing(false);
                }
            }
            if (contentText != null) {
                Notification.BigTextStyle style = new Notification.BigTextStyle();
                style.setBigContentTitle(title);
                style.bigText(contentText);
                builder.setStyle(style);
            }
        } else {
            // Every other id gets a ticker line from the title and is removed on tap.
            builder.setTicker(title);
            builder.setAutoCancel(true);
        }
        hideVisibility(builder);
        return builder.build();
    }

    /**
     * cancelAll removes every notification this app has posted, including the ongoing ones.
     */
    public static void cancelAllNotifications(Context context) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "cancelAllNotifications -> context is null");
            return;
        }
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service instanceof NotificationManager) {
            ((NotificationManager) service).cancelAll();
        }
        ParentControlLogger.i("NotificationFactory_parent", "cancelAllNotification -> end!");
    }

    /**
     * Walks the app's active notifications and cancels each one separately, so that chosen ids can
     * stay.
     */
    public static void cancelAllParentControlNotifications(Context context) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "cancelAllParentControlNotifications -> context is null");
            return;
        }
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service instanceof NotificationManager) {
            NotificationManager notificationManager = (NotificationManager) service;
            StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification sNotification : statusBarNotifications) {
                int notificationId = sNotification.getId();
                // These three ids are left in place. Each other id is cancelled and logged.
                if (notificationId != 4001 && notificationId != 4004 && notificationId != 4043) {
                    notificationManager.cancel(notificationId);
                    ParentControlLogger.i("NotificationFactory_parent", "cancelAllParentControlNotifications -> notificationId = " + notificationId);
                }
            }
        }
    }

    /**
     * Cancels one id, then cancels id 100 as well when the count below finds nothing else. The
     * count is taken after the first cancel call.
     */
    public static void cancelNotification(Context context, int notifyId) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "cancelNotification -> context is null");
            return;
        }
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service instanceof NotificationManager) {
            NotificationManager notificationManager = (NotificationManager) service;
            notificationManager.cancel(notifyId);
            // If id 100 is the only notify-channel entry left, or none is left, id 100 is
            // cancelled too.
            if (getActiveNotificationCount(context) == 0) {
                notificationManager.cancel(100);
            }
            ParentControlLogger.i("NotificationFactory_parent", "cancelNotification:" + notifyId);
            // The stored record is removed only on this path, that is, only when the service
            // lookup gave a NotificationManager.
            NotificationInfoHelper.getInstance().deleteNotifyInfo(notifyId);
        }
    }

    /**
     * Counts the active notify-channel notifications other than id 100. Reminder-channel
     * notifications are not counted. For example, active 110 and 100 on the notify channel plus
     * 170 on the reminder channel give a count of 1.
     */
    private static int getActiveNotificationCount(Context context) {
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!(service instanceof NotificationManager)) {
            return 0;
        }
        NotificationManager manager = (NotificationManager) service;
        StatusBarNotification[] stausBarNotifications = manager.getActiveNotifications();
        if (stausBarNotifications == null) {
            ParentControlLogger.w("NotificationFactory_parent", "getActiveNotificationCount -> activeNotifications is null");
            return 0;
        }
        int count = 0;
        for (StatusBarNotification notification : stausBarNotifications) {
            // An entry is skipped if it is null, has no Notification, sits on another channel, or
            // has id 100. Every other entry adds one.
            if (!(notification == null || notification.getNotification() == null || !TextUtils.equals(notification.getNotification().getChannelId(), "notify_channel_id") || notification.getId() == 100)) {
                ParentControlLogger.i("NotificationFactory_parent", "currently displayed notify id:" + notification.getId());
                count++;
            }
        }
        return count;
    }

    /**
     * Every private build helper starts here, so their notifications all go to
     * "notify_channel_id".
     */
    private static Notification.Builder createChannelBuilder(Context context) {
        return new Notification.Builder(context, "notify_channel_id");
    }

    /**
     * The package set on the intent limits delivery to receivers in that package. Request code 0
     * with FLAG_CANCEL_CURRENT keeps one intent per action.
     */
    private static PendingIntent createRemovedBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage("com.huawei.systemserver");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Unlike createRemovedBroadcast, each id gets its own PendingIntent. The request code is the
     * id string's hash, so "7" gives 55, and a null id gives 0.
     */
    private static PendingIntent createRemovedBroadcastWithId(Context context, String action, String notifyId) {
        Intent intent = new Intent(action);
        intent.setPackage("com.huawei.systemserver");
        intent.putExtra("notifyId", notifyId);
        // The id also travels as the "notifyId" extra, because the hash alone does not give the id
        // back.
        return PendingIntent.getBroadcast(context, notifyId == null ? 0 : notifyId.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * contentText is passed as appName, so it becomes the body through the typed path under id
     * 120. A body equal to "audio" or "swing" would switch branches there.
     */
    public static void sendDefaultReminderNotification(Context context, String title, String contentText) {
        sendTypedReminderNotification(context, title, contentText, 120);
    }

    /**
     * A null text posts nothing. notifyId is the posted id, the request code of the tap intent,
     * and, as a string, the key of the delete broadcast.
     */
    public static void sendAppRestrictedNotification(Context context, String contentText, int notifyId) {
        if (context == null || contentText == null) {
            ParentControlLogger.w("NotificationFactory_parent", "makeAppRestrictedNotification -> context or contentText is null");
            return;
        }
        String notifyTitle = context.getResources().getString(R.string.title_app_use_notfy);
        // Posted on the notify channel, so it counts toward getActiveNotificationCount, unlike the
        // reminder-channel notices.
        safeNotify(context, notifyId, new Notification.Builder(context, "notify_channel_id").setSmallIcon(R.drawable.ic_student_notify_student).setContentTitle(notifyTitle).setStyle(new Notification.BigTextStyle().bigText(contentText).setBigContentTitle(notifyTitle)).setContentText(contentText).setContentIntent(createTypedPendingIntent(context, notifyId, 1)).setVisibility(Notification.VISIBILITY_SECRET).setAutoCancel(true).setDeleteIntent(createRemovedBroadcastWithId(context, "app_restriction_notification_removed", String.valueOf(notifyId))).build());
    }

    /**
     * A null context or a null list does nothing. An empty list removes the current bind info, and
     * a non-empty one replaces it.
     */
    public static void sendBindInfoNotification(Context context, ArrayList<AccountInfo> infos) {
        if (context == null || infos == null) {
            ParentControlLogger.w("NotificationFactory_parent", "makeBindInfoNotification -> context or infos is null");
            return;
        }
        String remoteGuardingName;
        // No accounts left, so the ongoing bind-info notification is cancelled instead of being
        // posted empty.
        if (infos.size() == 0) {
            cancelNotification(context, BIND_INFO_NOTIFICATION_ID);
            return;
        }
        // Duplicates are removed first so an account is not listed twice.
        List<AccountInfo> distinctInfos = CommonUtils.removeDuplicateAccounts(infos);
        StringBuilder sb = new StringBuilder(0);
        sb.append("");
        int size = distinctInfos.size();
        // The formatted accounts are joined with commas but no trailing one, so two accounts A and
        // B give "A,B".
        for (int i = 0; i < size; i++) {
            sb.append(StringUtils.makeBindingInfoString(distinctInfos.get(i)));
            if (i < size - 1) {
                sb.append(",");
            }
        }
        remoteGuardingName = context.getResources().getString(R.string.bind_notify_content_new3, sb.toString());
        Notification notification = buildOngoingNotification(context, context.getResources().getString(R.string.parent_control_parent), remoteGuardingName);
        // Any bind reply under 140 is cleared before the bind info is posted.
        cancelNotification(context, BIND_REPLY_NOTIFICATION_ID_BEGIN);
        safeNotify(context, BIND_INFO_NOTIFICATION_ID, notification);
    }

    public static void sendBindStatusNotification(Context context, String contentText, PendingIntent pending, int notifyId) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "makeBindMsgStateNotification -> context is null");
        } else {
            safeNotify(context, notifyId, buildRemoteGuardingNotification(context, contentText, pending));
        }
    }

    public static void sendBindStatusNotificationWithText(Context context, String title, String contentText, PendingIntent pending, int notifyId) {
        if (context == null) {
            ParentControlLogger.w("NotificationFactory_parent", "makeBindMsgStateNotification -> get null params");
        } else {
            safeNotify(context, notifyId, buildStatusNotification(context, title, contentText, pending));
        }
    }

    /**
     * Shows a request to agree to a received configuration. A tap or the check button opens
     * AgreeConfigActivity.
     */
    public static void sendCheckAgreeNotification(Context context, PushMessage msg) {
        if (context == null || msg == null) {
            ParentControlLogger.w("NotificationFactory_parent", "makeCheckAgreeNotification param is error");
            return;
        }
        String username = msg.getFromUsername();
        String nickname = msg.getFromNickName();
        if (username == null) {
            username = "";
        }
        // A missing or empty nickname shows the username alone. Otherwise the name reads as
        // nickname(username), for example "nick(user1)". A null username becomes "".
        String contentText = context.getString(R.string.send_config_content, (nickname == null || "".equals(nickname)) ? username : nickname + "(" + username + ")");
        // The child receive rule is set to true before anything is posted, even though the
        // notification itself is only a prompt.
        CommonUtils.setChildReceiveRule(context, true);
        // Any earlier agree prompt under 330 is cleared first.
        cancelNotification(context, CHECK_AGREE_NOTIFICATION_ID);
        String agreeTitle = context.getResources().getString(R.string.contract_strategy);
        Notification.Builder builder = new Notification.Builder(context, "reminder_channel_id").setSmallIcon(R.drawable.ic_student_notify_student).setContentTitle(agreeTitle).setStyle(new Notification.BigTextStyle().bigText(contentText.toString()).setBigContentTitle(agreeTitle)).setContentText(contentText).setContentIntent(createHomeActivityPendingIntent(context, CHECK_AGREE_NOTIFICATION_ID, AgreeConfigActivity.class)).setVisibility(Notification.VISIBILITY_SECRET).setGroup("com.huawei.parentcontrol").setAutoCancel(true);
        Intent intent = new Intent(context, AgreeConfigActivity.class);
        intent.putExtra("userId", msg.getFromUserId());
        intent.putExtra("userName", msg.getFromUsername());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its userId and
        // userName extras always come from the latest message. Only this action carries them, not
        // the content intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_student_notify_student)), context.getResources().getString(R.string.btn_check), pendingIntent);
        builder.addAction(actionBuilder.build());
        safeNotify(context, CHECK_AGREE_NOTIFICATION_ID, builder.build());
    }

    /**
     * Posts only when the package came from one of the two store packages checked below. Empty
     * inputs or any other source post nothing.
     */
    public static void sendInstallReplyNotification(Context context, String title, String packageName, boolean clickable) {
        if (context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.w("NotificationFactory_parent", "makeInstallReplyNotification param is error");
            return;
        }
        String installSource = RemoteInstallHelper.queryInstallSource(context, packageName);
        // The source is compared with equals on the returned string, so only an exact match of
        // either package passes.
        if (installSource.equals("com.huawei.appmarket") || installSource.equals("com.huawei.gamebox")) {
            String notifyTitle;
            // The title reflects whether parent remote guard is currently on.
            if (new ProviderSettingsHelper().getParentRemoteGuardStatus(context)) {
                notifyTitle = SafeResource.getString(context, R.string.remote_guarding);
            } else {
                notifyTitle = SafeResource.getString(context, R.string.parent_control_parent);
            }
            Intent intent = new Intent();
            intent.setAction("com.huawei.appmarket.intent.action.AppDetail");
            intent.putExtra("APP_PACKAGENAME", packageName);
            intent.setPackage(installSource);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means the latest call's package name
            // replaces the extra in the one shared intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context, "reminder_channel_id").setSmallIcon(R.drawable.ic_student_notify_student).setContentTitle(notifyTitle).setStyle(new Notification.BigTextStyle().bigText(title).setBigContentTitle(notifyTitle)).setContentText(title).setVisibility(Notification.VISIBILITY_SECRET).setGroup("com.huawei.parentcontrol").setAutoCancel(true);
            // When clickable is false the notification is posted without any tap action.
            if (clickable) {
                builder.setContentIntent(pendingIntent);
            }
            safeNotify(context, INSTALL_REPLY_NOTIFICATION_ID, builder.build());
            return;
        }
        ParentControlLogger.w("NotificationFactory_parent", "makeInstallReplyNotification -> installSource is error");
    }

    /**
     * Fixed id 110, so a new total-time notice replaces the ongoing one in place.
     */
    public static void sendTotalTimeNotification(Context context, String title, String contentText) {
        safeNotify(context, TOTAL_TIME_NOTIFICATION_ID, buildTotalTimeNotification(context, title, contentText));
    }

    /**
     * A null text posts nothing. A tap opens HomeActivity (type 3), and no big-text style is set.
     */
    public static void sendPrivacyUpdateNotification(Context context, String contentText, int notifyId) {
        if (context == null || contentText == null) {
            ParentControlLogger.w("NotificationFactory_parent", "makePrivacyUpdateNotification -> context or title or contentText is null");
            return;
        }
        String notifyTitle = context.getResources().getString(R.string.dialog_privacy_statement_change_title);
        // notifyId is both the posted id and the request code of the tap intent.
        safeNotify(context, notifyId, new Notification.Builder(context, "reminder_channel_id").setSmallIcon(R.drawable.ic_student_notify_student).setContentTitle(notifyTitle).setContentText(contentText).setContentIntent(createTypedPendingIntent(context, notifyId, 3)).setVisibility(Notification.VISIBILITY_SECRET).setGroup("com.huawei.parentcontrol").setAutoCancel(true).build());
    }

    /**
     * The caller's id is both the posted id and what buildNotificationWithId uses to pick the
     * style.
     */
    public static void sendNotificationWithId(Context context, int id, String title, String contentText) {
        safeNotify(context, id, buildNotificationWithId(context, id, title, contentText));
    }
}
