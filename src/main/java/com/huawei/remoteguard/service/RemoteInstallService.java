/*
 * Answers a remote app-install request. The agree and refuse actions become acknowledgement codes
 * 0 and 1, and replyInstall builds a message from the intent's app, package and requester extras
 * and pushes it to the requesting user. KillSelfLogic.beginCall is paired with endCall in the push
 * callback so that the outstanding send is bracketed.
 */
package com.huawei.remoteguard.service;

import android.app.IntentService;
import android.content.Intent;

import app.strategy.request.CommonPushClient;

import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo.SubjectMsg;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo.SubjectMsg.SubjectMsgData;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo.SubjectMsg.SubjectMsgData.AppInstall;
import com.huawei.parentcontrol.provider.KillSelfLogic;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

/**
 * 远程安装服务
 * <p>处理回复远程安装请求等信息</p>
 */
public class RemoteInstallService extends IntentService {
    private static final String TAG = "RemoteInstallService";

    public RemoteInstallService() {
        super(TAG);
    }

    private void replyInstall(int ack, Intent intent) {
        ParentControlLogger.logInfo(TAG, "replyInstall type: " + ack);
        // The user id read from install_request_user_id is also the push target for the reply.
        String parentUserId = SafeIntent.getStringExtra(intent, "install_request_user_id");
        SubjectMsg message = buildInstallMessage(
                SafeIntent.getStringExtra(intent, "install_request_app"),
                SafeIntent.getStringExtra(intent, "install_request_pkg"));

        message.setAck(ack);
        // beginCall is made before the asynchronous send and endCall only when the callback fires,
        // so each reply opens and closes one call.
        KillSelfLogic.getInstance().beginCall();
        CommonPushClient.getInstance().sendNewPushMessageWithCallback("4032",
                parentUserId, message, retCode -> {
                    ParentControlLogger.logInfo(TAG, "replyInstall retCode:" + retCode);
                    KillSelfLogic.getInstance().endCall();
                    return false;
                });
    }

    /**
     * The install data is serialized to a JSON string and stored as the message's data field, so
     * the payload is JSON nested inside the outer message.
     */
    private SubjectMsg buildInstallMessage(String appName, String packName) {
        SubjectMsg subjectMsg = new SubjectMsg();
        SubjectMsgData subjectMsgData = new SubjectMsgData();
        AppInstall install = new AppInstall();

        install.setPackageName(appName);
        install.setPackageId(packName);

        subjectMsgData.setAppInstall(install);
        subjectMsg.setData(GsonUtil.toJson(subjectMsgData));
        return subjectMsg;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            ParentControlLogger.logInfo(TAG, "intent is null. ");
            return;
        }
        String action = intent.getAction();
        ParentControlLogger.logInfo(TAG, "action is: " + action);

        // Actions other than agree and refuse are ignored without a reply.
        switch (action) {
            case "agree":
                replyInstall(0, intent);
                break;
            case "refuse":
                replyInstall(1, intent);
                break;
            default:
                break;
        }
    }

}
