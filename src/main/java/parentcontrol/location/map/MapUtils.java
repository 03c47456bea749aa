/*
 * Helpers for the guardian's map screen, all static and stateless apart from a fixed icon table.
 * Student location rows from the local database are filtered against the student's bound device
 * ids, and rows for unbound devices are deleted. The remaining rows become map markers keyed by
 * device id. Each marker icon is a bitmap drawn by createDeviceIconMarker, with a drawable chosen
 * from the device display name via getDeviceDisplayName and getDeviceIconId. The camera is then
 * fitted to the points, and further helpers tweak the accessibility of the map logo and parse
 * string arrays into numbers.
 */
package parentcontrol.location.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.TextureMapView;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.data.ParentDeviceStatusTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeviceStatusDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentLocationDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.remoteguard.pdu.GeocodingPdu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图工具类
 */
public class MapUtils {
    private static final String TAG = "MapUtils";
    /**
     * Filled once in the static block. "DEFECT_PHONE" and "unknown device" share the phone
     * drawable, and "DEFECT_PAD" has the pad drawable.
     */
    private static final Map<String, Integer> DEVICE_ICON_IDS = new HashMap<>();
    static {
        int phoneId = R.drawable.ic_public_phone_unknown;
        DEVICE_ICON_IDS.put("DEFECT_PHONE", phoneId);
        DEVICE_ICON_IDS.put("DEFECT_PAD", R.drawable.ic_public_pad_unknown);
        DEVICE_ICON_IDS.put("unknown device", phoneId);
    }

    /**
     * Resolves the color against the context's theme. It returns 0, a fully transparent ARGB
     * color, when resources are missing or the id is not found, so drawing continues.
     */
    private static int getColorSafe(Context context, int colorId) {
        Resources resources = context.getResources();
        if (resources != null) {
            try {
                return resources.getColor(colorId, context.getTheme());
            } catch (Resources.NotFoundException e) {
                ParentControlLogger.logWarn(TAG, "getColor()->>NotFoundException");
            }
        }
        return 0;
    }

    /**
     * 获取代表设备的小图图标的bitmap对象
     *
     * @param context 上下文环境，用于获取系统资源
     * @param deviceId 设备Id
     * @return 返回Bitmap对象
     */
    private static Bitmap getDeviceIconBitmap(Context context, String deviceId) {
        // These defaults apply when deviceId is null, giving a phone-shaped marker.
        String brandName = "DEFECT_PHONE";
        boolean isPhone = true;
        if (deviceId != null) {
            brandName = getDeviceDisplayName(deviceId);
            // The match is case-sensitive, so a name containing "pad" gives the pad inset while
            // "PAD" stays a phone.
            isPhone = !brandName.contains("pad");
            if (TextUtils.isEmpty(brandName)) {
                brandName = isPhone ? "DEFECT_PHONE" : "DEFECT_PAD";
            }
        }

        // Any display name that is not a table key resolves to the phone drawable, so isPhone
        // mostly changes only the icon inset.
        return createDeviceIconMarker(context, getDeviceIconId(brandName), isPhone);
    }

    /**
     * 获取设备品牌名所对应的缺省图标
     *
     * @param deviceBrandName 品牌名
     * @return 返回品牌名对应的图标
     */
    public static int getDeviceIconId(String deviceBrandName) {
        // Returns 0 for a null or empty name, which is not a drawable id.
        if (deviceBrandName == null || deviceBrandName.isEmpty()) {
            ParentControlLogger.logInfo(TAG, "getDeviceIconIds deviceBrandName is empty");
            return 0;
        }

        // For example, a brand name read from the database is not a key, so it gets the
        // "DEFECT_PHONE" drawable.
        if (!DEVICE_ICON_IDS.containsKey(deviceBrandName)) {
            return DEVICE_ICON_IDS.get("DEFECT_PHONE");
        }

        return DEVICE_ICON_IDS.get(deviceBrandName);
    }

    /**
     * 获取绑定的设备列表
     *
     * @param studentId 用户Id
     * @return 返回设备Id列表。有重复时只保留一个
     */
    public static List<String> getDeviceIdsByUserId(String studentId) {
        // Keeps each non-empty id once, in first-seen order. For example, rows with ids a, "", a
        // and b give [a, b].
        List<ParentUserLoginDeviceTable> deviceIdResult =
                ParentUserLoginDeviceDbHelper.getInstance().queryDeviceByUserId(studentId);
        List<String> deviceIdList = new ArrayList<>();
        for (ParentUserLoginDeviceTable device : deviceIdResult) {
            String deviceId = device.getDeviceId();

            if (deviceId == null || deviceId.isEmpty()) {
                continue;
            }

            if (deviceIdList.contains(deviceId)) {
                continue;
            }

            deviceIdList.add(deviceId);
        }

        return deviceIdList;
    }

    /**
     * 根据点集合，创建点集合覆盖的最大的区域
     *
     * @param points 点集合
     * @return 返回覆盖区域LatLngBounds对象
     */
    public static LatLngBounds buildLatLngBounds(List<LatLng> points) {
        // A null or empty list gives degenerate bounds whose two corners are the same fixed point.
        if (points == null || points.isEmpty()) {
            return new LatLngBounds(new LatLng(39.91092, 116.41339), new LatLng(39.91092, 116.41339));
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            boundsBuilder.include(point);
        }

        // The same fixed fallback is preset so that a failing build still returns usable bounds.
        LatLngBounds result = new LatLngBounds(new LatLng(39.91092, 116.41339), new LatLng(39.91092, 116.41339));
        try {
            result = boundsBuilder.build();
        } catch (IllegalStateException e) {
            ParentControlLogger.logError(TAG, "no points in the bounds");
        }

        return result;
    }

    /**
     * 根据设备Id，获取设备型号
     *
     * @param deviceId 设备Id
     * @return 返回设备型号
     */
    public static String getDeviceDisplayName(String deviceId) {
        // Returns "DEFECT_PHONE" for a missing id, which is a key in the icon table.
        if (deviceId == null || deviceId.isEmpty()) {
            return "DEFECT_PHONE";
        }

        String result = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceBrandNameByDeviceId(deviceId);
        // Only the literal text "null" triggers the fallback to the device name. A real null
        // result is returned as it is.
        if ("null".equals(result)) {
            result = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceNameByDeviceId(deviceId);
        }

        return result;
    }

    /**
     * 创建设备图标
     *
     * @param context 上下文环境，用来获取系统资源
     * @param deviceBrandIconId 设备品牌图标Id
     * @param isPhone 是否是手机
     * @return 返回小图图标的bitmap对象
     */
    public static Bitmap createDeviceIconMarker(Context context, int deviceBrandIconId, boolean isPhone) {
        // Returns null for a null context, and also when the drawable cannot be loaded.
        if (context == null) {
            return null;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Drawable foreground = context.getDrawable(deviceBrandIconId);
        // The canvas is a 48dp square. A 20dp-radius circle centred at 24dp leaves a 4dp margin
        // where the shadow layer (radius 12) is drawn.
        float size = DisplayUtils.dp2pxSystem(48);
        Bitmap bitmap = null;
        if (foreground != null) {
            bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
			//背景圆大小
            float bgSize = DisplayUtils.dp2pxSystem(20);
            float center = DisplayUtils.dp2pxSystem(24);
			//画填充的主体圆
            paint.setColor(getColorSafe(context, R.color.emui_card_bg));
            // Only the filled circle gets the shadow, because the layer is cleared before the ring
            // is stroked.
            paint.setShadowLayer(12, 0, 0, getColorSafe(context, R.color.location_shadow_circle_color));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(center, center, bgSize, paint);
			//画圆环
            paint.setColor(getColorSafe(context, R.color.location_ring_circle_color));
            paint.setStrokeWidth(DisplayUtils.dp2pxSystem(1));
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.STROKE);
			//圆环大小，要和背景圆一致，考虑边框画的预留空间，需要减去边页的大小
            float ringSize = (20 - 2.5f) * Resources.getSystem().getDisplayMetrics().density;
            canvas.drawCircle(center, center, ringSize, paint);
			//画图标，根据手机图标预留空间与pad的图标预留空间不一致，做特殊处理
            int iconStart = DisplayUtils.dp2pxSystem((isPhone) ? 8 : 10);
            // The phone icon spans 8 to 40dp (32dp) and the pad icon spans 10 to 38dp (28dp), both
            // centred on 24dp.
            int iconEnd = DisplayUtils.dp2pxSystem((isPhone) ? 40 : 38);
            foreground.setBounds(iconStart, iconStart, iconEnd, iconEnd);
            foreground.draw(canvas);
        }

        return bitmap;
    }

    /**
     * 从地图反编译获得的可读位置信息中获得详细地址
     *
     * @param site 地图返回的对象
     * @return 地址全称
     */
    public static String getFullAddress(GeocodingPdu.SitesUnit site) {
        // Returns "" when the site or its address is null.
        if (site == null) {
            return "";
        }

        GeocodingPdu.SitesUnit.AddressUnit address = site.getAddress();
        if (address == null) {
            return "";
        }

        // The parts are joined with no separators, from country down to the tertiary area,
        // followed by the site name.
        StringBuilder builder = new StringBuilder();
        builder.append(address.getCountry()).append(address.getAdminArea())
               .append(address.getCity()).append(address.getTertiaryAdminArea())
               .append(site.getName());
        return builder.toString();
    }

    /**
     * 获取被监护人的位置信息
     *
     * @param context 上下文环境
     * @param studentId 被监护人Id
     * @return 返回位置信息
     */
    public static Map<String, MarkerOptions> getMarkersByStudentUid(Context context, String studentId) {
        // Returns an empty map when context or studentId is null.
        if (context == null || studentId == null) {
            ParentControlLogger.logWarn(TAG, "getMarkerList -> context or studentUid is null");
            return new HashMap<>();
        }

        ParentLocationDbHelper dbHelper = ParentLocationDbHelper.getInstance();
        List<ParentLocationTable> locationList = dbHelper.queryByChildUid(studentId);

        List<String> bindIdList = getDeviceIdsByUserId(studentId);
        List<ParentLocationTable> filterList = new ArrayList<>();
        // This step has a side effect: location rows whose device is no longer bound are deleted
        // from the database. If the bound list is empty, every row for the student is removed.
        for (ParentLocationTable location : locationList) {
            String deviceId = location.getDeviceId();
            if (!bindIdList.contains(deviceId)) {
                dbHelper.deleteByDeviceIdAndStudentUid(deviceId, studentId);
                continue;
            }

            filterList.add(location);
        }

        return buildMarkers(context, filterList);
    }

    /**
     * 创建标示物列表
     *
     * @param context 上下文环境
     * @param locationList 位置信息
     * @return 返回标示物列表信息
     */
    public static Map<String, MarkerOptions> buildMarkers(Context context, List<ParentLocationTable> locationList) {
        if (context == null || locationList == null) {
            ParentControlLogger.logWarn(TAG, "getMarkerList context is null");
            return new HashMap<>();
        }

        Map<String, MarkerOptions> markerMap = new HashMap<>();

        // Markers are keyed by device id, so a later row for the same device replaces an earlier
        // one.
        for (ParentLocationTable location : locationList) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(location.getLatitude(), location.getLongitude())).icon(
                    BitmapDescriptorFactory.fromBitmap(getDeviceIconBitmap(context, location.getDeviceId())));
            markerMap.put(location.getDeviceId(), options);
        }

        return markerMap;
    }

    /**
     * Compares row counts only and returns true when there are at least as many status rows as
     * bound-device rows. A null from either query gives false.
     */
    public static boolean isDeviceStatusComplete(String studentId) {
        List<ParentUserLoginDeviceTable> bindResult =
                ParentUserLoginDeviceDbHelper.getInstance().queryDeviceByUserId(studentId);
        List<ParentDeviceStatusTable> statusList = ParentDeviceStatusDbHelper.getInstance().queryBindListByStudentId(
                studentId);
        return bindResult != null && statusList != null && bindResult.size() <= statusList.size();
    }

    /**
     * Returns true on the first row with a non-null id. Unlike getDeviceIdsByUserId, an
     * empty-string id counts as bound here.
     */
    public static boolean hasBoundDevice(String studentId) {
        List<ParentUserLoginDeviceTable> deviceTableList =
                ParentUserLoginDeviceDbHelper.getInstance().queryDeviceByUserId(studentId);

        for (ParentUserLoginDeviceTable deviceTable : deviceTableList) {
            if (deviceTable != null && deviceTable.getDeviceId() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for a non-null array and an index from 0 to length - 1.
     */
    public static boolean isValidIndex(float[] iconIds, int index) {
        return iconIds != null && index >= 0 && index < iconIds.length;
    }

    /**
     * 调整地图显示区域
     *
     * @param hwMap 华为地图对象
     * @param locationPoints 点集合
     */
    public static void moveCameraToFit(HuaweiMap hwMap, List<LatLng> locationPoints) {
        if (locationPoints == null || locationPoints.isEmpty()) {
            return;
        }

        if (hwMap == null) {
            return;
        }

        // After the empty check this case means exactly one point, which is centred at zoom 13.
        // Two or more points are fitted into their bounds with 80dp of padding.
        if (locationPoints.size() <= 1) {
            hwMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locationPoints.get(0), 13f));
        } else {
            LatLngBounds bounds = buildLatLngBounds(locationPoints);
            hwMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, DisplayUtils.dp2pxSystem(80)));
        }
    }

    /**
     * 开启地图无障碍支持
     *
     * @param mapFrameLayout 地图视图
     * @param important 无障碍重要性模式
     */
    private static void setFrameLayoutImportantForAccessibility(FrameLayout mapFrameLayout, int important) {
        if (mapFrameLayout == null) {
            ParentControlLogger.logWarn(TAG, "frameLayout is null");
            return;
        }

        // Treats child index 1 of the map's frame as the logo container. Only that container's
        // first child gets the given importance.
        View mapLogo = mapFrameLayout.getChildAt(1);
        if (mapLogo == null) {
            ParentControlLogger.logWarn(TAG, "llMapLogo is null");
            return;
        }

        mapLogo.setFocusable(false);
        if (mapLogo instanceof LinearLayout) {
            View child = ((LinearLayout) mapLogo).getChildAt(0);
            if (child != null) {
                child.setImportantForAccessibility(important);
                child.setFocusable(false);
                ParentControlLogger.logInfo(TAG, "setMapFrameLayoutImportantForAccessibility success!");
            }
        }

        ParentControlLogger.logInfo(TAG, "setMapFrameLayoutImportantForAccessibility end");
    }

    /**
     * 开启地图无障碍支持
     *
     * @param mapView 地图视图
     * @param important 无障碍重要性模式
     */
    public static void setMapLogoImportantForAccessibility(MapView mapView, int important) {
        ParentControlLogger.logInfo(TAG, "setMapLogoImportantForAccessibility start");
        if (mapView == null) {
			ParentControlLogger.logWarn(TAG, "mapView is null");
			return;
		}

        // Nothing changes unless the map view's first child is a FrameLayout. When it is, that
        // frame and the logo container are both made non-focusable.
        View view = mapView.getChildAt(0);
        if (view instanceof FrameLayout) {
            view.setFocusable(false);
            setFrameLayoutImportantForAccessibility((FrameLayout) view, important);
        }
    }

    /**
     * 开启地图无障碍支持
     *
     * @param mapView 地图视图
     * @param important 无障碍重要性模式
     */
    public static void setTextureMapLogoImportantForAccessibility(TextureMapView mapView, int important) {
        ParentControlLogger.logInfo(TAG, "setMapLogoImportantForAccessibility start");
        if (mapView == null) {
            ParentControlLogger.logWarn(TAG, "mapView is null");
            return;
        }

        // Same walk as the MapView variant, applied to the texture-backed map view.
        View view = mapView.getChildAt(0);
        if (view instanceof FrameLayout) {
            view.setFocusable(false);
            setFrameLayoutImportantForAccessibility((FrameLayout) view, important);
        }
    }

    /**
     * String数组转float数组
     *
     * @param numbers string数组
     * @return float数组
     */
    public static float[] stringArrayToFloatArray(String[] numbers) {
        if (numbers == null || numbers.length == 0) {
            ParentControlLogger.logWarn(TAG, "stringArrayToFloatArray -> strArr is null");
            return new float[0];
        }
        // A bad entry stops parsing: earlier values are kept and the rest stay 0. For example,
        // {"1.5", "x", "2"} gives {1.5, 0, 0}.
        float[] floatArr = new float[numbers.length];

        try {
            for (int index = 0; index < numbers.length; index++) {
                floatArr[index] = Float.parseFloat(numbers[index]);
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "numberFormatException");
        }
        return floatArr;
    }

    /**
     * String数组转int数组
     *
     * @param numbers string数组
     * @return int数组
     */
    public static int[] stringArrayToIntArray(String[] numbers) {
        if (numbers == null || numbers.length == 0) {
            ParentControlLogger.logWarn(TAG, "stringArrayToIntArray -> strArr is null");
            return new int[0];
        }

        // Same partial result as the float version. For example, {"3", "", "5"} gives {3, 0, 0}.
        int[] intArr = new int[numbers.length];
        try {
            for (int index = 0; index < numbers.length; index++) {
                intArr[index] = Integer.parseInt(numbers[index]);
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "numberFormatException");
        }

        return intArr;
    }
}
