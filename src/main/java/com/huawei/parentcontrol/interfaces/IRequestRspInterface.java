/*
 * Callback given an integer response code that returns a boolean result.
 */
package com.huawei.parentcontrol.interfaces;

public interface IRequestRspInterface {
    public boolean onResponse(int responseCode);
}
