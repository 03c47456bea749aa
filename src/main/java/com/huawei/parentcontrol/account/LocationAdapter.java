/*
 * Gets one device location on demand and passes the best fix so far to a LocationCallback.
 * requestLocation first seeds lastLocation with each enabled provider's last known fix. It then
 * registers one listener on GPS and/or network and posts a 10 s timeout on a main-looper handler.
 * Each incoming fix goes through refreshBetterLocation. The request ends in finishRequest, which
 * unregisters the listener, cancels the timeout and delivers lastLocation, on the first GPS fix,
 * on any fix when GPS was off, or on timeout. The requesting flag rejects overlapping requests,
 * and lastLocation is never reset, so it carries over between requests.
 */
package com.huawei.parentcontrol.account;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PermissionUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationAdapter {
    private static final String TAG = "MyLocationAdapter";
    private LocationCallback callback;
    private final Context context;
    private final Handler handler;
    /**
     * Set at the start of each request; decides whether a non-GPS fix may end the request early.
     */
    private boolean gpsEnabled = false;
    private LocationManager locationManager;
    /**
     * Best fix so far, read and written only through the synchronized methods; stays null until
     * some provider yields a fix.
     */
    private Location lastLocation = null;
    /**
     * True from the start of requestLocation until finishRequest; a call to requestLocation while
     * it is true only logs and returns.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                ParentControlLogger.logError(LocationAdapter.TAG, "onLocationChanged get invalid location");
                return;
            }
            String provider = location.getProvider();
            ParentControlLogger.logInfo(LocationAdapter.TAG, "onLocationChanged ->> Location type: " + provider);
            LocationAdapter.this.refreshBetterLocation(location);
            // With GPS enabled, network fixes only improve lastLocation, and the request waits for
            // a GPS fix or the timeout. With GPS off, the first fix from any provider ends it.
            if (!LocationAdapter.this.gpsEnabled || "gps".equals(provider)) {
                LocationAdapter.this.finishRequest();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Ends the request after 10000 ms with whatever lastLocation holds, which may still be null or
     * a fix from an earlier request.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            LocationAdapter.this.finishRequest();
        }
    };

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    public LocationAdapter(Context context, LocationCallback callback) {
        this.context = context;
        // Binding to the main looper makes the timeout run on the main thread; the LocationManager
        // may be null here and is looked up again in requestLocation.
        this.handler = new Handler(context.getMainLooper());
        this.callback = callback;
        this.locationManager = ContextCompat.getSystemService(context, LocationManager.class);
    }

    /**
     * Passes lastLocation through PermissionUtils.convertLocation with the context, then returns
     * that same reference; the result can be null.
     */
    private synchronized Location getLastLocation() {
        PermissionUtils.convertLocation(this.context, this.lastLocation);
        return this.lastLocation;
    }

    /**
     * Rules are checked in order and the first match decides. Example: the kept fix is network at
     * t=0 with 50 m accuracy, and a new network fix arrives at t=10 s with 80 m. It is not 30 s
     * newer, the providers match and it is less accurate, but 10 s ≥ 5 s and 80−50 = 30 ≤ 300. So
     * it replaces the kept fix only if it lies at least 20 m away.
     */
    private synchronized void refreshBetterLocation(Location newLocation) {
        if (newLocation == null) {
            ParentControlLogger.logWarn(TAG, "refreshBetterLocation get invalid location");
        } else if (this.lastLocation == null) {
            this.lastLocation = newLocation;
            ParentControlLogger.logInfo(TAG, "refreshBetterLocation set newLocation directly");
        } else if (newLocation.getTime() - this.lastLocation.getTime() >= 30000) {
            this.lastLocation = newLocation;
        } else if ("gps".equals(newLocation.getProvider()) && !"gps".equals(this.lastLocation.getProvider())) {
            this.lastLocation = newLocation;
        } else if (!"gps".equals(newLocation.getProvider()) && "gps".equals(this.lastLocation.getProvider())) {
            // a recent GPS fix is kept over a non-GPS one
        } else if (newLocation.getAccuracy() <= this.lastLocation.getAccuracy()) {
            this.lastLocation = newLocation;
        } else if (newLocation.getTime() - this.lastLocation.getTime() >= 5000 && newLocation.getAccuracy() - this.lastLocation.getAccuracy() <= 300.0f && newLocation.distanceTo(this.lastLocation) >= 20.0f) {
            this.lastLocation = newLocation;
        }
    }

    private void removeLocationUpdates() {
        LocationManager manager = this.locationManager;
        if (manager != null) {
            try {
                manager.removeUpdates(this.locationListener);
            } catch (SecurityException e) {
                ParentControlLogger.logWarn(TAG, "removeLocationUpdates SecurityException");
            } catch (IllegalArgumentException e) {
                ParentControlLogger.logWarn(TAG, "removeLocationUpdates IllegalArgumentException");
            }
        }
    }

    /**
     * The last known fix may be null, which refreshBetterLocation only logs. Updates are asked for
     * at most every 5000 ms or 10 m. A SecurityException or IllegalArgumentException is logged and
     * the request still ends through the timeout.
     */
    private void requestLocationUpdates(String locationType) {
        try {
            refreshBetterLocation(this.locationManager.getLastKnownLocation(locationType));
            this.locationManager.requestLocationUpdates(locationType, 5000, 10.0f, this.locationListener);
        } catch (SecurityException e) {
            ParentControlLogger.logWarn(TAG, "requestLocationUpdates SecurityException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(TAG, "requestLocationUpdates IllegalArgumentException");
        }
    }

    /**
     * Reached from the listener or the timeout task. The flag is cleared first so the callback may
     * start a new request, and the callback may receive null.
     */
    private void finishRequest() {
        this.requesting.set(false);
        removeLocationUpdates();
        this.handler.removeCallbacks(this.timeoutTask);
        LocationCallback locationCallback = this.callback;
        if (locationCallback != null) {
            locationCallback.onLocationReceived(getLastLocation());
        }
    }

    public void requestLocation() {
        if (this.requesting.get()) {
            ParentControlLogger.logError(TAG, "location has in requesting");
            return;
        }
        // Retries the service lookup when the constructor got no LocationManager.
        if (this.locationManager == null && this.context != null) {
            this.locationManager = ContextCompat.getSystemService(this.context, LocationManager.class);
        }
        if (this.locationManager != null) {
            this.requesting.set(true);
            // If neither provider is enabled no listener is registered, and the request ends only
            // when the 10 s timeout delivers the cached location.
            if (this.locationManager.isProviderEnabled("gps")) {
                this.gpsEnabled = true;
                requestLocationUpdates("gps");
            } else {
                this.gpsEnabled = false;
            }
            if (this.locationManager.isProviderEnabled("network")) {
                requestLocationUpdates("network");
            }
            // Removing first leaves exactly one pending timeout per request.
            this.handler.removeCallbacks(this.timeoutTask);
            this.handler.postDelayed(this.timeoutTask, 10000);
            return;
        }
        // Without a LocationManager the callback is called at once with the cached fix, and
        // requesting is never set.
        ParentControlLogger.logWarn(TAG, "requestLocation but get invalid LocationManager");
        LocationCallback locationCallback = this.callback;
        if (locationCallback != null) {
            locationCallback.onLocationReceived(getLastLocation());
        }
    }
}
