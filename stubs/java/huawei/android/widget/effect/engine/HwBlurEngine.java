// Stand-in for the vendor's HwBlurEngine (not available from any registry): draws a view scaled down and
// box-blurs it in plain Java.
package huawei.android.widget.effect.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class HwBlurEngine {
    private HwBlurEngine() {
    }

    /**
     * The view drawn at 1/downScale of its size and blurred with the given radius, counted in full-size
     * pixels; null when the view has no size yet.
     */
    public static Bitmap blur(View view, int radius, int downScale) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        int scale = Math.max(1, downScale);
        int width = Math.max(1, view.getWidth() / scale);
        int height = Math.max(1, view.getHeight() / scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / scale, 1f / scale);
        view.draw(canvas);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, radius / scale);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, width, height, r, true);
            boxBlur(pixels, width, height, r, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                long a = 0;
                long red = 0;
                long green = 0;
                long blue = 0;
                int from = Math.max(0, i - r);
                int to = Math.min(length - 1, i + r);
                for (int k = from; k <= to; k++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    green += (c >> 8) & 0xFF;
                    blue += c & 0xFF;
                }
                int n = to - from + 1;
                pixels[horizontal ? l * width + i : i * width + l] =
                    (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (green / n) << 8 | (int) (blue / n);
            }
        }
    }
}
