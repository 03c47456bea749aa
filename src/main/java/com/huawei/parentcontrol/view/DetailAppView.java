package com.huawei.parentcontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.StateInfo;
import com.huawei.parentcontrol.usage.summary.SummaryInfo;
import com.huawei.parentcontrol.utils.AppLogger;
import com.huawei.parentcontrol.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailAppView extends View {
    private int barHeight;

    private Canvas canvas;

    private final Context context;

    private float cornerRadius = 5.0f;

    private int drawWidth;

    private float percentOffset;

    private final Paint paint;

    private ArrayList<Long> segmentValues;

    private int segmentGap = 0;

    private SummaryInfo summaryInfo;

    private long totalUsage = 0;

    private List<StateInfo> topStateInfos = new ArrayList<>(2);

    public DetailAppView(Context context) {
        this(context, null);
    }

    public DetailAppView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (LayoutUtils.useLargeCorners(context)) {
            cornerRadius = 15.0f;
        }
        segmentGap = LayoutUtils.dipToPx(context, 2.0f);
        this.canvas = canvas;
        // Both values are reset on every draw. drawSegments subtracts the gaps from drawWidth and
        // advances percentOffset, so stale values would shrink and shift the bar on each redraw.
        this.percentOffset = 100.0f;
        this.drawWidth = getWidth();
        this.barHeight = this.context.getResources().getDimensionPixelSize(R.dimen.cs_10_dp);
        paint.setColor(getResources().getColor(R.color.color_app_usage_others, null));
        segmentValues = new ArrayList<>(2);
        long usageLong = 0;
        // With no summary or a zero total, one full-width bar is drawn in the others colour. The
        // zero check also keeps totalUsage from being used as a divisor of 0.
        if (summaryInfo == null) {
            segmentValues.add(0, 0L);
            this.canvas.drawRoundRect(0.0f, 0.0f, (float) drawWidth, (float) barHeight, cornerRadius,
                cornerRadius, paint);
        } else if (summaryInfo.getUsage().getTotalTime() != 0) {
            totalUsage = summaryInfo.getUsage().getTotalTime();
            int size = topStateInfos.size();
            int i = 0;
            while (i < size) {
                segmentValues.add(i, topStateInfos.get(i).getUsageTime());
                usageLong += topStateInfos.get(i).getUsageTime();
                i++;
            }
            // The remainder of the total goes into an extra "others" segment.
            if (summaryInfo.getUsage().getTotalTime() - usageLong != 0) {
                segmentValues.add(topStateInfos.size(),
                    Long.valueOf(summaryInfo.getUsage().getTotalTime() - usageLong));
            }
            // Reversing puts the first app at the right edge. drawSegments reverses the colour
            // index to match, so each app keeps its colour.
            if (LayoutUtils.isRtl()) {
                Collections.reverse(segmentValues);
            }
            drawSegments(this.segmentValues);
        } else {
            segmentValues.add(0, 0L);
            this.canvas.drawRoundRect(0.0f, 0.0f, (float) drawWidth, (float) barHeight, cornerRadius,
                cornerRadius, paint);
        }
        super.onDraw(canvas);
    }

    public void refresh() {
        invalidate();
    }

    /**
     * This does not redraw; call refresh() after setting the data.
     */
    public void setmSummaryInfo(SummaryInfo summaryInfo) {
        this.summaryInfo = summaryInfo;
    }

    /**
     * A null list is ignored and the previous entries are kept; a non-null list is copied.
     */
    public void setmTopNstateInfos(ArrayList<StateInfo> topNstateInfos) {
        if (topNstateInfos != null) {
            topStateInfos.clear();
            topStateInfos.addAll(topNstateInfos);
        } else {
            AppLogger.warn("DetailAppView", "topNstateInfos is null.");
        }
    }

    // Draws the usage bar as adjacent segments separated by gaps; only the outer ends are rounded.
    private void drawSegments(ArrayList<Long> values) {
        float[] radii;
        // Only four colours exist, so values may hold at most four entries: three top entries plus
        // the remainder.
        List<Integer> colors = new ArrayList<>(0);
        colors.add(Integer.valueOf(R.color.color_app_usage_top1));
        colors.add(Integer.valueOf(R.color.color_app_usage_top2));
        colors.add(Integer.valueOf(R.color.color_app_usage_top3));
        colors.add(Integer.valueOf(R.color.color_app_usage_others));
        int total = 0;
        int size = values.size();
        // n segments need n-1 gaps, which are taken from the width before percentages apply. total
        // keeps the gap sum so the last segment can still end at the full width.
        if (size > 0) {
            total = segmentGap * (size - 1);
            drawWidth -= total;
        }
        for (int i = 0; i < size; i++) {
            paint.setColor(getResources().getColor(colors.get(i).intValue(), null));
            if (LayoutUtils.isRtl()) {
                paint.setColor(getResources().getColor(colors.get((size - i) - 1).intValue(), null));
            }
            if (values.get(i).longValue() > 0) {
                float percent = (((float) values.get(i).longValue()) * 100.0f) / ((float) totalUsage);
                // percentOffset starts at 100, so percentOffset - 100 is the start percentage, and
                // a value above 100 means an earlier segment was drawn. Example: width 300, gap 2
                // and shares 50/30/20 give drawWidth 296 and segments 0..148, 150..238.8 and
                // 240.8..300.
                float percentTo = this.percentOffset + percent;
                float percentEnd = percentTo - 100.0f;
                // Only the last segment gets rounded right corners. If it is also the first one
                // drawn, the whole bar is a single rounded rect.
                if (i == this.segmentValues.size() - 1) {
                    if (this.percentOffset > 100.0f) {
                        radii = new float[]{0.0f, 0.0f, this.cornerRadius, this.cornerRadius, this.cornerRadius,
                            this.cornerRadius, 0.0f, 0.0f};
                        RectF rectF = new RectF(
                            ((float) this.segmentGap) * ((float) i) +
                                (((float) this.drawWidth) * (this.percentOffset - 100.0f)) / 100.0f,
                            0.0f, (float) (this.drawWidth + total), (float) this.barHeight);
                        Path path = new Path();
                        path.addRoundRect(rectF, radii, Path.Direction.CW);
                        this.canvas.drawPath(path, paint);
                    } else {
                        this.canvas.drawRoundRect(0.0f, 0.0f, (float) this.drawWidth, (float) this.barHeight,
                            this.cornerRadius, this.cornerRadius, paint);
                    }
                } else {
                    if (this.percentOffset > 100.0f) {
                        this.canvas.drawRect(
                            ((float) this.segmentGap) * ((float) i) +
                                (((float) this.drawWidth) * (this.percentOffset - 100.0f)) / 100.0f,
                            0.0f,
                            percentEnd * ((float) this.drawWidth) / 100.0f +
                                ((float) this.segmentGap) * ((float) i),
                            (float) this.barHeight, paint);
                    } else {
                        // The first segment drawn rounds only its left corners.
                        radii = new float[]{this.cornerRadius, this.cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f,
                            this.cornerRadius, this.cornerRadius};
                        RectF rectF2 = new RectF(0.0f, 0.0f,
                            (((float) this.drawWidth) * percent) / 100.0f, (float) this.barHeight);
                        Path path2 = new Path();
                        path2.addRoundRect(rectF2, radii, Path.Direction.CW);
                        this.canvas.drawPath(path2, paint);
                    }
                    this.percentOffset = percentTo;
                }
            }
        }
    }
}
