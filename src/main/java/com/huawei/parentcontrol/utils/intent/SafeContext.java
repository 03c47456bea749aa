/*
 * Wraps dialog show/dismiss, activity and service start/stop, and receiver unregistration so that
 * bad input or a platform exception is logged instead of thrown. Each method checks its arguments
 * first and returns early with a log line (except unregisterReceiverSafely, which returns
 * silently), then makes one platform call inside a try block. None of them report failure to the
 * caller, so callers cannot tell whether the action happened. The methods share no state and can
 * be called in any order.
 */
package com.huawei.parentcontrol.utils.intent;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 *  此处将Context对象的相关使用方法做安全性的加固处理
 */
public class SafeContext {
  /**
   * 安全加固类，用于处理异常抛出
   * @param context    context上下文
   * @param dialog     窗口对象
   */
  public static void closeDialogSafety(Context context, Dialog dialog) {
    // Dismissing happens only for an Activity context that is not finishing and a dialog that is
    // showing. Any other context type, including an application context, makes this a no-op.
    if (dialog != null && context instanceof Activity &&
            !((Activity) context).isFinishing() && dialog.isShowing()) {
      try {
        // If dismiss throws IllegalArgumentException, the exception is logged and the dialog's
        // state is left as the framework put it.
        dialog.dismiss();
      } catch (IllegalArgumentException e) {
        ParentControlLogger.logWarn("SafeContext", "closeDialogSafety IllegalArgumentException");
      }
    }
  }

  public static void showDialogSafety(Context context, Dialog dialog) {
    // A dialog that is already showing is left alone, so repeated calls do not show it twice.
    if (dialog == null || dialog.isShowing()) {
      ParentControlLogger.logInfo("SafeContext", "showDialogSafety dialog is null or dialog is showing");
      return;
    }
    // Showing needs a live Activity window. A finishing Activity or a non-Activity context is only
    // logged, and a BadTokenException from an unusable window token is caught below.
    if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
      try {
        dialog.show();
      } catch (WindowManager.BadTokenException e) {
        ParentControlLogger.logWarn("SafeContext", "showDialogSafety WindowManager.BadTokenException");
      }
    } else {
      ParentControlLogger.logInfo("SafeContext", "showDialogSafety context is not activity or context is showing");
    }
  }

  /**
   * startActivity by bundle
   *
   * @param context:context
   * @param intent:intent
   * @param bundle:bundle
   * @param errMsg:msg
   */
  public static void startActivityWithBundle(
          Context context, Intent intent, Bundle bundle, String errMsg) {
    // Unlike startActivitySafely, an empty errMsg also blocks the launch here, and a null bundle
    // is rejected rather than passed on.
    if (context == null || intent == null || bundle == null || TextUtils.isEmpty(errMsg)) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " context/intent/bundle/msg is null");
      return;
    }
    // Only ActivityNotFoundException is caught, so a SecurityException from this call still
    // propagates to the caller.
    try {
      context.startActivity(intent, bundle);
    } catch (ActivityNotFoundException e) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " not find");
    }
  }

  /**
   * 安全加固类启动actiity 用于处理异常抛出
   * @param context    context上下文
   * @param intent     信息
   * @param errMsg     错误信息
   */
  public static void startActivitySafely(Context context, Intent intent, String errMsg) {
    // An empty errMsg aborts the launch; when errMsg is null, the log text begins with the word
    // "null".
    if (context == null || intent == null || TextUtils.isEmpty(errMsg)) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " context/intent/msg is null");
      return;
    }

    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " not find");
    } catch (SecurityException e) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " no permission");
    }
  }

  /**
   * 安全加固类启动actiityForResult 用于处理异常抛出
   * @param activity    activity活动
   * @param intent      信息
   * @param requestCode 标签
   * @param errMsg      错误信息
   */
  public static void startActivityForResultSafely(
          Activity activity, Intent intent, int requestCode, String errMsg) {
    // errMsg is not checked here, so null or empty messages still allow the launch.
    if (activity == null || intent == null) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " activity/intent is null");
      return;
    }

    try {
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " not find");
    } catch (SecurityException e) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " no permission");
    }
  }

  /**
   * 安全加固类启动actiityForResult，Fragment方式 用于处理异常抛出
   * @param fragment    fragment
   * @param intent      信息
   * @param requestCode 标签
   * @param errMsg      错误信息
   */
  public static void startActivityForResultSafely(
          Fragment fragment, Intent intent, int requestCode, String errMsg) {
    // Uses the Fragment's own startActivityForResult, so the result is delivered to the fragment
    // rather than to its host Activity.
    if (fragment == null || intent == null) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " fragment/intent is null");
      return;
    }

    try {
      fragment.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " not find");
    } catch (SecurityException e) {
      ParentControlLogger.logWarn("SafeContext", errMsg + " no permission");
    }
  }
  
  /**
   * 安全加固类启动service 用于处理异常抛出
   * @param context    context上下文
   * @param intent     信息
   * @param msg        错误信息
   */
  public static void startServiceSafely(Context context, Intent intent, String msg) {
    if (context == null || intent == null) {
      ParentControlLogger.logWarn("SafeContext", msg + "context or intent is null");
      return;
    }

    // The specific catches must stay ahead of the catch-all Exception, because Java rejects a
    // catch that an earlier superclass catch already covers. Any other failure is still swallowed
    // by that last branch.
    try {
      context.startService(intent);
    } catch (SecurityException e) {
      ParentControlLogger.logWarn("SafeContext", msg + " startService SecurityException");
    } catch (IllegalStateException e) {
      ParentControlLogger.logWarn("SafeContext", msg + " startService IllegalStateException");
    } catch (Exception e) {
      ParentControlLogger.logWarn("SafeContext", msg + " startService Exception");
    }
  }

  /**
   * 安全加固类停止service 用于处理异常抛出
   * @param context    context上下文
   * @param intent     信息
   * @param msg        错误信息
   */
  public static void stopServiceSafely(Context context, Intent intent, String msg) {
    if (context == null || intent == null) {
      ParentControlLogger.logWarn("SafeContext", msg + " context or intent is null");
      return;
    }

    // stopService is wrapped with the same three catches as startServiceSafely, in the same order.
    try {
      context.stopService(intent);
    } catch (SecurityException e) {
      ParentControlLogger.logWarn("SafeContext", msg + " stopService SecurityException");
    } catch (IllegalStateException e) {
      ParentControlLogger.logWarn("SafeContext", " stopService IllegalStateException");
    } catch (Exception e) {
      ParentControlLogger.logWarn("SafeContext", " stopService Exception");
    }
  }

  /**
   * 安全加固类反注册广播 用于处理异常抛出
   * @param context    context上下文
   * @param receiver   广播类
   */
  public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
    if (receiver == null || context == null) {
      return;
    }

    // Unregistering a receiver that is not currently registered throws IllegalArgumentException,
    // which is logged here, so a second call for the same receiver is harmless.
    try {
      context.unregisterReceiver(receiver);
    } catch (IllegalArgumentException e) {
      ParentControlLogger.logWarn("SafeContext", "unregisterReceiver illegalArgumentException error!");
    }
  }
}
