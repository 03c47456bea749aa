/*
 * Callback contract for kind lookups: in the shown callers it receives a list with rCode 0, or
 * null with a non-zero code.
 */
package com.huawei.parentcontrol.data.appkindinfo.appmarket;

import com.huawei.parentcontrol.data.appkindinfo.AppStoreKindInfo;

import java.util.List;

public interface IResultCallBack {
    void onResult(final List<AppStoreKindInfo> result, final int rCode);
}
