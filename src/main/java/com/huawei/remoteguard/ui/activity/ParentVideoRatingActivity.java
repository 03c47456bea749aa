/*
 * Lets a parent choose one of three video rating levels for the selected child account, store it
 * in the account's rating row and send the account's full switch state to the server. onCreate
 * binds the three radio rows once. Each onResume binds the tip views, fills the texts, reloads the
 * account, the ids and the stored rating, then checks the matching row. A click on a row with no
 * network reverts the buttons to the baseline in mOriginOption. Otherwise, if the choice differs
 * from that baseline, the baseline moves to it, the row is saved and the switch status is pushed.
 */
package com.huawei.remoteguard.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import app.usage.chart.RatingStatusQuery;
import com.huawei.remoteguard.pdu.SwitchStatusPdu;

public class ParentVideoRatingActivity extends BaseActivity {
    private static final String TAG = "ParentVideoRatingActivity";

    /**
     * Rating row for the account, re-queried on each resume; this class only checks whether it is
     * null.
     */
    private ParentRatingTable mRatingTable;
    private RadioButton mGradeThreeChecked;
    private RadioButton mGradeSevenChecked;
    private RadioButton mGradeTwelveChecked;
    /**
     * Account key read from shared preferences under "my_last_selected_account"; it keys the
     * database query, each RatingStatusQuery call and the pushed strategy head.
     */
    private String mStudentId;
    /**
     * Parent user id and device id, taken from the registration client's environment info or, when
     * that lacks them, from the RemoteGuardHelper callback; they go into the saved row and the
     * strategy head.
     */
    private String mParentId;
    private String mDeviceId;

    private View mThreeItem;
    private View mSevenItem;
    private View mTwelveItem;
    private TextView mThreeTitle;
    private TextView mThreeSummary;
    private TextView mSevenTitle;
    private TextView mSevenSummary;
    private TextView mTwelveTitle;
    private TextView mTwelveSummary;
    private TextView mSpinnerSummary;
    private RelativeLayout mSpinnerItem;
    private View mRatingTipTitle;
    private View mRatingTipBottom;

    /**
     * mOption is the current choice and mOriginOption the last applied one, both as rating
     * strings; "-1" matches no level, so all three buttons end up unchecked.
     */
    private String mOption = "-1";
    private String mOriginOption = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set once here, so the row references bound below stay valid across
        // resumes.
        super.onCreate(savedInstanceState);
        setContentLayoutId(R.layout.activity_parent_video_rating);
        initThreeView();
        initSevenView();
        initTwelveView();
    }

    private void initTwelveView() {
        mTwelveItem = findViewById(R.id.video_rating_adult);
        mGradeTwelveChecked = (RadioButton) mTwelveItem.findViewById(R.id.radio_btn);
        mGradeTwelveChecked.setOnClickListener(v -> onAdultSelected(v));
        mTwelveTitle = (TextView) mTwelveItem.findViewById(android.R.id.title);
        mTwelveSummary = (TextView) mTwelveItem.findViewById(android.R.id.summary);
    }

    private void initSevenView() {
        mSevenItem = findViewById(R.id.video_rating_youth);
        mGradeSevenChecked = (RadioButton) mSevenItem.findViewById(R.id.radio_btn);
        mGradeSevenChecked.setOnClickListener(v -> onYouthSelected(v));
        mSevenTitle = (TextView) mSevenItem.findViewById(android.R.id.title);
        mSevenSummary = (TextView) mSevenItem.findViewById(android.R.id.summary);
    }

    private void initThreeView() {
        mThreeItem = findViewById(R.id.video_rating_child);
        // Only a click listener is attached, and it runs after the radio button has already
        // checked itself, so the handlers must put the buttons back when they reject a click.
        mGradeThreeChecked = (RadioButton) mThreeItem.findViewById(R.id.radio_btn);
        mGradeThreeChecked.setOnClickListener(v -> onChildSelected(v));
        mThreeTitle = (TextView) mThreeItem.findViewById(android.R.id.title);
        mThreeSummary = (TextView) mThreeItem.findViewById(android.R.id.summary);
    }

    /**
     * Must run before showView, which makes these views visible and sets the description text.
     */
    private void initRatingTipView() {
        mSpinnerItem = (RelativeLayout) findViewById(R.id.rl_rating_desc);
        mSpinnerSummary = (TextView) findViewById(R.id.video_rating_desc);
        mRatingTipTitle = findViewById(R.id.video_header);
        mRatingTipBottom = findViewById(R.id.video_header2);
    }

    private void showView() {
        mThreeItem.setVisibility(View.VISIBLE);
        mSevenItem.setVisibility(View.VISIBLE);
        mTwelveItem.setVisibility(View.VISIBLE);
        mSpinnerItem.setVisibility(View.VISIBLE);
        mRatingTipTitle.setVisibility(View.VISIBLE);
        mRatingTipBottom.setVisibility(View.VISIBLE);
        mThreeTitle.setText(R.string.child_title);
        // The trailing integers are format arguments substituted into the summary strings.
        mThreeSummary.setText(SafeResource.getString(this, R.string.child_summary, 0, 14));
        mSevenTitle.setText(R.string.teen_title);
        mSevenSummary.setText(SafeResource.getString(this, R.string.teen_summary_new, 18));
        mTwelveTitle.setText(R.string.adult_title);
        mTwelveSummary.setText(SafeResource.getString(this, R.string.adult_summary, 18));
        mSpinnerSummary.setText(R.string.rating_desc);
    }

    private void loadDataFromDatabase() {
        mStudentId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo != null) {
            // The ids are taken directly only when both are non-empty; a null info or either id
            // empty asks RemoteGuardHelper instead, whose callback loadUserInfo fills them.
            if (TextUtils.isEmpty(phoneEnvironmentInfo.getUserId()) || TextUtils.isEmpty(phoneEnvironmentInfo.getDeviceId())) {
                RemoteGuardHelper.getEnvironmentInfoSync(info -> loadUserInfo(info));
            } else {
                mParentId = phoneEnvironmentInfo.getUserId();
                mDeviceId = phoneEnvironmentInfo.getDeviceId();
            }
        } else {
            RemoteGuardHelper.getEnvironmentInfoSync(info -> loadUserInfo(info));
        }
        // The row only decides whether the stored rating is read. The value itself comes from
        // RatingStatusQuery, and with no row mOption is reset to "-1".
        mRatingTable = ParentRatingDbHelper.getInstance().queryRatingStatus(mStudentId);
        if (mRatingTable == null) {
            mOption = "-1";
            return;
        }
        mOption = RatingStatusQuery.getVideoRating(mStudentId);
        // Setting the baseline here means a tap on the level that is already stored is not treated
        // as a change.
        mOriginOption = mOption;
        ParentControlLogger.logInfo(TAG, "mOption = " + mOption + ",mOriginOption = " + mOriginOption);
    }

    /**
     * Moves the baseline to mOption and checks the matching row: "0" the child row, "6" youth,
     * "18" adult. Any other value unchecks them all.
     */
    private void initData() {
        mOriginOption = mOption;
        switch (mOriginOption) {
            case "0":
                setOptionChecked(true, false, false);
                break;
            case "6":
                setOptionChecked(false, true, false);
                break;
            case "18":
                setOptionChecked(false, false, true);
                break;
            default:
                setOptionChecked(false, false, false);
                ParentControlLogger.logInfo(TAG, "mOption : " + mOption);
                break;
        }
        // The event is reported on every call, on resume as well as after a change, with the
        // current option as TYPE.
        ReporterUtils.reportEventWithContent(2851, ReporterUtils.buildParam("TYPE", mOption));
    }

    /**
     * Puts the radio buttons back to the saved option.
     */
    private void restoreOriginOption() {
        // Used when the network check fails: the tapped button is already checked, so all three
        // are reset from the baseline, which the rejected click left untouched.
        switch (mOriginOption) {
            case "0":
                setOptionChecked(true, false, false);
                break;
            case "6":
                setOptionChecked(false, true, false);
                break;
            case "18":
                setOptionChecked(false, false, true);
                break;
            default:
                setOptionChecked(false, false, false);
                ParentControlLogger.logInfo(TAG, "mOriginOption : " + mOriginOption);
                break;
        }
    }

    /**
     * Callback target for RemoteGuardHelper; a null info leaves the earlier ids in place.
     */
    private void loadUserInfo(PhoneEnvironmentInfo info) {
        if (info == null) {
            ParentControlLogger.logWarn(TAG, "initData get info null");
            return;
        }
        mParentId = info.getUserId();
        mDeviceId = info.getDeviceId();
    }

    private void onYouthSelected(View v) {
        // Offline, the checked state is rolled back and nothing is saved or sent.
        if (!NetworkState.getInstance().checkNetworkConnectWithToast(GlobalContextHelper.getAppContext())) {
            restoreOriginOption();
            return;
        }
        mOption = "6";
        // Example: baseline "0", tap youth. mOption becomes "6", initData moves the baseline to
        // "6" and checks only youth, then the row is saved and the status pushed. Tapping youth
        // again then matches the baseline and does nothing more.
        if (!"6".equals(mOriginOption)) {
            ParentControlLogger.logInfo(TAG, "GradeSeven changed");
            initData();
            saveRatingTable();
            pushSwitchStatus();
        }
    }

    private void onChildSelected(View v) {
        if (!NetworkState.getInstance().checkNetworkConnectWithToast(GlobalContextHelper.getAppContext())) {
            restoreOriginOption();
            return;
        }
        mOption = "0";
        if (!"0".equals(mOriginOption)) {
            ParentControlLogger.logInfo(TAG, "GradeThree changed");
            initData();
            saveRatingTable();
            pushSwitchStatus();
        }
    }

    private void onAdultSelected(View v) {
        if (!NetworkState.getInstance().checkNetworkConnectWithToast(GlobalContextHelper.getAppContext())) {
            restoreOriginOption();
            return;
        }
        mOption = "18";
        if (!"18".equals(mOriginOption)) {
            ParentControlLogger.logInfo(TAG, "GradeTwelve changed");
            initData();
            saveRatingTable();
            pushSwitchStatus();
        }
    }

    private void saveRatingTable() {
        // A fresh row is built, so every rating column is written. Video comes from mOption and
        // the others are read back through RatingStatusQuery for the account. The intelligent
        // rating is parsed to an int, falling back to 0 when it is not numeric.
        ParentRatingTable ratingTable = new ParentRatingTable();
        ratingTable.setParentId(mParentId);
        ratingTable.setStudentId(mStudentId);
        ratingTable.setAppRatingStatus(RatingStatusQuery.getInstallRating(mStudentId));
        ratingTable.setMusicRatingStatus(RatingStatusQuery.getMusicRating(mStudentId));
        ratingTable.setHwMarketRatingStatus(RatingStatusQuery.getMarketRating(mStudentId));
        ratingTable.setVideoRatingStatus(mOption);
        ratingTable.setReaderRatingStatus(RatingStatusQuery.getReaderRating(mStudentId));
        ratingTable.setIntelligentRating(SafeParse.parseInt(RatingStatusQuery.getIntelligentRating(mStudentId), 0));
        ratingTable.setServiceRating(RatingStatusQuery.getServiceRating(mStudentId));
        ParentRatingDbHelper.getInstance().insertOrUpdate(ratingTable);
    }

    private void pushSwitchStatus() {
        // The report carries every rating and support flag for the account, all read through
        // RatingStatusQuery. This includes the video rating, which is not taken from mOption. Each
        // handler calls it only after saveRatingTable.
        NewSwitchStatusInfo report = new NewSwitchStatusInfo();
        report.setContent("switch");
        report.setInstallControl(RatingStatusQuery.getInstallRating(mStudentId));
        report.setVideoControl(RatingStatusQuery.getVideoRating(mStudentId));
        report.setMusicControl(RatingStatusQuery.getMusicRating(mStudentId));
        report.setReaderControl(RatingStatusQuery.getReaderRating(mStudentId));
        report.setMarketControl(RatingStatusQuery.getMarketRating(mStudentId));
        report.setIntelligentControl(RatingStatusQuery.getIntelligentRating(mStudentId));
        report.setServiceControl(RatingStatusQuery.getServiceRating(mStudentId));

        report.setIsSupportMarketRating(RatingStatusQuery.getMarketSupportRating(mStudentId));
        report.setIsSupportMusicRating(RatingStatusQuery.getMusicSupportRating(mStudentId));
        report.setIsSupportReaderRating(RatingStatusQuery.getReaderSupportRating(mStudentId));
        report.setIsSupportVideoRating(RatingStatusQuery.getVideoSupportRating(mStudentId));
        report.setIsIntelligentSupportRating(RatingStatusQuery.getIntelligentSupportRating(mStudentId));
        report.setIsServiceSupportRating(RatingStatusQuery.getServiceSupportRating(mStudentId));
        report.setWebControl(RatingStatusQuery.getWebListSwitch(mStudentId));
        // The head identifies account, parent and device; ids the environment callback has not yet
        // filled are passed as they are.
        report.initStrategyHead(mStudentId, mParentId, mDeviceId);
        SwitchStatusPdu switchStatusPdu = new SwitchStatusPdu();
        switchStatusPdu.setSwitch(report);
        // Each push gets a fresh trace id.
        String traceId = TraceIdUtils.generateTraceId();
        StrategyRequestClient.getInstance().sendStrategy(switchStatusPdu, true, traceId);
    }

    private void setTwelveChecked(boolean isChecked) {
        // The null checks let these setters run before the rows are bound without failing.
        if (mGradeTwelveChecked != null) {
            mGradeTwelveChecked.setChecked(isChecked);
        }
    }

    private void setThreeChecked(boolean isChecked) {
        if (mGradeThreeChecked != null) {
            mGradeThreeChecked.setChecked(isChecked);
        }
    }

    private void setSevenChecked(boolean isChecked) {
        if (mGradeSevenChecked != null) {
            mGradeSevenChecked.setChecked(isChecked);
        }
    }

    public void setActionBarTitle() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.content_restrict_movie_title);
            // Passing the same flag as value and mask turns the home-as-up arrow on and leaves all
            // other display options as they were.
            actionBar.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    private void setOptionChecked(boolean isGradeThreeChecked, boolean isGradeSevenChecked, boolean isGradeTwelveChecked) {
        setThreeChecked(isGradeThreeChecked);
        setSevenChecked(isGradeSevenChecked);
        setTwelveChecked(isGradeTwelveChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: the tip views are bound before showView uses them, and
        // loadDataFromDatabase sets mOption before initData checks the matching row.
        initRatingTipView();
        setActionBarTitle();
        showView();
        loadDataFromDatabase();
        initData();
    }
}
