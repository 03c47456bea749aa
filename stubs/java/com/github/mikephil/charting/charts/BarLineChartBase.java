// Stand-in for MPAndroidChart's chart base (the library is served only by JitPack): holds the data and
// axes the app sets and draws them plainly on a Canvas (grid lines, labels and bars as simple rects).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;

public abstract class BarLineChartBase<T extends ChartData> extends ViewGroup {
    protected T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private String mNoDataText = "No chart data available.";
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight mHighlight;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDrawGridBackground = false;
    private boolean mDrawBorders = false;
    private int mMaxVisibleCount = 100;
    protected boolean mDrawBarShadow = false;
    protected boolean mHighlightFullBar = false;
    private float mDownX;
    private float mDownY;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mXAxis.setPosition(XAxis.XAxisPosition.TOP);
    }

    /** The bars to draw, or null. */
    protected abstract BarData barData();

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Null or empty clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        mHighlight = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** Pixel position, inside this view, of a data point measured against the given axis. */
    public MPPointD getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        prepare();
        YAxis yAxis = axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
        return new MPPointD(toPixelX(x), toPixelY(y, yAxis));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private boolean hasData() {
        BarData bars = barData();
        return bars != null && !bars.getDataSets().isEmpty();
    }

    private boolean labelsShown(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private void prepare() {
        BarData bars = barData();
        float half = bars == null ? 0.5f : bars.getBarWidth() / 2f;
        float xMin = mData == null ? 0f : mData.getXMin() - half;
        float xMax = mData == null ? 1f : mData.getXMax() + half;
        mXAxis.calculate(xMin, xMax);
        float yMin = mData == null ? 0f : Math.min(0f, mData.getYMin());
        float yMax = mData == null ? 1f : mData.getYMax();
        mAxisLeft.calculate(yMin, yMax + (yMax - yMin) * 0.1f);
        mAxisRight.calculate(yMin, yMax + (yMax - yMin) * 0.1f);
        mPaint.setTextSize(px(mAxisLeft.getTextSize()));
        float left = getPaddingLeft() + (labelsShown(mAxisLeft) ? labelWidth(mAxisLeft) + px(mAxisLeft.getXOffset()) : 0f);
        mPaint.setTextSize(px(mAxisRight.getTextSize()));
        float right = getWidth() - getPaddingRight()
            - (labelsShown(mAxisRight) ? labelWidth(mAxisRight) + px(mAxisRight.getXOffset()) : 0f);
        mPaint.setTextSize(px(mXAxis.getTextSize()));
        float xLabels = labelsShown(mXAxis) ? mPaint.getTextSize() + px(mXAxis.getYOffset()) * 2 : 0f;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float textHalf = mPaint.getTextSize() / 2f;
        mContent.set(left, getPaddingTop() + (top ? xLabels : textHalf), Math.max(left + 1, right),
            Math.max(getPaddingTop() + 1f, getHeight() - getPaddingBottom() - (top ? textHalf : xLabels)));
    }

    private float labelWidth(YAxis axis) {
        float max = 0f;
        for (float value : yLabelValues(axis)) {
            max = Math.max(max, mPaint.measureText(axis.getFormattedLabel(value)));
        }
        return max;
    }

    private float[] yLabelValues(YAxis axis) {
        int count = axis.getLabelCount();
        float[] values = new float[count];
        float step = (axis.mAxisMaximum - axis.mAxisMinimum) / (count - 1);
        for (int i = 0; i < count; i++) {
            values[i] = axis.mAxisMinimum + step * i;
        }
        return values;
    }

    private float toPixelX(float x) {
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        return mContent.left + (x - mXAxis.mAxisMinimum) / range * mContent.width();
    }

    private float toPixelY(float y, YAxis axis) {
        float range = axis.mAxisMaximum - axis.mAxisMinimum;
        return mContent.bottom - (y - axis.mAxisMinimum) / range * mContent.height();
    }

    private float toValueX(float pixel) {
        return mXAxis.mAxisMinimum + (pixel - mContent.left) / mContent.width() * (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(px(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText == null ? "" : mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        prepare();
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        drawBars(canvas);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(mContent, mPaint);
        }
    }

    private void gridPaint(int color, float width) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(Math.max(1f, px(width)));
    }

    private void textPaint(AxisBase axis, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(px(axis.getTextSize()));
        mPaint.setTextAlign(align);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] values = yLabelValues(axis);
        if (axis.isDrawGridLinesEnabled()) {
            gridPaint(axis.getGridColor(), axis.getGridLineWidth());
            mPaint.setPathEffect(axis.getGridDashPathEffect());
            for (float value : values) {
                float y = toPixelY(value, axis);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            mPaint.setPathEffect(null);
        }
        float edge = left ? mContent.left : mContent.right;
        if (axis.isDrawAxisLineEnabled()) {
            gridPaint(Color.GRAY, 1f);
            canvas.drawLine(edge, mContent.top, edge, mContent.bottom, mPaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            textPaint(axis, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? edge - px(axis.getXOffset()) : edge + px(axis.getXOffset());
            for (float value : values) {
                canvas.drawText(axis.getFormattedLabel(value), x, toPixelY(value, axis) + mPaint.getTextSize() / 3f, mPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float min = mXAxis.mAxisMinimum;
        float max = mXAxis.mAxisMaximum;
        float interval = Math.max(mXAxis.getGranularity(), (max - min) / mXAxis.getLabelCount());
        float first = (float) Math.ceil(min / interval) * interval;
        float offset = mXAxis.isCenterAxisLabelsEnabled() ? interval / 2f : 0f;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float axisY = top ? mContent.top : mContent.bottom;
        if (mXAxis.isDrawGridLinesEnabled()) {
            gridPaint(mXAxis.getGridColor(), mXAxis.getGridLineWidth());
            mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
            for (float value = first; value <= max; value += interval) {
                float x = toPixelX(value);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            mPaint.setPathEffect(null);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            gridPaint(Color.GRAY, 1f);
            canvas.drawLine(mContent.left, axisY, mContent.right, axisY, mPaint);
        }
        if (!mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        textPaint(mXAxis, Paint.Align.CENTER);
        float y = top ? axisY - px(mXAxis.getYOffset()) : axisY + px(mXAxis.getYOffset()) + mPaint.getTextSize();
        for (float value = first; value + offset <= max; value += interval) {
            String label = mXAxis.getFormattedLabel(value);
            float x = toPixelX(value + offset);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = mPaint.measureText(label) / 2f;
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            canvas.drawText(label, x, y, mPaint);
        }
    }

    private void drawBars(Canvas canvas) {
        BarData bars = barData();
        float half = bars.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.clipRect(mContent);
        int setIndex = 0;
        for (DataSet<BarEntry> set : bars.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = toPixelX(entry.getX() - half);
                float right = toPixelX(entry.getX() + half);
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, mContent.top, right, mContent.bottom, mPaint);
                }
                float[] vals = entry.getYVals();
                float base = entry.getLow();
                int stacks = vals == null ? 1 : vals.length;
                for (int k = 0; k < stacks; k++) {
                    float top = vals == null ? entry.getY() : base + vals[k];
                    mPaint.setColor(set.getColor(k));
                    canvas.drawRect(left, toPixelY(top, mAxisLeft), right, toPixelY(base, mAxisLeft), mPaint);
                    if (isHighlighted(setIndex, entry, k)) {
                        mPaint.setColor(Color.argb(60, 0, 0, 0));
                        canvas.drawRect(left, toPixelY(top, mAxisLeft), right, toPixelY(base, mAxisLeft), mPaint);
                    }
                    base = top;
                }
                if (set.isDrawValuesEnabled() && set.getEntryCount() <= mMaxVisibleCount) {
                    textPaint(mAxisLeft, Paint.Align.CENTER);
                    canvas.drawText(ValueFormatter.DEFAULT.getFormattedValue(entry.getY()), (left + right) / 2f,
                        toPixelY(entry.getY(), mAxisLeft) - px(2f), mPaint);
                    mPaint.setStyle(Paint.Style.FILL);
                }
            }
            setIndex++;
        }
        canvas.restore();
    }

    private boolean isHighlighted(int setIndex, BarEntry entry, int stack) {
        return mHighlight != null && mHighlight.getDataSetIndex() == setIndex && mHighlight.getX() == entry.getX()
            && (mHighlightFullBar || mHighlight.getStackIndex() < 0 || mHighlight.getStackIndex() == stack);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
            && Math.abs(event.getX() - mDownX) < px(8f) && Math.abs(event.getY() - mDownY) < px(8f)) {
            performClick();
            onTap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float px, float py) {
        prepare();
        BarData bars = barData();
        float x = toValueX(px);
        float half = bars.getBarWidth() / 2f;
        int setIndex = 0;
        for (DataSet<BarEntry> set : bars.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                if (Math.abs(entry.getX() - x) <= half && entry.getY() != entry.getLow()) {
                    select(entry, new Highlight(entry.getX(), entry.getY(), setIndex, stackAt(entry, py)));
                    return;
                }
            }
            setIndex++;
        }
        select(null, null);
    }

    private int stackAt(BarEntry entry, float py) {
        float[] vals = entry.getYVals();
        if (vals == null) {
            return -1;
        }
        float sum = 0f;
        for (int k = 0; k < vals.length; k++) {
            sum += vals[k];
            if (toPixelY(sum, mAxisLeft) <= py) {
                return k;
            }
        }
        return vals.length - 1;
    }

    private void select(BarEntry entry, Highlight highlight) {
        boolean same = highlight != null && mHighlight != null && mHighlight.getX() == highlight.getX()
            && mHighlight.getDataSetIndex() == highlight.getDataSetIndex();
        mHighlight = same ? null : highlight;
        invalidate();
        if (mSelectionListener == null) {
            return;
        }
        if (mHighlight == null) {
            mSelectionListener.onNothingSelected();
        } else {
            mSelectionListener.onValueSelected(entry, mHighlight);
        }
    }
}
