// Stand-in for the vendor's SurfaceControlEx; plain Android gives an app no screen capture without MediaProjection, so there is no bitmap.
package com.huawei.screenrecorder.activities;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class SurfaceControlEx {
    public static Bitmap screenshot(Rect crop, int width, int height, int rotation) {
        return null;
    }
}
