/*
 * Holds the fixed map from name to the single instance of each parent-control logic, filled once
 * when the class loads. LogicManager iterates this map and looks logics up by these names, so
 * reInitControlLogic needs one of these keys.
 */
package com.huawei.parentcontrol.logic;

import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.logic.timecontroller.TimeControllerLogic;
import com.huawei.parentcontrol.receiver.ReceiverRegister;

import java.util.HashMap;

public final class LogicRegister {

    private static final HashMap<String, AbsParentControlLogic> LOGIC_REGISTER_SET =
            new HashMap<String, AbsParentControlLogic>();

    static {
        LOGIC_REGISTER_SET.put("AppContolRegisterLogic", new AppContollerRegisterLogic());
        LOGIC_REGISTER_SET.put("DevelopOptCloseLogic", new DevelopmentOptCloseLogic());
        LOGIC_REGISTER_SET.put("TimeControllerLogic", new TimeControllerLogic());
        LOGIC_REGISTER_SET.put("ReceiverRegister", new ReceiverRegister());
        LOGIC_REGISTER_SET.put("BindingInfosLogic", new BindingInfosLogic());
        LOGIC_REGISTER_SET.put("GrowthControllerLogic", new GrowthControllerLogic());
    }

    /**
     * Returns the live map rather than a copy, so every caller shares the same instances.
     */
    public static HashMap<String, AbsParentControlLogic> getLogicSet(){
        return LOGIC_REGISTER_SET;
    }
}
