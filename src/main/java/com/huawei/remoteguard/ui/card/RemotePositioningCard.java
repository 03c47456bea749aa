/*
 * Builds a home-screen card that shows bound devices' positions on a small map the user cannot
 * interact with, with the account, device count and last update time below it. The constructor
 * inflates the layout, fills the text from the current fields and starts loading the map
 * asynchronously. When the map is ready, onMapReady styles it, moves to a default view and draws
 * the markers for the selected user. Callers set the user info, device count and update time, then
 * call refreshCardInfo to show them; updateMarkers can be called again to redraw. A click opens
 * the device location screen unless setLocationAvailable(false) has disabled it.
 */
package com.huawei.remoteguard.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.UiSettings;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.utils.ui.ScreenUtils;
import com.huawei.remoteguard.ui.activity.BindDeviceLocationActivity;
import com.huawei.remoteguard.ui.customview.BottomRoundedMapView;

import parentcontrol.location.map.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 远程定位卡片
 *
 */
public class RemotePositioningCard extends BaseCard implements OnMapReadyCallback {
    private static final String TAG = "RemotePositioningCard";

    private HuaweiMap huaweiMap;

    private BottomRoundedMapView mapStaticView; // 显示地图

    private TextView userInfoView; // 地图下面-账号和设备数

    private TextView updateTimeView; // 地图下面-更新时间

    private Context context;

    /**
     * Passed to the map view's onCreate so the map can restore its earlier state.
     */
    private Bundle savedState;

    private int deviceCount; // 绑定设备数量

    private String userInfo; // 登录账号

    private String updateTime; // 卡片刷新的时间

    /**
     * Used for the first marker drawing in onMapReady. onClick overwrites it from shared
     * preferences.
     */
    private String selectedStudentId = ""; // 被管理的uid

    /**
     * Markers currently on the map, kept under the same keys as the options from MapUtils, so a
     * redraw can remove the old ones first.
     */
    private Map<String, Marker> markers = new HashMap<>(); // marker map

    private View cardView;

    private View mapView;

    private View noLocationView; // 位置信息不可用

    private boolean clickable = true; // 是否可点击

    // 更新时间布局
    private LinearLayout updateTimeLayout;

    /**
     * If context is null, the card gets no view and no map, and every other field stays at its
     * default.
     */
    public RemotePositioningCard(Context context, Bundle savedState, String userId) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "RemotePositioningCard -> null para");
            return;
        }
        this.context = context;
        this.savedState = savedState;
        selectedStudentId = userId;
        initViews();
        // initViews must run first, because initMap looks up the map view inside the inflated
        // cardView.
        initMap();
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        mapStaticView = cardView.findViewById(R.id.map_static_card);
        // getMapAsync registers onMapReady, which may run later. Until then huaweiMap is null, and
        // updateMarkers and moveCameraToDefault return early.
        mapStaticView.getMapAsync(this);
        mapStaticView.onCreate(savedState);
    }

    /**
     * 显示卡片
     */
    private void showCard() {
        cardView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        cardView = LayoutInflater.from(context).inflate(R.layout.geo_fence_card, null);
        // The card starts hidden and is made visible 200 ms later through a post on its own view.
        cardView.setVisibility(View.GONE);
        cardView.postDelayed(() -> showCard(), 200);
        userInfoView = cardView.findViewById(R.id.current_account_device_info);
        updateTimeView = cardView.findViewById(R.id.location_update_time);
        updateTimeLayout = cardView.findViewById(R.id.location_time_layout);
        mapView = cardView.findViewById(R.id.map_view);
        noLocationView = cardView.findViewById(R.id.no_location);
        // This runs before any setter, so userInfo is empty: the card shows the loading text and
        // hides the update time row.
        refreshCardInfo();
    }

    @Override
    public View getView() {
        return cardView;
    }

    public BottomRoundedMapView getMapView() {
        return mapStaticView;
    }

    /**
     * 刷新卡片
     */
    public void refreshCardInfo() {
        // These views are null only when the layout was never inflated, so the method returns
        // without changing anything.
        if (userInfoView == null || updateTimeLayout == null || updateTimeView == null) {
            ParentControlLogger.logWarn(TAG, "refreshCardInfo -> view is null");
            return;
        }
        if (TextUtils.isEmpty(userInfo)) {
            userInfoView.setText(context.getString(R.string.status_address_loading));
            userInfoView.setTextColor(SafeResource.getColor(context, R.color.text_color_primary));
            updateTimeLayout.setVisibility(View.GONE);
        } else {
            // deviceCount picks the plural form and is also the second format argument, after
            // userInfo. For example, a count of 2 with account "a" selects the plural form and
            // formats it with "a" and 2.
            userInfoView.setText(
                SafeResource.getQuantityString(context, R.plurals.remote_card_user_info, deviceCount, userInfo,
                    deviceCount));
            userInfoView.setTextColor(SafeResource.getColor(context, R.color.text_color_primary));
        }

        // This check runs after the user-info branch, so a non-empty updateTime shows the row even
        // while the loading text is displayed.
        if (TextUtils.isEmpty(updateTime)) {
            updateTimeLayout.setVisibility(View.GONE);
        } else {
            updateTimeLayout.setVisibility(View.VISIBLE);
            updateTimeView.setText(context.getString(R.string.refresh_time, updateTime));
        }
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(View v) {
        if (v == null || context == null) {
            return;
        }
        // The selected id is re-read from shared preferences on every click, before the clickable
        // check. It therefore follows the latest account selection rather than the constructor's
        // argument.
        selectedStudentId = SharedPreferencesUtils
            .getStringValue(GlobalContextHelper.getAppContext(), "my_last_selected_account");
        if (!clickable) {
            return;
        }
        // Reports the click event, then opens the location screen with the selected id as an
        // extra.
        ReporterUtils.reportEmptyEvent(2835);
        Intent intent = new Intent(context, BindDeviceLocationActivity.class);
        intent.putExtra("selectedStudentId", selectedStudentId);
        SafeContext.startActivitySafely(context, intent, "RemotePositioningCard: BindDeviceLocationActivity");
    }

    @Override
    public void onMapReady(HuaweiMap map) { // 初始化地图
        if (map == null) {
            ParentControlLogger.logInfo(TAG, "onMapReady -> huaweimap is null.");
            return;
        }
        huaweiMap = map;
        // The map is display-only: the my-location layer, the location button, the zoom controls
        // and all gestures are turned off.
        huaweiMap.setMyLocationEnabled(false);
        // Dark mode loads a night style from a raw resource. Otherwise null resets the map to its
        // default style.
        if (ScreenUtils.isDarkMode(context)) {
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(context,
                R.raw.mapstyle_night_hms);
            huaweiMap.setMapStyle(style);
        } else {
            huaweiMap.setMapStyle(null);
        }
        UiSettings uiSettings = huaweiMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
        // The default camera is set first, so the map still has a view when there are no markers
        // and updateMarkers returns early.
        moveCameraToDefault();
        updateMarkers(selectedStudentId);
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 更新远程定位卡片定位
     */
    public void updateMarkers(String userId) {
        // If no options come back, the previously drawn markers stay on the map unchanged.
        Map<String, MarkerOptions> map = MapUtils.getMarkersByStudentUid(context, userId);
        if (map.isEmpty() || huaweiMap == null
            || markers == null) {
            ParentControlLogger.logInfo(TAG,
                "updateCardRemotePosition -> getMarkerList or hwMap or markerMap is null");
            return;
        }
        // Every previously drawn marker is removed from the map before the new set is added.
        if (!markers.isEmpty()) {
            for (Marker marker : markers.values()) {
                marker.remove();
            }
        }
        List<LatLng> latLngList = new ArrayList<>();
        try {
            for (Map.Entry<String, MarkerOptions> entry : map.entrySet()) {
                MarkerOptions option = entry.getValue();
                Marker marker = huaweiMap.addMarker(option);
                marker.setVisible(true);
                markers.put(entry.getKey(), marker);
                latLngList.add(marker.getPosition());
            }
            if (latLngList.isEmpty()) {
                return;
            }
            // Fits the camera to the bounds of all marker positions, with 60 dp of padding
            // converted to pixels.
            CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngBounds(MapUtils.buildLatLngBounds(latLngList),
                    DisplayUtils.dp2pxSystem(60));
            huaweiMap.moveCamera(cameraUpdate);
            // A single position gives bounds of zero size, so the camera is then set to zoom level
            // 15 instead of whatever the bounds fit produced.
            if (latLngList.size() == 1) {
                huaweiMap.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
            }
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(TAG, "HwMap maybe destroy");
        }
    }

    /**
     * 将视角移到默认位置
     */
    public void moveCameraToDefault() {
        if (huaweiMap == null) {
            ParentControlLogger.logWarn(TAG, "HwMap is not ready");
            return;
        }
        try {
            // A fixed coordinate at zoom level 10 is the starting view before any markers are
            // known.
            huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.91092, 116.41339),
                10.0F));
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(TAG, "HwMap maybe destroy");
        }
    }

    /**
     * 设置远程定位是否可以点击
     *
     * @param isAvailable 位置信息是否可用
     */
    public void setLocationAvailable(boolean isAvailable) {
        if (noLocationView == null || mapView == null) {
            return;
        }
        // When location is unavailable, the no-location view replaces the map and onClick returns
        // before opening the location screen.
        if (isAvailable) {
            noLocationView.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            clickable = true;
        } else {
            noLocationView.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            clickable = false;
        }
        CommonUtils.changeTypeToClickView(mapView);
    }
}
