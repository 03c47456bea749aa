/*
 * Shows a parent the content restriction settings for the child account last selected in shared
 * preferences, and keeps a local rating row and the server in step with them. Each resume runs
 * initData, which resolves the parent and device ids, writes and uploads a default row when none
 * exists for the child, and fills the shared switchStatusInfo; initViews then binds every row.
 * Switch rows toggle only through a click on their container, and only while the network is
 * connected. Each checked-change listener saves a rebuilt row through ParentRatingDbHelper,
 * updates one field of switchStatusInfo and sends the whole object again. The browser, install and
 * movie rows have no switch and only open their own limit screens.
 */
package com.huawei.remoteguard.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.strategy.request.StrategyRequestClient;
import app.usage.chart.RatingStatusQuery;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.NewSwitchStatusInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentRatingTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentRatingDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeParse;
import com.huawei.remoteguard.pdu.SwitchStatusPdu;

public class ParentContentBrowserLimitActivity extends BaseActivity {
    private static final String TAG = "ParentContentBrowserLimitActivity";

    /**
     * Child account id read from the "my_last_selected_account" preference in initData; every
     * query, save and upload on this screen is keyed by it.
     */
    private String mStudentId;

    /**
     * Parent user id, set in initData from the registration client's cached environment info or
     * later through applyEnvironmentInfo; it keeps its old value, initially null, when neither
     * path supplies one.
     */
    private String mParentId;

    private String mDeviceId;

    /**
     * Set by initMovieView and read by initMusicView and initReaderView to decide whether their
     * section headers show, so movie must be set up before music and reader.
     */
    private boolean movieShown;

    /**
     * Set by initMusicView; initReaderView shows its header when this or movieShown is true.
     */
    private boolean musicShown;

    /**
     * Snapshot of all content switches that uploadSwitchStatus always sends whole;
     * fillSwitchStatus refreshes every field from RatingStatusQuery, and each switch listener
     * overwrites only its own field before sending.
     */
    private NewSwitchStatusInfo switchStatusInfo = new NewSwitchStatusInfo();

    /**
     * The browser row has no switch; a click only opens ParentWebLimitActivity.
     */
    private void initBrowserView() {
        View browserView = findViewById(R.id.browser_view);
        TextView title = browserView.findViewById(android.R.id.title);
        title.setText(R.string.content_restrict_browser_title);
        TextView sumary = browserView.findViewById(android.R.id.summary);
        sumary.setText(R.string.content_restrict_browser_summary);
        browserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLimit();
            }
        });
    }

    /**
     * Order matters here: the ids are resolved first so the default row and the strategy head
     * carry them, and fillSwitchStatus runs last so switchStatusInfo is current before initViews
     * attaches the listeners that send it.
     */
    private void initData() {
        mStudentId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        PhoneEnvironmentInfo environmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (environmentInfo == null || TextUtils.isEmpty(environmentInfo.getUserId())
                || TextUtils.isEmpty(environmentInfo.getDeviceId())) {
            // When the cached info lacks a user or device id, the ids come only from the info
            // handed to applyEnvironmentInfo; any step below that runs before that callback sees
            // the previous values, initially null.
            RemoteGuardHelper.getEnvironmentInfoSync(
                envInfo -> applyEnvironmentInfo(envInfo)
            );
        } else {
            mParentId = environmentInfo.getUserId();
            mDeviceId = environmentInfo.getDeviceId();
        }
        StrategyRequestClient.getInstance().getStrategyLoadCache(mStudentId,
                "switch");
        ParentRatingTable parentRatingTable =
            ParentRatingDbHelper.getInstance().queryRatingStatus(mStudentId);
        // With no stored row for this child, the defaults are written and then sent.
        // uploadDefaultStrategy already ends with fillSwitchStatus, so switchStatusInfo holds the
        // values read back after the insert when uploadSwitchStatus builds the PDU.
        if (parentRatingTable == null) {
            uploadDefaultStrategy();
            uploadSwitchStatus();
        }
        // Runs on every resume, so switchStatusInfo matches what RatingStatusQuery returns before
        // any switch listener sends it.
        fillSwitchStatus();
    }

    /**
     * The switch itself is made unclickable, so taps land on the surrounding two_line_switch_view
     * and go through onIntelligentClick. The switch shows as checked only when the stored
     * intelligent rating is exactly "1".
     */
    private void initIntelligentView() {
        View intelligentView = findViewById(R.id.intellgent_view);
        intelligentView.setVisibility(View.VISIBLE);
        TextView title = intelligentView.findViewById(android.R.id.title);
        title.setText(R.string.content_restrict_intelligent_title);
        TextView sumary = intelligentView.findViewById(android.R.id.summary);
        sumary.setText(R.string.content_restrict_intelligent_summary);
        Switch layout = intelligentView.findViewById(R.id.two_line_switch);
        layout.setChecked(RatingStatusQuery.getIntelligentRating(mStudentId)
                .equals("1"));
        View switchView = intelligentView.findViewById(R.id.two_line_switch_view);
        switchView.setOnClickListener(v -> onIntelligentClick(layout, v));
        layout.setClickable(false);
        // The listener is attached after setChecked, so setting the initial state does not upload.
        // On a later resume the earlier listener is still attached, and setChecked fires it only
        // when the stored state differs from the one shown, as CompoundButton skips unchanged
        // values.
        layout.setOnCheckedChangeListener((button, isChecked) ->
            onIntelligentChecked(button, isChecked));
    }

    private void initInstallView() {
        View marketView = findViewById(R.id.market_view);
        TextView title = marketView.findViewById(android.R.id.title);
        title.setText(R.string.content_restrict_install_title);
        TextView sumary = marketView.findViewById(android.R.id.summary);
        sumary.setText(R.string.content_restrict_install_summary);
        marketView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInstallLimit();
                }
            });
    }

    /**
     * The movie row has no switch; a click only opens ParentVideoRatingActivity.
     */
    private void initMovieView() {
        View movieView = findViewById(R.id.movie_view);
        movieShown = true;
        movieView.setVisibility(View.VISIBLE);
        TextView title = movieView.findViewById(android.R.id.title);
        title.setText(R.string.content_restrict_movie_title);
        TextView sumary = movieView.findViewById(android.R.id.summary);
        sumary.setText(R.string.content_restrict_movie_summary);
        movieView.setOnClickListener(v -> onMovieClick(v));
    }

    private void initMusicView() {
        View musicView = findViewById(R.id.music_view);
        View musicHeadView = findViewById(R.id.music_header);
        musicShown = true;
        musicView.setVisibility(View.VISIBLE);
        // The music section header shows only when the movie row was set up first; with initViews'
        // order, movieShown is already true here.
        musicHeadView.setVisibility(movieShown ? View.VISIBLE : View.GONE);
        TextView title = musicView.findViewById(android.R.id.title);
        title.setText(R.string.content_restrict_music_title);
        TextView sumary = musicView.findViewById(android.R.id.summary);
        sumary.setText(R.string.content_restrict_music_summary);
        Switch layout = musicView.findViewById(R.id.two_line_switch);
        layout.setChecked(RatingStatusQuery.isMusicRatingOn(mStudentId));
        layout.setClickable(false);
        layout.setOnCheckedChangeListener((button, isChecked) -> onMusicSwitchChanged(button,
                isChecked));
        View ratingView = musicView.findViewById(R.id.two_line_switch_view);
        // Taps while offline are ignored, so the switch, the local row and the upload never change
        // without a connection.
        ratingView.setOnClickListener(v -> {
            if (NetworkState.getInstance().isConnected(GlobalContextHelper.getAppContext())) {
                layout.setChecked(!layout.isChecked());
            }
        });
    }

    /**
     * A member whose role is 4 gets the confirm dialog and the switch stays as it is. Any other
     * role toggles the switch when connected, and that toggle then runs onIntelligentChecked.
     */
    private void onIntelligentClick(Switch layout,View v) {
        int role = ParentFamilyMemberDbHelper.getInstance().queryMemberInfoByUserId(mStudentId).getRole();
        if(role == 4) {
            showConfirmDialog(ParentContentBrowserLimitActivity.this);
        } else {
            if (NetworkState.getInstance().isConnected(GlobalContextHelper.getAppContext())) {
                layout.setChecked(!layout.isChecked());
            }
        }
    }

    /**
     * Saves the new flag locally, copies it into switchStatusInfo and sends the whole switch set;
     * for example, turning the switch on stores intelligent rating 1 and sends intelligentControl
     * "1".
     */
    private void onIntelligentChecked(CompoundButton button, boolean isChecked) {
        String rating = toServiceFlag(isChecked);
        saveIntelligentRating(rating);
        switchStatusInfo.setIntelligentControl(rating);
        uploadSwitchStatus();
    }

    private void onMovieClick(View view) {
        openVideoRating();
    }

    /**
     * Follows the same save, update and send sequence as the other switches, here for the music
     * field only.
     */
    private void onMusicSwitchChanged(CompoundButton button, boolean isChecked) {
        String rating = getRatingFlag(isChecked);
        saveMusicRating(rating);
        switchStatusInfo.setMusicControl(rating);
        uploadSwitchStatus();
    }

    /**
     * Reloads every control and support flag for mStudentId through RatingStatusQuery, then sets
     * the strategy head with whatever parent and device ids are held at that moment, so it should
     * run after those ids are resolved.
     */
    private void fillSwitchStatus() {
        switchStatusInfo.setContent("switch");
        switchStatusInfo.setInstallControl(RatingStatusQuery.getInstallRating(mStudentId));
        switchStatusInfo.setVideoControl(RatingStatusQuery.getVideoRating(mStudentId));
        switchStatusInfo.setMusicControl(RatingStatusQuery.getMusicRating(mStudentId));
        switchStatusInfo.setReaderControl(RatingStatusQuery.getReaderRating(mStudentId));
        switchStatusInfo.setMarketControl(RatingStatusQuery.getMarketRating(mStudentId));
        switchStatusInfo.setIntelligentControl(RatingStatusQuery.getIntelligentRating(mStudentId));
        switchStatusInfo.setServiceControl(RatingStatusQuery.getServiceRating(mStudentId));
        switchStatusInfo.setIsSupportMarketRating(
                RatingStatusQuery.getMarketSupportRating(mStudentId));
        switchStatusInfo.setIsSupportMusicRating(
                RatingStatusQuery.getMusicSupportRating(mStudentId));
        switchStatusInfo.setIsSupportReaderRating(
                RatingStatusQuery.getReaderSupportRating(mStudentId));
        switchStatusInfo.setIsSupportVideoRating(
                RatingStatusQuery.getVideoSupportRating(mStudentId));
        switchStatusInfo.setIsIntelligentSupportRating(
                RatingStatusQuery.getIntelligentSupportRating(mStudentId));
        switchStatusInfo.setIsServiceSupportRating(
                RatingStatusQuery.getServiceSupportRating(mStudentId));
        switchStatusInfo.setWebControl(RatingStatusQuery.getWebListSwitch(mStudentId));
        switchStatusInfo.initStrategyHead(mStudentId, mParentId, mDeviceId);
    }

    /**
     * The reader header shows if the movie or music row was set up first. The switch follows the
     * music pattern; its listener is attached after the click handler but still after setChecked,
     * so the initial state is not uploaded.
     */
    private void initReaderView() {
        View readerView = findViewById(R.id.reader_view);
        View readerHeadView = findViewById(R.id.reader_header);
        readerView.setVisibility(View.VISIBLE);
        readerHeadView.setVisibility(movieShown || musicShown
                ? View.VISIBLE
                : View.GONE);
        TextView title = readerView.findViewById(android.R.id.title);
        title.setText(R.string.content_restrict_reader_title);
        TextView sumary = readerView.findViewById(android.R.id.summary);
        sumary.setText(R.string.content_restrict_reader_summary);
        Switch layout = readerView.findViewById(R.id.two_line_switch);
        layout.setChecked(RatingStatusQuery.isReaderRatingOn(mStudentId));
        layout.setClickable(false);
        View ratingView = readerView.findViewById(R.id.two_line_switch_view);
        ratingView.setOnClickListener(v -> {
            if (NetworkState.getInstance().isConnected(GlobalContextHelper.getAppContext())) {
                layout.setChecked(!layout.isChecked());
            }
        });
        layout.setOnCheckedChangeListener((button, isChecked) -> onReaderSwitchChanged(button,
                isChecked));
    }

    /**
     * The service row uses the same unclickable switch, connected-only toggle and save-then-upload
     * pattern, without any section header handling.
     */
    private void initServiceView() {
        View serviceView = findViewById(R.id.service_view);
        serviceView.setVisibility(View.VISIBLE);
        TextView title = serviceView.findViewById(android.R.id.title);
        title.setText(R.string.meta_service_new);
        TextView summary = serviceView.findViewById(android.R.id.summary);
        summary.setText(R.string.content_restrict_meta_service_summary);
        Switch layout = serviceView.findViewById(R.id.two_line_switch);
        layout.setChecked(RatingStatusQuery.isServiceRatingOn(mStudentId));
        layout.setClickable(false);
        layout.setOnCheckedChangeListener((button, isChecked) -> onServiceSwitchChanged(button,
                isChecked));
        View ratingView = serviceView.findViewById(R.id.two_line_switch_view);
        ratingView.setOnClickListener(v -> {
            if (NetworkState.getInstance().isConnected(GlobalContextHelper.getAppContext())) {
                layout.setChecked(!layout.isChecked());
            }
        });
    }

    private void onReaderSwitchChanged(CompoundButton button, boolean isChecked) {
        String rating = getRatingFlag(isChecked);
        saveReaderRating(rating);
        switchStatusInfo.setReaderControl(rating);
        uploadSwitchStatus();
    }

    private void onServiceSwitchChanged(CompoundButton button, boolean isChecked) {
        String serviceRating = toServiceFlag(isChecked);
        saveServiceRating(serviceRating);
        switchStatusInfo.setServiceControl(serviceRating);
        uploadSwitchStatus();
    }

    /**
     * Maps checked to "1" and unchecked to "0"; toServiceFlag below produces the same values.
     */
    private String getRatingFlag(boolean checked) {
        return checked ? "1" : "0";
    }

    private String toServiceFlag(boolean checked) {
        return checked ? "1" : "0";
    }

    /**
     * Movie must come before music, and music before reader, because the later headers read
     * movieShown and musicShown.
     */
    private void initViews() {
        initInstallView();
        initBrowserView();
        initMovieView();
        initMusicView();
        initReaderView();
        initIntelligentView();
        initServiceView();
    }

    /**
     * Null info is logged and leaves mParentId and mDeviceId unchanged, so later rows and strategy
     * heads use their older values, initially null.
     */
    private void applyEnvironmentInfo(PhoneEnvironmentInfo environmentInfo) {
        if (environmentInfo == null) {
            LogUtils.error(TAG, "initData get info null");
            return;
        }
        mParentId = environmentInfo.getUserId();
        mDeviceId = environmentInfo.getDeviceId();
    }

    private void openInstallLimit() {
        SafeContext.startActivitySafely(this, new Intent(this, ParentInstallLimitActivity.class), TAG);
    }

    private void openVideoRating() {
        SafeContext.startActivitySafely(this, new Intent(this, ParentVideoRatingActivity.class), TAG);
    }

    private void openWebLimit() {
        SafeContext.startActivitySafely(this, new Intent(this, ParentWebLimitActivity.class), TAG);
    }

    /**
     * Builds a full row from the current queried values, then overrides the reader status. The
     * whole row is written, so every other field is rewritten with what RatingStatusQuery returns
     * at this moment.
     */
    private void saveReaderRating(String rating) {
        ParentRatingTable ratingTable = buildRatingTable();
        ratingTable.setMusicRatingStatus(RatingStatusQuery.getMusicRating(mStudentId));
        ratingTable.setReaderRatingStatus(rating);
        ParentRatingDbHelper.getInstance().insertOrUpdate(ratingTable);
    }

    private void saveMusicRating(String rating) {
        ParentRatingTable ratingTable = buildRatingTable();
        ratingTable.setMusicRatingStatus(rating);
        ratingTable.setReaderRatingStatus(RatingStatusQuery.getReaderRating(mStudentId));
        ParentRatingDbHelper.getInstance().insertOrUpdate(ratingTable);
    }

    /**
     * Only the service field differs from the current values; the rest of the row is rewritten as
     * queried.
     */
    private void saveServiceRating(String serviceRating) {
        ParentRatingTable ratingTable = buildRatingTable();
        ratingTable.setServiceRating(serviceRating);
        ParentRatingDbHelper.getInstance().insertOrUpdate(ratingTable);
    }

    /**
     * The intelligent rating is stored as an int: "1" becomes 1 and "0" becomes 0, with 0 passed
     * to SafeParse as the fallback.
     */
    private void saveIntelligentRating(String intelligentRating) {
        ParentRatingTable ratingTable = buildRatingTable();
        ratingTable.setIntelligentRating(SafeParse.parseInt(intelligentRating, 0));
        ParentRatingDbHelper.getInstance().insertOrUpdate(ratingTable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only the layout is chosen here, with an alternate one at large font scale. Data and views
     * are set up in onResume, so they are rebuilt each time the screen returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonUtils.isLargeFontScale()) {
            setContentLayoutId(R.layout.activity_parent_content_browser_limit_older);
        } else {
            setContentLayoutId(R.layout.activity_parent_content_browser_limit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        initViews();
    }

    /**
     * Checks again for an existing row, so a direct call never overwrites one. The default row
     * also carries the device id, which buildRatingTable does not set. It puts reader, music,
     * service and intelligent at "1"/1, and video and web list at "0". It ends with
     * fillSwitchStatus, so the upload that follows in initData sends these values.
     */
    private void uploadDefaultStrategy() {
        ParentRatingTable parentRatingTable =
            ParentRatingDbHelper.getInstance().queryRatingStatus(mStudentId);
        if (parentRatingTable != null) {
            return;
        }
        LogUtils.info(TAG, "child has not strategy, upload default.");
        ParentRatingTable ratingTable = new ParentRatingTable();
        ratingTable.setParentId(mParentId);
        ratingTable.setStudentId(mStudentId);
        ratingTable.setDeviceId(mDeviceId);
        ratingTable.setHwMarketRatingStatus("-1");
        ratingTable.setVideoRatingStatus("0");
        ratingTable.setAppRatingStatus("2");
        ratingTable.setReaderRatingStatus("1");
        ratingTable.setMusicRatingStatus("1");
        ratingTable.setIntelligentRating(SafeParse.parseInt("1", 0));
        ratingTable.setServiceRating("1");
        ratingTable.setWebListSwitch("0");
        ParentRatingDbHelper.getInstance().insertOrUpdate(ratingTable);
        fillSwitchStatus();
    }

    /**
     * Every save starts from the currently queried value of each field, so one switch change does
     * not blank the others. The intelligent rating is converted from its string form to an int
     * with a 0 fallback.
     */
    private ParentRatingTable buildRatingTable() {
        ParentRatingTable ratingTable = new ParentRatingTable();
        ratingTable.setParentId(mParentId);
        ratingTable.setStudentId(mStudentId);
        ratingTable.setAppRatingStatus(RatingStatusQuery.getInstallRating(mStudentId));
        ratingTable.setHwMarketRatingStatus(RatingStatusQuery.getMarketRating(mStudentId));
        ratingTable.setVideoRatingStatus(RatingStatusQuery.getVideoRating(mStudentId));
        ratingTable.setMusicRatingStatus(RatingStatusQuery.getMusicRating(mStudentId));
        ratingTable.setReaderRatingStatus(RatingStatusQuery.getReaderRating(mStudentId));
        ratingTable.setIntelligentRating(SafeParse.parseInt(
            RatingStatusQuery.getIntelligentRating(mStudentId), 0));
        ratingTable.setServiceRating(RatingStatusQuery.getServiceRating(mStudentId));
        ratingTable.setWebListSwitch(RatingStatusQuery.getWebListSwitch(mStudentId));
        return ratingTable;
    }

    /**
     * Shows a dialog that cannot be cancelled and whose single button only dismisses it; nothing
     * is saved or sent on this path.
     */
    private void showConfirmDialog(Context mContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.confirm_intelligent_dialog, 14))
                .setCancelable(false)
                .setNegativeButton(R.string.alert_confirm_text,
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .create();
        SafeContext.showDialogSafety(mContext, alertDialog);
    }

    /**
     * Sends the whole switchStatusInfo, not just the changed field, with a fresh trace id per
     * call, so each toggle produces its own request.
     */
    private void uploadSwitchStatus() {
        SwitchStatusPdu switchStatusPdu = new SwitchStatusPdu();
        switchStatusPdu.setSwitch(switchStatusInfo);
        String traceId = TraceIdUtils.generateTraceId();
        StrategyRequestClient.getInstance().sendStrategy(switchStatusPdu, true, traceId);
    }
}
