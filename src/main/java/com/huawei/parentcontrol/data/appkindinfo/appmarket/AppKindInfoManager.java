/*
 * Asks the app market for the kind of each app in a list and writes a local type id back into the
 * caller's AppKindInfo objects. queryKindInfo wraps the caller's callback in an AppStoreCallback,
 * which indexes the list by package name. It hands both to a new RequestKindInfoHandler, which
 * sends the requests. When the merged reply arrives, AppStoreCallback maps each market kind id to
 * a type id on the matching AppKindInfo and returns that same list through onTypesLoaded. An error
 * code or an empty reply ends in onNoTypes instead.
 */
package com.huawei.parentcontrol.data.appkindinfo.appmarket;

import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.data.appkindinfo.AppKindInfo;
import com.huawei.parentcontrol.data.appkindinfo.AppStoreKindInfo;
import com.huawei.parentcontrol.data.appkindinfo.IGetTypesCallBack;
import com.huawei.parentcontrol.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppKindInfoManager {
    /**
     * Created lazily on the first getInstance call; per-query state lives in each
     * AppStoreCallback, not here.
     */
    private static AppKindInfoManager sInstance;

    private AppKindInfoManager() {};

    public static AppKindInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppKindInfoManager();
        }

        return sInstance;
    }

    private static class AppStoreCallback implements IResultCallBack {
        private List<AppKindInfo> mOrgList;
        private IGetTypesCallBack mCallback;
        /**
         * Maps each package name to the caller's AppKindInfo. With duplicate names the later entry
         * replaces the earlier one, so only the later one is updated.
         */
        private Map<String, AppKindInfo> mQueries;

        AppStoreCallback(final List<AppKindInfo> list, final IGetTypesCallBack callback) {
            mOrgList = list;
            mCallback = callback;

            mQueries = new HashMap<String, AppKindInfo>();

            final int size = mOrgList.size();
            for (int i=0; i<size; i++) {
                AppKindInfo info = mOrgList.get(i);
                mQueries.put(info.getPackageName(), info);
            }
        }

        @Override
        public void onResult(final List<AppStoreKindInfo> result, final int rCode) {
            if (mCallback == null) {
                Logger.e(TAG, "AppStoreCallback . onResult callback is null");
                return;
            }

            // Any non-zero code, including -1 and -2 from the HTTP layer, ends the query with no
            // types.
            if (rCode != 0) {
                mCallback.onNoTypes();
                return;
            }

            if (result == null || result.isEmpty()) {
                Logger.e(TAG, "AppStoreCallback . onResult result is null");
                mCallback.onNoTypes();
                return;
            }

            final int size = result.size();
            for (int i=0; i<size; i++) {
                AppStoreKindInfo info = result.get(i);
                if (!setAppStoreKindInfo(info)) {
                    Logger.e(TAG, "AppStoreCallback . onResult can't found pkgName for " + info.getPkgName() + " in query list");
                }
            }

            // Entries the market did not return keep whatever type id they already had.
            mCallback.onTypesLoaded(mOrgList);
        }

        private boolean setAppStoreKindInfo(final AppStoreKindInfo storeInfo) {
            final String pkg = storeInfo.getPkgName();

            if (!mQueries.containsKey(pkg)) {
                return false;
            }

            final AppKindInfo kindInfo = mQueries.get(pkg);

            // map the app market kind id to a local type id
            int typeId;
            // Checked in this order: kind 23 gives 1, 26 gives 2, the game list gives 0, an id
            // that StringUtils.isEmptyString accepts gives -1, and anything else gives 5. For
            // example, kindId "18" gives 0 and "30" gives 5.
            if (Arrays.asList(MEDIA).contains(storeInfo.getKindId())) {
                typeId = 1;
            } else if (Arrays.asList(SNS).contains(storeInfo.getKindId())) {
                typeId = 2;
            } else if (Arrays.asList(GAME).contains(storeInfo.getKindId())) {
                typeId = 0;
            } else if (StringUtils.isEmptyString(storeInfo.getKindId())) {
                typeId = -1;
            } else {
                typeId = 5;
            }

            kindInfo.setTypeId(typeId);

            return true;
        }
    }

    private static final String[] MEDIA = {
            "23"
    };

    private static final String[] SNS = {
            "26"
    };

    /**
     * Market kind ids that all map to local type 0.
     */
    private static final String[] GAME = {
            "2",
            "15",
            "16",
            "18",
            "19",
            "20",
            "21",
            "22",
    };

    public boolean queryKindInfo(final List<AppKindInfo> queryList, final IGetTypesCallBack callback) {
        if (queryList == null || queryList.size() == 0) {
            Logger.e(TAG, "queryKindInfo : list error!!");
            return false;
        }

        final IResultCallBack cb = new AppStoreCallback(queryList, callback);

        // Returns false only for a null or empty list; otherwise start always returns true, so
        // true means the requests were issued, not that they succeeded.
        return getAppKindInfoRemote(queryList, cb);
    }

    private boolean getAppKindInfoRemote(final List<AppKindInfo> list, final IResultCallBack callback) {
        RequestKindInfoHandler handler = new RequestKindInfoHandler(list, callback);

        return handler.start();
    }

    private static final String TAG = "AppKindInfoManager";
}
