/*
 * Runs as an IntentService that gives installed apps a type. The type comes from the app market
 * when the network is up, and from the local top-app list when it is down or when the market
 * returns nothing. AppTypeHelper stores market results with the tag "1" and local ones with "0".
 * After either path, setDefaultRestrictApps may apply one-time default restrictions and then
 * broadcasts ACTION_FINISH_QUERY locally, so listeners learn that the query has ended.
 */
package com.huawei.parentcontrol.data.appkindinfo;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.parentcontrol.data.appkindinfo.appmarket.AppKindInfoManager;
import com.huawei.parentcontrol.data.appkindinfo.database.AppTypeHelper;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.NetWorkLogic;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * user for get app kind from appmarket and local, and set the app type
 */
public class QueryAppTypeService extends IntentService {
    private boolean mNeedRestrict = false;

    public QueryAppTypeService() {
        super("QueryAppTypeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Logger.e("QueryAppTypeService", "onHandleIntent -> intent is null");
            return;
        }
        Logger.d("QueryAppTypeService", "onHandleIntent -> start to query app type.");
        // The flag is kept in a field so that setDefaultRestrictApps can read it, including when
        // it is reached from the market callback. It is false when the extra is absent.
        mNeedRestrict = intent.getBooleanExtra("need_restriction", false);
        updateAppType();
    }

    private void updateAppType() {
        List<AppKindInfo> installedApps = AppTypeHelper.getInstance().getInstalledApps(this);
        List<AppKindInfo> apps
                = AppTypeHelper.getInstance().getNoRestrictApps(this, installedApps);

        NetWorkLogic.getInstance().init(this);
        boolean isConn = NetWorkLogic.getInstance().isNetworkConn();

        // With no network, the local lookup and the finish broadcast run at once; with a network,
        // both wait for the market callback.
        if (isConn) {
            Logger.d("QueryAppTypeService", "updateAppType -> start to request app market.");
            requestAppMarket(installedApps);
        } else {
            requestLocalDb(installedApps);
            setDefaultRestrictApps(apps);
        }
    }

    private void setDefaultRestrictApps(List<AppKindInfo> apps) {
        if (mNeedRestrict) {
            // The init_restrict preference makes the default restriction a one-time step: once it
            // is true, later runs skip it even when restriction is requested.
            boolean isInitRestrict = !SharedPreferencesUtils.getBooleanValue(this,
                    "init_restrict");

            if (isInitRestrict) {
                AppTypeHelper.getInstance().setInitRestrictByType(this, apps);
                SharedPreferencesUtils.setBooleanValue(this, "init_restrict", true);
            }
        }
        // The broadcast is sent whether or not any restrictions were applied.
        Intent intent = new Intent("com.huawei.parentcontrol.ACTION_FINISH_QUERY");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * request from appmarket
     * @param apps to queries apps
     */
    private void requestAppMarket(final List<AppKindInfo> apps) {
        // The list later passed to setDefaultRestrictApps is taken here, before the market query
        // starts, not after its results are stored.
        final List<AppKindInfo> newApps
                = AppTypeHelper.getInstance().getNoRestrictApps(QueryAppTypeService.this, apps);

        AppKindInfoManager.getInstance()
                .queryKindInfo(apps, new IGetTypesCallBack() {
                    @Override
                    public void onTypesLoaded(List<AppKindInfo> typeList) {
                        AppTypeHelper.getInstance()
                                .updateAppTypeList(QueryAppTypeService.this, typeList,
                                        "1");
                        setDefaultRestrictApps(newApps);
                    }

                    @Override
                    public void onNoTypes() {
                        requestLocalDb(apps);
                        setDefaultRestrictApps(newApps);
                    }
                });
    }

    /**
     * request from local DB
     * @param apps queries apps
     */
    private void requestLocalDb(List<AppKindInfo> apps) {
        // Only the apps that getNoTypeApps returns are looked up in the local top-app data, and
        // the matches are inserted with the tag "0".
        List<AppKindInfo> newApps = AppTypeHelper.getInstance().getNoTypeApps(this, apps);
        List<AppKindInfo> infoList
                = AppTypeHelper.getInstance().getTopAppKindInfo(QueryAppTypeService.this, newApps);
        AppTypeHelper.getInstance()
                .insertAppTypeList(QueryAppTypeService.this, infoList, "0");
    }
}
