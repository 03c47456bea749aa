/*
 * Turns push messages about a child's extra-time and install requests into system notifications
 * for the parent, and keeps the delay-record store and the refresh messages in step with them.
 * Each public entry point checks its arguments, reads the message's sender and subject parts (the
 * subject data is JSON parsed with GsonUtil), builds the text from string resources and posts it
 * through NotificationManager. The delay request and delay reply flows share buildDelayRecordInfo,
 * which fills a DelayRecordResultInfo either from the sender of a new request or from the ack of a
 * reply. Every builder comes from createChannelBuilder, whose static flag limits channel setup to
 * once per process on Android O and later.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import app.strategy.request.AppDelayRequestClient;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;
import com.huawei.parentcontrol.data.remoteguard.data.AppDelayRecordInfoTable;
import com.huawei.parentcontrol.data.remoteguard.data.DelayRecordResultInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.AppDelayRecordDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ReplyType;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.intent.SafeParse;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.PushReportUtils;
import com.huawei.remoteguard.service.DelayNotificationService;
import com.huawei.remoteguard.ui.activity.InstallReplyActivity;
import com.huawei.remoteguard.ui.activity.ParentDelayDialogActivity;

import java.util.List;

/**
 * 通知工具类
 *
 */
public class DelayNotifier {
    /**
     * Log tag passed to every ParentControlLogger call in this class.
     */
    private static final String TAG = "a";

    /**
     * Set once the high-importance channel exists; being static, it makes the delete-and-create
     * sequence in createChannelBuilder run at most once per process, and it stays false on
     * versions below O.
     */
    private static boolean channelReady = false;

    /**
     * High-importance channel that builders from createChannelBuilder post to; its user-visible
     * name is the remote_guarding string.
     */
    private static NotificationChannel createNotificationChannel(Context context) {
        return new NotificationChannel("high_level_channel",
                SafeResource.getString(context,
                        R.string.remote_guarding), NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * 构建通用的Notification
     *
     * @param context 上下文
     * @param title 通知标题
     * @param description 通知内容
     * @param icon 通知小图标
     * @param isRequest : 是不是请求
     * @return 构建的通知对象
     */
    private static Notification.Builder buildNotification(Context context, String title,
        String description, Icon icon, boolean isRequest) {
        // O以上版本设置channel
        Notification.Builder builder = createChannelBuilder(context);
        builder.setContentTitle(title);
        // A null description leaves the collapsed text unset instead of passing null to the
        // builder.
        if (description != null) {
            builder.setContentText(description);
        }
        builder.setSmallIcon(icon);
        // The expanded style shows the full description; bigText receives the description even
        // when it is null, unlike setContentText above.
        Notification.BigTextStyle textStyle = new Notification.BigTextStyle();
        textStyle.bigText(description);
        builder.setStyle(textStyle);
        // Every caller in this class passes true, so all three notification kinds get the request
        // treatment.
        if (isRequest) {
            setRequestNoteBuilder(title, builder);
        }
        // 点击后自动取消通知
        builder.setAutoCancel(true);
        return builder;
    }

    /*
    * 请求类通知：最高优先级、提示文字和振动
    * */
    private static void setRequestNoteBuilder(String title, Notification.Builder builder) {
        // Priority, ticker and default vibration drive the alert on versions before O; from O on,
        // the channel's IMPORTANCE_HIGH decides how intrusive it is.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setTicker(title);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
    }

    /**
     * Wraps a start of DelayNotificationService that carries the record under the delayInfo extra;
     * the action string separates agree from refuse.
     */
    private static PendingIntent createServiceIntent(Context context,String intentAction,DelayRecordResultInfo info) {
        Intent intent = new Intent(context, DelayNotificationService.class);
        intent.setAction(intentAction);
        intent.putExtra("delayInfo", info);
        // Request code 0 is shared, but Intent equality includes the action, so the agree and
        // refuse intents stay separate PendingIntents; FLAG_UPDATE_CURRENT replaces the delayInfo
        // extra of an existing one with the newest record.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With isSave true (a parent's reply), the student comes from the subject's target user id,
     * the nickname from the local family-member table and the reply result from the ack. With
     * isSave false (a child's new request), device, student and nickname come from the sender and
     * the result is NO_REPLY. On a missing sender, subject or delay payload it logs and returns
     * the still-empty record, so callers always get a non-null object.
     */
    private static DelayRecordResultInfo buildDelayRecordInfo(DeliverPushMessageDataInfo message,boolean isSave) {
        DelayRecordResultInfo delayInfo = new DelayRecordResultInfo();
        DeliverPushMessageDataInfo.FromOrToMessage fromMsg = message.getFromMessage();
        DeliverPushMessageDataInfo.SubjectMsg subjectMsg = message.getSubjectMsg();
        if (fromMsg == null || subjectMsg == null) {
            ParentControlLogger.logWarn(TAG, "buildDelayRecordInfo fromMessage or subjectMsg is null");
            return delayInfo;
        }
        DeliverPushMessageDataInfo.SubjectMsg.SubjectDelayUseMsgData delayUseMsgData = GsonUtil.gsonToBean(subjectMsg.getData(),
                DeliverPushMessageDataInfo.SubjectMsg.SubjectDelayUseMsgData.class);


        if (delayUseMsgData == null || delayUseMsgData.getAppUsedDelay() == null) {
            ParentControlLogger.logWarn(TAG, "buildDelayRecordInfo -> delayUseMsgData is null.");
            return delayInfo;
        }
        // A missing or unparsable apply time becomes 0 instead of throwing.
        delayInfo.setRequestTime(SafeParse.parseLong(delayUseMsgData.getAppUsedDelay().getApplyTime(), 0L));
        if (isSave) {
            String userId = delayUseMsgData.getAppUsedDelay().getTargetUserId();
            delayInfo.setStudentId(userId);
            delayInfo.setNickName(ParentFamilyMemberDbHelper.getInstance().queryNickNameByUserId(userId));
            delayInfo.setReplyResult(subjectMsg.getAck());
        } else {
            delayInfo.setDeviceId(fromMsg.getDeviceId());
            delayInfo.setStudentId(fromMsg.getUserId());
            delayInfo.setNickName(fromMsg.getNickName());
            delayInfo.setReplyResult(ReplyType.NO_REPLY.getCode());
        }
        String pkgName = delayUseMsgData.getAppUsedDelay().getApplyId();
        delayInfo.setPkgName(pkgName);
        delayInfo.setAppName(delayUseMsgData.getAppUsedDelay().getAppName());
        // The subject's req value is the requested delay code that the text builders compare with
        // ReplyType codes.
        delayInfo.setDelayTimeFlag(subjectMsg.getReq());
        // 补全应用信息
        delayInfo.resolveAppInfoForChild(GlobalContextHelper.getAppContext(), pkgName);
        return delayInfo;
    }

    /**
     * Activity intent for picking another delay time; it targets a different component from the
     * service intents, so sharing request code 0 does not merge them.
     */
    private static PendingIntent createDialogIntent(Context context,DelayRecordResultInfo info ) {
        Intent dialogIntent = new Intent(context, ParentDelayDialogActivity.class);
        dialogIntent.putExtra("delayInfo", info);
        return PendingIntent.getActivity(context, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Adds approve, refuse and choose-other-time buttons, each carrying the same record, and posts
     * under id 1001, the id that makeDelayReplyNotification later cancels. Posting again with the
     * same id replaces the earlier request notification, so only the latest request stays visible.
     */
    private static void showDelayActions(Context context,DelayRecordResultInfo info,Notification.Builder builder) {


        //同意
        PendingIntent agreeIntent = createServiceIntent(context,"delay_agree_notification",info);
        builder.setContentIntent(agreeIntent);
        Notification.Action.Builder agreeBuilder = new Notification.Action.Builder(CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_student_notify_student)),
                context.getResources().getString(R.string.approve), agreeIntent);

        //拒绝
        PendingIntent refusedIntent = createServiceIntent(context,"delay_refuse_notification",info);
        builder.setContentIntent(refusedIntent);
        Notification.Action.Builder refusedBuilder = new Notification.Action.Builder(CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_student_notify_student)),
                context.getResources().getString(R.string.btn_refuse), refusedIntent);

        //其它
        PendingIntent dialogIntent = createDialogIntent(context,info);
        // setContentIntent keeps only its last value, so tapping the notification body opens the
        // dialog rather than approving or refusing.
        builder.setContentIntent(dialogIntent);
        Notification.Action.Builder dialogBuilder = new Notification.Action.Builder(CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_student_notify_student)),
                context.getResources().getString(R.string.select_other_time), dialogIntent);

        builder.addAction(agreeBuilder.build())
                .addAction(refusedBuilder.build())
                .addAction(dialogBuilder.build());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(1001, builder.build());
        }
    }


    /**
     * Builds the text telling this parent what another parent answered; delayMinutes is a
     * ReplyType code, not a count of minutes. DELAY_FIFTEEN_MIN formats remind_later with 15,
     * DELAY_ONE_HOUR uses the simple_hour_2 plural for quantity 1, and DELAY_NO_LIMIT uses a
     * template without a duration. Any other code is logged and yields an empty string.
     */
    private static String buildOtherParentReply(String parentName,String studentName,String appName,int delayMinutes) {
        String reply = "";
        if (delayMinutes == ReplyType.DELAY_FIFTEEN_MIN.getCode()) {
            String delayStr = SafeResource.getString(GlobalContextHelper.getAppContext(), R.string.remind_later,
                    15);
            reply = SafeResource.getString(GlobalContextHelper.getAppContext(),
                    R.string.other_parent_reply,
                    parentName,
                    studentName,appName, delayStr);
        } else if (delayMinutes == ReplyType.DELAY_ONE_HOUR.getCode()) {
            String delayStr = SafeResource.getQuantityString(GlobalContextHelper.getAppContext(), R.plurals.simple_hour_2, 1, 1);
            reply = SafeResource.getString(GlobalContextHelper.getAppContext(),
                    R.string.other_parent_reply,
                    parentName,
                    studentName,appName, delayStr);
        } else if (delayMinutes == ReplyType.DELAY_NO_LIMIT.getCode()) {
            reply = SafeResource.getString(GlobalContextHelper.getAppContext(),
                    R.string.other_parent_reply_no_limit,
                    parentName,
                    studentName,appName);
        } else {
            ParentControlLogger.logWarn(TAG,"reply other parent code is "+delayMinutes);
        }
        return reply;
    }
    /**
     * 构建打开安装申请回复界面的PendingIntent
     */
    private static PendingIntent createInstallReplyIntent(Context context, String notifyParams, String userId, String pkgId, String pkgName) {
        Intent intent = new Intent(context, InstallReplyActivity.class);
        intent.putExtra("install_request_user", notifyParams);
        intent.putExtra("install_request_user_id", userId);
        intent.putExtra("install_request_pkg", pkgId);
        intent.putExtra("install_request_app", pkgName);
        return PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 创建通知的channel
     *
     * @return 通知对象builder
     */
    private static Notification.Builder createChannelBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!channelReady) {
                if (context.getSystemService(Context.NOTIFICATION_SERVICE) instanceof NotificationManager) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Removes the older channel and group before creating the high-importance
                    // channel. If the system service is not a NotificationManager, the flag stays
                    // false and the next call tries again.
                    manager.deleteNotificationChannel("com.huawei.parentcontrol");
                    manager.deleteNotificationChannelGroup("com.huawei.parentcontrol");
                    manager.createNotificationChannel(createNotificationChannel(context));
                    channelReady = true;
                }
            }
            // setChannelId replaces the channel id given to the constructor, so notifications land
            // in the high-importance channel created above.
            return new Notification.Builder(context, "com.huawei.parentcontrol").setChannelId
                    ("high_level_channel");
        } else {
            return new Notification.Builder(context);
        }
    }


    /**
     * Handles another parent's reply to a delay request. It builds the record in reply mode, posts
     * the outcome text under id 1002, removes the pending request notification 1001, stores the
     * reply and refreshes the unread flag and activity views.
     */
    public static void makeDelayReplyNotification(Context context,DeliverPushMessageDataInfo pushMessageData) {
        if (context == null || pushMessageData == null) {
            ParentControlLogger.logWarn(TAG, "makeDelayReplyNotification param is error");
            return;
        }

        // Runs before the sender/subject check below; buildDelayRecordInfo handles those nulls
        // itself, and this method then returns without notifying.
        AppDelayRecordInfoTable info = buildDelayRecordInfo(pushMessageData,true);
        DeliverPushMessageDataInfo.FromOrToMessage message = pushMessageData.getFromMessage();
        DeliverPushMessageDataInfo.SubjectMsg subjectMsg = pushMessageData.getSubjectMsg();
        if (message == null || subjectMsg == null) {
            ParentControlLogger.logWarn(TAG, "makeDelayReplyNotification fromMessage or subjectMsg is null");
            return;
        }

        String nickName = message.getNickName();
        int delayMinutes = info.getDelayTimeFlag();

        int replyType = info.getReplyResult();
        String reply = "";
        // For a rejection, the text reuses the originally requested delay code. Otherwise the ack
        // itself is passed as the delay code: an ack equal to DELAY_ONE_HOUR yields the one-hour
        // text, and an ack matching none of the three delay codes yields an empty description.
        if (info.getReplyResult() == ReplyType.REJECT_DELAY.getCode()) {
            //拒绝的，使用之前的申请结果
            reply = buildOtherParentReply(nickName,info.getNickName(),info.getAppName(),delayMinutes);
        } else {
            reply = buildOtherParentReply(nickName,info.getNickName(),info.getAppName(),replyType);
        }


        Notification.Builder builder = buildNotification(context, context.getResources().getString(R.string.delay_request),
                reply, CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_launcher)), true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(1002, builder.build());
        }

        //取消延时申请的通知
        NotificationFactory.cancelNotification(GlobalContextHelper.getAppContext(), 1001);
        // 更新
        AppDelayRecordDbHelper.getInstance().updateAppDelayStatus(info);
        // The unread flag stays on while any record still has no reply; an empty list turns it
        // off.
        List<AppDelayRecordInfoTable> list = AppDelayRecordDbHelper.getInstance().
            queryNoReplyDelayRecord();
        boolean isShowUnreadFlag = list.size() > 0;
        AppDelayRequestClient.getInstance().sendRefreshDelayMessage(isShowUnreadFlag);
        AppDelayRequestClient.getInstance().sendRefreshActivityMessage();

    }

    /**
     * 提示家长有延时使用申请
     *
     * @param context Context
     */
    public static void makeDelayRequestNotification(Context context, DeliverPushMessageDataInfo pushMessageData) {
        if (context == null || pushMessageData == null) {
            ParentControlLogger.logWarn(TAG, "makeDelayRequestNotification param is error");
            return;
        }

        // Request mode: the device, user and nickname come from the sender, and the result starts
        // as NO_REPLY.
        DelayRecordResultInfo delayInfo = buildDelayRecordInfo(pushMessageData,false);

        String appName = delayInfo.getAppName();
        String description = "";
        ParentControlLogger.logInfo(TAG,"makeDelayRequestNotification info = "+delayInfo.toString());
        // Any flag other than the fifteen-minute and one-hour codes, including DELAY_NO_LIMIT,
        // falls through to the no-limit wording.
        if (delayInfo.getDelayTimeFlag() == ReplyType.DELAY_FIFTEEN_MIN.getCode()) {
            String delayStr = SafeResource.getString(GlobalContextHelper.getAppContext(), R.string.remind_later,
                    15);
            description = SafeResource.getString(GlobalContextHelper.getAppContext(),
                    R.string.child_delay_request,
                    delayInfo.getNickName(),
                    appName,delayStr);
        } else if (delayInfo.getDelayTimeFlag() == ReplyType.DELAY_ONE_HOUR.getCode()) {
            // Uses the hour plural here, while the reply text for one hour uses simple_hour_2.
            String delayStr = SafeResource.getQuantityString(GlobalContextHelper.getAppContext(), R.plurals.hour, 1, 1);

            description = SafeResource.getString(GlobalContextHelper.getAppContext(),
                    R.string.child_delay_request,
                    delayInfo.getNickName(),
                    appName,
                    delayStr);
        } else {
            description = SafeResource.getString(GlobalContextHelper.getAppContext(),
                    R.string.child_delay_request_no_limit,
                    delayInfo.getNickName(),
                    appName);
        }

        // The record is reported and stored as unreplied before the notification is posted, so the
        // views refreshed by the next calls already include it.
        PushReportUtils.reportParentGetDelayRequest(delayInfo);
        AppDelayRecordDbHelper.getInstance().updateAppDelayStatus(delayInfo);
        // 只要申请，就要展示未读
        boolean isShowUnreadFlag = true;
        //通知界面收到孩子的新申请，刷新未读标记
        AppDelayRequestClient.getInstance().sendRefreshDelayMessage(isShowUnreadFlag);
        AppDelayRequestClient.getInstance().sendRefreshActivityMessage();
        Notification.Builder builder = buildNotification(context, context.getResources().getString(R.string.delay_request),
            description, CommonUtils.iconFromDrawable(context.getResources().getDrawable(R.drawable.ic_launcher)), true );
        //显示多按钮
        showDelayActions(context,delayInfo,builder);
    }

    /**
     * 提示家长有安装请求
     *
     * @param context Context
     */
    public static void makeInstallRequestNotification(Context context, DeliverPushMessageDataInfo pushMessageData) {
        if (context == null || pushMessageData == null) {
            ParentControlLogger.logWarn(TAG, "makeInstallRequestNotification param is error");
            return;
        }
        DeliverPushMessageDataInfo.FromOrToMessage message = pushMessageData.getFromMessage();
        DeliverPushMessageDataInfo.SubjectMsg subjectMsg = pushMessageData.getSubjectMsg();
        if (message == null || subjectMsg == null) {
            ParentControlLogger.logWarn(TAG, "startInstallReplyActivity fromMessage or subjectMsg is null");
            return;
        }
        String subjectMessageData = subjectMsg.getData();
        // The install payload is JSON inside the subject data; missing data or a missing
        // app-install part ends the call without a notification.
        DeliverPushMessageDataInfo.SubjectMsg.SubjectMsgData subjectMsgData = GsonUtil.gsonToBean(subjectMessageData, DeliverPushMessageDataInfo.SubjectMsg.SubjectMsgData.class);
        if (subjectMsgData == null || subjectMsgData.getAppInstall() == null) {
            ParentControlLogger.logWarn(TAG, "makeInstallRequestNotification -> subjectMsgData is null.");
            return;
        }

        String pkgId = subjectMsgData.getAppInstall().getPackageId();
        String pkgName = subjectMsgData.getAppInstall().getPackageName();

        String userId = message.getUserId();
        String srcName = message.getNickName();
        String userName = message.getUserName();
        String displayName = StringUtils.makeDisplayName(srcName, userName);

        // All four values must be non-empty; otherwise only a warning is logged and nothing is
        // shown.
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(pkgId)
                && !TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(userId)) {
            String description = context.getResources().getString(R.string.notify_install_request, displayName, pkgName);
            Notification.Builder builder = buildNotification(context, SafeResource.getString(context,
                R.string.remote_guarding), description,
                CommonUtils.iconFromDrawable(SafeResource.getDrawable(context,
                R.drawable.ic_launcher)), true);
            builder.setContentIntent(createInstallReplyIntent(context, displayName, userId, pkgId, pkgName));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Id 1000 is separate from the delay ids, so an install request neither replaces
                // nor is cancelled along with the delay notifications.
                notificationManager.notify(1000, builder.build());
            }
        } else {
            ParentControlLogger.logWarn(TAG, "makeInstallRequestNotification -> null pkgName or user");
        }
    }

}
