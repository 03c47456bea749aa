// Stand-in for the vendor's HwBubbleLayout widget (not available from any registry): a FrameLayout drawn
// as a rounded bubble with an arrow on its bottom edge.
package com.huawei.uikit.hwbubblelayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HwBubbleLayout extends FrameLayout {
    /** Arrow offset counted from the start edge. */
    public static final int ARROW_START = 1;
    /** Arrow offset counted from the end edge. */
    public static final int ARROW_END = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int radius;
    private final int arrowSize;
    private int arrowStartLocation = ARROW_START;
    private int arrowPosition;

    public HwBubbleLayout(Context context) {
        this(context, null);
    }

    public HwBubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        radius = (int) (8 * density);
        arrowSize = (int) (8 * density);
        arrowPosition = radius * 2;
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2 * density, 0, density, Color.argb(60, 0, 0, 0));
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + arrowSize);
    }

    public int getBubbleRadius() {
        return radius;
    }

    public void setArrowStartLocation(int location) {
        arrowStartLocation = location;
        invalidate();
    }

    /** Distance in pixels from the start (or end) edge to the arrow's middle. */
    public void setArrowPosition(int position) {
        arrowPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - arrowSize;
        boolean fromLeft = (arrowStartLocation == ARROW_START) == (getLayoutDirection() == LAYOUT_DIRECTION_LTR);
        float half = arrowSize;
        float mid = fromLeft ? arrowPosition : getWidth() - arrowPosition;
        mid = Math.max(radius + half, Math.min(getWidth() - radius - half, mid));
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), bottom), radius, radius, Path.Direction.CW);
        path.moveTo(mid - half, bottom);
        path.lineTo(mid, getHeight());
        path.lineTo(mid + half, bottom);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
