package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 消息封装类
 *
 */
public final class ControlLogicUtils {
    /**
     * 延时发送检查前台Activity的消息
     */
    public static void sendCheckTopActivityMsg(Handler handler) {
        if (handler == null) {
            Logger.e("ControlLogicUtils", "sendCheckTopActivityMsg ->> get null parameter.");
            return;
        }

        // Removing the pending message first means repeated calls within 60 ms collapse into a
        // single check, run 60 ms after the last call.
        handler.removeMessages(100003);
        handler.sendMessageDelayed(handler.obtainMessage(100003),
                60L);
    }

    /**
     * 构造状态变化通知消息
     */
    public static void sendStatusChangeMsg(Handler handler, int operation, int reason) {
        // The status change goes out as message 1000. Operation and reason travel in the Bundle
        // under "status_update_key" and "status_update_reason_key".
        sendStatusMsg(handler, 1000,
                ControlLogicUtils.packageExtraData(operation, reason));
    }

    /**
     * 由handler发送消息
     */
    private static void sendStatusMsg(Handler handler, int what, Bundle extras) {
        if (handler == null) {
            Logger.e("ControlLogicUtils", "sendStatusMsg ->> get invalid parameter. Message : "
                    + what + " not sent.");
            return;
        }

        // A pending message with the same what is dropped, so only the latest operation and reason
        // are delivered.
        handler.removeMessages(what);
        Message msg = handler.obtainMessage(what);
        msg.setData(extras);
        handler.sendMessage(msg);
    }

    /**
     * 将常规状态变化消息对应的状态码传至handler
     */
    private static Bundle packageExtraData(int operation, int reason) {
        Bundle extraData = new Bundle();
        extraData.putInt("status_update_key", operation);
        extraData.putInt("status_update_reason_key", reason);
        return extraData;
    }

    /**
     * 发送广播禁用屏幕锁定
     */
    public static void disableScreenLock(Context context) {
        if(context == null) {
            Logger.d("ControlLogicUtils", "begin disableScreenLock but context is null");
            return;
        }
        Logger.d("ControlLogicUtils", "begin disableScreenLock");
        Intent intent = new Intent();
        intent.setAction("com.huawei.parentcontrol.DISABLE_SCREEN_LOCK");
        // The action string is also passed as the receiver permission, so only receivers holding
        // that permission get the broadcast.
        context.sendBroadcast(intent, "com.huawei.parentcontrol.DISABLE_SCREEN_LOCK");
    }
}
