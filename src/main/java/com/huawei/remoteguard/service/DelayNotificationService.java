/*
 * Handles the actions sent from delay-request notifications and dialogs, each needing a
 * DelayRecordResultInfo in the delayInfo extra. For the agree, refuse and dialog-reply actions it
 * closes the delay notification and hands the reply to AppDelayRequestClient on a pool thread,
 * setting the reply result first for agree and refuse. As an IntentService it handles one intent
 * at a time on a worker thread, and it first arms the shared KillSelfLogic check with a
 * main-thread handler.
 */
package com.huawei.remoteguard.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.strategy.request.AppDelayRequestClient;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.DelayRecordResultInfo;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.provider.KillSelfLogic;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.enums.ReplyType;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

/**
 * notification处理类
 */
public class DelayNotificationService extends IntentService {
    private static final String TAG = "DelayNotificationService";

    public DelayNotificationService() {
        super(TAG);
    }

    /**
     * 关闭延时应用通知栏消息
     */
    private void cancelDelayNotification() {
        Context cxt = GlobalContextHelper.getAppContext();
        // Closes the notification with id 1001; the notification with id 440 is closed only by the
        // cancel action.
        NotificationFactory.cancelNotification(cxt, 1001);
    }

    /**
     * 回复家长端
     *
     * @param remoteInfo 延时请求信息
     */
    private void reportDelayReply(final DelayRecordResultInfo remoteInfo) {
        // The reply runs on the thread pool, so onHandleIntent returns without waiting for it to
        // finish.
        MyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                ParentControlLogger.logInfo(TAG, "reply pkgName = " + remoteInfo.getAppName()
                        + " replyResult = " + remoteInfo.getReplyResult());
                AppDelayRequestClient.getInstance().replyChildRequest(remoteInfo);
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            ParentControlLogger.logInfo(TAG, "intent is null. ");
            return;
        }
        String action;
        Context cxt = GlobalContextHelper.getAppContext();
        // onHandleIntent runs on a worker thread, so the handler has to name the main looper
        // explicitly; a plain new Handler() here would not be tied to the main thread.
        KillSelfLogic.getInstance().setHandler(new Handler(Looper.getMainLooper()));
        KillSelfLogic.getInstance().startKillSelfCheck(cxt);
        KillSelfLogic.getInstance().touch();
        action = intent.getAction();
        DelayRecordResultInfo delayResultInfo = (DelayRecordResultInfo) SafeIntent
                .getExtra(intent, "delayInfo");
        // The extra is required for every action, including the cancel action that never uses it;
        // without it nothing is cancelled or replied.
        if (delayResultInfo == null) {
            ParentControlLogger.logWarn(TAG, "onHandleIntent -> delayResultInfo is null");
            return;
        }
        ParentControlLogger.logInfo(TAG, "onHandleIntent -> action" + action);
        switch (action) {
            case "delay_agree_notification":
                ParentControlLogger.logInfo(TAG, "onReceive -> delay agree action, delay flag ="
                        + delayResultInfo.getDelayTimeFlag());
                // Agreeing copies the request's delay time flag into the reply result, so the
                // value sent back is that flag.
                delayResultInfo.setReplyResult(delayResultInfo.getDelayTimeFlag());
                cancelDelayNotification();
                reportDelayReply(delayResultInfo);
                break;
            case "delay_refuse_notification":
                // 拒绝延长使用时间
                ParentControlLogger.logInfo(TAG, "onReceive -> delay refuse action");
                delayResultInfo.setReplyResult(ReplyType.REJECT_DELAY.getValue());
                cancelDelayNotification();
                reportDelayReply(delayResultInfo);
                break;
            case "delay_cancle_notification":
                // 延长时间提醒事项关闭
                ParentControlLogger.logInfo(TAG, "onReceive -> cancle notify action");
                // Only closes notification 440; no reply is sent.
                NotificationFactory.cancelNotification(cxt, 440);
                break;
            case "dialog_reply_message":
                ParentControlLogger.logInfo(TAG, "onReceive -> dialog reply message action");
                // Sends the reply result already held in the extra without changing it.
                cancelDelayNotification();
                reportDelayReply(delayResultInfo);
                break;
            default:
                ParentControlLogger.logWarn(TAG, "onReceive -> received unknown action");
                break;
        }
    }
}
