// Stand-in for the mobile services' task API (not available from any registry).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
