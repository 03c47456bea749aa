package com.huawei.parentcontrol.utils.intent;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;

/**
 * 此处将Intent的相关使用方法做安全性的加固处理
 *
 */
public class SafeIntent {
  /**
   * Every getter here returns the default or null instead of throwing. Extras are unparcelled on
   * first read, which is where BadParcelableException and other runtime exceptions surface.
   */
  private static final String TAG = "SafeIntent";

  /**
   * 从 bundle 中获取 boolean 值
   *
   * @param bundle       上下文数据
   * @param key          key
   * @param defaultValue 默认值
   * @return 默认或者获取的值
   */
  public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
    // A missing key or a value of another type also yields defaultValue.
    if (bundle == null || TextUtils.isEmpty(key)) {
      return defaultValue;
    }
    try {
      return bundle.getBoolean(key, defaultValue);
    } catch (BadParcelableException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getboolean", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getboolean", "key: " + key, e);
    }
    return defaultValue;
  }

  /**
   * 从 intent 中获取 boolean 值
   *
   * @param intent       intent 对象
   * @param key          key
   * @param defaultValue 默认值
   * @return 默认或者获取的值
   */
  public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
    if (intent == null || TextUtils.isEmpty(key)) {
      return defaultValue;
    }
    try {
      return intent.getBooleanExtra(key, defaultValue);
    } catch (BadParcelableException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getBooleanExtra", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getBooleanExtra", "key: " + key, e);
    }
    return defaultValue;
  }

  /**
   * 从 intent 中获取 int 值
   *
   * @param intent       intent 对象
   * @param key          key
   * @param defaultValue 默认值
   * @return 默认或者获取的值
   */
  public static int getIntExtra(Intent intent, String key, int defaultValue) {
    if (intent == null || TextUtils.isEmpty(key)) {
      return defaultValue;
    }
    try {
      return intent.getIntExtra(key, defaultValue);
    } catch (BadParcelableException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getIntExtra", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getIntExtra", "key: " + key, e);
    }
    return defaultValue;
  }

  /**
   * 从 intent 中获取 long 值
   * @param intent       intent 对象
   * @param key          key
   * @param defaultValue 默认值
   * @return 默认或者获取的值
   */
  public static long getLongExtra(Intent intent, String key, long defaultValue) {
    if (intent == null || TextUtils.isEmpty(key)) {
      return defaultValue;
    }
    try {
      return intent.getLongExtra(key, defaultValue);
    } catch (BadParcelableException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getLongExtra", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getLongExtra", "key: " + key, e);
    }
    return defaultValue;
  }

  /**
   * 从 bundle 中获取 Parcelable 值
   *
   * @param bundle 上下文数据
   * @param key    key
   * @param <T>    Parcelable class type
   * @return 结果数据
   */
  public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
    T result = null;
    // Null is returned both for a missing key and on failure, so the two cases cannot be told
    // apart.
    if (bundle == null || TextUtils.isEmpty(key)) {
      return result;
    }
    try {
      result = bundle.getParcelable(key);
    } catch (BadParcelableException | ClassCastException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getParcelable", "key: " + key, e);
      return result;
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getParcelable", "key: " + key, e);
      return result;
    }
    return result;
  }

  /**
   * 从 Bundle 中获取 Parcelable 数组，但获取后不防备集合，需要使用者自己处理数据集合
   *
   * @param bundle 上下文数据
   * @param key    key
   * @return 包含 parcelable 对象的数组
   */
  public static Parcelable[] getParcelableArray(Bundle bundle, String key) {
    Parcelable[] result = null;
    if (bundle == null || TextUtils.isEmpty(key)) {
      return result;
    }
    try {
      // Element types are not checked here. Callers must check each element before casting it.
      result = bundle.getParcelableArray(key);
    } catch (BadParcelableException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getParcelableArray", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getParcelableArray", "key: " + key, e);
    }
    return result;
  }

  /**
   * 从 intent 中获取 Parcelable 值
   *
   * @param intent 上下文数据
   * @param key    key
   * @param <T>    Parcelable class type
   * @return 结果数据
   */
  public static <T extends Parcelable> T getParcelableExtra(Intent intent, String key) {
    T result = null;
    if (intent == null || TextUtils.isEmpty(key)) {
      return result;
    }
    try {
      result = intent.getParcelableExtra(key);
    } catch (BadParcelableException | ClassCastException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getParcelableExtra", "key: " + key, e);
      return result;
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getParcelableExtra", "key: " + key, e);
      return result;
    }
    return result;
  }

  /**
   * 从 Intent 中获取字符串数组
   *
   * @param intent 上下文数据
   * @param key    key
   * @return 包含 String 的集合
   */
  public static ArrayList<String> getStringArrayListExtra(Intent intent, String key) {
    ArrayList<String> result = null;
    if (intent == null || TextUtils.isEmpty(key)) {
      return result;
    }
    try {
      // Returns null, not an empty list, when the key is missing or reading fails.
      result = intent.getStringArrayListExtra(key);
    } catch (BadParcelableException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getStringArrayListExtra", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getStringArrayListExtra", "key: " + key, e);
    }
    return result;
  }

  /**
   * 从 Intent 中获取字符串
   *
   * @param intent 上下文数据
   * @param key    key
   * @return 字符串
   */
  public static String getStringExtra(Intent intent, String key) {
    String result = null;
    if (intent == null || TextUtils.isEmpty(key)) {
      return result;
    }
    try {
      // Returns null, not an empty string, when the key is missing or reading fails.
      result = intent.getStringExtra(key);
    } catch (BadParcelableException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getStringExtra", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getStringExtra", "key: " + key, e);
    }
    return result;
  }

  /**
   * 添加 boolean 值
   *
   * @param bundle 单独数据
   * @param key    key 值
   * @param value  value
   */
  public static void putBoolean(Bundle bundle, String key, boolean value) {
    if (bundle == null || TextUtils.isEmpty(key)) {
      return;
    }
    try {
      bundle.putBoolean(key, value);
    } catch (BadParcelableException | ClassCastException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "putBoolean", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "putBoolean", "key: " + key, e);
    }
  }

  /**
   * 添加 boolean 到 intent 中
   *
   * @param intent 上下文数据
   * @param key    key
   * @param value  value
   */
  public static void putExtra(Intent intent, String key, boolean value) {
    if (intent == null || TextUtils.isEmpty(key)) {
      return;
    }
    try {
      // Only the boolean overload is wrapped here.
      intent.putExtra(key, value);
    } catch (BadParcelableException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "putExtra", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "putExtra", "key: " + key, e);
    }
  }

  /**
   * 添加集合数据到 Intent
   *
   * @param intent  上下文数据
   * @param extras  extars
   */
  public static void putExtras(Intent intent, Bundle extras) {
    // All extras are copied into the intent, replacing values for keys it already holds. Null
    // extras is a no-op.
    if (intent == null || extras == null) {
      return;
    }
    try {
      intent.putExtras(extras);
    } catch (BadParcelableException e) {
      ParentControlLogger.logException(TAG, "putExtras", e);
    } catch (Exception e) {
      ParentControlLogger.logException(TAG, "putExtras", e);
    }
  }

  /**
   * put string 到 bundle
   *
   * @param bundle 单独数据
   * @param key    key 值
   * @param value  value
   */
  public static void putString(Bundle bundle, String key, String value) {
    // A null value is ignored rather than stored, so an existing entry for the key keeps its old
    // value.
    if (bundle == null || TextUtils.isEmpty(key) || value == null) {
      return;
    }
    try {
      bundle.putString(key, value);
    } catch (BadParcelableException e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "putString", "key: " + key, e);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "putString", "key: " + key, e);
    }
  }

  /**
   * Reads any extra of an intent, Parcelable or Serializable; null when absent or unreadable.
   */
  public static Object getExtra(Intent intent, String key) {
    return intent == null ? null : getFromBundle(intent.getExtras(), key);
  }

  /**
   * Reads any value of a bundle, Parcelable or Serializable; null when absent or unreadable.
   */
  public static Object getFromBundle(Bundle bundle, String key) {
    if (bundle == null || TextUtils.isEmpty(key)) {
      return null;
    }
    try {
      return bundle.get(key);
    } catch (Exception e) {
      ParentControlLogger.logExceptionWithMessage(TAG, "getFromBundle", "key: " + key, e);
      return null;
    }
  }
}
