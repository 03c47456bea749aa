/*
 * Explains to a child or adult user that they should contact someone to help find the account
 * password; isChild selects the title, the message and whether the tip line is shown. Contact
 * reports the tap and calls onSuccess on the ActionListener. Both the Cancel button and a cancel
 * event open a second confirmation dialog, and the flag passed to it decides what Skip or
 * cancelling that second dialog does. Skip and cancel after the Cancel button turn off the future
 * alert through AccountPswFinderImpl and call onComplete; after a plain cancel they only call
 * onCancel. Each user choice is also reported through AccountPswReport.
 */
package com.huawei.parentcontrol.account2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.callback.ActionListener;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;

/**
 * Dialog asking the user to contact the account password finder
 *
 */
public class AccountPswFinderDialog extends AlertDialog {
    /**
     * Fixed at construction. It drives the title, both messages and the tip line, including inside
     * the second confirmation.
     */
    private boolean isChild;
    private String accountName;
    private ActionListener callback;

    protected AccountPswFinderDialog(Context context, boolean isChild, String accountName) {
        this(context, 0, isChild, accountName);
    }

    /**
     * initDialog runs in the constructor, so isChild and accountName must be set before it, as
     * they are here.
     */
    protected AccountPswFinderDialog(Context context, int themeResId, boolean isChild, String accountName) {
        super(context, themeResId);
        this.isChild = isChild;
        this.accountName = accountName;
        initDialog();
    }

    private void initDialog() {
        setTitle(isChild ? R.string.text_parent_protect : R.string.account_psw_finder_alert_title_me);
        setCanceledOnTouchOutside(false);
        View view = createContentView();
        view.setFocusable(false);
        setView(view);
        initButtons();
    }

    private void initButtons() {
        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.account_psw_finder_contact),
                (DialogInterface dialog, int which) -> onContactClicked(dialog, which));
        setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.btn_cancel),
                (DialogInterface dialog, int which) -> onCancelClicked(dialog, which));
        // This fires on a cancel such as the Back key. Touching outside is disabled, and the
        // button clicks dismiss rather than cancel, so they do not reach onDismissed.
        setOnCancelListener((DialogInterface dialog) -> onDismissed(dialog));
    }

    private View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.finder_remind_set_dialog, null);
        if (view != null) {
            TextView content = (TextView) view.findViewById(R.id.content);
            // Only the child message id is passed through StringUtils.toTabletResId; the adult
            // message id is used as is.
            int res = isChild ? StringUtils.toTabletResId(R.string.account_psw_finder_alert_message_child)
                : R.string.account_psw_finder_alert_message_me;
            if (content != null) {
                content.setText(res);
            }
            TextView hint = (TextView) view.findViewById(R.id.content_tips);
            if (hint != null) {
                // The tip line is shown only for a child. For an adult it is hidden with GONE, so
                // it takes no space.
                if (isChild) {
                    hint.setVisibility(View.VISIBLE);
                    hint.setText(buildTipText());
                } else {
                    hint.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    /**
     * With no account name, the plain text is returned without formatting. Otherwise the first
     * place the name appears in the formatted text is coloured and made bold. For example, a name
     * of length 3 found at index 10 is styled over 10 to 13; if the name does not appear, indexOf
     * returns -1 and the text stays plain.
     */
    private CharSequence buildTipText() {
        if (!hasAccountName()) {
            return getContext().getString(R.string.psw_account_not_same);
        }
        String text = getContext().getString(R.string.account_psw_finder_alert_message_child_tip, accountName);
        int startPos = text.indexOf(accountName);
        int endPos = startPos + accountName.length();
        SpannableString spannableString = new SpannableString(text);
        // The end check allows a name at the very end of the text to be styled too.
        if (startPos != -1 && endPos <= text.length()) {
            int color = SafeResource.getColor(getContext(), R.color.text_color_primary);
            spannableString.setSpan(new ForegroundColorSpan(color), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private boolean hasAccountName() {
        return !TextUtils.isEmpty(accountName);
    }

    /**
     * The first dialog closes by default after this; the listener decides what comes next.
     */
    private void onContactClicked(DialogInterface dialog, int which) {
        AccountPswReport.reportContact();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Reported as a cancel, and then the second dialog is shown with isCanceled true, so Skip
     * there will also stop future alerts.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        AccountPswReport.reportCancel();
        showSecondConfirm(callback, true);
    }

    /**
     * Passes false, so Skip or cancel in the second dialog only calls onCancel and leaves the
     * alert setting as it was.
     */
    private void onDismissed(DialogInterface dialog) {
        showSecondConfirm(callback, false);
    }

    /**
     * The second dialog is built afresh on each call and captures listener and isCanceled by
     * value. Setting a new callback later does not change a second dialog that is already open.
     */
    private void showSecondConfirm(ActionListener listener, boolean isCanceled) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(createCustomTitle(getContext()));
        int msgRes = isChild ? R.string.account_psw_finder_twice_alert_message_child :
            R.string.account_psw_finder_twice_alert_message_me;
        builder.setMessage(msgRes);
        builder.setPositiveButton(R.string.account_psw_finder_contact, (DialogInterface dialog, int which) -> {
            AccountPswReport.reportContactConfirm();
            if (listener != null) {
                listener.onSuccess();
            }
        });
        builder.setNegativeButton(R.string.btn_skip,
            (DialogInterface dialog, int which) -> onSkipClicked(isCanceled, listener, dialog, which));
        builder.setOnCancelListener((final DialogInterface dialog) -> onSecondCancel(isCanceled, listener, dialog));
        builder.create().show();
    }

    /**
     * Behaves the same as onSecondCancel, except that the skip tap is reported first.
     */
    private void onSkipClicked(boolean isCanceled, ActionListener listener, DialogInterface dialog, int which) {
        AccountPswReport.reportSkip();
        if (isCanceled) {
            AccountPswFinderImpl.getInstance(getContext()).setNeedAlert(getContext(), false);
            if (listener != null) {
                listener.onComplete();
            }
        } else if (listener != null) {
            listener.onCancel();
        }
    }

    private void onSecondCancel(boolean isCanceled, ActionListener listener, DialogInterface dialog) {
        if (isCanceled) {
            AccountPswFinderImpl.getInstance(getContext()).setNeedAlert(getContext(), false);
            if (listener != null) {
                listener.onComplete();
            }
        } else if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * The TextView is made with the given context, while its sizes, colours and padding come from
     * the dialog's own context. The top padding uses the large vertical dimension and the bottom
     * uses the middle one.
     */
    private TextView createCustomTitle(Context data) {
        TextView title = new TextView(data);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            getContext().getResources().getDimension(R.dimen.emui_text_size_body1));
        title.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
        title.setTextColor(getContext().getColor(R.color.emui_text_primary));
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(R.string.account_psw_finder_twice_alert_title);
        int yTopMargin = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.emui_dimens_element_vertical_large);
        int yBottomMargin = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.emui_dimens_element_vertical_middle);
        int startEndMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.emui_dimens_max_start);
        int endEndMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.emui_dimens_max_end);
        title.setPaddingRelative(startEndMargin, yTopMargin, endEndMargin, yBottomMargin);
        return title;
    }

    /**
     * Read when buttons are pressed, so it must be set before the user acts; a null callback only
     * skips the notifications.
     */
    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }
}
