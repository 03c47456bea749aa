/*
 * Fetches the current locations of a child's devices, turns each coordinate into an address,
 * stores the result and passes progress to a LocationListener2 view. A call to requestLocation
 * records whether the view should be told anything, sends a push message for the child and starts
 * a request cycle. Each request posts a delayed retry check. The shared hasNewLocation flag, set
 * by the location callback's error handler, decides whether another attempt is made. Returned
 * locations get device icons, are shown as loading, and are reverse geocoded and saved one by one.
 * After three attempts without a success code, the cached rows are shown instead.
 */
package app.location.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import c.d.j.callback.LocationCallback;
import c.d.j.ui.LocationListener2;
import app.strategy.request.LocationRequestClient;
import app.strategy.request.CommonPushClient;
import parentcontrol.location.map.GeocodingUtils;
import parentcontrol.location.map.MapUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentLocationDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.remoteguard.pdu.GeocodingPdu;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BindDeviceLocationPresenter {
    /**
     * Milliseconds between sending a request and checking whether it got a success code, so each
     * attempt is given ten seconds.
     */
    private static final int POST_DELAY_TIME = 10000;
    private static final String TAG = "BindDeviceLocationPresenter";
    /**
     * Reset to false at the start of each request and set by handleError; the delayed retry check
     * reads it to decide whether to stop.
     */
    private boolean hasNewLocation = false;
    /**
     * Gates every view update in this class. Only requestLocation sets it, so nothing reaches the
     * view until that method has run.
     */
    private boolean notifyUi = false;
    private LocationListener2 view;
    private Handler handler;
    /**
     * One callback instance serves every attempt, so a late reply from an earlier attempt can
     * still set hasNewLocation for the current one.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocations(List<ParentLocationTable> locations) {
            onLocationLoaded(locations);
        }

        @Override
        public boolean handleError(int resultCode) {
            ParentControlLogger.logInfo(TAG, "RequestGetLocation onResponse ->> result: " + resultCode);
            // A result code of 0 leaves the flag true and any other code clears it, so both the
            // return value and the retry decision mean the request succeeded. Example: code 0
            // stops further retries, while code 5 lets the next delayed check send attempt
            // count+1.
            hasNewLocation = true;
            if (resultCode != 0) {
                hasNewLocation = false;
            }
            return hasNewLocation;
        }
    };

    private Context context;
    private String childUserId;

    public BindDeviceLocationPresenter(Context context, LocationListener2 view, String childUserId) {
        this.view = view;
        this.context = context;
        this.childUserId = childUserId;
    }

    /**
     * Runs on the handler after the delay, with count being the attempt that scheduled it. Attempt
     * 3 therefore leads to a call with 4, which requestStudentLocation treats as the timeout.
     */
    private void retryRequest(String childUserId, int count) {
        // 判断是否重试
        if (hasNewLocation) {
            ParentControlLogger.logError(TAG, "requestGetStudentLocation ignore. has new location");
            return;
        }
        requestStudentLocation(childUserId, count + 1);
    }

    /**
     * Posted by showLocationList so both view calls run in the view's queue, the update first and
     * then the store.
     */
    private void updateLocationViews(List list) {
        view.onLocationsUpdated(list);
        view.onLocationsStored(list);
    }

    private void updateLocationItem(ParentLocationTable location) {
        view.onLocationReceived(location);
    }

    /**
     * Receives the server's list through locationCallback. A null or empty list is ignored, so the
     * view keeps what it already shows.
     */
    private void onLocationLoaded(List<ParentLocationTable> locationDataList) {
        if (locationDataList == null || locationDataList.isEmpty()) {
            ParentControlLogger.logInfo(TAG, "loadLocationSuccess -> get null locationDataList!");
            return;
        }
        // The raw list goes to the view before any address is known. Unlike the other view updates
        // here, this call is not routed through view.post.
        if (notifyUi) {
            view.onLocationsStored(locationDataList);
        }

        ParentLocationDbHelper dbHelper = ParentLocationDbHelper.getInstance();
        // Every entry gets its icon and type name before the first item is shown, so the view is
        // never given an undecorated entry.
        for (ParentLocationTable locationData : locationDataList) {
            String deviceTypeName = MapUtils.getDeviceDisplayName(locationData.getDeviceId());
            locationData.setDeviceIcon(SafeResource.getDrawable(context,
                    MapUtils.getDeviceIconId(deviceTypeName))).setDeviceTypeName(deviceTypeName);
        }

        for (int i = 0; i < locationDataList.size(); i++) {
            ParentLocationTable locationData = locationDataList.get(i);
            // Marks the item as loading and online, shows it, and then asks for its address.
            // Geocoding replies can come back in any order.
            showLocationItem(locationData.setLoading(true).setOnline(true));

            GeocodingUtils.reverseGeocode(locationData, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure nothing is stored and the item keeps its loading flag.
                    ParentControlLogger.logWarn(TAG, "reverseGeocoding onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseData = response.body().string();
                    GeocodingPdu geocodingPdu = GsonUtil.gsonToBean(responseData, GeocodingPdu.class);
                    if (geocodingPdu == null) {
                        ParentControlLogger.logWarn(TAG, "reverseGeocoding -> get null geocodingPdu");
                        return;
                    }

                    List<GeocodingPdu.SitesUnit> siteList = geocodingPdu.getSites();
                    if (siteList == null || siteList.isEmpty()) {
                        return;
                    }

                    // Only the first site is used. The update time becomes the timestamp and
                    // loading is cleared before the row is saved and the whole list is posted
                    // again, so every reply after the first also redraws items geocoded earlier.
                    GeocodingPdu.SitesUnit site = siteList.get(0);
                    locationData.setAddress(MapUtils.getFullAddress(site));
                    locationData.setTimeStamp(locationData.getUpdateTime());
                    showLocationItem(locationData.setLoading(false));
                    //插入或更新去编码的结果
                    dbHelper.insertOrUpdate(locationData, locationData.getUserId(),
                            locationData.getDeviceId());
                    //每一项去编码完成后，更新数据
                    if (notifyUi) {
                        view.post(() -> notifyLocations(locationDataList));
                    }
                }

                private void notifyLocations(List locationDataList) {
                    view.onLocationsUpdated(locationDataList);
                }
            });
        }
    }

    /**
     * Reached when a fourth attempt would start; instead of waiting longer, it falls back to the
     * cached rows.
     */
    private void onLocationTimeOut() {
        ParentControlLogger.logInfo(TAG, "onRequestLocationTimeOut");
        refreshLocationData();
    }

    /**
     * An empty cache only logs and leaves the view as it is.
     */
    private void refreshLocationData() {
        ParentControlLogger.logInfo(TAG, "refreshLocationData");
        List<ParentLocationTable> locationData = queryCacheLocationList();
        if (locationData == null || locationData.isEmpty()) {
            ParentControlLogger.logError(TAG, "refreshLocationData locationData is null");
            return;
        }
        showLocationList(locationData);
    }

    /**
     * The push message is sent once per cycle. Retries repeat only the location request, which
     * starts at attempt 1.
     */
    private void startRequestLocation() {
        CommonPushClient.getInstance().sendNewPushMessage("4006",
                childUserId, null);
        requestStudentLocation(childUserId, 1);
    }

    private void showLocationList(List<ParentLocationTable> locationsList) {
        if (notifyUi) {
            view.post(() -> updateLocationViews(locationsList));
        }
    }

    private void showLocationItem(ParentLocationTable locationTable) {
        if (notifyUi) {
            view.post(() -> updateLocationItem(locationTable));
        }
    }

    //查询缓存的位置列表，并删除不在设备列表中的记录
    public List<ParentLocationTable> queryCacheLocationList() {
        // The query needs the child id and the icon lookup needs the context, so if either is
        // missing an empty list is returned without touching the database.
        if (context == null || childUserId == null) {
            ParentControlLogger.logWarn(TAG, "queryCacheLocationList context is null");
            return new ArrayList<>();
        }
        List<ParentLocationTable> cacheLocationList = new ArrayList<>();
        ParentLocationDbHelper parentLocationDbHelper = ParentLocationDbHelper.getInstance();
        List<ParentLocationTable> tableList = parentLocationDbHelper.queryByChildUid(childUserId);
        List<String> idList = MapUtils.getDeviceIdsByUserId(childUserId);
        for (ParentLocationTable locationData : tableList) {
            // Example: the database holds rows for devices A and B, but only A is still bound to
            // the child. B's row is deleted and only A is returned.
            if (!idList.contains(locationData.getDeviceId())) {
                parentLocationDbHelper.deleteByDeviceIdAndStudentUid(locationData.getDeviceId(), childUserId);
                continue;
            }
            String deviceTypeName = MapUtils.getDeviceDisplayName(locationData.getDeviceId());
            locationData.setDeviceIcon(SafeResource.getDrawable(context,
                    MapUtils.getDeviceIconId(deviceTypeName))).setDeviceTypeName(deviceTypeName);
            cacheLocationList.add(locationData);
        }
        return cacheLocationList;
    }

    /**
     * 发送获取位置信息请求
     *
     * @param childUserId 被监护人id
     * @param count 请求次数
     */
    public void requestStudentLocation(String childUserId, int count) {
        ParentControlLogger.logInfo(TAG, "requestGetStudentLocation requestCount: " + count);
        if (TextUtils.isEmpty(childUserId)) {
            ParentControlLogger.logWarn(TAG, "requestGetStudentLocation -> studentUserId is null");
            return;
        }
        // Attempts are numbered from 1, so counts 1 to 3 send requests and 4 ends the cycle. That
        // allows at most three requests, about 30 seconds, before the cache is shown.
        if (count > 3) {
            ParentControlLogger.logInfo(TAG, "requestGetStudentLocation timeOut");
            onLocationTimeOut();
            return;
        }

        // Cleared before sending so the next check reflects replies that arrive from now on.
        hasNewLocation = false;
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "requestGetStudentLocation -> requestMembersLocation traceId:" + traceId);
        LocationRequestClient.getInstance().requestLocation(childUserId, traceId, locationCallback);

        // Each attempt schedules its own check, which captures this attempt's count so the next
        // attempt is numbered one higher.
        Runnable action = () -> retryRequest(childUserId, count);
        // Created lazily on the first request. The no-argument Handler binds to the Looper of the
        // calling thread, so that thread runs every later retry check.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(action, POST_DELAY_TIME);
    }

    /**
     * The flag applies to the whole cycle and to every callback that arrives afterwards, including
     * replies still pending from an earlier cycle.
     */
    public void requestLocation(boolean isNotify) {
        ParentControlLogger.logInfo(TAG, "requestLocation");

        notifyUi = isNotify;
        startRequestLocation();
    }
}
