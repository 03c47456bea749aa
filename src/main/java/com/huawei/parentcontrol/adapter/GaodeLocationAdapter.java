package com.huawei.parentcontrol.adapter;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.huawei.parentcontrol.utils.Logger;

/**
 * Gaode location adapter class.
 *
 */
public class GaodeLocationAdapter implements AMapLocationListener {
    /**
     * Wraps one AMapLocationClient and forwards each fix to the caller's ILocationResponse. After
     * destroy() the adapter no longer starts or reports.
     */
    private static final String TAG = "GaodeLocationAdapter";

    private AMapLocationClient mAMapLocationClient;

    private MyLocationAdapter.ILocationResponse mOnLocation;

    private AMapLocationClientOption mLocationOption;

    /**
     * The type of location mode.
     *
     */
    public enum LocationMode {
        /**
         * Location just once.
         */
        ONCE,

        /**
         * Location continual.
         */
        CONTINUAL
    }

    /**
     * Constructor.
     * @param context Context of caller.
     * @param callback Caller's callback function.
     * @param mode Location mode.
     */
    public GaodeLocationAdapter(Context context, MyLocationAdapter.ILocationResponse callback, LocationMode mode) {
        // The client is built from context.getApplicationContext(), so a null context is rejected
        // here rather than failing inside initClient.
        if (context == null) {
            throw new IllegalArgumentException("Get null context.");
        }

        initClient(context, callback, mode);
    }

    /**
     * Initial AMapLocationClient.
     *
     * @param context Context of caller.
     * @param callback Caller's callback function.
     * @param mode Location mode.
     */
    private void initClient(Context context, MyLocationAdapter.ILocationResponse callback, LocationMode mode) {
        Logger.d(TAG, "initClient: begin.");

        mOnLocation = callback;
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Set whether location once or continual.
        boolean isOnce = true;
        // Only CONTINUAL turns one-shot off and sets the 10000 ms interval. ONCE and a null mode
        // both produce a single fix.
        if (LocationMode.CONTINUAL == mode) {
            isOnce = false;
            // Set time interval for location. 10 sec.
            mLocationOption.setInterval(10000);
        }
        mLocationOption.setOnceLocation(isOnce);
        // Set whether get the lasted location info or not.
        if (isOnce) {
            mLocationOption.setOnceLocationLatest(true);
        }
        mAMapLocationClient = new AMapLocationClient(context.getApplicationContext());
        mAMapLocationClient.setLocationOption(mLocationOption);
        // Set location callback.
        mAMapLocationClient.setLocationListener(this);

        Logger.d(TAG, "initClient: end.");
    }

    /**
     * Start location.
     */
    public void startLocation() {
        // After destroy() the client is null, so this only logs. A new adapter is needed to locate
        // again.
        if (mAMapLocationClient != null) {
            Logger.d(TAG, "startLocation: begin.");
            mAMapLocationClient.startLocation();
        } else {
            Logger.e(TAG, "startLocation: you should init client first.");
        }
    }

    /**
     * Destroy client.
     */
    public void destroy() {
        // Repeated calls do nothing. Clearing mOnLocation drops any fix delivered after onDestroy.
        if (mAMapLocationClient != null) {
            Logger.d(TAG, "destroy: begin.");
            mAMapLocationClient.onDestroy();
            mAMapLocationClient = null;
            mLocationOption = null;
            mOnLocation = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amap.api.location.AMapLocationListener#onLocationChanged(com.amap.api.location.AMapLocation)
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Null after destroy() or when no callback was given, so the fix is dropped.
        if (mOnLocation != null) {
            mOnLocation.onLocation(aMapLocation);
        }
    }
}
