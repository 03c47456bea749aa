/*
 * Builds display text for device usage charts: it joins bound device names into one localized
 * phrase, resolves device ids to names, and fills the yesterday-comparison and total-usage views.
 * getBindDeviceString hands the names to getMultiDeviceString. That method picks a format resource
 * by name count and type, then passes it to formatDeviceNames. getDeviceNames looks up one name
 * per id through the login-device database helper, and getDeviceName reduces that result to a
 * single name. The view setters write straight into views supplied by the caller, and no method
 * keeps state between calls.
 */
package app.usage.chart;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 图表绘制工具类 */
public class ChartDrawUtils {
    // device field max to show 6 device
    private static final int DEVICE_FIELD_MAX = 6;

    /**
     * Caps how many names getMultiDeviceString will format. It must not be larger than the six
     * entries in USAGE_TEXT_IDS and NAME_TEXT_IDS, because those arrays are indexed with count
     * minus one.
     */
    private static final int DEVICE_MAX_NUM = 6;

    private static final String TAG = "ParentChartDrawUtils";

    /**
     * Indexed by name count minus one. Entry 0 is never read for formatting, because
     * formatDeviceNames returns a lone name as it is. Entries 1 to 5 are patterns that take two to
     * six positional name arguments.
     */
    private static final int[] USAGE_TEXT_IDS = {
            R.string.refresh_time,
            R.string.two_device_time,
            R.string.three_device_time,
            R.string.four_device_time,
            R.string.five_device_time,
            R.string.six_device_time
    };

    /**
     * Same layout as USAGE_TEXT_IDS, but chosen when the type is "device_name_match".
     */
    private static final int[] NAME_TEXT_IDS = {
            R.string.refresh_time,
            R.string.two_device_string,
            R.string.three_device_string,
            R.string.four_device_string,
            R.string.five_device_string,
            R.string.six_device_string
    };

    /**
     * One name uses the single-device tip. More names use the plural tip keyed by the count. Null
     * or empty input gives "". More than six names make getMultiDeviceString return "", so the tip
     * is then formatted with an empty name.
     */
    public static String getBindDeviceString(List<String> boundDeviceNameList) {
        if (boundDeviceNameList == null || boundDeviceNameList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "getBindDeviceString:invalid params");
            return "";
        }
        // The joined names are built once, before the count test, so the singular and plural tips
        // both receive the same string.
        String deviceName = getMultiDeviceString(GlobalContextHelper.getAppContext(),
                boundDeviceNameList, "device_name_match");
        // Example: ["Pad"] gives one_device_bind_conflict_tips with "Pad". ["Pad", "Phone"] gives
        // the plural tip with quantity 2 and the two-device name pattern filled with both names.
        return boundDeviceNameList.size() == 1 ? SafeResource.getString(GlobalContextHelper.getAppContext(),
                R.string.one_device_bind_conflict_tips, deviceName)
                : SafeResource.getQuantityString(GlobalContextHelper.getAppContext(),
                R.plurals.multi_device_bind_conflict_tips, boundDeviceNameList.size(), deviceName);
    }

    /**
     * Yields a name only when the lookup returns exactly one entry. An empty set gives an empty
     * array, and two or more ids give an array longer than one, so both cases return "".
     */
    public static String getDeviceName(String userId, Set<String> deviceIdSet) {
        if (TextUtils.isEmpty(userId) || deviceIdSet == null) {
            ParentControlLogger.logWarn(TAG, "getDeviceName:invalid params");
            return "";
        }
        String[] deviceNames = getDeviceNames(userId, deviceIdSet);
        // Example: {"d1"} gives a one-element array, so the name for d1 is returned. {"d1", "d2"}
        // gives length 2, so the result is "".
        return deviceNames.length == 1 ? deviceNames[0] : "";
    }

    /**
     * Returns at most six names, one per id, in the order the copied set iterates. Each entry is
     * whatever the database helper returns for that user and device pair, with no filtering.
     */
    public static String[] getDeviceNames(String userId, Set<String> deviceIdSet) {
        if (TextUtils.isEmpty(userId) || deviceIdSet == null) {
            ParentControlLogger.logWarn(TAG, "getDeviceNames:invalid params");
            return new String[0];
        }
        // The copy iterates in hash order rather than the caller's order. So when more than six
        // ids are passed, which ones are kept does not follow the input order.
        Set<String> deviceIds = new HashSet<>(deviceIdSet);
        // Example: 9 ids give 6 slots, and 3 ids give 3 slots. The break at the limit stops the
        // loop before a seventh write, which would fall past the end of the array.
        String[] deviceNames = new String[Math.min(deviceIds.size(), DEVICE_FIELD_MAX)];
        int index = 0;
        for (String deviceId : deviceIds) {
            deviceNames[index++] =
                ParentUserLoginDeviceDbHelper.getInstance().queryDeviceNameByUserIdAndDeviceId(
                    userId, deviceId);
            if (index == DEVICE_FIELD_MAX) {
                break;
            }
        }
        return deviceNames;
    }

    /**
     * 拼接多个设备名称
     *
     * @param context 上下文
     * @param deviceList 设备名称列表
     * @param quantityType 拼接类型，"device_usage_match" 或 "device_name_match"
     * @return 拼接好的多个设备名称的字符串
     */
    public static String getMultiDeviceString(Context context, List<String> deviceList, String quantityType) {
        if (context == null || deviceList == null || deviceList.isEmpty() || TextUtils.isEmpty(quantityType)) {
            ParentControlLogger.logWarn(TAG, "getMultiDeviceString invalid params");
            return "";
        }
        // Only one to six names are formatted. More than six return "" before the arrays are
        // indexed.
        if (deviceList.size() > DEVICE_MAX_NUM) {
            ParentControlLogger.logWarn(TAG, "getMultiDeviceString:invalid device num = " + deviceList.size());
            return "";
        }
        // Resolved from the type and the count. Only the two known type strings reach
        // formatDeviceNames.
        int quantityResId;
        if ("device_usage_match".equals(quantityType)) {
            // Size is 1 to 6 here, so size - 1 is 0 to 5 and stays inside the six-entry arrays.
            quantityResId = USAGE_TEXT_IDS[deviceList.size() - 1];
        } else if ("device_name_match".equals(quantityType)) {
            // Same index rule as the usage branch above, taken from the name patterns.
            quantityResId = NAME_TEXT_IDS[deviceList.size() - 1];
        } else {
            // Any other non-empty type string ends here with "".
            ParentControlLogger.logWarn(TAG, "getMultiDeviceString:invalid type");
            return "";
        }
        return formatDeviceNames(context, deviceList, quantityResId);
    }

    /**
     * Size 1 returns the single name unformatted. Sizes 2 to 6 pass each name in list order as a
     * positional argument to the chosen string resource. Any other size leaves the initial "",
     * although getMultiDeviceString never passes such a size.
     */
    private static String formatDeviceNames(Context context, List<String> deviceList, int quantityResId) {
        String deviceNames = "";
        switch (deviceList.size()) {
            case 1:
                deviceNames = deviceList.get(0);
                break;
            case 2:
                deviceNames = SafeResource.getString(context, quantityResId, deviceList.get(0), deviceList.get(1));
                break;
            case 3:
                deviceNames = SafeResource.getString(context, quantityResId, deviceList.get(0), deviceList.get(1),
                        deviceList.get(2));
                break;
            case 4:
                deviceNames = SafeResource.getString(context, quantityResId, deviceList.get(0), deviceList.get(1),
                        deviceList.get(2), deviceList.get(3));
                break;
            case 5:
                deviceNames = SafeResource.getString(context, quantityResId, deviceList.get(0), deviceList.get(1),
                        deviceList.get(2), deviceList.get(3), deviceList.get(4));
                break;
            case 6:
                deviceNames = SafeResource.getString(context, quantityResId, deviceList.get(0), deviceList.get(1),
                        deviceList.get(2), deviceList.get(3), deviceList.get(4), deviceList.get(5));
                break;
            default:
                break;
        }
        return deviceNames;
    }

    /**
     * The sign of compareWithYesterday picks both the icon and the text. Negative shows the down
     * icon with the less-than-yesterday text, positive shows the up icon with the
     * more-than-yesterday text, and zero shows the no-change icon with the same-as-yesterday text.
     * A null context or view only logs a warning.
     */
    public static void setCompareWithYesterdayText(Context context, long compareWithYesterday,
                                                   ImageView changeTrendImg, TextView compareWithYesterdayTx) {
        if (context == null || changeTrendImg == null || compareWithYesterdayTx == null) {
            ParentControlLogger.logWarn(TAG, "setCompareWithYesterdayText:invalid params");
            return;
        }
        if (compareWithYesterday < 0) {
            changeTrendImg.setImageDrawable(SafeResource.getDrawable(context, R.drawable.ic_down));
            // The value is formatted as a magnitude, so for example -1200 is shown as 1200. The
            // direction is carried by the icon and the chosen string, not by a minus sign.
            compareWithYesterdayTx.setText(SafeResource.getString(context, R.string.time_less_yesterday,
                    TimeUtils.formatDurationForArabic(context, Math.abs((int) compareWithYesterday))));
        } else if (compareWithYesterday > 0) {
            changeTrendImg.setImageDrawable(SafeResource.getDrawable(context, R.drawable.ic_up));
            compareWithYesterdayTx.setText(SafeResource.getString(context, R.string.time_more_yesterday,
                    TimeUtils.formatDurationForArabic(context, compareWithYesterday)));
        } else {
            changeTrendImg.setImageDrawable(SafeResource.getDrawable(context, R.drawable.ic_no_change));
            compareWithYesterdayTx.setText(SafeResource.getString(context, R.string.same_as_yesterday));
        }
    }

    /**
     * Any nonzero total, including a negative one, goes through TimeUtils to be formatted and
     * sized with the literal 36. Only exactly zero shows the no_use string instead.
     */
    public static void showUsedTotalTime(Context context, long totalTime, TextView totalUseTimeTx) {
        if (context == null || totalUseTimeTx == null) {
            ParentControlLogger.logWarn(TAG, "showUsedTotalTime:invalid params");
            return;
        }
        if (totalTime != 0) {
            totalUseTimeTx.setText(TimeUtils.setTimeDiffTextSize(context,
                    TimeUtils.formatElapsedTime(context, totalTime), totalTime, 36));
        } else {
            totalUseTimeTx.setText(R.string.no_use);
        }
    }
}
