/*
 * Fetches a named user-profile label as JSON text from a content provider, caches it in a local
 * table for a day, and decodes it with Gson into confidence-scored data. Subclasses supply the
 * label name and may override the target class and minimum confidence. getCustomLabel expects the
 * label key to hold a JSON object, while getCommonLabels expects a JSON array of GPS entries. Both
 * go through getCachedLabelValue, which serves a fresh cached row or else queries the provider and
 * stores the result. Both return null or an empty list instead of throwing.
 */
package com.huawei.parentcontrol.helper.location.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.UserProfileTable;
import com.huawei.parentcontrol.helper.binding.UserProfileDbHelper;
import com.huawei.parentcontrol.helper.userprofile.data.ConfidenceData;
import com.huawei.parentcontrol.helper.userprofile.data.UserProfileGpsPreference;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * USAGE:
 * 1. for home query, to get the User Profile home bssid label
 * HomeBssidQuery query = new HomeBssidQuery()
 * String home = query.queryHomeBssid(context);
 *
 * 2. for labels define with confidence, to get the User Profile labels
 * HomeBssidQuery query1 = new HomeBssidQuery()
 * HomeBSSIDPreference preference = (HomeBSSIDPreference) query1.getCustomLabel(context)
 * HomeBSSIDPreference.HomeBSSIDValue value = preference.getValue()
 * String bssid = value.getBssids().get(0).getBssid();
 */
public abstract class UserProfileQuery<T> {

    /**
     * Serves as the cache key, as the last path segment of the provider URI, and as the key looked
     * up inside the returned JSON.
     */
    public abstract String getLabelName();

    /**
     * Get custom labels
     * @param context context
     * @return confidence based labels
     */
    ConfidenceData getCustomLabel(Context context) {
        String labelName = getLabelName();
        if (context == null || TextUtils.isEmpty(labelName)) {
            ParentControlLogger.logWarn("UserProfileQuery", "getUserCustomLabel failed. null parameters");
            return null;
        }

        String uriValue = getCachedLabelValue(context, labelName);
        if (TextUtils.isEmpty(uriValue)) {
            ParentControlLogger.logError("UserProfileQuery", "getUserCustomLabel uriValue is empty");
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(uriValue);

            // JSONObject.get throws JSONException when the key is absent, which lands in the catch
            // below and yields null.
            Object obj = jsonObject.get(labelName);
            if (!(obj instanceof JSONObject)) {
                return null;
            }

            ConfidenceData labelValue = GsonUtil.gsonToBean(obj.toString(), getDataClass());
            // A label scoring below the subclass threshold is treated as missing; with the home
            // BSSID query, for example, a confidence of 0.85 is rejected because 0.85 < 0.88,
            // while exactly 0.88 passes.
            if (labelValue == null || labelValue.getConfidence() < getMinConfidence()) {
                return null;
            }
            return labelValue;
        } catch (JSONException e) {
            ParentControlLogger.logWarn("UserProfileQuery", "getUserLabel exception labelName: " + getLabelName());
        }
        return null;
    }

    /**
     * Default Gson target used by getCustomLabel; getCommonLabels always decodes to
     * UserProfileGpsPreference whatever this returns.
     */
    public Class<? extends ConfidenceData> getDataClass() {
        return UserProfileGpsPreference.class;
    }

    /**
     * Default threshold, inclusive in both lookups so a value equal to it passes; a subclass may
     * lower it, as the BSSID query does to 0.88.
     */
    public double getMinConfidence() {
        return 0.95;
    }

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public long getCacheDuration() {
        return 24 * 60 * 60 * 1000L;
    }

    /**
     * Get common labels, filtering by confidence of each value
     * @param context context
     * @return confidence based labels
     */
    List<UserProfileGpsPreference> getCommonLabels(Context context) {
        String labelName = getLabelName();
        if (context == null || TextUtils.isEmpty(labelName)) {
            ParentControlLogger.logWarn("UserProfileQuery", "getUserCommonLabel failed. null parameters");
            return Collections.emptyList();
        }

        String uriValue = getCachedLabelValue(context, labelName);
        if (TextUtils.isEmpty(uriValue)) {
            ParentControlLogger.logError("UserProfileQuery", "getUserCommonLabel uriValue is empty");
            return Collections.emptyList();
        }

        try {
            JSONObject jsonObject = new JSONObject(uriValue);

            Object obj = jsonObject.get(labelName);
            if (!(obj instanceof JSONArray)) {
                return Collections.emptyList();
            }

            // filter gps informations with confidence
            List<UserProfileGpsPreference> labelValues = GsonUtil.gsonToBeanList(obj.toString(), UserProfileGpsPreference.class);
            // Each entry is kept only if its own confidence reaches the threshold, so survivors
            // keep their order from the JSON array.
            return labelValues.stream()
                    .filter(gps -> isConfidentEnough(gps))
                    .collect(Collectors.toList());
        } catch (JSONException e) {
            ParentControlLogger.logWarn("UserProfileQuery", "getUserLabel exception labelName: " + getLabelName());
        }
        return Collections.emptyList();
    }

    private boolean isConfidentEnough(UserProfileGpsPreference data) {
        return data.getConfidence() >= getMinConfidence();
    }

    /**
     * 返回缓存的标签值；缓存不存在或已过期时从Provider重新查询并缓存
     * 缓存失败时返回空串
     */
    private String getCachedLabelValue(Context context, String labelName) {
        UserProfileTable dbTable = UserProfileDbHelper.getInstance().findByLabelName(labelName);
        // A cached row is reused while its age is at most the cache duration; a row stored 23
        // hours ago is returned without touching the provider, while one stored 25 hours ago
        // triggers a fresh query.
        if (dbTable != null && System.currentTimeMillis() - dbTable.getUpdateTime() <= getCacheDuration()) {
            return dbTable.getUriValue();
        }

        // The provider result, empty or not, is passed to saveLabel; it is returned only if saving
        // reports success, otherwise the caller sees empty text.
        String uriValue = queryLabelValueFromProvider(context, labelName);
        boolean isSaved = UserProfileDbHelper.getInstance().saveLabel(labelName, uriValue);
        ParentControlLogger.logInfo("UserProfileQuery", "getUserLabelValue cache label: " + labelName + " isSave: " + isSaved);
        if (!isSaved) {
            return "";
        } else {
            return uriValue;
        }
    }

    /**
     * 从UserProfile Provider查询标签值
     * @param context 上下文
     * @param labelName 标签名
     * @return json格式的字符串，查询失败时返回空串
     */
    private String queryLabelValueFromProvider(Context context, String labelName) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            ParentControlLogger.logWarn("UserProfileQuery", "getUserLabelValueFromProvider failed. contentResolver is null");
            return "";
        }

        ParentControlLogger.logInfo("UserProfileQuery", "getUserLabelValueFromProvider labelName: " + labelName);

        Uri uriAll = Uri.parse("content://com.huawei.pengine.UserProfileProvider/" + labelName);
        Cursor cursor = null;
        try {
            // Only the first row's uriValue column is read; a missing column or an empty cursor
            // falls through to the empty-string return.
            cursor = resolver.query(uriAll, null, null, null, null);
            if (cursor == null) {
                ParentControlLogger.logWarn("UserProfileQuery", "query user label empty");
                return "";
            }
            int columnIndex;
            if (cursor.moveToNext() && (columnIndex = cursor.getColumnIndex("uriValue")) >= 0) {
                String value = cursor.getString(columnIndex);
                return value != null ? value : "";
            }
        } catch (SQLException e) {
            //捕获SQL异常
            ParentControlLogger.logWarn("UserProfileQuery", "queryHasRemindDialogStatus : sql exception.");
        } catch (IllegalStateException e) {
            //捕获IllegalStateException异常
            ParentControlLogger.logWarn("UserProfileQuery", "queryHasRemindDialogStatus: IllegalStateException");
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            CursorUtils.close(cursor);
        }
        return "";
    }
}
