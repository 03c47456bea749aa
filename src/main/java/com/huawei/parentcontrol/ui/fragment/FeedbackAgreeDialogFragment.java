/*
 * Asks the user, in a non-cancelable dialog, to agree to the feedback privacy terms.
 * showAgreeDialog builds the fragment, stores the listener and shows it. onCreateDialog inflates
 * the message view, builds an AlertDialog with agree and cancel buttons, captures the context and
 * binds the message text. The message highlights the network wording and turns the privacy
 * statement text into a link that opens FeedbackPrivacyActivity. Agree records consent through
 * PrivacyUtils and then posts a message whose handling calls the listener's onAgree; cancel
 * records refusal only.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.android.os.BuildEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.support.SignRecordDbUtil;
import com.huawei.parentcontrol.ui.activity.FeedbackPrivacyActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PrivacyUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

public class FeedbackAgreeDialogFragment extends DialogFragment {
    private static final String TAG = "FeedbackAgreeDialogFragment";

    /**
     * The only message code the handler acts on; any other code goes to the default handling.
     */
    private static final int MSG_START_FEEDBACK = 100;

    /**
     * Captured by initContext during onCreateDialog and read later by the link span when it draws
     * and when it is clicked. It stays null if the fragment had no context, and that case is only
     * logged.
     */
    private Context context;
    private OnAgreeListener agreeListener;

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that constructs the fragment. Sending MSG_START_FEEDBACK defers onAgree until after the
     * button callback has returned.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_FEEDBACK) {
                if (agreeListener != null) {
                    agreeListener.onAgree();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * setCancelable(false) stops back presses and outside touches from dismissing the dialog, so
     * it closes only through one of its buttons.
     */
    public static void showAgreeDialog(FragmentActivity activity, OnAgreeListener listener) {
        FeedbackAgreeDialogFragment fragment = new FeedbackAgreeDialogFragment();
        fragment.setAgreeListener(listener);
        fragment.setCancelable(false);
        FragmentUtils.showDialogFragment(activity, fragment, TAG);
    }

    private void initContext() {
        context = getContext();
        if (context == null) {
            ParentControlLogger.logInfo(TAG, "getContext() return null");
        }
    }

    /**
     * On EMUI SDK 20 and below, the view gets extra start and end padding. The sub message is the
     * HTML-formatted string with the network wording and the statement as its two arguments. Both
     * pieces are then located in the plain text. One SpannableString carries every span, so the
     * link step keeps the highlight that was applied before it.
     */
    private void bindMessage(View dialogView) {
        if (BuildEx.VERSION.EMUI_SDK_INT <= 20) {
            dialogView.setPadding(getResources()
                    .getDimensionPixelSize(R.dimen.androidhwext_attr_max_padding_start2),
                    0, getResources()
                    .getDimensionPixelSize(R.dimen.androidhwext_attr_max_padding_end2), 0);
        }
        TextView tvMessage1 = (TextView) dialogView.findViewById(R.id.msg_primary);
        tvMessage1.setText(R.string.feedback_privacy_sub_message_introduce);
        String hButton = getString(R.string.network_connect);
        String statement = getString(StringUtils.toTabletResId(CommonUtils.IS_TABLET
                ? R.string.privacy_parent_control_feedback_tablet : R.string.privacy_parent_control_feedback));

        Spanned result = Html.fromHtml(getString(R.string.feedback_privacy_sub_message_new, hButton, statement),
                Html.FROM_HTML_MODE_LEGACY);
        TextView tvMessage2 = dialogView.findViewById(R.id.msg_sub);
        tvMessage2.setText(result);
        SpannableString ss = new SpannableString(result);
        int startHighlight = result.toString().indexOf(hButton);
        int endHighlight = startHighlight + hButton.length();
        // The highlight needs the wording to be found and to end before the last character.
        // setHighlightSpan checks the same bound again.
        if (startHighlight != -1 && endHighlight < result.length()) {
            setHighlightSpan(tvMessage2, ss, startHighlight, endHighlight);
        }
        int feedbackStart = result.toString().indexOf(statement);
        int feedbackEnd = feedbackStart + statement.length();
        // If the statement is not found, indexOf gives -1. For a five-character statement the
        // range is then -1 to 4, which passes this check. setClickableSpan rejects the negative
        // start and only sets the text.
        if (feedbackStart < feedbackEnd && feedbackEnd <= result.length()) {
            setClickableSpan(tvMessage2, ss, feedbackStart, feedbackEnd, 0);
        }
        // 字体缩放为 3.2 时调整消息字号
        if (CommonUtils.getFontScale() == 3.2F) {
            CommonUtils.setTextSizeByFontScale(tvMessage2, 10.0F, 2.0F);
        }
    }

    /**
     * Consent is recorded before the message is sent, so the listener runs only after
     * agreeFeedback has returned.
     */
    private void onAgreeClicked(DialogInterface dialog, int which) {
        ParentControlLogger.logInfo(TAG, "agree feedback button pressed");
        PrivacyUtils.agreeFeedback(getContext());
        handler.sendEmptyMessage(MSG_START_FEEDBACK);
    }

    /**
     * Records refusal only; the listener is not notified.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        ParentControlLogger.logInfo(TAG, "cancel agree feedback button pressed");
        PrivacyUtils.unAgreeFeedback(getContext());
    }

    /**
     * Applies the link color and a FeedbackPrivacyLinkSpan over the range, then sets
     * LinkMovementMethod, which TextView needs for taps to reach a ClickableSpan. A range that
     * starts negative, is empty, or reaches the end of the text gets no spans, but the text is
     * still set.
     */
    private void setClickableSpan(TextView txt, SpannableString ss, int startIndex, int endIndex, int numIndex) {
        boolean isInvalid = startIndex < 0 || startIndex >= endIndex;
        if (!isInvalid && endIndex < ss.toString().length()) {
            ss.setSpan(new ForegroundColorSpan(getResources()
                    .getColor(R.color.color_control_high_light)), startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            FeedbackPrivacyLinkSpan feedbackPrivacyLinkSpan = new FeedbackPrivacyLinkSpan(numIndex);
            ss.setSpan(feedbackPrivacyLinkSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt.setText(ss);
            txt.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            txt.setText(ss);
        }
    }

    /**
     * Colors the range with the primary text color and sets the "HwChinese-medium" font family. It
     * uses the same bounds rules as setClickableSpan, and a rejected range leaves the text
     * unchanged.
     */
    private void setHighlightSpan(TextView txt, SpannableString ss, int startIndex, int endIndex) {
        boolean isInvalid = startIndex < 0 || startIndex >= endIndex;
        if (!isInvalid && endIndex < ss.toString().length()) {
            ss.setSpan(new ForegroundColorSpan(SafeResource.getColor(getContext(), R.color.text_color_primary)),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("HwChinese-medium"),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txt.setText(ss);
    }

    /**
     * The dialog is built before initContext and bindMessage run. The view is inflated without a
     * parent, and setView attaches it to the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_frag_priv,
                null);
        dialogView.setFocusable(false);
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_feedback_privacy_title)
                .setView(dialogView)
                .setPositiveButton(R.string.btn_agree,
                        (DialogInterface dlg, int which) -> onAgreeClicked(dlg, which))
                .setNegativeButton(android.R.string.cancel,
                        (DialogInterface dlg, int which) -> onCancelClicked(dlg, which))
                .create();
        initContext();
        bindMessage(dialogView);
        return dialog;
    }

    /**
     * Closes the sign record database when the fragment is destroyed, whichever button ended the
     * dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SignRecordDbUtil.closeDatabase();
    }

    public void setAgreeListener(OnAgreeListener listener) {
        this.agreeListener = listener;
    }

    public interface OnAgreeListener {
        void onAgree();
    }

    /**
     * Link span over the statement text. updateDrawState does not call super, so it paints the
     * emui_activated_start color in the medium font with no underline. A click opens the feedback
     * privacy screen with the captured context.
     */
    private class FeedbackPrivacyLinkSpan extends ClickableSpan {
        FeedbackPrivacyLinkSpan(int num) {

        }

        @Override
        public void onClick(View view) {
            FeedbackPrivacyActivity.launchFeedbackPrivacyActivity(context);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (ds == null) {
                return;
            }
            ds.setColor(SafeResource.getColor(context, R.color.emui_activated_start));
            Typeface tf = Typeface.create("HwChinese-medium", Typeface.NORMAL);
            ds.setTypeface(tf);
            ds.setUnderlineText(false);
        }
    }
}
