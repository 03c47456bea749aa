/*
 * Keeps all notification records as one JSON map from notification id to NotificationInfo. The map
 * is stored as a single value under the notification_info key at
 * ParentControlUris.notificationInfo, using the device-encrypted context. Every change is a
 * read-modify-write: getNotificationInfoMap loads and parses the whole map, the calling method
 * adds or removes one entry, and saveNotificationMap serializes the map back through
 * ProviderHelper.saveValue.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.data.NotificationInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.enums.LimitType;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:通知信息的存取辅助类
 */
public class NotificationInfoHelper extends ProviderHelper {

    private NotificationInfoHelper() {
    }

    /**
     * The holder class is initialized when getInstance first touches it, and class initialization
     * creates the instance exactly once.
     */
    private static class InstanceHolder {
        private static final NotificationInfoHelper instance = new NotificationInfoHelper();
    }

    /**
     * getInstance
     *
     * @return NotificationInfoHelper
     */
    public static NotificationInfoHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * saveNotificationMap
     *
     * @param notificationInfos 通知信息表
     * @return boolean
     */
    private boolean saveNotificationMap(Map<Integer, NotificationInfo> notificationInfos) {
        if (notificationInfos == null) {
            ParentControlLogger.logWarn("NotificationInfoHelper", "notificationInfos is empty!");
            return false;
        }
        // Reads and writes both use this same context, so they reach the same stored value.
        Context context = ContextHelper.getDeviceEncryptedContext(MyApplication.getInstance());
        return saveValue(context, ParentControlUris.notificationInfo, "notification_info",
                GsonUtil.toJson(notificationInfos));
    }

    /**
     * deleteNotifyInfo
     *
     * @param notifycationId 通知ID号
     */
    public void deleteNotifyInfo(int notifycationId) {
        ParentControlLogger.logInfo("NotificationInfoHelper", "deleteNotifyInfoById  id:" + notifycationId);
        Map<Integer, NotificationInfo> notificationInfoMap = getNotificationInfoMap();
        // The map is saved only when the id was present, so deleting an unknown id causes no
        // write.
        NotificationInfo notificationInfo = notificationInfoMap.get(notifycationId);
        if (notificationInfo != null) {
            notificationInfoMap.remove(notifycationId);
            saveNotificationMap(notificationInfoMap);
        }
    }

    /**
     * getNotifyInfosByType
     *
     * @param limitType 通知类型
     * @return List<NotificationInfo>
     */
    public List<NotificationInfo> getNotifyInfosByType(LimitType limitType) {
        if (limitType == null) {
            return new ArrayList<>();
        }
        final List<NotificationInfo> infos = new ArrayList<>();
        Map<Integer, NotificationInfo> notificationInfos = getNotificationInfoMap();
        for (NotificationInfo notificationInfo : notificationInfos.values()) {
            if (notificationInfo == null) {
                continue;
            }
            // Compares the stored int type with the enum's value; a record whose type matches no
            // LimitType is never returned.
            if (notificationInfo.getType() == limitType.getValue()) {
                infos.add(notificationInfo);
            }
        }
        return infos;
    }

    /**
     * getNotificationInfoMap
     *
     * @return NotificationInfos
     */
    public Map<Integer, NotificationInfo> getNotificationInfoMap() {
        Context context = ContextHelper.getDeviceEncryptedContext(MyApplication.getInstance());
        // getValue returns null when nothing is stored or the read fails. Both cases count as
        // empty here and yield a new empty map.
        String notificationString = getValue(context, ParentControlUris.notificationInfo);
        if (TextUtils.isEmpty(notificationString)) {
            ParentControlLogger.logWarn("NotificationInfoHelper", "notificationString is empty!");
            return new HashMap<>();
        }
        ParentControlLogger.logInfo("NotificationInfoHelper", "notificationString:" + notificationString);
        Map<Integer, NotificationInfo> gsonToNotificationMaps = parseNotificationMap(notificationString);
        // parseNotificationMap can return null, for example when the stored JSON is the literal
        // null, so callers always receive a mutable map.
        return gsonToNotificationMaps == null ? new HashMap<>() : gsonToNotificationMaps;
    }

    private static Map<Integer, NotificationInfo> parseNotificationMap(String jsonStr) {
        Map<Integer, NotificationInfo> gsonToNotificationMaps = new HashMap<>();
        try {
            Gson gson = new Gson();
            // The TypeToken keeps the generic Map<Integer, NotificationInfo> type, so Gson turns
            // the JSON object's string keys into Integer keys.
            Type type = new TypeToken<Map<Integer, NotificationInfo>>() {
            }.getType();
            gsonToNotificationMaps = gson.fromJson(jsonStr, type);
        } catch (JsonSyntaxException jsonSyntaxException) {
            ParentControlLogger.logWarn("NotificationInfoHelper", "gsonToNotificationMaps jsonSyntaxException!");
        }
        return gsonToNotificationMaps;
    }

    /**
     * setNotificationInfo
     *
     * @param notificationInfo 通知信息实体类
     */
    public void setNotificationInfo(NotificationInfo notificationInfo) {
        if (notificationInfo == null) {
            ParentControlLogger.logWarn("NotificationInfoHelper", "setNotificationInfo notificationInfo is null");
            return;
        }
        Map<Integer, NotificationInfo> notificationInfoMap = getNotificationInfoMap();
        // Records are keyed by notification id, so saving an id that is already present replaces
        // the old record.
        notificationInfoMap.put(notificationInfo.getNotifycationId(), notificationInfo);
        saveNotificationMap(notificationInfoMap);
    }
}
