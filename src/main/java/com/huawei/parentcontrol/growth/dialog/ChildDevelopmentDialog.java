/*
 * Tracks the most recently created of two non-cancelable notice dialogs, which share one custom
 * layout and image: a child-side one about unbinding, and a parent-side one that inserts a name
 * read from RemoteGuardKeyValueDbHelper into its text. Each show method stores the created dialog
 * in its own static field before showing it through SafeContext. Each dismiss listener clears that
 * field only if the field still holds the dismissed dialog. dismissGrowthDialogs closes whichever
 * fields are set and nulls them; this static state is shared by every caller and context.
 */
package com.huawei.parentcontrol.growth.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeContext;

/**
 * 童年成长模式弹窗。
 *
 */
public class ChildDevelopmentDialog {
    /**
     * Latest parent-side dialog, set by showParentGrowthDialog and cleared by its dismiss listener
     * or by dismissGrowthDialogs.
     */
    private static AlertDialog parentGrowthDialog;

    /**
     * Latest child-side dialog, set by showChildGrowthDialog and cleared by its dismiss listener
     * or by dismissGrowthDialogs.
     */
    private static AlertDialog childGrowthDialog;

    /**
     * 关闭童年成长模式弹窗。
     *
     * @param context 应用上下文
     */
    public static void dismissGrowthDialogs(Context context) {
        // A null context is only logged and does not stop the method, so both fields are still
        // passed to SafeContext and cleared.
        if (context == null) {
            ParentControlLogger.logWarn("ChildDevelopmentDialog", "dismissGrowthDialog:" + "context is null");
        }

        if (parentGrowthDialog != null) {
            SafeContext.closeDialogSafety(context, parentGrowthDialog);
            // Clearing here as well as in the listener leaves the field null after this call,
            // whether or not the listener has run yet.
            parentGrowthDialog = null;
        }
        if (childGrowthDialog != null) {
            SafeContext.closeDialogSafety(context, childGrowthDialog);
            childGrowthDialog = null;
        }
    }

    /**
     * 显示的童年成长模式生效弹窗。
     *
     * @param context 应用上下文
     */
    public static void showChildGrowthDialog(Context context) {
        // Unlike dismissing, showing needs the context for the builder and inflater, so it returns
        // early on null.
        if (context == null) {
            ParentControlLogger.logWarn("ChildDevelopmentDialog", "showChildGrowthControlDialog -> context is null");
            return;
        }
        // Not cancelable, so back and outside touches don't close it; the confirm button, which
        // AlertDialog dismisses on click, does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);

        // 加载自定义的布局文件
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because setView attaches it to the dialog.
        View view = inflater.inflate(R.layout.growth_control_relationship, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView textView = view.findViewById(R.id.textView);
        // If the layout lacks either view, no dialog is built and childGrowthDialog keeps its
        // previous value.
        if (textView != null && imageView != null) {
            builder.setView(view);
            imageView.setImageResource(R.drawable.growth_control_eighteen);
            textView.setText(R.string.tell_child_to_be_unbound);

            builder.setNegativeButton(R.string.alert_confirm_text, (dialog, which) -> {
                ParentControlLogger.logInfo("ChildDevelopmentDialog", "showChildGrowthControlDialog Click");
            });
            builder.setOnDismissListener(dialog -> {
                ParentControlLogger.logInfo("ChildDevelopmentDialog", "showChildGrowthControlDialog dismiss");
                // The identity check keeps an older dialog's dismissal from clearing a newer
                // dialog that has since been stored in the field.
                if (childGrowthDialog == dialog) {
                    childGrowthDialog = null;
                }
            });
            // Stored before showing so dismissGrowthDialogs can reach it; a dialog stored earlier
            // is replaced here, not closed.
            childGrowthDialog = builder.create();
            SafeContext.showDialogSafety(context, childGrowthDialog);
        } else {
            ParentControlLogger.logWarn("ChildDevelopmentDialog", "showChildGrowthControlDialog --> imageView or textView is null");
        }
    }

    /**
     * 显示童年成长模式关闭弹窗。
     *
     * @param context 应用上下文
     */
    public static void showParentGrowthDialog(final Context context) {
        // The name is read before the context check; a null or empty name suppresses the dialog
        // entirely.
        String childName = RemoteGuardKeyValueDbHelper.getInstance().getParentNotice();

        if (context == null || TextUtils.isEmpty(childName)) {
            ParentControlLogger.logWarn("ChildDevelopmentDialog", "showParentGrowthControlDialog -> context or" + " childName is null");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);

        // 加载自定义的布局文件
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.growth_control_relationship, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView textView = view.findViewById(R.id.textView);
        if (textView != null && imageView != null) {
            builder.setView(view);
            imageView.setImageResource(R.drawable.growth_control_eighteen);
            // The resource string is a format pattern, and childName fills its placeholder.
            textView.setText(String.format(context.getResources().getString(R.string.tell_parent_child_is_adult),
                    childName));
            builder.setNegativeButton(R.string.alert_confirm_text, (dialog, which) -> {
                ParentControlLogger.logInfo("ChildDevelopmentDialog", "showParentGrowthControlDialog dismiss");
            });
            builder.setOnDismissListener(dialog -> {
                // Same identity check as the child dialog, so only the dialog that is still stored
                // is forgotten.
                if (parentGrowthDialog == dialog) {
                    parentGrowthDialog = null;
                }
            });
            parentGrowthDialog = builder.create();
            SafeContext.showDialogSafety(context, parentGrowthDialog);
        } else {
            ParentControlLogger.logWarn("ChildDevelopmentDialog", "showParentGrowthControlDialog --> imageView or textView is null");
        }
    }
}
