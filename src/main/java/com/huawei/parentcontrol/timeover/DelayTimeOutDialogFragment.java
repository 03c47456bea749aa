/*
 * Builds the grace-time choice dialog for one package with three exclusive options: 15 minutes,
 * one hour, or no limit today. On confirm it sends the choice to MainService as a start-service
 * intent. onCreate first resolves the context and package and inflates either the large-font or
 * the normal layout. onCreateDialog then wires the buttons, binds the option views and preselects
 * 15 minutes. The radio buttons hold the only selection state, and sendDelayRequest reads it once.
 * Any dismissal, whether by cancel or confirm, ends the host activity.
 */
package com.huawei.parentcontrol.timeover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.logic.InterceptParams;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;

/**
 * 请求宽限时间dialog.
 *
 */
@SuppressLint("InflateParams")
public class DelayTimeOutDialogFragment extends DialogFragment {
    // 15分钟
    private View fifteenMinutesView;
    private TextView fifteenMinutesText;
    private RadioButton fifteenMinutesRadio;
    // 1小时
    private View anHourView;
    private TextView anHourText;
    private RadioButton anHourRadio;
    // 今天不限时
    private View todayNoLimitView;
    private RadioButton todayNoLimitRadio;

    /**
     * Holds the context from newInstance, or the host activity after a recreation. Inflation,
     * the dialog builder and the service intent all use it.
     */
    private Context hostContext;
    private View contentView;

    /**
     * Kept so the cancel handler can dismiss the dialog explicitly before going back.
     */
    private AlertDialog dialog;
    /**
     * Set directly by newInstance; otherwise onCreate recovers it from the arguments bundle, which
     * survives fragment recreation.
     */
    private String packageName;

    // 老年模式新增6个分割线
    private View olderFifTopMargin;
    private View olderOneHourTopMargin;
    private View olderNoLimitTopMargin;
    private View olderFifBottomMargin;
    private View olderOneHourBottomMargin;
    private View olderNoLimitBottomMargin;

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     * hostContext and packageName are then empty until onCreate fills them.
     */
    public DelayTimeOutDialogFragment() {
        InterceptParams.empty();
    }

    /**
     * The null check covers a callback that arrives after the fragment has been detached.
     */
    private void finishHostActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Sets the default choice, so confirming without any tap still sends a 15-minute request.
     */
    private void checkFifteenMinutes() {
        fifteenMinutesRadio.setChecked(true);
        anHourRadio.setChecked(false);
        todayNoLimitRadio.setChecked(false);
    }

    private void initViews(View view) {
        fifteenMinutesView = view.findViewById(R.id.fifteen_minutes_view);
        fifteenMinutesText = view.findViewById(R.id.fifteen_minutes_text);
        fifteenMinutesRadio = view.findViewById(R.id.fifteen_minutes_radio);
        // The 15 only fills the label. sendDelayRequest sends code 0 for this option, not the
        // minute count.
        fifteenMinutesText.setText(SafeResource.getString(hostContext, R.string.remind_later,
            15));
        // The row and the radio share the listener, so tapping either one selects the option.
        fifteenMinutesView.setOnClickListener(clickListener);
        fifteenMinutesRadio.setOnClickListener(clickListener);

        anHourView = view.findViewById(R.id.an_hour_view);
        anHourText = view.findViewById(R.id.an_hour_text);
        anHourRadio = view.findViewById(R.id.an_hour_radio);

        final int one = 1;
        // The count of 1 both picks the plural form and fills the format placeholder.
        anHourText.setText(SafeResource.getQuantityString(
            hostContext, R.plurals.simple_hour_2, one, one));
        anHourView.setOnClickListener(clickListener);
        anHourRadio.setOnClickListener(clickListener);

        todayNoLimitView = view.findViewById(R.id.today_no_limit_view);
        // The no-limit label keeps the text the layout gives it.
        TextView todayNoLimitText = view.findViewById(R.id.today_no_limit_text);
        todayNoLimitRadio = view.findViewById(R.id.today_no_limit_radio);
        todayNoLimitView.setOnClickListener(clickListener);
        todayNoLimitRadio.setOnClickListener(clickListener);

        // The six divider views are looked up and styled only when the font scale is above 1.75;
        // otherwise those fields stay null.
        if (CommonUtils.getFontScale() > 1.75F) {
            olderFifTopMargin = view.findViewById(R.id.older_fif_top_margin);
            olderOneHourTopMargin = view.findViewById(R.id.older_one_hour_top_margin);
            olderNoLimitTopMargin = view.findViewById(R.id.older_no_limit_top_margin);
            olderFifBottomMargin = view.findViewById(R.id.older_fif_bottom_margin);
            olderOneHourBottomMargin = view.findViewById(R.id.older_one_hour_bottom_margin);
            olderNoLimitBottomMargin = view.findViewById(R.id.older_no_limit_bottom_margin);
            CommonUtils.setTwoOlderDivider(olderFifTopMargin);
            CommonUtils.setTwoOlderDivider(olderOneHourTopMargin);
            CommonUtils.setTwoOlderDivider(olderNoLimitTopMargin);
            CommonUtils.setTwoOlderDivider(olderFifBottomMargin);
            CommonUtils.setTwoOlderDivider(olderOneHourBottomMargin);
            CommonUtils.setTwoOlderDivider(olderNoLimitBottomMargin);
        }
    }

    /**
     * Dismisses first, then routes through the host's back handling, which ends the activity.
     */
    private void onCancelClicked(DialogInterface dialogInterface, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        } else {
            ParentControlLogger.logError("DelayTimeOutDialogFragment", "onCreateDialog -> onBackPressed Operation loss");
        }
    }

    /**
     * The request goes out first, and only then is the host activity ended.
     */
    private void onConfirmClicked(DialogInterface dialog, int which) {
        sendDelayRequest();
        finishHostActivity();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            // Each case checks one radio and unchecks the other two, so exactly one option stays
            // selected. The row and radio ids of an option share a case; any other id changes
            // nothing.
            switch (view.getId()) {
                case R.id.today_no_limit_view:
                case R.id.today_no_limit_radio:
                    fifteenMinutesRadio.setChecked(false);
                    anHourRadio.setChecked(false);
                    todayNoLimitRadio.setChecked(true);
                    break;
                case R.id.fifteen_minutes_view:
                case R.id.fifteen_minutes_radio:
                    fifteenMinutesRadio.setChecked(true);
                    anHourRadio.setChecked(false);
                    todayNoLimitRadio.setChecked(false);
                    break;
                case R.id.an_hour_view:
                case R.id.an_hour_radio:
                    fifteenMinutesRadio.setChecked(false);
                    anHourRadio.setChecked(true);
                    todayNoLimitRadio.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The package and the context both go onto this fragment.
     */
    public static DelayTimeOutDialogFragment newInstance(Context context, String targetPackage) {
        DelayTimeOutDialogFragment fragment = new DelayTimeOutDialogFragment();
        fragment.setPackageName(targetPackage);
        Bundle args = new Bundle();
        args.putString("packageName", targetPackage);
        fragment.setArguments(args);
        fragment.hostContext = context;
        return fragment;
    }

    private void sendDelayRequest() {
        Intent intent = new Intent(hostContext, MainService.class);

        // The first checked radio wins: 15 minutes maps to 0, one hour to 1 and no limit today to
        // 2, and -2 is sent if none is checked. For example, tapping the one-hour row and then
        // confirming sends applyCredit 1.
        int delayTime = -2;
        if (fifteenMinutesRadio.isChecked()) {
            delayTime = 0;
        } else if (anHourRadio.isChecked()) {
            // 申请1小时时间
            delayTime = 1;
        } else if (todayNoLimitRadio.isChecked()) {
            // 今天不再限时
            delayTime = 2;
        }
        intent.putExtra("applyCredit", delayTime);
        intent.putExtra("packageName", packageName);
        intent.setAction("com.huawei.parentcontrol.Action.request_app_delay_use");
        SafeContext.startServiceSafely(hostContext, intent, "DelayTimeOutDialogFragment");
    }

    private void setPackageName(String name) {
        packageName = name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation newInstance is not called, so the host activity stands in for the lost
        // context.
        if (hostContext == null) {
            hostContext = getActivity();
        }
        Bundle args = getArguments();
        // A package already set by newInstance takes precedence over the bundle.
        if (packageName == null && args != null) {
            packageName = args.getString("packageName");
        }
        // The layout is inflated once here, before onCreateDialog, so the builder there can attach
        // it.
        if (CommonUtils.isLargeFontScale()) {
            contentView = LayoutInflater.from(hostContext).inflate(R.layout.delay_time_out_dialog_older, null);
        } else {
            contentView = LayoutInflater.from(hostContext).inflate(R.layout.delay_time_out_dialog, null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setTitle(R.string.apply_timeout_dialog_title_new);
        builder.setView(contentView);
        builder.setNegativeButton(R.string.btn_cancel,
            (dialogInterface, which) -> onCancelClicked(dialogInterface, which));
        builder.setPositiveButton(R.string.send_request, (dialogInterface, which) -> {
            // 发送申请
            onConfirmClicked(dialogInterface, which);
        });
        // checkFifteenMinutes must follow initViews, because it uses the radio fields that
        // initViews binds.
        initViews(contentView);
        checkFifteenMinutes();
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal, including the one after confirm or cancel, ends the host activity, so
        // the dialog and the activity close together.
        super.onDismiss(dialog);
        finishHostActivity();
    }
}
