/*
 * Callback contract for loading app lists by type codes; each request ends in onAppInfoLoaded with
 * a list, or in onError.
 */
package com.huawei.parentcontrol.app.manager;

import android.content.Context;

import com.huawei.parentcontrol.data.AppInfo;

import java.util.List;

public interface AppInfoSource {

    public interface AppInfoCallback {
        void onAppInfoLoaded(List<AppInfo> list);

        void onError();
    }

    void getAppInfoByTypeList(List<Integer> list, Context context, AppInfoCallback appInfoCallback);
}
