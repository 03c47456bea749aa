package com.huawei.parentcontrol.data.helper;

import android.content.Context;

import com.huawei.parentcontrol.data.ContractMessage;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

/**
 * Add convention interface.
 *
 */
public class ContractDbHelper {
    private static final String TAG = "ContractDbHelper";

    private static final String TAG_CREATE_TIME = "convention_create_time";

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ContractDbHelper singleton = null;

    private ContractMessage mContractMessage;

    /**
     * get instance
     *
     * @return ContractDbHelper instance
     */
    public static ContractDbHelper getInstance() {
        if (singleton == null) {
            synchronized (ContractDbHelper.class) {
                if (singleton == null) {
                    singleton = new ContractDbHelper();
                }
            }
        }
        return singleton;
    }

    /**
     * clear associated cache
     */
    public void clearContractCache() {
        mContractMessage = null;
    }

    /**
     * This cache lives in memory only. It is null before saveContractCache, null after
     * clearContractCache, and lost when the process ends.
     */
    public ContractMessage getContractCache() {
        if (mContractMessage != null) {
            return mContractMessage;
        }
        return null;
    }

    /**
     * get contract create time
     *
     * @param context context
     * @return contract creation time, or the current time if none is stored
     */
    public long getCreateTime(Context context) {
        if (context != null) {
            // While nothing is stored, each call returns a fresh current time, until setCreateTime
            // persists a value.
            return SharedPreferencesUtils.getLongValue(context, TAG_CREATE_TIME, System.currentTimeMillis());
        }
        LogUtils.logError(TAG, "getCreateTime context is null, return current time");
        return System.currentTimeMillis();
    }

    public void saveContractCache(ContractMessage contractMessage) {
        this.mContractMessage = contractMessage;
    }

    /**
     * set convention creation time
     *
     * @param context context
     * @param time    contract creation time
     */
    public void setCreateTime(Context context, long time) {
        if (context != null) {
            SharedPreferencesUtils.setLongValue(context, TAG_CREATE_TIME, time);
            return;
        }
        // With a null context, nothing is persisted.
        LogUtils.logError(TAG, "setCreateTime context is null");
    }
}
