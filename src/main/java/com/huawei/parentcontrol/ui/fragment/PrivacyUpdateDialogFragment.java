/*
 * Shows a dialog announcing the updated privacy statement and user agreement, with a single
 * confirm button. showPrivacyUpdate rejects null inputs, stores the listener and shows the
 * fragment; onCreateDialog builds the AlertDialog and binds the message. The intro text depends on
 * whether this is a child's phone. The sub message highlights the network wording and turns the
 * privacy and agreement texts into links that open their screens. Confirming reports an event,
 * signs the agreement if absent, calls the listener's onAgree and records the location privacy
 * version.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.android.os.BuildEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.support.SignRecordDbUtil;
import com.huawei.parentcontrol.agreement.AgreementService;
import com.huawei.parentcontrol.ui.activity.ParentControlPrivacyActivity;
import com.huawei.parentcontrol.ui.activity.UserAgreementActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PrivacyUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

public class PrivacyUpdateDialogFragment extends DialogFragment {
    private static final String TAG = "PrivacyUpdateDialogFragment";

    /**
     * Set only through setListener, which ignores null. processPrivacyAgree skips the callback
     * when it is unset.
     */
    private PrivacyUpdateListener listener;

    /**
     * EMUI SDK 20 and below get extra start and end padding. Both the intro and the sub-message
     * template follow CommonUtils.isChildsPhone. The three pieces are then found in the plain text
     * of the rendered HTML. Their spans go on one shared SpannableString, so each later step keeps
     * the earlier spans.
     */
    private void bindMessage(View dialogView) {
        if (BuildEx.VERSION.EMUI_SDK_INT <= 20) {
            dialogView.setPadding(getResources()
                    .getDimensionPixelSize(R.dimen.androidhwext_attr_max_padding_start2),
                    0, getResources()
                    .getDimensionPixelSize(R.dimen.androidhwext_attr_max_padding_end2), 0);
        }
        TextView tvMessage1 = (TextView) dialogView.findViewById(R.id.msg_primary);
        if (CommonUtils.isChildsPhone(getContext())) {
            tvMessage1.setText(getString(R.string.introduction_remote_guardian_service_child));
        } else {
            tvMessage1.setText(getString(R.string.introduction_remote_guardian_service_elder));
        }
        String hButton = getString(R.string.network_connect);
        String privacyText = getString(StringUtils.toTabletResId(R.string.privacy_statement_remote_guarding));
        String agreementText = getString(StringUtils.toTabletResId(R.string.remote_guard_use_protocol_link));

        // Format arguments are, in order: network wording, user agreement text (agreementText),
        // privacy statement text (privacyText). The string resource decides where each one lands.
        Spanned result = Html.fromHtml(getString(CommonUtils.isChildsPhone(getContext()) ? R.string.privacy_sub_message_child_new
                : R.string.privacy_sub_message_elder_new, hButton, agreementText, privacyText),
                Html.FROM_HTML_MODE_LEGACY);
        TextView tvMessage2 = (TextView) dialogView.findViewById(R.id.msg_sub);
        tvMessage2.setText(result);
        SpannableString ss = new SpannableString(result);
        int startHighlight = result.toString().indexOf(hButton);
        int endHighlight = startHighlight + hButton.length();
        // The highlight range must end before the last character, so network wording that closes
        // the message stays plain.
        if (startHighlight != -1 && endHighlight < result.length()) {
            setHighlightSpan(tvMessage2, ss, startHighlight, endHighlight);
        }
        int startPrivacy = result.toString().indexOf(privacyText);
        int endPrivacy = startPrivacy + privacyText.length();
        // Link ranges may end exactly at the text end. For example, a 20-character privacy text at
        // index 80 of a 100-character message gives 80 to 100, which passes. A missing text gives
        // a start of -1, which can also pass here, but setPrivacyLink rejects the negative start.
        if (startPrivacy < endPrivacy && endPrivacy <= result.length()) {
            setPrivacyLink(tvMessage2, ss, startPrivacy, endPrivacy);
        }
        // agreementText holds the user agreement text, so this range gets the user agreement link.
        int startStatement = result.toString().indexOf(agreementText);
        int endStatement = startStatement + agreementText.length();
        // Same bounds as the privacy link; a start of -1 passes here and is rejected by the
        // helper.
        if (startStatement < endStatement && endStatement <= result.length()) {
            setUserAgreementLink(tvMessage2, ss, startStatement, endStatement);
        }
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        processPrivacyAgree();
    }

    /**
     * When the fragment has no activity, nothing is reported, signed or notified. Otherwise the
     * steps run in this order: report the event, sign the agreement if none exists, notify the
     * listener, then store the location privacy version. The listener therefore runs before that
     * version is written.
     */
    private void processPrivacyAgree() {
        ParentControlLogger.logInfo(TAG, "processPrivacyAgree");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            ParentControlLogger.logError(TAG, "processPrivacyAgree: activity null");
            return;
        }
        ReporterUtils.reportEvent(86);
        AgreementService.getInstance().signIfAbsent("", activity, "");
        if (listener != null) {
            listener.onAgree();
        }
        PrivacyUtils.setLocationPrivacyVersion(getContext());
    }

    /**
     * Adds the privacy link span and the medium font over the range, and enables
     * LinkMovementMethod so taps reach the span. The color comes from the span's updateDrawState.
     * An invalid range only sets the text.
     */
    private void setPrivacyLink(TextView txt, SpannableString ss, int startIndex, int endIndex) {
        boolean isInvalid = startIndex < 0 || startIndex >= endIndex;
        if (!isInvalid && endIndex <= ss.toString().length()) {
            ParentControlPrivacyLinkSpan parentControlPrivacyLinkSpan = new ParentControlPrivacyLinkSpan();
            ss.setSpan(parentControlPrivacyLinkSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan(Typeface.create("HwChinese-medium", Typeface.NORMAL)),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt.setText(ss);
            txt.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            txt.setText(ss);
        }
    }

    /**
     * Works like setPrivacyLink, but the span opens the user agreement screen.
     */
    private void setUserAgreementLink(TextView txt, SpannableString ss, int startIndex, int endIndex) {
        boolean isInvalid = startIndex < 0 || startIndex >= endIndex;
        if (!isInvalid && endIndex <= ss.toString().length()) {
            UserAgreementLinkSpan userAgreementLinkSpan = new UserAgreementLinkSpan();
            ss.setSpan(userAgreementLinkSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan(Typeface.create("HwChinese-medium", Typeface.NORMAL)),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt.setText(ss);
            txt.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            txt.setText(ss);
        }
    }

    /**
     * Uses the inverted test with an early return: a negative or empty range, or one that reaches
     * the end of the text, only sets the text. Otherwise the range gets the primary text color, a
     * normal style span and the medium font family.
     */
    private void setHighlightSpan(TextView txt, SpannableString ss, int startIndex, int endIndex) {
        boolean isInvalid = startIndex < 0 || startIndex >= endIndex;
        if (isInvalid || endIndex >= ss.toString().length()) {
            txt.setText(ss);
            return;
        }
        ss.setSpan(new ForegroundColorSpan(SafeResource.getColor(getContext(), R.color.text_color_primary)),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.NORMAL), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TypefaceSpan("HwChinese-medium"),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.setText(ss);
    }

    /**
     * 显示隐私协议
     *
     * @param activity activity
     * @param listener listener
     */
    public static void showPrivacyUpdate(FragmentActivity activity, PrivacyUpdateListener listener) {
        // With a null activity or listener, nothing is shown and the error is only logged.
        if (activity == null || listener == null) {
            ParentControlLogger.logError(TAG, "showPrivacyUpdate-> get null parameters.");
            return;
        }
        PrivacyUpdateDialogFragment fragment = new PrivacyUpdateDialogFragment();
        fragment.setListener(listener);
        FragmentUtils.showDialogFragment(activity, fragment, TAG);
    }

    /**
     * The neutral button is the only button and it confirms; the dialog is not made non-cancelable
     * here.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_frag_priv,
                null);
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_privacy_parent_control_title)
                .setView(dialogView)
                .setNeutralButton(R.string.alert_confirm_text,
                        (DialogInterface dlg, int which) -> onConfirmClicked(dlg, which))
                .create();
        bindMessage(dialogView);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Closes the sign record database when the fragment is destroyed.
        super.onDestroy();
        SignRecordDbUtil.closeDatabase();
    }

    /**
     * 设置监听器
     *
     * @param listener 隐私协议监听
     */
    public void setListener(PrivacyUpdateListener listener) {
        // A null listener is ignored, so any listener set earlier is kept.
        if (listener == null) {
            ParentControlLogger.logError(TAG, "setListener-> get null parameters.");
            return;
        }
        this.listener = listener;
    }

    /**
     * 隐私协议监听
     */
    public interface PrivacyUpdateListener {
        /**
         * 同意监听
         */
        void onAgree();
    }

    /**
     * Link span over the privacy statement text; a click opens the privacy screen with the
     * fragment's current context. updateDrawState first applies the default link look, then sets
     * the high-light color and removes the underline. When the fragment has no context, the
     * default look stays.
     */
    private class ParentControlPrivacyLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            ParentControlPrivacyActivity.launchPrivacyActivity(getContext());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (ds == null) {
                ParentControlLogger.logWarn(TAG, "updateDrawState -> get null params");
                return;
            }
            Context context = getContext();
            if (context == null) {
                return;
            }
            ds.setColor(context.getColor(R.color.color_control_high_light));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Draws the same way as the privacy span; a click opens the user agreement screen.
     */
    private class UserAgreementLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            UserAgreementActivity.launchUserAgreement(getContext());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (ds == null) {
                ParentControlLogger.logWarn(TAG, "updateDrawState -> get null params");
                return;
            }
            Context context = getContext();
            if (context == null) {
                return;
            }
            ds.setColor(context.getColor(R.color.color_control_high_light));
            ds.setUnderlineText(false);
        }

    }
}
