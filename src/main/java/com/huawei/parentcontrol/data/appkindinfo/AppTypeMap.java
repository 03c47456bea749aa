package com.huawei.parentcontrol.data.appkindinfo;

import android.util.SparseIntArray;

import com.huawei.parentcontrol.R;

/**
 *the app type and string resource id relation map class
 */

public class AppTypeMap {
    /**
     * the relation map
     */
    public static final SparseIntArray ID_NAME_MAP = new SparseIntArray();

    static {
        // Keys 0 to 5 are the type ids stored in AppKindInfo. 5 is the default there and the
        // fallback for unparsable ids in AppXmlHelper.
        ID_NAME_MAP.put(0, R.string.apk_type_game);
        ID_NAME_MAP.put(1, R.string.apk_type_media);
        ID_NAME_MAP.put(2, R.string.apk_type_sns);
        ID_NAME_MAP.put(3, R.string.apk_type_work);
        ID_NAME_MAP.put(4, R.string.apk_type_browser);
        ID_NAME_MAP.put(5, R.string.apk_type_others);
    }
}
