/*
 * Owns one instance of each dynamic broadcast receiver and registers or unregisters them as this
 * logic's init and uninit. Each field doubles as a registered marker: a receiver is created and
 * registered only while its field is null, and unregistering sets the field back to null. Because
 * of this, a second init does not register twice and a second uninit does nothing. Device type
 * decides some receivers: the unused-alert receiver only on an elder's phone, and the network and
 * account receivers never when isMyPhone is true.
 */
package com.huawei.parentcontrol.receiver;

import android.content.Context;
import android.os.Handler;

import com.huawei.parentcontrol.logic.AbsParentControlLogic;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * Registers and unregisters the app's dynamic broadcast receivers.
 */

public class ReceiverRegister extends AbsParentControlLogic {
    /**
     * A null field means that receiver is not registered; a non-null field means it is registered
     * with the context that init received.
     */
    private RogSwitchListenerReceiver rogSwitchListenerReceiver = null;
    private NetworkListenerReceiver networkListenerReceiver = null;
    private UnusedAlertReceiver unusedAlertReceiver;
    private GeoFenceReceiver geoFenceReceiver;
    private UserActionReceiver userActionReceiver;
    private ControlAccountReceiver controlAccountReceiver = null;

    private void registerNetworkAndAccountReceivers(Context context, Handler handler) {
          // Read once and used for both receivers; the network listener also receives the Handler
          // passed to init.
          boolean isMyPhone = CommonUtils.isMyPhone(context);
          ParentControlLogger.logError("ReceiverRegister", "isMyPhone=" + isMyPhone);
          if (networkListenerReceiver == null && !isMyPhone) {
              networkListenerReceiver = new NetworkListenerReceiver();
              networkListenerReceiver.registerNetworkListener(context, handler);
          }
          if (controlAccountReceiver == null && !isMyPhone) {
              controlAccountReceiver = new ControlAccountReceiver();
              controlAccountReceiver.registerAccountListener(context);
          }
        }

    private void registerReceivers(Context context) {
        if (rogSwitchListenerReceiver == null) {
            rogSwitchListenerReceiver = new RogSwitchListenerReceiver();
            rogSwitchListenerReceiver.registerReceiver(context);
        }
        // On a phone that is not an elder's, this field stays null, so unregisterReceivers skips
        // it.
        if (unusedAlertReceiver == null && CommonUtils.isEldersPhone(context)) {
            unusedAlertReceiver = new UnusedAlertReceiver();
            unusedAlertReceiver.registerReceiver(context);
        }
        if (geoFenceReceiver == null) {
            geoFenceReceiver = new GeoFenceReceiver();
            geoFenceReceiver.registerGeoFenceListener(context);
        }

        if (userActionReceiver == null) {
            userActionReceiver = new UserActionReceiver();
            userActionReceiver.registerReceiver(context);
        }
    }

    private void unregisterNetworkAndAccountReceivers(Context context) {
        // Nulling each field after unregistering lets a later init create and register a fresh
        // instance.
        if (networkListenerReceiver != null) {
            networkListenerReceiver.unregisterNetworkListener(context);
            networkListenerReceiver = null;
        }
        if (controlAccountReceiver != null) {
            controlAccountReceiver.unregisterAccountListener(context);
            controlAccountReceiver = null;
        }
    }

    private void unregisterReceivers(Context context) {
        if (rogSwitchListenerReceiver != null) {
            rogSwitchListenerReceiver.unregisterReceiver(context);
            rogSwitchListenerReceiver = null;
        }
        if (unusedAlertReceiver != null) {
            unusedAlertReceiver.unregisterReceiver(context);
            unusedAlertReceiver = null;
        }
        if (geoFenceReceiver != null) {
            geoFenceReceiver.unregisterGeoFenceListener(context);
            geoFenceReceiver = null;
        }
        if (userActionReceiver != null) {
            userActionReceiver.unregisterReceiver(context);
            userActionReceiver = null;
        }
    }

    @Override
    protected void init(final Context context, Handler handler) {
        // A null handler aborts every registration, including receivers that never use the
        // handler.
        if (context == null || handler == null) {
            ParentControlLogger.logWarn("ReceiverRegister", "init ->> get null parameters.");
            return;
        }

        ParentControlLogger.logInfo("ReceiverRegister", "init ->> begin.");
        // The general receivers are registered before the network and account ones; uninit removes
        // them in the same order.
        registerReceivers(context);
        registerNetworkAndAccountReceivers(context, handler);
    }

    @Override
    protected void uninit() {
        // Uses the base class's getContext(); if it returns null, nothing is unregistered and
        // every field keeps its receiver.
        Context context = getContext();
        if (context == null) {
            ParentControlLogger.logWarn("ReceiverRegister", "uninit ->> getContext return null.");
            return;
        }
        ParentControlLogger.logInfo("ReceiverRegister", "uninit ->> begin.");
        unregisterReceivers(context);
        unregisterNetworkAndAccountReceivers(context);
    }
}
