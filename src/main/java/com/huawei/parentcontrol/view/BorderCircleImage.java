/*
 * Shows the drawable's bitmap cropped to a circle inside a filled colored disc. The constructor
 * reads the border color and width from styled attributes. onDraw paints a disc across the view's
 * full width, then draws a circular crop of the bitmap that is narrower by twice the border and
 * centered, so the visible ring is the border. The cropped bitmap is cached and rebuilt only when
 * the source bitmap or the width changes.
 */
package com.huawei.parentcontrol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.huawei.parentcontrol.ResourceIds;

/**
 * Circular image drawn inside a colored border
 */
public class BorderCircleImage extends AppCompatImageView {
    private int borderWidth = 0;

    private int borderColor = 0xFFFFFFFF;

    private Paint paint;

    private Bitmap cachedBitmap;

    private Bitmap cachedSource;

    public BorderCircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Within ResourceIds.dialogStyleIds, index 0 supplies the color and index 1 the width,
        // with the field values as defaults. recycle releases the array after reading.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.dialogStyleIds);
        borderWidth = typedArray.getDimensionPixelSize(1, borderWidth);
        borderColor = typedArray.getColor(0, borderColor);
        typedArray.recycle();

        initPaint();
    }

    private Bitmap makeCircleBitmap(Bitmap data) {
        // For example, a width of 100 with a border of 4 gives a 92-pixel square. The width must
        // exceed twice the border, or the bitmap size is not positive and createBitmap fails.
        int size = getWidth() - borderWidth * 2;
        Paint borderP = new Paint();
        borderP.setAntiAlias(true);

        float r = (float) Math.min(size, size) / 2.0f;
        Bitmap circleBmp = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(circleBmp);
        // An opaque disc is drawn first, and SRC_IN then keeps bitmap pixels only where the disc
        // is, which crops the image to a circle.
        c.drawCircle(size / 2f, size / 2f, r, borderP);
        borderP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is scaled to a square, so a non-square image is stretched.
        Bitmap bmp = Bitmap.createScaledBitmap(data, size, size, true);
        c.drawBitmap(bmp, 0, 0, borderP);
        return circleBmp;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        Drawable drawable = getDrawable();
        // Only BitmapDrawable sources are drawn. Any other drawable leaves the view empty because
        // super.onDraw is never called.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        Bitmap originBitMap = ((BitmapDrawable) drawable).getBitmap();
        if (originBitMap == null) {
            return;
        }

        // Both center coordinates and the radius come from half the width; the height is not used.
        float r = getWidth() / 2f;
        canvas.drawCircle(r, r, r, paint);

        // This is rebuilt when the source bitmap or the view width changes.
        if (cachedBitmap == null || cachedSource != originBitMap
                || cachedBitmap.getWidth() != getWidth() - borderWidth * 2) {
            cachedBitmap = makeCircleBitmap(originBitMap);
            cachedSource = originBitMap;
        }

        // Centers the cropped bitmap inside the disc: with width 100 and border 4, r is 50 and the
        // bitmap is 92, so left and top are both 4.
        float left = r - cachedBitmap.getWidth() / 2f;
        float top = r - cachedBitmap.getHeight() / 2f;
        canvas.drawBitmap(cachedBitmap, left, top, null);
        paint.setXfermode(null);
    }
}
