/*
 * Holds one resource id, assigned in a static initializer.
 */
package com.huawei.parentcontrol.resources;

public final class ResourceIds {
    public static final int resId;

    static {
        resId = 2131034119;
    }
}
