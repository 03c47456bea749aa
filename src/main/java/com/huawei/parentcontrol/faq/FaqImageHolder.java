/*
 * FAQ row whose expandable body is a single image. The image is shown only while the row is
 * expanded.
 */
package com.huawei.parentcontrol.faq;

import android.view.View;
import android.widget.ImageView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;

public class FaqImageHolder extends FaqBaseHolder {

    private ImageView imageView;

    public FaqImageHolder(View itemView) {
        super(itemView);
        if (itemView == null) {
            ParentControlLogger.logWarn("FaqImageHolder", "itemView is null");
            return;
        }

        imageView = itemView.findViewById(R.id.image);
    }

    private void setImage(int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    @Override
    protected void bindData(FaqItem item) {
        // The base bind runs first and already sets the image's visibility through
        // onExpandChanged, so the picture is set afterwards only if the item is not null.
        super.bindData(item);
        if (item == null) {
            ParentControlLogger.logWarn("FaqImageHolder", "bindData get null item");
            return;
        }

        setImage(item.getImageResId());
    }

    @Override
    protected void onExpandChanged(boolean isExpand) {
        // If the layout has no image view, expand changes leave the row body as it is.
        if (imageView != null) {
            imageView.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        }
    }
}
