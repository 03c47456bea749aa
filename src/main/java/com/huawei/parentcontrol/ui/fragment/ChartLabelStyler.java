package com.huawei.parentcontrol.ui.fragment;

import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.ViewUtils;

/**
 * Older-mode dividers around a usage chart: shown with the big-font label, hidden with the normal one.
 */
final class ChartLabelStyler {
    private ChartLabelStyler() {
    }

    static void applyBigFontLabel(View view) {
        CommonUtils.showOlderDividers(view);
    }

    static void applyNormalLabel(View view) {
        ViewUtils.setChildViewVisible(view, R.id.older_divider_pre, false);
        ViewUtils.setChildViewVisible(view, R.id.older_divider_next, false);
    }
}
