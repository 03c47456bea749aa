/*
 * Lets the user pick one install restriction, stored through ContentRatingUtils as 2 (all
 * limited), 1 (age limited) or 0 (no limit). A row tap writes the value and updateViews reads it
 * back. updateViews then checks the matching radio, enables the age-select row only in age mode,
 * and clears stored grade info in the other modes. The age rows appear only when
 * ContentRatingUtils reports the app market installed. Picking them opens the market for a result,
 * so onActivityResult can tell whether the grade value changed. onResume re-applies the stored
 * mode using the grade info and lastSetting before redrawing.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.TextViewUtil;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.CardUtils;
import com.huawei.parentcontrol.utils.ui.ViewStateUtils;

/**
 * Install restriction setting.
 */
public class InstallLimitRadioFragment extends Fragment {
    private static final String TAG = "InstallLimitRadioFragment";

    /**
     * Age-level row, enabled only while the age-limit radio is checked.
     */
    private View ageSelect;

    private RadioButton allLimitRadio;

    private RadioButton ageLimitRadio;

    private RadioButton noLimitRadio;

    /**
     * Clickable only while age limit is checked; see setAgeLimitChecked.
     */
    private View ageSelectParent;

    /**
     * Raw value read by the last updateViews, or -1 before the first read. onResume re-writes it
     * only when it is 0 or 2.
     */
    private int lastSetting = -1;

    /**
     * Grade setting captured when the app market is launched; onActivityResult compares against
     * it.
     */
    private String initialValue = null;

    private void setupViews(View inflatedView) {
        setupAllLimit(inflatedView);
        setupAgeLimit(inflatedView);
        setupNoLimit(inflatedView);
    }

    private void setupAgeLimit(View inflatedView) {
        View ageLimitParent = inflatedView.findViewById(R.id.age_limit_parent);
        ageLimitParent.setClickable(true);
        CardUtils.setCardBackground(ageLimitParent, 2, 0,
            R.dimen.two_line_height);

        ageSelectParent = inflatedView.findViewById(R.id.age_select_parent);
        CardUtils.setCardBackground(ageSelectParent, 2, 1,
            R.dimen.one_line_height);

        View ageLimit = inflatedView.findViewById(R.id.age_limit);
        View marketListHeader = inflatedView.findViewById(R.id.market_list_header);
        ageLimitRadio = (RadioButton) ageLimit.findViewById(R.id.radio_btn);
        // Radios are made non-clickable so taps fall through to the parent row, whose listener is
        // the only place the setting changes.
        ageLimitRadio.setClickable(false);
        ageSelect = inflatedView.findViewById(R.id.age_select);

        // Without the app market, the age rows stay hidden and get no listeners, so age mode
        // cannot be chosen from this screen.
        if (ContentRatingUtils.isHwAppMarketInstalled(getContext())) {
            TextViewUtil.setVisibility(ageLimitParent, View.VISIBLE);
            TextViewUtil.setVisibility(ageSelectParent, View.VISIBLE);
            TextViewUtil.setVisibility(marketListHeader, View.VISIBLE);
            TextViewUtil.setVisibility(ageLimit, View.VISIBLE);
            TextViewUtil.setVisibility(ageSelect, View.VISIBLE);
            // title and summary are standard android ids inside the included row layout, filled
            // here only when the row is shown.
            ageLimitParent.setOnClickListener(this::onAgeLimitClick);
            ((TextView) ageLimit.findViewById(android.R.id.title)).setText(R.string.install_restrict_grading_title);
            ((TextView) ageLimit.findViewById(android.R.id.summary)).setText(
                R.string.install_restrict_grading_summary);
            ageSelectParent.setOnClickListener(this::onAgeSelectClick);
            ((TextView) ageSelect.findViewById(android.R.id.title)).setText(
                R.string.install_restrict_grading_level_title);
        } else {
            TextViewUtil.setVisibility(ageLimitParent, View.GONE);
            TextViewUtil.setVisibility(ageSelectParent, View.GONE);
            TextViewUtil.setVisibility(ageLimit, View.GONE);
            TextViewUtil.setVisibility(ageSelect, View.GONE);
            TextViewUtil.setVisibility(marketListHeader, View.GONE);
        }
    }

    private void setupAllLimit(View inflatedView) {
        View allLimitParent = inflatedView.findViewById(R.id.all_limit_parent);
        allLimitParent.setClickable(true);
        CardUtils.setCardBackground(allLimitParent, 1, 0,
            R.dimen.two_line_height);

        View allLimit = inflatedView.findViewById(R.id.all_limit);
        allLimitRadio = (RadioButton) allLimit.findViewById(R.id.radio_btn);
        allLimitRadio.setClickable(false);
        allLimitParent.setOnClickListener(this::onAllLimitClick);
        ((TextView) allLimit.findViewById(android.R.id.title))
            .setText(R.string.install_restrict_all_title);
        ((TextView) allLimit.findViewById(android.R.id.summary))
            .setText(StringUtils.toTabletResId(R.string.install_restrict_all_summary));
    }

    private void setupNoLimit(View inflatedView) {
        View noLimitParent = inflatedView.findViewById(R.id.no_limit_parent);
        noLimitParent.setClickable(true);
        CardUtils.setCardBackground(noLimitParent, 1, 0,
            R.dimen.two_line_height);

        View noLimit = inflatedView.findViewById(R.id.no_limit);
        noLimitRadio = (RadioButton) noLimit.findViewById(R.id.radio_btn);
        noLimitRadio.setClickable(false);
        noLimitParent.setOnClickListener(this::onNoLimitClick);
        ((TextView) noLimit.findViewById(android.R.id.title))
            .setText(R.string.install_restrict_no_limit_title);
        ((TextView) noLimit.findViewById(android.R.id.summary))
            .setText(R.string.install_restrict_no_limit_summary);
    }

    /**
     * Age limit click
     */
    private void onAgeLimitClick(View view) {
        ReporterUtils.reportEvent(2758);
        // Writes 1 and opens the market without calling updateViews. The radios redraw in onResume
        // when the user comes back.
        ContentRatingUtils.setAppInstallSettings(getContext(), 1);
        loadCurrentSetting();
    }

    /**
     * Age select click
     */
    private void onAgeSelectClick(View view) {
        // Only reopens the market and does not change the mode. It is reachable only while
        // ageSelectParent is clickable, that is, in age mode.
        loadCurrentSetting();
    }

    /**
     * All limit click
     */
    private void onAllLimitClick(View view) {
        ReporterUtils.reportEvent(2757);
        ContentRatingUtils.setAppInstallSettings(getContext(),
            2);
        // Redraws at once; for mode 2, updateViews also clears the stored grade info.
        updateViews();
        TrackHelper.recordTrack(getContext(), "ACTION_04",
            String.valueOf(R.string.content_restrict_install_title), null);
    }

    /**
     * No limit click
     */
    private void onNoLimitClick(View view) {
        ReporterUtils.reportEvent(2759);
        ContentRatingUtils.setAppInstallSettings(getContext(), 0);
        updateViews();
        TrackHelper.recordTrack(getContext(), "ACTION_04",
            String.valueOf(R.string.content_restrict_install_title), null);
    }

    private void loadCurrentSetting() {
        // The market is started first and the grade snapshot is read right after. The snapshot is
        // therefore the value from before any change made in the market.
        ContentRatingUtils.startHwAppMarket(this);
        initialValue = ContentRatingUtils.getAppMarketGradeSettings(getContext());
    }

    private void setAgeLimitChecked(boolean checked) {
        if (ageLimitRadio != null) {
            ageLimitRadio.setChecked(checked);
        }

        // Ties the age-select row's clickability to the age radio, so level selection works only
        // in age mode.
        if (ageSelectParent != null) {
            ageSelectParent.setClickable(checked);
        }
    }

    private void setAllLimitChecked(boolean checked) {
        if (allLimitRadio != null) {
            allLimitRadio.setChecked(checked);
        }
    }

    private void setNoLimitChecked(boolean checked) {
        if (noLimitRadio != null) {
            noLimitRadio.setChecked(checked);
        }
    }

    /**
     * Sets all three radios on every call, so at most one is left checked. It also enables the
     * age-select row to match the age radio.
     */
    private void updateRadioStates(boolean allLimit, boolean ageLimit, boolean noLimit) {
        setAllLimitChecked(allLimit);
        setAgeLimitChecked(ageLimit);
        setNoLimitChecked(noLimit);
        ViewStateUtils.setEnabled(ageSelect, ageLimit);
    }

    private void updateViews() {
        int settings = ContentRatingUtils.getAppInstallSettings(getContext());
        LogUtils.logInfo(TAG, "updateViews -> settings:" + settings);

        // For example, settings 1 checks only the age radio and keeps the grade info. Settings 2
        // or 0 check their own radio and clear the grade info.
        switch (settings) {
            case 2:
                updateRadioStates(true, false, false);
                ContentRatingUtils.putAppMarketGradeInfo(getContext(), null);
                break;
            case 1:
                updateRadioStates(false, true, false);
                break;
            case 0:
                updateRadioStates(false, false, true);
                ContentRatingUtils.putAppMarketGradeInfo(getContext(), null);
                break;
            // For unknown values such as -1 (unset), a child's phone shows all-limit and clears
            // the grade info, and any other phone shows no-limit. The stored setting itself is not
            // written here.
            default:
                if (CommonUtils.isChildsPhone(getContext())) {
                    updateRadioStates(true, false, false);
                    ContentRatingUtils.putAppMarketGradeInfo(getContext(), null);
                } else {
                    updateRadioStates(false, false, true);
                }
                break;
        }
        // Keeps the raw value even when the default branch was taken, so onResume will not
        // re-write an unknown value.
        lastSetting = settings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TextUtils.equals treats two nulls as equal. Any request or result code is compared,
        // including a cancel from the market.
        String finalValue = ContentRatingUtils.getAppMarketGradeSettings(getContext());
        if (!TextUtils.equals(initialValue, finalValue)) {
            // Age group action happend,report it.
            TrackHelper.recordTrack(getContext(), "ACTION_04",
                String.valueOf(R.string.content_restrict_install_title), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }

        View inflatedView;
        // A separate layout is used when the font scale is large.
        if (CommonUtils.isLargeFontScale()) {
            inflatedView = inflater.inflate(R.layout.frag_install_limit_older, container, false);
        } else {
            inflatedView = inflater.inflate(R.layout.frag_install_limit, container, false);
        }

        // Views must be bound first so updateViews has radios to check.
        setupViews(inflatedView);
        updateViews();
        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();

        String gradeInfo = ContentRatingUtils.getAppMarketGradeSettings(getContext());
        int installSetting = ContentRatingUtils.getAppInstallSettings(getContext());

        // if gradeInfo has value, install settings switch to age limit, because
        // values in gradeInfo is valid and means restrict.
        // otherwise, set install settings by last settings.
        if (!TextUtils.isEmpty(gradeInfo) && (installSetting == 1)) {
            ContentRatingUtils.setAppInstallSettings(getContext(), 1);
        } else {
            if ((lastSetting == 0)
                || (lastSetting == 2)) {
                ContentRatingUtils.setAppInstallSettings(getContext(), lastSetting);
            } else {
                LogUtils.logWarn(TAG, "AppInstallSettings is err！");
            }
        }
        updateViews();
    }
}
