/*
 * Encodes a string as a QR code bitmap on a pool thread and shows it in an ImageView.
 * encodeContent checks the text and size, then submits a task that calls buildBitmap. buildBitmap
 * asks ZXing for a matrix with low error correction, UTF-8 text and no margin, turns it into black
 * and white ARGB pixels with toPixelArray, and creates the Bitmap. The result is handed to the
 * view through post. Every failure path logs and leaves the view unchanged.
 */
package com.huawei.parentcontrol.utils.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码相关类
 */
public class QrCodeUtils {
    private static Bitmap buildBitmap(String content, int width, int height) {
        // 生成二维编码对象
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>(0);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            // The matrix is requested at width×height so toPixelArray can read it cell by cell at
            // exactly those sizes.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = toPixelArray(width, height, bitMatrix);
            // The bits are cleared only after they have been copied into pixels.
            bitMatrix.clear();
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            ParentControlLogger.logWarn("QrCodeUtils", "buildBitmap WriterException");
        } catch (OutOfMemoryError e) {
            ParentControlLogger.logWarn("QrCodeUtils", "buildBitmap OutOfMemoryError");
        }

        return null;
    }

    /**
     * 生成二维码图片
     *
     * @param url       生成内容
     * @param width     宽
     * @param height    高
     * @param imageView 显示的view
     */
    public static void encodeContent(String url, int width, int height, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            ParentControlLogger.logError("QrCodeUtils", "encodeContent get empty url");
            return;
        }
        if (width <= 0 || height <= 0) {
            ParentControlLogger.logError("QrCodeUtils", "encodeContent get invalid params");
            return;
        }

        // Encoding runs off the calling thread, and the view is touched only through post, which
        // runs on its UI thread.
        MyThreadPool.getInstance().submit(() -> {
            final Bitmap bitmap = buildBitmap(url, width, height);

            // The null view is only noticed after encoding, so the work is done and then
            // discarded.
            if (imageView == null) {
                ParentControlLogger.logError("QrCodeUtils", "encodeContent imageView is null now");
                return;
            }

            if (bitmap == null) {
                ParentControlLogger.logError("QrCodeUtils", "encodeContent bitmap is null");
                return;
            }

            imageView.post(() -> imageView.setImageBitmap(bitmap));
        });
    }

    private static int[] toPixelArray(int width, int height, BitMatrix bitMatrix) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (bitMatrix.get(i, j)) {
                    // Pixels are row-major at j × width + i, e.g. width 100, column 3, row 2 →
                    // index 203; set bits become opaque black and clear bits opaque white.
                    pixels[j * width + i] = 0xFF000000;
                } else {
                    pixels[j * width + i] = 0xFFFFFFFF;
                }
            }
        }
        return pixels;
    }
}
