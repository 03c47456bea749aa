/*
 * Receives one student's installed-app list tagged with the student id, or an error code.
 */
package c.d.j.callback;

import com.huawei.parentcontrol.data.remoteguard.data.ParentAppInstalledInfo;

import java.util.List;

public interface AppInstalledCallback {
    void onInstalledApps(String studentId, List<ParentAppInstalledInfo> list);
    void onError(int errorCode);
}
