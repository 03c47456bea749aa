// Stand-in for the vendor's feature-layer coordinate converter (not available from any registry).
package com.huawei.featurelayer.sharedfeature.map.services;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.HwCoordType;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;

/** The stand-in maps use GPS (WGS-84) coordinates themselves, so a GPS point converts to itself. */
public class HwCoordinateConverter {
    private HwCoordType from;
    private HwLatLng coord;

    public HwCoordinateConverter(Context context) {
    }

    public void hwFrom(HwCoordType type) {
        from = type;
    }

    public void hwCoord(HwLatLng latLng) {
        coord = latLng;
    }

    /** Null when no point, or a point of an unknown system, was given. */
    public HwLatLng hwConvert() {
        return from == HwCoordType.GPS ? coord : null;
    }
}
