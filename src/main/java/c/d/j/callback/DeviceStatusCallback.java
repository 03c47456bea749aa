/*
 * Delivers status entries for one student device, or an error code tagged with that same device
 * id.
 */
package c.d.j.callback;

import com.huawei.parentcontrol.data.remoteguard.data.ParentDeviceStatusInfo;

import java.util.List;

public interface DeviceStatusCallback {
    void onDeviceStatus(String studentDeviceId, List<ParentDeviceStatusInfo> list);
    void onDeviceStatusError(String studentDeviceId, int errorCode);
}
