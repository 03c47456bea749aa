package com.huawei.parentcontrol.logic.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.parentcontrol.callback.Task;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.ContentAccessRestriction;
import com.huawei.parentcontrol.data.ContractMessage;
import com.huawei.parentcontrol.data.PushMessage;
import com.huawei.parentcontrol.data.helper.ContractDbHelper;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.service.FamilyRemoteGuardStatusService;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.ui.activity.InviteBindingDialogActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.enums.ActionCodeMapper;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.manager.ReportManager;
import com.huawei.parentcontrol.utils.report.PushReportUtils;
import com.huawei.remoteguard.service.RemotePushIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push message from the cloud, routed by its command: parent codes (30xx) to
 * RemotePushIntentService, remote-guard child codes (40xx) to MainService under the action
 * ActionCodeMapper names, and location-share codes (10xx) to their own handlers.
 */
public class PushMessageEventAction implements Task {
    private static final String TAG = "PushMessageEventAction";

    private final Context context;

    private final String rawMessage;

    public PushMessageEventAction(Context context, Intent intent) {
        this.context = context;
        this.rawMessage = SafeIntent.getStringExtra(intent, "push_msg");
    }

    @Override
    public void execute() {
        String command;
        try {
            command = new JSONObject(TextUtils.isEmpty(rawMessage) ? "{}" : rawMessage).optString(PushMessage.COMMAND);
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "execute -> message is not json");
            return;
        }
        ParentControlLogger.logInfo(TAG, "execute -> command " + command);
        String action = ActionCodeMapper.toAction(command);
        if (command.startsWith("30") && action != null) {
            routeToParent(command, action);
            return;
        }
        boolean isGuardPush = command.startsWith("40");
        PushMessage message = new PushMessage(rawMessage, isGuardPush ? null : myUserId());
        if (!(isGuardPush && action != null) && !message.isValid(message)) {
            ParentControlLogger.logWarn(TAG, "execute -> message dropped");
            return;
        }
        PushReportUtils.reportBindOrUnbind(command, rawMessage);
        if (isGuardPush && action != null) {
            Intent intent = new Intent(context, MainService.class);
            intent.setAction(action);
            intent.putExtra("PushMessage_CMD", command);
            intent.putExtra("PushMessage", rawMessage);
            intent.putExtra("PhoneEnvironmentInfo",
                    GsonUtil.toJson(RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo()));
            SafeContext.startServiceSafely(context, intent, TAG);
            return;
        }
        routeLegacy(command, message);
    }

    private String myUserId() {
        AccountInfo account = LocationRequestClient.getInstance(LocationLoginClient.getInstance(context))
                .getAccountInfo();
        return account == null ? null : account.getUserId();
    }

    private void routeToParent(String command, String action) {
        if ("3004".equals(command)) {
            GrowthControllerLogic.checkGrowth();
            return;
        }
        if ("3043".equals(command) || "3046".equals(command)) {
            startService(new Intent(context, FamilyRemoteGuardStatusService.class)
                    .setAction("action.update.remote.status.from.server"));
            return;
        }
        Intent intent = new Intent(context, RemotePushIntentService.class);
        intent.setAction(action);
        switch (command) {
            case "3047":
                intent.putExtra("remote_delay_request_data", rawMessage);
                break;
            case "3031":
                intent.putExtra("remote_install_request_data", rawMessage);
                break;
            case "3008":
                intent.putExtra("location_push_message_data", rawMessage);
                break;
            case "3049":
                intent.putExtra("remote_delay_reply_data", rawMessage);
                break;
            case "3012":
                intent.putExtra("studentId", senderOf(rawMessage));
                break;
            default:
                break;
        }
        startService(intent);
    }

    private void routeLegacy(String command, PushMessage message) {
        if (PushMessage.CMD_REQ_BIND_ACCOUNT.equals(command)) {
            showBindInvitation(context, message);
        } else if (PushMessage.CMD_RSP_UNBIND_ACCOUNT.equals(command)
                || PushMessage.CMD_UNBIND_ACCOUNT_NOTIFY.equals(command)) {
            startService(new Intent(context, MainService.class)
                    .setAction("service.MainService.action_request_members"));
        } else if (message.isLocationReqCmd(command)) {
            startService(new Intent(context, MainService.class).setAction("action.req.location.child")
                    .putExtra("PushMessage", rawMessage).putExtra("legacy", true));
        } else if (message.isNeedReportStatistics(command)) {
            startService(ReportManager.buildPushReportIntent(context));
        } else if (message.isNeedReportAppList(command)) {
            startService(ReportManager.buildAppReportIntent(context));
        } else if (message.isStrategyCmd(command)) {
            startService(ReportManager.buildInitQueryIntent(context));
        } else if (message.isRequestAgreeConfig(command) || message.isRequestContractConfig(command)) {
            if (message.isRequestContractConfig(command)) {
                ContractDbHelper.getInstance().saveContractCache(new ContractMessage(rawMessage));
            }
            NotificationFactory.sendCheckAgreeNotification(context, message);
        } else if (message.isPushMsgInstallCmd(command)) {
            new ContentAccessRestriction().startRemoteRequest(context, message);
        } else {
            ParentControlLogger.logWarn(TAG, "routeLegacy -> nothing to do for " + command);
        }
    }

    private void startService(Intent intent) {
        if (intent != null) {
            SafeContext.startServiceSafely(context, intent, TAG);
        }
    }

    /**
     * The sender of a push: the top-level fromUserId, or the user of fromMessage for cloud pushes.
     */
    public static String senderOf(String raw) {
        String sender = new PushMessage(raw, null).getFromUserId();
        if (!TextUtils.isEmpty(sender)) {
            return sender;
        }
        DeliverPushMessageDataInfo info = GsonUtil.gsonToBean(raw, DeliverPushMessageDataInfo.class);
        return (info == null || info.getFromMessage() == null) ? "" : info.getFromMessage().getUserId();
    }

    /**
     * Opens the invitation dialog for a member's bind request.
     */
    public static void showBindInvitation(Context context, PushMessage message) {
        Intent intent = new Intent(context, InviteBindingDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromUserId", message.getFromUserId());
        intent.putExtra("fromUserName", message.getFromUsername());
        intent.putExtra("fromUserNickName", message.getFromNickName());
        intent.putExtra("toUserId", message.getToUserId());
        intent.putExtra("fromPortrait", message.getFromPortrait());
        SafeContext.startActivitySafely(context, intent, TAG);
    }
}
