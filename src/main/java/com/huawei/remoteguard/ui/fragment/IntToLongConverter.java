/*
 * A singleton IntToLongFunction that widens an int to a long (5 becomes 5L); the private
 * constructor leaves INSTANCE as the only instance.
 */
package com.huawei.remoteguard.ui.fragment;

import java.util.function.IntToLongFunction;

public final class IntToLongConverter implements IntToLongFunction {
    public static final IntToLongConverter INSTANCE = new IntToLongConverter();

    private IntToLongConverter() {
    }

    @Override
    public final long applyAsLong(int i) {
        return Long.valueOf(i);
    }
}
