/*
 * Shows a consent dialog for the privacy statement and user agreement and records the user's
 * choice. onCreateDialog builds an alert with agree and cancel buttons around an inflated layout,
 * and initMessageViews fills the primary and secondary text for a child's or an elder's phone. In
 * the secondary text the network phrase is restyled, and the privacy-statement and user-agreement
 * phrases become clickable spans that open their activities. Agree signs the agreement, notifies
 * the listener, stores the privacy version and requests bind info; cancel unsigns and notifies.
 * onDestroy closes the sign-record database.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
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
import com.huawei.parentcontrol.utils.PrivacyUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

/**
 * 隐私弹框，用于用户同意或拒绝隐私声明
 */
public class TermsDialogFragment extends DialogFragment {
    private static final String LOG_TAG = "TermsDialogFragment";

    /**
     * Kept only in this field, not in the arguments, so both click paths skip the callback when it
     * is null.
     */
    private TermsDialogListener listener;

    /**
     * Creates the fragment, attaches the listener and shows it under the tag
     * "TermsDialogFragment".
     */
    public static void show(FragmentActivity activity, TermsDialogListener listener) {
        TermsDialogFragment dialog = new TermsDialogFragment();
        dialog.setListener(listener);
        FragmentUtils.showDialogFragment(activity, dialog, "TermsDialogFragment");
    }

    private void initMessageViews(View root) {
        // On EMUI SDK level 20 or lower the root gets horizontal padding from the extended
        // dimension resources.
        if (BuildEx.VERSION.EMUI_SDK_INT <= 20) {
            Resources resources = getResources();
            root.setPadding(resources.getDimensionPixelSize(R.dimen.androidhwext_attr_max_padding_start2), 0,
                resources.getDimensionPixelSize(R.dimen.androidhwext_attr_max_padding_end2), 0);
        }

        TextView mainMessage = root.findViewById(R.id.msg_primary);
        // Child phones get the child introduction and sub-message strings, other phones the elder
        // variants.
        int mainMessageId = CommonUtils.isChildsPhone(getContext()) ? R.string.introduction_remote_guardian_service_child :
                R.string.introduction_remote_guardian_service_elder;
        mainMessage.setText(getString(mainMessageId));
        String highlightMessage = getString(R.string.network_connect);
        String highlightMessage2 = getString(
                StringUtils.toTabletResId(R.string.privacy_statement_remote_guarding));
        String highlightMessage3 = getString(StringUtils.toTabletResId(R.string.remote_guard_use_protocol_link));
        // The format arguments are passed in the order network phrase, user-agreement link text,
        // privacy-statement text; the sub-message is then parsed as HTML so the phrases are
        // searched in the plain text with markup removed.
        String subMessage = getString(CommonUtils.isChildsPhone(getContext()) ? R.string.privacy_sub_message_child_new :
                R.string.privacy_sub_message_elder_new, highlightMessage, highlightMessage3, highlightMessage2);
        Spanned spanned = Html.fromHtml(subMessage, Html.FROM_HTML_MODE_LEGACY);
        TextView subMessageView = root.findViewById(R.id.msg_sub);
        subMessageView.setText(spanned);

        // All three setters put spans on this one SpannableString and each sets it on the view
        // again, so the styles from earlier calls are kept.
        SpannableString spannableString = new SpannableString(spanned);
        int start = spanned.toString().indexOf(highlightMessage);
        int end = start + highlightMessage.length();
        // The network phrase is styled only when found and ending before the last character of the
        // text; the setter repeats that check.
        if ((start != -1) && (end < spanned.length())) {
            setNetworkLinkStyle(subMessageView, spannableString, start, end);
        }
        start = spanned.toString().indexOf(highlightMessage2);
        end = start + highlightMessage2.length();
        // If the phrase is missing, start is -1 and this check can still pass, so the setter's own
        // start < 0 test is what rejects it and just sets the plain text.
        if ((start < end) && (end <= spanned.length())) {
            setPrivacyLink(subMessageView, spannableString, start, end);
        }
        start = spanned.toString().indexOf(highlightMessage3);
        end = start + highlightMessage3.length();
        if ((start < end) && (end <= spanned.length())) {
            setUserAgreementLink(subMessageView, spannableString, start, end);
        }
    }

    /**
     * Makes the range clickable to open the privacy activity and sets the medium typeface;
     * LinkMovementMethod is needed for the TextView to deliver clicks to the span.
     */
    private void setPrivacyLink(TextView subMessageView, SpannableString spannableString, int start, int end) {
        if (((start < 0) || (start >= end)) || (end > spannableString.toString().length())) {
            subMessageView.setText(spannableString);
            return;
        }
        spannableString.setSpan(new PrivacyLinkSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TypefaceSpan(Typeface.create("HwChinese-medium", Typeface.NORMAL)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subMessageView.setText(spannableString);
        subMessageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Gives the network phrase the primary text color, normal style and the medium typeface
     * family; it adds no click handling.
     */
    private void setNetworkLinkStyle(TextView subMessageView, SpannableString spannableString, int start, int end) {
        if (((start < 0) || (start >= end)) || (end >= spannableString.toString().length())) {
            subMessageView.setText(spannableString);
            return;
        }
        spannableString.setSpan(new ForegroundColorSpan(SafeResource.getColor(getContext(), R.color.text_color_primary)),
            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TypefaceSpan("HwChinese-medium"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subMessageView.setText(spannableString);
    }

    /**
     * Same as setPrivacyLink but the span opens the user agreement activity.
     */
    private void setUserAgreementLink(TextView subMessageView, SpannableString spannableString, int start, int end) {
        if (((start < 0) || (start >= end)) || (end > spannableString.toString().length())) {
            subMessageView.setText(spannableString);
            return;
        }
        spannableString.setSpan(new UserAgreementSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TypefaceSpan(Typeface.create("HwChinese-medium", Typeface.NORMAL)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subMessageView.setText(spannableString);
        subMessageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context runCtx = getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The root is made non-focusable, and the message text is filled only after the dialog is
        // built, through initMessageViews.
        View root = layoutInflater.inflate(R.layout.dialog_frag_priv, null);
        root.setFocusable(false);
        AlertDialog dialog = new AlertDialog.Builder(runCtx)
            .setTitle(R.string.dialog_privacy_parent_control_title)
            .setView(root)
            .setPositiveButton(R.string.btn_agree, (dialogInterface, which) -> onAgreeClick(dialogInterface, which))
            .setNegativeButton(android.R.string.cancel, (dialogInterface, which) ->
                    onDisagreeClick(dialogInterface, which))
            .create();
        // 显示内容消息
        initMessageViews(root);
        return dialog;
    }

    public void setListener(TermsDialogListener listener) {
        this.listener = listener;
    }

    public interface TermsDialogListener {
        public void onAgree();

        public void onDisagree();
    }

    private void onAgreeClick(DialogInterface dialogInterface, int which) {
        processPrivacyAgree();
    }

    private void onDisagreeClick(DialogInterface dialogInterface, int which) {
        processPrivacyUnAgree();
    }

    private void processPrivacyAgree() {
        ParentControlLogger.logDebug(LOG_TAG, "processPrivacyAgree");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            ParentControlLogger.logError(LOG_TAG, "processPrivacyAgree: activity null");
            return;
        }
        ReporterUtils.reportEvent(86);
        // Signs only when no record exists yet, with empty strings for the other two arguments;
        // the listener is called after signing.
        AgreementService.getInstance().signIfAbsent("",activity, "");
        if (listener != null) {
            listener.onAgree();
        }

        // 设置隐私版本
        PrivacyUtils.setLocationPrivacyVersion(getContext());
        CommonUtils.requestBindInfo(getContext());
    }

    private void processPrivacyUnAgree() {
        ParentControlLogger.logDebug(LOG_TAG, "processPrivacyUnAgree");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            ParentControlLogger.logError(LOG_TAG, "processPrivacyAgree: activity null");
            return;
        }
        ReporterUtils.reportEvent(85);
        // Records refusal the same way, through unsignIfAbsent, before telling the listener.
        AgreementService.getInstance().unsignIfAbsent("", activity, "");
        if (listener != null) {
            listener.onDisagree();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database is closed whenever the fragment is destroyed, whichever button was pressed.
        SignRecordDbUtil.closeDatabase();
    }

    /**
     * 设置隐私链接信息
     */
    private class PrivacyLinkSpan extends ClickableSpan {
        /**
         * 点击事件
         * @param view view
         */
        @Override
        public void onClick(View view) {
            ParentControlPrivacyActivity.launchPrivacyActivity(getContext());
        }

        /**
         * 去除默认的下划线
         *
         * @param textPaint textPaint
         */
        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            if (textPaint == null) {
                ParentControlLogger.logWarn(LOG_TAG, "updateDrawState -> get null params");
                return;
            }
            Context context = getContext();
            if (context == null) {
                return;
            }
            // The color is read from the fragment's context, so it is applied only while the
            // fragment is attached.
            textPaint.setColor(context.getColor(R.color.color_control_high_light));
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * 设置用户协议链接信息
     */
    private class UserAgreementSpan extends ClickableSpan {
        /**
         * 点击事件
         * @param view view
         */
        @Override
        public void onClick(View view) {
            UserAgreementActivity.launchUserAgreement(getContext());
        }

        /**
         * 去除默认的下滑线
         */
        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            if (textPaint == null) {
                ParentControlLogger.logWarn(LOG_TAG, "updateDrawState -> get null params");
                return;
            }
            Context context = getContext();
            if (context == null) {
                return;
            }
            textPaint.setColor(context.getColor(R.color.color_control_high_light));
            textPaint.setUnderlineText(false);
        }
    }
}
