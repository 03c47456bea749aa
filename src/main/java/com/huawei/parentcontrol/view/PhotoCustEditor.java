/*
 * Builds and shows a full-screen dialog with one text field and submit and cancel buttons, then
 * passes the confirmed text to an OnSubmitListener. The constructor does all the work:
 * initEditView creates the dialog from a themed context, sizes its window in setupWindow, shows
 * it, binds views in bindViews, preloads the text, installs a length filter and posts a keyboard
 * toggle. Submit, cancel and a tap on the container all end in hideEditor, which runs the shared
 * dismiss runnable to close the dialog and hide the keyboard. applyNavBarMargin picks the
 * container's margins from orientation, tablet state and system settings.
 */
package com.huawei.parentcontrol.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.inputmethod.InputMethodManagerEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * Full screen dialog for editing a single line of text.
 *
 */
public class PhotoCustEditor {
    private static final String TAG = "PhotoCustEditor";

    /**
     * Read once when the class loads, and used only by isSplitNavBarDevice to match one product
     * name.
     */
    private static final String productName =
        SystemPropertiesEx.get("ro.product.name", "unknown");

    private Context context;
    /**
     * Character limit handed to LengthLimitFilter. The filter is installed only when this is
     * positive, so zero or less means no limit.
     */
    private int maxLength = 100;
    /**
     * Toggles the soft keyboard through the platform extension helper. initEditView posts it 30 ms
     * after the field has requested focus.
     */
    private Runnable showImeRunnable = new Runnable() {
        @Override
        public void run() {
            Object inputService = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputService instanceof InputMethodManager) {
                InputMethodManagerEx.toggleSoftInput(((InputMethodManager) inputService),
                        0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };
    private Dialog dialog;
    private View submitView;
    private View cancelView;
    private EditText editText;
    private Window window;
    private boolean fullscreenFlag;
    private OnSubmitListener listener;
    private View containerView;
    /**
     * Shared close path for submit, cancel and container taps. It dismisses the dialog only if it
     * is still showing, then hides the keyboard using the container's window token, so
     * containerView must already be bound.
     */
    private Runnable dismisRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            Object inputMgr = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr instanceof InputMethodManager) {
                ((InputMethodManager) inputMgr).hideSoftInputFromWindow(containerView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * The listener and fullscreen flag are stored before initEditView runs because it reads
     * fullscreenFlag; the dialog is created and shown before the constructor returns.
     */
    public PhotoCustEditor(Context context, String text, OnSubmitListener onSubmitListener,
            boolean fullscreen, boolean isSecondDisplay) {
        this.listener = onSubmitListener;
        this.fullscreenFlag = fullscreen;
        initEditView(context, text, isSecondDisplay);
    }

    /**
     * get contextThemeWrapper by xmlName
     *
     * @param context
     *            context
     * @param xmlName
     *            xmlName
     * @return contextThemeWrapper
     */
    public static ContextThemeWrapper getHwThemeContext(Context context,
            String xmlName) {
        if (context == null) {
            ParentControlLogger
                    .logWarn(
                            TAG,
                            "getHwThemeContext--> context is null");
            return null;
        }

        // An empty style name means the caller's own theme, so a context that already is a wrapper
        // is returned as it is.
        if (TextUtils.isEmpty(xmlName) && context instanceof ContextThemeWrapper) {
            return (ContextThemeWrapper) context;
        }

        ContextThemeWrapper wrapper = null;
        // getIdentifier returns 0 when the name does not resolve, and then wrapper stays null.
        int themeSetID = context.getResources().getIdentifier(xmlName, null, null);
        if (themeSetID > 0) {
            wrapper = new ContextThemeWrapper(context, themeSetID);
        }

        ContextThemeWrapper def = null;
        if (context instanceof ContextThemeWrapper) {
            def = (ContextThemeWrapper) context;
        }
        // Falls back to the context itself if it is a wrapper, otherwise null. For example, an
        // unknown style name with a plain non-wrapper context yields null, and initEditView then
        // stops.
        if (wrapper == null) { return def; }
        return wrapper;
    }

    private void hideEditor() {
        dismisRunnable.run();
    }

    private void initEditView(Context context, String text, boolean isSecondDisplay) {
        this.context = context;
        ContextThemeWrapper contextThemeWrapper = getHwThemeContext(context,
                "androidhwext:style/Theme.Emui");
        // Without a themed context no dialog is built, so every view field stays null.
        if (null == contextThemeWrapper) {
            ParentControlLogger.logWarn(TAG, "initEditView-->contextThemeWrapper is null");
            return;
        }
        dialog = new Dialog(contextThemeWrapper, R.style.editor_inputDialogTheme);
        window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to come before setContentView below, which the platform requires.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // setupWindow reads the window field, so it must follow the getWindow call above.
        setupWindow();
        // A second display also hides the status bar; both cases use a translucent navigation bar.
        if (isSecondDisplay) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (fullscreenFlag) {
            // Lets the editor appear over the lock screen when the caller asked for fullscreen.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        dialog.setContentView(R.layout.gallery_cust_editor);
        // Showing is skipped if the host activity is finishing, but views are still bound and
        // filled below.
        showDialog();
        bindViews(context);
        // Reads whether touch exploration is on; 0 is the default when the setting is missing.
        int isEnabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.TOUCH_EXPLORATION_ENABLED, 0);
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        } else {
            // With touch exploration on, empty input gets a single space instead of staying empty.
            if (isEnabled != 0) {
                editText.setText(" ");
            } else {
                ParentControlLogger.logDebug(TAG, "initEditView--> mEditText set nothing");
            }
        }
        if (maxLength > 0) {
            // setFilters takes the whole array, so this replaces any filters the layout set on the
            // field.
            editText.setFilters(new InputFilter[] { new LengthLimitFilter(this.context, maxLength) });
        }

        // With everything selected, the first keystroke replaces the preloaded text.
        editText.selectAll();
        editText.requestFocus();
        editText.postDelayed(showImeRunnable, 30);
        // Tapping the area around the editor closes it without submitting.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditor();
            }
        });
    }

    /**
     * Assumes the layout holds all four ids, since the found views are used directly.
     */
    private void bindViews(Context context) {
        submitView = dialog.findViewById(R.id.edit_submit);
        submitView.setContentDescription(this.context.getResources().getString(R.string.btn_confirm));
        cancelView = dialog.findViewById(R.id.edit_back);
        cancelView.setContentDescription(this.context.getResources().getString(R.string.btn_cancel));
        editText = (EditText) dialog.findViewById(R.id.edit_text);
        containerView = dialog.findViewById(R.id.gallery_cust_edit);
        // Runs after containerView is found because applyNavBarMargin returns early while it is
        // null.
        applyNavBarMargin(context, NotchUtils.getNavigationBarHeight(context));

        submitView.setOnClickListener((view) -> { onSubmitClicked(view); });
        cancelView.setOnClickListener((view) -> { onCancelClicked(view); });
        // Every callback returns false, so creating the action mode fails and the selection
        // toolbar never appears.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // record user interaction on every text change
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an Activity host is told; other contexts skip the call.
                if (PhotoCustEditor.this.context != null && PhotoCustEditor.this.context instanceof Activity) {
                    ((Activity) PhotoCustEditor.this.context).onUserInteraction();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Compares the real display size, including system bars, not the configuration orientation; a
     * square display counts as not portrait.
     */
    private boolean isPortrait(Context context) {
        Object wmInstance = context.getSystemService(Context.WINDOW_SERVICE);
        if (wmInstance instanceof WindowManager) {
            WindowManager windowManager =  ((WindowManager) wmInstance);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            if (dm.heightPixels > dm.widthPixels) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only on a tablet in landscape whose system property reports slide navigation support;
     * the property defaults to false.
     */
    private boolean hasSlideNavBar(Context context) {
        if (!isNavBarSpacingRequired(context)) {
            return false;
        }
        return (SystemPropertiesEx.getBoolean("ro.config.navbar_support_slide", false));
    }

    private boolean isSplitNavBarDevice(Context context) {
        int value = Settings.System.getInt(context.getContentResolver(),
                "hw_split_navigation_bar_dp", 600);
        // Both parts must hold: the stored setting equals 480 and the product name matches. The
        // setting defaults to 600 when missing, which never matches.
        return (value == 480 && "HDL-L0J".equals(productName));
    }

    private boolean hasNavigationBar(Context context) {
        return hasSlideNavBar(context) || isSplitNavBarDevice(context);
    }

    private boolean isNavBarSpacingRequired(Context context) {
        return (CommonUtils.isTablet && !isPortrait(context));
    }

    /**
     * The listener gets the text before the dialog closes; with no listener the editor just
     * closes.
     */
    private void onSubmitClicked(View view) {
        if (listener != null) {
            listener.onSubmit(editText.getText().toString());
        }
        hideEditor();
    }

    private void onCancelClicked(View view) {
        hideEditor();
    }

    /**
     * Receives the text confirmed by the user.
     *
     */
    public interface OnSubmitListener {
        void onSubmit(String text);
    }

    /**
     * Only params of a FrameLayout parent are adjusted; any other layout keeps its margins.
     */
    private void applyNavBarMargin(Context context, int navBarHeight) {
        if (containerView == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = containerView.getLayoutParams();
        if(lp instanceof FrameLayout.LayoutParams){
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)lp;
            Configuration configuration = context.getResources().getConfiguration();
            // In portrait the navigation bar height always becomes the bottom margin.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                flp.setMargins(0, 0, 0, navBarHeight);
            } else {
                // In landscape, a height of zero or less falls back to a freshly queried height as
                // a bottom margin when a slide or split bar is present and enabled; otherwise the
                // height becomes the right margin. Example: navBarHeight 0 with an enabled slide
                // bar gives a bottom margin of the queried height, while navBarHeight 120 gives a
                // right margin of 120.
                if ((navBarHeight <= 0) && (hasNavigationBar(this.context)
                        && NotchUtils.isNavigationBarEnabled(context))) {
                    flp.setMargins(0, 0, 0, NotchUtils.getNavigationBarHeight(this.context));
                } else {
                    flp.setMargins(0, 0, navBarHeight, 0);
                }
            }
            // Setting the params again makes the new margins take effect in the next layout pass.
            containerView.setLayoutParams(flp);
        }
    }

    private void showDialog() {
        if (dialog == null) {
            return;
        }

        // A dialog for a finishing activity is not shown; a non-activity context always shows it.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        } else {
            dialog.show();
        }
    }

    /**
     * Must run after initEditView sets window. Stretches the dialog to fill the screen, then sets
     * the decor view's minimum width to the longer real side, so 1080x2340 gives 2340 in either
     * orientation.
     */
    public void setupWindow() {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        View root = window.getDecorView();
        root.setMinimumWidth(dm.heightPixels > dm.widthPixels ?
                dm.heightPixels : dm.widthPixels);
    }

    /**
     * Caps the field's total length in UTF-16 chars and shows a toast when no room is left.
     */
    private static class LengthLimitFilter implements InputFilter {
        private final int maxLength;
        private Context context;

        private Toast toast;

        LengthLimitFilter(Context context, int max) {
            this.context = context;
            this.maxLength = max;
        }

        /**
         * One toast is reused per filter, so repeated rejections update it rather than stacking;
         * the first shows short and later ones long.
         */
        private void showToast(String textTips) {
            if (toast == null) {
                toast = Toast.makeText(context, textTips, Toast.LENGTH_SHORT);
            } else {
                toast.setText(textTips);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.show();
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (null != context && null != source && null != dest) {
                // keep is the room left once the replaced range is removed. Example: max 100, dest
                // length 98, replacing nothing leaves 2, so pasting 5 chars keeps the first 2.
                int keep = maxLength - (dest.length() - (dend - dstart));
                // No room left: the input is rejected entirely and the user is warned.
                if (keep <= 0) {
                    showToast(context.getString(R.string.length_limit_tips));
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    // keep becomes an index into source. If the last kept char is a high surrogate
                    // it is dropped so a pair is not split, and if nothing is left the input is
                    // rejected without a toast.
                    keep += start;
                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                        --keep;
                        if (keep == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }
            // Any null argument rejects the input.
            ParentControlLogger.logWarn(TAG, "ToastLengthFilter -> get null params");
            return "";
        }
    }
}
