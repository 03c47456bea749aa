/*
 * Singleton that drives every logic in LogicRegister's map through the shared lifecycle. Its own
 * initialize stores the context, handler and service. Its init then initializes each registered
 * logic with them and logs the time each one took. uninit uninitializes each one in turn.
 * reInitControlLogic restarts a single registered logic by name with the objects this manager
 * stored, which exist only while the manager is initialized. Iteration follows HashMap order, so
 * no logic can rely on starting after another.
 */
package com.huawei.parentcontrol.logic;

import android.content.Context;
import android.os.Handler;

import com.huawei.parentcontrol.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class LogicManager extends AbsParentControlLogic {

    /**
     * Created lazily on the first getInstance call; the context argument is not stored.
     */
    private static LogicManager mSingle = null;

    /**
     * does nothing; the registered logics are started in init
     * @param context context
     */
    private LogicManager (Context context) {}

    /**
     * get instance
     * @param context context
     * @return retVal
     */
    public static LogicManager getInstance(Context context) {
        if (null == mSingle) {
            mSingle = new LogicManager(context);
        }
        return mSingle;
    }

    /**
     * Restarts the registered logic of that name with the manager's context, handler and service;
     * nothing happens before the manager runs or for an unknown name.
     */
    public static void reInitControlLogic(String name) {
        AbsParentControlLogic logic = LogicRegister.getLogicSet().get(name);
        // The manager's context is null before it is initialized and after it is uninitialized, so
        // restarting is refused in those states.
        if (logic == null || mSingle == null || mSingle.getContext() == null) {
            Logger.w("LogicManager", "reInitControlLogic ->> cannot restart " + name);
            return;
        }
        // Uninitialize comes first, because initialize on a logic that is already initialized only
        // logs and returns.
        logic.uninitialize();
        logic.initialize(mSingle.getContext(), mSingle.getHandler(), mSingle.getService());
    }

    @Override
    protected void init(Context context, Handler msgHandler) {
        Logger.d("LogicManager", "init ->> begin.");

        HashMap<String, AbsParentControlLogic> logicSet = LogicRegister.getLogicSet();
        Iterator<Entry<String, AbsParentControlLogic>> iter = logicSet.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, AbsParentControlLogic> logicEntry = iter.next();
            String key = logicEntry.getKey();
            Logger.d("LogicManager", "Add Logic ' " + key + " ' begin.");

            long beginTime = System.currentTimeMillis();
            // The base initialize stores the service before calling init, so each logic receives
            // the same service as the manager.
            logicEntry.getValue().initialize(context, msgHandler, getService());
            long endTime = System.currentTimeMillis();

            Logger.d("LogicManager", "Add Logic ' " + key + " ' end, cost " + (endTime - beginTime));
        }
    }

    @Override
    protected void uninit() {
        Logger.d("LogicManager", "uninit ->> begin.");

        // Each logic's own flag makes this a logged no-op for any logic that is already
        // uninitialized.
        HashMap<String, AbsParentControlLogic> logicSet = LogicRegister.getLogicSet();
        Iterator<Entry<String, AbsParentControlLogic>> iter = logicSet.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, AbsParentControlLogic> logicEntry = iter.next();
            logicEntry.getValue().uninitialize();
        }
    }
}
