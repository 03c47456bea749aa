/*
 * Connects two custom activity controllers to an ActivityControllerManager. init creates the
 * manager or reuses it, activates it with the current context, then builds and registers a
 * SysPreAppController and an ActivityStatusController. uninit unregisters both controllers before
 * uninitializing the manager. The manager object is kept in its field, so the next init reuses it.
 */
package com.huawei.parentcontrol.logic;

import android.content.Context;
import android.os.Handler;

import com.huawei.parentcontrol.logic.activitycontroller.ActivityControllerManager;
import com.huawei.parentcontrol.logic.activitycontroller.ActivityStatusController;
import com.huawei.parentcontrol.logic.activitycontroller.SysPreAppController;
import com.huawei.parentcontrol.utils.Logger;

public class AppContollerRegisterLogic extends AbsParentControlLogic {

    ActivityControllerManager mActivityControllerLogic = null;
    SysPreAppController mSysPreInstallAppController = null;
    ActivityStatusController mParentProfileAppControllerLogic = null;

    @Override
    protected void init(Context context, Handler msgHandler) {
        Logger.i("AppContolRegisterLogic", "init ->> begin.");
        initCotroller();
    }

    @Override
    protected void uninit() {
        Logger.i("AppContolRegisterLogic", "uninit ->> begin.");
        if (null != mActivityControllerLogic) {
            // Both controllers are unregistered before the manager is uninitialized; the fields
            // keep these instances until the next init replaces them.
            mActivityControllerLogic.unregisteCustActivityController(mSysPreInstallAppController);
            mActivityControllerLogic.unregisteCustActivityController(mParentProfileAppControllerLogic);
            mActivityControllerLogic.uninitialize();
        } else {
            Logger.w("AppContolRegisterLogic", "Try to uninitialize activity controller before initialized.");
        }
    }

    private void initCotroller() {
        // The manager is built once, as its message subscription outlives uninit; every init
        // re-activates it and registers controllers bound to this init's context and handler.
        if (null == mActivityControllerLogic) {
            // The constructor receives the application context and the handler from the first init
            // only; later inits reuse this manager with that first handler.
            mActivityControllerLogic = new ActivityControllerManager(
                    getContext().getApplicationContext(), getHandler());
        }
        mActivityControllerLogic.initialize(getContext());
        mSysPreInstallAppController = new SysPreAppController(getContext(), getHandler());
        mActivityControllerLogic.registeCustActivityController(mSysPreInstallAppController);
        mParentProfileAppControllerLogic = new ActivityStatusController(getContext(), getHandler());
        mActivityControllerLogic.registeCustActivityController(mParentProfileAppControllerLogic);
    }
}
