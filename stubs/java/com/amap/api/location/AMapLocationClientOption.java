// Stand-in for the AMap location options (not available from any registry).
package com.amap.api.location;

public class AMapLocationClientOption {
    long interval = 2000;
    boolean onceLocation;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocationLatest;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
    }

    public void setOnceLocation(boolean once) {
        this.onceLocation = once;
    }

    public void setOnceLocationLatest(boolean latest) {
        this.onceLocationLatest = latest;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
