/*
 * Fetches colors, dimensions, drawables and strings from a Context's resources and returns a
 * neutral fallback (0, null or "") when the context or Resources is null or the id is not found.
 * Only Resources.NotFoundException is caught; other exceptions still reach the caller.
 * getStringOrDefault builds on getString and relies on its "" fallback.
 */
package com.huawei.parentcontrol.utils.intent;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 此处将Context对象获取的相关资源文件做安全性加固处理
 *
 */
public class SafeResource {
  /**
   * 安全加固类，用于处理异常抛出
   *
   * @param context  IContext上下文对象
   * @param resId    相应id资源
   * @return  返回值
   */
  public static int getColor(Context context, int resId) {
    // On a null context, null Resources or an unknown id the result is 0, which a caller cannot
    // tell apart from a real color whose value is 0.
    if (context == null) {
      return 0;
    }
    Resources resources = context.getResources();
    if (resources != null) {
      try {
        // Passing the context's theme lets color state lists and theme attributes resolve against
        // that theme.
        return resources.getColor(resId, context.getTheme());
      } catch (NotFoundException e) {
        ParentControlLogger.logWarn("SafeResource", "getColor()->>NotFoundException");
      }
    }
    return 0;
  }

  /**
   * 安全加固类，用于处理异常抛出
   *
   * @param context  IContext上下文对象
   * @param resId    相应id资源
   * @return  返回值
   */
  public static int getDimensionPixelSize(Context context, int resId) {
    if (context == null) {
      return 0;
    }
    Resources resources = context.getResources();
    if (resources != null) {
      try {
        // The dimension is converted to whole pixels for the current display, so 0 can also be a
        // legitimate result.
        return resources.getDimensionPixelSize(resId);
      } catch (Resources.NotFoundException e) {
        ParentControlLogger.logWarn("SafeResource", "getDimension()->>NotFoundException");
      }
    }
    return 0;
  }

  /**
   * 安全加固类，用于处理异常抛出
   *
   * @param context  IContext上下文对象
   * @param resId    相应id资源
   * @return  返回值
   */
  public static Drawable getDrawable(Context context, int resId) {
    if (context == null) {
      return null;
    }
    Resources resources = context.getResources();
    if (resources != null) {
      try {
        // The drawable is resolved with the context's theme; null means the context was null or
        // the lookup failed.
        return resources.getDrawable(resId, context.getTheme());
      } catch (Resources.NotFoundException e) {
        ParentControlLogger.logWarn("SafeResource", "getDrawable()->>NotFoundException");
      }
    }
    return null;
  }

  /**
   * 安全加固类，用于处理异常抛出
   *
   * @param context  IContext上下文对象
   * @param resId    相应id资源
   * @return  返回值
   */
  public static String getQuantityString(Context context, int resId, int quantity, Object... args) {
    // The varargs are formatted into the plural string chosen by quantity. A failure yields ""
    // rather than null, so callers can append the result directly.
    if (context != null) {
      Resources resources = context.getResources();
      if (resources != null) {
        try {
          return resources.getQuantityString(resId, quantity, args);
        } catch (Resources.NotFoundException e) {
          ParentControlLogger.logWarn("SafeResource", "getQuantityString()->>NotFoundException");
        }
      }
    }
    return "";
  }

  /**
   * 安全加固类，用于处理异常抛出
   *
   * @param context  IContext上下文对象
   * @param resId    相应id资源
   * @return  返回值
   */
  public static String getString(Context context, int resId) {
    if (context == null) {
      return "";
    }

    // This overload goes through Context.getString without a Resources null check, unlike the
    // methods above.
    try {
      return context.getString(resId);
    } catch (NotFoundException e) {
      ParentControlLogger.logWarn("SafeResource", "getString()->>NotFoundException");
    }

    return "";
  }

  /**
   * 安全加固类，用于处理异常抛出
   *
   * @param context  IContext上下文对象
   * @param resId    相应id资源
   * @return  返回值
   */
  public static String getString(Context context, int resId, Object... args) {
    if (context == null) {
      return "";
    }

    try {
      // args fill the string's format placeholders; a missing id returns "".
      return context.getString(resId, args);
    } catch (NotFoundException e) {
      ParentControlLogger.logWarn("SafeResource", "getString()->>NotFoundException");
    }

    return "";
  }

  /**
   * 安全加固类，用于处理异常抛出
   *
   * @param context  IContext上下文对象
   * @param resId    相应id资源
   * @return  返回值
   */
  public static String[] getStringArray(Context context, int resId) {
    if (context != null) {
      Resources resources = context.getResources();
      if (resources != null) {
        try {
          // Unlike the string methods, the fallback here is null, so callers must null-check
          // before iterating.
          return resources.getStringArray(resId);
        } catch (NotFoundException e) {
          ParentControlLogger.logWarn("SafeResource", "getStringArray()->>NotFoundException");
        }
      }
    }
    return null;
  }

  /**
   * Because getString returns "" on any failure, isEmpty covers both a missing resource and one
   * whose text is empty. For example, an unknown id gives "" and then defaultValue, while an id
   * whose text is "abc" returns "abc".
   */
  public static String getStringOrDefault(Context context, int resId, String defaultValue) {
    String value = getString(context, resId);
    return value.isEmpty() ? defaultValue : value;
  }
}
