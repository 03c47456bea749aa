/*
 * Shows the audio care detail screen as two swipeable pages, with a sub-tab strip placed in the
 * toolbar above a ViewPager. The first tab holds an AudioSettingsFragment and the second an
 * AudioStatisticFragment. onCreate builds the view, the tab widget and the pager adapter, and only
 * then calls setupSubTabs, which registers both tabs through that adapter. Selecting a tab moves
 * the pager to the tab's position. The fragments are created on first request and kept in fields,
 * so later requests return the same instances.
 */
package com.huawei.parentcontrol.audiocare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

/**
 * 听力健康详情页面
 */
public class AudioCareDetailActivity extends BaseActivity implements HwSubTabListener {
    private HwSubTabWidget subTabWidget;
    private HwSubTabFragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private AudioStatisticFragment weekFragment = null;
    private AudioSettingsFragment todayFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_hearing_detail, null);
        CommonUtils.changeTypeToButton(contentView);
        attachContentView(contentView);
        viewPager = (ViewPager) findViewById(R.id.hearing_viewpager);
        subTabWidget = new HwSubTabWidget(this);
        subTabWidget.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        addToolbarContent(subTabWidget);

        // The adapter must exist before setupSubTabs runs, because every tab is added through it;
        // calling setupSubTabs first would use a null adapter.
        pagerAdapter = new SubTabPagerAdapter(this, viewPager, subTabWidget);
        setupSubTabs();
    }

    private void setupSubTabs() {
        HwSubTab subTab1 = subTabWidget.newSubTab(getResources().getString(R.string.today), this,
                "AudioCareDetailActivity");
        subTab1.setSubTabId(R.id.app_stat_activity_subtab1);
        HwSubTab subTab2 = subTabWidget.newSubTab(getResources().getString(R.string.last_seven_days), this,
                "AudioCareDetailActivity");
        subTab2.setSubTabId(R.id.app_stat_activity_subtab2);
        // Tabs are added in order, index 0 then index 1, so a tab's position in the strip equals
        // the page index that onSubTabSelected passes to the pager.
        pagerAdapter.addSubTab(subTab1, getTabFragment(0), null, false);
        pagerAdapter.addSubTab(subTab2, getTabFragment(1), null, true);
        // Rotating the pager by 180 degrees mirrors the swipe direction for right-to-left layouts
        // but also turns its content upside down. Rotating each page by another 180 degrees sets
        // the content upright again, so only the page order stays mirrored.
        if (CommonUtils.isRtlLayout()) {
            viewPager.setRotation(180.0F);
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    page.setRotation(180.0F);
                }
            });
        }
    }

    /**
     * Index 1 returns the seven-day statistics fragment, and any other index returns the settings
     * fragment; each is created once and then reused.
     */
    private Fragment getTabFragment(int index) {
        if (index == 1) {
            if (weekFragment == null) {
                weekFragment = AudioStatisticFragment.newInstance();
            }
            return weekFragment;
        }
        if (todayFragment == null) {
            todayFragment = new AudioSettingsFragment();
        }
        return todayFragment;
    }

    @Override
    public void onSubTabSelected(HwSubTab tab, FragmentTransaction ft) {
        // A null tab is ignored; otherwise the tab's position is used directly as the pager item
        // index.
        if (tab != null) {
            int position = tab.getPosition();
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onSubTabReselected(HwSubTab tab, FragmentTransaction ft) {
    }

    @Override
    public void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft) {
    }

    /**
     * Only forwards onPageSelected to the base adapter and adds no behaviour of its own.
     */
    private static class SubTabPagerAdapter extends HwSubTabFragmentPagerAdapter {
        SubTabPagerAdapter(FragmentActivity fragmentActivity, ViewPager viewPager, HwSubTabWidget subTabWidget) {
            super(fragmentActivity, viewPager, subTabWidget);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }
    }
}
