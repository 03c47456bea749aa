// Stand-in for the vendor's OS local-ability SDK's string pair (not available from any registry).
package com.huawei.ohos.localability.base;

public class LocalePair {
    public String first;
    public String second;

    public LocalePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
