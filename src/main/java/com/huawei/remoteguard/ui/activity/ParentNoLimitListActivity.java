/*
 * Hosts two swipeable sub-tabs, one for applications and one for meta services, each backed by a
 * fragment that is created lazily and then reused. onCreate picks a layout by font scale, wires
 * the tabs to the ViewPager and reads the cached app-limit state for the last selected account.
 * Each onResume then starts the default app list request unless that state is 0. Selecting a tab
 * moves the pager to it through onSubTabSelected, and any page change hides the keyboard.
 */
package com.huawei.remoteguard.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.strategy.request.StatisticsRequestClient;
import app.strategy.request.StrategyRequestClient;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.remoteguard.ui.fragment.ConfirmDialogFragment;
import com.huawei.remoteguard.ui.fragment.WhiteListFragment;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

public class ParentNoLimitListActivity extends BaseActivity implements HwSubTabListener {
    private static final String TAG = "ParentNoLimitListActivity";
    private HwSubTabWidget hwSubTabWidget;
    private ViewPager viewPager;
    private HwSubTabFragmentPagerAdapter hwSubTabFragmentAdapter;
    private WhiteListFragment metaServiceWhiteListFragment;
    private ConfirmDialogFragment appNoLimitListFragment;
    /**
     * Stays -1 until onCreate reads the cache. Only the value 0 suppresses the app list request.
     */
    private int appLimitState = -1;
    private ViewPager.OnPageChangeListener onPageChangeListener =
        new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any page change hides the soft keyboard that may still be open for the previous
                // page's focused view.
                CommonUtils.showOrHideKeyboard(ParentNoLimitListActivity.this.getBaseContext(), ParentNoLimitListActivity.this.getCurrentFocus(), false);
            }
        };

    /**
     * 初始化SubTab
     */
    private void initSubTabs(View view) {
        this.viewPager = (ViewPager) view.findViewById(R.id.app_no_limit_viewpager);
        this.hwSubTabWidget = (HwSubTabWidget) view.findViewById(R.id.app_no_limit_sub_tab);
        hwSubTabWidget.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        this.hwSubTabFragmentAdapter = new HwSubTabFragmentPagerAdapter(this, this.viewPager, this.hwSubTabWidget);
        HwSubTab tab1 =
            this.hwSubTabWidget.newSubTab(getResources().getString(R.string.application), this, "ParentNoLimitListActivity");
        tab1.setSubTabId(R.id.app_stat_activity_subtab1);
        HwSubTab tab2 =
            this.hwSubTabWidget.newSubTab(getResources().getString(R.string.meta_service_new), this, "ParentNoLimitListActivity");
        tab2.setSubTabId(R.id.app_stat_activity_subtab2);
        // Tab 0 is added as the initially selected tab. Its fragment and tab 1's fragment come
        // from getTabFragment.
        this.hwSubTabFragmentAdapter.addSubTab(tab1, getTabFragment(0), null, true);
        this.hwSubTabFragmentAdapter.addSubTab(tab2, getTabFragment(1), null, false);

        if (CommonUtils.isRtlLayout()) {
            // In right-to-left layouts the pager is rotated 180 degrees and every page is rotated
            // back, so content reads upright while the swipe order follows the mirrored direction.
            this.viewPager.setRotation(180.0f);
            this.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    page.setRotation(180.0f);
                }
            });
        }

        this.viewPager.addOnPageChangeListener(this.onPageChangeListener);
    }

    private Fragment getTabFragment(int position) {
        Fragment tabFragment = null;
        // Position 0 gives the app list fragment, and any other position gives the meta service
        // white list. Each is created once and then returned on later calls.
        switch (position) {
            case 0:
                if (appNoLimitListFragment == null) {
                    appNoLimitListFragment = ConfirmDialogFragment.newInstance(false);
                }
                tabFragment = appNoLimitListFragment;
                break;
            default:
                if (metaServiceWhiteListFragment == null) {
                    metaServiceWhiteListFragment = WhiteListFragment.newInstance(false);
                }
                tabFragment = metaServiceWhiteListFragment;
                break;
        }
        return tabFragment;
    }

    /**
     * 应用限制未关闭时请求应用列表
     */
    public void requestAppList() {
        Logger.info(TAG, "requestAppList -> state:" + appLimitState);
        // A state of 0 skips the request, while -1 or any other value still requests.
        if (appLimitState == 0) {
            return;
        }
        StatisticsRequestClient.getInstance().startRequestAppListDefault();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view;
        if (CommonUtils.isLargeFontScale()) {
            view = LayoutInflater.from(this).inflate(R.layout.activity_app_no_limit_page_older, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.activity_app_no_limit_page, null);
        }
        attachContentView(view);
        setTitle(R.string.main_setting_whitelist_title);
        initSubTabs(view);
        String accountId = SharedPreferencesUtils.getStringValue(ParentNoLimitListActivity.this, "my_last_selected_account");
        // Read once here and reused by every later onResume of this instance.
        appLimitState = StrategyRequestClient.getInstance().getStrategyLoadCache(accountId, "appLimit");
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestAppList();
    }

    @Override
    public void onSubTabSelected(HwSubTab tab, FragmentTransaction arg1) {
        // A null tab is ignored; otherwise the pager follows the tab's position.
        if (tab != null) {
            int position = tab.getPosition();
            this.viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onSubTabUnselected(HwSubTab arg0, FragmentTransaction arg1) {
    }

    @Override
    public void onSubTabReselected(HwSubTab arg0, FragmentTransaction arg1) {
    }
}
