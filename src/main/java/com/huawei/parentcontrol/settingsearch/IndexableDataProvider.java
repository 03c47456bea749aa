package com.huawei.parentcontrol.settingsearch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Index provider
 *
 */
public class IndexableDataProvider {
    /**
     * get raw data to index; subclasses must override this
     *
     * @param context context
     * @param enabled enabled
     * @return List<SearchIndexableRaw>
     */
    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        // A subclass that keeps this method makes every raw-data query from SettingSearchProvider
        // throw.
        throw new NullPointerException();
    }

    /**
     * get xml resource to index
     *
     * @param context context
     * @param enabled enabled
     * @return List<SearchIndexableResource>
     */
    public List<SearchIndexableResource> getXmlResourcesToIndex(Context context, boolean enabled) {
        // SettingSearchProvider treats null as nothing to index.
        return null;
    }

    /**
     * get non indexable keys
     *
     * @param context context
     * @return List<String>
     */
    public List<String> getNonIndexableKeys(Context context) {
        // Empty, not null: no keys are excluded.
        return new ArrayList<String>(0);
    }
}
