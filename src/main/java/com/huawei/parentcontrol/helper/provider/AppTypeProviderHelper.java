package com.huawei.parentcontrol.helper.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.parentcontrol.utils.CloseUtils;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Constants;
import com.huawei.parentcontrol.utils.Logger;

import java.util.HashMap;
import java.util.Set;

/**
 * This class helps visiting app type info provider
 */
public class AppTypeProviderHelper {
    private static AppTypeProviderHelper sAppTypeProviderHelper = null;

    /**
     * Constructor
     */
    private AppTypeProviderHelper() {
    }

    /**
     * Get the instance of this class
     * @return instance of AppTypeProviderHelper
     */
    public static AppTypeProviderHelper getInstance() {
        // The instance is created lazily and without a lock.
        if (sAppTypeProviderHelper == null) {
            sAppTypeProviderHelper = new AppTypeProviderHelper();
        }
        return sAppTypeProviderHelper;
    }

    /**
     * Get the app type info uri
     *@return Uri  app type info uri
     */
    public Uri getUri() {
        return Constants.RESTRICTED_APP_URI;
    }

    /**
     * Get restricted app list
     * @param context the context
     * @return the restricted app list
     */
    public HashMap<String, Integer> getRestrictedAppList(Context context) {
        // Maps package name to type. Only rows whose value is 1 or 2 are kept; any other value is
        // logged and left out.
        HashMap<String, Integer> restrictedAppList = new HashMap<>();

        Cursor c = null;
        try {
            c = context.getContentResolver().query(getUri(), null, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    String packageName = c.getString(c.getColumnIndex("key"));
                    int infoType = c.getInt(c.getColumnIndex("value"));
                    if ((infoType == 1) || (infoType == 2)) {
                        restrictedAppList.put(packageName, infoType);
                        Logger.d("AppTypeProviderHelper", "getRestrictedAppList() query type: " + infoType + " pkg: " + packageName);
                    } else {
                        Logger.e("AppTypeProviderHelper", "getRestrictedAppList() query error type : " + infoType + " pkg: " + packageName);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.e("AppTypeProviderHelper", "getRestrictedAppList() ->> failed . e = " + e);
        } finally {
            CloseUtils.close(c);
        }

        // The packages reported by CommonUtils.filterInvalidApps are deleted from the provider
        // before the map is returned.
        Set<String> invalidAppSet = CommonUtils.filterInvalidApps(context, restrictedAppList);
        deleteApps(context, invalidAppSet);
        Logger.d("AppTypeProviderHelper", "getRestrictedAppList() size: " + restrictedAppList.size());
        return restrictedAppList;
    }

    /**
     * Delete app info from db
     * @param context the context
     * @param invalidAppSet  the delete app set
     */
    public void deleteApps(Context context, Set<String> invalidAppSet) {
        // invalidAppSet must not be null. An empty set issues no delete.
        int toDelSize = invalidAppSet.size();
        Logger.d("AppTypeProviderHelper", "deleteApps() size: " + toDelSize);
        if (toDelSize != 0) {
            // Builds one "key in (?,?,...)" clause with a placeholder per package, so all of them
            // go in a single delete.
            context.getContentResolver().delete(Constants.RESTRICTED_APP_URI,
                    "key in " + convertToQuerySentence(toDelSize),
                    invalidAppSet.toArray(new String[toDelSize]));
        }
    }

    /**
     * Convert to query sentence
     * @param size the num of param
     * @return query sentence
     */
    private String convertToQuerySentence(int size) {
        // size must be at least 1: the trailing comma is trimmed, so size 0 would remove the "("
        // instead. For size 3 this gives "(?,?,?)".
        StringBuilder placeholders = new StringBuilder();
        placeholders.append("(");
        for (int i = 0; i < size; i++) {
            placeholders.append("?,");
        }
        placeholders.deleteCharAt(placeholders.length() - 1);
        placeholders.append(")");
        return placeholders.toString();
    }

    /**
     * Update db if pkg type change
     * @param context the context
     * @param pkgName the package name
     * @param type type of the package
     * @return if op successful
     */
    public boolean setType(Context context, String pkgName, int type) {
        // getType returns -1 for a package with no row. Type 0 is never stored: it skips the
        // insert when there is no row and deletes an existing row. Returns true when no write is
        // needed.
        int currentType = getType(context, pkgName);
        if (currentType == type) {
            Logger.w("AppTypeProviderHelper", "setType() type no change, no need update db, pkgName: " + pkgName + " type: " + type);
            return true;
        } else if (currentType == -1) {
            if (type == 0) {
                Logger.d("AppTypeProviderHelper", "setType() no need insert whitelist app to db, pkgName: " + pkgName + " type: " + type);
                return true;
            }
            return insertType(context, pkgName, type);
        } else {
            if (type == 0) {
                return deleteAppType(context, pkgName);
            }
            return updateType(context, pkgName, type);
        }
    }

    /**
     * Delete app type info from db
     * @param context the context
     * @param pkgName the package name
     * @return   result
     */
    public boolean deleteAppType(Context context, String pkgName) {
        int rowDel = context.getContentResolver().delete(getUri(),
                "key=?", new String[] { pkgName });
        if (rowDel <= 0) {
            Logger.e("AppTypeProviderHelper", "deleteAppType() fail. pkg: " + pkgName);
        } else {
            Logger.i("AppTypeProviderHelper", "deleteAppType() pkg: " + pkgName);
        }
        return rowDel > 0;
    }

    /**
     * Get type data
     * @param context the context
     * @param pkgName the package name
     * @return the app type
     */
    public int getType(Context context, String pkgName) {
        // -1 is returned when there is no row, when the query fails, and when the stored value
        // does not parse as an int.
        int retVal = -1;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(getUri(), null,
                    "key=?", new String[] { pkgName }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int size = c.getCount();
                    if (size >= 1) {
                        int valueIndex = c.getColumnIndex("value");
                        String value = c.getString(valueIndex);
                        // When several rows match, only the first is used and the count is logged.
                        retVal = Integer.parseInt(value);
                        // A stored -1 has its row deleted and is returned as -1, so callers treat
                        // it the same as a missing row.
                        if (retVal == -1) {
                            context.getContentResolver().delete(getUri(), "key=?", new String[] { pkgName });
                            Logger.d("AppTypeProviderHelper", "delete data while the type is -1 :" + pkgName);
                        }
                        if (size > 1) {
                            Logger.e("AppTypeProviderHelper", "getStatus() error pkg: " + pkgName + " query count: " + size);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("AppTypeProviderHelper", "getStatus() ->> failed . e = " + e);
        } finally {
            CloseUtils.close(c);
        }
        return retVal;
    }

    /**
     * Update the db information
     * @param context the context
     * @param pkgName the package name
     * @param type the appinfo type value
     * @return the  result
     */
    private boolean updateType(Context context, String pkgName, int type) {
        ContentValues cv = new ContentValues();
        cv.put("value", Integer.valueOf(type));
        int updateCnt = context.getContentResolver().update(getUri(), cv,
                "key=?",new String[]{pkgName});
        // Returns false only when no row matched pkgName.
        if (updateCnt == 0) {
            Logger.e("AppTypeProviderHelper", "updateType() ->> update status failed.");
            return false;
        }

        return true;
    }

    /**
     * Insert information
     * @param context the context
     * @param pkgName the package name
     * @param type the app type
     * @return the result
     */
    private boolean insertType(Context context, String pkgName, int type) {
        ContentValues cv = new ContentValues();
        cv.put("key", pkgName);
        cv.put("value", Integer.valueOf(type));
        Uri insertUri = context.getContentResolver().insert(getUri(), cv);
        if (insertUri == null) {
            Logger.e("AppTypeProviderHelper", "insertType() insert failed.");
            return false;
        } else {
            Logger.d("AppTypeProviderHelper", "insertType() succ : " + insertUri + " pkg: " + pkgName + " type: " + type);
            return true;
        }
    }

}
