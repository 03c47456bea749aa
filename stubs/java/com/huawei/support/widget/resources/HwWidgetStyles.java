// Stand-in for the vendor's HwWidgetStyles (not available from any registry): the styleables of its widgets,
// whose attributes live in stubs/res/values/widgets_attrs.xml.
package com.huawei.support.widget.resources;

import com.huawei.emui.R;

public class HwWidgetStyles {
    private HwWidgetStyles() {
    }

    public static class Styleable {
        public static final int[] HwColumnLinearLayout = R.styleable.HwColumnLinearLayout;
        public static final int HwColumnLinearLayout_hwColumnType = R.styleable.HwColumnLinearLayout_hwColumnType;

        private Styleable() {
        }
    }
}
