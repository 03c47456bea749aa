// Stand-in for the vendor's DeleteDrawable (not available from any registry): a plain trash-can shape whose
// lid opens as the swipe-to-delete progress h(float) grows from 0 to 1.
package com.huawei.drawable.delete;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DeleteDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public DeleteDrawable() {
        paint.setColor(Color.rgb(232, 64, 38));
    }

    /** Sets the animation progress, clamped to 0..1. */
    public void h(float value) {
        progress = Math.max(0f, Math.min(1f, value));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width();
        float h = b.height();
        canvas.drawRect(b.left + w * 0.25f, b.top + h * 0.35f, b.right - w * 0.25f, b.bottom - h * 0.1f, paint);
        canvas.save();
        canvas.rotate(-30f * progress, b.left + w * 0.2f, b.top + h * 0.3f);
        canvas.drawRect(b.left + w * 0.2f, b.top + h * 0.2f, b.right - w * 0.2f, b.top + h * 0.3f, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
