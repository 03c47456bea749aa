// Stand-in for the vendor's HwColorPicker (not available from any registry): picks, from the average colour of
// a picture, a widget (text) colour that stays readable on it.
package huawei.android.hwcolorpicker;

import android.graphics.Bitmap;
import android.graphics.Color;

public class HwColorPicker {
    private static final int LIGHT_WIDGET = Color.WHITE;
    private static final int DARK_WIDGET = 0xE6000000;

    private HwColorPicker() {
    }

    public enum ResultType {
        Widget
    }

    /** The colours picked from one picture. */
    public static class PickedColor {
        private final int widgetColor;

        PickedColor(int widgetColor) {
            this.widgetColor = widgetColor;
        }

        public int get(ResultType type) {
            return widgetColor;
        }

        public int getWidgetColor() {
            return widgetColor;
        }
    }

    /** Null for a missing or empty picture. */
    public static PickedColor processBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 64);
        long red = 0;
        long green = 0;
        long blue = 0;
        long count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int color = bitmap.getPixel(x, y);
                red += Color.red(color);
                green += Color.green(color);
                blue += Color.blue(color);
                count++;
            }
        }
        double luminance = (0.299 * red + 0.587 * green + 0.114 * blue) / count / 255.0;
        return new PickedColor(luminance < 0.5 ? LIGHT_WIDGET : DARK_WIDGET);
    }
}
