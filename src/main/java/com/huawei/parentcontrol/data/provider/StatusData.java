/*
 * Caches the combined-mode parent-control status, reading it once at construction and again on
 * every provider change for parentcontrolScreentimeStatus. Whenever the freshly read status is 0,
 * it sends message 100000 to the handler supplied by the caller.
 */
package com.huawei.parentcontrol.data.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.ParentControlUris;

public class StatusData extends BaseData {
    private static final String TAG = "StatusData";

    private int mParentControlStatus;

    public StatusData(Handler handler, Context context) {
        super(handler, context);
        mParentControlStatus = -1;
        initData();
    }

    private void initData() {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        // The helper's -1 result is turned into 0, so getStatus never returns -1 after
        // construction. A -1 read therefore also leads onStatusChanged to send the message.
        mParentControlStatus = helper.getCombinedModeStatus(getContext());
        if (mParentControlStatus == -1) {
            mParentControlStatus = 0;
        }
    }

    private void onStatusChanged() {
        int currentStatus = getStatus();
        LogUtils.logInfo(TAG, "onStatusChanged ->> currentStatus = " + currentStatus);
        if (currentStatus == 0) {
            getHandler().sendMessage(
                    getHandler().obtainMessage(100000));
        }
    }

    public int getStatus() {
        return mParentControlStatus;
    }

    @Override
    public Uri getUri() {
        return ParentControlUris.parentcontrolScreentimeStatus;
    }

    @Override
    public void onProviderChange(boolean selfChange) {
        // The refresh has to come first because onStatusChanged reads only the cached field, so
        // swapping the two calls would act on the previous status.
        initData();
        onStatusChanged();
    }
}
