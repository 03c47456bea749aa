/*
 * Shows toasts from any thread by posting the work to a Handler on the main looper. The overlay
 * path reuses one static Toast, changing its text and duration each time, and tries to give its
 * window the system-overlay type. The long, short and bottom variants build a fresh Toast on every
 * call.
 */
package com.huawei.parentcontrol.utils.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.parentcontrol.utils.ReflectionUtils;

import java.lang.reflect.Method;

public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only touched from runnables posted to mainHandler, so creation and updates all happen on the
     * main thread.
     */
    private static Toast toast;

    // 系统浮窗
    public static void showOverlayToast(final Context context, final int messageId) {
        postToast(context, messageId, Toast.LENGTH_LONG);
    }

    private static void postToast(Context context, int messageId, int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showOrUpdateToast(context, messageId, duration);
                // Calling show on the reused toast lets a new message replace the current one
                // instead of queueing another toast.
                toast.show();
            }
        });
    }

    @SuppressLint("ShowToast")
    private static void showOrUpdateToast(Context context, int messageId, int duration) {
        if (toast == null) {
            // Built with the application context so the static field does not hold on to an
            // Activity. After this first call, the context passed to later calls is not used.
            toast = Toast.makeText(context.getApplicationContext(), messageId, duration);

            // The window params are fetched through reflection from a platform toast helper class.
            // The overlay type is set only when that lookup returns params.
            Class<?> clazz = ReflectionUtils.loadClassByName("com.huawei.android.widget.ToastEx");
            Method getWindowParams = ReflectionUtils.getMethodOf(clazz, "getWindowParams", Toast.class);
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) ReflectionUtils
                    .invokeMethod(getWindowParams, null, toast);
            if (layoutParams != null) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
        } else {
            toast.setDuration(duration);
            toast.setText(messageId);
        }
    }

    // APP
    public static void showLongToast(final Context context, final int messageId) {
        mainHandler.post(() -> {
            // Null is checked inside the posted runnable, so a null context makes the call do
            // nothing instead of failing on the main thread.
            if(context != null) {
                Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showShortToast(final Context context, final int messageId) {
        mainHandler.post(() -> {
            if(context != null) {
                Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showBottomToast(Context context, final String content) {
        mainHandler.post(() -> {
            if(context != null) {
                Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
                // Anchored at the bottom and raised by 64 units converted through dp2pxSystem.
                toast.setGravity(Gravity.BOTTOM, 0, DisplayUtils.dp2pxSystem(64));
                toast.show();
            }
        });
    }
}
