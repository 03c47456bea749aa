/*
 * Shows a full-screen activity whose background is a blurred screenshot of the display, with a
 * non-cancelable dialog on top that shows a tip text and icon chosen by an integer swing type. The
 * type comes first from the launching intent and then from the "swing_type" secure setting.
 * onCreate builds the background and dialog, then watches that setting with a ContentObserver.
 * Each change either updates the tip or, for types 2, 4, 6, 7 and 9, hides the dialog and
 * finishes. The close button reports an event and sends a cancel action to HwSwingService, while
 * onStart and onStop keep a foreground flag in shared preferences.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.service.HwSwingService;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.screenrecorder.activities.SurfaceControlEx;

import java.util.Map;

/**
 * swing service activity
 *
 */
public class SwingServiceActivity extends BaseActivity {
    private static final String TAG = "SwingServiceActivity";

    private AlertDialog dialog;

    private TextView contentText;

    private ImageView tipIcon;

    private ImageView backgroundView;

    private WindowManager windowManager;

    private int swingType;

    private Context activity;

    /**
     * Registered in onCreate and unregistered in onDestroy; the Handler is built on the thread
     * that constructs the activity, so onChange runs there and can touch the views directly.
     */
    private ContentObserver swingTypeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int type = getSwingType();
            ParentControlLogger.logInfo(TAG, "onChange -> swing type:" + type);
            // these swing types close the reminder
            boolean lyingOrRaising = false;
            if (type == 2 || type == 4 || type == 6) {
                lyingOrRaising = true;
            }
            // Same closing set as in onCreate; any other value, including -1 for a missing
            // setting, goes to showTips, which leaves the content unchanged for unknown types.
            if (lyingOrRaising || type == 7 || type == 9) {
                hideDialog();
                backgroundView.setVisibility(View.GONE);
                finish();
            } else {
                showTips(type);
            }
        }
    };

    /**
     * Copies the input into outBitmap, then runs the intrinsic blur with radius 20 from the input
     * allocation into the output allocation and copies the result back; if RenderScript cannot be
     * created, null is returned to captureScreen.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap);
        RenderScript rs = RenderScript.create(this);
        if (rs == null) {
            return null;
        }
        // U8_4 is four 8-bit channels, matching the ARGB_8888 copy that captureScreen passes in.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap);
        Allocation outAlloc = Allocation.createFromBitmap(rs, outBitmap);
        blurScript.setRadius(20f);
        blurScript.setInput(inAlloc);
        blurScript.forEach(outAlloc);
        outAlloc.copyTo(outBitmap);
        rs.destroy();
        return outBitmap;
    }

    /**
     * Clearing the field makes later calls from the observer, cancelSwing, onCreate or onDestroy
     * do nothing.
     */
    private void hideDialog() {
        ParentControlLogger.logInfo(TAG, "dismissDialog");
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns -1 when the setting does not exist, which matches no tip case and no closing case.
     */
    private int getSwingType() {
        try {
            return Settings.Secure.getInt(activity.getContentResolver(), "swing_type");
        } catch (Settings.SettingNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "getSwingType SettingNotFoundException");
            return -1;
        }
    }

    /**
     * Asks the service to cancel, then removes the background, dialog and activity in that order.
     */
    private void cancelSwing(final int swingType) {
        Intent intent = new Intent(activity, HwSwingService.class);
        intent.setAction("service.HwSwingService.action_cancel_swing");
        activity.startService(intent);
        backgroundView.setVisibility(View.GONE);
        hideDialog();
        finish();
    }

    private void onCloseClicked(int swingType, View view) {
        ParentControlLogger.logInfo(TAG, "onClick -> User clicked close button");
        // The event carries the current type and reason 1 under event id 2254.
        Map<String, Object> params = ReporterUtils.buildParam("type", swingType);
        params.put("reason", 1);
        ReporterUtils.reportEventWithMap(2254, params);
        cancelSwing(swingType);
    }

    private void showSwingDialog(Context context, final int swingType) {
        // The screenshot is taken before any dialog exists, so the blurred background shows the
        // screen as it was under this activity.
        Bitmap bitmap = captureScreen();

        BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), bitmap);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);

        backgroundView.setBackground(bitmapDrawable);
        backgroundView.startAnimation(alphaAnimation);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        View view = dialog.getLayoutInflater().inflate(R.layout.swing_dialog, null);
        dialog.setView(view);
        // These fields must be set before showTips runs, since showTips returns early while
        // contentText is null.
        contentText = view.findViewById(R.id.content_1);
        tipIcon = view.findViewById(R.id.timeout_icon);

        TextView closeBtn = view.findViewById(R.id.positive_tv);
        // The value 3 is only formatted into the button label; nothing here counts down or delays
        // the close.
        final int closeDelay = 3;
        closeBtn.setText(
            context.getResources().getString(R.string.swing_alert_confirm_text, closeDelay));
        closeBtn.setOnClickListener(view1 -> onCloseClicked(swingType, view1));
        showTips(swingType);

        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();


        // Portrait places the dialog at the bottom, lifted by 16 dp converted to pixels; any other
        // orientation centers it.
        boolean isPortrait =
            getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            params.gravity = Gravity.BOTTOM;
            params.y = CommonUtils.dip2px(activity, 16.0f);
        } else {
            params.gravity = Gravity.CENTER;
        }
        window.setAttributes(params);
        dialog.show();
    }

    private void showTips(int swingType) {
        if (contentText == null) {
            ParentControlLogger.logError(TAG, "showTips -> mContent is null, check it");
            return;
        }
        // Types 8, 3, 1 and 5 each set a text and a matching icon; every other type keeps what is
        // already shown.
        switch (swingType) {
            case 8:
                contentText.setText(R.string.bowing);
                tipIcon.setImageResource(R.drawable.image_bow);
                break;
            case 3:
                contentText.setText(R.string.walking);
                tipIcon.setImageResource(R.drawable.image_walk);
                break;
            case 1:
                contentText.setText(R.string.close_to_screen);
                tipIcon.setImageResource(R.drawable.image_distance);
                break;
            case 5:
                contentText.setText(R.string.lying);
                tipIcon.setImageResource(R.drawable.image_lying);
                break;
            default:
                break;
        }
    }

    private Bitmap captureScreen() {
        Object service = getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            windowManager = (WindowManager) service;
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bars, so the rectangle and size cover the whole panel;
        // rotation is passed so the capture follows the current orientation.
        display.getRealMetrics(dm);
        int[] displays = new int[] {dm.widthPixels, dm.heightPixels};
        int rotation = display.getRotation();
        Rect rect = new Rect();
        rect.set(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = SurfaceControlEx.screenshot(rect, displays[0], displays[1], rotation);
        if (bitmap != null) {
            // A null screenshot yields a null bitmap, and the blur runs only on a non-null one.
            return blurBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
        return null;
    }

    private void hideSystemUi() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // ORs the layout flags into the current visibility so existing flags stay, letting the
        // content lay out behind the status and navigation bars.
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(systemUiVisibility);
        // A transparent navigation bar lets the blurred background show through it.
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent; this value only picks the first tip, since
            // the field is re-read from the setting below.
            swingType = SafeIntent.getIntExtra(intent, "type", 0);
        }
        ParentControlLogger.logInfo(TAG, "onCreate -> start swingServiceActivity: " + swingType);
        setContentView(R.layout.swing_background);
        backgroundView = findViewById(R.id.swing_background);
        hideSystemUi();

        showSwingDialog(activity, swingType);
        // Registered after the dialog exists, so a change can update contentText right away; true
        // also reports changes to descendant URIs.
        activity.getContentResolver()
            .registerContentObserver(Settings.Secure.getUriFor("swing_type"), true,
                swingTypeObserver);

        NotchUtils.enableDisplaySideMode(this);
        // Locks the screen to its current rotation while the reminder is showing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Re-reads the setting in case it changed between the launch and the observer
        // registration; a closing value finishes at once.
        swingType = getSwingType();

        ParentControlLogger.logInfo(TAG, "onCreate -> check swing type: " + swingType);
        // these swing types close the reminder
        boolean lyingOrRaising = false;

        if (swingType == 2
            || swingType == 4
            || swingType == 6) {
            lyingOrRaising = true;
        }
        if (lyingOrRaising || swingType == 7
            || swingType == 9) {
            backgroundView.setVisibility(View.GONE);
            hideDialog();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hideDialog itself checks for null too, so this check only skips its log line.
        if (dialog != null) {
            hideDialog();
        }
        ParentControlLogger.logInfo(TAG, "onDestroy -> unregisterReceiver");
        // Pairs with the registration in onCreate so the observer does not outlive the activity.
        activity.getContentResolver().unregisterContentObserver(swingTypeObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the reminder as visible between onStart and onStop for code that reads this
        // preference.
        SharedPreferencesUtils.setBooleanValue(activity, "swing_is_foreground", true);
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop so the flag is false by the time the stop completes.
        SharedPreferencesUtils.setBooleanValue(activity, "swing_is_foreground", false);
        super.onStop();
    }
}
