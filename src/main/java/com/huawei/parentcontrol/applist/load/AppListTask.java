/*
 * Loads app info for the uids given at construction through an AppInfoSource and relays the
 * outcome to the use case callback. The loader's success callback wraps the list in a LoadResult
 * for onSuccess, and its error callback goes to onError. getCallback() is read only when the
 * loader reports back.
 */
package com.huawei.parentcontrol.applist.load;

import android.content.Context;

import com.huawei.parentcontrol.app.manager.AppInfoSource;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.task.UseCase;

import java.util.List;

public class AppListTask extends UseCase<AppListTask.LoadParams, AppListTask.LoadResult> {
    private final Context context;
    private final AppInfoSource loader;
    /**
     * Handed to the loader as given on each execution; the list reference is kept, not copied.
     */
    private List<Integer> uids;

    public static class LoadParams implements UseCase.RequestValues {
        public LoadParams() {
        }
    }

    public static class LoadResult implements UseCase.ResponseValue {
        private final List<AppInfo> items;

        LoadResult(List<AppInfo> list) {
            this.items = list;
        }

        public List<AppInfo> getItems() {
            return this.items;
        }
    }

    public AppListTask(Context context, AppInfoSource loader, List<Integer> list) {
        this.context = context;
        this.loader = loader;
        this.uids = list;
    }

    @Override
    protected void executeUseCase(LoadParams loadParams) {
        this.loader.getAppInfoByTypeList(this.uids, this.context, new AppInfoSource.AppInfoCallback() {
            @Override
            public void onAppInfoLoaded(List<AppInfo> list) {
                AppListTask.LoadResult loadResult = new AppListTask.LoadResult(list);
                AppListTask.this.getCallback().onSuccess(loadResult);
            }

            @Override
            public void onError() {
                AppListTask.this.getCallback().onError();
            }
        });
    }
}
