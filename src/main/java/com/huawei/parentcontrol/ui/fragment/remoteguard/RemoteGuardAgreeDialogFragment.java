/*
 * Shows a non-cancelable agreement dialog for remote guarding and reports the user's choice to an
 * AgreeDialogListener. show builds the fragment, sets the listener and displays it. onCreateDialog
 * inflates the layout, wires the agree and cancel buttons, then fills the text, giving three
 * phrases of the formatted message a highlight or a clickable link. Agreeing stores the privacy
 * status and a version value, signs through AgreementService and registers a token, and only then
 * tells the listener through a message posted to messageHandler. Cancelling withdraws the
 * signature and tells the listener at once.
 */
package com.huawei.parentcontrol.ui.fragment.remoteguard;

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
import com.huawei.parentcontrol.agreement.AgreementService;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.ui.activity.ParentControlPrivacyActivity;
import com.huawei.parentcontrol.ui.activity.UserAgreementActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

/**
 * Guard agree dialog fragment
 */

public class RemoteGuardAgreeDialogFragment extends DialogFragment {
    // Callback for agree dialog operation
    public interface AgreeDialogListener {
        void onAgreed();

        void onDisagreed();
    }

    /**
     * Built with the looper of the thread that creates the fragment, so onAgreed runs later on
     * that thread, after the click handler has returned; any code other than 200 goes to the
     * default handling.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                notifyAgreed();
            } else {
                super.handleMessage(msg);
            }
        }
    };
    /**
     * Set together with context in initHelpers during onCreateDialog; the click handlers and the
     * span colors use both fields, so they must not run before the dialog is built. A null context
     * is only logged.
     */
    private ProviderSettingsHelper privacyHelper;
    private Context context;
    private AgreeDialogListener listener;

    /**
     * Show agree dialog
     *
     * @param activity activity used to show dialog
     * @param listener call back listener
     */
    public static void show(FragmentActivity activity, AgreeDialogListener listener) {
        // Create RemoteGuardAgreeDialogFragment
        RemoteGuardAgreeDialogFragment dialogFragment = new RemoteGuardAgreeDialogFragment();
        dialogFragment.setListener(listener);
        // Turning off cancel means back presses and outside taps don't dismiss the dialog, so the
        // user must choose one of its buttons.
        dialogFragment.setCancelable(false);
        FragmentUtils.showDialogFragment(activity, dialogFragment, "RemoteGuardAgreeDialogFragment");
    }

    private void notifyAgreed() {
        if (listener != null) {
            listener.onAgreed();
        }
    }

    private void initHelpers() {
        context = getContext();
        privacyHelper = new ProviderSettingsHelper();
        if (context == null) {
            ParentControlLogger.logInfo("RemoteGuardAgreeDialogFragment", "getContext() return null");
        }
    }

    private void setupContent(View dialogView) {
        // At EMUI SDK level 20 or lower, the view gets horizontal padding taken from two dimension
        // resources.
        if (BuildEx.VERSION.EMUI_SDK_INT <= 20) {
            int leftPadding = getResources().getDimensionPixelSize(R.dimen.androidhwext_attr_max_padding_start2);
            int rightPadding = getResources().getDimensionPixelSize(R.dimen.androidhwext_attr_max_padding_end2);
            dialogView.setPadding(leftPadding, 0, rightPadding, 0);
        }

        TextView msgPrimary = dialogView.findViewById(R.id.msg_primary);
        msgPrimary.setText(R.string.privacy_sub_message_introduce_new);

        String network = getString(R.string.network_connect);
        // The link texts are read through StringUtils.toTabletResId. The same strings are searched
        // for in the formatted message below, so they must match what the format placed there.
        int linkProtocolId = StringUtils.toTabletResId(R.string.remote_guard_use_protocol_link);
        String protocolLink = getString(linkProtocolId);
        int linkPrivacyId = StringUtils.toTabletResId(R.string.privacy_statement_remote_guarding);
        String privacyLink = getString(linkPrivacyId);
        Spanned subMessageContent
                = Html.fromHtml(getString(R.string.privacy_sub_message_net_new, network, protocolLink, privacyLink),
                0);

        TextView msgSub = dialogView.findViewById(R.id.msg_sub);
        msgSub.setText(subMessageContent);

        // One SpannableString gathers every span. Each apply call sets it as the text again, so
        // the last call leaves the view showing all the spans added so far. It starts from the
        // parsed HTML and keeps any spans that came with it.
        SpannableString spanText = new SpannableString(subMessageContent);
        // Example: if network is found at index 10 and is 5 characters long, end is 15, and the
        // highlight is added only when the message is longer than 15; a missing phrase gives start
        // -1 and is skipped.
        int start = subMessageContent.toString().indexOf(network);
        int end = start + network.length();
        if (start != -1 && end < subMessageContent.length()) {
            applyHighlight(msgSub, spanText, start, end);
        }

        // A link may end exactly at the message's end. A missing phrase gives start -1, which
        // passes this check, but applyUserAgreementLink rejects it and only sets the text again.
        start = subMessageContent.toString().indexOf(protocolLink);
        end = start + protocolLink.length();
        if (start < end && end <= subMessageContent.length()) {
            applyUserAgreementLink(msgSub, spanText, start, end);
        }

        start = subMessageContent.toString().indexOf(privacyLink);
        end = start + privacyLink.length();
        if (start < end && end <= subMessageContent.length()) {
            applyPrivacyLink(msgSub, spanText, start, end, 0);
        }

        float scale = CommonUtils.getFontScale();
        // Only at a font scale of exactly 3.20 is the sub message resized through
        // CommonUtils.setTextSizeByFontScale.
        if (scale == 3.20f) {
            CommonUtils.setTextSizeByFontScale(msgSub, 10.0f, 2.0f);
        }
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        processPrivacyAgree();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        processPrivacyUnAgree();
    }

    /**
     * The listener hears of agreement only after the status is stored, the agreement is signed and
     * the token is registered, and only through messageHandler.
     */
    private void processPrivacyAgree() {
        ParentControlLogger.logInfo("RemoteGuardAgreeDialogFragment", "processPrivacyAgree");
        privacyHelper.setGuardPrivacyAgreeStatus(context, true);
        // Stores 8 under privacy_version_key.
        SharedPreferencesUtils.setIntValue(context, "privacy_version_key", 8);
        // sign agreement
        AgreementService.getInstance().signIfAbsent("", context, "");
        RemoteGuardHelper.registerToken();
        // Notify the listener
        messageHandler.sendEmptyMessage(200);
    }

    /**
     * Unlike agreement, the listener is called directly, inside the click callback.
     */
    private void processPrivacyUnAgree() {
        ParentControlLogger.logInfo("RemoteGuardAgreeDialogFragment", "processPrivacyUnAgree");
        // withdraw agreement signature
        AgreementService.getInstance().unsignIfAbsent("", context, "");
        if (listener != null) {
            listener.onDisagreed();
        }
    }

    private void applyHighlight(final TextView msgNet, SpannableString spanText, int start, int end) {
        // Out-of-range indexes skip setSpan, which throws on a bad range, and only set the text
        // again.
        if (start < 0 || start >= end || end >= spanText.toString().length()) {
            msgNet.setText(spanText);
            return;
        }

        spanText.setSpan(new ForegroundColorSpan(
                SafeResource.getColor(getContext(), R.color.text_color_primary)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // use the HwChinese medium typeface
        spanText.setSpan(new TypefaceSpan("HwChinese-medium"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgNet.setText(spanText);
    }

    private void applyUserAgreementLink(final TextView agreementView, SpannableString spanText, int start,
                                        int end) {
        if (start < 0 || start >= end || end > spanText.toString().length()) {
            agreementView.setText(spanText);
            return;
        }

        // The ClickableSpan works only with the LinkMovementMethod set below; without it, taps on
        // the text never reach onClick.
        spanText.setSpan(new UserAgreementSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TypefaceSpan typefaceSpan = new TypefaceSpan(Typeface.create("HwChinese-medium", Typeface.NORMAL));
        spanText.setSpan(typefaceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(spanText);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void applyPrivacyLink(final TextView privacyView, SpannableString spanText, int start, int end,
                                  int linkType) {
        if (start < 0 || start >= end || end > spanText.toString().length()) {
            privacyView.setText(spanText);
            return;
        }

        // Adds a color_control_high_light foreground span under the clickable
        // PrivacyStatementSpan, which sets its own paint color when drawn.
        spanText.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.color_control_high_light)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new PrivacyStatementSpan(linkType), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyView.setText(spanText);
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Set agree dialog call back
     *
     * @param listener call back listener
     */
    public void setListener(AgreeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_frag_priv, null);
        dialogView.setFocusable(false);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_privacy_parent_control_title)
                .setView(dialogView)
                .setPositiveButton(R.string.btn_agree, (dialog1, which) -> onPositiveClick(dialog1, which))
                .setNegativeButton(android.R.string.cancel, (dialog1, which) -> onNegativeClick(dialog1, which))
                .create();

        // Runs after the builder has created the dialog and before setupContent, whose link spans
        // draw using the context field set here.
        initHelpers();
        setupContent(dialogView);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the SignRecordDbUtil database when the fragment is destroyed.
        SignRecordDbUtil.closeDatabase();
    }

    /**
     * Opens the user agreement screen when tapped, and draws its text in emui_activated_start with
     * no underline.
     */
    private class UserAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            UserAgreementActivity.launchUserAgreementFromSns(getContext(), true);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            if (paint == null) {
                return;
            }
            paint.setColor(SafeResource.getColor(context, R.color.emui_activated_start));
            paint.setUnderlineText(false);
        }
    }

    private class PrivacyStatementSpan extends ClickableSpan {

        PrivacyStatementSpan(int type) {
        }

        @Override
        public void onClick(View widget) {
            // Reports event 2881 before opening the privacy screen.
            ReporterUtils.reportEvent(2881);
            ParentControlPrivacyActivity.launchPrivacyActivityFromSns(getContext(), true);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            if (paint == null) {
                return;
            }
            paint.setColor(SafeResource.getColor(context, R.color.emui_activated_start));
            paint.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
            paint.setUnderlineText(false);
        }
    }
}
