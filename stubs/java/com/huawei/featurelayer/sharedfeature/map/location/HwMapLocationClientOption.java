// Stand-in for the vendor's feature-layer location options (not available from any registry).
package com.huawei.featurelayer.sharedfeature.map.location;

public class HwMapLocationClientOption {
    long interval = 2000;
    boolean onceLocationLatest;
    private int locationMode;

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLocationMode(int mode) {
        this.locationMode = mode;
    }

    public void setOnceLocationLatest(boolean latest) {
        this.onceLocationLatest = latest;
    }
}
