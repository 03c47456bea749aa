/*
 * Image view that clips its drawing to a rounded rectangle with 8 dp corners. onLayout records the
 * current size, and onDraw builds the clip path from that size before the normal image drawing
 * runs.
 */
package com.huawei.parentcontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.huawei.parentcontrol.utils.image.PictureUtils;

/**
 * 图像截圆角
 */
public class RoundImageView extends AppCompatImageView {
    private float viewWidth;

    private float viewHeight;

    private int radius;

    public RoundImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chain ends here, so the radius is always converted from 8 dp to pixels
        // through PictureUtils.
        radius = PictureUtils.dip2px(getContext(), 8.0f);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Up to API 18 the view switches to a software layer so the path clip is applied in
        // software rendering.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 软件渲染
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Clipping is skipped until the view is larger than the radius. Before the first layout
        // both sizes are 0, so the image is drawn unclipped.
        if (viewWidth >= radius && viewHeight > radius) {
            Path path = new Path();
            // The path runs clockwise from the top-left corner, using quadratic curves with the
            // corners as control points. For a 100×60 view with an 8-pixel radius, the top edge
            // runs from x=8 to x=92.
            path.moveTo(radius, 0);
            path.lineTo(viewWidth - radius, 0);
            path.quadTo(viewWidth, 0, viewWidth, radius);
            path.lineTo(viewWidth, viewHeight - radius);
            path.quadTo(viewWidth, viewHeight, viewWidth - radius, viewHeight);
            path.lineTo(radius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is refreshed on every layout and stored as floats for the path math.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

}
