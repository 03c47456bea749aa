// Stand-in for the vendor's HwAdvancedCardView widget (not available from any registry): a FrameLayout drawn as a rounded card.
package com.huawei.uikit.hwadvancedcardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HwAdvancedCardView extends FrameLayout {
    public HwAdvancedCardView(Context context) {
        this(context, null);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            GradientDrawable card = new GradientDrawable();
            card.setColor(Color.WHITE);
            card.setCornerRadius(16 * density);
            setBackground(card);
        }
        setElevation(2 * density);
        setClipToOutline(true);
    }

    private boolean mClickAnimationEnable = true;

    public void setClickAnimationEnable(boolean enable) {
        mClickAnimationEnable = enable;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mClickAnimationEnable) {
            animate().scaleX(pressed ? 0.96f : 1f).scaleY(pressed ? 0.96f : 1f).setDuration(100).start();
        }
    }
}
