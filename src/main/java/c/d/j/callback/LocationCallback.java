/*
 * LocationRequestClient calls handleError on every outcome, including success with code 0.
 */
package c.d.j.callback;

import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;

import java.util.List;

public interface LocationCallback {
    void onLocations(List<ParentLocationTable> list);
    boolean handleError(int i);
}
