/*
 * Caches the bound-account list from BindInfosProviderHelper. It loads in the constructor and
 * reloads on each provider change, after which message 100008 is sent on the shared handler;
 * readers get copies taken under LOCK.
 */
package com.huawei.parentcontrol.data.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

public class BindingInfosData extends BaseData {
    private static final String TAG = "BindingInfoData";

    /**
     * Static, so every instance shares one lock even though each has its own list.
     */
    private static final Object LOCK = new Object();

    private BindInfosProviderHelper mHelper = BindInfosProviderHelper.getInstance();

    private List<AccountInfo> mBindingInfos = new ArrayList<>(0);

    public BindingInfosData(Handler handler, Context context) {
        super(handler, context);
        initData();
    }

    private void initData() {
        synchronized (LOCK) {
            // Cleared before the query, so if the query throws the cache is left empty; addAll
            // needs a non-null list from the helper.
            mBindingInfos.clear();
            List<AccountInfo> bindingInfos = mHelper.getBindingInfos(getContext());
            mBindingInfos.addAll(bindingInfos);
        }
    }

    private void onBindingInfosChanged() {
        ParentControlLogger.logInfo(TAG, "onBindingInfosChanged");
        Message message = getHandler().obtainMessage(100008);
        getHandler().sendMessage(message);
    }

    @Override
    public void onProviderChange(boolean ignored) {
        initData();
        onBindingInfosChanged();
    }

    @Override
    public Uri getUri() {
        return mHelper.getUri();
    }

    public ArrayList<AccountInfo> getBindingInfos() {
        synchronized (LOCK) {
            // Returns a copy of the internal list, taken under the lock.
            return new ArrayList<>(mBindingInfos);
        }
    }
}
