/*
 * Two-tab screen that hosts MetaServiceListFragment and NonMetaServiceListFragment in a ViewPager,
 * under an HwSubTabWidget placed in the toolbar. In demo builds on phones and foldables, onCreate
 * only shows a reminder dialog that finishes the activity, and it skips the layout. Otherwise it
 * records whether parental control is enabled. When it is not, onResume launches HomeActivity with
 * request code 3, and onActivityResult finishes this screen when that request returns. Tab taps
 * move the pager, and each selected page reports which tab is shown.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.adapter.FragmentListPagerAdapter;
import com.huawei.parentcontrol.ui.fragment.MetaServiceListFragment;
import com.huawei.parentcontrol.ui.fragment.NonMetaServiceListFragment;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FoldScreenUtils;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理界面
 */
public class AppManageActivity extends BaseActivity implements HwSubTabListener {

    private static final String TAG = "AppManageActivity";
    private View mContentView;
    private ViewPager mContentPager;
    private List<Fragment> mFragments;
    private HwSubTabFragmentPagerAdapter mTabPagerAdapter;
    private HwSubTabWidget mSubTabWidget;
    private MetaServiceListFragment mAppManageFragment = null;
    private NonMetaServiceListFragment mAppStatFragment = null;
    /**
     * Defaults to true so that the demo path, which returns before assigning it, never makes
     * onResume launch HomeActivity.
     */
    private boolean mHasPermission = true;

    @Override
    protected void attachContentView(View view) {
        // The action bar is taken from the inherited toolbar once the base class has attached the
        // view.
        super.attachContentView(view);
        initActionBar();
    }

    private void initActionBar() {
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        // The mask limits the change to the home-as-up bit, so the other display options keep
        // their values.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the launch in onResume; the screen finishes only while the flag
        // recorded in onCreate is still false.
        if (!mHasPermission && requestCode == 3) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldShowDemoDialog()) {

            // 平板不提示
            showDemoDialog();
            // Returning here leaves the pager, tab widget and adapter unset; the dialog closes the
            // activity in any case.
            return;
        }

        mHasPermission = CommonUtils.isParentControlEnabled(this);

        // 指标上报
        ReporterUtils.reportEvent(117);
        mContentView = LayoutInflater.from(this).inflate(R.layout.app_manager_page, null);
        attachContentView(mContentView);
        CommonUtils.showOlderDividers(mContentView);
        mContentPager = findViewById(R.id.manage_viewpager);
        mFragments = new ArrayList<>(2);
        new FragmentListPagerAdapter(getSupportFragmentManager(), mFragments);
        mSubTabWidget = new HwSubTabWidget(this);
        mSubTabWidget.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        addToolbarContent(mSubTabWidget);
        // The anonymous subclass reports the selected tab before the default page handling runs.
        mTabPagerAdapter = new HwSubTabFragmentPagerAdapter(this, mContentPager,
                mSubTabWidget) {
            @Override
            public void onPageSelected(int position) {
                // 上报当前选中的标签
                reportPageSelected(position);
                super.onPageSelected(position);
            }
        };
        setupSubTabs();
    }

    private boolean shouldShowDemoDialog() {
        // A non-foldable tablet gives false. A foldable tablet or a phone gives true when the
        // build is a demo version.
        return !(CommonUtils.isTablet && !FoldScreenUtils.sIsFoldable)
                && CommonUtils.isDemoVersion(this);
    }

    private void showDemoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.demo_remind);
        builder.setPositiveButton(R.string.ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Dismissal also finishes the activity, so any way of closing the dialog ends the screen,
        // not only the button.
        builder.setOnDismissListener(dialog -> onDemoDialogDismissed(dialog));
        builder.create().show();
    }

    private void onDemoDialogDismissed(DialogInterface dialog) {
        finish();
    }

    private void setupSubTabs() {
        HwSubTab dailyTab = mSubTabWidget.newSubTab(getResources()
                .getString(R.string.everyday), this, "tag");
        dailyTab.setSubTabId(R.id.app_stat_activity_subtab1);
        HwSubTab weekTab = mSubTabWidget.newSubTab(getResources()
                .getString(R.string.last_seven_days), this, "tag");
        weekTab.setSubTabId(R.id.app_stat_activity_subtab2);
        // The daily tab starts selected and maps to fragment 0, and the week tab maps to fragment
        // 1.
        mTabPagerAdapter.addSubTab(dailyTab, getStatFragment(0), null, true);
        mTabPagerAdapter.addSubTab(weekTab, getStatFragment(1), null, false);

        if (CommonUtils.isRtlLayout()) {
            // In RTL the pager is rotated 180 degrees and each page is rotated back, which mirrors
            // the swipe direction while content stays upright.
            mContentPager.setRotation(180.0F);
            mContentPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    page.setRotation(180.0F);
                }
            });
        }
    }

    /**
     * 创建fragment
     *
     * @param statType 日统计周统计
     * @return fragment
     */
    private Fragment getStatFragment(int statType) {
        // Fragments are created lazily and cached: 0 gives the meta-service list and 1 the
        // non-meta list. Any other value logs a warning and returns null.
        if (statType == 0) {
            if (mAppManageFragment == null) {
                mAppManageFragment = MetaServiceListFragment.newInstance();
            }
            return mAppManageFragment;
        } else if (statType == 1) {
            if (mAppStatFragment == null) {
                mAppStatFragment = new NonMetaServiceListFragment();
            }
            return mAppStatFragment;
        } else {
            ParentControlLogger.logWarn(TAG, "invalid fragment, statType is" + statType);
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected item null");
            return false;
        }
        int itemId = item.getItemId();
        // The home arrow finishes the activity, and the item is still passed to super.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the flag is fixed in onCreate, every resume without permission starts
        // HomeActivity again, and its result finishes this screen.
        if (!mHasPermission) {
            Intent intent = new Intent(this, HomeActivity.class);
            try {
                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn(TAG, "HomeActivity Not Found");
            }
        }
    }

    @Override
    public void onSubTabSelected(HwSubTab tab, FragmentTransaction ft) {
        if (tab != null) {
            int position = tab.getPosition();
            mContentPager.setCurrentItem(position);
        }
    }

    @Override
    public void onSubTabReselected(HwSubTab tab, FragmentTransaction ft) {

    }

    @Override
    public void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft) {

    }

    /**
     * 上报当前选中标签
     *
     * @param position 选中标签位置
     */
    private void reportPageSelected(int position) {
        // Position 0 reports event 1900, and every other position reports 1901.
        if (position == 0) {
            ReporterUtils.reportEvent(1900);
        } else {
            ReporterUtils.reportEvent(1901);
        }
    }
}
