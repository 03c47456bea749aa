package com.huawei.parentcontrol.helper.location.query;

import android.content.Context;

import com.huawei.parentcontrol.helper.userprofile.data.ConfidenceData;
import com.huawei.parentcontrol.helper.userprofile.data.HomeBSSIDPreference;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.List;

/**
 * Reads the HomeBSSIDPreference label and accepts it at confidence 0.88 or above, instead of the
 * default 0.95.
 */
public class HomeBssidQuery extends UserProfileQuery<String> {
    public HomeBssidQuery() {
    }

    @Override
    public String getLabelName() {
        return "HomeBSSIDPreference";
    }

    @Override
    public double getMinConfidence() {
        return 0.88;
    }

    @Override
    public Class<? extends ConfidenceData> getDataClass() {
        return HomeBSSIDPreference.class;
    }

    /**
     * Get user's home (bssid of WIFI).
     * If the user has configured multiple bssid labels, home bssid is the one
     * with the highest weight in these configured bssid labels.
     *
     * @param context context
     * @return user's home (bssid of WIFI).
     */
    public String queryHomeBssid(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("HomeBSSIDPreferenceQuery", "query failed. context is null");
            return "";
        }
        ConfidenceData data = getCustomLabel(context);
        if (!(data instanceof HomeBSSIDPreference)) {
            return "";
        }
        HomeBSSIDPreference preference = (HomeBSSIDPreference) data;
        HomeBSSIDPreference.HomeBSSIDValue value = preference.getValue();
        if (value == null) {
            return "";
        }
        List<HomeBSSIDPreference.BssidEntry> bssidList = value.getBssids();
        if (CollectionUtils.isEmpty(bssidList)) {
            return "";
        }
        String label = "";
        // Starting at 0.0 means only entries with a positive weight can be chosen. On equal
        // weights the earlier entry is kept.
        double maxWeight = 0.0;
        // find home bssid
        for (HomeBSSIDPreference.BssidEntry entry : bssidList) {
            if (entry.getWeight() > maxWeight) {
                maxWeight = entry.getWeight();
                label = entry.getBssid();
            }
        }
        return label != null ? label : "";
    }
}
