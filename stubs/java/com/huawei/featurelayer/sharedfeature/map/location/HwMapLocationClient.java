// Stand-in for the vendor's feature-layer location client (not available from any registry): fixes come from Android's LocationManager.
package com.huawei.featurelayer.sharedfeature.map.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/** Listens on every provider but the passive one; with "once latest" it stops after the first fix. */
public class HwMapLocationClient {
    private final LocationManager locationManager;
    private HwMapLocationClientOption option = new HwMapLocationClientOption();
    private HwMapLocationListener listener;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.onceLocationLatest) {
                locationManager.removeUpdates(this);
            }
            if (listener != null) {
                listener.onLocationChanged(new HwMapLocation(location));
            }
        }
    };

    public HwMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(HwMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(HwMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        try {
            for (String provider : locationManager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.w("HwMapLocationClient", "no location permission");
        }
    }

    public void onDestroy() {
        locationManager.removeUpdates(updates);
        listener = null;
    }
}
