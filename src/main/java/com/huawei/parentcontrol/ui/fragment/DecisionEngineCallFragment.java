/*
 * Shows a dialog asking the user to enable or ignore a feature, with an intro line whose last word
 * is a link to a tips page. onCreate registers this fragment's activity with DecisionEngineClient
 * and onDestroy unregisters it. The ignore button, the enable button and any cancel (back or a tap
 * outside) all go through reportAndGoHome. That method reports an event, sends a user-operation
 * event tagged "cancel" or "goto", starts HomeActivity only for enable, and then finishes the host
 * activity. The link span starts the tips intent and also finishes the host.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.HomeActivity;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import decision.engine.client.DecisionEngineClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The class written to implement the decision engine call
 *
 */
public class DecisionEngineCallFragment extends DialogFragment {
    private static final String TAG = DecisionEngineCallFragment.class.getSimpleName();

    /**
     * isCancel is true for the ignore button and for onCancel, and false only for the enable
     * button. The enable branch starts HomeActivity before finishActivity, while the fragment
     * still has its activity. Both branches end by finishing the host, so the dialog never leaves
     * the activity open.
     */
    private void reportAndGoHome(boolean isCancel) {
        if (isCancel) {
            ReporterUtils.reportEvent(2101);
            Map<String, Object> uEData = new HashMap<>(2);
            uEData.put("op", "cancel");
            DecisionEngineClient.sendEvent("com.huawei.tips.intent.action.UE_DATA_USER_OPERATION", uEData);
            LogUtils.logDebug(TAG, "cancal opreation");
        } else {
            ReporterUtils.reportEvent(2102);
            startActivity(new Intent(getContext(), HomeActivity.class));
            Map<String, Object> uEData = new HashMap<>(2);
            uEData.put("op", "goto");
            DecisionEngineClient.sendEvent("com.huawei.tips.intent.action.UE_DATA_USER_OPERATION", uEData);
            LogUtils.logDebug(TAG, "goto home opreation");
        }
        finishActivity();
    }

    /**
     * Returns quietly when the fragment is detached or the activity is already finishing, so a
     * second path, such as a link tap followed by a cancel, does no repeated finish.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.finish();
    }

    private void onIgnoreClick(DialogInterface dialog, int which) {
        reportAndGoHome(true);
    }

    private void onEnableClick(DialogInterface dialog, int which) {
        reportAndGoHome(false);
    }

    /**
     * Formats decision_engine_dialog_intro_2 with the screen_time label and the jump word, then
     * turns the last occurrence of the jump word into a link. For example, a 40-char message
     * ending in a 10-char jump word gives start 30 and end 40, which passes the range check.
     */
    private void setupJumpLink(TextView jumpAction) {
        Activity activity = getActivity();
        if (jumpAction == null || activity == null) {
            return;
        }

        String jumpWord = activity.getString(R.string.learn_more2);
        String suggesttion = activity.getString(R.string.decision_engine_dialog_intro_2, activity.getString(R.string.screen_time), jumpWord);
        SpannableString ss = new SpannableString(suggesttion);
        int messageLength = suggesttion.length();

        int subStringStart = suggesttion.lastIndexOf(jumpWord);
        // When the word is not found, the TextView keeps whatever text its layout gave it and no
        // link is set.
        if (subStringStart == -1) {
            LogUtils.logWarn(TAG, "setClickableSpanForTextView lastIndexOf return -1");
            return;
        }

        int subStringEnd = subStringStart + jumpWord.length();

        // make the jump word a link to the tips page.
        if (isValidSpanRange(subStringStart, subStringEnd, messageLength)) {
            ss.setSpan(new JumpLinkSpan(), subStringStart, subStringEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("HwChinese-medium"), subStringStart, subStringEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        jumpAction.setMovementMethod(LinkMovementMethod.getInstance());
        jumpAction.setText(ss);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LogUtils.logDebug(TAG, "onCancel");
        reportAndGoHome(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug(TAG, "oncreate begin");
        DecisionEngineClient.register(getActivity());
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null root because the AlertDialog provides the parent, which is why
        // InflateParams is suppressed.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_decision_engine_call, null);

        builder.setNegativeButton(R.string.ignore, (dialog, which) -> onIgnoreClick(dialog, which));
        builder.setPositiveButton(R.string.enable, (dialog, which) -> onEnableClick(dialog, which));
        builder.setView(view);
        setupJumpLink(view.findViewById(R.id.jump_action));

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    @Override
    public void onDestroy() {
        DecisionEngineClient.unregister(getActivity());
        super.onDestroy();
    }

    /**
     * Rejects negative starts, empty spans and spans past the text. For example, (5, 5, 40) is
     * false and (30, 40, 40) is true.
     */
    private boolean isValidSpanRange(int start, int end, int length) {
        if (start < 0 || start >= end || end > length) {
            return false;
        }

        return true;
    }

    /**
     * Inner, not static, so it can call the fragment's startActivity, finishActivity and
     * getContext.
     */
    private class JumpLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent("com.huawei.tips.JUMP_TO_TIPS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.huawei.tips");
            intent.putExtra("featureID", "SF-10044767_f002");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.logWarn(TAG, "onClick ActivityNotFoundException");
            }
            finishActivity();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (ds == null) {
                LogUtils.logWarn(TAG, "updateDrawState -> get null params");
                return;
            }

            // Draws the link in the highlight color from resources and removes the default
            // underline.
            ds.setColor(getContext().getColor(R.color.color_control_high_light));
            ds.setUnderlineText(false);
        }
    }
}
