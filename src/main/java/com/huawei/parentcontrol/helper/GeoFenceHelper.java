/*
 * Keeps a family's location fences and schedules a timed check of whether the device is inside any
 * of them. requestFenceList asks MainService to query the child or elder fence strategy.
 * saveFenceList stores the fences through GeoFenceDbHelper, then schedules or cancels the check
 * alarm. The alarm starts GeoFenceService 15 minutes later. getInFenceList reports which stored
 * fences contain a location by comparing its distance from each centre with the fence radius. A
 * user-conversion flag in GeoFenceSpHelper is cleared when fences are cleared or a server update
 * is saved.
 */
package com.huawei.parentcontrol.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.GeoFenceInfo;
import com.huawei.parentcontrol.helper.binding.GeoFenceDbHelper;
import com.huawei.parentcontrol.service.GeoFenceService;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.PermissionUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.network.NetworkState;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceHelper {
    private static final String TAG = "GeoFenceHelper";

    private static final String SUPPORT_HIFENCE = "is_support_hifence";

    private static final String GEO_FENCE_STRATEGY_TYPE_CHILD = "geoFence";

    private static final String GEO_FENCE_STRATEGY_TYPE_ELDER = "eldersGeoFence";

    /**
     * 15 × 60 × 1000 = 900,000 ms, so each check fires 15 minutes after the alarm is set.
     */
    private static final int CHECK_ALARM_INTERVAL = 15 * 60 * 1000;

    private static volatile GeoFenceHelper instance;

    private GeoFenceHelper() {
    }

    /**
     * 获取单例对象
     *
     * @return 单例
     */
    public static GeoFenceHelper getInstance() {
        // The volatile field lets this unlocked first read skip the lock once the instance exists;
        // the second check under the lock prevents a duplicate instance.
        if (instance == null) {
            synchronized (GeoFenceHelper.class) {
                if (instance == null) {
                    instance = new GeoFenceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 查询用户的电子围栏转化状态
     *
     * @param context Context
     * @return 转化状态
     */
    public static int getUserConversion(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "context is null");
            return 0;
        }
        GeoFenceSpHelper instance = GeoFenceSpHelper.getInstance(context);
        Integer queryConversion = instance.getValue("user_conversion",
                0, Integer.class);
        // Returns 1 or 2 as written by setUserConversion, and 0 when the key is unset, the value
        // is null or the context is null.
        return queryConversion != null ? queryConversion : 0;
    }

    /**
     * 设置用户的围栏相关行为
     *
     * @param context Context
     * @param isConverseState boolean
     */
    public static void setUserConversion(Context context, boolean isConverseState) {
        if (context == null) {
            ParentControlLogger.error(TAG, "context is null");
            return;
        }
        GeoFenceSpHelper instance = GeoFenceSpHelper.getInstance(context);
        // True is stored as 1 and false as 2, so neither value is confused with the default 0 that
        // getUserConversion returns for an unset key.
        instance.setValue("user_conversion", isConverseState
                ? 1
                : 2);
    }

    /**
     * 清除用户的转化标记
     *
     * @param context Context
     */
    public static void clearUserConversion(Context context) {
        // Has no null check; within this class it is called only after clearFenceList or
        // saveFenceList has rejected a null context.
        GeoFenceSpHelper instance = GeoFenceSpHelper.getInstance(context);
        instance.deleteKey("user_conversion");
    }

    /**
     * 判断传入的经纬度是否在围栏内
     *
     * @param location Location
     * @param familyId String
     * @return List
     */
    public static List<String> getInFenceList(Location location, String familyId) {
        List<String> inFenceList = new ArrayList<>();
        // A null location or an empty family id returns an empty list, not null.
        if (location == null || TextUtils.isEmpty(familyId)) {
            ParentControlLogger.error(TAG, "getInFenceList failed. location is null or familyId is empty");
            return inFenceList;
        }
        List<GeoFenceInfo.Fence> fenceList = GeoFenceDbHelper.getInstance().selectFenceList(familyId);
        double currentLongitude = location.getLongitude();
        double currentLatitude = location.getLatitude();
        // Each non-null fence is tested on its own, so overlapping fences can all be reported.
        for (GeoFenceInfo.Fence fence : fenceList) {
            if (fence == null) {
                continue;
            }
            boolean inFence = isInFence(currentLongitude, currentLatitude, fence.getCenterLongitude(),
                    fence.getCenterLatitude(), fence.getFenceRadius());
            ParentControlLogger.info(TAG, "getInFenceList fenceId: " + fence.getFenceId() + " isInFence: " + inFence);
            if (inFence) {
                inFenceList.add(fence.getFenceId());
            }
        }
        return inFenceList;
    }

    /**
     * 清空围栏列表
     *
     * @param context Context
     */
    public void clearFenceList(Context context) {
        ParentControlLogger.info(TAG, "clearFenceList");
        if (context == null) {
            ParentControlLogger.error(TAG, "clearFenceList failed. context is null");
            return;
        }
        // The alarm is cancelled before the data is cleared, so no scheduled check remains for the
        // emptied table.
        disableGeoFence(context);
        clearUserConversion(context);
        GeoFenceDbHelper.getInstance().clearFences();
    }

    /**
     * 请求围栏列表数据
     *
     * @param context Context
     */
    public void requestFenceList(Context context) {
        ParentControlLogger.info(TAG, "requestFenceList");
        if (context == null) {
            ParentControlLogger.error(TAG, "requestFenceList failed. context is null");
            return;
        }
        NetworkState instance = NetworkState.getInstance();
        // Without a connection the request is dropped, not queued, and a later call must retry.
        if (!instance.isNetworkConnected()) {
            ParentControlLogger.warn(TAG, "requestFenceList ignore, network not available");
            return;
        }
        // The type is empty when the device is neither a child's nor an elder's phone, and the
        // request then ends.
        String strategyType = getGeoFenceStrategyType(context);
        if (TextUtils.isEmpty(strategyType)) {
            ParentControlLogger.error(TAG, "requestFenceList failed. strategyType is empty");
            return;
        }
        Intent intent = new Intent(context, MainService.class);
        intent.setAction("service.MainService.action_query_strategy");
        intent.putExtra("strategyType", strategyType);
        context.startService(intent);
    }

    private String getGeoFenceStrategyType(Context context) {
        // The child check runs first, so a device that passes both checks gets the child strategy.
        if (CommonUtils.isChildsPhone(context)) {
            return GEO_FENCE_STRATEGY_TYPE_CHILD;
        }
        if (CommonUtils.isEldersPhone(context)) {
            return GEO_FENCE_STRATEGY_TYPE_ELDER;
        }
        return "";
    }

    /**
     * 保存围栏列表数据
     *
     * @param context Context
     * @param familyId String
     * @param fenceList List
     * @param isServerUpdate boolean
     */
    public void saveFenceList(Context context, String familyId, List<GeoFenceInfo.Fence> fenceList,
                              boolean isServerUpdate) {
        if (context == null || TextUtils.isEmpty(familyId)) {
            ParentControlLogger.error(TAG, "saveFenceList failed context is null or familyId is empty");
            return;
        }
        ParentControlLogger.info(TAG, "saveFenceList familyId: " + familyId);
        // An empty list means there is nothing to enable.
        boolean isNeedOpen = !CollectionUtils.isEmpty(fenceList);
        boolean refresh = GeoFenceDbHelper.getInstance().refreshFenceList(familyId, fenceList);
        ParentControlLogger
                .info(TAG, "saveFenceList isNeedOpen: " + isNeedOpen + " isRefresh: " + refresh + " isUpdate: "
                        + isServerUpdate);
        // A server update clears the user-conversion flag before the alarm decision is made.
        if (isServerUpdate) {
            clearUserConversion(context);
        }
        // Schedules only when the refresh returned true and the list is non-empty. For example, an
        // empty list disables the alarm even after a successful refresh, and a failed refresh
        // disables it even when fences are present.
        if (refresh && isNeedOpen) {
            enableGeoFence(context);
        } else {
            disableGeoFence(context);
        }
    }

    /**
     * 开启电子围栏能力
     *
     * @param context Context
     */
    private void enableGeoFence(Context context) {
        // When this CommonUtils platform check fails, nothing is scheduled and any alarm already
        // set stays in place.
        if (!CommonUtils.isEmui27OrLaterWithOptb()) {
            ParentControlLogger.warn(TAG, "enableGeoFence failed. not support");
            return;
        }
        ParentControlLogger.info(TAG, "enableGeoFence isSupportHardFence: " + isSupportHardFence(context));
        // The alarm-based path runs whether or not hardware support was reported above.
        applySoftFence(context);
    }

    /**
     * 关闭电子围栏能力
     *
     * @param context Context
     */
    private void disableGeoFence(Context context) {
        ParentControlLogger.info(TAG, "disableGeoFence isSupportHardFence: " + isSupportHardFence(context));
        cancelAlarm(context);
    }

    private static boolean isSupportHardFence(Context context) {
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            // A missing package is logged and leaves packageInfo null, which makes the method
            // return false.
            packageInfo = pm.getPackageInfo("com.huawei.lbs", 0);
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.error(TAG, "packageName not found");
        }
        if (packageInfo == null) {
            return false;
        }
        String versionName = packageInfo.versionName;
        long versionCode = packageInfo.getLongVersionCode();
        ParentControlLogger.info(TAG, "lbs version code:" + versionName + " " + versionCode);
        // A negative version code or a missing version name also counts as unsupported.
        if (versionCode < 0 || versionName == null) {
            return false;
        }
        // Codes below 100000000 fail outright. Above that, names starting with 10.0.0, 10.0.1 and
        // 10.1 each need their own minimum code, and any other name passes. For example, name
        // 10.1.2 with code 100100100 is below 100100110 and fails, while name 10.2 with the same
        // code passes.
        boolean isLbsVersionSupport = false;
        // 按LBS版本分支判断最低版本号
        if (versionCode >= 100000000) {
            if (versionName.startsWith("10.0.0")) {
                if (versionCode >= 100000340) {
                    isLbsVersionSupport = true;
                }
            } else if (versionName.startsWith("10.0.1")) {
                if (versionCode >= 100001130) {
                    isLbsVersionSupport = true;
                }
            } else if (versionName.startsWith("10.1")) {
                if (versionCode >= 100100110) {
                    isLbsVersionSupport = true;
                }
            } else {
                isLbsVersionSupport = true;
            }
        }
        // The system setting must equal 1, with 0 assumed when it is absent, and the user must be
        // an admin; the result combines all three conditions with AND.
        boolean isSupportHiFence = Settings.System.getInt(context.getContentResolver(), SUPPORT_HIFENCE, 0) == 1;
        boolean isAdminUser = CommonUtils.isAdminUser(context);
        ParentControlLogger.info(TAG, "isSupportHiFence:" + isSupportHiFence + ", isLbsVersionSupportHardGeoFence:"
                + isLbsVersionSupport + ", isAdminUser: " + isAdminUser);
        return isSupportHiFence && isLbsVersionSupport && isAdminUser;
    }

    private void applySoftFence(Context context) {
        // 使用定时查询的软围栏方案
        ParentControlLogger.info(TAG, "applySoftFence");
        setAlarm(context);
    }

    /**
     * 判断是否是围栏内
     *
     * @param currentLongitude double
     * @param currentLatitude double
     * @param centerLongitude double
     * @param centerLatitude double
     * @param fenceRadius double
     * @return boolean
     */
    private static boolean isInFence(double currentLongitude, double currentLatitude, double centerLongitude,
                                     double centerLatitude, double fenceRadius) {
        double distance = PermissionUtils.calculateDistance(currentLongitude, currentLatitude, centerLongitude,
                centerLatitude);
        // The comparison is strictly less than, so a point exactly on the radius counts as
        // outside; the radius must use the same unit as calculateDistance.
        return distance < fenceRadius;
    }

    /**
     * 设置围栏查询定时闹钟
     *
     * @param context Context
     */
    public static void setAlarm(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "setAlarm failed. context is null");
            return;
        }

        // 先取消已设置的闹钟，再重新设置
        Object object = context.getSystemService(Context.ALARM_SERVICE);
        if (!(object instanceof AlarmManager)) {
            ParentControlLogger.error(TAG, "setAlarm failed. alarmManager is invalid");
            return;
        }
        AlarmManager alarmManager = (AlarmManager) object;
        PendingIntent pendingIntent = buildFenceAlarmIntent(context);
        // Cancelling first keeps repeated calls down to a single pending alarm, with the trigger
        // moved to 15 minutes after the latest call.
        alarmManager.cancel(pendingIntent);
        long triggerTime = System.currentTimeMillis() + CHECK_ALARM_INTERVAL;
        ParentControlLogger.info(TAG, "setAlarm triggerTime: " + triggerTime);
        // This exact alarm fires once, even in idle mode, so another setAlarm call is needed for
        // the next check.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    /**
     * 取消围栏查询定时闹钟
     *
     * @param context Context
     */
    private static void cancelAlarm(Context context) {
        // Has no null check; callers reach this method only through disableGeoFence, after a
        // non-null context has been confirmed.
        ParentControlLogger.info(TAG, "cancelAlarm");
        Object object = context.getSystemService(Context.ALARM_SERVICE);
        if (!(object instanceof AlarmManager)) {
            ParentControlLogger.error(TAG, "cancelAlarm failed. alarmManager is invalid");
            return;
        }
        AlarmManager alarmManager = (AlarmManager) object;
        PendingIntent pendingIntent = buildFenceAlarmIntent(context);
        alarmManager.cancel(pendingIntent);
    }

    private static PendingIntent buildFenceAlarmIntent(Context context) {
        Intent intent = new Intent(context, GeoFenceService.class);
        intent.setAction("service.GeoFenceService.check_soft_fence");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach the app even while it is in the
        // stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Request code 0, the same component and action, and FLAG_UPDATE_CURRENT yield an equal
        // PendingIntent on each call, which is what lets cancel match the alarm set earlier.
        return PendingIntent
                .getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
