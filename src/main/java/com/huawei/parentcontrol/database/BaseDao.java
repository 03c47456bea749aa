/*
 * Generic create, read, update and delete over a content provider for entity objects. The URI is
 * built from getAuthority() and the @DbTable name on getTableClass(). Each write turns an entity
 * into ContentValues by reflection over its @DbColumn fields, calling a public getter for each.
 * Subclasses supply the authority, the table class and parseCursor, which maps one cursor row back
 * to an entity. The public operations first resolve the URI and stop with false or an empty result
 * when the table name is missing. Most provider failures are caught and logged, then reported as
 * false, zero rows or an empty array.
 */
package com.huawei.parentcontrol.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public abstract class BaseDao<T> {
    public static final String ACTION_CREATE = "CREATE TABLE IF NOT EXISTS ";
    public static final String ACTION_DROP_IF_EXISTS = "DROP TABLE IF EXISTS ";
    /**
     * getUri builds from getAuthority(), not from this constant, so each subclass chooses the
     * authority it uses.
     */
    public static final String AUTHORITY = "com.huawei.parentcontrol.remoteguard";
    public static final String AUTO_INCREMENT = " AUTOINCREMENT";
    public static final String COMMA_SEP = ",";
    private static final int FAIL_CODE = 0;
    public static final String KUO_LEFT = " (";
    public static final String KUO_RIGHT = " );";
    public static final String NOT_NULL = " NOT NULL";
    public static final String PRIMARY_KEY = " PRIMARY KEY";
    public static final String SCHEME = "content://";
    public static final String SLASH_SEP = "/";
    public static final String TYPE_INTEGER = " INTEGER";
    /**
     * Same SQL type as TYPE_INTEGER, since SQLite's INTEGER storage class holds 64-bit values.
     */
    public static final String TYPE_LONG = " INTEGER";
    public static final String TYPE_MAIN_KEY = " INTEGER PRIMARY KEY";
    public static final String TYPE_REAL = " REAL";
    public static final String TYPE_TEXT = " TEXT";
    public static final String TYPE_TIMESTAMP = " TIMESTAMP";
    public static final String UNIQUE = " UNIQUE";
    /**
     * Uses the runtime class name, so each subclass logs under its own simple name.
     */
    private final String mTag = getClass().getSimpleName();

    /**
     * Fetched on every call from the application-wide context instead of being cached in the DAO.
     */
    private ContentResolver getContentResolver() {
        return GlobalContextHelper.getAppContext().getContentResolver();
    }

    /**
     * Calls a public no-argument method by name, including inherited ones, because getMethod only
     * sees public members. Returns null if the method is missing, inaccessible or throws.
     * makeContentValues treats that null as an unknown type and leaves the column out.
     */
    private Object getFiledValue(T t, String methodName) {
        Object value = null;
        try {
            value = t.getClass().getMethod(methodName, new Class[0]).invoke(t, new Object[0]);
        } catch (NoSuchMethodException e) {
            ParentControlLogger.logWarn(getTag(), "getFiledValue -> get Exception:" + e.getClass());
        } catch (InvocationTargetException e) {
            ParentControlLogger.logWarn(getTag(), "getFiledValue -> get Exception:" + e.getClass());
        } catch (IllegalAccessException e) {
            ParentControlLogger.logWarn(getTag(), "getFiledValue -> get Exception:" + e.getClass());
        }
        return value;
    }

    private String getTableName() {
        Class tableClass = getTableClass();
        if (tableClass.isAnnotationPresent(DbTable.class) && (tableClass.getAnnotation(DbTable.class) instanceof DbTable)) {
            DbTable dbTable = (DbTable) tableClass.getAnnotation(DbTable.class);
            return dbTable == null ? "" : dbTable.value();
        } else {
            return "";
        }
    }

    private ContentValues makeContentValues(T t) {
        ContentValues contentValues = new ContentValues();
        for (Field field : t.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(DbColumn.class)) {
                DbColumn dbColumn = field.getAnnotation(DbColumn.class);
                if (dbColumn == null) {
                    ParentControlLogger.logWarn(getTag(), "column -> null ");
                } else {
                    String value = dbColumn.value();
                    if (value == null) {
                        ParentControlLogger.logWarn(getTag(), "key -> null ");
                    } else {
                        String getterMethodName = dbColumn.getterMethodName();
                        // Derives a getter from the column name when none is set. For example,
                        // "userId" becomes "getUserId". The column name must be non-empty, because
                        // substring(0, 1) throws on an empty string.
                        if (TextUtils.isEmpty(getterMethodName)) {
                            getterMethodName = "get" + value.substring(0, 1).toUpperCase(Locale.ENGLISH) + value.substring(1);
                        }
                        Object filedValue = getFiledValue(t, getterMethodName);
                        // Only these seven boxed types are stored. A null value or any other type,
                        // such as a byte array, is logged and the key is left out of the values
                        // entirely.
                        if (filedValue instanceof String) {
                            contentValues.put(value, (String) filedValue);
                        } else if (filedValue instanceof Integer) {
                            contentValues.put(value, (Integer) filedValue);
                        } else if (filedValue instanceof Float) {
                            contentValues.put(value, (Float) filedValue);
                        } else if (filedValue instanceof Double) {
                            contentValues.put(value, (Double) filedValue);
                        } else if (filedValue instanceof Long) {
                            contentValues.put(value, (Long) filedValue);
                        } else if (filedValue instanceof Short) {
                            contentValues.put(value, (Short) filedValue);
                        } else if (filedValue instanceof Boolean) {
                            contentValues.put(value, (Boolean) filedValue);
                        } else {
                            ParentControlLogger.logError(getTag(), "makeContentValues get unkown type value");
                        }
                    }
                }
            }
        }
        return contentValues;
    }

    /**
     * Any exception collapses to an empty result array, which callers treat as failure, so the
     * cause is visible only in the log.
     */
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        try {
            return getContentResolver().applyBatch(getAuthority(), operations);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(getTag(), "applyBatch -> get SQLException");
            return new ContentProviderResult[0];
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(getTag(), "applyBatch -> get IllegalStateException");
            return new ContentProviderResult[0];
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(getTag(), "applyBatch -> get IllegalArgumentException");
            return new ContentProviderResult[0];
        } catch (OperationApplicationException e) {
            ParentControlLogger.logWarn(getTag(), "applyBatch -> get OperationApplicationException");
            return new ContentProviderResult[0];
        } catch (RemoteException e) {
            ParentControlLogger.logWarn(getTag(), "applyBatch -> get RemoteException");
            return new ContentProviderResult[0];
        } catch (Exception e) {
            ParentControlLogger.logWarn(getTag(), "applyBatch -> get Exception");
            return new ContentProviderResult[0];
        }
    }

    /**
     * Sends one insert operation per item in a single batch. It returns true only if the provider
     * reports exactly one result per item. For example, 3 items with 3 results gives true, while 3
     * items with 2 results is logged and gives false.
     */
    public final boolean bulkInsert(List<T> list) {
        Uri uri = getUri();
        if (uri == null) {
            ParentControlLogger.logWarn(getTag(), "bulkInsert -> get null uri");
            return false;
        } else if (list == null || list.size() == 0) {
            ParentControlLogger.logError(getTag(), "bulkInsert -> get invalid params");
            return false;
        } else {
            int size = list.size();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(size);
            for (T t : list) {
                // Yield points let the provider yield its transaction between operations during a
                // long batch.
                operations.add(ContentProviderOperation.newInsert(getUri()).withValues(makeInsertContentValues(t)).withYieldAllowed(true).build());
            }
            ContentProviderResult[] applyBatch = applyBatch(operations);
            // An empty array is how applyBatch signals a caught exception.
            if (applyBatch.length == 0) {
                ParentControlLogger.logError(getTag(), "bulkInsert get empty result");
                return false;
            } else if (applyBatch.length == size) {
                return true;
            } else {
                ParentControlLogger.logError(getTag(), "bulkInsert -> data.size=" + size + ", result.len=" + applyBatch.length);
                return false;
            }
        }
    }

    /**
     * Returns true only when at least one row was removed. A selection that matches nothing
     * returns false, just like an error.
     */
    public final boolean delete(String selection, String[] selectionArgs) {
        Uri uri = getUri();
        if (uri == null) {
            ParentControlLogger.logWarn(getTag(), "delete -> get null uri");
            return false;
        }
        try {
            int delete = getContentResolver().delete(uri, selection, selectionArgs);
            return delete != 0;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(getTag(), "delete -> get SQLException");
            return false;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(getTag(), "delete -> get IllegalStateException");
            return false;
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(getTag(), "delete -> get IllegalArgumentException");
            return false;
        } catch (Exception e) {
            ParentControlLogger.logWarn(getTag(), "delete -> get Exception");
            return false;
        }
    }

    /**
     * A null selection with null args asks the provider to delete every row of the table. An empty
     * table also yields false.
     */
    public final boolean deleteAll() {
        Uri uri = getUri();
        if (uri == null) {
            ParentControlLogger.logWarn(getTag(), "deleteAll -> get null uri");
            return false;
        }
        int rows;
        try {
            rows = getContentResolver().delete(uri, null, null);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(getTag(), "deleteAll -> get SQLException");
            rows = 0;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(getTag(), "deleteAll -> get IllegalStateException");
            rows = 0;
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(getTag(), "deleteAll -> get IllegalArgumentException");
            rows = 0;
        } catch (Exception e) {
            ParentControlLogger.logWarn(getTag(), "deleteAll -> get Exception");
            rows = 0;
        }
        return rows != 0;
    }

    protected String getTag() {
        return this.mTag;
    }

    protected final Uri getUri() {
        String tableName = getTableName();
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        return Uri.parse(SCHEME + getAuthority() + SLASH_SEP + tableName);
    }

    /**
     * Success means the provider returned a non-null row URI.
     */
    public final boolean insert(T t) {
        Uri uri = getUri();
        if (uri == null) {
            ParentControlLogger.logWarn(getTag(), "insert -> get null uri");
            return false;
        }
        ContentValues makeInsertContentValues = makeInsertContentValues(t);
        try {
            return getContentResolver().insert(uri, makeInsertContentValues) != null;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(getTag(), "insert -> get SQLException");
            return false;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(getTag(), "insert -> get IllegalStateException");
            return false;
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(getTag(), "insert -> get IllegalArgumentException");
            return false;
        } catch (Exception e) {
            ParentControlLogger.logWarn(getTag(), "insert -> get Exception");
            return false;
        }
    }

    /**
     * Used by insert and bulkInsert. Subclasses can override it to shape insert values apart from
     * update values.
     */
    protected ContentValues makeInsertContentValues(T t) {
        return makeContentValues(t);
    }

    /**
     * Used by update and updateGlobal; it can be overridden independently of
     * makeInsertContentValues.
     */
    protected ContentValues makeUpdateContentValues(T t) {
        return makeContentValues(t);
    }

    /**
     * Always consumes and closes the cursor. A null cursor or no rows gives an empty list. If an
     * exception occurs partway through, the rows parsed so far are returned.
     */
    public List<T> parseCursorToList(Cursor cursor) {
        List<T> arrayList = new ArrayList<>(0);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        T parseCursor = parseCursor(cursor);
                        if (parseCursor != null) {
                            arrayList.add(parseCursor);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                ParentControlLogger.logWarn(getTag(), "query -> SQLException");
            } catch (IllegalStateException e) {
                ParentControlLogger.logWarn(getTag(), "query -> IllegalStateException");
            } catch (Exception e) {
                ParentControlLogger.logWarn(getTag(), "query -> Exception");
            } finally {
                CursorUtils.close(cursor);
            }
        } else {
            CursorUtils.close(cursor);
        }
        return arrayList;
    }

    /**
     * Called once per row with the cursor positioned on that row. Returning null drops the row
     * from the list.
     */
    protected abstract T parseCursor(Cursor cursor);

    /**
     * A null projection and null sort order request all columns in the provider's default order.
     */
    public final List<T> query(String selection, String[] selectionArgs) {
        List<T> arrayList = new ArrayList<>(0);
        Uri uri = getUri();
        if (uri == null) {
            ParentControlLogger.logWarn(getTag(), "query -> get null uri");
            return arrayList;
        }
        // The resolver query runs outside parseCursorToList's try block, so exceptions it throws
        // reach the caller.
        return parseCursorToList(getContentResolver().query(uri, null, selection, selectionArgs, null));
    }

    /**
     * Returns true only if at least one row matched and changed. Keys the entity could not supply
     * are absent from the values.
     */
    public final boolean update(T t, String selection, String[] selectionArgs) {
        Uri uri = getUri();
        if (uri == null) {
            ParentControlLogger.logWarn(getTag(), "update -> get null uri");
            return false;
        }
        ContentValues makeUpdateContentValues = makeUpdateContentValues(t);
        try {
            int update = getContentResolver().update(uri, makeUpdateContentValues, selection, selectionArgs);
            return update != 0;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(getTag(), "update -> get SQLException");
            return false;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(getTag(), "update -> get IllegalStateException");
            return false;
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(getTag(), "update -> get IllegalArgumentException");
            return false;
        } catch (Exception e) {
            ParentControlLogger.logWarn(getTag(), "update -> get Exception");
            return false;
        }
    }

    /**
     * Writes the entity's values for only the listed columns to every row, using a null selection.
     * For example, values {name, age} with list ["age"] set age across the whole table.
     */
    public final boolean updateGlobal(T t, List<String> list) {
        int rows;
        Uri uri = getUri();
        if (uri == null) {
            ParentControlLogger.logWarn(getTag(), "updateGlobal -> get null uri");
            return false;
        }
        ContentValues makeUpdateContentValues = makeUpdateContentValues(t);
        // Iterates over a copy of the key set because keys are removed from the ContentValues
        // during the loop.
        for (String key : new HashSet<>(makeUpdateContentValues.keySet())) {
            if (!list.contains(key)) {
                makeUpdateContentValues.remove(key);
            }
        }
        // Returns before reaching the provider when no listed column survives the filter.
        if (makeUpdateContentValues.size() <= 0) {
            ParentControlLogger.logError(getTag(), "updateGlobal update nothing");
            return false;
        }
        try {
            rows = getContentResolver().update(uri, makeUpdateContentValues, null, null);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(getTag(), "updateGlobal -> get SQLException");
            rows = 0;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(getTag(), "updateGlobal -> get IllegalStateException");
            rows = 0;
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(getTag(), "updateGlobal -> get IllegalArgumentException");
            rows = 0;
        } catch (Exception e) {
            ParentControlLogger.logWarn(getTag(), "updateGlobal -> get Exception");
            rows = 0;
        }
        return rows != 0;
    }

    /**
     * Authority part of the URI, also passed to applyBatch.
     */
    protected abstract String getAuthority();

    protected abstract Class getTableClass();
}
