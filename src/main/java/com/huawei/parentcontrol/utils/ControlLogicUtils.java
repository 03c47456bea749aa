/*
 * Sends messages to a control Handler, broadcasts parent-control state and screen-lock requests,
 * and starts the control service. The Handler helpers remove pending messages of the same code
 * before sending, so only the newest one stays queued. The broadcasts and the service start return
 * early when given a null context.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;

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

        // Removing the pending message before sending debounces the check. For example, calls at 0
        // ms and at 40 ms leave one message, delivered at 100 ms.
        handler.removeMessages(100003);
        handler.sendMessageDelayed(handler.obtainMessage(100003),
                60L);
    }

    /**
     * 构造状态变化通知消息
     */
    public static void sendStatusChangeMsg(Handler handler, int operation, int reason) {
        // Status changes are sent under message code 1000, and the operation and reason travel in
        // the message Bundle.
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

        // A queued status message that has not yet been handled is dropped together with its
        // extras, so only the latest operation and reason arrive.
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
        // The handler reads the values back with these two keys, so the names must match on the
        // receiving side.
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
        // Only receivers holding the permission named here get this broadcast.
        context.sendBroadcast(intent, "com.huawei.parentcontrol.DISABLE_SCREEN_LOCK");
    }

    /**
     * Control counts as active in student mode on a device bound to a parent.
     */
    public static boolean isParentControlActive(Context context) {
        // Both conditions must hold: a student-mode device with no binding, or a bound device
        // outside student mode, counts as inactive.
        return CommonUtils.isStudentMode(context) && BindInfosProviderHelper.hasBindingInfos(context);
    }

    /**
     * Tells system components that parent control was opened or closed.
     */
    public static void sendParentControlStateChange(Context context, boolean isOpen) {
        if (context == null) {
            Logger.e("ControlLogicUtils", "sendParentControlStateChange ->> get null context.");
            return;
        }
        Intent intent = new Intent("com.huawei.parentcontrol.PARENT_CONTROL_STATE_CHANGE");
        intent.putExtra("parent_control_state", isOpen);
        // Limits delivery to receivers that hold HW_SIGNATURE_OR_SYSTEM; the new state is in the
        // boolean extra parent_control_state.
        context.sendBroadcast(intent, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    /**
     * Starts the control process, which runs the control logic while control is on.
     */
    public static void startControlLogic(Context context) {
        if (context == null) {
            Logger.e("ControlLogicUtils", "startControlLogic ->> get null context.");
            return;
        }
        // The start goes through SafeContext.startServiceSafely instead of calling
        // context.startService directly.
        SafeContext.startServiceSafely(context, new Intent(context, ControlService.class), "ControlLogicUtils");
    }
}
