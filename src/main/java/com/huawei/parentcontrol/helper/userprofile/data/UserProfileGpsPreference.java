/*
 * Gson model for one GPS label entry: a confidence score used for filtering and a string array
 * read as longitude, then latitude.
 */
package com.huawei.parentcontrol.helper.userprofile.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data structure of a GPS label value
 *
 * for example:
 *  {"confidence":1.0,
 *  "value":["120.0","30.0"],
 *  "timeWindow":30
 *  }
 */
public class UserProfileGpsPreference implements ConfidenceData {

    @Override
    public double getConfidence() {
        return confidence;
    }

    /**
     * Returns a copy, so callers cannot change the stored array; null stays null.
     */
    public String[] getValue() {
        return value != null ? value.clone() : null;
    }

    @SerializedName("confidence")
    @Expose
    private double confidence;

    @SerializedName("value")
    @Expose
    private String[] value;

    @SerializedName("timeWindow")
    @Expose
    private int timeWindow;
}
