/*
 * Shows a setup screen where the user chooses who the phone is for: themselves, a child or elders.
 * The choice goes back to the caller in the current_mode_code extra. The radio buttons and their
 * row containers share modeListener, which keeps one option checked and records a mode code;
 * onResume applies that code again to the radios and to the child limit tip. Confirm returns OK at
 * once for the self and elders choices. The child choice may first pass a super privacy dialog,
 * then either returns at once or goes through ChoosePswActivity, whose OK result is passed on.
 * Time spent on the page is measured by mPageTimer and sent with the reported events.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.utils.DurationTimer;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

public class SelectUserActivity extends BaseActivity {
    private static final String TAG = SelectUserActivity.class.getSimpleName();

    /**
     * In milliseconds: confirmListener drops a tap that comes sooner than this after the last
     * accepted tap.
     */
    private static final int DOUBLE_CLICK_INTERVAL = 500;

    /**
     * Starting value for the last accepted confirm time. The first tap then gives an interval far
     * above 500 and is always accepted.
     */
    private static final long NEGATIVE_ONE = -1L;

    private View mStepperView;

    private TextView mStepLeftText;

    private TextView mStepRightText;

    private LinearLayout mStepLeftLayout;

    private RadioButton mRadioChooseMe;

    private RadioButton mRadioChooseChild;

    private RadioButton mRadioChooseElders;

    private LinearLayout mStepRightLayout;

    private TextView mTextView_Child;

    private TextView mTextView_child_summary;

    private View mLynChooseMe;

    private View mLynChooseChild;

    private View mLynChooseElders;

    private View mLynChildLimitTip;

    /**
     * Description texts passed with each row to CommonUtils.changeTypeToRadioButtonWithDesc. They
     * are set in refreshSelectionTips, which initViews calls during onCreate, before any tap can
     * reach modeListener.
     */
    private String mTextSelectMe;

    private String mTextSelectChild;

    private String mTextSelectElder;

    /**
     * Started in onResume and stopped in onPause; reportEvent sends its elapsed seconds as the
     * time parameter.
     */
    private DurationTimer mPageTimer = new DurationTimer();

    /**
     * Holds 0, 1 or 2 after the user taps the self, child or elders row. It holds NONE until then
     * or after cancel, and confirm will not proceed while it does.
     */
    private int mCurrentModeCode = ParentModeType.NONE.getValue();

    private Context mContext;

    /**
     * Each branch sets all three radios, so only the tapped option stays checked. It marks the
     * matching row as selected and shows the child limit tip only for the child option. A radio
     * and its row container map to the same case, so tapping either has the same effect.
     */
    private View.OnClickListener modeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            
            switch (view.getId()) {
                case R.id.radio_choose_me:
                case R.id.choose_me:
                    mLynChildLimitTip.setVisibility(View.GONE);
                    mRadioChooseMe.setChecked(true);
                    mRadioChooseChild.setChecked(false);
                    mRadioChooseElders.setChecked(false);
                    CommonUtils.changeTypeToRadioButtonWithDesc(
                            mLynChooseChild, false, mTextSelectChild);
                    CommonUtils.changeTypeToRadioButtonWithDesc(
                            mLynChooseMe, true, mTextSelectMe);
                    CommonUtils.changeTypeToRadioButtonWithDesc(
                            mLynChooseElders, false, mTextSelectElder);
                    mCurrentModeCode = 0;
                    break;
                case R.id.radio_choose_child:
                case R.id.choose_child:
                    mLynChildLimitTip.setVisibility(View.VISIBLE);
                    mRadioChooseMe.setChecked(false);
                    mRadioChooseChild.setChecked(true);
                    mRadioChooseElders.setChecked(false);
                    CommonUtils.changeTypeToRadioButtonWithDesc(
                            mLynChooseChild, true, mTextSelectChild);
                    CommonUtils.changeTypeToRadioButtonWithDesc(
                            mLynChooseMe, false, mTextSelectMe);
                    CommonUtils.changeTypeToRadioButtonWithDesc(
                            mLynChooseElders, false, mTextSelectElder);
                    mCurrentModeCode = 1;
                    break;
                case R.id.radio_choose_elders:
                case R.id.choose_elders:
                    mLynChildLimitTip.setVisibility(View.GONE);
                    mRadioChooseMe.setChecked(false);
                    mRadioChooseChild.setChecked(false);
                    mRadioChooseElders.setChecked(true);
                    CommonUtils.changeTypeToRadioButtonWithDesc(
                            mLynChooseChild, false, mTextSelectChild);
                    CommonUtils.changeTypeToRadioButtonWithDesc(
                            mLynChooseMe, false, mTextSelectMe);
                    CommonUtils.changeTypeToRadioButtonWithDesc(
                            mLynChooseElders, true, mTextSelectElder);
                    mCurrentModeCode = 2;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets the choice to NONE and finishes with RESULT_CANCELED; the result carries no data.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCurrentModeCode = ParentModeType.NONE.getValue();
            Intent intent = new Intent();
            intent.putExtra("current_mode_code", mCurrentModeCode);
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    // ignores a second click that comes within the double click interval.
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        private long mLastClickTime = NEGATIVE_ONE;

        @Override
        public void onClick(View view) {
            long currentTime = System.currentTimeMillis();
            long timeInterval = currentTime - mLastClickTime;
            // Example: with the last accepted tap at 1000 ms, a tap at 1300 gives 300, which is
            // below 500, so it is dropped without updating mLastClickTime. A tap at 1600 gives 600
            // and is accepted.
            if (timeInterval < DOUBLE_CLICK_INTERVAL) {
                // double click
                return;
            }
            mLastClickTime = currentTime;

            ParentControlLogger.logInfo(TAG, "onClick ->> choose state : " + mCurrentModeCode);
            Intent intent = new Intent();
            intent.putExtra("current_mode_code", mCurrentModeCode);
            // With nothing chosen, a toast asks for a choice and the result is set to cancelled.
            // The activity stays open, so the user can pick an option and confirm again.
            if (mCurrentModeCode == ParentModeType.NONE.getValue()) {
                Toast.makeText(mContext, mContext.getResources().getString(
                        R.string.new_introduce_please_select_user_toast), Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED, intent);
            } else if (mCurrentModeCode == ParentModeType.FOR_ME_COMMON.getValue()) {
                reportEvent(2200);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (mCurrentModeCode == ParentModeType.FOR_ELDERS.getValue()) {
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // Any code not matched above is handled as the child choice. When the device
                // supports super privacy and that mode is on, the user must confirm the dialog
                // first; cancelling it leaves the page open.
                if (CommonUtils.isSupportPrivacyDevice() && CommonUtils.isSuperPrivacyModeOpen()) {
                    // if super privacy mode open, show tip
                    showSuperPrivacyDialog();
                } else {
                    // choose child mode.
                    goToChoosePsw();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the listeners, which use it for the toast, the resources and the
        // ChoosePswActivity intent.
        mContext = this;
        mPageTimer.resume();
        ReporterUtils.reportEventWithUser(2270);
        setToolbarVisible(false);

        // Large font scale loads a different layout; initViews branches on the same check, because
        // the two layouts hold different views.
        if (CommonUtils.isLargeFontScale()) {
            setContentLayoutId(R.layout.layout_select_user_older);
        } else {
            setContentLayoutId(R.layout.layout_select_user);
        }

        initViews();
        // Writes -1 under guide_choose in shared preferences each time the page is created.
        saveGuideState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPageTimer.start();
        // Applying the code again here keeps the radios and the child limit tip matched to
        // mCurrentModeCode, including a value set through setSelectedMode since the last resume.
        updateRadioChecks();
        updateChildLimitTip();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPageTimer.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super.onBackPressed, using the page time as it stands at that moment.
        reportEvent(2271);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 comes from goToChoosePsw. An OK result passes ChoosePswActivity's data on
        // unchanged as this page's result and finishes. Any other result is consumed here without
        // calling super, and the page stays open.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only stores the code. The radios and the limit tip follow it on the next onResume, but the
     * row descriptions are not redrawn.
     */
    protected void setSelectedMode(int mode) {
        mCurrentModeCode = mode;
    }

    /**
     * Copies the mode code onto the three radios, clearing all three for NONE or any code other
     * than 0, 1 and 2. It returns early if any radio was not found.
     */
    private void updateRadioChecks() {
        if (mRadioChooseMe == null || mRadioChooseChild == null || mRadioChooseElders == null) {
            return;
        }

        if (mCurrentModeCode == 0) {
            mRadioChooseMe.setChecked(true);
            mRadioChooseChild.setChecked(false);
            mRadioChooseElders.setChecked(false);
        } else if (mCurrentModeCode == 1) {
            mRadioChooseMe.setChecked(false);
            mRadioChooseChild.setChecked(true);
            mRadioChooseElders.setChecked(false);
        } else if (mCurrentModeCode == 2) {
            mRadioChooseMe.setChecked(false);
            mRadioChooseChild.setChecked(false);
            mRadioChooseElders.setChecked(true);
        } else {
            mRadioChooseMe.setChecked(false);
            mRadioChooseChild.setChecked(false);
            mRadioChooseElders.setChecked(false);
        }
    }

    private void reportEvent(int eventName) {
        ReporterUtils.reportEventWithMap(eventName,
                ReporterUtils.buildParam("time", mPageTimer.getElapsedSeconds()));
    }

    /**
     * The description strings are assigned before the null check, so modeListener has them even
     * when a radio is missing. The child description joins the select-child text and the original
     * parent control tips with no separator. The branches then mark the row that matches the mode
     * code as selected, or none of them for NONE.
     */
    private void refreshSelectionTips() {
        mTextSelectMe = getString(R.string.new_introduce_select_me);
        mTextSelectChild = getString(R.string.new_introduce_select_child) + getString(R.string.new_introduce_original_parentcontrol_tips);
        mTextSelectElder = getString(R.string.step_elders);

        if (mRadioChooseMe == null || mRadioChooseChild == null || mRadioChooseElders == null) {
            return;
        }

        if (mCurrentModeCode == 0) {
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseChild, false, mTextSelectChild);
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseMe, true, mTextSelectMe);
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseElders, false, mTextSelectElder);
        } else if (mCurrentModeCode == 1) {
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseChild, true, mTextSelectChild);
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseMe, false, mTextSelectMe);
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseElders, false, mTextSelectElder);
        } else if (mCurrentModeCode == 2) {
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseChild, false, mTextSelectChild);
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseMe, false, mTextSelectMe);
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseElders, true, mTextSelectElder);
        } else {
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseChild, false, mTextSelectChild);
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseMe, false, mTextSelectMe);
            CommonUtils.changeTypeToRadioButtonWithDesc(mLynChooseElders, false, mTextSelectElder);
        }
    }

    /**
     * Builds two lines: title styled as a title, then the line separator and summary in the summary
     * style. Example: title "ab", separator "\n" and summary "cde" give length 6. The title spans
     * cover 0 to 2, and the summary span covers 2 to 6, including the separator.
     */
    private SpannableString buildChildTipSpannable(String title, String summary) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(title);
        stringBuilder.append(System.getProperty("line.separator"));
        stringBuilder.append(summary);
        String resultStr = stringBuilder.toString();
        SpannableString spannableString = new SpannableString(resultStr);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a span's end join that span. The title
        // gets both a text appearance and the HwChinese-medium typeface; the rest gets only the
        // summary appearance.
        spannableString.setSpan(new TextAppearanceSpan(SelectUserActivity.this, R.style.text_seleactuser), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new TypefaceSpan("HwChinese-medium"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(SelectUserActivity.this, R.style.text_seleactuser_child_introuce), title.length(), resultStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private void setChildTips() {
        // Each tip's resource id goes through StringUtils.toTabletResId, and the id it returns is
        // the one shown.
        TextView textTips = (TextView) findViewById(R.id.tv_child_tips03);
        textTips.setText(StringUtils.toTabletResId(R.string.new_introduce_child_tips_03));
        textTips = (TextView) findViewById(R.id.tv_child_tips04);
        textTips.setText(StringUtils.toTabletResId(R.string.new_introduce_child_tips_04));
    }

    /**
     * The dialog only warns. Confirming goes on to goToChoosePsw, exactly as when super privacy is
     * off, and cancelling only logs and closes the dialog.
     */
    private void showSuperPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.web_tips);
        builder.setMessage(R.string.super_privacy_tips_child);
        builder.setNegativeButton(R.string.btn_cancel, (dialog, which)
                -> ParentControlLogger.logInfo(TAG, "super privacy tips dialog dismiss"));
        builder.setPositiveButton(R.string.btn_confirm, (dialog, which)
                -> onSuperPrivacyConfirmed(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showSuperPrivacyTip() {
        // This only ever makes the tip visible. On devices without privacy support, the tip keeps
        // whatever visibility the layout gives it.
        if (CommonUtils.isSupportPrivacyDevice()) {
            LinearLayout tipView = (LinearLayout) findViewById(R.id.tv_super_privacy_tip);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the child code 1 shows the limit tip, the same rule modeListener applies on a tap.
     */
    private void updateChildLimitTip() {
        if (mCurrentModeCode == 1) {
            mLynChildLimitTip.setVisibility(View.VISIBLE);
        } else {
            mLynChildLimitTip.setVisibility(View.GONE);
        }
    }

    /**
     * Reports event 2201 first in both paths. If ProviderSettingsHelper has history data for
     * FOR_CHILD_COMMON, the page returns OK at once with is_from_introduce and the mode code,
     * skipping the password step. Otherwise ChoosePswActivity gets the same extras, and its result
     * comes back under request 1001.
     */
    private void goToChoosePsw() {
        reportEvent(2201);
        if (new ProviderSettingsHelper().hasHistoryData(mContext, ParentModeType.FOR_CHILD_COMMON)) {
            Intent intent = new Intent();
            intent.putExtra("is_from_introduce", true);
            intent.putExtra("current_mode_code", mCurrentModeCode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, ChoosePswActivity.class);
            intent.putExtra("is_from_introduce", true);
            intent.putExtra("current_mode_code", mCurrentModeCode);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * The elders row is expected to exist, but each divider is null-checked, so a layout that
     * lacks a given divider is tolerated.
     */
    private void hideElderViews() {
        mLynChooseElders.setVisibility(View.GONE);
        View dividerView = findViewById(R.id.dividing_line_elders);
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
        dividerView = findViewById(R.id.older_divider_elders_pre);
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
        dividerView = findViewById(R.id.older_divider_elders_next);
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
    }

    private void saveGuideState() {
        SharedPreferencesUtils.setIntValue(this, "guide_choose", -1);
    }

    private void initViews() {
        // Binding comes first because the code below uses the text and row views it looks up.
        bindRadioViews();

        // The elders option stays visible only when CommonUtils.isOptbEnabled is true.
        if (!CommonUtils.isOptbEnabled()) {
            hideElderViews();
        }

        String summaryTxt;
        // In the regular layout, the child row shows its title and summary in one spannable
        // TextView. The large font layout instead styles its dividers and shows the summary in a
        // separate TextView.
        if (!CommonUtils.isLargeFontScale()) {
            summaryTxt = getResources().getString(R.string.new_introduce_original_parentcontrol_tips);
            String childTxt = getResources().getString(R.string.new_introduce_select_child);
            SpannableString spannableString = buildChildTipSpannable(childTxt, summaryTxt);
            mTextView_Child.setText(spannableString, TextView.BufferType.SPANNABLE);
        } else {
            CommonUtils.setTwoOlderDivider(
                    findViewById(R.id.older_divider_choose_me_pre));
            CommonUtils.setTwoOlderDivider(
                    findViewById(R.id.older_divider_child_pre));
            CommonUtils.setTwoOlderDivider(
                    findViewById(R.id.older_divider_child_next));
            CommonUtils.setTwoOlderDivider(
                    findViewById(R.id.older_divider_elders_pre));
            CommonUtils.setTwoOlderDivider(
                    findViewById(R.id.older_divider_elders_next));
            CommonUtils.setTwoOlderDivider(
                    findViewById(R.id.older_divider_choose_elders_next));
            mTextView_child_summary.setVisibility(View.VISIBLE);
        }

        mStepperView = findViewById(R.id.stepper);
        mStepRightLayout = (LinearLayout) mStepperView.findViewById(R.id.step_right_layout);
        mStepLeftLayout = (LinearLayout) mStepperView.findViewById(R.id.step_left_layout);
        // The stepper's left side cancels and its right side confirms; their labels and button
        // styling are set here in code.
        mStepLeftLayout.setOnClickListener(cancelListener);
        mStepRightLayout.setOnClickListener(confirmListener);
        mStepLeftText = (TextView) findViewById(R.id.step_left);
        mStepLeftText.setText(R.string.btn_cancel);
        CommonUtils.changeTypeToButton(mStepLeftText);
        mStepRightText = (TextView) findViewById(R.id.step_right);
        mStepRightText.setText(R.string.btn_confirm);
        CommonUtils.changeTypeToButton(mStepRightText);

        mLynChildLimitTip = findViewById(R.id.ly_child_limit_tip);
        // Eight tip strings joined by semicolons become the accessibility description of the child
        // limit tip, so a screen reader announces them as one item.
        String childLimitTip = new StringBuilder()
                .append(SafeResource.getString(this, R.string.new_introduce_function_limit))
                .append(";").append(SafeResource.getString(this, R.string.privacy_notice_8_1))
                .append(";").append(SafeResource.getString(this, R.string.new_introduce_mulite_user_limit))
                .append(";").append(SafeResource.getString(this, R.string.new_introduce_child_tips_03))
                .append(";").append(SafeResource.getString(this, R.string.new_introduce_child_tips_04))
                .append(";").append(SafeResource.getString(this, R.string.guide_limit_tip_2))
                .append(";").append(SafeResource.getString(this, R.string.guide_limit_tip_3))
                .append(";").append(SafeResource.getString(this, R.string.guide_limit_tip_4))
                .toString();
        mLynChildLimitTip.setContentDescription(childLimitTip);

        setChildTips();

        showSuperPrivacyTip();

        // draw the system bars in the page background color
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status and navigation bar colors below only take effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));

        // Runs last, after every row is bound, to apply the descriptions and the selected state
        // for the current mode code.
        refreshSelectionTips();
    }

    /**
     * Both the radio buttons and the row containers get modeListener, which is why its switch
     * lists two ids for each option.
     */
    private void bindRadioViews() {
        mTextView_Child = (TextView) findViewById(R.id.textView_child);
        mTextView_child_summary = (TextView) findViewById(R.id.textView_child_summary);
        mRadioChooseMe = (RadioButton) findViewById(R.id.radio_choose_me);
        mRadioChooseChild = (RadioButton) findViewById(R.id.radio_choose_child);
        mRadioChooseElders = (RadioButton) findViewById(R.id.radio_choose_elders);
        mRadioChooseMe.setOnClickListener(modeListener);
        mRadioChooseChild.setOnClickListener(modeListener);
        mRadioChooseElders.setOnClickListener(modeListener);

        mLynChooseMe = findViewById(R.id.choose_me);
        mLynChooseChild = findViewById(R.id.choose_child);
        mLynChooseElders = findViewById(R.id.choose_elders);
        mLynChooseMe.setOnClickListener(modeListener);
        mLynChooseChild.setOnClickListener(modeListener);
        mLynChooseElders.setOnClickListener(modeListener);
    }

    private void onSuperPrivacyConfirmed(DialogInterface dialog, int which) {
        goToChoosePsw();
    }
}
