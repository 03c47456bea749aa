/*
 * Persists the latest known location for each student and device in the children_location_data
 * table, and keeps in-memory caches per student that are used while waiting for a location. Rows
 * are keyed by studentId plus deviceId, and insertOrUpdate looks that pair up before inserting or
 * updating. makeContentValues encodes address, aoiName, lat and lng with StringCodec under one
 * alias before writing, and parseCursor decodes the same four columns on reading, so both sides
 * depend on that alias. The caches are maps keyed by studentId. clearCache starts or ends a wait,
 * saveCacheLatLng records coordinates, and updateCacheLocationTimeOut raises a timeout flag, read
 * back by isCacheLocationTimeOut, once no coordinates have arrived within 59000 ms.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.crypto.StringCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 位置信息的数据库操作工具类.
 **/
public class ParentLocationDbHelper extends ParentBaseDbHelper<ParentLocationTable> {
    /**
     * 创建表的SQL语句.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS"
        + " children_location_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "studentId TEXT,"
        + "deviceId TEXT,"
        + "usrName TEXT,"
        + "lng TEXT,"
        + "lat TEXT,"
        + "address TEXT,"
        + "aoiName TEXT,"
        + "timeStamp INTEGER );";

    /**
     * The wait limit for a location reply; updateCacheLocationTimeOut compares the elapsed time
     * against this value minus 1000, i.e. 59000 ms.
     */
    private static final long REQUEST_LOCATION_TIME_OUT_MILLIS = 60000L;

    private static final String TAG = "ParentLocationDbHelper";

    // 需要编解码的字段的别名
    private static final String LOCATION_DATA_ALIAS = "locationData";

    // 删除表的SQL语句
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS children_location_data";

    /**
     * The lazily created shared instance, published through this volatile field for the
     * double-checked locking in getInstance.
     */
    private static volatile ParentLocationDbHelper singleton;

    /**
     * Coordinates per student from saveCacheLatLng; clearCache(false) stores null here, which
     * updateCacheLocationTimeOut treats like an empty list.
     */
    private Map<String, List<HwLatLng>> mCacheLatLng;

    /**
     * Timeout flag per student: set to true only by updateCacheLocationTimeOut, and reset to false
     * or removed only by clearCache.
     */
    private Map<String, Boolean> mCacheLocationTimeOut;

    /**
     * Start of the current wait per student, in milliseconds, written by clearCache(false).
     */
    private Map<String, Long> mCacheLastLocationTimes;

    /**
     * Locate timestamps per student from saveCacheLocateTime; clearCache does not touch this map.
     */
    private Map<String, Long> mCacheLocateTimes;

    /**
     * The constructor is public, so instances other than the getInstance one can exist, each with
     * its own caches.
     */
    public ParentLocationDbHelper() {
        this.mCacheLatLng = new HashMap<>();
        this.mCacheLocationTimeOut = new HashMap<>();
        this.mCacheLastLocationTimes = new HashMap<>();
        this.mCacheLocateTimes = new HashMap<>();
    }

    /**
     * Checks the field without locking first and locks on the class only while it is still null,
     * so later calls skip synchronization.
     */
    public static ParentLocationDbHelper getInstance() {
        if (singleton == null) {
            synchronized (ParentLocationDbHelper.class) {
                if (singleton == null) {
                    singleton = new ParentLocationDbHelper();
                }
            }
        }
        return singleton;
    }

    @Override
    protected Class getTableClass() {
        return ParentLocationTable.class;
    }

    /**
     * Builds the same eight columns for both insert and update. Only address, aoiName, lat and lng
     * are encoded, and lat and lng are first turned into text with String.valueOf, e.g. 31.5
     * becomes "31.5" before encoding.
     */
    private ContentValues makeContentValues(final ParentLocationTable locationTable) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("studentId", locationTable.getStudentId());
        contentValues.put("deviceId", locationTable.getDeviceId());
        contentValues.put("address", StringCodec.encode(locationTable.getAddress(), LOCATION_DATA_ALIAS));
        contentValues.put("aoiName", StringCodec.encode(locationTable.getAoiName(), LOCATION_DATA_ALIAS));
        contentValues.put("lat", StringCodec.encode(String.valueOf(locationTable.getLatitude()), LOCATION_DATA_ALIAS));
        contentValues.put("lng", StringCodec.encode(String.valueOf(locationTable.getLongitude()),
            LOCATION_DATA_ALIAS));
        contentValues.put("timeStamp", locationTable.getTimeStamp());
        contentValues.put("usrName", locationTable.getUsrName());
        return contentValues;
    }

    /**
     * Converts decoded coordinate text to a double. Null, empty or unparsable text gives 0, e.g.
     * "31.5" gives 31.5, while "abc" gives 0 after a warning.
     */
    private double parseDouble(String sLatLng) {
        double dLatLng = 0;
        if (TextUtils.isEmpty(sLatLng)) {
            return dLatLng;
        }
        try {
            dLatLng = Double.parseDouble(sLatLng);
        } catch (NumberFormatException exception) {
            ParentControlLogger.logWarn(TAG, "parseDouble: get NumberFormatException");
        }
        return dLatLng;
    }

    /**
     * 清空子女经纬度信息.
     *
     * @param studentId     学生uid
     * @param clearLatLngCc 是否要清除缓存
     */
    public void clearCache(String studentId, boolean clearLatLngCc) {
        // With clearLatLngCc true, the student's coordinates, timeout flag and wait start are
        // removed. With false, they are reset to null, false and the current time, which opens a
        // fresh 59000 ms wait window for updateCacheLocationTimeOut.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "clearCache: null para");
            return;
        }
        if (clearLatLngCc) {
            this.mCacheLatLng.remove(studentId);
            this.mCacheLocationTimeOut.remove(studentId);
            this.mCacheLastLocationTimes.remove(studentId);
        } else {
            this.mCacheLatLng.put(studentId, null);
            this.mCacheLocationTimeOut.put(studentId, false);
            this.mCacheLastLocationTimes.put(studentId, System.currentTimeMillis());
        }
    }

    /**
     * 在本地删除位置信息.
     */
    public boolean deleteAllLocation() {
        return super.deleteAll();
    }

    /**
     * 根据子女uid删除子女所关联的设备位于本地的位置信息.
     *
     * @param studentId 学生uid
     *
     * @return 是否删除成功
     */
    public boolean deleteByChildUid(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByChildUid: studentId is empty");
            return false;
        }
        // Removes the rows for every device of the student.
        return super.delete("studentId=?", new String[]{studentId});
    }

    /**
     * 删除该child-device位置信息.
     *
     * @param deviceId   设备id
     * @param studentUid 学生uid
     *
     * @return 是否删除成功
     */
    public boolean deleteByDeviceIdAndStudentUid(String deviceId, String studentUid) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(studentUid)) {
            ParentControlLogger.logWarn(TAG, "deleteByUid: deviceId or studentUid is empty");
            return false;
        }
        // Removes only the row for this device and student pair.
        return super.delete("deviceId=? and studentId=?", new String[]{deviceId, studentUid});
    }

    /**
     * 获取经纬度缓存信息.
     *
     * @param studentId 学生uid
     *
     * @return 经纬度缓存信息
     */
    public List<HwLatLng> getCacheLatLng(String studentId) {
        // An empty id gives an empty list, but an unknown id or one reset by clearCache(false)
        // gives null, so callers meet both cases.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logError(TAG, "getCacheAddress: null para");
            return new ArrayList<>();
        }
        return this.mCacheLatLng.get(studentId);
    }

    /**
     * 获取上次定位的时间.
     *
     * @param studentId 学生uid
     *
     * @return 上次定位的时间戳
     */
    public Long getCacheLocateTime(String studentId) {
        // Returns null for an empty id or when no time was saved for the student.
        if (TextUtils.isEmpty(studentId) || this.mCacheLocateTimes == null) {
            ParentControlLogger.logError(TAG, "getCacheAddress: null para");
            return null;
        }
        return this.mCacheLocateTimes.get(studentId);
    }

    /**
     * 插入位置到数据库.
     *
     * @param locationTable 位置数据库对象
     * @param studentId     学生uid
     * @param deviceId      设备id
     *
     * @return 插入是否成功
     */
    public boolean insertOrUpdate(ParentLocationTable locationTable, String studentId, String deviceId) {
        if (locationTable == null || TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "insertOrUpdate: get null table or studentId or deviceId is empty");
            return false;
        }
        // The ids were checked above, so this lookup returns null only when no row matches the
        // pair.
        ParentLocationTable locationTableInDb = queryByDeviceId(studentId, deviceId);
        // studentId is set on the entity so the written row carries it; the deviceId that gets
        // written comes from locationTable itself.
        locationTable.setStudentId(studentId);
        if (locationTableInDb == null) {
            ParentControlLogger.logError(TAG, "insertOrUpdate: insert location data.");
            return super.insert(locationTable);
        }
        ParentControlLogger.logError(TAG, "insertOrUpdate: update location data.");
        // The selection lists studentId before deviceId, matching the order of the arguments.
        return super.update(locationTable, "studentId=? and deviceId=?", new String[]{studentId, deviceId});
    }

    /**
     * 判断当前子女定位是否超时.
     *
     * @param studentId 学生uid
     *
     * @return 是否超时
     */
    public boolean isCacheLocationTimeOut(String studentId) {
        if (TextUtils.isEmpty(studentId) || mCacheLocationTimeOut == null) {
            ParentControlLogger.logError(TAG, "isCacheLocationTimeOut null para");
            return false;
        }
        // A student with no flag counts as not timed out.
        Boolean isLocationTimeOut = mCacheLocationTimeOut.get(studentId);
        return isLocationTimeOut != null && isLocationTimeOut;
    }

    /**
     * 查询所有设备的位置信息.
     *
     * @return 位置信息对象
     */
    public List<ParentLocationTable> queryAll() {
        // Null selection and arguments fetch every row.
        return super.query(null, null);
    }

    /**
     * 根据子女uid查询子女关联的设备位于本地的位置信息.
     *
     * @param studentId 学生uid
     *
     * @return List<LocationTable> 位置信息对象
     */
    public List<ParentLocationTable> queryByChildUid(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByChildUid:studentId is empty");
            return new ArrayList<>();
        }
        return super.query("studentId=?", new String[]{studentId});
    }

    /**
     * 根据设备id查询该设备位置信息.
     *
     * @param deviceId   设备id
     * @param studentUid 学生uid
     *
     * @return 位置信息
     */
    public ParentLocationTable queryByDeviceId(String studentUid, String deviceId) {
        // Empty ids give a fresh, empty ParentLocationTable rather than null, while a valid pair
        // with no row gives null; if several rows match, the first one returned is used.
        if (TextUtils.isEmpty(studentUid) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "queryByUid: studentId or deviceId is empty");
            return new ParentLocationTable();
        }
        ParentLocationTable locationTable = null;
        List<ParentLocationTable> locationTables = super.query("studentId=? and deviceId=?",
            new String[]{studentUid, deviceId});
        if (locationTables != null && locationTables.size() > 0) {
            locationTable = locationTables.get(0);
        }
        return locationTable;
    }

    /**
     * 保存经纬度缓存信息.
     *
     * @param studentId 学生uid
     * @param latLngs   经纬度缓存信息
     */
    public void saveCacheLatLng(String studentId, List<HwLatLng> latLngs) {
        // latLngs must not be null; an empty list is ignored, so this method never stores an empty
        // list in the cache.
        if (TextUtils.isEmpty(studentId) || latLngs.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "saveCacheAddress: null para");
            return;
        }
        if (this.mCacheLatLng == null) {
            this.mCacheLatLng = new HashMap<>();
        }
        this.mCacheLatLng.put(studentId, latLngs);
    }

    /**
     * 保存请求地址的时间戳.
     *
     * @param studentId  学生uid
     * @param timeInMills 定位时间
     */
    public void saveCacheLocateTime(String studentId, long timeInMills) {
        // Overwrites any earlier time for the student, storing timeInMills as given.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "saveCacheTS: null para");
            return;
        }

        if (this.mCacheLocateTimes == null) {
            this.mCacheLocateTimes = new HashMap<>();
        }
        this.mCacheLocateTimes.put(studentId, timeInMills);
    }

    /**
     * 更新当前子女定位的超时信息.
     *
     * @param studentId 学生uid
     */
    public boolean updateCacheLocationTimeOut(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "updateCacheLocationTimeOut: null para");
            return false;
        }
        if (this.mCacheLocationTimeOut == null) {
            this.mCacheLocationTimeOut = new HashMap<>();
        }
        // With no recorded wait start, the elapsed time is the raw current time, which is far
        // beyond the limit. For example, a start 60000 ms ago gives 60000 > 59000 and, with no
        // coordinates cached, a timeout.
        long diffTime = this.mCacheLastLocationTimes.get(studentId) == null ? System.currentTimeMillis()
            : System.currentTimeMillis() - this.mCacheLastLocationTimes.get(studentId);
        List<HwLatLng> cachedLatLng = this.mCacheLatLng.get(studentId);
        // A timeout needs both no coordinates (null or empty) and more than 59000 ms elapsed. The
        // flag is only ever set to true here and never cleared here.
        if ((cachedLatLng == null || cachedLatLng.isEmpty()) && diffTime > REQUEST_LOCATION_TIME_OUT_MILLIS - 1000L) {
            this.mCacheLocationTimeOut.put(studentId, true);
            return true;
        }
        return false;
    }

    /**
     * Insert and update both write the full column set from makeContentValues, including the
     * encoded fields.
     */
    @Override
    protected ContentValues makeInsertContentValues(ParentLocationTable locationTable) {
        return makeContentValues(locationTable);
    }

    @Override
    protected ContentValues makeUpdateContentValues(ParentLocationTable locationTable) {
        return makeContentValues(locationTable);
    }

    /**
     * A null cursor yields an empty entity. Otherwise lat and lng are decoded and then parsed, so
     * a missing or unparsable value ends up as 0, and address and aoiName are stored in decoded
     * form.
     */
    @Override
    protected ParentLocationTable parseCursor(Cursor cursor) {
        ParentLocationTable locationTable = new ParentLocationTable();
        if (cursor == null) {
            return locationTable;
        }
        String studentUid = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String usrName = cursor.getString(cursor.getColumnIndex("usrName"));
        String lattitude = cursor.getString(cursor.getColumnIndex("lat"));
        String longitude = cursor.getString(cursor.getColumnIndex("lng"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String aoiName = cursor.getString(cursor.getColumnIndex("aoiName"));
        // timeStamp is read as a plain long, matching how makeContentValues writes it without
        // encoding.
        long timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
        locationTable.setStudentId(studentUid);
        locationTable.setDeviceId(deviceId);
        locationTable.setUsrName(usrName);
        locationTable.setLatitude(parseDouble(StringCodec.decode(lattitude, LOCATION_DATA_ALIAS)));
        locationTable.setLongitude(parseDouble(StringCodec.decode(longitude, LOCATION_DATA_ALIAS)));
        locationTable.setAddress(StringCodec.decode(address, LOCATION_DATA_ALIAS));
        locationTable.setAoiName(StringCodec.decode(aoiName, LOCATION_DATA_ALIAS));
        locationTable.setTimeStamp(timeStamp);
        return locationTable;
    }
}
