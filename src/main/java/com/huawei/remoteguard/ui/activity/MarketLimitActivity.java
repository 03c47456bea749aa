/*
 * Lets a parent choose the market rating for the currently selected student from six radio rows
 * built from AGE_LEVELS. getAccountInfo loads the student id from shared preferences, the parent
 * and device ids from the phone environment info, and the stored market rating. loadViews builds
 * the rows, and a tap goes through selectRating. selectRating writes the rating row to the local
 * database, then sends a switch-status strategy through StrategyRequestClient, but only when the
 * chosen value differs from lastRating. AGE_LEVELS and RATING_VALUES are parallel lists, so the
 * same index means the same level in both.
 */
package com.huawei.remoteguard.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.huawei.parentcontrol.utils.intent.SafeParse;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.pdu.SwitchStatusPdu;

import app.usage.chart.RatingStatusQuery;

import java.util.ArrayList;
import java.util.Map;

public class MarketLimitActivity extends BaseActivity {
    /**
     * Ordered level labels used to build resource names such as market_view_12 and
     * market_grade_icon_12; the numeric entries also fill the row texts, while the last entry,
     * all, is not a number and gets its own strings.
     */
    private static final String[] AGE_LEVELS = {"3", "7", "12", "16", "18", "all"};

    /**
     * Index of the all row, 5 for six levels; setGroupText gives this row the allow-all title and
     * summary.
     */
    private static final int ALLOW_ALL_INDEX = AGE_LEVELS.length - 1;

    /**
     * Rating strings stored and sent for each level, filled in the static block in AGE_LEVELS
     * order, so RATING_VALUES.get(i) is the value for AGE_LEVELS[i] and indexOf maps a stored
     * rating back to its row.
     */
    private static final ArrayList<String> RATING_VALUES = new ArrayList<>();

    private String parentId;

    private String studentId;

    private String deviceId;

    /**
     * The rating the screen shows now; getAccountInfo replaces the -1 start value before any row
     * is built.
     */
    private String currentRating = "-1";

    /**
     * The last rating already saved and sent; selectRating compares against it, so picking the
     * same row twice causes no second save or send.
     */
    private String lastRating = "-1";

    /**
     * One button per level, filled by loadViews; selectRating and onResumeReport index into it, so
     * loadViews must have run before either is called.
     */
    private final RadioButton[] radioButtons = new RadioButton[AGE_LEVELS.length];

    private void getAccountInfo() {
        // The student is whichever account was last selected, read from the
        // my_last_selected_account preference.
        String lastSelectedAccountId = SharedPreferencesUtils.getStringValue(this,
                "my_last_selected_account");
        this.studentId = lastSelectedAccountId;
        PhoneEnvironmentInfo info =
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        // When the cached environment info lacks a user id or a device id, it is fetched through
        // RemoteGuardHelper with setInfo as the callback, so parentId and deviceId are set by that
        // callback.
        if (info == null || TextUtils.isEmpty(info.getUserId())
                || TextUtils.isEmpty(info.getDeviceId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(this::setInfo);
        } else {
            this.setInfo(info);
        }
        // Both ratings start equal to the stored value, so a later selectRating on the same row is
        // not treated as a change.
        this.currentRating = RatingStatusQuery.getMarketRating(this.studentId);
        this.lastRating = this.currentRating;
    }

    private void loadViews() {
        setContentLayoutId(R.layout.activity_parent_market_rating);
        int index = 0;
        while (true) {
            if (index < AGE_LEVELS.length) {
                // Each row's container is looked up by name in the com.huawei.parentcontrol
                // package, e.g. index 2 gives market_view_12; the radio button, icon, title and
                // summary are children of that container.
                View levelView = findViewById(getResources().getIdentifier(
                        "market_view_" + AGE_LEVELS[index], "id", "com.huawei.parentcontrol"));
                this.radioButtons[index] = (RadioButton) levelView.findViewById(R.id.radio_btn);
                // A lambda can only capture an effectively final variable, and index keeps
                // changing, so its value is copied here for the click handler.
                int position = index;
                this.radioButtons[index].setOnClickListener((View view) -> this.onRadioClicked(position, view));
                ImageView imageView = (ImageView) levelView.findViewById(R.id.market_grade_icon);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(getResources().getIdentifier(
                        "market_grade_icon_" + AGE_LEVELS[index], "drawable",
                        "com.huawei.parentcontrol"));
                setGroupText((TextView) levelView.findViewById(android.R.id.title),
                        (TextView) levelView.findViewById(android.R.id.summary), index);
                index++;
            } else {
                return;
            }
        }
    }

    /**
     * Callback target for environment info; a null info is logged and leaves parentId and deviceId
     * unchanged.
     */
    private void setInfo(PhoneEnvironmentInfo info) {
        if (info == null) {
            ParentControlLogger.logWarn("MarketLimitActivity", "initData get info null");
            return;
        }
        this.parentId = info.getUserId();
        this.deviceId = info.getDeviceId();
    }

    private void onRadioClicked(int position, View view) {
        selectRating(position);
    }

    private void saveRatingStatus() {
        // Builds a full rating row for this parent and student: only the market status comes from
        // currentRating, the other categories are re-read from RatingStatusQuery so the row
        // carries their stored values, and the app rating status is always written as 1.
        ParentRatingTable parentRatingTable = new ParentRatingTable();
        parentRatingTable.setParentId(this.parentId);
        parentRatingTable.setStudentId(this.studentId);
        parentRatingTable.setAppRatingStatus("1");
        parentRatingTable.setMusicRatingStatus(RatingStatusQuery.getMusicRating(this.studentId));
        parentRatingTable.setHwMarketRatingStatus(this.currentRating);
        parentRatingTable.setVideoRatingStatus(RatingStatusQuery.getVideoRating(this.studentId));
        parentRatingTable.setReaderRatingStatus(RatingStatusQuery.getReaderRating(this.studentId));
        // The intelligent rating is stored as an int, with 0 passed to SafeParse.parseInt as the
        // default.
        parentRatingTable.setIntelligentRating(
                SafeParse.parseInt(RatingStatusQuery.getIntelligentRating(this.studentId), 0));
        parentRatingTable.setServiceRating(RatingStatusQuery.getServiceRating(this.studentId));
        parentRatingTable.setWebListSwitch(RatingStatusQuery.getWebListSwitch(this.studentId));
        ParentRatingDbHelper.getInstance().insertOrUpdate(parentRatingTable);
    }

    private void sendSwitchStatus() {
        // Collects each category's control value and support flag for the student from
        // RatingStatusQuery, including the market value rather than currentRating, then adds a
        // strategy head with the student, parent and device ids and sends it with a fresh trace
        // id.
        NewSwitchStatusInfo switchStatusInfo = new NewSwitchStatusInfo();
        switchStatusInfo.setContent("switch");
        switchStatusInfo.setInstallControl(RatingStatusQuery.getInstallRating(this.studentId));
        switchStatusInfo.setVideoControl(RatingStatusQuery.getVideoRating(this.studentId));
        switchStatusInfo.setMusicControl(RatingStatusQuery.getMusicRating(this.studentId));
        switchStatusInfo.setReaderControl(RatingStatusQuery.getReaderRating(this.studentId));
        switchStatusInfo.setMarketControl(RatingStatusQuery.getMarketRating(this.studentId));
        switchStatusInfo.setIntelligentControl(RatingStatusQuery.getIntelligentRating(this.studentId));
        switchStatusInfo.setServiceControl(RatingStatusQuery.getServiceRating(this.studentId));
        switchStatusInfo.setIsSupportMarketRating(RatingStatusQuery.getMarketSupportRating(this.studentId));
        switchStatusInfo.setIsSupportMusicRating(RatingStatusQuery.getMusicSupportRating(this.studentId));
        switchStatusInfo.setIsSupportReaderRating(RatingStatusQuery.getReaderSupportRating(this.studentId));
        switchStatusInfo.setIsSupportVideoRating(RatingStatusQuery.getVideoSupportRating(this.studentId));
        switchStatusInfo.setIsIntelligentSupportRating(
                RatingStatusQuery.getIntelligentSupportRating(this.studentId));
        switchStatusInfo.setIsServiceSupportRating(
                RatingStatusQuery.getServiceSupportRating(this.studentId));
        switchStatusInfo.setWebControl(RatingStatusQuery.getWebListSwitch(this.studentId));
        switchStatusInfo.initStrategyHead(this.studentId, this.parentId, this.deviceId);
        SwitchStatusPdu switchStatusPdu = new SwitchStatusPdu();
        switchStatusPdu.setSwitch(switchStatusInfo);
        String traceId = TraceIdUtils.generateTraceId();
        StrategyRequestClient.getInstance().sendStrategy(switchStatusPdu, true, traceId);
    }

    /**
     * Unchecks every row and checks only the one at index, taking its rating from RATING_VALUES at
     * the same position; an index of -1, as when a stored rating is not in the list, leaves all
     * rows unchecked and currentRating unchanged.
     */
    private void selectRating(int index) {
        int length = AGE_LEVELS.length;
        for (int i = 0; i < length; i++) {
            this.radioButtons[i].setChecked(false);
            if (i == index) {
                ParentControlLogger.logInfo("MarketLimitActivity", "set market rating" + index);
                this.radioButtons[i].setChecked(true);
                this.currentRating = RATING_VALUES.get(i);
            }
        }
        // Saving and sending happen only on a real change: tapping row 2 when lastRating is
        // RATING_VALUES.get(0) sets currentRating to RATING_VALUES.get(2), which differs, so the
        // row is saved, the strategy is sent, and lastRating is moved to match.
        if (!this.currentRating.equals(this.lastRating)) {
            saveRatingStatus();
            sendSwitchStatus();
            this.lastRating = this.currentRating;
        }
    }

    /**
     * The first row and the middle rows get a title formatted with their age, e.g. 7 for index 1;
     * the first row has a fixed summary, the middle rows a summary formatted with the age, and the
     * all row uses the allow-all strings.
     */
    private void setGroupText(TextView titleView, TextView textView, int index) {
        if (index == 0) {
            titleView.setText(getResources().getString(R.string.market_grade_restrict_3,
                    Integer.valueOf(SafeParse.parseInt(AGE_LEVELS[index], 0))));
            textView.setText(R.string.market_grade_restrict_3_summary);
        } else if (index == ALLOW_ALL_INDEX) {
            titleView.setText(R.string.appcommon_restrict_allow_all);
            textView.setText(R.string.appcommon_restrict_allow_all_desc);
        } else {
            titleView.setText(getResources().getString(R.string.market_grade_restrict_3,
                    Integer.valueOf(SafeParse.parseInt(AGE_LEVELS[index], 0))));
            textView.setText(getResources().getString(R.string.market_grade_restrict_7_summary,
                    Integer.valueOf(SafeParse.parseInt(AGE_LEVELS[index], 0))));
        }
    }

    private void onResumeReport() {
        // Setting lastRating first means the following selectRating only restores the checked row,
        // without saving or sending again.
        this.lastRating = this.currentRating;
        selectRating(RATING_VALUES.indexOf(this.lastRating));
        // Reports the current rating and the anonymized student id under the limit_by_age type
        // each time the screen resumes.
        Map<String, Object> reportParam = ReporterUtils.buildParam("LIMITTYPE", "limit_by_age");
        reportParam.put("AGE", this.currentRating);
        reportParam.put("USERID", ReporterUtils.anonymizeId(this.studentId));
        ReporterUtils.reportEventWithContent(2846, reportParam);
    }

    public void initActionBar3() {
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar, and then nothing is set.
        if (actionBar != null) {
            actionBar.setTitle(R.string.install_restrict_grading_level_title);
            // DISPLAY_HOME_AS_UP is used as both the value and the mask, so only that option
            // changes.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAccountInfo();
        loadViews();
        initActionBar3();
    }

    @Override
    public void onResume() {
        // Account info and views are reloaded on every resume so the rows reflect the stored
        // rating; loadViews must run before onResumeReport, whose selectRating uses radioButtons.
        super.onResume();
        getAccountInfo();
        loadViews();
        onResumeReport();
        initActionBar3();
    }

    static {
        // The order must match AGE_LEVELS, since both lists are read by the same index.
        RATING_VALUES.add("CN|1|8");
        RATING_VALUES.add("CN|2|8");
        RATING_VALUES.add("CN|3|8");
        RATING_VALUES.add("CN|4|8");
        RATING_VALUES.add("CN|5|8");
        RATING_VALUES.add("CN|0|8");
    }
}
