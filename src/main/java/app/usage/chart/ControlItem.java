/*
 * Maps a fixed set of eight control names to one instance each and resolves names against that
 * table.
 */
package app.usage.chart;

import java.util.HashMap;
import java.util.Map;

/**
 * control item
 */
public class ControlItem {
    /**
     * Each known name gets its own instance, built once when the class loads, so fromKey returns
     * the same object for the same known name on every call.
     */
    static private Map<String , ControlItem> typesByName = new HashMap<>();

    static {
        typesByName.put("availableDuration", ControlItem.createDefault());
        typesByName.put("appLimit", ControlItem.createDefault());
        typesByName.put("sleepTimes", ControlItem.createDefault());
        typesByName.put("blackUrls", ControlItem.createDefault());
        typesByName.put("switch", ControlItem.createDefault());
        typesByName.put("geoFence", ControlItem.createDefault());
        typesByName.put("eldersGeoFence", ControlItem.createDefault());
        typesByName.put("unusedAlert", ControlItem.createDefault());
    }

    private ControlItem() {
    }

    /**
     * create default controlItem
     *
     * @return return controlItem
     */
    private static ControlItem createDefault() {
        return new ControlItem();
    }

    /**
     * get ControlItem by name
     *
     * @param name name
     * @return return controlItem
     */
    public static ControlItem fromKey(String name) {
        // Unknown names, and null (HashMap.get returns null for it), get a new instance on each
        // call, so two lookups of an unknown name never return the same object.
        ControlItem item = typesByName.get(name);
        if (null == item) {
            item = createDefault();
        }
        return item;
    }
}
