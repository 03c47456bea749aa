// Stand-in for the vendor's feature-layer location listener (not available from any registry).
package com.huawei.featurelayer.sharedfeature.map.location;

public interface HwMapLocationListener {
    void onLocationChanged(HwMapLocation location);
}
