/*
 * Holds three public static final int arrays of constants; final fixes the array references, not
 * their elements.
 */
package com.huawei.parentcontrol;

public final class ResourceIds {
    public static final int[] colorIds = {2130968801, 2130969356, 2130969357, 2130969437};
    public static final int[] dialogStyleIds = {2130968656, 2130968657};
    public static final int[] iconIds = {2130968703, 2130968704, 2130968705, 2130968706, 2130968712, 2130969330, 2130969492};
}
