/*
 * Maps an integer strategy type to an InitStrategy: types 0 and 2 get separate ParentInitStrategy
 * instances, type 1 gets a ChildInitStrategy and type 3 a StudentInitStrategy. The singleton is
 * built once with double-checked locking on LOCK. Because the field is volatile, threads that skip
 * the lock still see the filled map.
 */
package com.huawei.parentcontrol.strategy;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Initialization policy factory
 */
public class InitStrategyFactory {
    private static volatile InitStrategyFactory instance;

    private static final Object LOCK = new Object();

    private final Map<Integer, InitStrategy> strategies = new HashMap<>();

    private InitStrategyFactory() {
        strategies.put(0, new ParentInitStrategy());
        strategies.put(2, new ParentInitStrategy());
        strategies.put(1, new ChildInitStrategy());
        strategies.put(3, new StudentInitStrategy());
    }

    public static InitStrategyFactory getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new InitStrategyFactory();
                }
            }
        }
        return instance;
    }

    public Optional<InitStrategy> getInitStrategy(int strategyType) {
        ParentControlLogger.logDebug("InitStrategyFactory",
                "getInitStrategy -> strategyType is " + strategyType);
        // Any other type gives an empty Optional, not null.
        return Optional.ofNullable(strategies.get(strategyType));
    }
}
