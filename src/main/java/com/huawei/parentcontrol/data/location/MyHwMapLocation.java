/*
 * Adapts an HwMapLocation to android.location.Location, so code that takes a Location can read its
 * latitude, longitude and error code. Each getter reads the wrapped object on every call, and a
 * null wrapped object gives 0.0 for both coordinates and error code 0.
 */
package com.huawei.parentcontrol.data.location;

import android.location.Location;

import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocation;

public class MyHwMapLocation extends Location {

    private static final double DEFAULT_LATIUDE = 0.0;

    private static final double DEFAULT_LONGTIUDE = 0.0;

    private static final int LOCATION_RET_SUCCESS = 0;

    private HwMapLocation mHwMapLocation;

    public MyHwMapLocation(HwMapLocation hwMapLocation) {
        // The base Location gets an empty provider name and its own coordinate fields stay unset;
        // only the overridden getters return the wrapped values.
        super("");
        mHwMapLocation = hwMapLocation;
    }

    public int getErrorCode() {
        return (mHwMapLocation == null) ? LOCATION_RET_SUCCESS : mHwMapLocation.getErrorCode();
    }

    /**
     * Get latitude of the location.
     * @return latitude of the location
     */
    @Override
    public double getLatitude() {
        return (mHwMapLocation == null) ? DEFAULT_LATIUDE : mHwMapLocation.getLatitude();
    }

    /**
     * Get longitude of the location.
     * @return Longitude of the location
     */
    @Override
    public double getLongitude() {
        return (mHwMapLocation == null) ? DEFAULT_LONGTIUDE : mHwMapLocation.getLongitude();
    }
}
