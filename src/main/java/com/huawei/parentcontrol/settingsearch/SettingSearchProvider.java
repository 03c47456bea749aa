/*
 * Exposes the app's search entries through the three query methods of the system search-index
 * provider. Each method builds an in-memory MatrixCursor from every IndexableDataProvider in
 * INDEXERS. Each query skips a provider whose list is null or empty, then copies each item's
 * fields into one row whose values must follow the contract's column order. With
 * ScreenSearchIndexProvider as the only indexer, queryRawData yields one row keyed "screen_time",
 * or none on a demo version. The other two queries return empty cursors, since the base class
 * gives an empty key list and a null resource list.
 */
package com.huawei.parentcontrol.settingsearch;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.huawei.systemmanager.settingsearch.HwSearchIndexablesContractEx;
import com.huawei.systemmanager.settingsearch.HwSearchIndexablesProviderEx;

import java.util.List;

/**
 * setting search provider
 *
 */
public class SettingSearchProvider extends HwSearchIndexablesProviderEx {
    private static final IndexableDataProvider INDEXER = new ScreenSearchIndexProvider();

    /**
     * Adding a provider here makes all three queries include its entries, in array order.
     */
    private static final IndexableDataProvider[] INDEXERS = {
        INDEXER
    };

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(HwSearchIndexablesContractEx.NON_INDEXABLES_KEYS_COLUMNS);
        for (IndexableDataProvider indexer : INDEXERS) {
            List<String> keys = indexer.getNonIndexableKeys(getContext());
            if ((keys == null) || keys.isEmpty()) {
                continue;
            }
            for (String key : keys) {
                Object[] ref = new Object[1];
                ref[0] = key;
                cursor.addRow(ref);
            }
        }
        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(HwSearchIndexablesContractEx.INDEXABLES_RAW_COLUMNS);
        for (IndexableDataProvider indexer : INDEXERS) {
            List<SearchIndexableRaw> rawList = indexer.getRawDataToIndex(getContext(), true);
            if ((rawList == null) || rawList.isEmpty()) {
                continue;
            }
            for (SearchIndexableRaw raw : rawList) {
                // The array is sized from the contract's column count but filled by fixed index 0
                // to 13, so these positions have to line up with INDEXABLES_RAW_COLUMNS.
                Object[] ref = new Object[HwSearchIndexablesContractEx.INDEXABLES_RAW_COLUMNS.length];
                ref[0] = raw.getRowId();
                ref[1] = raw.getTitle();
                ref[2] = raw.getKeywords();
                ref[3] = raw.getHeaderText();
                ref[4] = raw.getFooterText();
                ref[5] = raw.getExtraText();
                ref[6] = raw.getSettingsTitle();
                ref[7] = raw.getSummary();
                ref[8] = raw.getIconResId();
                ref[9] = raw.getIntentAction();
                ref[10] = raw.getPackageName();
                ref[11] = raw.getTargetClass();
                ref[12] = raw.getKey();
                ref[13] = raw.getOrder();
                cursor.addRow(ref);
            }
        }
        return cursor;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(HwSearchIndexablesContractEx.INDEXABLES_XML_RES_COLUMNS);
        for (IndexableDataProvider indexer : INDEXERS) {
            List<SearchIndexableResource> data = indexer.getXmlResourcesToIndex(getContext(), true);
            if ((data == null) || data.isEmpty()) {
                continue;
            }
            for (SearchIndexableResource raw : data) {
                // Seven values per row, in the order of INDEXABLES_XML_RES_COLUMNS: row id, XML
                // resource id, summary, icon, intent action, package and target class.
                Object[] ref = new Object[7];
                ref[0] = raw.getRowId();
                ref[1] = raw.getXmlResId();
                ref[2] = raw.getSummary();
                ref[3] = raw.getIconResId();
                ref[4] = raw.getIntentAction();
                ref[5] = raw.getPackageName();
                ref[6] = raw.getTargetClass();
                cursor.addRow(ref);
            }
        }
        return cursor;
    }
}
