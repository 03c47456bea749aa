/*
 * Creates, detects and removes the parent-control home-screen shortcut that opens HomeActivity. On
 * API 26 and later it asks ShortcutManager to pin a shortcut whose id is HomeActivity's flattened
 * component string; on earlier releases it sends the legacy INSTALL_SHORTCUT broadcast with a
 * MAIN/LAUNCHER intent. Detection and deletion both read the launcher's content provider, choosing
 * the table from the simple-UI mode of the current configuration, and scan the stored intent URIs
 * for that component string. checkShortcut ties these together through a "has_shortcut"
 * preference: once the flag is true, later calls do nothing.
 */
package com.huawei.parentcontrol.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.HomeActivity;

import java.net.URISyntaxException;

/**
 * Helper class to create short cut(shortcut for parent control in this file) <br>
 *
 */
public class ShortCutHelper {
    /**
     * Fully qualified class name of HomeActivity, paired with the app package to build the
     * component whose short string serves as the pinned shortcut id.
     */
    private static final String HOME_ACTIVITY_NAME = HomeActivity.class.getName();

    /**
     * get simpleuiMode: superuiMode and simpleuiMode
     *
     * @return the mode of launcher
     */
    private static int getLauncherType() {
        int launcherType;
        int simpleuiMode;
        // Copies the global configuration fetched through ActivityManagerEx into a fresh
        // Configuration, so that ConfigurationEx can read its simple-UI mode.
        final Configuration curConfig = new Configuration();
        try {
            curConfig.updateFrom(ActivityManagerEx.getConfiguration());
            ConfigurationEx cnfigex = new ConfigurationEx(curConfig);
            simpleuiMode = cnfigex.getSimpleuiMode();
        } catch (RemoteException e) {
            Logger.e("ShortCutHelper", "getLauncherType -> RemoteException " + e);
            // A remote failure falls back to 1, the same value used when the mode is unset, so
            // getLauncherUri then picks the ordinary favorites table.
            return 1;
        }
        // -1 means the mode is unset. Example: mode -1 returns 1 and leads to the favorites table;
        // mode 4 returns 4 and leads to the drawer table.
        if (simpleuiMode != -1) {
            launcherType = simpleuiMode;
        } else {
            launcherType = 1;
        }
        return launcherType;
    }

    /**
     * Create shortcut for parent control<br>
     */
    public static void createParentControlShortCut(Context context) {
        if (null == context) {
            return;
        }
        // Pinned shortcuts need ShortcutManager.requestPinShortcut, which exists from API 26 (O);
        // older releases use the launcher broadcast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = getParentControlIntent(context);
            // The shortcut id becomes this component's flattened short string. findShortcutMatch
            // later compares that with the shortcut_id extra in the launcher database, so it must
            // equal the component built by getParentControlIntent.
            ComponentName componentName = new ComponentName("com.huawei.parentcontrol",
                    HOME_ACTIVITY_NAME);
            createShortCutForO(context, R.string.parent_control,
                    R.drawable.ic_launcher, intent, componentName);
        } else {
            // The legacy path stores the plain MAIN/LAUNCHER intent; delShortCut later sends that
            // same intent when it removes a shortcut found by its intent string.
            Intent intent = getParentControlDefaultIntent(context);
            createShortcutBeforeO(context, R.string.parent_control, R.drawable.ic_launcher,
                    intent);
        }
    }

    /**
     * 8.0 request pin shortcut
     */
    @SuppressLint("NewApi")
    public static void createShortCutForO(Context context, int shortCutNameResId,
            int shortCutIconDeskResId, Intent intent, ComponentName componentName) {
        if (null == intent || null == context) {
            return;
        }
        try {
            // The label is resolved once and used as both the short and the long label.
            final String currentShortcutName = context.getResources()
                    .getString(shortCutNameResId);
            // When the class lies under the package, the id has the form
            // "package/.ui.activity.HomeActivity", because flattenToShortString drops the repeated
            // package prefix from the class name.
            ShortcutInfo info = new ShortcutInfo.Builder(context,
                    componentName.flattenToShortString())
                    .setShortLabel(currentShortcutName)
                    .setLongLabel(currentShortcutName)
                    .setIcon(Icon.createWithResource(context, shortCutIconDeskResId))
                    .setIntent(intent)
                    .setActivity(componentName)
                    .build();
            // Passing a null callback means no confirmation comes back. Any exception, such as a
            // launcher without pin support, is logged and swallowed, so callers cannot tell
            // whether the request succeeded.
            getShortcutManager(context).requestPinShortcut(info, null);
        } catch (Exception e) {
            Logger.e("ShortCutHelper", "createShortcutNew requestPinShortcut exception" + e);
        }
    }

    /**
     * Looks up the service by class; the lint suppression covers the API level, since only the O
     * path reaches this method.
     */
    @SuppressLint("NewApi")
    private static ShortcutManager getShortcutManager(Context context) {
        return context.getSystemService(ShortcutManager.class);
    }

    /**
     * Builds an explicit intent with a custom action. Its component's short string is both the
     * shortcut id and the text searched for in the launcher database.
     */
    private static Intent getParentControlIntent(Context context) {
        Intent intent = new Intent("huawei.intent.action.ENTER_PARENT_HOMEACTIVITY");
        intent.setClass(context, HomeActivity.class);
        return intent;
    }

    /**
     * Builds the MAIN/LAUNCHER intent form used for shortcuts created before O.
     */
    private static Intent getParentControlDefaultIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    /**
     * Delete parent control shortcut
     *
     * @param context context
     */
    public static void delParentControlShortCut(Context context) {
        if (null == context) {
            return;
        }
        // Looks up how the launcher stored the shortcut first, because delShortCut builds a
        // different uninstall broadcast when the match came only from the intent string (result
        // 1).
        Intent intent = getParentControlIntent(context);
        String shortCutIntentClass = intent.getComponent().flattenToShortString();
        int launchStatus = findShortcutMatch(context, shortCutIntentClass);
        delShortCut(context, R.string.parent_control, intent, launchStatus);
    }

    /**
    * Query the shortcut title in the launcher database by the intent's component
    */
    private static String queryShortCutNameByIntent(Context context, Intent destinationIntent) {
        String title = null;
        if (null == destinationIntent) {
            return title;
        }
        // Wraps the component in % wildcards for a bound LIKE argument. Any stored intent URI that
        // contains the component string matches, whatever else it carries.
        String componentClassName = destinationIntent.getComponent().flattenToShortString();
        String [] args = new String[]{"%" + componentClassName + "%"};
        Cursor c = null;
        try {
            c = context.getContentResolver().query(getLauncherUri(),
                null,
                "intent like ?",
                args,
                null);

            // Only the first matching row's title is used. The method returns null when no row
            // matches, when the cursor is null, or when the query throws.
            if (c != null && c.moveToFirst()) {
                int nameIndex = c.getColumnIndex("title");
                title = c.getString(nameIndex);
            }
        } catch (Exception e) {
            Logger.e("ShortCutHelper", e.getMessage());
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return title;
    }

    /**
     * deleteShortcut<br>
     */
    private static void delShortCut(Context context, int shortCutNameResId,
            Intent destinationIntent, int launchStatus) {
        Logger.d("ShortCutHelper", " delShortcut -> launch status: " + launchStatus);
        if (destinationIntent == null) {
            Logger.e("ShortCutHelper", "delShortcut destinationIntent is null");
            return;
        }

        String action = destinationIntent.getAction();
        Logger.d("ShortCutHelper", "delShortcut action:"+ action + ", intent:" + destinationIntent);
        // When the caller's intent has no action, this gives it a placeholder action. It changes
        // the intent object that was passed in.
        if (action == null) {
            destinationIntent.setAction("ShortCutHelper");
        }
        final Intent delShortcutIntent = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        // Limits the broadcast to the launcher package, so other apps do not receive it.
        delShortcutIntent
                .setPackage("com.huawei.android.launcher");
        // For results 2 and 0, the shortcut is identified by package, shortcut_id and the resource
        // label. For result 1 it is identified by the title stored in the database and the legacy
        // MAIN/LAUNCHER intent, matching what createShortcutBeforeO sent.
        if (launchStatus != 1) {
            delShortcutIntent.putExtra(
                    Intent.EXTRA_PACKAGE_NAME,
                    context.getPackageName());
            delShortcutIntent.putExtra("shortcut_id",
                    destinationIntent.getComponent().flattenToShortString());
            delShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    context.getResources().getString(shortCutNameResId));
            context.sendBroadcast(delShortcutIntent);
        } else {
            // This may be null if the title query finds nothing or fails; the broadcast is still
            // sent with a null name.
            String shortCutName = queryShortCutNameByIntent(context, destinationIntent);
            delShortcutIntent.putExtra(
                    Intent.EXTRA_SHORTCUT_NAME, shortCutName);
            delShortcutIntent.putExtra(
                    Intent.EXTRA_SHORTCUT_INTENT,
                    getParentControlDefaultIntent(context));
            context.sendBroadcast(delShortcutIntent);
        }
    }

    /**
     * Look up the shortcut in the launcher database.
     *
     * @return 2 if matched by shortcut id, 1 if matched by intent string, 0 if not found
     */
    private static int findShortcutMatch(Context context, String shortCutIntentClass) {
        Logger.d("ShortCutHelper", " hasShortcut shortCutIntentClass:" + shortCutIntentClass);
        final Uri CONTENT_URI = getLauncherUri();
        if (null == CONTENT_URI) {
            return 0;
        }
        Cursor c;
        try {
            // No selection is given, so every row of the chosen table is read and filtered in Java
            // below.
            c = context.getContentResolver()
                    .query(CONTENT_URI, null, null, null, null);
        } catch (SQLiteException e) {
            Logger.e("ShortCutHelper", "read launcher db error , usually is " +
                    "caused by the cust is not correct" + e);
            return 0;
        }
        try {
            if (c != null && c.getCount() > 0) {
                Logger.d("ShortCutHelper", "cursor count:" + c.getCount());
                int intentIndex = c.getColumnIndex("intent");
                // Rows are checked in order, and the first row that matches either way decides the
                // result. A row that only contains the component string therefore yields 1, even
                // if a later row carries a matching shortcut_id.
                while (c.moveToNext()) {
                    String intentString = c.getString(intentIndex);
                    Logger.d("ShortCutHelper", "intentString:" + intentString);
                    if (intentString != null) {
                        // Parses the stored intent: URI form. A URISyntaxException on any row ends
                        // the whole scan and returns 0.
                        Intent it = Intent.parseUri(intentString, 0);
                        if (it != null) {
                            String shortId = it.getStringExtra("shortcut_id");
                            if (shortId != null) {
                                if (shortId.equals(shortCutIntentClass)) {
                                    return 2;
                                }
                            }
                        }
                        // This fallback catches rows without a matching shortcut_id. Example:
                        // shortcut_id equal to the component gives 2; a row whose URI text merely
                        // contains the component gives 1.
                        if (intentString.contains(shortCutIntentClass)) {
                            return 1;
                        }
                    }
                }
            } else {
                Logger.e("ShortCutHelper", "cursor is null or count is 0");
            }
        } catch (SQLiteException e) {
            Logger.e("ShortCutHelper", "query shortcut exception: " + e);
        } catch (URISyntaxException e) {
            Logger.e("ShortCutHelper", "query uri exception: " + e);
        } finally {
            // The cursor is closed on every path, including early returns from inside the loop.
            if(null != c){
                c.close();
            }
        }
        return 0;
    }

    /**
     * Each call runs getLauncherType, which makes a remote configuration call.
     */
    private static Uri getLauncherUri () {
        // launcher type 4 keeps its shortcuts in the drawer table
        if (4 == getLauncherType()) {
            return Uri.parse("content://com.huawei.android.launcher.settings/drawer_favorites");
        }
        // Every launcher type other than 4, including the fallback 1, uses this table.
        return Uri.parse("content://com.huawei.android.launcher.settings/favorites");
    }

    /**
    * checkShortcut : check if it is necessary to create shortcut<br>
    */
    public static void checkShortcut(Context context) {
        boolean hasShortcutOnce = SharedPreferencesUtils.getBooleanValue(context, "has_shortcut");
        if (!hasShortcutOnce) {
            // An existing shortcut only sets the flag. Otherwise the shortcut is created and the
            // flag is set, even if the pin request failed or was declined, so no later call
            // retries.
            if (hasShortCutOnDesktop(context)) {
                SharedPreferencesUtils.setBooleanValue(context, "has_shortcut", true);
                return;
            }
            createParentControlShortCut(context);
            SharedPreferencesUtils.setBooleanValue(context, "has_shortcut", true);
        }
    }

    /**
     * whether the shortcut exist or not
     */
    public static boolean hasShortCutOnDesktop(Context context) {
        Intent desIntent = getParentControlIntent(context);
        String shortCutIntentClass = desIntent.getComponent().flattenToShortString();
        // Despite the variable name, this holds the match code from findShortcutMatch, not a
        // launcher type; 0 means not found.
        int launcherType = findShortcutMatch(context, shortCutIntentClass);
        Logger.d("ShortCutHelper", "hasShortCutOnDesktop -> type: " + launcherType);
        return (launcherType == 1) || (launcherType == 2);
    }

    /**
     * create shortcut before 8.0
     */
    private static void createShortcutBeforeO(Context context, int shortCutNameResId,
            int shortCutIconDeskResId, Intent destinationIntent) {
        if (null == destinationIntent || null == context) {
            return;
        }
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Setting "duplicate" to false asks the launcher not to add a second copy of an identical
        // shortcut.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(shortCutNameResId));
        // The icon is passed as a package-and-id resource reference, which the launcher resolves
        // itself.
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
                shortCutIconDeskResId);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, destinationIntent);
        context.sendBroadcast(shortcutIntent);
    }
}
