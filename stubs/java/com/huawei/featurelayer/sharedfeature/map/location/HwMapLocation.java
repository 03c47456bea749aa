// Stand-in for the vendor's feature-layer location fix (not available from any registry).
package com.huawei.featurelayer.sharedfeature.map.location;

import android.location.Location;

public class HwMapLocation extends Location {
    public HwMapLocation(Location location) {
        super(location);
    }

    /** 0: a real fix from the LocationManager. */
    public int getErrorCode() {
        return 0;
    }
}
