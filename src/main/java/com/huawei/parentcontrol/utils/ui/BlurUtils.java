/*
 * Builds a blurred snapshot of an activity window to use as a dialog background. getDecorView
 * supplies the activity's top-level view. drawBlurBitmap hands that view to HwBlurEngine,
 * stretches the reduced blur result back to full size on a new ARGB_8888 bitmap, paints a black
 * tint over it and wraps the bitmap in a Drawable. Both methods log a warning and return null on
 * null input, and drawBlurBitmap also returns null when drawing the blur result fails.
 */
package com.huawei.parentcontrol.utils.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import huawei.android.widget.effect.engine.HwBlurEngine;

import java.math.BigDecimal;

/**
 * Utils For BlurBg.
 *
 */
public class BlurUtils {
    private static final String TAG = "BlurUtils";

    // 背景渐变灰度等级
    private static final int GRADIENT_LEVEL = 8;
    // 弹窗背景模糊By引擎
    private static final int BLUR_LEVEL_BY_ENGINE = 72;

    /**
     * 高斯模糊处理图片，并覆盖该背景图灰度
     * 在这之前需要先执行getDecorView
     *
     * @param decorView 窗口，getDecorView获取背景(全部窗口)
     * @return 处理完成的位图
     */
    public static Drawable drawBlurBitmap(View decorView) {
        if (decorView == null) {
            ParentControlLogger.logWarn(TAG, "drawBlurBitmap -> decorView is null");
            return null;
        }
        int bmpHeight;
        int bmpWidth;
        // A view that has not been laid out yet reports a size of 0, so each side separately falls
        // back to 328 dp converted by DisplayUtils.dp2pxSystem. For example, an unmeasured view
        // with width 1080 keeps that width and takes the fallback height.
        if (decorView.getHeight() > 0) {
            bmpHeight = decorView.getHeight();
        } else {
            bmpHeight = DisplayUtils.dp2pxSystem(328);
        }

        if (decorView.getWidth() > 0) {
            bmpWidth = decorView.getWidth();
        } else {
            bmpWidth = DisplayUtils.dp2pxSystem(328);
        }

        // BigDecimal keeps the product exact: 1.0 × 255 gives alpha 255, so the blur is drawn
        // fully opaque.
        BigDecimal alphaPercent = new BigDecimal(Double.toString(1.0));
        int alpha = alphaPercent.multiply(new BigDecimal(Integer.toString(255))).intValue();
        Paint paint = new Paint();
        paint.setAlpha(alpha);

        Rect rectImg = new Rect(0, 0, bmpWidth, bmpHeight);
        // The source rectangle is one GRADIENT_LEVEL-th of each side, the same factor passed to
        // the engine. A 1080×2340 view reads 135×292 (2340/8 truncated) and draws it stretched
        // over 1080×2340.
        Rect rectImgS = new Rect(0, 0, bmpWidth / GRADIENT_LEVEL, bmpHeight / GRADIENT_LEVEL);
        Bitmap scaledBmp = HwBlurEngine.blur(decorView, BLUR_LEVEL_BY_ENGINE, GRADIENT_LEVEL);
        Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        try {
            // A null blur result surfaces here as NullPointerException and a bad rectangle as
            // IllegalArgumentException; in both cases no Drawable is returned.
            canvas.drawBitmap(scaledBmp, rectImgS, rectImg, paint);
        } catch (IllegalArgumentException iae) {
            ParentControlLogger.logWarn(TAG, "drawBlurBitmap drawBitmap IllegalArgumentException");
            return null;
        } catch (NullPointerException npe) {
            ParentControlLogger.logWarn(TAG, "drawBlurBitmap drawBitmap NullPointerException");
            return null;
        }

        Paint mPaint = new Paint();
        int grayPercentNum = 0;
        BigDecimal grayPercent = new BigDecimal(Integer.toString(grayPercentNum));
        // With grayPercentNum at 0 the tint alpha is 0 × 1.0 = 0, so the black rectangle leaves
        // the blur unchanged; a nonzero value darkens it by that alpha out of 255.
        int color = Color.argb(grayPercent.multiply(alphaPercent).intValue(), 0, 0, 0); // 背景熄灭
        mPaint.setColor(color);
        canvas.drawRect(0, 0, bmpWidth, bmpHeight, mPaint);

        return new BitmapDrawable(null, bmp);
    }

    /**
     * 获取activity可见区域
     *
     * @param activity 活动
     * @return 最顶层窗口
     */
    public static View getDecorView(Activity activity) {
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "getDecorView -> activity is null");
            return null;
        }
        Window window = activity.getWindow();
        if (window == null) {
            ParentControlLogger.logWarn(TAG, "getDecorView -> window is null");
            return null;
        }
        // 获取屏幕最顶层view
        return window.getDecorView();
    }

}
