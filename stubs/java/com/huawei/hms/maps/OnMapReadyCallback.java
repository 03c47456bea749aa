// Stand-in for the mobile services' map-ready callback (not available from any registry).
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
