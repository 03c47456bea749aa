/*
 * Wraps the map feature's location client so that callers receive positions as MyHwMapLocation
 * through a LocationAdapter.LocationCallback. The constructor configures the client once, either
 * as single-shot or as repeating at an interval, but only when a context exists and the map
 * feature is supported. startLocation then starts the client, and onLocationChanged forwards each
 * fix to the callback until destroy releases the client.
 */
package com.huawei.parentcontrol.account;

import android.content.ActivityNotFoundException;
import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocation;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationClient;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationClientOption;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationListener;
import com.huawei.parentcontrol.data.location.MyHwMapLocation;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

public class MapLocationAdapter implements HwMapLocationListener {
    private static final String TAG = "MapFeatureLocationAdapter";
    private LocationAdapter.LocationCallback listener;
    private HwMapLocationClient locationClient;
    private HwMapLocationClientOption locationOption;

    public enum LocationMode {
        ONCE,
        CONTINUAL
    }

    /**
     * When the context is null or the feature is absent, no client is created, so startLocation
     * only logs a warning and destroy does nothing.
     */
    public MapLocationAdapter(Context context, LocationAdapter.LocationCallback locationCallback, LocationMode locationMode) {
        String message;
        if (context == null) {
            message = "Error : context is null";
        } else if (!CommonUtils.isMapFeatureSupported(context.getApplicationContext())) {
            message = "Error : initClient but HwMapFeature not existed!";
        } else {
            initClient(context, locationCallback, locationMode);
            return;
        }
        ParentControlLogger.logWarn(TAG, message);
    }

    private void initClient(Context context, LocationAdapter.LocationCallback locationCallback, LocationMode locationMode) {
        ParentControlLogger.logInfo(TAG, "initClient: begin.");
        // The callback is stored before the client is built, so it stays set even if construction
        // throws.
        this.listener = locationCallback;
        try {
            this.locationOption = new HwMapLocationClientOption();
            // ONCE requests the latest single fix, while CONTINUAL sets an interval of 10000 and
            // skips the single-fix option; a null mode is treated like ONCE.
            boolean once = true;
            this.locationOption.setLocationMode(1);
            if (locationMode == LocationMode.CONTINUAL) {
                this.locationOption.setInterval(10000);
                once = false;
            }
            if (once) {
                this.locationOption.setOnceLocationLatest(once);
            }
            this.locationClient = new HwMapLocationClient(context.getApplicationContext());
            this.locationClient.setLocationOption(this.locationOption);
            this.locationClient.setLocationListener(this);
            ParentControlLogger.logInfo(TAG, "initClient: end.");
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "init HwMapLicationClient failed! Maybe EMUI less 9.0. ActivityNotFoundException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "init HwMapLicationClient failed! Maybe EMUI less 9.0. IllegalStateException");
        } catch (ClassCastException e) {
            ParentControlLogger.logWarn(TAG, "init HwMapLicationClient failed! Maybe EMUI less 9.0. ClassCastException");
        }
    }

    /**
     * Only an existing client is destroyed; dropping the callback afterwards means any fix
     * arriving later is ignored.
     */
    public void destroy() {
        if (this.locationClient != null) {
            ParentControlLogger.logDebug(TAG, "destroy: begin.");
            this.locationClient.onDestroy();
            this.locationClient = null;
            this.locationOption = null;
            this.listener = null;
        }
    }

    public void startLocation() {
        HwMapLocationClient hwMapLocationClient = this.locationClient;
        if (hwMapLocationClient != null) {
            ParentControlLogger.logError(TAG, "startLocation: begin.");
            hwMapLocationClient.startLocation();
            return;
        }
        ParentControlLogger.logWarn(TAG, "startLocation: you should init client first.");
    }

    @Override
    public void onLocationChanged(HwMapLocation hwMapLocation) {
        // The listener is read once into a local, so the null check and the call use the same
        // reference.
        LocationAdapter.LocationCallback locationCallback = this.listener;
        if (locationCallback != null) {
            ParentControlLogger.logError(TAG, "onLocationChanged -> on location get");
            locationCallback.onLocationReceived(new MyHwMapLocation(hwMapLocation));
        }
    }
}
