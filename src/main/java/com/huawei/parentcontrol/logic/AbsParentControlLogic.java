/*
 * Shared lifecycle base for parent-control logic units. initialize stores the context, handler and
 * service once and then calls the subclass init. uninitialize calls the subclass uninit and then
 * clears the stored references. A single flag guards both calls, so repeated or out-of-order calls
 * are logged and ignored. Subclasses reach the stored objects through the protected getters, which
 * return null before initialize and after uninitialize.
 */
package com.huawei.parentcontrol.logic;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import com.huawei.parentcontrol.utils.Logger;

public abstract class AbsParentControlLogic {

    private boolean isInited = false;

    private Context mContext = null;

    private Handler mHandler = null;

    private Service mService = null;

    /**
     * init logic
     * @param context context from caller
     * @param msgHandler message handler
     */
    public void initialize(Context context, Handler msgHandler, Service service) {
        // A null argument leaves the flag unset, so a later call with valid arguments can still
        // initialize the logic.
        if (context == null || msgHandler == null || service == null) {
            Logger.w("AbsParentControlLogic", "init ->> get NUll context.");
            return;
        }
        // The fields are stored before init runs, so subclasses can already use the getters inside
        // init.
        if (!isInited) {
            isInited = true;
            mContext = context;
            mHandler = msgHandler;
            mService = service;
            init(context, msgHandler);
        } else {
            Logger.w("AbsParentControlLogic",
                    "initialize ->> try to initialize logic already initilized.");
        }
    }

    /**
     * uninit logic
     */
    public void uninitialize() {
        if (isInited) {
            isInited = false;
            uninit();
            // Cleared only after uninit returns, so subclasses can still use the context, handler
            // and service while tearing down.
            clearData();
        } else {
            Logger.w("AbsParentControlLogic",
                    "uninitialize ->> try to uninitialize logic already uninitialized "
                        + "OR not initialized.");
        }
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected Context getContext() {
        return mContext;
    }

    protected Service getService() {
        return mService;
    }

    protected void clearData() {
        mService = null;
        mContext = null;
        mHandler = null;
    }

    /**
     *  do the initialize
     * @param context context from caller
     * @param msgHandler message handler
     */
    protected abstract void init(Context context, Handler msgHandler);

    /**
     *  do real uninit
     */
    protected abstract void uninit();
}
