/*
 * Shows short or long toasts from any thread by posting the work to a Handler on the main looper.
 * A single static Toast is reused. When it is first built, a vendor ToastEx class is reached
 * through reflection to change its window type; later calls only replace its text and duration.
 * String messages that are null or empty are dropped, while resource-id messages are passed
 * through unchecked.
 */
package com.huawei.parentcontrol.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * Util class for toast
 *
 */
public class ToastUtils {
    /**
     * Created once, from the application context, and touched only inside runnables posted to
     * HANDLER, so it is read and written on the main thread.
     */
    private static Toast mToast;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void toastShortMsg(final Context context, final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        makeAndShowToast(context, msg, Toast.LENGTH_SHORT);
    }

    private static void makeAndShowToast(final Context context, final CharSequence text, final int duration) {
        // use handler to make sure used in main thread
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // makeToast must run first so that mToast is non-null before show is called.
                makeToast(context, text, duration);
                mToast.show();
            }
        });
    }

    private static void makeAndShowToast(final Context context, final int resId, final int duration) {
        // use handler to make sure used in main thread
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                makeToast(context, resId, duration);
                mToast.show();
            }
        });
    }

    public static void toastShortMsg(final Context context, final int resId) {
        makeAndShowToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void toastLongMsg(Context context,String msg){
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        makeAndShowToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void toastLongMsg(Context context,int resId){
        makeAndShowToast(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * The lint warning is suppressed because show is called by the posting runnable, not here.
     */
    @SuppressLint("ShowToast")
    private static void makeToast(Context context, CharSequence text, int duration) {
        if(mToast == null){
            // The application context is used so the cached Toast does not hold on to an Activity.
            mToast = Toast.makeText(context.getApplicationContext(), text, duration);
            // change the toast window type through the vendor ToastEx
            Class clz = ReflectionUtils.loadClassByName("com.huawei.android.widget.ToastEx");
            Method method = ReflectionUtils.getMethodOf(clz, "getWindowParams", Toast.class);
            WindowManager.LayoutParams params =
                    (WindowManager.LayoutParams) ReflectionUtils.invokeMethod(method, null, mToast);
            // If reflection yields no params, the toast keeps its default window type.
            if (params != null) {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
        }else{
            // Reusing the Toast replaces the text of any toast still showing instead of queueing
            // another one.
            mToast.setDuration(duration);
            mToast.setText(text);
        }
    }

    @SuppressLint("ShowToast")
    private static void makeToast(Context context, int resId, int duration) {
        if(mToast == null){
            // Mirrors the CharSequence variant, but takes the text from a resource id.
            mToast = Toast.makeText(context.getApplicationContext(), resId, duration);
            // change the toast window type through the vendor ToastEx
            Class clz = ReflectionUtils.loadClassByName("com.huawei.android.widget.ToastEx");
            Method method = ReflectionUtils.getMethodOf(clz, "getWindowParams", Toast.class);
            WindowManager.LayoutParams params =
                    (WindowManager.LayoutParams) ReflectionUtils.invokeMethod(method, null, mToast);
            if (params != null) {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
        }else{
            mToast.setDuration(duration);
            mToast.setText(resId);
        }
    }
}
