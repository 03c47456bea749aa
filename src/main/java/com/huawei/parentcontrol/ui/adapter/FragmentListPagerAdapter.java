/*
 * Serves a fixed list of fragments to a ViewPager. A null list gives zero pages.
 */
package com.huawei.parentcontrol.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mList;

    public FragmentListPagerAdapter(FragmentManager manager, List<Fragment> list) {
        super(manager);
        mList = list;
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null instead of throwing for a null list or an index past the end.
        if (mList == null || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }
}
