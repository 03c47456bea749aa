/*
 * Runs one SQL statement on a database and turns any exception into a warning log, so callers get
 * no failure signal.
 */
package com.huawei.parentcontrol.utils.intent;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 此处将Sql语句相关使用方法做安全性加固处理
 */
public class SafeDbSql {
  /**
   * 安全加固类，用于处理异常抛出
   *
   * @param db 数据库对象
   * @param sql SQL语句
   */
  public static void execSql(SQLiteDatabase db, String sql) {
    // A null database, or a null or empty statement, is ignored without logging.
    if (db == null || TextUtils.isEmpty(sql)) {
      return;
    }

    // SQLException and IllegalStateException are logged by name; anything else is logged only by
    // its class, never by its message.
    try {
      db.execSQL(sql);
    } catch (SQLException e) {
      ParentControlLogger.logWarn("SafeDbSql", "execSQL failed: SQLException");
    } catch (IllegalStateException e) {
      ParentControlLogger.logWarn("SafeDbSql", "execSQL failed: IllegalStateException");
    } catch (Exception e) {
      ParentControlLogger.logWarn("SafeDbSql", "execSQL failed get other Exception: " + e.getClass());
    }
  }

}
