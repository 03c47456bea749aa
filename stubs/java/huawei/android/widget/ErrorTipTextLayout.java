// Stand-in for the vendor's ErrorTipTextLayout (not available from any registry): the tree's huawei.widget.HwErrorTipTextLayout under this name.
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import huawei.widget.HwErrorTipTextLayout;

public class ErrorTipTextLayout extends HwErrorTipTextLayout {
    public ErrorTipTextLayout(Context context) {
        super(context);
    }

    public ErrorTipTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorTipTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
