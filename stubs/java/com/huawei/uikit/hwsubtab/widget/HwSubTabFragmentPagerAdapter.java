// Stand-in for the vendor's HwSubTabFragmentPagerAdapter (not available from any registry): pages a
// ViewPager with one fragment per tab and keeps the pager and the tab row in step.
package com.huawei.uikit.hwsubtab.widget;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class HwSubTabFragmentPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private final ViewPager pager;
    private final HwSubTabWidget subTabWidget;
    private final List<Fragment> fragments = new ArrayList<>();

    public HwSubTabFragmentPagerAdapter(FragmentActivity activity, ViewPager pager, HwSubTabWidget subTabWidget) {
        this(activity.getSupportFragmentManager(), pager, subTabWidget);
    }

    public HwSubTabFragmentPagerAdapter(FragmentManager fragmentManager, ViewPager pager, HwSubTabWidget subTabWidget) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pager = pager;
        this.subTabWidget = subTabWidget;
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
    }

    /** Adds a tab and its page; args, when given, become the fragment's arguments. */
    public void addSubTab(HwSubTab subTab, Fragment fragment, Bundle args, boolean setSelected) {
        if (args != null) {
            fragment.setArguments(args);
        }
        fragments.add(fragment);
        notifyDataSetChanged();
        subTabWidget.addSubTab(subTab, setSelected);
        if (setSelected) {
            pager.setCurrentItem(subTab.getPosition(), false);
        }
    }

    public void removeAllSubTabs() {
        subTabWidget.removeAllSubTabs();
        fragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        subTabWidget.setSubTabSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
