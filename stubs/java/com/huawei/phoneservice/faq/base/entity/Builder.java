// Stand-in for the FAQ SDK's init-parameter builder (not available from any registry).
package com.huawei.phoneservice.faq.base.entity;

import java.util.HashMap;
import java.util.Map;

public class Builder {
    private final Map<String, String> mValues = new HashMap<>();

    public Builder set(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    public Map<String, String> getValues() {
        return mValues;
    }
}
