/*
 * Shows a child account's devices on an HMS map, with a bottom-sheet list of their addresses.
 * onCreate reads the last selected account, initializes the map SDK and calls initMapView, which
 * wires the map, the location and zoom buttons, and then initViews, which fills the list from the
 * presenter's cached locations. When the map is ready, initMap styles it and calls refreshDevices,
 * which starts the spinning refresh icon and asks the presenter for fresh locations. Results come
 * back through the LocationListener2 callbacks: per-device loading state, the updated list (which
 * resets the sheet and stops the spinner) and stored locations (which redraw markers and fit the
 * camera).
 */
package com.huawei.remoteguard.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.location.presenter.BindDeviceLocationPresenter;

import c.d.j.ui.LocationListener2;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.UiSettings;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.utils.ui.ScreenUtils;
import com.huawei.remoteguard.ui.adapter.DeviceAddressAdapter;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import parentcontrol.location.map.MapUtils;

/**
 * bind device location activity
 *
 */
public class BindDeviceLocationActivity extends BaseActivity
    implements OnMapReadyCallback, LocationListener2, View.OnClickListener {
    private static final String TAG = "BindDeviceLocationActivity";

    /**
     * Markers now on the map, keyed by the keys MapUtils.buildMarkers returns, so each redraw can
     * remove the previous set.
     */
    private Map<String, Marker> markerMap = new HashMap<>();

    private BindDeviceLocationPresenter locationPresenter;

    private HwBottomSheet bottomSheet;

    private DeviceAddressAdapter addressAdapter;

    private HwRecyclerView deviceListView;

    private MapView mapView;

    /**
     * Updated from the camera on every idle event and compared with the map's max and min zoom to
     * pick the zoom-button drawables.
     */
    private float zoomLevel = 13.0f;

    private HuaweiMap huaweiMap;

    /**
     * Last device position tapped in the list; it is set even when the map is not ready yet.
     */
    private LatLng selectedLatLng;

    /**
     * Map state restored from the saved instance under "MapViewBundleKey"; null on a fresh start,
     * and passed to mapView.onCreate.
     */
    private Bundle mapViewBundle;

    private TextView deviceNumText;

    private ImageView refreshImage;

    private Animation refreshAnimation;

    private ImageButton locationButton;

    /**
     * Captured only when the button's parent uses RelativeLayout params; updateBottomSheet edits
     * its bottom margin so the button sits above the sheet.
     */
    private RelativeLayout.LayoutParams locationButtonParams;

    private ImageButton addZoomButton;

    private ImageButton minusZoomButton;

    private View zoomControlView;

    private RelativeLayout.LayoutParams zoomControlParams;

    /**
     * Coordinates of all listed devices, rebuilt from locationTables and used both for the
     * automatic camera fit and for the location button.
     */
    private List<LatLng> latLngList = new ArrayList<>();

    /**
     * Read from shared preferences; it scopes the presenter, the device query and the
     * family-member lookup.
     */
    private String accountId = "";

    /**
     * The same list instance is handed to the adapter; onLocationsUpdated refills it in place
     * rather than replacing it.
     */
    private List<ParentLocationTable> locationTables = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountId =
            SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(), "my_last_selected_account");
        // The map SDK is initialized before the layout holding the MapView is inflated.
        MapsInitializer.initialize(this);
        setContentLayoutId(R.layout.activity_bind_device_location);
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        // The API key is set before initMapView starts the asynchronous map load.
        MapsInitializer.setApiKey(getString(R.string.map_api_key));
        initMapView();
    }

    /**
     * Sizes the bottom sheet to fit every list row, moves the floating map controls above it, then
     * refreshes the header text.
     */
    private void updateBottomSheet() {
        if (bottomSheet == null) {
            return;
        }
        final float itemHeight = 72.0f;
        final float bottomSheetPeekHeight = 70.5f;
        // One 72 dp row per item plus the 70.5 dp peek area; for 3 devices that is 3 * 72 + 70.5 =
        // 286.5 dp, truncated to 286 before conversion to pixels.
        float bottomSheetHeight = addressAdapter.getItemCount() * itemHeight + bottomSheetPeekHeight;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The anchor point is a fraction of the screen height, so the converted pixel height is
        // divided by heightPixels.
        bottomSheet.setAnchorPoint(DisplayUtils.dp2pxSystem((int) bottomSheetHeight) / screenHeight);

        if (locationButtonParams != null) {
            final int buttonheightOffset = 2;
            // With 286.5 dp the location button's bottom margin becomes (int)(286.5 - 2) = 284 dp,
            // converted to pixels.
            locationButtonParams.setMargins(0, 0, 0, DisplayUtils.dp2pxSystem((int) (bottomSheetHeight - buttonheightOffset)));
        }
        if (zoomControlParams != null) {
            final int zoomOffset = 50;
            // The zoom controls sit 50 dp above the sheet top, e.g. (int)(286.5 + 50) = 336 dp for
            // three devices.
            zoomControlParams.setMargins(0, 0, 0, DisplayUtils.dp2pxSystem((int) (bottomSheetHeight + zoomOffset)));
        }

        // The header is rewritten only when there are devices; an empty list leaves the previous
        // text.
        if (locationTables != null && locationTables.size() > 0) {
            ParentFamilyMemberTable familyMemberTable =
                ParentFamilyMemberDbHelper.getInstance().queryMemberInfoByUserId(accountId);
            if (familyMemberTable == null) {
                ParentControlLogger.logError(TAG, "get null member!");
                // Without a member record there is no nickname to show, so the header is left
                // unchanged.
                return;
            }
            setChildNameAndDeviceNum(familyMemberTable.getNickName(), locationTables.size());
        }
    }

    private void initViews() {
        deviceNumText = findViewById(R.id.child_nickname_device_num);
        refreshImage = findViewById(R.id.refresh_device_info);
        // Rotates the refresh icon a full turn around its own centre.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnimation.setInterpolator(lin);
        final int refreshTime = 1500;
        refreshAnimation.setDuration(refreshTime);
        // Spins at constant speed, one turn per 1.5 s, until onLocationsUpdated clears the
        // animation.
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshImage.setOnClickListener(this);
        bottomSheet = findViewById(R.id.geo_fence_sliding_layout);
        bottomSheet.setLayoutType(0);
        deviceListView = findViewById(R.id.geo_device_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        deviceListView.setLayoutManager(layoutManager);
        addressAdapter = new DeviceAddressAdapter(this);
        deviceListView.setAdapter(addressAdapter);
        addressAdapter.setOnItemClickListener(((view, position) -> onDeviceItemClick(view, position)));
        // The activity is both the presenter's context and its LocationListener2 callback target.
        locationPresenter = new BindDeviceLocationPresenter(this, this, accountId);
        // Cached locations fill the list at once, before any fresh request completes.
        locationTables = locationPresenter.queryCacheLocationList();
        addressAdapter.setData(locationTables);
        updateBottomSheet();
    }

    private void initMapView() {
        setTitle(R.string.geo_activity_title);
        mapView = findViewById(R.id.device_location_map);
        // The map loads asynchronously; onMapReady receives the HuaweiMap instance later.
        mapView.getMapAsync(this);
        mapView.onCreate(mapViewBundle);
        locationButton = findViewById(R.id.location_button);
        if (locationButton.getLayoutParams() instanceof  RelativeLayout.LayoutParams) {
            locationButtonParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        }
        locationButton.setOnClickListener(this);
        zoomControlView = findViewById(R.id.zoom_control_view);
        if (zoomControlView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            zoomControlParams = (RelativeLayout.LayoutParams) zoomControlView.getLayoutParams();
        }
        addZoomButton = zoomControlView.findViewById(R.id.add_zoom_button);
        addZoomButton.setOnClickListener(this);
        minusZoomButton = zoomControlView.findViewById(R.id.minus_zoom_button);
        minusZoomButton.setOnClickListener(this);
        // initViews runs last because updateBottomSheet uses the button and zoom-control params
        // captured above.
        initViews();
    }

    /**
     * Centres the map on the tapped device at zoom 17 with a 450 ms animation; out-of-range
     * positions are ignored.
     */
    private void onDeviceItemClick(View view, int position) {
        if (position < 0 || position >= locationTables.size()) {
            return;
        }
        ParentLocationTable locationTable = locationTables.get(position);
        selectedLatLng = new LatLng(locationTable.getLatitude(), locationTable.getLongitude());
        if (huaweiMap == null) {
            return;
        }
        huaweiMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 17f), 450, new EmptyCancelableCallback());
    }

    /**
     * Styles the map for dark or light mode, hides the built-in location and zoom buttons that
     * this screen replaces with its own, starts from a fixed coordinate at zoom 10, then requests
     * device locations.
     */
    private void initMap() {
        if (huaweiMap == null) {
            return;
        }
        huaweiMap.setMyLocationEnabled(false);
        if (ScreenUtils.isDarkMode(this)) {
            MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night_hms);
            huaweiMap.setMapStyle(mapStyleOptions);
        } else {
            huaweiMap.setMapStyle(null);
        }
        UiSettings mapSettings = huaweiMap.getUiSettings();
        mapSettings.setMyLocationButtonEnabled(false);
        mapSettings.setZoomControlsEnabled(false);
        // The idle listener keeps the custom zoom buttons' pressed look in step with the camera.
        huaweiMap.setOnCameraIdleListener(cameraIdleListener);
        LatLng latLng = new LatLng(39.91092, 116.41339);
        final float zoomLevel = 10.0f;
        // This fixed view is only a starting point; refreshLatLngList later fits the camera to the
        // devices.
        huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));

        refreshDevices();
    }

    private void moveToAllMarkers() {
        // Fits to the coordinates gathered at the last marker redraw; the list is empty until one
        // has happened.
        MapUtils.moveCameraToFit(huaweiMap, latLngList);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> null view");
            return;
        }
        switch (view.getId()) {
            case R.id.location_button:
                moveToAllMarkers();
                break;
            case R.id.add_zoom_button:
                if (huaweiMap != null) {
                    huaweiMap.animateCamera(CameraUpdateFactory.zoomIn());
                }
                break;
            case R.id.minus_zoom_button:
                if (huaweiMap != null) {
                    huaweiMap.animateCamera(CameraUpdateFactory.zoomOut());
                }
                break;
            case R.id.refresh_device_info:
                refreshDevices();
                break;
            default:
                break;
        }
    }
    /**
     * 刷新设备，获取设备地址
     */
    private void refreshDevices() {
        // Devices come from the local login-device table; the spinner starts and a request goes
        // out only when at least one device is recorded.
        List<ParentUserLoginDeviceTable> deviceTables =
            ParentUserLoginDeviceDbHelper.getInstance().queryDeviceByUserId(accountId);
        // 设备列表为空时就不要自动拉取一次了
        if (deviceTables == null || deviceTables.isEmpty()) {
            ParentControlLogger.logInfo(TAG, "onClickRefreshInfo -> get null devices");
            return;
        }
        // 设备列表不为空的刷新逻辑
        refreshImage.setAnimation(refreshAnimation);
        // 开始动画
        refreshImage.startAnimation(refreshAnimation);
        // Results arrive later through the listener callbacks below, which stop the spinner and
        // redraw.
        locationPresenter.requestLocation(true);
    }

    /**
     * Rebuilds the coordinate list from the current devices and fits the camera to all of them;
     * with no devices the old list and camera stay as they are.
     */
    private void refreshLatLngList() {
        if (locationTables.isEmpty()) {
            return;
        }
        this.latLngList.clear();
        for (ParentLocationTable table : locationTables) {
            this.latLngList.add(new LatLng(table.getLatitude(), table.getLongitude()));
        }
        MapUtils.moveCameraToFit(huaweiMap, this.latLngList);
    }

    @Override
    public void onMapReady(HuaweiMap hwMap) {
        huaweiMap = hwMap;
        // Map setup waits for this callback because every map call needs the HuaweiMap instance.
        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView needs each activity lifecycle event forwarded to it; the same pattern
        // repeats for low memory, pause, resume, save, start and stop.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Excludes the map logo from accessibility services on each resume.
        MapUtils.setMapLogoImportantForAccessibility(mapView,
            View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a bundle already stored under "MapViewBundleKey" or creates one, so onCreate
        // reads the map state back under the same key.
        Bundle myMapViewBundle = outState.getBundle("MapViewBundleKey");
        if (myMapViewBundle == null) {
            myMapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", myMapViewBundle);
        }
        mapView.onSaveInstanceState(myMapViewBundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    private final HuaweiMap.OnCameraIdleListener cameraIdleListener = new HuaweiMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            // Runs after every camera move ends, whether started by the buttons, a list tap or a
            // gesture.
            zoomLevel = huaweiMap.getCameraPosition().zoom;
            // At maximum zoom the plus button shows its pressed drawable; otherwise it uses the
            // normal selector.
            addZoomButton.setBackgroundResource(
                zoomLevel == huaweiMap.getMaxZoomLevel() ? R.drawable.ic_add_zoom_map_press : R.drawable.selector_add_map_zoom);
            // The minus button mirrors this at the minimum zoom.
            minusZoomButton.setBackgroundResource(
                zoomLevel == huaweiMap.getMinZoomLevel() ? R.drawable.ic_minus_zoom_map_press : R.drawable.selector_minus_map_zoom);
        }
    };

    @Override
    public void onLocationReceived(ParentLocationTable locationTable) {
        // Copies the incoming loading flag onto every row with the same device id and refreshes
        // only those rows, passing setLoading's return value as the change payload.
        for (int i = 0; i < locationTables.size(); i++) {
            if (locationTables.get(i).getDeviceId().equals(locationTable.getDeviceId())) {
                addressAdapter.notifyItemChanged(i, locationTables.get(i).setLoading(locationTable.isLoading()));
            }
        }
    }

    @Override
    public void onLocationsUpdated(List<ParentLocationTable> parentLocationList) {
        // A null or empty result is ignored, which leaves the refresh icon spinning and the list
        // unchanged.
        if (parentLocationList == null || parentLocationList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "refreshBottomSheetInfo parentLocationList is null");
            return;
        }
        // Refilled in place, so the adapter and position lookups in onDeviceItemClick see the new
        // entries.
        locationTables.clear();
        locationTables.addAll(parentLocationList);
        addressAdapter.setData(locationTables);
        refreshImage.clearAnimation();
        updateBottomSheet();
    }

    /**
     * Formats the child's nickname and the device count into the child_name_and_device_num string.
     */
    public void setChildNameAndDeviceNum(String name, int deviceNum) {
        deviceNumText.setText(getString(R.string.child_name_and_device_num, name, deviceNum));
    }

    @Override
    public void onLocationsStored(List<ParentLocationTable> parentLocationList) {
        // Markers can only be drawn once the map is ready; earlier results are dropped.
        if (huaweiMap == null || markerMap == null) {
            ParentControlLogger.logWarn(TAG, "refreshMapView -> hwMap or markerMap is null");
            return;
        }
        Map<String, MarkerOptions> markers = MapUtils.buildMarkers(this, parentLocationList);
        // When no options can be built, the existing markers stay on the map.
        if (markers.isEmpty()) {
            ParentControlLogger.logInfo(TAG, "updateCardRemotePosition getMarkerList is null");
            return;
        }
        // Previous markers are removed from the map before the new set is drawn, so only the new
        // set remains visible.
        if (!markerMap.isEmpty()) {
            for (Marker marker : markerMap.values()) {
                marker.remove();
            }
        }

        for (Map.Entry<String, MarkerOptions> entry : markers.entrySet()) {
            Marker marker = huaweiMap.addMarker(entry.getValue());
            marker.setVisible(true);
            // put replaces any entry with the same key.
            markerMap.put(entry.getKey(), marker);
        }
        // The camera then fits to the devices in locationTables.
        refreshLatLngList();
    }

    @Override
    public void post(Runnable runnable) {
        // Lets the presenter deliver its callbacks on the main thread, where views and the map may
        // be touched.
        runOnUiThread(runnable);
    }

    /**
     * No-op callback for the list-tap camera animation, which needs no follow-up on finish or
     * cancel.
     */
    private static class EmptyCancelableCallback implements HuaweiMap.CancelableCallback {
        @Override
        public void onFinish() {
            // 这个方法什么都不用实现
        }

        @Override
        public void onCancel() {
            // 这个方法什么都不用实现
        }
    }
}
