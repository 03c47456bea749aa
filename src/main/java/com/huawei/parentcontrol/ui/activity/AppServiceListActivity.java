/*
 * Two-tab screen that shows the default app list and the options-menu fragment in a ViewPager,
 * with an HwSubTabWidget added to the toolbar. onCreate inflates the layout, reports an event,
 * colors the system bars and then builds the tabs. Tab taps move the pager to the tab's position,
 * and page changes hide the soft keyboard.
 */
package com.huawei.parentcontrol.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.fragment.DefaultAppListFragment;
import com.huawei.parentcontrol.ui.fragment.OptionsMenuFragment;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

/**
 * 应用与服务列表界面
 */
public class AppServiceListActivity extends AutoLockActivity implements HwSubTabListener {

    private ViewPager contentPager;
    private HwSubTabWidget tabWidget;
    private HwSubTabFragmentPagerAdapter tabPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent and attached through the base class, which supplies the
        // toolbar that the tab widget is added to.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_app_limit_page, null);
        attachContentView(contentView);
        ReporterUtils.reportEvent(2000);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));
        setupTabs(contentView);
    }

    private void setupTabs(View view) {
        contentPager = (ViewPager) view.findViewById(R.id.app_limit_viewpager);

        // 切换页面时收起键盘
        contentPager.addOnPageChangeListener(pageListener);
        tabWidget = new HwSubTabWidget(this);
        tabWidget.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        addToolbarContent(tabWidget);
        // TabPagerAdapter only passes calls through to HwSubTabFragmentPagerAdapter.
        tabPagerAdapter = new TabPagerAdapter(this, contentPager, tabWidget);

        // 把app和服务设置成独立tab
        HwSubTab dailyTab = tabWidget
                .newSubTab(getResources().getString(R.string.application),
                        this, "AppListActivity");
        // Both tabs carry the same "AppListActivity" tag and are told apart by their sub-tab ids.
        dailyTab.setSubTabId(R.id.app_stat_activity_subtab1);
        HwSubTab weekTab = tabWidget
                .newSubTab(getResources().getString(R.string.meta_service_new),
                        this, "AppListActivity");
        weekTab.setSubTabId(R.id.app_stat_activity_subtab2);
        // The first tab starts selected and holds the app list at position 0; the service tab is
        // at position 1.
        tabPagerAdapter.addSubTab(dailyTab, createTabFragment(0), null, true);
        tabPagerAdapter.addSubTab(weekTab, createTabFragment(1), null, false);
        if (CommonUtils.isRtlLayout()) {
            contentPager.setRotation(180.0F);
            contentPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    page.setRotation(180.0F);
                }
            });
        }
    }

    /**
     * 创建不同来源应用列表的fragment
     *
     * @param position index
     * @return 设置应用服务的fragment
     */
    private Fragment createTabFragment(int position) {
        // A new fragment is created on each call. Position 0 gives the default app list, and any
        // other value gives the options-menu fragment.
        if (position == 0) {
            return DefaultAppListFragment.newInstance();
        } else {
            return OptionsMenuFragment.newInstance();
        }
    }

    @Override
    public void onSubTabSelected(HwSubTab tab, FragmentTransaction ft) {
        // The tab position maps one-to-one to the pager page, matching the order in which the tabs
        // were added.
        if (tab != null) {
            int position = tab.getPosition();
            contentPager.setCurrentItem(position);
        }
    }

    @Override
    public void onSubTabReselected(HwSubTab tab, FragmentTransaction ft) {

    }

    @Override
    public void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft) {

    }

    /**
     * The field initializer runs at construction, before onCreate, so the listener exists when
     * setupTabs registers it.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The keyboard is hidden for whatever view holds focus at the moment the page changes.
            CommonUtils.showOrHideKeyboard(getBaseContext(), getCurrentFocus(), false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Being a static nested class, it holds no reference to the activity; its override only calls
     * super.
     */
    private static class TabPagerAdapter extends HwSubTabFragmentPagerAdapter {

        TabPagerAdapter(FragmentActivity fragmentActivity, ViewPager pager, HwSubTabWidget subTabWidget) {
            super(fragmentActivity, pager, subTabWidget);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }

    }
}
