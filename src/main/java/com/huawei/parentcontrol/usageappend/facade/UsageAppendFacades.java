/*
 * Static entry points that read stored usage rows and turn them into detail objects keyed by
 * day-of-year. Each call creates its own DB helpers, works out the wanted day numbers from the
 * current calendar date, queries, and decodes each row's JSON by its version: version 1 goes
 * through Gson into the v1 detail class, and any other version gets an empty detail object. App
 * results are grouped first by package name and then by day, while totals are keyed by day alone.
 * Pruning keeps only the last N days in both tables.
 */
package com.huawei.parentcontrol.usageappend.facade;

import android.util.SparseArray;

import com.huawei.parentcontrol.usageappend.db.AppAppendDbHelper;
import com.huawei.parentcontrol.usageappend.db.TotalAppendDbHelper;
import com.huawei.parentcontrol.usageappend.entity.AppAppendInfo;
import com.huawei.parentcontrol.usageappend.entity.TotalAppendInfo;
import com.huawei.parentcontrol.usageappend.entity.UsageAppendDetail;
import com.huawei.parentcontrol.usageappend.entity.v1.AppAppendDetail;
import com.huawei.parentcontrol.usageappend.entity.v1.TotalAppendDetail;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.usage.util.CommonUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用实际使用时间统计服务对外提供接口的门面类
 */
public class UsageAppendFacades {
    private static final String TAG = "UsageAppendFacades";

    /**
     * For version 1 the JSON is parsed with Gson into AppAppendDetail; any other version gets a
     * new empty TotalAppendDetail, so callers receive an object without parsing an unknown format.
     */
    private static UsageAppendDetail parseAppDetail(String data, int version) {
        UsageAppendDetail detail = null;
        switch (version) {
            case 1: {
                detail = GsonUtil.gsonToBean(data, AppAppendDetail.class);
                break;
            }
            default: {
                // 未知版本返回空的明细
                detail = new TotalAppendDetail();
                break;
            }
        }
        return detail;
    }

    /**
     * Same version switch for totals: version 1 is parsed into TotalAppendDetail, and anything
     * else gets a new empty one.
     */
    private static UsageAppendDetail parseTotalDetail(String data, int version) {
        UsageAppendDetail detail = null;
        switch (version) {
            case 1: {
                detail = GsonUtil.gsonToBean(data, TotalAppendDetail.class);
                break;
            }
            default: {
                // 未知版本返回空的明细
                detail = new TotalAppendDetail();
                break;
            }
        }
        return detail;
    }

    private static Map<String, SparseArray<UsageAppendDetail>> convertAppAppendInfos(
            List<AppAppendInfo> infos) {
        // Null or empty input returns an empty mutable map.
        if (infos == null || infos.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "convertUsageAppendDetail AppAppendInfoList is null or "
                    + "empty");
            return new HashMap<>();
        }

        Map<String, SparseArray<UsageAppendDetail>> pkgToDetails = new HashMap<>();
        for (AppAppendInfo info : infos) {
            int day = info.getDay();
            String dataJson = info.getDataJson();
            int version = info.getVersion();
            String pkgName = info.getPkgName();
            // The default SparseArray plus the put below makes sure a package seen for the first
            // time gets its own array, while later rows for that package go into the same one.
            // When two rows share package and day, the later one in list order wins.
            SparseArray<UsageAppendDetail> dayToDetails = pkgToDetails.getOrDefault(pkgName,
                    new SparseArray<>());
            // Version 1 is decoded inline; other versions go through parseAppDetail.
            dayToDetails.put(day, version == 1 ? GsonUtil.gsonToBean(dataJson, AppAppendDetail.class)
                    : parseAppDetail(dataJson, version));
            pkgToDetails.put(pkgName, dayToDetails);
        }
        return pkgToDetails;
    }

    /**
     * 删除保存的使用时长数据
     *
     * @param days 保留的天数
     */
    public static void deleteUsageOfDays(int days) {
        AppAppendDbHelper appAppendDbHelper = new AppAppendDbHelper();
        // The same keep-list is computed separately for each table. A days value of 0 gives an
        // empty list, so both helpers log a warning and delete nothing.
        appAppendDbHelper.deleteBeyondDays(getDayOfYears(days));

        TotalAppendDbHelper totalAppendDbHelper = new TotalAppendDbHelper();
        totalAppendDbHelper.deleteBeyondDays(getDayOfYears(days));
    }

    private static int[] getDayOfYears(int days) {
        // days must not be negative, because the array allocation throws for a negative size.
        int[] ys = new int[days];
        Calendar calendar = Calendar.getInstance();
        // Starts days - 1 back so the last entry is today. For example, if today is day 100 and
        // days is 3, the result is {98, 99, 100}. Day-of-year restarts at 1 in January, so a range
        // across the new year mixes values such as 365 and 1.
        calendar.add(Calendar.DAY_OF_MONTH, -(days - 1));
        for (int i = 0; i < days; i++) {
            ys[i] = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ys;
    }

    /**
     * 获取最近8天的DayOfYear
     *
     * @return 最近8天的DayOfYear
     */
    public static int[] getRecentDayOfYears() {
        // Eight entries: today plus the seven days before it.
        return getDayOfYears(8);
    }

    /**
     * 获取最近8天的各个应用使用时间记录
     *
     * @return Map<String, SparseArray < UsageAppendDetail>> key为包名，value记录key天UsageAppendDetail信息
     */
    public static Map<String, SparseArray<UsageAppendDetail>> queryRecentAppUsage() {
        AppAppendDbHelper appAppendDbHelper = new AppAppendDbHelper();
        List<AppAppendInfo> infos = appAppendDbHelper.queryByDays(getRecentDayOfYears());
        return convertAppAppendInfos(infos);
    }

    /**
     * 获取days天之前那一天的所有应用使用记录
     *
     * @param days 天数
     * @return Map<String, SparseArray<UsageAppendDetail>>
     */
    public static Map<String, SparseArray<UsageAppendDetail>> queryAppUsage(int days) {
        AppAppendDbHelper appAppendDbHelper = new AppAppendDbHelper();
        // Only one day is queried, the number returned by CommonUtils.getDayOfYearBefore for days.
        List<AppAppendInfo> infos = appAppendDbHelper.queryByDay(CommonUtils.getDayOfYearBefore(
                days));
        return convertAppAppendInfos(infos);
    }

    /**
     * 获取最近days天的总使用时间记录
     *
     * @param days 天数
     * @return SparseArray<UsageAppendDetail>
     */
    public static SparseArray<UsageAppendDetail> queryTotalUsage(int days) {
        SparseArray<UsageAppendDetail> dayToDetails = new SparseArray<>();
        TotalAppendDbHelper totalAppendDbHelper = new TotalAppendDbHelper();
        // An empty day set makes the helper return an empty list, so the loop is skipped and an
        // empty array comes back.
        List<TotalAppendInfo> infos = totalAppendDbHelper.queryByDays(getDayOfYears(days));
        for (TotalAppendInfo info : infos) {
            int day = info.getDay();
            String dataJson = info.getDataJson();
            int version = info.getVersion();
            // Rows are keyed by day, so a later row for the same day replaces an earlier one.
            dayToDetails.put(day, version == 1 ? GsonUtil.gsonToBean(dataJson, TotalAppendDetail
                            .class)
                    : parseTotalDetail(dataJson, version));
        }
        return dayToDetails;
    }

    /**
     * 获取最近8天的总使用时间记录
     *
     * @return SparseArray<UsageAppendDetail>
     */
    public static SparseArray<UsageAppendDetail> queryRecentTotalUsage() {
        return queryTotalUsage(8);
    }
}
