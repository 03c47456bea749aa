/*
 * Builds one composite icon from the first four package names in a list. collectGroupBitmaps turns
 * each name into a bitmap, read from a saved PNG when the launch-app status is 1 or 4 and
 * otherwise from installed-package icons. composeGroupIcon lays those bitmaps on a faint rounded
 * square in one of three layouts. buildGroupIcon supplies the sizes through DisplayUtils.dp2px:
 * canvas 48, spacing 4 and corner 8. buildGroupBitmapDrawable wraps the result for views.
 */
package com.huawei.parentcontrol.utils.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.LaunchAppInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.helper.LaunchAppProviderHelper;
import com.huawei.parentcontrol.logic.himovie.HiMovieProcessor;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupBitmapUtils {
    private static final String TAG = "GroupBitmapUtils";

    public static BitmapDrawable buildGroupBitmapDrawable(Context context, List<String> whiteList) {
        if (context == null || whiteList == null) {
            ParentControlLogger.logError(TAG, "buildGroupBitmapDrawable-> get null parameters.");
            return null;
        }
        // buildGroupIcon returns null for an empty list, and that value is passed straight into
        // the BitmapDrawable.
        return new BitmapDrawable(context.getResources(), buildGroupIcon(context, whiteList));
    }

    public static Bitmap buildGroupIcon(Context context, List<String> whiteList) {
        if (context == null || whiteList == null) {
            ParentControlLogger.logError(TAG, "buildGroupIcon-> get null parameters.");
            return null;
        }
        List<Bitmap> bitmaps = collectGroupBitmaps(context, whiteList);
        int unitSize = DisplayUtils.dp2px(context, 48);
        int padding = DisplayUtils.dp2px(context, 4);
        // Three spacings (left, middle, right) and two cells fill the width, so cell = (unit - 3 ×
        // padding) / 2; with unit 96 and padding 8 that gives (96 - 24) / 2 = 36.
        return composeGroupIcon(bitmaps, unitSize, (unitSize - (padding * 3)) / 2, padding, DisplayUtils.dp2px(context, 8));
    }

    /**
     * Only BitmapDrawable and AdaptiveIconDrawable are converted. Any other type, including null,
     * logs a warning and returns null.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof AdaptiveIconDrawable) {
            Bitmap adaptiveBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(adaptiveBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            bitmap = adaptiveBitmap;
        } else {
            ParentControlLogger.logWarn(TAG, "unknown drawable:" + drawable);
        }
        return bitmap;
    }

    private static List<Bitmap> collectGroupBitmaps(Context context, List<String> whiteList) {
        List<Bitmap> bitmaps = new ArrayList<>();
        // The grid has four cells, so any entries after the fourth are ignored.
        int listSize = Math.min(4, whiteList.size());
        for (int i = 0; i < listSize; i++) {
            String pkgName = whiteList.get(i);
            // This special name is swapped for HiMovieProcessor's package name before both the
            // launch-info query and the icon lookup.
            if ("local.com.huawei.himovie".equals(pkgName)) {
                pkgName = HiMovieProcessor.getPackageName();
            }
            LaunchAppInfo launchAppInfo = LaunchAppProviderHelper.queryLaunchAppInfo(context, pkgName);
            // With status 1 or 4 the icon is read from "<pkgName>.png" in the files directory. Any
            // other status, or missing launch info, goes through the installed-package lookup
            // chain.
            if (launchAppInfo == null || !(launchAppInfo.getAppStatus() == 1 || launchAppInfo.getAppStatus() == 4)) {
                generateBitmapByPkgName(context, pkgName, bitmaps);
            } else {
                // The decode result is added even when it is null, so the layout still counts that
                // slot.
                bitmaps.add(BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + "/" + pkgName + ".png"));
            }
        }
        return bitmaps;
    }

    /**
     * Tries the package manager icon, then the icon stored by ParentAppListDbHelper, then
     * PackageUtils. Whatever comes last is converted and added even if it is null. The
     * parameter-check return adds nothing, which shortens the list and can change the layout.
     */
    private static void generateBitmapByPkgName(Context context, String pkgName, List<Bitmap> bitmaps) {
        if (context == null || TextUtils.isEmpty(pkgName) || bitmaps == null) {
            ParentControlLogger.logError(TAG, "generateBitmapByPkgName-> get null parameters.");
            return;
        }
        Bitmap bitmap = getAppIconBitmap(context, pkgName);
        if (bitmap != null) {
            bitmaps.add(bitmap);
            return;
        }
        Drawable drawable = ParentAppListDbHelper.getInstance().queryAppIcon(pkgName);
        if (drawable == null) {
            drawable = PackageUtils.loadAppIconByPackage(context, pkgName, context.getPackageManager());
        }
        bitmaps.add(drawableToBitmap(drawable));
    }

    /**
     * The background is a 5% black rounded square. With canvas
     * 48, cell 18 and spacing 4, grid cells start at x or y 4 and 26 and end at 44, leaving 4 on
     * every edge.
     */
    public static Bitmap composeGroupIcon(List<Bitmap> bitmaps, int canvasSize, int bitmapSize, int spacing, int cornerSize) {
        // An empty list yields null, which buildGroupIcon passes up unchanged.
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        Bitmap canvasBitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0.05 on black gives the 5% background tint.
        paint.setColor(Color.argb(0.05f, 0.0f, 0.0f, 0.0f));
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) canvasSize, (float) canvasSize), (float) cornerSize, (float) cornerSize, paint);
        int count = bitmaps.size();
        // Two icons sit side by side, three as one on top and two below, more in a two-column grid
        for (int i = 0; i < count; i++) {
            // extractThumbnail scales and centre-crops each source to a square cell of bitmapSize.
            Bitmap appIconBitmap = ThumbnailUtils.extractThumbnail(bitmaps.get(i), bitmapSize, bitmapSize);
            float startX = (float) spacing;
            float startY = (float) spacing;
            // A single bitmap is returned as is, uncropped and without the background, on the
            // first pass of the loop.
            if (count == 1) {
                return bitmaps.get(0);
            }
            if (count == 2) {
                // For two icons, with canvas 48, cell 18 and spacing 4, y = (48 - 18) / 2 = 15, so
                // the row is vertically centred. x is 4 for the first icon and 4 + 22 = 26 for the
                // second.
                startY = (((float) canvasSize) - ((float) bitmapSize)) / 2.0f;
                startX = startX + ((float) (i * (bitmapSize + spacing)));
            } else if (count != 3) {
                // For four icons, i % 2 picks the column and i >= 2 moves to the second row,
                // giving (4,4), (26,4), (4,26) and (26,26).
                startX = startX + ((float) (i % 2 * (bitmapSize + spacing)));
                if (i >= 2) {
                    startY = startY + ((float) bitmapSize) + ((float) spacing);
                }
            } else if (i == 0) {
                // For three icons the first is centred horizontally at x = (48 - 18) / 2 = 15 on
                // the top row.
                startX = (((float) canvasSize) - ((float) bitmapSize)) / 2.0f;
            } else {
                // The two lower icons land at x = 1×4 + 0 = 4 and x = 2×4 + 18 = 26, both at y =
                // 26.
                startX = ((float) (i * spacing)) + ((float) ((i - 1) * bitmapSize));
                startY = startY + ((float) bitmapSize) + ((float) spacing);
            }
            RectF rectF = new RectF(startX, startY, startX + ((float) bitmapSize), startY + ((float) bitmapSize));
            // A null thumbnail leaves its cell showing only the background, while the other icons
            // keep their positions.
            if (appIconBitmap != null) {
                canvas.drawBitmap(appIconBitmap, null, rectF, null);
            }
        }
        return canvasBitmap;
    }

    /**
     * Returns null for an unknown package or an unsupported drawable type, which lets
     * generateBitmapByPkgName fall through to its next source.
     */
    private static Bitmap getAppIconBitmap(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        Bitmap bitmap = null;
        try {
            Drawable iconDrawable = packageManager.getApplicationIcon(pkgName);
            if (iconDrawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
            } else if (iconDrawable instanceof AdaptiveIconDrawable) {
                Bitmap adaptiveBitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(adaptiveBitmap);
                iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                iconDrawable.draw(canvas);
                bitmap = adaptiveBitmap;
            } else {
                ParentControlLogger.logWarn(TAG, "unknown drawable:" + iconDrawable);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logError(TAG, "buildGroupIcon -> NameNotFoundException");
        }
        return bitmap;
    }
}
