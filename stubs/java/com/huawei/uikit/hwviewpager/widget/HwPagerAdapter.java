// Stand-in for the vendor's HwPagerAdapter (not available from any registry), a plain PagerAdapter.
package com.huawei.uikit.hwviewpager.widget;

import androidx.viewpager.widget.PagerAdapter;

public abstract class HwPagerAdapter extends PagerAdapter {
}
