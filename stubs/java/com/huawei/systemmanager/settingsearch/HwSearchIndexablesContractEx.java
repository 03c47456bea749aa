// Stand-in for the system manager's search-indexables contract: column sets in the order SettingSearchProvider fills them.
package com.huawei.systemmanager.settingsearch;

public class HwSearchIndexablesContractEx {
    public static final String[] INDEXABLES_RAW_COLUMNS = {"rank", "title", "keywords", "header_text",
        "footer_text", "extra_text", "settings_title", "summary_on", "iconResId", "intentAction",
        "intentTargetPackage", "intentTargetClass", "key", "order"};

    public static final String[] INDEXABLES_XML_RES_COLUMNS = {"rank", "xmlResId", "summary", "iconResId",
        "intentAction", "intentTargetPackage", "intentTargetClass"};

    public static final String[] NON_INDEXABLES_KEYS_COLUMNS = {"key"};
}
