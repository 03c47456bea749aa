// Stand-in for the vendor's feature-layer map coordinate types (not available from any registry).
package com.huawei.featurelayer.sharedfeature.map;

public enum HwCoordType {
    GPS
}
