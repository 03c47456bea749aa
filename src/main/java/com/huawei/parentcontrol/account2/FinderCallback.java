/*
 * Receives checkFinder outcomes: the finder type, plus an error code on failure.
 */
package com.huawei.parentcontrol.account2;

public interface FinderCallback {
    void onFail(int finderType, int errorCode);

    void onSuccess(int finderType);
}
