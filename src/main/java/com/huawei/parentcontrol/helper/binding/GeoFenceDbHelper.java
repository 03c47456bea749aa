/*
 * Stores geo-fences per family member as GeoFenceTable rows through BaseDao. This class supplies
 * BaseDao with a provider authority, a fence-to-columns mapping, a cursor parser and the table
 * class. Reads select rows by family_user_id or fence_id and unwrap each row to its
 * GeoFenceInfo.Fence. refreshFenceList replaces one member's fences: it first deletes all of that
 * member's rows, then inserts the new list one fence at a time and stops at the first failed
 * insert. The shared instance comes from getInstance.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.GeoFenceTable;
import com.huawei.parentcontrol.data.gsonstructure.GeoFenceInfo;
import com.huawei.parentcontrol.database.BaseDao;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 电子围栏表的数据库操作辅助类
 */
public class GeoFenceDbHelper extends BaseDao<GeoFenceTable> {
    private static final String TAG = "GeoFenceDbHelper";
    /**
     * volatile so that a thread seeing a non-null reference also sees the fully constructed
     * object.
     */
    private static volatile GeoFenceDbHelper instance;

    // 单例构造函数
    private GeoFenceDbHelper() {
    }

    /**
     * 对外获取单例的函数
     *
     * @return GeoFenceDbHelper实例
     */
    public static synchronized GeoFenceDbHelper getInstance() {
        // The instance is created only on the first call; every later call returns that same
        // object.
        if (instance == null) {
            synchronized (GeoFenceDbHelper.class) {
                if (instance == null) {
                    instance = new GeoFenceDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 根据家庭成员获取对应的电子围栏列表
     *
     * @param familyUserId 家庭ID
     * @return 电子围栏列表
     */
    public List<GeoFenceInfo.Fence> selectFenceList(String familyUserId) {
        if (TextUtils.isEmpty(familyUserId)) {
            ParentControlLogger.logError(TAG, "selectFenceList familyUserId is empty");
            return Collections.emptyList();
        }
        // The member id is bound as a selection argument. Each row's Fence is unwrapped from its
        // table object, and the list keeps the order in which query returns the rows.
        List<GeoFenceTable> fenceTableList = super.query(
                "family_user_id=?",
                new String[]{familyUserId});
        return fenceTableList.stream().map(GeoFenceTable::getFence).collect(Collectors.toList());
    }

    /**
     * 根据电子围栏id获取对应的电子围栏列表
     *
     * @param fenceId 电子围栏id
     * @return 电子围栏列表
     */
    public List<GeoFenceInfo.Fence> selectFenceListByFenceId(String fenceId) {
        if (TextUtils.isEmpty(fenceId)) {
            ParentControlLogger.logError(TAG, "selectFenceListByFenceId fenceId is empty");
            return Collections.emptyList();
        }
        // The result is a list because nothing here limits fence_id to a single row.
        List<GeoFenceTable> fenceTableList = super.query(
                "fence_id=?",
                new String[]{fenceId});
        return fenceTableList.stream().map(GeoFenceTable::getFence).collect(Collectors.toList());
    }

    /**
     * 根据家庭成员ID删除对应的电子围栏列表
     *
     * @param familyUserId 家庭ID
     */
    private void deleteFenceByFamilyUserId(String familyUserId) {
        // Only refreshFenceList calls this, and it has already rejected an empty id, so the check
        // below is a second guard for that same case.
        ParentControlLogger.logInfo(TAG, "deleteFenceByUserId familyId: " + familyUserId);
        if (TextUtils.isEmpty(familyUserId)) {
            ParentControlLogger.logWarn(TAG, "deleteFenceByUserId familyUserId is empty");
            return;
        }

        super.delete("family_user_id=?", new String[]{familyUserId});
    }

    /**
     * 往数据库中插入电子围栏
     *
     * @param fence 电子围栏
     * @return true/false
     */
    private boolean insertFence(GeoFenceInfo.Fence fence) {
        // fence must be non-null because getFenceId is called first; refreshFenceList skips null
        // entries before calling. The fence is wrapped in a new GeoFenceTable so BaseDao can hand
        // it to makeInsertContentValues.
        ParentControlLogger.logInfo(TAG, "insertFence fenceId: " + fence.getFenceId());
        GeoFenceTable fenceTable = new GeoFenceTable();
        fenceTable.setFence(fence);
        return super.insert(fenceTable);
    }

    /**
     * 清空围栏表
     */
    public boolean clearFences() {
        // Removes the rows of every family member, unlike refreshFenceList, which touches only one
        // member.
        return super.deleteAll();
    }

    /**
     * 刷新家庭围栏(当围栏列表为空时，仅清空数据库家庭围栏)
     *
     * @param familyUserId 家庭ID
     * @param fenceList 电子围栏列表
     * @return true/false
     */
    public boolean refreshFenceList(String familyUserId, List<GeoFenceInfo.Fence> fenceList) {
        ParentControlLogger.logInfo(TAG, "refreshFenceList familyId: " + familyUserId);

        if (TextUtils.isEmpty(familyUserId)) {
            ParentControlLogger.logError(TAG, "refreshFenceList familyUserId is empty");
            return false;
        }

        // The delete runs before any insert, so an empty list clears the member. If an insert
        // fails partway, only part of the new list is stored; for example, with three fences where
        // the second insert fails, only the first fence remains.
        deleteFenceByFamilyUserId(familyUserId);

        if (CollectionUtils.isEmpty(fenceList)) {
            // A null or empty list is the documented way to clear a member's fences, so it reports
            // success.
            ParentControlLogger.logError(TAG, "refreshFenceList -> clear fenceList");
            return true;
        }

        ParentControlLogger.logInfo(TAG, "refreshFenceList fenceList size: " + fenceList.size());
        for (GeoFenceInfo.Fence fence : fenceList) {
            // Null entries are skipped and do not change the result.
            if (fence == null) {
                continue;
            }
            if (!insertFence(fence)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String getAuthority() {
        return "com.huawei.parentcontrol.geofence";
    }

    @Override
    protected ContentValues makeInsertContentValues(GeoFenceTable data) {
        // Writes fourteen Fence fields to columns. parseCursor reads back the same fourteen
        // columns, so a column added here must also be read there. getFence() must be non-null.
        ContentValues contentValues = new ContentValues();
        contentValues.put("fence_id", data.getFence().getFenceId());
        contentValues.put("fence_name", data.getFence().getFenceName());
        contentValues.put("fence_address", data.getFence().getFenceAddress());
        contentValues.put("fence_label", data.getFence().getFenceLabel());
        contentValues.put("center_latitude", data.getFence().getCenterLatitude());
        contentValues.put("center_longitude", data.getFence().getCenterLongitude());
        contentValues.put("fence_radius", data.getFence().getFenceRadius());
        contentValues.put("alert_days", data.getFence().getAlertDays());
        contentValues.put("alert_time", data.getFence().getAlertTime());
        contentValues.put("alert_status", data.getFence().getAlertStatus());
        contentValues.put("parent_id", data.getFence().getParentId());
        contentValues.put("family_user_id", data.getFence().getFamilyUserId());
        contentValues.put("family_user_name", data.getFence().getFamilyUserName());
        contentValues.put("create_time", data.getFence().getCreateTime());

        return contentValues;
    }

    @Override
    protected GeoFenceTable parseCursor(Cursor cursor) {
        // Column types mirror the inserted values: coordinates and radius are read as doubles,
        // alert time and status as ints, and the rest as strings.
        String fenceId = cursor.getString(cursor.getColumnIndex("fence_id"));
        GeoFenceInfo.Fence fence = new GeoFenceInfo.Fence();
        fence.setFenceId(fenceId);
        fence.setFenceName(cursor.getString(cursor.getColumnIndex("fence_name")));
        fence.setFenceAddress(cursor.getString(cursor.getColumnIndex("fence_address")));
        fence.setFenceLabel(cursor.getString(cursor.getColumnIndex("fence_label")));
        fence.setCenterLatitude(cursor.getDouble(cursor.getColumnIndex("center_latitude")));
        fence.setCenterLongitude(cursor.getDouble(cursor.getColumnIndex("center_longitude")));
        fence.setFenceRadius(cursor.getDouble(cursor.getColumnIndex("fence_radius")));
        fence.setAlertDays(cursor.getString(cursor.getColumnIndex("alert_days")));
        fence.setAlertTime(cursor.getInt(cursor.getColumnIndex("alert_time")));
        fence.setAlertStatus(cursor.getInt(cursor.getColumnIndex("alert_status")));
        fence.setFamilyUserId(cursor.getString(cursor.getColumnIndex("family_user_id")));
        fence.setFamilyUserName(cursor.getString(cursor.getColumnIndex("family_user_name")));
        fence.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
        fence.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
        GeoFenceTable geoFenceTable = new GeoFenceTable();
        geoFenceTable.setFence(fence);
        return geoFenceTable;
    }

    @Override
    protected Class getTableClass() {
        return GeoFenceTable.class;
    }
}
