package com.huawei.parentcontrol.utils.intent;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 此处将Parse的相关使用方法做安全性的加固处理
 */
public class SafeParse {
  /**
   * 安全加固处理函数
   * @param numString           字符串
   * @param defVal              默认值
   * @return  返回值
   */
  public static int parseInt(String numString, int defVal) {
    // Null, blank, non-numeric or out-of-range input all give defVal. For example, "12a", " 5" and
    // "2147483648" (one above Integer.MAX_VALUE) each return defVal.
    try {
      return Integer.parseInt(numString);
    } catch (NumberFormatException e) {
      ParentControlLogger.logWarn("SafeParse", "parseInt:parse int failed.");
    }
    return defVal;
  }

  /**
   * 安全加固处理函数
   *
   * @param numString           字符串
   * @param defVal              默认值
   * @return 返回值
   */
  public static long parseLong(String numString, long defVal) {
    // The same rules as parseInt apply, with the long range.
    try {
      return Long.parseLong(numString);
    } catch (NumberFormatException e) {
      ParentControlLogger.logWarn("SafeParse", "parseLong:parse long failed.");
    }
    return defVal;
  }
}
