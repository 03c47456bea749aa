package com.huawei.parentcontrol.utils.common;

import java.util.Collection;

/**
 * Java collection utilities
 *
 */
public class CollectionUtils {
    /**
     * 判断集合是否为空
     *
     * @param collection 集合
     * @return true：集合为空
     */
    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty, so callers need no separate null check.
        return (collection == null) || (collection.isEmpty());
    }
}
