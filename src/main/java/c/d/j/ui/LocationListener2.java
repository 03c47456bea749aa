/*
 * Extends MainThreadRunner so implementers can post work. It receives the stored location list,
 * updated location lists and single new locations.
 */
package c.d.j.ui;

import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;

import java.util.List;

public interface LocationListener2 extends MainThreadRunner {
    void onLocationsStored(List<ParentLocationTable> storedList);

    void onLocationsUpdated(List<ParentLocationTable> updateList);

    void onLocationReceived(ParentLocationTable newLocation);
}
