/*
 * Lets a parent set one web access mode for the selected account through two mutually exclusive
 * switches: mode 2 restricts browsing to an allow list, mode 1 blocks a prohibit list, and 0 sets
 * neither. Each onResume sets the layout, reloads the account, the ids and the stored mode, then
 * rebinds both switch rows from that mode. A tap on a row passes a network check and flips its
 * switch. The checked-change listener then updates mAllowAccessMode, writes it to the account's
 * rating row and pushes the full switch status. The list rows open ParentSetWebListActivity with
 * the matching mode as its type.
 */
package com.huawei.remoteguard.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.strategy.request.StrategyRequestClient;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.NewSwitchStatusInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentRatingTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentRatingDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeParse;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import app.usage.chart.RatingStatusQuery;
import com.huawei.remoteguard.pdu.SwitchStatusPdu;

public class ParentWebLimitActivity extends BaseActivity {
    private static final String TAG = "ParentWebLimitActivity";
    /**
     * Web mode: 0 none, 1 prohibit list, 2 allow list; it is stored in the row as its decimal
     * string.
     */
    private int mAllowAccessMode = 0;
    private Switch mAllowSwitch;
    private Switch mNoAccessSwitch;

    private ParentRatingTable mRatingTable;
    /**
     * Raw web list switch string from the stored row, or null when the account has none.
     */
    private String mWebListSwitch;
    private String mAccountId;
    private String mParentId;
    private String mDeviceId;

    /**
     * init allow access view
     */
    private void initAllowView() {
        View allowLimitView = findViewById(R.id.allow_limit);
        View allowListView = findViewById(R.id.allow_list);
        TextView title = (TextView) allowLimitView.findViewById(android.R.id.title);
        TextView summary = (TextView) allowLimitView.findViewById(android.R.id.summary);
        TextView allowListTitle = (TextView) allowListView.findViewById(android.R.id.title);

        title.setText(R.string.browser_allow_access);
        summary.setText(R.string.browser_tip_allow_access);
        allowListTitle.setText(R.string.web_whitelist_title_new);

        // The switch itself is not clickable, so taps reach two_line_switch_view, whose handler
        // checks the network before toggling.
        mAllowSwitch = (Switch) allowLimitView.findViewById(R.id.two_line_switch);
        mAllowSwitch.setChecked(mAllowAccessMode == 2);
        mAllowSwitch.setClickable(false);
        // The list row is enabled, and its title drawn in the primary color, only while its switch
        // is on.
        allowListView.setEnabled(mAllowSwitch.isChecked());
        allowListTitle.setTextColor(mAllowSwitch.isChecked()
            ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.emui_text_gray));
        mAllowSwitch.setOnCheckedChangeListener((buttonView, isChecked)
            -> onAllowToggled(allowListView, allowListTitle, buttonView, isChecked));
        allowLimitView.findViewById(R.id.two_line_switch_view).setOnClickListener(v
            -> onAllowSwitchClicked(v));
        allowListView.setOnClickListener(v -> openAllowList(v));
    }

    private void loadUserInfo(PhoneEnvironmentInfo info) {
        if (info == null) {
            ParentControlLogger.logWarn(TAG, "initData get info null");
            return;
        }
        mParentId = info.getUserId();
        mDeviceId = info.getDeviceId();
    }

    /**
     * If there is no row for the account, mWebListSwitch is cleared to null. A null or
     * non-numeric value parses to mode 0.
     */
    private void loadDataFromDatabase() {
        mAccountId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo != null) {
            if (TextUtils.isEmpty(phoneEnvironmentInfo.getUserId()) || TextUtils.isEmpty(phoneEnvironmentInfo.getDeviceId())) {
                RemoteGuardHelper.getEnvironmentInfoSync(info -> loadUserInfo(info));
            } else {
                mParentId = phoneEnvironmentInfo.getUserId();
                mDeviceId = phoneEnvironmentInfo.getDeviceId();
            }
        } else {
            RemoteGuardHelper.getEnvironmentInfoSync(info -> loadUserInfo(info));
        }
        mRatingTable = ParentRatingDbHelper.getInstance().queryRatingStatus(mAccountId);
        mWebListSwitch = (mRatingTable != null) ? mRatingTable.getWebListSwitch() : null;
        mAllowAccessMode = SafeParse.parseInt(mWebListSwitch, 0);
    }

    /**
     * init no access view
     */
    private void initProhibitView() {
        View prohibitLimitView = findViewById(R.id.prohibit_limit);
        View prohibitListView = findViewById(R.id.prohibit_list);
        TextView title = (TextView) prohibitLimitView.findViewById(android.R.id.title);
        TextView summary = (TextView) prohibitLimitView.findViewById(android.R.id.summary);
        TextView prohibitListTextView = (TextView) prohibitListView.findViewById(android.R.id.title);

        title.setText(R.string.browser_no_access);
        summary.setText(R.string.browser_tip_no_access_new);
        prohibitListTextView.setText(R.string.web_blacklist_title_new);
        mNoAccessSwitch = (Switch) prohibitLimitView.findViewById(R.id.two_line_switch);
        // Only mode 1 checks this switch and only mode 2 checks the allow switch, so at most one
        // starts on.
        mNoAccessSwitch.setChecked(mAllowAccessMode == 1);
        mNoAccessSwitch.setClickable(false);
        prohibitListView.setEnabled(mNoAccessSwitch.isChecked());
        prohibitListTextView.setTextColor(
            mNoAccessSwitch.isChecked() ? getResources().getColor(R.color.color_primary)
                : getResources().getColor(R.color.emui_text_gray));
        mNoAccessSwitch.setOnCheckedChangeListener((buttonView, isChecked)
            -> onProhibitToggled(prohibitListView, prohibitListTextView, buttonView, isChecked));
        prohibitLimitView.findViewById(R.id.two_line_switch_view).setOnClickListener(v
            -> onProhibitSwitchClicked(v));
        prohibitListView.setOnClickListener(v -> openProhibitList(v));
    }

    private void onProhibitToggled(View prohibitListView, TextView prohibitListTextView, CompoundButton buttonView,
        boolean isChecked) {
        // Example from mode 2 with allow on: turning prohibit on calls
        // mAllowSwitch.setChecked(false), which runs onAllowToggled first. There, mode 2 becomes 0
        // and is saved and pushed. Back here, 0 becomes 1 and is saved and pushed again.
        if (mAllowAccessMode == 2) {
            mAllowSwitch.setChecked(false);
        }
        // The new mode comes from the current mode, not from isChecked: any value other than 1
        // becomes 1, and 1 becomes 0.
        mAllowAccessMode = (mAllowAccessMode != 1) ? 1 : 0;
        // saveWebLimit returns without writing when there is no stored row, yet the push still
        // goes out.
        saveWebLimit();
        pushSwitchStatus();
        ParentRatingDbHelper.getInstance().insertOrUpdate(mRatingTable);
        prohibitListView.setEnabled(mNoAccessSwitch.isChecked());
        prohibitListTextView.setTextColor(
            mNoAccessSwitch.isChecked() ? getResources().getColor(R.color.color_primary)
                : getResources().getColor(R.color.emui_text_gray));
    }

    private void onAllowToggled(View allowListView, TextView allowListTextView, CompoundButton buttonView,
        boolean isChecked) {
        // Mirrors onProhibitToggled: unchecking the prohibit switch runs its handler first, which
        // takes mode 1 to 0 before this method sets 2.
        if (mAllowAccessMode == 1) {
            mNoAccessSwitch.setChecked(false);
        }
        // Any value other than 2 becomes 2, and 2 becomes 0.
        mAllowAccessMode = (mAllowAccessMode != 2) ? 2 : 0;
        saveWebLimit();
        pushSwitchStatus();
        allowListView.setEnabled(mAllowSwitch.isChecked());
        allowListTextView.setTextColor(mAllowSwitch.isChecked() ? getResources().getColor(R.color.color_primary) :
            getResources().getColor(R.color.emui_text_gray));
    }

    private void onAllowSwitchClicked(View v) {
        // When the network check fails the switch keeps its state, so no checked-change handler
        // runs and nothing is saved or sent.
        if (NetworkState.getInstance().checkNetworkConnectWithToast(GlobalContextHelper.getAppContext())) {
            mAllowSwitch.setChecked(!mAllowSwitch.isChecked());
        }
    }

    private void onProhibitSwitchClicked(View v) {
        if (NetworkState.getInstance().checkNetworkConnectWithToast(GlobalContextHelper.getAppContext())) {
            mNoAccessSwitch.setChecked(!mNoAccessSwitch.isChecked());
        }
    }

    private void openAllowList(View v) {
        Intent intent = new Intent(getBaseContext(), ParentSetWebListActivity.class);
        // The type extra is the mode number as a string: "2" here for the allow list and "1" below
        // for the prohibit list.
        intent.putExtra("type", String.valueOf(2));
        SafeContext.startActivitySafely(this, intent, TAG);
    }

    private void openProhibitList(View v) {
        Intent intent = new Intent(getBaseContext(), ParentSetWebListActivity.class);
        intent.putExtra("type", String.valueOf(1));
        SafeContext.startActivitySafely(this, intent, TAG);
    }

    private void pushSwitchStatus() {
        // Every rating and support flag for the account is read through RatingStatusQuery. This
        // includes the web control, which is not taken from mAllowAccessMode.
        NewSwitchStatusInfo report = new NewSwitchStatusInfo();
        report.setContent("switch");
        report.setInstallControl(RatingStatusQuery.getInstallRating(mAccountId));
        report.setVideoControl(RatingStatusQuery.getVideoRating(mAccountId));
        report.setMusicControl(RatingStatusQuery.getMusicRating(mAccountId));
        report.setReaderControl(RatingStatusQuery.getReaderRating(mAccountId));
        report.setMarketControl(RatingStatusQuery.getMarketRating(mAccountId));
        report.setIntelligentControl(RatingStatusQuery.getIntelligentRating(mAccountId));
        report.setServiceControl(RatingStatusQuery.getServiceRating(mAccountId));

        report.setIsSupportMarketRating(RatingStatusQuery.getMarketSupportRating(mAccountId));
        report.setIsSupportMusicRating(RatingStatusQuery.getMusicSupportRating(mAccountId));
        report.setIsSupportReaderRating(RatingStatusQuery.getReaderSupportRating(mAccountId));
        report.setIsSupportVideoRating(RatingStatusQuery.getVideoSupportRating(mAccountId));
        report.setIsIntelligentSupportRating(RatingStatusQuery.getIntelligentSupportRating(mAccountId));
        report.setIsServiceSupportRating(RatingStatusQuery.getServiceSupportRating(mAccountId));
        report.setWebControl(RatingStatusQuery.getWebListSwitch(mAccountId));
        // The head carries the account, parent and device ids; ids the environment callback has
        // not yet filled are passed as they are.
        report.initStrategyHead(mAccountId, mParentId, mDeviceId);
        SwitchStatusPdu switchStatusPdu = new SwitchStatusPdu();
        switchStatusPdu.setSwitch(report);
        String traceId = TraceIdUtils.generateTraceId();
        StrategyRequestClient.getInstance().sendStrategy(switchStatusPdu, true, traceId);
    }

    private void saveWebLimit() {
        if (mRatingTable == null) {
            return;
        }
        // Stored as the mode's decimal string, which loadDataFromDatabase parses back on the next
        // resume.
        mRatingTable.setWebListSwitch(String.valueOf(mAllowAccessMode));
        ParentRatingDbHelper.getInstance().insertOrUpdate(mRatingTable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is set again on every resume. The load must come before both init calls,
        // because they read mAllowAccessMode to set the switches.
        setContentLayoutId(R.layout.activity_parent_web_limit);
        loadDataFromDatabase();
        initProhibitView();
        initAllowView();
        setActionBarTitle();
    }

    public void setActionBarTitle() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.content_restrict_browser_title);
            // Value and mask are both home-as-up, so only that option is switched on.
            actionBar.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        }
    }
}
