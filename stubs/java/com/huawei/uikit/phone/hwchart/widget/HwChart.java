// Stand-in for the vendor's HwChart widget (not available from any registry): a horizontal stacked bar
// whose segments are the given shares of a total.
package com.huawei.uikit.phone.hwchart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HwChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int total;
    private int[] values = new int[0];
    private int[] colors = new int[0];
    private int[] borderColors = new int[0];
    private boolean blurEnabled = true;

    public HwChart(Context context) {
        this(context, null);
    }

    public HwChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
        invalidate();
    }

    /** Segment i is values[i] / total of the bar, filled with colors[i] and edged with borderColors[i]. */
    public void setChartData(int total, int[] values, int[] colors, int[] borderColors) {
        this.total = total;
        this.values = values == null ? new int[0] : values.clone();
        this.colors = colors == null ? new int[0] : colors.clone();
        this.borderColors = borderColors == null ? new int[0] : borderColors.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blurEnabled ? Color.argb(40, 128, 128, 128) : Color.rgb(235, 235, 235));
        rect.set(left, top, left + width, bottom);
        canvas.drawRect(rect, paint);
        if (total <= 0) {
            return;
        }
        float x = left;
        for (int i = 0; i < values.length; i++) {
            float w = width * Math.max(0, values[i]) / total;
            rect.set(x, top, Math.min(left + width, x + w), bottom);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i < colors.length ? colors[i] : Color.GRAY);
            canvas.drawRect(rect, paint);
            if (i < borderColors.length) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColors[i]);
                canvas.drawRect(rect, paint);
            }
            x += w;
        }
    }
}
