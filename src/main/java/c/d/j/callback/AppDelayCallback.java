/*
 * Receives the outcome of a delay-record request: the records or an error code.
 */
package c.d.j.callback;

import com.huawei.parentcontrol.data.gsonstructure.AppDelayInfo;

import java.util.List;

public interface AppDelayCallback {
    void onDelayInfo(List<AppDelayInfo> delayInfo);

    void onError(int errorCode);
}
