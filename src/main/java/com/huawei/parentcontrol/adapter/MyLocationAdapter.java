/*
 * Gets a single location fix by trying GPS first and then falling back to the network provider.
 * requestLocation registers the GPS listener and posts a 10-second MyRun timeout on a main-looper
 * handler. If no fix has arrived by then, MyRun switches to the network provider and posts a
 * second, 5-second timeout. If that one also expires without a fix, the listener receives null.
 * Whichever MyLocationListener gets a fix first stores it in mLastLocation, clears mInRequesting
 * and reports it. The timeouts check that flag and field to decide whether to go on. mInRequesting
 * is guarded by the adapter's monitor, so a second requestLocation during a request is ignored.
 */
package com.huawei.parentcontrol.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.parentcontrol.utils.Logger;

/**
 * Location request adapter class.
 *
 */
public class MyLocationAdapter {
    private static final String TAG = "MyLocationAdapter";

    // Location listener array.
    private MyLocationListener[] mLocationListeners = {
            new MyLocationListener(LocationManager.GPS_PROVIDER),
            new MyLocationListener(LocationManager.NETWORK_PROVIDER)};

    private static String[] PROVIDER = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER};

    private final Context mContext;

    // Handler to action message.
    private final Handler mHandler;

    /**
     * Set to null at the start of each request and set by a listener on a fix; MyRun reads it to
     * choose between falling back, reporting null, or doing nothing.
     */
    private Location mLastLocation;

    private ILocationResponse mListener;

    private boolean mInRequesting = false;

    private LocationManager mLocationManager;

    /**
     * ILocationResponse.
     *
     */
    public interface ILocationResponse {
        /**
         * To response of the location.
         *
         * @param location
         *            The location, null for failed.
         */
        void onLocation(Location location);
    }

    /**
     * Constructor.
     *
     * @param context
     *            The context of caller.
     * @param listener
     *            The callback function of caller.
     */
    public MyLocationAdapter(Context context, ILocationResponse listener) {
        mContext = context;
        // Timeouts run on the main thread through this handler, whichever thread calls
        // requestLocation.
        mHandler = new Handler(context.getMainLooper());
        mListener = listener;
    }

    /**
     * Request current location.
     *
     */
    public void requestLocation() {
        synchronized (this) {
            if (mInRequesting) {
                Logger.w(TAG, "location has in requesting");
                return;
            } else {
                mInRequesting = true;
            }
        }
        // Drop timeouts left over from an earlier request; only MyRun is posted on this handler.
        mHandler.removeCallbacksAndMessages(null);
        mLastLocation = null;

        if (null == mLocationManager) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // With an in-range index, request returns false only when no LocationManager was obtained;
        // in that case no timeout is posted.
        boolean result = request(0);
        if (result) {
            // location timeout 10 secs.
            mHandler.postDelayed(new MyRun(0), 10 * 1000);
        }
    }

    /**
     * To remove provider listener with index in array.
     *
     * @param providerIdx
     *            The provider index.
     */
    private void remove(int providerIdx) {
        // Failures to unregister are logged and ignored, so removing a listener twice is harmless.
        if (providerIdx >= PROVIDER.length) {
            Logger.e(TAG, "request provider parameter error");
            return;
        }
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mLocationListeners[providerIdx]);
            } catch (SecurityException ex) {
                Logger.d(TAG, "fail to remove location listener, ignore: " + ex.toString());
            } catch (IllegalArgumentException ex) {
                Logger.d(TAG, "fail to remove location listener, ignore: " + ex.toString());
            }
        }
    }

    /**
     * Request location with location provider.
     *
     * @param providerIdx
     *            The provider index.
     * @return true on success, otherwise false.
     */
    @SuppressLint("MissingPermission")
    private boolean request(int providerIdx) {
        // Returns true even when requestLocationUpdates throws. For example, on a device without
        // GPS the 10 s timeout still fires, then network is tried, and if that also yields
        // nothing, null is reported 15 s after the request.
        if (providerIdx >= PROVIDER.length) {
            Logger.e(TAG, "request provider parameter error");
            return false;
        }

        if (null == mLocationManager) {
            Logger.e(TAG, "LocationManager not initialized before request.");
            return false;
        }

        try {
            // Asks for updates at least 5000 ms apart with a minimum distance of 0 m; only the
            // first fix is used because the listener removes itself.
            mLocationManager.requestLocationUpdates(PROVIDER[providerIdx], 5000, 0,
                    mLocationListeners[providerIdx]);
        } catch (SecurityException e) {
            Logger.d(TAG, "fail to request location update, ignore: " + e.toString());
        } catch (IllegalArgumentException e) {
            // if the device does not have the specified location provider,
            // will throw IllegalArgumentException
            Logger.d(TAG, "provider does not exist " + e.getMessage());
        }

        return true;
    }

    /**
     * One timeout step for the provider at mIndex. Index 0 leads to the network fallback; index 1
     * ends the request with a null result.
     */
    private class MyRun implements Runnable {
        private final int mIndex;

        MyRun(int index) {
            mIndex = index;
        }

        @Override
        public void run() {
            if (mIndex >= PROVIDER.length) {
                return;
            }
            // Unregisters this provider even when a fix has already arrived; in that case nothing
            // else happens because mLastLocation is set.
            remove(mIndex);

            if ((mIndex == 0) && (mLastLocation == null)) {
                // To request more location.
                request(1);
                mHandler.postDelayed(new MyRun(1), 5 * 1000);
            } else if ((mIndex == 1) && (mLastLocation == null)) {
                synchronized (MyLocationAdapter.this) {
                    mInRequesting = false;
                }

                if (null != mListener) {
                    mListener.onLocation(null);
                }
            }
        }
    }

    private class MyLocationListener implements LocationListener {
        int index;

        /**
         * A provider other than GPS or network keeps the default index 0.
         */
        MyLocationListener(String provider) {
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                index = 0;
            } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                index = 1;
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // The flag is cleared before onLocation is called, so the callback may start a new
            // request.
            synchronized (MyLocationAdapter.this) {
                mInRequesting = false;
            }

            Logger.d(TAG, "onLocationChanged ->> Location type: " + index);
            mLastLocation = location;
            // Only this provider's listener is removed here; the pending MyRun later finds
            // mLastLocation set and just removes it again.
            remove(index);
            if (mListener != null) {
                mListener.onLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.d(TAG, "onStatusChanged ->> Location provider: " + provider
                    + ", location type: " + index + ", status: " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.d(TAG, "onProviderEnabled ->> Location provider: " + provider
                    + ", location type: " + index);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.d(TAG, "onProviderDisabled ->> Location provider: " + provider
                    + ", location type: " + index);
        }
    }
}
