package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.huawei.parentcontrol.R;

public class LineChartTextView extends TextView {
    private int bottom;

    private int left;

    private int maxRight;

    private int pointType;

    private int pointX;

    private int pointY;

    private int right;

    private int top;

    public LineChartTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    // Ignores the requested bounds and uses the ones computed in onMeasure.
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // pointType 1 puts the text's left edge at the point, 2 centres it on the point and 3 puts
        // its right edge there. Any other type keeps the left from the previous measure.
        if (pointType == 1) {
            left = pointX;
        } else if (pointType == 2) {
            left = pointX - width / 2;
        } else if (pointType == 3) {
            left = pointX - width;
        } else {
            AppLogger.error("LineChartTextView", "unkown indatePointType:" + pointType);
        }
        bottom = this.pointY;
        right = left + width;
        int lineCount = getLineCount();
        // When clamped at the left edge, the box stays centred on pointX. For example, pointX 30,
        // width 100 and type 2 give left -20, so the box becomes 0..60.
        if (left < 0) {
            left = 0;
            right = pointX * 2;
            width = right - left;
            if (lineCount == 1) {
                height = height * 2;
            }
        }
        // The right edge is handled the same way, mirrored: maxRight 500 and pointX 480 give left
        // 460 and width 40.
        if (right > maxRight) {
            right = maxRight;
            left = maxRight - (maxRight - pointX) * 2;
            width = right - left;
            if (lineCount == 1) {
                height = height * 2;
            }
        }
        top = bottom - height;
        setMeasuredDimension(width, height);
    }

    public void setPointData(int maxRight, int pointX, int pointY, int pointType) {
        this.maxRight = maxRight;
        this.pointX = pointX;
        this.pointY = pointY;
        // The anchor moves right by cs_14_dp and up by text_near_to_point, so the text's bottom
        // sits above the point. requestLayout reruns onMeasure with the new anchor.
        int textNearToPoint = getResources().getDimensionPixelSize(R.dimen.text_near_to_point);
        this.pointX += getResources().getDimensionPixelSize(R.dimen.cs_14_dp);
        this.pointY -= textNearToPoint;
        this.pointType = pointType;
        setVisibility(View.VISIBLE);
        requestLayout();
    }
}
