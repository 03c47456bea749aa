/*
 * Shows app usage statistics for one child in two sub tabs, today and the last seven days.
 * onCreate reads studentId from the intent, attaches the layout, places an HwSubTabWidget in the
 * toolbar and then builds the tabs. Each tab is bound through an HwSubTabFragmentPagerAdapter to a
 * ContractDeactivateStepFragment set up with that id and with mode 0 or 1. Selecting a tab moves
 * the ViewPager to the tab's position, and the action bar is set up every time content is
 * attached.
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
import com.huawei.remoteguard.ui.fragment.ContractDeactivateStepFragment;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

/**
 * 应用使用情况统计界面
 *
 */
public class DeviceStatisticManageActivity extends BaseActivity
    implements HwSubTabListener {
    private static final String TAG = "DeviceStatisticManageActivity";

    private ViewPager viewPager;

    /**
     * Created in onCreate and added to the toolbar; it must exist before initOneDeviceViews
     * creates tabs from it.
     */
    private HwSubTabWidget subTabWidget;

    // 跳转对应用户的ID
    private String studentId = "";

    private void initActionBar() {
        setActionBar(toolbar);
        // Because the mask equals DISPLAY_HOME_AS_UP, only the up arrow option is switched on and
        // the other display options keep their current values.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
            ActionBar.DISPLAY_HOME_AS_UP);
    }

    private void initOneDeviceViews() {
        viewPager = (ViewPager)findViewById(R.id.manage_viewpager);
        HwSubTab todaySubTab = subTabWidget.newSubTab(SafeResource.getString(this, R.string.everyday),
            this, "tag");
        todaySubTab.setSubTabId(R.id.app_stat_activity_subtab1);
        HwSubTab sevenDaysSubTab = subTabWidget.newSubTab(SafeResource.getString(this, R.string.last_seven_days),
            this, "tag");
        sevenDaysSubTab.setSubTabId(R.id.app_stat_activity_subtab2);

        HwSubTabFragmentPagerAdapter pagerAdapter = new HwSubTabFragmentPagerAdapter(
            this, viewPager, subTabWidget) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        };

        // Clears any earlier tabs so the adapter holds exactly the two added next, today at
        // position 0 and the last seven days at position 1; onSubTabSelected relies on these
        // positions matching the pages, and only today's tab is added with the flag true.
        pagerAdapter.removeAllSubTabs();
        pagerAdapter.addSubTab(todaySubTab, createStatFragment(0),
            null, true);
        pagerAdapter.addSubTab(sevenDaysSubTab, createStatFragment(1),
            null, false);

        if (CommonUtils.isRtlLayout()) {
            // In right-to-left layouts the pager is turned 180 degrees and each page is turned
            // back 180 degrees, so the paging direction is mirrored while page content still
            // appears upright.
            viewPager.setRotation(180.0F);
            viewPager.setPageTransformer(false, (page, position) -> {
                if (page == null) {
                    ParentControlLogger.logWarn(TAG, "initOneDeviceViews:page is null");
                    return;
                }
                page.setRotation(180.0F);
            });
        }
    }

    // mode：0为今天，1为最近七天
    private Fragment createStatFragment(int mode) {
        // Only modes 0 and 1 are accepted; any other value returns null.
        if (mode != 0 && mode != 1) {
            ParentControlLogger.logInfo(TAG, "StatType doesn't belong to either of the seven days or today");
            return null;
        }
        Fragment fragment = new ContractDeactivateStepFragment();
        ContractDeactivateStepFragment statFragment = (ContractDeactivateStepFragment)fragment;
        // Reads studentId at call time, so onCreate has to set it before initOneDeviceViews runs.
        statFragment.setUserId(studentId);
        statFragment.setMode(mode);

        return fragment;
    }

    // 设置内容视图后初始化ActionBar
    @Override
    protected void attachContentView(View contentLayout) {
        super.attachContentView(contentLayout);
        initActionBar();
    }

    // 初始化界面及SubTab
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent, the activity returns before inflating any layout or building any
        // tabs.
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "onCreate -> intent is null");
            return;
        }
        studentId = SafeIntent.getStringExtra(intent, "studentId");
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.app_manager_page, null);
        attachContentView(contentView);
        CommonUtils.showOlderDividers(contentView);
        // The sub tab widget is built in code and added to the toolbar area instead of coming from
        // the inflated layout.
        subTabWidget = new HwSubTabWidget(this);
        subTabWidget.setBackgroundColor(SafeResource.getColor(this, R.color.emui_color_subbg));
        addToolbarContent(subTabWidget);
        initOneDeviceViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSubTabReselected(HwSubTab tab, FragmentTransaction fragmentTransaction) {

    }

    // 选中不同的selectedSubTabView时，设置不同的viewpage
    @Override
    public void onSubTabSelected(HwSubTab tab, FragmentTransaction fragmentTransaction) {
        if (tab == null) {
            return;
        }
        // The tab's position is used directly as the page index.
        int currentItem = tab.getPosition();
        viewPager.setCurrentItem(currentItem);
    }

    @Override
    public void onSubTabUnselected(HwSubTab tab, FragmentTransaction fragmentTransaction) {

    }
}
