/*
 * Shows a full-screen page that blocks an app when parental usage limits stop it, on the display
 * where that app runs. startTimeOutActivity records the package, registers the interception and
 * launches this activity with an InterceptParams extra. onCreate and onNewIntent pick the phone
 * layout or the wide-color layout, then fill it from those params and from stored slogan and
 * background preferences. A TimeOutHandler posts a delayed check that asks, on a pool thread,
 * whether the app is allowed again; the page finishes if it is and reschedules the check if not.
 * Back, the confirm button and a private exit broadcast all send the user home.
 */
package com.huawei.parentcontrol.timeover;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.DisabledAppDbHelper;
import com.huawei.parentcontrol.helper.MetaServiceHelper;
import com.huawei.parentcontrol.helper.AppUsageCheckHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.logic.InterceptParams;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.image.PictureUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.view.TextRectView;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

/**
 * Lives for as long as one interception is shown. The static sActivityRef lets a later launch
 * finish the page that is already up.
 */
public class TimeOutActivity extends Activity {
    /**
     * The decimal number 2.
     */
    private static final float FONT_SIZE_MAX_1 = 2.0f;

    /**
     * multiple click interval
     */
    private static final int MULTIPLE_CLICK_INTERVAL = 1000;

    /**
     * Delay in milliseconds before the first-use edit tip appears; initTips posts the showTips
     * call with it.
     */
    private static final int TIP_TIME = 3000;

    private static final String TAG = "TimeOutActivity";

    /**
     * Request code for the background editor started in onEditClick; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CODE = 10086;

    /**
     * TimeOutActivity code
     */
    private static final int TIME_OUT_DISMISS = 1;

    /**
     * 15 * 1000 = 15000 ms. scheduleDismiss posts TIME_OUT_DISMISS with this delay, and a failed
     * allowance check schedules it again, so a blocked app is rechecked about every 15 seconds.
     */
    private static final int TIMEOUT_DIALOG_DISMISS_DELAY = 15 * 1000;

    /**
     * Action of the exit broadcast. The receiver acts only when the broadcast's packageName extra
     * equals the package intercepted here.
     */
    private static final String TIME_OUT_ACTIVITY_EXIT_ACTION = "action.exit_time_out_activity";

    private static final String PACK_NAME = "packageName";

    /**
     * Preference key for the edit tip. Once it is true the tip is never shown again; it is set by
     * the first touch that hides the tip, or by opening the editor.
     */
    private static final String IS_FIRST_OPEN = "is_first_open";

    /**
     * Boolean result extra from the editor. Only when it is true does onActivityResult reload the
     * slogan, picture and colors.
     */
    private static final String HAS_CHANGE_IMAGE_KEY = "HAS_CHANGE_IMAGE_KEY";

    /**
     * Intent extra that holds the InterceptParams parcel written by startTimeOutActivity.
     */
    private static final String KEY_INTERCEPT_PARAMS = "extra_intercept_params";

    private static final String SLOGAN_CONTENT = "slogan_content";

    /**
     * Longest slogan kept. refreshSlogan cuts longer stored text to its first 100 characters and
     * writes the shorter text back.
     */
    private static final int SLOGAN_MAX_LEN = 100;

    /**
     * Latest instance, set in initOrRefreshViews and cleared in onDestroy. It is static so
     * startTimeOutActivity can finish the page that is showing, and weak so a destroyed activity
     * is not kept alive.
     */
    private static WeakReference<Activity> sActivityRef;

    /**
     * A TimeOutHandler created in loadInterceptParams. It carries the dismiss check and the tip
     * post; onDestroy empties it.
     */
    private Handler mHandler;

    private TextView mTitleView;

    private TextRectView mSloganView;

    private RelativeLayout mTimeOutView;

    private View mProgressView;

    private Button mGetMoreButton;

    private Button mApplyDelayButton;

    private Button mOkButton;

    private ActionBar mActionBar;

    private HwToolbar mToolbar;

    private TextView mTips;

    /**
     * Background picture resource id. It starts at 0, is normalized by
     * PictureUtils.checkImageResId in refreshViews and is passed to the editor.
     */
    private int mImageResId;

    /**
     * Starts as an empty instance so loadInterceptParams can copy into it. onResume replaces it
     * with the parcel from getIntent(), and onDestroy sets it to null.
     */
    private InterceptParams mInterceptParams = InterceptParams.create();

    /**
     * Delay dialog. It is built once per intent from mInterceptParams and added again each time a
     * delay button is tapped.
     */
    private TimeOutDialogFragment mDialogFragment;

    /**
     * Time of the last edit click in milliseconds. It is 0 before any click and is used to drop
     * repeat clicks that come within one second.
     */
    private long mLastClickTime = 0;

    private ImageView mIconView;

    /**
     * Package and display captured in onResume. onPause sends them to ControlService so it can
     * remove the intercept message for that pair.
     */
    private String mLastPackageName;

    private int mDisplayId;
    private int mOrientation;

    /**
     * System font scale read at the start of onCreate. It is used to restore
     * configuration.fontScale after the views are inflated at a capped scale.
     */
    private float mMaxFontScale;

    /**
     * Registered in registerActionReceiver during onCreate and unregistered in onDestroy. It sends
     * the user home but does not finish the page.
     */
    private final BroadcastReceiver mExitActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                ParentControlLogger.error(TAG, "context or intent is null.");
                return;
            }
            // The action is compared ignoring case. A broadcast for another package is ignored, so
            // only the page for the named package reacts.
            if (TIME_OUT_ACTIVITY_EXIT_ACTION.equalsIgnoreCase(intent.getAction())) {
                ParentControlLogger.info(TAG, "go to launcher.");
                if (Objects.equals(intent.getStringExtra(PACK_NAME), mInterceptParams.getPackageName())) {
                    gotoLauncher();
                }
            }
        }
    };

    /**
     * On ACTION_UP, hides a visible tip, marks it as seen, then uses the normal dispatch. Every
     * other event goes straight to the window and falls back to onTouchEvent, which skips the
     * onUserInteraction call the Activity's own dispatch makes on ACTION_DOWN.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null && ev.getAction() == MotionEvent.ACTION_UP) {
            if (mTips != null && mTips.getVisibility() == View.VISIBLE) {
                mTips.setVisibility(View.GONE);
                SharedPreferencesUtils.setBooleanValue(this, IS_FIRST_OPEN, true);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * start and get more settings activity
     */
    public void startDelayActivity() {
        ParentControlLogger.info(TAG, "start BindAccountGuideActivity.");
        Intent intent = new Intent(this, DelayTimeOutDialogActivity.class);
        intent.putExtra(PACK_NAME, mInterceptParams.getPackageName());
        SafeContext.startActivitySafely(this, intent,
            "TimeOutActivity: DelayTimeOutDialogActivity");
    }

    /**
     * Show the progress dialog.
     */
    public void showProgress() {
        if (mTimeOutView != null && mProgressView != null) {
            mTimeOutView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results from the editor launch are handled.
        if (requestCode != REQUEST_CODE) {
            ParentControlLogger.warn(TAG, "get illegal request code");
            return;
        }
        if (resultCode == Activity.RESULT_OK && SafeIntent.getBooleanExtra(intent, HAS_CHANGE_IMAGE_KEY, false)) {
            refreshViews(this);
        }
    }

    /**
     * Also reached from the confirm and OK buttons. The package's processes are killed only when
     * no delay entrance is offered and the reason is not 6. For example, reason 5 gives
     * hasDelayEntrance false, so the app is killed; reason 1 with delay enabled is not killed;
     * reason 6 is never killed. The user then goes home and the page finishes.
     */
    @Override
    public void onBackPressed() {
        ReporterUtils.reportEvent(1613);
        ParentControlLogger.info(TAG, "hasDelayEntrance ->" + hasDelayEntrance());
        if (!hasDelayEntrance() && mInterceptParams != null && mInterceptParams.getReason() != 6) {
            killPackageAfterBack();
        }
        gotoLauncher();
        finish();
    }

    /**
     * Only a change of orientation is handled; the same orientation returns at once.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration == null) {
            return;
        }
        int orientation = configuration.orientation;
        if (mOrientation == orientation) {
            return;
        }
        if (!PictureUtils.isWideColorEnabled()) {
            // the type of phone should be set true when it configuration changes
            mSloganView.setIsConfigChanged(true);
            // The phone layout keeps its content view, so only the view references and their
            // contents are rebuilt; mOrientation is updated so a repeat of the same orientation is
            // ignored.
            initViews();
            mOrientation = orientation;
            return;
        }
        // The wide-color layout swaps between portrait and landscape resources, then fills the new
        // views again.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_time_out);
        } else {
            setContentView(R.layout.activity_time_out_land);
        }
        refreshPadViews();
        mOrientation = orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxFontScale = CommonUtils.getFontScale();
        Resources res = getResources();
        Configuration configuration = null;
        if (res != null) {
            configuration = res.getConfiguration();
        }
        // Caps the scale while views are created. For example, a system scale of 3.0 is above 2.0,
        // so fontScale becomes 2.0 before initOrRefreshViews inflates and sizes text.
        if (configuration != null && mMaxFontScale > FONT_SIZE_MAX_1) {
            configuration.fontScale = FONT_SIZE_MAX_1;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }

        initOrRefreshViews(getIntent());

        // After inflation the real scale is put back when it was capped: 2.0 < 3.0 restores 3.0.
        // With no cap the scales already match and nothing changes.
        if (configuration != null && configuration.fontScale < mMaxFontScale) {
            configuration.fontScale = mMaxFontScale;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }

        // Registered once per instance; it is paired with unregisterReceiver in onDestroy.
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mExitActivityReceiver);
        if (mHandler != null) {
            // Drops the pending recheck and any tip post queued on mHandler, so neither runs
            // against a destroyed page.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mIconView != null) {
            // Releases the picture set by refreshViews or refreshPadViews before the reference is
            // dropped.
            PictureUtils.recycleImageView(mIconView);
            mIconView = null;
        }
        mDialogFragment = null;
        mGetMoreButton = null;
        mHandler = null;
        mInterceptParams = null;
        mTitleView = null;
        mOkButton = null;
        mSloganView = null;
        mProgressView = null;
        mActionBar = null;
        mToolbar = null;
        mTips = null;
        sActivityRef = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The delay dialog is made again, so it acts on the newly intercepted package.
        mDialogFragment = null;
        initOrRefreshViews(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = new Intent(this, ControlService.class);
        intent.setAction("service.mainservice.action_remove_intercept_message");
        intent.putExtra("pkgName", mLastPackageName);
        intent.putExtra("displayId", mDisplayId);
        SafeContext.startServiceSafely(this, intent, "TimeOutActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() == null) {
            return;
        }
        mInterceptParams = getIntent().getParcelableExtra(KEY_INTERCEPT_PARAMS);
        if (mInterceptParams == null) {
            ParentControlLogger.error(TAG, "onResume -> mInterceptParams is null.");
            return;
        }
        mLastPackageName = mInterceptParams.getPackageName();
        mDisplayId = mInterceptParams.getDisplayId();
    }

    /**
     * kill the intercepted package
     */
    private void killPackageAfterBack() {
        ParentControlLogger.info(TAG, "killPkgAfterBackPressed start");
        if (mInterceptParams == null) {
            return;
        }
        String killPkg = mInterceptParams.getPackageName();
        if (TextUtils.isEmpty(killPkg)) {
            return;
        }
        CommonUtils.killAllProcess(this, killPkg);
        ParentControlLogger.info(TAG, "killPkgAfterBackPressed end");
    }

    /**
     * Runs on a pool thread from checkAndFinish. Null params count as available, so the page
     * finishes.
     */
    private Boolean checkAppAvailable(Context context) {
        if (mInterceptParams == null) {
            return true;
        }
        return AppUsageCheckHelper.isAppAllowed(context, mInterceptParams.getPackageName());
    }

    /**
     * When the app is allowed again, the page finishes unless it is already finishing. Otherwise
     * the next check is scheduled 15 seconds later.
     */
    private void handleCheckResult(Boolean available) {
        if (available) {
            if (!isFinishing()) {
                finish();
            }
        } else {
            scheduleDismiss();
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Both tip timers end in showTips, which reads the preference again, so a tip dismissed in the
     * meantime stays hidden.
     */
    private void onTipsTimerFired() {
        showTips();
    }

    private void onTipsPostFired() {
        showTips();
    }

    private void onConfirmClick(View view) {
        onBackPressed();
    }

    /**
     * Removes the same fragment instance and then adds it again, each in its own transaction that
     * allows state loss. Removing first stops a second tap from adding a fragment that is already
     * added, which the fragment manager rejects.
     */
    private void onDelayClick(View view) {
        ReporterUtils.reportEvent(1610);
        ParentControlLogger.warn(TAG, "padShowDelayButton->delay button on clicked");
        getFragmentManager().beginTransaction().remove(mDialogFragment).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().add(mDialogFragment, TimeOutDialogFragment.class.getSimpleName())
                              .commitAllowingStateLoss();
    }

    private void onEditIconClick(View view) {
        onEditClick();
    }

    /**
     * Same as onDelayClick, used by the delay button of the phone layout.
     */
    private void onCustomizeDelayClick(View view) {
        ReporterUtils.reportEvent(1610);
        ParentControlLogger.warn(TAG, "CustomizeViews->delay button on clicked");
        getFragmentManager().beginTransaction().remove(mDialogFragment).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().add(mDialogFragment, TimeOutDialogFragment.class.getSimpleName())
                              .commitAllowingStateLoss();
    }

    /**
     * Drops a click that comes less than a second after the previous one. For example, a last
     * click at 10000 ms and a new one at 10400 ms give a gap of 400, so the click is ignored, and
     * mLastClickTime still moves to 10400; taps every 400 ms keep being dropped. A gap of 0 or
     * less, as when the clock goes back, lets the click through.
     */
    private void onEditClick() {
        long currentClickTime = System.currentTimeMillis();
        if (mLastClickTime != 0 && currentClickTime - mLastClickTime < MULTIPLE_CLICK_INTERVAL
            && currentClickTime - mLastClickTime > 0) {
            mLastClickTime = currentClickTime;
            ParentControlLogger.warn(TAG, "onEditClick -> click too fast");
            return;
        }
        mLastClickTime = currentClickTime;
        ParentControlLogger.info(TAG, "onEditClick");
        // The editor gets the current picture id and, when present, the text of the first content
        // line.
        Intent intent = new Intent(this, SetBackgroundTextActivity.class);
        intent.putExtra("image_res_id", mImageResId);
        TextView padPasswordContent1 = findViewById(R.id.timeout_content_1);
        if (padPasswordContent1 != null) {
            intent.putExtra("content_1_id", padPasswordContent1.getText().toString());
        }
        if (mTips != null) {
            mTips.setVisibility(View.GONE);
        }
        // Opening the editor counts as having seen the tip.
        SharedPreferencesUtils.setBooleanValue(this, IS_FIRST_OPEN, true);
        try {
            // The edit report is sent before the launch, so it is recorded even if
            // startActivityForResult throws.
            reportEdit();
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e1) {
            ParentControlLogger.error(TAG, "onEditClick -> activity not found.");
        } catch (SecurityException e1) {
            ParentControlLogger.error(TAG, "onEditClick -> Security ex.");
        }
    }

    /**
     * Sets up the buttons of the wide-color layout. In child mode the OK button is hidden and the
     * delay button opens DelayTimeOutDialogActivity, except for reason 5, where it is hidden.
     * Otherwise the OK button either confirms and goes back (reason 5) or opens the delay dialog.
     * When delay is disabled the whole delay row is hidden; if not, OK is shown and the separate
     * delay button is hidden.
     */
    private void initButtons() {
        Button okButton = findViewById(R.id.ok_text);
        Button delayButton = findViewById(R.id.pad_apply_delay_use);
        LinearLayout padDelayTime = findViewById(R.id.pad_delay_time);
        if (CommonUtils.isChildMode()) {
            if (delayButton == null) {
                return;
            }
            okButton.setVisibility(View.GONE);
            if (isChildModeInterception()) {
                ParentControlLogger.info(TAG, "padShowDelayButton -> set get more button invisible");
                delayButton.setVisibility(View.GONE);
            } else {
                ParentControlLogger.info(TAG, "padShowDelayButton -> set get more button visible");
                delayButton.setVisibility(View.VISIBLE);
                delayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startDelayActivity();
                            }
                        });
            }
        } else {
            if (okButton == null) {
                return;
            }
            if (isChildModeInterception()) {
                okButton.setText(R.string.alert_confirm_text);
                okButton.setOnClickListener(view -> onConfirmClick(view));
            } else {
                okButton.setText(R.string.timeout_ok);
                okButton.setOnClickListener(view -> onDelayClick(view));
            }
            if (CommonUtils.isDelayDisabled(this)) {
                padDelayTime.setVisibility(View.GONE);
            } else {
                okButton.setVisibility(View.VISIBLE);
                delayButton.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Clears the toolbar's children, then sets its end icon as the edit button using the tinted
     * drawable. applyColors calls it each time, so the icon matches the picture's title color.
     */
    private void setupToolbarEdit(Drawable drawable) {
        if (mToolbar == null) {
            return;
        }

        mToolbar.removeAllViews();
        ActionBarEx.setEndContentDescription(mToolbar, getString(R.string.btn_edit));
        ActionBarEx.setEndIcon(mActionBar, mToolbar, true, drawable, view -> onEditIconClick(view));
    }

    /**
     * Applies the stored slogan and its transform: center (default 0,0), scale (default 1.0) and
     * angle (default 0.0). A null slogan becomes empty text.
     */
    private void refreshSlogan(Context context) {
        if (context == null) {
            return;
        }
        String sloganContent = SharedPreferencesUtils.getStringValue(context, SLOGAN_CONTENT);
        if (sloganContent == null) {
            ParentControlLogger.info(TAG, "refreshSlogan -> get null slogan");
            sloganContent = "";
        }
        // The shorter slogan is written back before the view check, so the stored value is trimmed
        // even when there is no slogan view.
        if (sloganContent.length() > SLOGAN_MAX_LEN) {
            sloganContent = sloganContent.substring(0, SLOGAN_MAX_LEN);
            SharedPreferencesUtils.setStringValue(context, SLOGAN_CONTENT, sloganContent);
        }
        if (mSloganView == null) {
            return;
        }
        // With a navigation bar on screen, the slogan gets a 24dp bottom margin, converted to
        // pixels by PictureUtils.dip2px.
        if (NotchUtils.isNavigationBarEnabled(this)) {
            ViewGroup.LayoutParams params = mSloganView.getLayoutParams();
            if (!(params instanceof RelativeLayout.LayoutParams)) {
                ParentControlLogger.error(TAG, "refreshSlogan -> instanceof fail");
                return;
            }
            ((RelativeLayout.LayoutParams) params).setMargins(0, 0, 0,
                PictureUtils.dip2px(context, 24.0f));
            mSloganView.setLayoutParams(params);
        }

        // Posted so it runs after layout, when the width and height are known. It clips drawing to
        // the view's own bounds, so scaled or rotated text is not drawn outside it.
        mSloganView.post(new Runnable() {
                @Override
                public void run() {
                    if (mSloganView != null) {
                        Rect rect = new Rect(0, 0, mSloganView.getWidth(), mSloganView.getHeight());
                        mSloganView.setClipBounds(rect);
                    }
                }
            });

        // set content
        mSloganView.setContent(sloganContent);
        // set center point position
        float centerPointX = SharedPreferencesUtils.getFloatValue(context, "slogan_center_point_x", 0f);
        float centerPointY = SharedPreferencesUtils.getFloatValue(context, "slogan_center_point_y", 0f);
        mSloganView.setCenterPoint(centerPointX, centerPointY);
        // set scale
        float scale = SharedPreferencesUtils.getFloatValue(context, "slogan_scale", 1.0f);
        mSloganView.setScale(scale);
        // set rotate angle
        float rotateAngle = SharedPreferencesUtils.getFloatValue(context, "slogan_angle", 0.0f);
        mSloganView.setRotateAngle(rotateAngle);
    }

    /**
     * Registered with high priority and not exported, so broadcasts from other apps are not
     * delivered to it.
     */
    private void registerActionReceiver() {
        ParentControlLogger.info(TAG, "registerActionReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TIME_OUT_ACTIVITY_EXIT_ACTION);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(mExitActivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reports the show event with the interception reason as its "type" parameter; it does nothing
     * without params.
     */
    private void reportShow() {
        if (mInterceptParams == null) {
            return;
        }
        ReporterUtils.reportEventWithMap(2730, ReporterUtils.buildParam("type", mInterceptParams.getReason()));
    }

    /**
     * Same report form as reportShow, for opening the editor.
     */
    private void reportEdit() {
        if (mInterceptParams == null) {
            return;
        }
        ReporterUtils.reportEventWithMap(2760, ReporterUtils.buildParam("type", mInterceptParams.getReason()));
    }

    private String getAppLabel(String pkg) {
        return PackageUtils.loadAppLabelByPackage(this, pkg, getPackageManager());
    }

    /**
     * Does nothing before loadInterceptParams has created mHandler.
     */
    private void scheduleDismiss() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(TIME_OUT_DISMISS, TIMEOUT_DIALOG_DISMISS_DELAY);
        }
    }

    /**
     * set text color based on the theme of the picture
     *
     * @param context the instance of context
     * @param id the background id of the picture
     */
    private void applyTextColor(Context context, int id) {
        if (context == null) {
            return;
        }
        List<Integer> colorList = PictureUtils.getThemeColors(context, id);
        if (colorList.size() != 3) {
            ParentControlLogger.error(TAG, "setTextColor -> get invalid colorList");
            return;
        }
        applyColors(context, colorList.get(0), colorList.get(1), colorList.get(2));
    }

    /**
     * The title color also sets the first content line, at 50% alpha, and the tint of the edit
     * icon. The text color goes to the slogan and the button color to the OK and delay buttons.
     * Those last three are skipped if any of the slogan, OK or delay views is missing.
     */
    private void applyColors(Context context, int titleColor, int textColor, int buttonColor) {
        if (context == null) {
            return;
        }
        TextView content1 = findViewById(R.id.timeout_content_1);
        if (mTitleView != null) {
            mTitleView.setTextColor(titleColor);
            content1.setTextColor(titleColor);
            content1.setAlpha(0.5f);
        }

        Drawable drawable = context.getDrawable(R.drawable.ic_edit);
        if (drawable != null) {
            drawable.setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP);
            setupToolbarEdit(drawable);
        }

        if (mSloganView == null || mOkButton == null || mApplyDelayButton == null) {
            return;
        }
        mSloganView.setColor(textColor);
        mOkButton.setTextColor(buttonColor);
        mApplyDelayButton.setTextColor(buttonColor);
    }

    /**
     * @param mContent_1 content_1
     * @param mContent_2 content_2
     */
    private void adjustTextSize(TextView mContent_1, TextView mContent_2) {
        if (PictureUtils.isWideColorEnabled()) {
            ParentControlLogger.info(TAG, "only phone fix size in bigFontMode, do nothing");
            return;
        }
        CommonUtils.setTextSizeByFontScale(mContent_1, 16, 2);
        CommonUtils.setTextSizeByFontScale(mContent_2, 16, 2);
    }

    /**
     * Chooses the message by reason: 1, 2 and any unknown value show the timeout text; 3 shows the
     * deactivation text; 5 shows the forbid text, in its installation-free form when
     * MetaServiceHelper says so; 6 shows the unavailable text. If the package or its label is
     * empty, the layout's text stays as it is.
     */
    private void refreshMessage() {
        String lockPackageName = mInterceptParams.getPackageName();
        int onReason = mInterceptParams.getReason();
        if (lockPackageName == null || TextUtils.isEmpty(lockPackageName)) {
            return;
        }
        String appName = getAppLabel(lockPackageName);
        if (appName == null || TextUtils.isEmpty(appName)) {
            return;
        }
        TextView content1 = findViewById(R.id.timeout_content_1);
        TextView content2 = findViewById(R.id.timeout_content_2);
        adjustTextSize(content1, content2);
        switch (onReason) {
            case 2:
                ParentControlLogger.debug(TAG, "app no single time: " + lockPackageName);
                setTimeOutMessage(appName, content1, content2);
                break;
            case 1:
                ParentControlLogger.debug(TAG, "app no total time: " + lockPackageName);
                setTimeOutMessage(appName, content1, content2);
                break;
            case 3:
                ParentControlLogger.debug(TAG, "app deactivation time: " + lockPackageName);
                setDeactivationMessage(appName, content1, content2);
                break;
            case 5:
                boolean isTrialFree = MetaServiceHelper.isInstallationFree(lockPackageName);
                ParentControlLogger.debug(TAG, "app forbid use: " + lockPackageName);
                setForbidMessage(appName, content1, content2, isTrialFree);
                break;
            case 6:
                ParentControlLogger.debug(TAG, "app forbid use: " + lockPackageName);
                setUnavailableMessage(appName, content1, content2);
                break;
            default:
                ParentControlLogger.debug(TAG, "other reason: " + onReason);
                setTimeOutMessage(appName, content1, content2);
        }
    }

    /**
     * Runs checkAppAvailable on MyThreadPool and passes its result to handleCheckResult.
     */
    private void checkAndFinish() {
        TimeOutActivity that = this;
        MyThreadPool.getInstance().submit(
            () -> checkAppAvailable(that),
            (checkResult) -> handleCheckResult(checkResult));
    }

    /**
     * Child-mode buttons of the phone layout. Get-more is hidden; for reason 5 the delay button is
     * INVISIBLE, keeping its space, and otherwise it opens DelayTimeOutDialogActivity.
     */
    private void showChildDelayButton() {
        mGetMoreButton.setVisibility(View.GONE);
        if (isChildModeInterception()) {
            ParentControlLogger.info(TAG, "showChildDelayDialog -> delay button invisible");
            mApplyDelayButton.setVisibility(View.INVISIBLE);
        } else {
            ParentControlLogger.info(TAG, "showChildDelayDialog -> delay button visible");
            mApplyDelayButton.setVisibility(View.VISIBLE);
            mApplyDelayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startDelayActivity();
                    }
                });
        }
    }

    /**
     * Finishes the instance held in sActivityRef, if it is still alive.
     */
    private static void finishStartedActivity() {
        if (sActivityRef != null) {
            Activity activity = sActivityRef.get();
            if (activity != null) {
                ParentControlLogger.info(TAG, "finish started activity");
                activity.finish();
            }
        }
    }

    /**
     * Buttons of the phone layout. Child mode goes to showChildDelayButton. Otherwise, with no
     * delay entrance, get-more is made INVISIBLE and the delay button is left as the layout sets
     * it; with a delay entrance, get-more is hidden and the delay button shows timeout_ok and
     * opens the delay dialog.
     */
    private void initCustomizeViews() {
        if (CommonUtils.isChildMode()) {
            showChildDelayButton();
        } else {
            if (!hasDelayEntrance()) {
                ParentControlLogger.debug(TAG, "initCustomizeViews -> set get more button invisible");
                mGetMoreButton.setVisibility(View.INVISIBLE);
            } else {
                mGetMoreButton.setVisibility(View.GONE);
                mApplyDelayButton.setVisibility(View.VISIBLE);
                mApplyDelayButton.setText(R.string.timeout_ok);
                mApplyDelayButton.setOnClickListener(view -> onCustomizeDelayClick(view));
            }
        }
    }

    /**
     * Applies font-scale-based sizing to the title and the three buttons of the phone layout.
     */
    private void adjustButtonTextSize() {
        CommonUtils.setTextSizeByFontScale(mTitleView, 24, 2);
        CommonUtils.setTextSizeByFontScale(mOkButton, 16, 2);
        CommonUtils.setTextSizeByFontScale(mApplyDelayButton, 16, 2);
        CommonUtils.setTextSizeByFontScale(mGetMoreButton, 16, 2);
    }

    /**
     * The second line is cleared, so only the forbid text shows.
     */
    private void setForbidMessage(String appName, TextView content1, TextView content2, boolean isTrialFree) {
        if (content1 == null || content2 == null) {
            return;
        }
        if (isTrialFree) {
            content1.setText(getString(R.string.new_app_forbid_intercept_service_msg, appName));
        } else {
            content1.setText(getString(R.string.new_app_forbid_intercept_msg, appName));
        }
        content2.setText("");
    }

    private void gotoLauncher() {
        ParentControlLogger.info(TAG, "gotoLauncher start");
        // In super launcher mode, other displays return home
        // through the launcher provider instead of the home intent. Requires mInterceptParams to
        // be set.
        if (CommonUtils.isSuperLauncherEnabled() && mInterceptParams.getDisplayId() != Display.DEFAULT_DISPLAY) {
            // Asks the launcher provider to return home on that display; gotoSuperLauncher logs
            // any failure.
            gotoSuperLauncher();
            ParentControlLogger.info(TAG, "gotoLauncherInSuperLauncherMode");
        } else {
            gotoHome();
            ParentControlLogger.info(TAG, "gotoLauncherInDefault");
        }
    }

    /**
     * set the message when the app is unavailable
     *
     * @param appName the name of the app
     * @param content1 text_1 of the dialog
     */
    private void setUnavailableMessage(String appName, TextView content1, TextView content2) {
        // The second line is cleared, so only the unavailable text shows.
        if (content1 == null || content2 == null) {
            return;
        }
        content1.setText(getString(R.string.activity_unavailable_and_background_available, appName));
        content2.setText("");
    }

    /**
     * Starts the home activity. A failed start is logged and swallowed, and the caller goes on as
     * usual.
     */
    private void gotoHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            ParentControlLogger.error(TAG, "ActivityNotFoundException");
        } catch (SecurityException e1) {
            ParentControlLogger.error(TAG, "SecurityException");
        } catch (FileUriExposedException e1) {
            ParentControlLogger.error(TAG, "FileUriExposedException");
        }
    }

    /**
     * return home in super launcher mode
     */
    private void gotoSuperLauncher() {
        try {
            getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.super_launcher_source"),
                "returnHome", null, null);
        } catch (NullPointerException NPE) {
            ParentControlLogger.error(TAG, "gotoLauncher NullPointerException");
        } catch (IllegalArgumentException IAE) {
            ParentControlLogger.error(TAG, "gotoLauncher IllegalArgumentException");
        } catch (Exception e) {
            ParentControlLogger.error(TAG, "gotoLauncher Exception");
        }
    }

    /**
     * set the message when the app is deactivated
     *
     * @param appName the name of the app
     * @param content1 text_1 of the dialog
     */
    private void setDeactivationMessage(String appName, TextView content1, TextView content2) {
        // The second line shows the deactivation period text from DeactivationTimeHelper.
        if (content1 == null || content2 == null) {
            return;
        }
        String deactivationLimitTime = DeactivationTimeHelper.getDeactivationTimeText(this);
        content1.setText(getString(R.string.new_deactivation_time_limit_app_msg, appName));
        content2.setText(getString(R.string.app_time_out_content_two, deactivationLimitTime));
    }

    /**
     * True only when the reason is not 5 and delay is not disabled in settings.
     */
    private boolean hasDelayEntrance() {
        return !isChildModeInterception() && !CommonUtils.isDelayDisabled(this);
    }

    /**
     * set the message when the usage time of the app is used up
     *
     * @param appName the name of the app
     * @param content1 text_1 of the dialog
     */
    private void setTimeOutMessage(String appName, TextView content1, TextView content2) {
        // The first line names the app; the second is a fixed string.
        if (content1 == null || content2 == null) {
            return;
        }
        content1.setText(getString(R.string.content_timeout_one_app_1, appName));
        content2.setText(R.string.content_timeout_2);
    }

    /**
     * Always true, so the action bar always enables home-as-up.
     */
    private boolean shouldShowHomeUp() {
        return true;
    }

    /**
     * initToolbar
     *
     * @param c Context
     */
    private void initToolbar(Context c) {
        if (c == null) {
            return;
        }
        if (mToolbar != null) {
            mToolbar.setTitle("");
            setActionBar(mToolbar);
            mActionBar = getActionBar();
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(shouldShowHomeUp());
            }
            mToolbar.setPadding(0, NotchUtils.getStatusBarHeight(c), 0, 0);
            mToolbar.setNavigationIcon(null);
            mToolbar.setBackgroundColor(Color.TRANSPARENT);
            if (mInterceptParams != null
                && PictureUtils.getGalleryPackage().equals(mInterceptParams.getPackageName())) {
                mToolbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the tip only if it has never been marked as seen and the tip view exists.
     */
    private void showTips() {
        if (!SharedPreferencesUtils.getBooleanValue(this, IS_FIRST_OPEN) && mTips != null) {
            ParentControlLogger.info(TAG, "showTips -> set mTips visible");
            mTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a navigation bar on screen, lifts the delay button by 24dp in pixels plus the
     * navigation bar height. It stops if the button is missing or its params are not
     * RelativeLayout params.
     */
    private void adjustButtonMargin() {
        if (!NotchUtils.isNavigationBarEnabled(this)) {
            return;
        }
        Button applyDelayButton = mApplyDelayButton;
        if (applyDelayButton == null) {
            return;
        }
        ViewGroup.LayoutParams params = applyDelayButton.getLayoutParams();
        RelativeLayout.LayoutParams paramsRelative = null;
        if (params instanceof RelativeLayout.LayoutParams) {
            paramsRelative = (RelativeLayout.LayoutParams) params;
        }
        if (paramsRelative == null) {
            return;
        }
        paramsRelative.setMargins(0, 0, 0,
            PictureUtils.dip2px(this, 24.0f) + NotchUtils.getNavigationBarHeight(this));
        mApplyDelayButton.setLayoutParams(paramsRelative);
    }

    /**
     * Entry point for blocking a package. It does nothing if the context or params are null.
     */
    public static void startTimeOutActivity(Context context, InterceptParams lockParams) {
        if (context == null || lockParams == null) {
            ParentControlLogger.error(TAG, "startTimeOutActivity -> null context or lockParams.");
            return;
        }
        ParentControlLogger.info(TAG, "startTimeOutActivity " + lockParams.toLogString());
        String killPkg = lockParams.getPackageName();
        // Records the package as disabled before any launch decision.
        DisabledAppDbHelper.insertDisabledPkg(context, killPkg);
        // In single-page mode the page already shown is finished first; this is skipped when super
        // launcher mode is on.
        if (CommonUtils.IS_SINGLE_TIMEOUT_PAGE && !CommonUtils.isSuperLauncherEnabled()) {
            finishStartedActivity();
        }
        int topActivityDisplayId;
        // The display id is resolved once and stored back in the params, so the page and later
        // calls read the same id.
        if (lockParams.isDisplayIdSet()) {
            topActivityDisplayId = lockParams.getDisplayId();
        } else {
            topActivityDisplayId = CommonUtils.getDisplayId(context, killPkg);
            lockParams.setDisplayId(topActivityDisplayId);
            lockParams.setDisplayIdSet(true);
        }
        boolean isAddIntercept = TimeOutActManager.getInstance().addIntercept(killPkg, topActivityDisplayId);
        // No new page is launched when the manager reports the intercept was not added and this
        // app's task is already on top.
        if (!isAddIntercept && "com.huawei.parentcontrol".equals(CommonUtils.getTopTaskApkName(context))) {
            ParentControlLogger.info(TAG, "startTimeOutActivity -> checkTimeOutMessage is false.");
            return;
        }
        ParentControlLogger.info(TAG, "displayId:" + topActivityDisplayId);
        Intent lockIntent = new Intent(context, TimeOutActivity.class);
        // NEW_TASK is needed because the context need not be an Activity. MULTIPLE_TASK with it
        // places every launch in its own task.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        lockIntent.putExtra(KEY_INTERCEPT_PARAMS, lockParams);
        // Opens the page on the display where the blocked app runs.
        ActivityOptions option = ActivityOptions.makeBasic().setLaunchDisplayId(topActivityDisplayId);
        SafeContext.startActivityWithBundle(context, lockIntent, option.toBundle(), "TimeOutActivity");
    }

    /**
     * Phone path: translucent bars, portrait lock, then the self layout. loadInterceptParams must
     * run before initViews, which reads the params and mHandler.
     */
    private void initPhoneViews(Intent intent) {
        PictureUtils.setTranslucentBars(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_time_out_self);
        NotchUtils.enableDisplaySideMode(this);
        loadInterceptParams(intent);
        initViews();
        scheduleDismiss();
    }

    /**
     * Fills the phone layout. Toolbar and message come first; the second content line is hidden;
     * tips and margins come before refreshViews, which applies the picture and colors. The delay
     * dialog is created only if none exists. The button setup runs only when both the delay and
     * get-more buttons are present.
     */
    private void initViews() {
        mSloganView = findViewById(R.id.rectView);

        mTitleView = findViewById(R.id.timeout_title);
        mIconView = findViewById(R.id.self_image);
        mGetMoreButton = findViewById(R.id.get_more_text);
        mApplyDelayButton = findViewById(R.id.apply_delay_use);
        mOkButton = findViewById(R.id.ok_button);
        mToolbar = findViewById(R.id.hwtoolbar);
        initToolbar(this);
        refreshMessage();
        TextView content2 = findViewById(R.id.timeout_content_2);
        content2.setVisibility(View.INVISIBLE);
        initTips();
        adjustGetMoreMargin();
        adjustButtonMargin();
        refreshViews(this);
        TextView titleView = findViewById(R.id.timeout_title);
        if (titleView != null) {
            titleView.setText(StringUtils.getString(R.string.title_in_settings));
        }
        mTimeOutView = findViewById(R.id.timeout_view);
        mProgressView = findViewById(R.id.progress_view);
        // Created once per intent and reused on refresh, with the params object current at
        // creation.
        if (mDialogFragment == null) {
            mDialogFragment = TimeOutDialogFragment.newInstance(mInterceptParams);
        }
        if (mOkButton != null) {
            mOkButton.setOnClickListener(view -> onBackButtonClick(view));
        }
        if (mApplyDelayButton == null || mGetMoreButton == null) {
            return;
        }
        initCustomizeViews();
        adjustButtonTextSize();
    }

    /**
     * Copies the parcel into the existing params object rather than replacing it. A new
     * TimeOutHandler is created on every call.
     */
    private void loadInterceptParams(Intent intent) {
        if (mInterceptParams != null) {
            mInterceptParams.copyFrom((InterceptParams) SafeIntent.getParcelableExtra(intent, KEY_INTERCEPT_PARAMS));
        }
        mHandler = new TimeOutHandler(this);
    }

    /**
     * Wide-color path: the portrait layout is set first; onConfigurationChanged handles landscape.
     */
    private void initPadViews(Intent intent) {
        setContentView(R.layout.activity_time_out);
        NotchUtils.enableDisplaySideMode(this);
        loadInterceptParams(intent);
        refreshPadViews();
        scheduleDismiss();
    }

    /**
     * Fills the wide-color layout: title, fixed icon, content and progress views, delay dialog if
     * none exists, message and buttons. This layout uses no slogan or stored picture.
     */
    private void refreshPadViews() {
        TextView titleView = findViewById(R.id.timeout_title);
        if (titleView != null) {
            titleView.setText(StringUtils.getString(R.string.title_in_settings));
        }
        mIconView = findViewById(R.id.timeout_icon);
        mIconView.setImageResource(R.drawable.ic_icon_screen_time);
        mTimeOutView = findViewById(R.id.timeout_view);
        mProgressView = findViewById(R.id.progress_view);
        if (mDialogFragment == null) {
            mDialogFragment = TimeOutDialogFragment.newInstance(mInterceptParams);
        }
        refreshMessage();
        initButtons();
    }

    /**
     * Same margin rule as adjustButtonMargin, applied to the get-more button.
     */
    private void adjustGetMoreMargin() {
        if (!NotchUtils.isNavigationBarEnabled(this)) {
            return;
        }
        Button getMoreButton = mGetMoreButton;
        if (getMoreButton == null) {
            return;
        }
        ViewGroup.LayoutParams params = getMoreButton.getLayoutParams();
        RelativeLayout.LayoutParams paramsRelative = null;
        if (params instanceof RelativeLayout.LayoutParams) {
            paramsRelative = (RelativeLayout.LayoutParams) params;
        }
        if (paramsRelative == null) {
            return;
        }
        paramsRelative.setMargins(0, 0, 0,
            PictureUtils.dip2px(this, 24.0f) + NotchUtils.getNavigationBarHeight(this));
        mGetMoreButton.setLayoutParams(paramsRelative);
    }

    /**
     * Applies the slogan, normalizes the stored picture id, maps it to a resource to show, and
     * derives the text colors from that same picture.
     */
    private void refreshViews(Context context) {
        if (context == null) {
            return;
        }
        refreshSlogan(context);
        mImageResId = PictureUtils.checkImageResId(context, mImageResId);
        int id = PictureUtils.getDefaultResId(mImageResId);
        PictureUtils.setResToImageView(mIconView, id, this);
        applyTextColor(context, id);
    }

    /**
     * True when the reason is 5.
     */
    private boolean isChildModeInterception() {
        return mInterceptParams.getReason() == 5;
    }

    /**
     * Lets the page show over the keyguard, only if the keyguard is locked when this runs.
     */
    private void setSecureFlag() {
        if (CommonUtils.isKeyguardLocked(this) && getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Shared by onCreate and onNewIntent. It records this instance, sets wide color mode when
     * supported, allows showing when locked, builds the fitting layout, notes the orientation so
     * onConfigurationChanged can spot changes, then reports the show event.
     */
    private void initOrRefreshViews(Intent intent) {
        if (intent == null) {
            ParentControlLogger.error(TAG, "initOrRefreshViews -> intent is null");
            return;
        }
        sActivityRef = new WeakReference<>(this);
        if (PictureUtils.isWideColorGamut(this)) {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
        setSecureFlag();
        if (PictureUtils.isWideColorEnabled()) {
            initPadViews(intent);
        } else {
            initPhoneViews(intent);
        }
        mOrientation = getResources().getConfiguration().orientation;
        reportShow();
    }

    /**
     * No tip for the gallery package. The tip is aligned to the end side, the left in
     * right-to-left layouts and the right otherwise, and showTips runs after TIP_TIME.
     */
    private void initTips() {
        if (PictureUtils.getGalleryPackage().equals(mInterceptParams.getPackageName())) {
            ParentControlLogger.info(TAG, "initTips -> gallery not show tips");
            return;
        }
        mTips = findViewById(R.id.help_tip_content);
        if (SharedPreferencesUtils.getBooleanValue(this, IS_FIRST_OPEN) || mTips == null) {
            return;
        }
        ViewGroup.LayoutParams params = mTips.getLayoutParams();
        if (!(params instanceof RelativeLayout.LayoutParams)) {
            ParentControlLogger.error(TAG, "initTips -> instanceof fail");
            return;
        }
        RelativeLayout.LayoutParams paramsRelative = (RelativeLayout.LayoutParams) params;
        if (CommonUtils.isRtlLayout()) {
            paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        mTips.setLayoutParams(paramsRelative);

        if (mHandler == null) {
            Handler tipHandler = new Handler();
            ParentControlLogger.info(TAG, "initTips -> post showTips task by new handler");
            tipHandler.postDelayed(() -> onTipsTimerFired(), TIP_TIME);
        } else {
            ParentControlLogger.info(TAG, "initTips -> post showTips task by mHandler");
            mHandler.postDelayed(() -> onTipsPostFired(), TIP_TIME);
        }
    }

    /**
     * Holds the activity weakly so pending messages do not keep it alive. Only TIME_OUT_DISMISS is
     * handled; the tip runnables posted on it run as callbacks and do not pass through
     * handleMessage.
     */
    private static class TimeOutHandler extends Handler {
        private final WeakReference<TimeOutActivity> activityRef;

        /**
         * Creates the handler bound to the activity
         *
         * @param activity the activity
         */
        TimeOutHandler(TimeOutActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TimeOutActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == TIME_OUT_DISMISS) {
                activity.checkAndFinish();
            }
        }
    }


}
