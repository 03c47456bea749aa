/*
 * A texture-based map view that clips its drawing to a rectangle whose bottom two corners are
 * rounded by 14 dp, so the map fits a card with rounded bottom edges. Each constructor keeps the
 * context and creates one Path and one RectF, and onDraw reuses them on every frame instead of
 * allocating new ones.
 */
package com.huawei.remoteguard.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.huawei.hms.maps.TextureMapView;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.image.BitmapUtils;

/**
 * 底部圆角地图控件
 *
 */
public class BottomRoundedMapView extends TextureMapView {
    private Context context;

    private Path clipPath;

    private RectF clipRect;

    public BottomRoundedMapView(Context context) {
        super(context);
        this.context = context;
        clipPath = new Path();
        clipRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            ParentControlLogger.logWarn("BottomRoundedImageView", "onDraw -> canvas is null");
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The clip rectangle covers the whole view and is rebuilt on every draw, so it follows
        // size changes.
        clipRect.left = 0F;
        clipRect.bottom = height;
        clipRect.right = width;
        clipRect.top = 0F;
        // Path.addRoundRect reads the radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left. The first four zeros keep the top corners square.
        float[] radius = {
            0F, 0F, 0F, 0F, BitmapUtils.dpToInt(context, 14),
            BitmapUtils.dpToInt(context, 14), BitmapUtils.dpToInt(context, 14), BitmapUtils.dpToInt(context, 14)
        };
        // reset clears the previous frame's shape; without it, each draw would add another rounded
        // rectangle to the path.
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw so the map content is drawn inside it.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    public BottomRoundedMapView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        clipPath = new Path();
        clipRect = new RectF();
    }

    public BottomRoundedMapView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        clipPath = new Path();
        clipRect = new RectF();
    }
}
