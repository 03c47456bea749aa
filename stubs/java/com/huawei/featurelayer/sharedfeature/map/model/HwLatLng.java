// Stand-in for the vendor's feature-layer map coordinate (not available from any registry).
package com.huawei.featurelayer.sharedfeature.map.model;

public class HwLatLng {
    public final double latitude;
    public final double longitude;

    public HwLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
