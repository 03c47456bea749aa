/*
 * Gson model for the home Wi-Fi label: a confidence score plus a value holding a time window and a
 * list of BSSID entries, each with its own weight. The query layer checks the confidence against
 * its threshold and then picks the entry with the greatest weight.
 */
package com.huawei.parentcontrol.helper.userprofile.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data structure of the 'HomeBSSIDPreference' label
 *
 * for example:
 * {
 *     "value": {
 *     "timeWindow": 7,
 *     "bssids": [
 *       {
 *         "bssid": "00:00:5e:00:53:01",
 *         "ssid": "SampleWifiA",
 *         "duration": 5676000,
 *         "weight": 3.5
 *       },
 *       {
 *         "bssid": "00:00:5e:00:53:02",
 *         "ssid": "SampleWifiB",
 *         "duration": 7560000,
 *         "weight": 4.0
 *       }
 *     ]
 *   },
 *   "confidence": 0.88
 * }
 *
 */
public class HomeBSSIDPreference implements ConfidenceData {

    @Override
    public double getConfidence() {
        return confidence;
    }

    public HomeBSSIDValue getValue() {
        return value;
    }

    /**
     * Compared by getCustomLabel against the query's minimum; it stays 0.0 when the JSON omits it,
     * so such a label is rejected.
     */
    @SerializedName("confidence")
    @Expose
    private double confidence;

    @SerializedName("value")
    @Expose
    private HomeBSSIDValue value;

    /**
     * Kept intact under code shrinking, since Gson fills it by reflection.
     */
    @Keep
    public static class HomeBSSIDValue {

        public void setBssids(List<BssidEntry> bssids) {
            this.bssids = bssids;
        }

        public void setTimeWindow(int timeWindow) {
            this.timeWindow = timeWindow;
        }

        public List<BssidEntry> getBssids() {
            return bssids;
        }

        public int getTimeWindow() {
            return timeWindow;
        }

        @SerializedName("timeWindow")
        @Expose
        private int timeWindow;

        @SerializedName("bssids")
        @Expose
        private List<BssidEntry> bssids;
    }

    public static class BssidEntry {

        @SerializedName("bssid")
        @Expose
        private String bssid;

        @SerializedName("ssid")
        @Expose
        private String ssid;

        @SerializedName("duration")
        @Expose
        private long duration;

        public String getBssid() {
            return bssid;
        }

        /**
         * HomeBssidQuery takes an entry only if its weight beats the running maximum, which starts
         * at 0.0, so entries weighted zero or below never win and ties keep the earlier entry.
         */
        public double getWeight() {
            return weight;
        }

        @SerializedName("weight")
        @Expose
        private double weight;
    }
}
