/*
 * Callback with no arguments or result that runs one action when invoked.
 */
package com.huawei.parentcontrol.interfaces;

public interface IEventAction {
    void doAction();
}
