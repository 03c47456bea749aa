/*
 * Lets a parent choose how app installs are restricted for the last selected account: no limit
 * ("0"), age-based limit ("1") or block all ("2"). loadUserInfo reads the stored status and the
 * account's rating table, and applyLimitType both checks the matching radio button and writes the
 * table. Each radio click first checks the network; on success it records the new status, persists
 * it, sends every switch state to the server through StrategyRequestClient, then reports an event
 * or opens MarketLimitActivity; on failure it restores the previous selection. onResume reloads
 * and reapplies the stored status each time the page is shown.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.strategy.request.StrategyRequestClient;
import app.usage.chart.RatingStatusQuery;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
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
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.pdu.SwitchStatusPdu;

import java.util.Map;

public class ParentInstallLimitActivity extends BaseActivity {

    private RadioButton noLimitRadio;

    private RadioButton allLimitRadio;

    private RadioButton ageLimitRadio;

    /**
     * Filled in loadUserInfo, either from cached environment info or through
     * onEnvironmentInfoLoaded; used in the strategy head sent by reportSwitchStatus and may still
     * be null if no info was obtained.
     */
    private String userId;

    private String deviceId;

    private String account;

    /**
     * Rating row for the account; when the query returns null, saveRatingToDb only logs and
     * nothing is persisted.
     */
    private ParentRatingTable ratingTable;

    /**
     * Current selection code; "default" only until loadUserInfo replaces it with the stored
     * install rating.
     */
    private String limitStatus = "default";

    /**
     * Selection before the latest radio click, kept so a failed network check can put the radios
     * back.
     */
    private String previousLimitStatus = "default";

    private View ageSelectView;

    /**
     * Shows the market list header, the age row and the level-select row, binds their click
     * handlers, and sets text on the standard title and summary views inside each row's layout.
     */
    private void initAgeLimitViews() {
        View viewAgeLimit = findViewById(R.id.age_limit);
        View viewMarketList = findViewById(R.id.market_list_header);
        ageLimitRadio = viewAgeLimit.findViewById(R.id.radio_btn);
        ageSelectView = findViewById(R.id.age_select);
        viewMarketList.setVisibility(View.VISIBLE);
        viewAgeLimit.setVisibility(View.VISIBLE);
        ageSelectView.setVisibility(View.VISIBLE);
        ageSelectView.setOnClickListener(this::onAgeSelectClicked);
        ageLimitRadio.setOnClickListener(this::onAgeLimitClicked);

        TextView ageLimitTitle = viewAgeLimit.findViewById(android.R.id.title);
        TextView ageLimitSummary = viewAgeLimit.findViewById(android.R.id.summary);
        TextView ageSelectTitle = ageSelectView.findViewById(android.R.id.title);
        ageLimitTitle.setText(R.string.install_restrict_grading_title);
        ageLimitSummary.setText(R.string.install_restrict_grading_summary);
        ageSelectTitle.setText(R.string.install_restrict_grading_level_title);
    }

    private void initAllLimitViews() {
        View viewAllLimit = findViewById(R.id.all_limit);
        allLimitRadio = viewAllLimit.findViewById(R.id.radio_btn);
        allLimitRadio.setOnClickListener(this::onAllLimitClicked);

        TextView allLimitTitle = viewAllLimit.findViewById(android.R.id.title);
        allLimitTitle.setText(R.string.install_restrict_all_title);
    }

    /**
     * Falls back to RemoteGuardHelper when the cached info lacks a user id or device id, with the
     * ids then set by onEnvironmentInfoLoaded. Setting previousLimitStatus equal to the freshly
     * read status means no change is pending after a reload.
     */
    private void loadUserInfo() {
        account = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo == null || TextUtils.isEmpty(phoneEnvironmentInfo.getUserId())
                || TextUtils.isEmpty(phoneEnvironmentInfo.getDeviceId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(this::onEnvironmentInfoLoaded);
        } else {
            userId = phoneEnvironmentInfo.getUserId();
            deviceId = phoneEnvironmentInfo.getDeviceId();
        }
        ratingTable = ParentRatingDbHelper.getInstance().queryRatingStatus(account);
        limitStatus = RatingStatusQuery.getInstallRating(account);
        previousLimitStatus = limitStatus;
    }

    /**
     * Binds the no-limit row's radio button and sets its title and summary.
     */
    private void initNoLimitViews() {
        View viewNoLimit = findViewById(R.id.no_limit);
        noLimitRadio = viewNoLimit.findViewById(R.id.radio_btn);
        noLimitRadio.setOnClickListener(this::onNoLimitClicked);

        TextView noLimitTitle = viewNoLimit.findViewById(android.R.id.title);
        TextView noLimitSummary = viewNoLimit.findViewById(android.R.id.summary);
        noLimitTitle.setText(R.string.install_restrict_no_limit_title);
        noLimitSummary.setText(R.string.install_restrict_no_limit_summary);
    }

    private void initViews() {
        setContentLayoutId(R.layout.activity_parent_install_limit);
        initNoLimitViews();
        initAllLimitViews();
        initAgeLimitViews();
    }

    /**
     * Tapping the level row also switches to age mode and opens the market page; without network
     * nothing changes.
     */
    private void onAgeSelectClicked(View view) {
        if (NetworkState.getInstance().checkNetworkConnectWithToast(GlobalContextHelper.getAppContext())) {
            limitStatus = "1";
            applyLimitType("1");
            reportSwitchStatus();
            openMarketLimitPage();
        }
    }

    /**
     * A tap may already have checked this radio before the network check, so on failure
     * applyLimitType(previousLimitStatus) re-checks the old button and rewrites the table with the
     * old status. On success the market page opens so the level can be chosen.
     */
    private void onAgeLimitClicked(View view) {
        previousLimitStatus = limitStatus;
        if (NetworkState.getInstance().checkNetworkConnectWithToast(GlobalContextHelper.getAppContext())) {
            limitStatus = "1";
            applyLimitType("1");
            reportSwitchStatus();
            openMarketLimitPage();
        } else {
            applyLimitType(previousLimitStatus);
        }
    }

    /**
     * Same sequence as the other radios, followed by usage event 2846 tagged "limit_all", with the
     * age marked unused and the account anonymized.
     */
    private void onAllLimitClicked(View view) {
        previousLimitStatus = limitStatus;
        if (NetworkState.getInstance().checkNetworkConnectWithToast(GlobalContextHelper.getAppContext())) {
            limitStatus = "2";
            applyLimitType("2");
            reportSwitchStatus();
            Map<String, Object> paramsMap = ReporterUtils.buildParam("LIMITTYPE", "limit_all");
            paramsMap.put("AGE", "unused");
            paramsMap.put("USERID", ReporterUtils.anonymizeId(account));
            ReporterUtils.reportEventWithContent(2846, paramsMap);
        } else {
            applyLimitType(previousLimitStatus);
        }
    }

    /**
     * A null result keeps whatever ids the fields already hold, and only a warning is logged.
     */
    private void onEnvironmentInfoLoaded(PhoneEnvironmentInfo info) {
        if (info == null) {
            ParentControlLogger.logWarn("ParentInstallLimitActivity", "initData get info null");
            return;
        }
        userId = info.getUserId();
        deviceId = info.getDeviceId();
    }

    /**
     * Same sequence as onAllLimitClicked with the "limit_none" tag; the market rating is reset to
     * "-1" by applyLimitType.
     */
    private void onNoLimitClicked(View view) {
        previousLimitStatus = limitStatus;
        if (NetworkState.getInstance().checkNetworkConnectWithToast(GlobalContextHelper.getAppContext())) {
            limitStatus = "0";
            applyLimitType("0");
            reportSwitchStatus();
            Map<String, Object> paramsMap = ReporterUtils.buildParam("LIMITTYPE", "limit_none");
            paramsMap.put("AGE", "unused");
            paramsMap.put("USERID", ReporterUtils.anonymizeId(account));
            ReporterUtils.reportEventWithContent(2846, paramsMap);
        } else {
            applyLimitType(previousLimitStatus);
        }
    }

    private void openMarketLimitPage() {
        startActivity(new Intent(this, MarketLimitActivity.class));
    }

    /**
     * The app rating status comes from the limitStatus field, not from the argument, so callers
     * set limitStatus first. E.g. a no-limit click sets limitStatus to "0", then this stores app
     * status "0" and market status "-1". On a failed check limitStatus is unchanged, so the stored
     * pair stays consistent with the restored radio.
     */
    private void saveRatingToDb(String ratingLevel) {
        if (ratingTable == null) {
            ParentControlLogger.logWarn("ParentInstallLimitActivity", "putInstallRatingToDb:mParentRatingTable is null");
            return;
        }
        ratingTable.setAppRatingStatus(limitStatus);
        ratingTable.setHwMarketRatingStatus(ratingLevel);
        ParentRatingDbHelper.getInstance().insertOrUpdate(ratingTable);
    }

    /**
     * Reads every rating switch after applyLimitType has written the table, wraps them with the
     * account, user and device ids, and sends them with a fresh trace id.
     */
    private void reportSwitchStatus() {
        NewSwitchStatusInfo switchStatusInfo = new NewSwitchStatusInfo();
        switchStatusInfo.setContent("switch");
        switchStatusInfo.setInstallControl(RatingStatusQuery.getInstallRating(account));
        switchStatusInfo.setVideoControl(RatingStatusQuery.getVideoRating(account));
        switchStatusInfo.setMusicControl(RatingStatusQuery.getMusicRating(account));
        switchStatusInfo.setReaderControl(RatingStatusQuery.getReaderRating(account));
        switchStatusInfo.setMarketControl(RatingStatusQuery.getMarketRating(account));
        switchStatusInfo.setIntelligentControl(RatingStatusQuery.getIntelligentRating(account));
        switchStatusInfo.setServiceControl(RatingStatusQuery.getServiceRating(account));
        switchStatusInfo.setIsSupportMarketRating(RatingStatusQuery.getMarketSupportRating(account));
        switchStatusInfo.setIsSupportMusicRating(RatingStatusQuery.getMusicSupportRating(account));
        switchStatusInfo.setIsSupportReaderRating(RatingStatusQuery.getReaderSupportRating(account));
        switchStatusInfo.setIsSupportVideoRating(RatingStatusQuery.getVideoSupportRating(account));
        switchStatusInfo.setIsIntelligentSupportRating(RatingStatusQuery.getIntelligentSupportRating(account));
        switchStatusInfo.setIsServiceSupportRating(RatingStatusQuery.getServiceSupportRating(account));
        switchStatusInfo.setWebControl(RatingStatusQuery.getWebListSwitch(account));
        switchStatusInfo.initStrategyHead(account, userId, deviceId);
        SwitchStatusPdu switchStatusPdu = new SwitchStatusPdu();
        switchStatusPdu.setSwitch(switchStatusInfo);
        String traceId = TraceIdUtils.generateTraceId();
        StrategyRequestClient.getInstance().sendStrategy(switchStatusPdu, true, traceId);
    }

    private void setAgeLimitChecked(boolean isChecked) {
        if (ageLimitRadio != null) {
            ageLimitRadio.setChecked(isChecked);
        }
    }

    private void setAllLimitChecked(boolean isChecked) {
        if (allLimitRadio != null) {
            allLimitRadio.setChecked(isChecked);
        }
    }

    private void setNoLimitChecked(boolean isChecked) {
        if (noLimitRadio != null) {
            noLimitRadio.setChecked(isChecked);
        }
    }

    // "0" means no limit, "1" age-based limit, anything else blocks all installs
    private void applyLimitType(String limitType) {
        // setRadioStates takes (all, no, age), so "0" checks only the no-limit radio and a "-1"
        // market rating is stored.
        if ("0".equals(limitType)) {
            setRadioStates(false, true, false);
            saveRatingToDb("-1");
        } else if ("1".equals(limitType)) {
            setRadioStates(false, false, true);
            // A stored market rating of "-1" means nothing is written in age mode; otherwise that
            // level is saved again together with the current limitStatus.
            if (!"-1".equals(RatingStatusQuery.getMarketRating(account))) {
                saveRatingToDb(RatingStatusQuery.getMarketRating(account));
            }
        } else {
            setRadioStates(true, false, false);
            saveRatingToDb("-1");
        }
    }

    /**
     * Every caller passes exactly one true, so the three radios behave as a single choice even
     * though they sit in separate rows.
     */
    private void setRadioStates(boolean allCheck, boolean noCheck, boolean ageCheck) {
        setAllLimitChecked(allCheck);
        setNoLimitChecked(noCheck);
        setAgeLimitChecked(ageCheck);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * loadUserInfo runs before the views are built; radio states are not applied here but in
     * onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutId(R.layout.activity_parent_install_limit);
        loadUserInfo();
        initViews();
        initNoLimitViews();
        initAllLimitViews();
        initAgeLimitViews();
    }

    /**
     * Runs on every return to the foreground, including coming back from MarketLimitActivity, so
     * the radios follow the stored status; applyLimitType also writes the rating table again each
     * time.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
        applyLimitType(limitStatus);
    }
}
