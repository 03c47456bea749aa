package com.huawei.parentcontrol.data.appkindinfo;

import java.util.List;

/**
 * request types from appstore and local db to callback
 */

public interface IGetTypesCallBack {
    /**
     * this method used to handler callback res when request success
     * @param typeList returned list
     */
    void onTypesLoaded(List<AppKindInfo> typeList);

    /**
     * this method used to handler callback res when app service errors occur
     */
    void onNoTypes();
}
