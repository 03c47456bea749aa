/*
 * FAQ row whose body is a text paragraph. The text is loaded through FaqTextHelper on each bind,
 * and it is shown only while the row is expanded.
 */
package com.huawei.parentcontrol.faq;

import android.view.View;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;

public class FaqTextHolder extends FaqBaseHolder {

    private TextView contentView;

    public FaqTextHolder(View itemView) {
        super(itemView);
        if (itemView == null) {
            ParentControlLogger.logWarn("FaqTextHolder", "itemView is null");
            return;
        }
        contentView = itemView.findViewById(R.id.content);
    }

    private void setContent(int resId) {
        if (contentView != null) {
            contentView.setText(FaqTextHelper.getFaqText(resId));
        }
    }

    @Override
    protected void bindData(FaqItem item) {
        // The base bind comes first, and it already sets the content visibility through
        // onExpandChanged. The text is filled in after that.
        super.bindData(item);
        if (item == null) {
            ParentControlLogger.logWarn("FaqTextHolder", "bindData get null item");
            return;
        }

        // A content id of 0 would reach FaqTextHelper too. No check is made here.
        setContent(item.getContentResId());
    }

    @Override
    protected void onExpandChanged(boolean isExpand) {
        if (contentView != null) {
            contentView.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        }
    }
}
