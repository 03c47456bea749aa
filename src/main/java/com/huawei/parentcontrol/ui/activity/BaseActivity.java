/*
 * Common frame for the app's screens. attachContentView puts each screen's view into a shared base
 * layout with a toolbar. On non-tablet devices it lays the window out behind the system bars and
 * the display cutout, then pads the content and the toolbar from the window insets; on tablets it
 * only colours the status and navigation bars. onCreate records the activity in ActivityStack and
 * finishes it during OOBE unless a subclass allows it, and onDestroy removes it again. Overridable
 * hooks choose the toolbar kind and the home-as-up behaviour, and a verify screen started through
 * startVerifyActivity leads back home when cancelled.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.ui.ToolbarUtils;
import com.huawei.parentcontrol.utils.ui.ViewUtils;

import app.usage.chart.ActivityStack;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Set in attachContentView and null before that, so subclasses must attach their content
     * before they use it.
     */
    protected HwToolbar toolbar;

    /**
     * Read by updateToolbarLayout during attachContentView; after that, setToolbarVisible applies
     * changes directly.
     */
    protected boolean toolbarVisible = true;

    private View decorView;

    private LinearLayout contentLayout;

    /**
     * Holds the navigation bar height when the navigation bar is enabled, otherwise 0, and is used
     * as the content's bottom padding.
     */
    private int statusBarHeight = 0;

    private LinearLayout toolbarLayout;

    private LinearLayout toolbarContentLayout;

    /**
     * Set to this activity in attachContentView and used to look up the status bar height.
     */
    private Context context;

    // display whether need to adapt to insets
    private boolean insetsApplied = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected item null");
            return false;
        }

        // The up button finishes the screen, and the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installed on the decor view only on non-tablets, and only while insetsApplied is true.
     */
    private class InsetsListener implements View.OnApplyWindowInsetsListener {
        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            if (insets == null) {
                ParentControlLogger.logWarn(TAG, "onApplyWindowInsets -> get null params");
                return null;
            }

            // Left and right come from the system window insets. In portrait with
            // CommonUtils.isEmui20Plus set, the display side region's safe insets replace them; if
            // no region is returned, the system values stay.
            int leftPaddding = insets.getSystemWindowInsetLeft();
            int rightPaddding = insets.getSystemWindowInsetRight();

            if (CommonUtils.isEmui20Plus && getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
                DisplaySideRegionEx displaySideRegionEx = WindowManagerEx.LayoutParamsEx
                    .getDisplaySideRegion(insets);
                if (displaySideRegionEx != null) {
                    ParentControlLogger.logDebug(TAG,
                        "displaySideRegion SafeInsets: " + displaySideRegionEx.getSafeInsets().toString());
                    leftPaddding = displaySideRegionEx.getSafeInsets().left;
                    rightPaddding = displaySideRegionEx.getSafeInsets().right;
                } else {
                    ParentControlLogger.logDebug(TAG, "displaySideRegionEx is Null");
                }
            }

            // The stable top inset is passed separately and used for the toolbar in the last two
            // fullscreen cases.
            int topPaddding = insets.getSystemWindowInsetTop();
            int bottomPaddding = insets.getSystemWindowInsetBottom();
            int topPadddingForTht = insets.getStableInsetTop();
            applyRegionPadding(leftPaddding, rightPaddding, topPaddding, bottomPaddding, topPadddingForTht);

            // Returns the insets with their stable part marked as consumed for the views below.
            return insets.consumeStableInsets();
        }
    }

    private void applyRegionPadding(int leftPaddding, int rightPaddding, int topPaddding, int bottomPaddding,
        int topPadddingForTht) {
        ParentControlLogger.logDebug(TAG, "regionLeft:" + leftPaddding + ",regionRight:" + rightPaddding);
        ParentControlLogger.logDebug(TAG, "regionTop:" + topPaddding + ",regionBottom:" + bottomPaddding);
        ParentControlLogger.logDebug(TAG, "regionTopForTht:" + topPadddingForTht);

        // Portrait and landscape keep the status bar visible. The content gets the side insets
        // plus the navigation-bar bottom padding, and the toolbar is pushed below the status bar;
        // landscape also pads the toolbar's right edge.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            contentLayout.setPadding(leftPaddding, 0, rightPaddding, statusBarHeight);
            toolbar.setPadding(0, NotchUtils.getStatusBarHeight(context), 0, 0);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            contentLayout.setPadding(leftPaddding, 0, rightPaddding, statusBarHeight);
            toolbar.setPadding(0, NotchUtils.getStatusBarHeight(context), rightPaddding, 0);
        } else {
            // Any other orientation goes fullscreen and takes the first matching case in order.
            // Example: with left 0, right 0 and top 80, the first five cases are skipped and the
            // top-only case applies, so the content gets no padding and the toolbar a top padding
            // of 80.
            if (0 != leftPaddding && 0 != rightPaddding) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setPadding(leftPaddding, 0, rightPaddding, 0);
                toolbar.setPadding(0, 0, rightPaddding, 0);
            } else if (0 != leftPaddding && 0 != topPaddding) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setPadding(leftPaddding, 0, 0, 0);
                toolbar.setPadding(0, topPaddding, 0, 0);
            } else if (0 != topPaddding && 0 != rightPaddding) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setPadding(0, 0, rightPaddding, 0);
                toolbar.setPadding(0, topPaddding, rightPaddding, 0);
            } else if (0 != leftPaddding) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setPadding(leftPaddding, 0, 0, 0);
                toolbar.setPadding(0, 0, 0, 0);
            } else if (0 != rightPaddding) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setPadding(0, 0, rightPaddding, 0);
                toolbar.setPadding(0, 0, rightPaddding, 0);
            } else if (0 != topPaddding) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setPadding(0, 0, 0, 0);
                toolbar.setPadding(0, topPaddding, 0, 0);
            } else if (0 != bottomPaddding) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setPadding(0, 0, 0, bottomPaddding);
                toolbar.setPadding(0, topPadddingForTht, 0, 0);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentLayout.setPadding(0, 0, 0, 0);
                toolbar.setPadding(0, topPadddingForTht, 0, 0);
            }
        }
    }

    private void initActionBar() {
        // A custom toolbar uses the framework Toolbar from the layout. Otherwise the HwToolbar
        // becomes the action bar, with the sub-background colour set as its split background.
        if (useCustomToolbar()) {
            initToolbarActionBar();
        } else {
            setActionBar(toolbar);
            ActionBarEx.setSplitBackgroundDrawable(toolbar,
                new ColorDrawable(getResources().getColor(R.color.emui_color_subbg)));
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Applied after either branch, so shouldShowHomeAsUp overrides the true that
            // initToolbarActionBar sets.
            actionBar.setDisplayHomeAsUpEnabled(shouldShowHomeAsUp());
        }
    }

    private void initToolbarActionBar() {
        Toolbar toolbar = findViewById(R.id.android_toolbar);
        setActionBar(toolbar);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ToolbarUtils.configToolbar(this, toolbar);
    }

    /**
     * set layoutInDisplayCutoutMode for notch
     */
    private void setDisplayCutoutMode(int cutoutMode) {
        // The attributes are read, changed and written back, because the new cutout mode takes
        // effect only when setAttributes is called.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.layoutInDisplayCutoutMode = cutoutMode;
        getWindow().setAttributes(layoutParams);
    }

    protected void setContentLayoutId(int layoutId) {
        // Inflated without a parent so that attachContentView can add the view to the content
        // frame at match-parent size.
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        attachContentView(view);
    }

    protected void attachContentView(View view) {
        // setContentView replaces whatever was shown before, so a second call drops the first
        // attached view.
        setContentView(R.layout.base_layout);
        this.context = this;
        toolbarLayout = findViewById(R.id.frame_toolbar);
        // Runs before the content is added and reads useCustomToolbar and toolbarVisible, so both
        // must already have their final values.
        updateToolbarLayout();
        contentLayout = findViewById(R.id.frame_content);
        contentLayout.addView(view, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The toolbar can be found only after setContentView, and initActionBar at the end of this
        // method relies on it.
        toolbar = findViewById(R.id.hwtoolbar);

        if (!CommonUtils.isTablet) {

            decorView = getWindow().getDecorView();
            // navigation bar height, used as bottom padding
            if (NotchUtils.isNavigationBarEnabled(this)) {
                statusBarHeight = NotchUtils.getNavigationBarHeight(this);
            }

            // Stable layout and immersive mode are always kept here; fullscreen layout is added
            // only when the insets listener is installed to pad for it.
            int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

            // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES type:1
            setDisplayCutoutMode(1);

            NotchUtils.enableDisplaySideMode(this);

            // insetsApplied must be set through setInsetsApplied before this method runs, or the
            // change has no effect.
            if (insetsApplied) {
                decorView.setOnApplyWindowInsetsListener(new InsetsListener());
                option = option | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }

            decorView.setSystemUiVisibility(option);
        } else {
            // Drawing the system bar backgrounds and clearing translucent status let the colours
            // below take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));
        }

        initActionBar();
    }

    /**
     * Subclasses return true to stay open in the OOBE state; with the default, onCreate finishes
     * them.
     */
    protected boolean allowCreateInOobe() {
        return false;
    }

    protected boolean shouldShowHomeAsUp() {
        return true;
    }

    /**
     * When true, onConfigurationChanged applies shouldShowHomeAsUp to the action bar again.
     */
    protected boolean shouldRefreshHomeUp() {
        return false;
    }

    /**
     * When true, the framework toolbar frame is shown and the HwToolbar frame is hidden.
     */
    protected boolean useCustomToolbar() {
        return false;
    }

    protected void addToolbarContent(View content) {
        // Null content is ignored; otherwise the view is appended to the toolbar content frame at
        // full width.
        if (content != null) {
            toolbarContentLayout = findViewById(R.id.frame_toolbar_content);
            toolbarContentLayout.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void updateToolbarLayout() {
        if (toolbarLayout == null) {
            ParentControlLogger.logWarn(TAG, "null mToolBarLayout.");
            return;
        }

        if (useCustomToolbar()) {
            ViewUtils.setActivityViewVisible(this, R.id.frame_toolbar_android, true);
            toolbarLayout.setVisibility(View.GONE);
        } else {
            toolbarLayout.setVisibility(toolbarVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added before the OOBE check, so even one that finishes at once is
        // tracked until onDestroy removes it.
        ActivityStack.addActivity(this);
        if (CommonUtils.isInOOBEState(this)) {
            if (allowCreateInOobe()) {
                ParentControlLogger.logError(TAG, "In OOBE State, is allowed to create.");
            } else {
                ParentControlLogger.logWarn(TAG, "In OOBE State, not allowed to change any settings.");
                // finish only queues the close, so subclass code that runs after super.onCreate
                // still executes.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    protected void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;

        // Before attachContentView the layout is null, so only the flag is stored.
        if (toolbarLayout != null) {
            toolbarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void startVerifyActivity() {
        // CLEAR_TOP with SINGLE_TOP brings an existing confirm screen to the front instead of
        // stacking another, and request code 1 links this launch to onActivityResult.
        Intent intent = CommonUtils.createConfirmPasswordIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled check goes back to HomeActivity and clears any activities above it if it is
        // already in the task.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (contentLayout != null && !CommonUtils.isTablet) {
            // Restores the navigation-bar bottom padding if an insets pass set it to zero.
            if (contentLayout.getPaddingBottom() <= 0) {
                contentLayout.setPadding(0, 0, 0, statusBarHeight);
            }

            // Only portrait shows the status bar; every other orientation goes fullscreen.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (shouldRefreshHomeUp()) {
            ActionBar actionBar = getActionBar();
            if (actionBar == null) {
                return;
            }
            actionBar.setDisplayHomeAsUpEnabled(shouldShowHomeAsUp());
        }
    }

    public void setInsetsApplied(boolean needApplyInserts) {
        this.insetsApplied = needApplyInserts;
    }

    @Override
    public void setTitle(int titleId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The id is mapped through StringUtils.toTabletResId; without an action bar, the
            // window title gets the mapped text instead.
            actionBar.setTitle(StringUtils.toTabletResId(titleId));
        } else {
            super.setTitle(getText(StringUtils.toTabletResId(titleId)));
        }
    }
}
