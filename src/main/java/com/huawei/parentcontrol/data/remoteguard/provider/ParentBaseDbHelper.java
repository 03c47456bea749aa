/*
 * Base DAO that gives subclasses a fixed log tag and the remote guard provider authority, the same
 * value as ParentContentProvider.AUTH.
 */
package com.huawei.parentcontrol.data.remoteguard.provider;

import com.huawei.parentcontrol.database.BaseDao;

/**
 * 功  能：远程通行providerdbhelper,继承自BaseDao
 */
public abstract class ParentBaseDbHelper<T> extends BaseDao<T> {
    @Override
    protected String getTag() {
        return "ParentBaseDbHelper";
    }

    @Override
    protected String getAuthority() {
        return "com.huawei.parentcontrol.remoteguard";
    }
}
