/*
 * Guards writes to three browser tables: black list, white list and content rating info. Each
 * check looks at the uri code first. Content rating writes pass only when they target the restrict
 * type key, list writes stamp a browser update time, and inserted or updated values get a from_db
 * marker. Bulk insert into the rating table is refused.
 */
package com.huawei.parentcontrol.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

import java.util.Arrays;
import java.util.List;

/**
 * Browser content provider
 */
public class BrowserProvider extends TableAccessRestrictedProvider {
    /**
     * Uri for blacklist table in browser database.
     */
    public static final Uri BLACKLIST_URI = Uri.parse("content://com.huawei.parentcontrol.browser/web_blacklist");

    /**
     * Uri for whitelist table in browser database.
     */
    public static final Uri WHITELIST_URI = Uri.parse("content://com.huawei.parentcontrol.browser/web_whitelist");

    /**
     * Uri for content rating info table in browser database.
     */
    public static final Uri CONTENT_RATING_URI =
            Uri.parse("content://com.huawei.parentcontrol.browser/content_rating_info");

    /**
     * Serves both as the rating table's uri code and as the upper bound of list codes: 0 and 1
     * mean a list table, 2 the rating table.
     */
    private static final int BOOKMARK_URI_SIZE = 2;

    private static final String CONTENT_RATING_TYPE = "parentcontrol_browser_restrict_type";

    private static final String RESTRICT_TYPE_FILTER = "key=?";

    private void putFromDb(ContentValues values) {
        if (values != null) {
            // Modifies the ContentValues passed in rather than a copy, so the caller's object
            // carries the from_db tag afterwards.
            values.put("from_db", ParentModeType.FOR_CHILD_COMMON.getName());
        }
    }

    @Override
    protected boolean canInsert(Uri uri, ContentValues values) {
        // A rating insert needs a "key" entry equal to the restrict type; values with key "other",
        // for example, return false before any refresh or tagging happens.
        if (isContentRatingUri(uri) && !hasRestrictTypeKey(values)) {
            ParentControlLogger.logWarn("BrowserProvider", "Is content ratings uri but not valid values.");
            return false;
        }
        refreshRestrictions(uri);
        putFromDb(values);
        return true;
    }

    private boolean isContentRatingUri(Uri uri) {
        return BOOKMARK_URI_SIZE == getUriCode(uri);
    }

    private boolean hasRestrictTypeKey(ContentValues values) {
        return values != null && values.containsKey("key") && CONTENT_RATING_TYPE.equals(values.get("key"));
    }

    @Override
    protected boolean canUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isContentRatingUri(uri) && !hasRestrictTypeSelection(selection, selectionArgs)) {
            ParentControlLogger.logWarn("BrowserProvider", "Is content ratings uri but not valid selection.");
            return false;
        }
        refreshRestrictions(uri);
        putFromDb(values);
        return true;
    }

    private boolean hasRestrictTypeSelection(String selection, String[] selectionArgs) {
        // The selection must be exactly "key=?", so "key = ?" with spaces fails even with the
        // right argument; only the first argument is checked.
        return RESTRICT_TYPE_FILTER.equals(selection) && selectionArgs != null
                && selectionArgs.length > 0 && CONTENT_RATING_TYPE.equals(selectionArgs[0]);
    }

    private void refreshRestrictions(Uri uri) {
        int type = getUriCode(uri);
        // Only refresh restrictions if operate blacklist or whitelist
        if (type >= 0 && type < BOOKMARK_URI_SIZE) {
            BrowserUtils.setBrowserUpdateTime(GlobalContextHelper.getAppContext());
        }
    }

    @Override
    protected boolean canBulkInsert(Uri uri, ContentValues[] values) {
        // Bulk inserts get no selection or key check, so the rating table refuses them entirely;
        // list bulk inserts are not tagged with from_db.
        if (isContentRatingUri(uri)) {
            ParentControlLogger.logWarn("BrowserProvider", "Is content ratings uri but allow call bulk insert.");
            return false;
        }
        refreshRestrictions(uri);
        return true;
    }

    @Override
    protected boolean canDelete(Uri uri, String selection, String[] selectionArgs) {
        if (isContentRatingUri(uri) && !hasRestrictTypeSelection(selection, selectionArgs)) {
            ParentControlLogger.logWarn("BrowserProvider", "Is content ratings uri but not valid selection.");
            return false;
        }
        refreshRestrictions(uri);
        return true;
    }

    @Override
    protected String getAuthority() {
        return "com.huawei.parentcontrol.browser";
    }

    @Override
    protected List<String> getTableNames() {
        return Arrays.asList("web_blacklist", "web_whitelist", "content_rating_info");
    }
}
