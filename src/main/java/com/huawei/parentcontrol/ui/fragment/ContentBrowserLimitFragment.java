/*
 * Builds a preference screen of content limits from an XML resource: an install-password switch,
 * app-store and video rating entries, and a web-filter entry, each in its own category. onCreate
 * inflates the hierarchy. onActivityCreated then stores the context, looks up the preferences,
 * binds this fragment as their listener and removes whatever the device or phone role does not
 * support. Clicks launch another app's rating screen or a browser-control screen.
 * onPreferenceChange, onActivityResult and onResume keep the install switch and a stored flag in
 * step with whether a password exists, and a handler shared with the subheaders resets their
 * titles.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.ui.activity.ChoosePswActivity;
import com.huawei.parentcontrol.ui.fragment.preference.SubHeaderPreference;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.webintercept.BrowserControlActivity;
import com.huawei.parentcontrol.webintercept.WebBlacklistActivity;

public class ContentBrowserLimitFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Keys looked up in the hierarchy inflated by onCreate. If a key is missing from it, the
     * matching field stays null and bindPreferenceListeners skips that preference.
     */
    private static final String PREF_INTERNET_MANAGER_CONTROL_KEY = "preference_blacklist";
    private static final String PREF_LIMIT_INSTALL = "preference_install_switch";
    private static final String PREF_LIMIT_CATEGORY_APPMARKET = "hwappmarket_category";
    private static final String PREF_LIMIT_CATEGORY_VIDEO = "hwvideo_category";
    private static final String PREF_LIMIT_SUBHEADER_APPMARKET = "hwappmarket_subheader";
    private static final String PREF_LIMIT_SUBHEADER_VIDEO = "hwvideo_subheader";
    /**
     * Packages whose manifest metadata decides whether the rating entries are offered; the click
     * handlers also target them.
     */
    private static final String REQUEST_PACKAGE_APPMARKET = "com.huawei.appmarket";
    private static final String REQUEST_PACKAGE_HIMOVIE = "com.huawei.himovie";
    private static final String LOG_TAG = "ContentBrowserLimitFragment";
    private static final String WEB_INTERCEPT_CATEGORY = "web_intercept_category";
    private static final String WEB_INTERCEPT_SUBHEADER = "web_intercept_subheader";
    private static final String PREFERENCE_SCREEN = "content_browser_preference_screen";
    private static final String PREF_INTERNET_MANAGER_CONTROL = "preference_hwmovie";
    private static final String PREF_INTERNET_MANAGER_LOCK_SCREEN_TV = "preference_hwappmarket";
    /**
     * Message codes registered with each subheader through setHandler; handleMessage uses them to
     * tell which subheader title to reset.
     */
    private static final int EVENT_SUBHEADER_CHANGE_MOVIE = 3334;
    private static final int EVENT_SUBHEADER_CHANGE_APPMARKET = 3335;
    private static final int EVENT_SUBHEADER_CHANGE_BLACKLIST = 3336;
    /**
     * Request code for the password-creation screen. onActivityResult acts only on this code, so
     * other results, such as the app-store launch with code 0, are ignored.
     */
    private static final int PASSWORD_INSTALL_MSG_CODE = 10002;
    /**
     * Assigned in onActivityCreated before initPreferences runs, so the handler, dialog and launch
     * helpers that read it depend on that order.
     */
    private Context context;
    private SwitchPreference limitAppsInstallPreference;
    private Preference movieRating;
    private Preference appMarketRating;
    private PreferenceScreen preferenceScreen;
    private PreferenceCategory appMarketPreferenceCategory;
    private PreferenceCategory movePreferenceCategory;
    private PreferenceCategory webInterceptCategory;
    private SubHeaderPreference movieSubHeaderPreference;
    private SubHeaderPreference appMarketSubHeaderPreference;
    private SubHeaderPreference webInterceptSubheader;
    private Preference webInterceptPreference;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. It only reaches the subheaders through setHandler in initPreferences, and
     * context is already set by then.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_SUBHEADER_CHANGE_MOVIE: {
                    movieSubHeaderPreference.setTitle(context.getResources().getString(
                            R.string.hw_movie));
                    break;
                }
                case EVENT_SUBHEADER_CHANGE_APPMARKET: {
                    appMarketSubHeaderPreference.setTitle(context.getResources().getString(
                            R.string.hw_appmarket));
                    break;
                }
                case EVENT_SUBHEADER_CHANGE_BLACKLIST:
                    webInterceptSubheader.setTitle(
                            context.getResources().getString(R.string.filter_harmful_web));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Requires the hierarchy inflated in onCreate. Each lookup is cast only after an instanceof
     * check, so a missing key or an element of another type leaves the field null instead of
     * throwing. Listeners are bound last, once every field that can take one has been resolved.
     */
    private void initPreferences() {
        final Preference videoPreference = findPreference(PREF_LIMIT_SUBHEADER_VIDEO);
        if (videoPreference instanceof SubHeaderPreference) {
            movieSubHeaderPreference = (SubHeaderPreference) videoPreference;
            movieSubHeaderPreference.setHandler(mHandler, EVENT_SUBHEADER_CHANGE_MOVIE);
        }

        Preference appmarketPreference = findPreference(PREF_LIMIT_SUBHEADER_APPMARKET);
        if (appmarketPreference instanceof SubHeaderPreference) {
            appMarketSubHeaderPreference = ((SubHeaderPreference) appmarketPreference);
            appMarketSubHeaderPreference.setHandler(mHandler,
                    EVENT_SUBHEADER_CHANGE_APPMARKET);
        }

        Preference installPreference = findPreference(PREF_LIMIT_INSTALL);
        if (installPreference instanceof SwitchPreference) {
            limitAppsInstallPreference = (SwitchPreference) installPreference;
            // The summary id is passed through StringUtils.toTabletResId before use, as is the
            // dialog message in showInstallPasswordDialog.
            int resourceId = StringUtils.toTabletResId(R.string.new_input_password_after_intall_app);
            limitAppsInstallPreference.setSummary(resourceId);
        }
        // These two are plain Preferences, so no type check is needed, but either is null if its
        // key is absent.
        movieRating = findPreference(PREF_INTERNET_MANAGER_CONTROL);
        appMarketRating = findPreference(PREF_INTERNET_MANAGER_LOCK_SCREEN_TV);

        Preference preference = findPreference(PREFERENCE_SCREEN);
        if (preference instanceof PreferenceScreen) {
            preferenceScreen = (PreferenceScreen) preference;
        }

        preference = findPreference(PREF_LIMIT_CATEGORY_APPMARKET);
        if (preference instanceof PreferenceCategory) {
            appMarketPreferenceCategory = (PreferenceCategory) preference;
        }

        preference = findPreference(PREF_LIMIT_CATEGORY_VIDEO);
        if (preference instanceof PreferenceCategory) {
            movePreferenceCategory = (PreferenceCategory) preference;
        }

        preference = findPreference(WEB_INTERCEPT_CATEGORY);
        if (preference instanceof PreferenceCategory) {
            webInterceptCategory = (PreferenceCategory) preference;
        }

        preference = findPreference(WEB_INTERCEPT_SUBHEADER);
        if (preference instanceof SubHeaderPreference) {
            webInterceptSubheader = (SubHeaderPreference) preference;
            webInterceptSubheader.setHandler(mHandler, EVENT_SUBHEADER_CHANGE_BLACKLIST);
        }

        webInterceptPreference = findPreference(PREF_INTERNET_MANAGER_CONTROL_KEY);

        bindPreferenceListeners();
    }

    /**
     * Reads an integer metadata value from the app-store package. Only the value 1 counts as
     * supported, and any other returned value reports false; being static, it can be called
     * without an instance.
     */
    public static boolean isAppMarketRatingSupported() {
        if (CommonUtils.getMetaDataIntValue(REQUEST_PACKAGE_APPMARKET, "access_content_restrict") == 1) {
            ParentControlLogger.logDebug(LOG_TAG, "support apprating device");
            return true;
        }
        ParentControlLogger.logDebug(LOG_TAG, "Not support apprating device");
        return false;
    }

    /**
     * Same check as isAppMarketRatingSupported, using the video package and its own metadata key.
     */
    public static boolean isVideoRatingSupported() {
        if (CommonUtils.getMetaDataIntValue(REQUEST_PACKAGE_HIMOVIE, "app-meta-support-videorating-device") == 1) {
            ParentControlLogger.logDebug(LOG_TAG, "support videorating device");
            return true;
        }
        ParentControlLogger.logDebug(LOG_TAG, "Not support videorating device");
        return false;
    }

    /**
     * Reached from onPreferenceChange when no password exists, and that change is refused, so the
     * switch stays off. The positive button starts ChoosePswActivity for a result with
     * PASSWORD_INSTALL_MSG_CODE, and onActivityResult then turns the switch on. The negative
     * button only logs.
     */
    private void showInstallPasswordDialog() {
        if (context == null) {
            ParentControlLogger.logDebug(LOG_TAG, "mContext is null");
            return;
        }

        new AlertDialog.Builder(context).setMessage(StringUtils.toTabletResId(R.string.new_open_install_app_alert))
                .setNegativeButton(R.string.cancel_no_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ParentControlLogger.logDebug(LOG_TAG, "ON CLICK");
                    }
                })

                .setPositiveButton(R.string.set_no_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the fragment's context at click time instead of the stored field.
                        Context activityContext = ContentBrowserLimitFragment.this.getContext();
                        ReporterUtils.reportEvent(402);
                        Intent intent = new Intent();
                        intent.setClass(activityContext, ChoosePswActivity.class);
                        // Started through the fragment, not the context, so the result returns to
                        // this fragment's onActivityResult.
                        startActivityForResult(intent, PASSWORD_INSTALL_MSG_CODE);
                    }
                }).show();
    }

    /**
     * Chooses between this app's own blacklist screen and an intent supplied by BrowserUtils. Both
     * paths set the config-change flag just before starting, a null fallback intent starts
     * nothing, and a missing activity is logged rather than thrown.
     */
    private void openWebBlacklist() {
        Intent mIntent = null;
        if (BrowserUtils.isSelfBrowserSupported()) {
            ReporterUtils.reportEvent(2603);
            mIntent = new Intent(context, WebBlacklistActivity.class);
            CommonUtils.setConfigChangeFlag(context, true);
            try {
                context.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn(LOG_TAG, "WebBlacklistActivity Not Found");
            }
        } else {
            try {
                ParentControlLogger.logInfo(LOG_TAG, "get in WebBlacklist and history record!");
                mIntent = BrowserUtils.getWhiteBrowserIntent(context);
                if (mIntent != null) {
                    ReporterUtils.reportEvent(2604);
                    CommonUtils.setConfigChangeFlag(context, true);
                    context.startActivity(mIntent);
                }
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn(LOG_TAG, "WebBlacklist ActivityNotFoundException!");
            }
        }
    }

    /**
     * Follows the same pattern as openWebBlacklist but opens BrowserControlActivity and reports no
     * events. onPreferenceClick calls it only after isNewBrowserSupported returned true, so on
     * that path the first branch is the expected one.
     */
    private void openBrowserControl() {
        Intent mIntent = null;
        if (BrowserUtils.isNewBrowserSupported()) {
            mIntent = new Intent(context, BrowserControlActivity.class);
            CommonUtils.setConfigChangeFlag(context, true);
            try {
                context.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn(LOG_TAG, "BrowserControlActivity Not Found");
            }
        } else {
            try {
                ParentControlLogger.logInfo(LOG_TAG, "get in WebBlacklist and history record!");
                mIntent = BrowserUtils.getWhiteBrowserIntent(context);
                if (mIntent != null) {
                    CommonUtils.setConfigChangeFlag(context, true);
                    context.startActivity(mIntent);
                }
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn(LOG_TAG, "WebBlacklist ActivityNotFoundException!");
            }
        }
    }

    /**
     * The install switch gets a change listener because its new value is checked before it is
     * stored; the other three only react to clicks. Null fields are skipped.
     */
    private void bindPreferenceListeners() {
        if (limitAppsInstallPreference != null) {
            limitAppsInstallPreference.setOnPreferenceChangeListener(this);
        }
        if (movieRating != null) {
            movieRating.setOnPreferenceClickListener(this);
        }
        if (webInterceptPreference != null) {
            webInterceptPreference.setOnPreferenceClickListener(this);
        }
        if (appMarketRating != null) {
            appMarketRating.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removes the list's own dividers; the subheader dividers are handled further down.
        ListView listView = getView().findViewById(android.R.id.list);
        listView.setDivider(null);
        context = getContext();
        initPreferences();
        boolean isChildsPhone = CommonUtils.isChildsPhone(context);
        // The install-password switch is kept only on a child's phone.
        if (!isChildsPhone) {
            preferenceScreen.removePreference(limitAppsInstallPreference);
        }

        // isSavedDivider records whether a section above the web filter already sits at the top.
        // On a child's phone it starts true, and no subheader divider is hidden. Otherwise, with
        // app-store rating supported, the app-store subheader divider is hidden. Without it but
        // with video rating, the video subheader divider is hidden and the flag is set. With
        // neither, the flag stays false and the web-filter subheader divider is hidden.
        boolean isSavedDivider = isChildsPhone;
        boolean isAppMarketPreference = isAppMarketRatingSupported();
        if (!isAppMarketPreference) {
            preferenceScreen.removePreference(appMarketPreferenceCategory);
        } else {
            if (!isChildsPhone) {
                isSavedDivider = true;
                appMarketSubHeaderPreference.setDividerVisibility(View.GONE);
            }
        }

        if (!isVideoRatingSupported()) {
            preferenceScreen.removePreference(movePreferenceCategory);
        } else {
            if (!isChildsPhone && !isAppMarketPreference) {
                isSavedDivider = true;
                movieSubHeaderPreference.setDividerVisibility(View.GONE);
            }
        }

        if (!BrowserUtils.shouldShowBrowserControl(context)) {
            preferenceScreen.removePreference(webInterceptCategory);
        } else {
            if (!isChildsPhone && !isAppMarketPreference && !isSavedDivider) {
                webInterceptSubheader.setDividerVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Returns early when the switch is absent or the launched screen did not return RESULT_OK,
        // so cancelling password creation leaves both the switch and the stored flag unchanged.
        if (limitAppsInstallPreference == null || resultCode != Activity.RESULT_OK) {
            ParentControlLogger.logDebug(LOG_TAG, "result do not need to handle");
            return;
        }

        if (requestCode == PASSWORD_INSTALL_MSG_CODE) {
            // Once a password has been created, the change refused in onPreferenceChange is
            // applied here: the switch turns on and the flag is stored as 1.
            limitAppsInstallPreference.setChecked(true);
            ReporterUtils.reportEvent(1400);
            FindPswHelper.setPasswordInstallFlag(context, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onActivityCreated, whose lookups search this inflated hierarchy.
        addPreferencesFromResource(R.xml.content_browser_limit_prefer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only Boolean values are accepted. Returning false tells the framework not to apply the
        // new value.
        if (preference == null || !(newValue instanceof Boolean)) {
            ParentControlLogger.logWarn(LOG_TAG, "onPreferenceChange -> preference or o is null or not boolean");
            return false;
        }
        String key = preference.getKey();
        boolean checked = (boolean) newValue;
        // Changes whose key passes this check are gated on a password; any other change is
        // accepted as it is.
        if (PREF_LIMIT_INSTALL.endsWith(key)) {
            // Example: on a phone with no password, tapping the off switch shows the dialog, the
            // method returns false and the switch stays off until onActivityResult sets it.
            if (!CommonUtils.isHasPasswd(context)) {
                showInstallPasswordDialog();
                return false;
            }

            // With a password set, the stored flag follows the new value: 1 when turned on and 0
            // when turned off.
            if (checked) {
                ReporterUtils.reportEvent(1400);
                FindPswHelper.setPasswordInstallFlag(context, 1);
            } else {
                ReporterUtils.reportEvent(1401);
                FindPswHelper.setPasswordInstallFlag(context, 0);
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Routes by key to one of three launches. The outer catch logs a missing target activity
        // instead of crashing. The app-store branch has its own catch, so its event is reported
        // only after the start succeeds. Returns false on every path, so the click is never
        // reported as consumed.
        if (preference == null) {
            ParentControlLogger.logWarn(LOG_TAG, "onPreferenceClick -> preference is null");
            return false;
        }

        try {
            if (PREF_INTERNET_MANAGER_CONTROL.equals(preference.getKey())) {
                ReporterUtils.reportEvent(2602);
                Intent intent = new Intent();
                // Targets an explicit activity class inside the video package.
                intent.setClassName(REQUEST_PACKAGE_HIMOVIE, "com.huawei.himovie.ui.rating.RatingSettingLauncherActivity");
                startActivity(intent);
            } else if (PREF_INTERNET_MANAGER_LOCK_SCREEN_TV.equals(preference.getKey())) {
                // An action scoped to the app-store package. Its request code 0 matches nothing in
                // onActivityResult, so that result is dropped.
                Intent intent = new Intent("com.huawei.appmarket.intent.action.ACCESS_RESTRICTIONS");
                intent.setPackage(REQUEST_PACKAGE_APPMARKET);
                try {
                    startActivityForResult(intent, 0);
                    ReporterUtils.reportEvent(2601);
                } catch (ActivityNotFoundException e) {
                    ParentControlLogger.logWarn(LOG_TAG, "can not open the Activity");
                }
            } else if (PREF_INTERNET_MANAGER_CONTROL_KEY.equals(preference.getKey())) {
                // The browser-control screen needs both the feature check and the newer browser;
                // otherwise the blacklist route is used.
                if (CommonUtils.isOptbEnabled() && BrowserUtils.isNewBrowserSupported()) {
                    openBrowserControl();
                } else {
                    openWebBlacklist();
                }
            } else {
                ParentControlLogger.logDebug(LOG_TAG, "nothing to do");
            }
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn(LOG_TAG, "onPreferenceClick ActivityNotFoundException");
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-syncs the switch on each resume. Without a password the switch is forced off and the
        // flag cleared, so a flag of 1 does not outlive the password. Otherwise the switch mirrors
        // the stored flag, where only 1 means on. setChecked does not go through
        // onPreferenceChange, so these writes show no dialog and report nothing.
        if (!CommonUtils.isHasPasswd(context) && limitAppsInstallPreference != null) {
            limitAppsInstallPreference.setChecked(false);
            FindPswHelper.setPasswordInstallFlag(context, 0);
            return;
        }
        if (limitAppsInstallPreference != null) {
            if (FindPswHelper.getPasswordInstallFlag(context) == 1) {
                limitAppsInstallPreference.setChecked(true);
            } else {
                limitAppsInstallPreference.setChecked(false);
            }
        } else {
            ParentControlLogger.logDebug(LOG_TAG, "the mLimitAppsInstallPreference is null");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null) {
            ParentControlLogger.logWarn(LOG_TAG, "onViewCreated -> get null params");
            return;
        }
        // Hides the list's vertical scroll bar; its divider is removed in onActivityCreated.
        View listView = view.findViewById(android.R.id.list);
        if (listView != null && listView instanceof ListView) {
            ListView list = (ListView) listView;
            list.setVerticalScrollBarEnabled(false);
        }
    }
}
