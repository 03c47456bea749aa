/*
 * Turns an FAQ content string id into text. The id passes through StringUtils.toTabletResId, and
 * both faq_content_09 variants are formatted with the arguments 1 and 2. Every other id is read as
 * a plain string.
 */
package com.huawei.parentcontrol.faq;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.common.StringUtils;

public class FaqTextHelper {
    public static String getFaqText(int resId) {
        switch (resId) {
            // These strings take format arguments, so they must go through getString with
            // arguments. Without them the placeholders would be shown as they are.
            case R.string.faq_content_09:
                return GlobalContextHelper.getAppContext().getString(
                    StringUtils.toTabletResId(resId), 1, 2);
            case R.string.faq_content_09_elder:
                return GlobalContextHelper.getAppContext().getString(
                    StringUtils.toTabletResId(resId), 1, 2);
            default:
                return GlobalContextHelper.getAppContext().getString(StringUtils.toTabletResId(resId));
        }
    }
}
