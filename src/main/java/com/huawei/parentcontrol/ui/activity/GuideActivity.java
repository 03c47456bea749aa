/*
 * Shows an introductory screen whose start button opens HomeActivity with "page_step" 1 and then
 * finishes. When a secure setting reports a display cutout, the window is laid out fullscreen into
 * the short-edge cutout area. A window-insets listener then pads the content by the cutout's safe
 * insets, plus the navigation bar height when the bar is not minimised.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ReporterUtils;

public class GuideActivity extends Activity {

    public LinearLayout mContentLayout;

    private View mDecorView;

    /**
     * Stays 0 unless a cutout is reported and the navigation bar is not minimised; InsetsListener
     * adds it to one side's padding.
     */
    private int mNavigationBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReporterUtils.report(getApplicationContext(), 81);
        setContentView(R.layout.guide_activity);
        initStart();
        mContentLayout = (LinearLayout) findViewById(R.id.guide_activity);

        boolean isCutoutDisplay = getDisplayCutoutStatus(this);
        //If the phone has notch, do here
        if (isCutoutDisplay) {
            mDecorView = getWindow().getDecorView();
            if (isNavigationBarExist(this)) {
                mNavigationBarHeight = getNavigationBarHeight();
            }
            // Content is laid out under the status bar,
            // which is why the top padding below is always 0.
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            /*set cutout mode: short edges*/
            setLayoutMode(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

            /*set listener*/
            mDecorView.setOnApplyWindowInsetsListener(new InsetsListener());
        }

    }

    private int getNavigationBarHeight() {
        Resources resources = getResources();
        // Reads the framework's own navigation bar height dimension, in pixels.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * True when the global setting "navigationbar_is_min" is 0 or absent, since absent defaults to
     * 0; any other value or a null context gives false.
     */
    private boolean isNavigationBarExist(Context context) {
        boolean exist = false;
        if (context != null) {
            int isMin = Settings.Global.getInt(context.getContentResolver(),
                    "navigationbar_is_min", 0);
            if (isMin == 0) {
                exist = true;
            }
            return exist;
        }
        return false;
    }

    /**
     * Only a stored value of 0 counts. An absent setting reads as -1 and, like any other value or
     * a null context, gives false.
     */
    public static boolean getDisplayCutoutStatus(Context context) {
        boolean exist = false;
        if (context != null) {
            int status = Settings.Secure.getInt(context.getContentResolver(),
                    "display_notch_status", -1);
            if (status == 0) {
                exist = true;
            }
            return exist;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initStart() {
        Button start = (Button) findViewById(R.id.guide_button);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReporterUtils.report(GuideActivity.this.getApplication(),
                        83);
                processStart();
            }
        });
    }

    private void setLayoutMode(int mode) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.layoutInDisplayCutoutMode = mode;
        getWindow().setAttributes(lp);
    }

    /**
     * Finishing after the launch removes the guide from the back stack.
     */
    private void processStart() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("page_step", 1);
        startActivity(intent);
        finish();
    }

    class InsetsListener implements View.OnApplyWindowInsetsListener {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            DisplayCutout cutout = insets.getDisplayCutout();

            if (cutout != null) {
                if (cutout.getSafeInsetLeft() != 0) {
                    mContentLayout.setPadding(cutout.getSafeInsetLeft(), 0, mNavigationBarHeight,
                            cutout.getSafeInsetBottom());
                } else if (cutout.getSafeInsetTop() != 0) {
                    mContentLayout.setPadding(cutout.getSafeInsetLeft(), 0, cutout.getSafeInsetRight(),
                            cutout.getSafeInsetBottom() + mNavigationBarHeight);
                } else if (cutout.getSafeInsetRight() != 0) {
                    mContentLayout.setPadding(cutout.getSafeInsetLeft(), 0,
                            cutout.getSafeInsetRight() + mNavigationBarHeight,
                            cutout.getSafeInsetBottom());
                }
            } else {
                mContentLayout.setPadding(0, 0, 0, 0);
            }
            return insets.consumeStableInsets();
        }
    }

}
