/*
 * Shows a student's app usage in two sub-tabs, one for each day and one for the last seven days.
 * Each tab is backed by a ModeAwareFragment given the student id from the intent and mode 100 or
 * 101. onCreate inflates the layout, builds an HwSubTabFragmentPagerAdapter over the ViewPager and
 * the tab widget, then adds both tabs. Choosing a tab moves the pager to that tab's position.
 */
package com.huawei.remoteguard.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.remoteguard.ui.fragment.ModeAwareFragment;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

public class ParentAppUsageActivity extends BaseActivity implements HwSubTabListener {
    /**
     * Empty until onCreate reads the studentId extra; createTabs runs after that, so both
     * fragments get the id read from the intent.
     */
    private String studentId = "";
    private ViewPager viewPager;
    private HwSubTabFragmentPagerAdapter pagerAdapter;
    private HwSubTabWidget subTabWidget;
    private void initActionBar() {
        setActionBar(toolbar);
        // Using DISPLAY_HOME_AS_UP as both the value and the mask changes only the up-navigation
        // option.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    private void createTabs() {
        HwSubTab todayTab = subTabWidget.newSubTab(
            SafeResource.getString(this, R.string.everyday), this, "tag");
        todayTab.setSubTabId(R.id.app_stat_activity_subtab1);
        // Tabs are added daily first and seven-day second; onSubTabSelected moves the pager to
        // whichever tab's position is chosen.
        this.pagerAdapter.addSubTab(todayTab, createSubFragment(100), null, true);


        HwSubTab sevenTab = subTabWidget.newSubTab(
            SafeResource.getString(this, R.string.last_seven_days), this, "tag");
        sevenTab.setSubTabId(R.id.app_stat_activity_subtab2);
        this.pagerAdapter.addSubTab(sevenTab, createSubFragment(101), null, false);

    }

    /**
     * 为子fragment设置studentId 和 mode
     *
     * @param mode 对应创建每日和七天的类型
     */
    private Fragment createSubFragment(int mode) {
        // Only modes 100 and 101 produce a fragment and any other mode returns null; createTabs
        // passes only these two.
        Fragment fragment = null;
        boolean isLookForStudent = (mode == 100)
            || (mode == 101);
        if (isLookForStudent) {
            fragment = new ModeAwareFragment();
            ((ModeAwareFragment) fragment).setStudentId(this.studentId);
            ((ModeAwareFragment) fragment).setMode(mode);
        }
        return fragment;
    }

    @Override
    protected void attachContentView(View content) {
        // initActionBar runs each time content is attached, after the base class has attached it.
        super.attachContentView(content);
        initActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        // Without an intent there is no student id, so the method returns before any content,
        // pager or tabs are set up.
        if (intent == null) {
            ParentControlLogger.logWarn("ParentAppUsageActivity", "onCreate -> intent is null");
            return;
        }
        this.studentId = SafeIntent.getStringExtra(intent, "studentId");
        View view = inflater.inflate(R.layout.activity_app_usage, null);
        attachContentView(view);
        setTitle(R.string.app_usage_time);
        CommonUtils.showOlderDividers(view);
        this.viewPager = (ViewPager) findViewById(R.id.app_usage_viewpager);
        this.subTabWidget = (HwSubTabWidget) findViewById(R.id.sub_tab_widget_title);
        this.pagerAdapter = new HwSubTabFragmentPagerAdapter(this, viewPager, subTabWidget) {
            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
            }
        };
        createTabs();
    }

    @Override
    public void onSubTabSelected(HwSubTab subTab, FragmentTransaction ft) {
        // A null tab is ignored; otherwise the pager follows the tab's position, and reselecting
        // or unselecting needs no action.
        if (subTab == null) {
            return;
        }
        this.viewPager.setCurrentItem(subTab.getPosition());
    }

    @Override
    public void onSubTabReselected(HwSubTab subTab, FragmentTransaction ft) {
    }

    @Override
    public void onSubTabUnselected(HwSubTab subTab, FragmentTransaction ft) {
    }
}
