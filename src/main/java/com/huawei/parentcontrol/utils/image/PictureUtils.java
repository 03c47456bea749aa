/*
 * Picks three widget colors from a background drawable and caches them, and handles the gallery
 * pick and crop flow for a custom background picture. Colors come from three fixed sample
 * rectangles: getSampleRects gives the regions, cropBitmap shrinks each one to a small tile, and
 * HwColorPicker processes each tile. The results are stored as JSON in SharedPreferences and read
 * back by getThemeColors. The gallery flow launches pick and crop intents, and the crop result is
 * written to getTestImagePath. saveTestPicture and clearTempPath then copy that picture to or from
 * a per-user private directory, decoding it downsampled to about the screen's pixel count. The
 * rest are small bitmap, window and date helpers with no shared state apart from screenWidth and
 * screenHeight.
 */
package com.huawei.parentcontrol.utils.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ColorSpace;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.FoldScreenUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.CursorUtils;

import huawei.android.hwcolorpicker.HwColorPicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片处理类
 */
public class PictureUtils {
    private static final String TAG = "PictureUtils";

    /**
     * Only the ids in this array count as valid saved background ids in checkImageResId, so the
     * night id is not among them.
     */
    private static final Integer[] DEFAULT_RES_IDS = {R.drawable.ic_remind_bridge_morning};

    /**
     * 日间资源图片
     */
    private static final int RES_DAY_ID = R.drawable.ic_remind_bridge_morning;

    /**
     * 夜间资源图片
     */
    private static final int RES_NIGHT_ID = R.drawable.ic_remind_bridge_night;

    /**
     * Index 0 holds the day picture and index 1 the night picture, and getDefaultResId picks
     * between them by hour.
     */
    private static final int[] RES_IDS = {RES_DAY_ID, RES_NIGHT_ID};

    /**
     * 截图区域
     */
    private static final RectF TOP_SAMPLE_RECT = new RectF(0.074f, 0.056f, 0.926f, 0.214f);
    /**
     * All three rects hold fractions of the bitmap's width and height, not pixels, and cropByRect
     * scales them. For example, on a 1000x2000 bitmap the top rect becomes roughly
     * (74,112)-(926,428).
     */
    private static final RectF MIDDLE_SAMPLE_RECT = new RectF(0.139f, 0.306f, 0.861f, 0.507f);
    private static final RectF BOTTOM_SAMPLE_RECT = new RectF(0.074f, 0.648f, 0.926f, 0.963f);

    /**
     * The same file name is used both under the external pictures path and under the per-user
     * private directory, so the two copies share one name.
     */
    private static final String GALLERY_LOCAL_PICTURE_NAME = "HwParentControl_test.jpg";

    /**
     * Despite its name, this is used only in formatDate as the zero lower bound for the month and
     * day values.
     */
    private static final int HOUR_ZERO = 0;

    private static final int HOUR_SEVEN = 7;

    private static final int HOUR_NINETEEN = 19;

    /**
     * In computePowerOfTwoSampleSize, sample sizes up to this value are rounded to a power of two,
     * and larger ones to a multiple of it.
     */
    private static final int SPAN_SIZE = 8;

    /**
     * This is the number of sampled regions (top, middle and bottom), and therefore the size a
     * color list or map needs to be complete.
     */
    private static final int GRID_NUM = 3;

    /**
     * Every cropped sample region is scaled into a square tile with sides of this many pixels
     * before color picking, whatever the region's own size.
     */
    private static final int RECYCLE_SIDE_LENGTH = 25;

    /**
     * These JSON keys are shared by colorsToJson and parseColorList, so changing one breaks
     * reading colors that were already cached.
     */
    private static final String COLOR_PICKER_KEY_TOP = "top";
    private static final String COLOR_PICKER_KEY_MIDDLE = "middle";
    private static final String COLOR_PICKER_KEY_BOTTOM = "bottom";

    /**
     * These defaults are mutable. clipPhoto overwrites them with the real display size, and
     * getPointWidth and getPointHeight return them only when given a null Point.
     */
    private static int screenWidth = 1000;
    private static int screenHeight = 2000;

    /**
     * 顶部截图范围
     *
     * @return 返回截图范围
     */
    private static RectF getTopSampleRect() {
        return TOP_SAMPLE_RECT;
    }

    /**
     * 中部截图范围
     *
     * @return 返回截图范围
     */
    private static RectF getMiddleSampleRect() {
        return MIDDLE_SAMPLE_RECT;
    }

    /**
     * 底部截图范围
     *
     * @return 返回截图范围
     */
    private static RectF getBottomSampleRect() {
        return BOTTOM_SAMPLE_RECT;
    }

    /**
     * 获取主题颜色
     *
     * @param context 应用上下文
     * @param resId   图片res id
     * @return 上中下提醒框颜色List<Integer>
     */
    public static List<Integer> getThemeColors(Context context, int resId) {
        // The list starts empty and is returned empty for a null context or when color picking
        // does not give all three colors.
        List<Integer> colorList = new ArrayList<>(0);
        if (context == null) {
            return colorList;
        }
        // Only the night id selects the night cache key, and any other resId, including unknown
        // ones, shares the morning key.
        String key = resId == RES_NIGHT_ID ? "color_night_name_2" : "color_morning_name_1";
        // parseColorList adds colors only after all three keys are read, so the list has either
        // three entries or none. The branch below therefore runs when the cached string is missing
        // or unparsable.
        colorList = parseColorList(SharedPreferencesUtils.getStringValue(context, key));
        // 有可能只获取到了部分颜色
        if (colorList.size() < GRID_NUM) {
            // Picking is the slow path: it renders the drawable, crops three regions and runs the
            // picker on each. Its result is saved below, so later calls for the same key read from
            // the cache.
            Map<Integer, HwColorPicker.PickedColor> colorMap = pickColors(context, resId);
            colorList.clear();
            // The list is filled and cached only when the map has three non-null entries.
            // Otherwise the cleared, empty list is returned and nothing is stored, so the next
            // call tries again.
            if (!isIncomplete(colorMap)) {
                colorList.add(colorMap.get(0).get(HwColorPicker.ResultType.Widget));
                colorList.add(colorMap.get(1).get(HwColorPicker.ResultType.Widget));
                colorList.add(colorMap.get(2).get(HwColorPicker.ResultType.Widget));
                saveColors(context, key, colorMap);
            }
        }
        // The order is top, middle, bottom, which matches keys 0, 1 and 2 of getSampleRects.
        return colorList;
    }

    /**
     * 通过资源图片选取颜色
     *
     * @param context 上下文
     * @param resId   资源ID
     * @return 取色结果
     */
    public static Map<Integer, HwColorPicker.PickedColor> pickColors(Context context, int resId) {
        // The drawable is rendered at its intrinsic size, so the sample rects are measured against
        // that size and not the screen.
        Bitmap bitmap = getBitmapByResId(context, resId);
        return pickColorsFromRects(bitmap, getSampleRects());
    }

    /**
     * 通过裁剪选取颜色
     *
     * @param bitmap 图片
     * @param rectfs 截图范围
     * @return 取色结果
     */
    public static Map<Integer, HwColorPicker.PickedColor> pickColorsFromRects(Bitmap bitmap,
                                                                              Map<Integer, RectF> rectfs) {
        // The result map uses the same keys as the input map, and it is empty when no rects are
        // given.
        Map<Integer, HwColorPicker.PickedColor> colorMap = new HashMap<>(0);
        if (rectfs == null || rectfs.isEmpty()) {
            return colorMap;
        }
        // Each region is cropped and picked on its own. A null bitmap passes through cropByRect
        // unchanged and reaches processBitmap as null.
        for (Map.Entry<Integer, RectF> entry : rectfs.entrySet()) {
            Bitmap subBitmap = cropByRect(bitmap, entry.getValue());
            HwColorPicker.PickedColor pickedColor = HwColorPicker.processBitmap(subBitmap);
            colorMap.put(entry.getKey(), pickedColor);
        }
        return colorMap;
    }

    /**
     * 获取位图RGB像素画正方体,x,y为左上角坐标值（相对于bitmap图）
     *
     * @param bitmap 图片截图
     * @param x      左上角坐标x值（相对于bitmap图）
     * @param y      左上角坐标y值（相对于bitmap图）
     * @param width  裁剪区域的宽度
     * @param height 裁剪区域的高度
     * @return bitmap的RGB像素画正方体
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        // (x+width, y+height)为右下角坐标
        if (bitmap == null) {
            return bitmap;
        }

        // Any origin outside the bitmap, negative size, or region running past the right or bottom
        // edge fails these checks. In that case the whole source bitmap is returned instead of a
        // tile, so callers cannot tell from the result that no crop happened.
        boolean rightTopCondition =
                x < 0 || y < 0 || x > bitmap.getWidth() || y > bitmap.getHeight() || width < 0;
        boolean rightBottomCondition =
                x + width > bitmap.getWidth() || height < 0 || y + height > bitmap.getHeight();

        if (rightTopCondition || rightBottomCondition) {
            return bitmap;
        }
        // The output is always RECYCLE_SIDE_LENGTH square, whatever width and height are. An
        // 852x316 region is therefore squeezed into 25x25, which averages colors for the picker.
        Bitmap retBitmap = Bitmap.createBitmap(RECYCLE_SIDE_LENGTH, RECYCLE_SIDE_LENGTH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBitmap);
        RectF rectF = new RectF(x, y, x + width, y + height);
        RectF rectO = new RectF(0, 0, RECYCLE_SIDE_LENGTH, RECYCLE_SIDE_LENGTH);
        Rect rectFrom = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);

        Rect rectTo = new Rect((int) rectO.left, (int) rectO.top, (int) rectO.right, (int) rectO.bottom);
        // drawBitmap scales the source rectangle into the destination rectangle. The float-to-int
        // conversions above truncate, but the inputs are already integers, so nothing is lost.
        canvas.drawBitmap(bitmap, rectFrom, rectTo, null);
        return retBitmap;
    }

    /**
     * 根据范围裁剪截图
     *
     * @param bitmap 位图
     * @param rectf  范围
     * @return 裁剪截图
     */
    public static Bitmap cropByRect(Bitmap bitmap, RectF rectf) {
        // Fractions are multiplied by the bitmap's pixel size and truncated toward zero. Fractions
        // outside 0 to 1 make cropBitmap reject the region and return the whole bitmap.
        if (bitmap != null && rectf != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Rect rect =
                    new Rect(
                            (int) (rectf.left * width),
                            (int) (rectf.top * height),
                            (int) (rectf.right * width),
                            (int) (rectf.bottom * height));
            // 裁剪图像
            bitmap = cropBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
        }
        return bitmap;
    }

    /**
     * 视图控件ImageView的释放，删除View时调用
     *
     * @param imageView imageView
     */
    public static void recycleImageView(ImageView imageView) {
        if (imageView == null) {
            ParentControlLogger.logWarn(TAG, "recycleImageView -> get null ImageView");
            return;
        }
        // Only a BitmapDrawable is recycled, and any other drawable is left untouched.
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // 避免出现空指针
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // The view is detached from the bitmap before recycle, so the view does not try to draw a
        // recycled bitmap. Any other holder of the same bitmap loses it too, because recycle frees
        // its pixels.
        imageView.setImageBitmap(null);
        bitmap.recycle();
        ParentControlLogger.logDebug(TAG, "recycleImageView -> have recycled ImageView Bitmap");
    }

    /**
     * 把图片保存到应用内外存
     *
     * @param bitmap   存储Bitmap
     * @param file     目标文件
     * @param format   压缩类型
     */
    public static void saveBitmap(Bitmap bitmap, File file, CompressFormat format) {
        // 传递的参数不能为空
        if (bitmap == null || file == null || format == null) {
            ParentControlLogger.logWarn(TAG, "saveToImagePath -> get null params");
            return;
        }
        ParentControlLogger.logInfo(TAG, "saveToImagePath -> start save bitmap to filePath");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Quality 100 is the highest setting for lossy formats like JPEG and is ignored by
            // lossless PNG. The file is created or truncated even if compress later fails.
            bitmap.compress(format, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "saveToImagePath -> find FileNotFoundException");
        } catch (IOException error) {
            ParentControlLogger.logWarn(TAG, "saveToImagePath -> find IOException");
        } finally {
            // The stream is closed in the finally block, so the file handle is released on both
            // the success path and the exception paths.
            CursorUtils.close(fileOutputStream);
        }
    }

    /**
     * 保存主题颜色
     */
    private static void saveColors(Context context, String key, Map<Integer, HwColorPicker.PickedColor> colors) {
        // colorsToJson writes "{}" for fewer than three colors, but this is only reached after
        // isIncomplete has passed.
        SharedPreferencesUtils.setStringValue(context, key, colorsToJson(colors));
    }

    /**
     * 从相册中选择背景
     *
     * @param activity 与相册进行交互的上下文
     */
    public static void selectFromAlbum(Activity activity) {
        // activity是空时不执行打开相册功能
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "selectFromAlbum -> get null activity");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // 只选择图片
        intent.setType("image/*");
        // Restricting the intent to one package means that if that gallery app is missing, the
        // call throws ActivityNotFoundException instead of showing a chooser.
        intent.setPackage(getGalleryPackage());
        try {
            // The picked image comes back to this activity's onActivityResult with request code
            // 346.
            activity.startActivityForResult(intent, 346);
        } catch (ActivityNotFoundException exception) {
            ParentControlLogger.logWarn(TAG, "selectFromAlbum -> activity not found.");
        } catch (SecurityException error) {
            ParentControlLogger.logWarn(TAG, "selectFromAlbum -> Security ex.");
        }
    }

    /**
     * 保存测试图片Path
     *
     * @param activity      应用界面
     */
    public static void saveTestPicture(Activity activity) {
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "saveToImagePath -> get invalid params");
            return;
        }

        // This reads from the shared external pictures location that clipPhoto uses as its crop
        // output.
        String testImageFilePath = getTestImagePath(activity.getApplicationContext());
        Bitmap bitmap = getBitmapByPath(activity, testImageFilePath); // 自适应分辨率
        // The decode is downsampled to about the screen's pixel count and then written as JPEG
        // into the per-user private directory. A null bitmap, for example when the file is
        // missing, makes saveBitmap log and return without writing.
        saveBitmap(bitmap, getTestImageFile(activity), CompressFormat.JPEG); // 保存逻辑
    }

    /**
     * 保存临时图片
     *
     * @param activity 应用界面
     */
    public static void clearTempPath(Activity activity) {
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "clearTempPath -> get null params");
            return;
        }
        // This is the reverse of saveTestPicture: it reads the private per-user copy and writes it
        // back to the external crop path.
        String tempPicturePath = getTestImagePathInFiles(activity);
        Bitmap bitmap = getBitmapByPath(activity, tempPicturePath); // 自适应分辨率
        saveBitmap(bitmap, new File(getTestImagePath(activity)), CompressFormat.JPEG); // 保存逻辑
    }

    /**
     * 保存延迟提醒日期
     *
     * @param context 应用上下文
     */
    public static void saveGalleryDelayDate(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "saveNowDateToSharedPreferences -> get null context");
            return;
        }
        // The stored value is month and day only, so it matches again on the same calendar day of
        // any year.
        String nowDayStr = formatDate(new Date().getTime());
        if (TextUtils.isEmpty(nowDayStr)) {
            ParentControlLogger.logWarn(TAG, "saveNowDateToSharedPreferences -> get null date string");
            return;
        }
        // This key is shared with clearGalleryDelayToday, which resets it to an empty string.
        SharedPreferencesUtils.setStringValue(context, "gallery delay", nowDayStr);
    }

    /**
     * 清空延迟提醒日期
     *
     * @param context 应用上下文
     */
    public static void clearGalleryDelayToday(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "clearGalleryDelayToday -> get null context");
            return;
        }
        // An empty string is stored rather than the key being removed, so readers see an empty
        // value.
        SharedPreferencesUtils.setStringValue(context, "gallery delay", "");
    }

    /**
     * 图片裁剪
     *
     * @param uri      图片的uri
     * @param activity 应用界面
     */
    public static void clipPhoto(Uri uri, Activity activity) {
        if (uri == null || activity == null) {
            ParentControlLogger.logWarn(TAG, "clipPhoto -> get invalid params");
            return;
        }
        // getScreenSize never returns null, so the fallback in getPointWidth and getPointHeight is
        // not used here. When no display is found, both values become 0.
        screenWidth = getPointWidth(getScreenSize(activity));
        screenHeight = getPointHeight(getScreenSize(activity));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.setPackage(getGalleryPackage());
        // The aspect ratio and output size are both set to the real screen pixels, for example
        // 1080x2340, so the crop fills the screen without rescaling.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", screenWidth);
        intent.putExtra("aspectY", screenHeight);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", screenHeight);
        // With return-data false, the cropped image is not put into the result intent. It is
        // written only to the EXTRA_OUTPUT file.
        intent.putExtra("return-data", false);
        // setFlags replaces any existing flags and grants the gallery read access to the source
        // uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The crop output goes to the same path that saveTestPicture and clearTempPath use.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getTestImagePath(activity))));
        // 图片格式
        intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
        ParentControlLogger.logInfo(TAG, "clipPhoto -> start activity to clip photo");
        try {
            activity.startActivityForResult(intent, 347);
        } catch (ActivityNotFoundException exception) {
            ParentControlLogger.logWarn(TAG, "clipPhoto -> activity not found.");
        } catch (SecurityException error) {
            ParentControlLogger.logWarn(TAG, "clipPhoto -> Security ex.");
        }
    }

    /**
     * 图片转为灰度图片
     *
     * @param bitmapSrc 源图片
     * @return 灰度后的图片
     */
    public static Bitmap toGrayscale(Bitmap bitmapSrc) {
        if (bitmapSrc == null) {
            return bitmapSrc;
        }
        // A new ARGB_8888 bitmap of the same size is drawn into, so the source bitmap is left as
        // it was.
        Bitmap bmpGrayscale =
                Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 collapses every pixel to its luminance, giving a grayscale copy that
        // keeps its alpha.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmapSrc, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * dip2px
     *
     * @param context 应用上下文
     * @param dipValue       dipValue
     * @return 像素值，context为空时返回原值
     */
    public static int dip2px(Context context, float dipValue) {
        float pxValue = dipValue;
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "dip2px -> get null context");
        } else {
            // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For
            // example, 10dp at density 2.75 gives 27.5 + 0.5 = 28. With a null context, the dip
            // value is only truncated.
            pxValue = dipValue * context.getResources().getDisplayMetrics().density + 0.5f;
        }
        return (int) pxValue;
    }

    /**
     * 根据map生成json字符串
     *
     * @param colors 颜色
     * @return 工具栏Top、Middle、Bottom区域的颜色
     */
    private static String colorsToJson(Map<Integer, HwColorPicker.PickedColor> colors) {
        JSONObject json = new JSONObject();
        // The keys read below are 0, 1 and 2. This check counts only entries, so callers are
        // expected to pass a map keyed like getSampleRects.
        if (colors == null || colors.size() < GRID_NUM) {
            return json.toString();
        }
        try {
            // The widget color of each region is stored as an int under the top, middle or bottom
            // key.
            json.put(COLOR_PICKER_KEY_TOP, colors.get(0).getWidgetColor());
            json.put(COLOR_PICKER_KEY_MIDDLE, colors.get(1).getWidgetColor());
            json.put(COLOR_PICKER_KEY_BOTTOM, colors.get(2).getWidgetColor());
        } catch (JSONException error) {
            ParentControlLogger.logWarn(TAG, "setListToJsonString create json error");
        }
        return json.toString();
    }

    /**
     * 设置状态栏和导航栏颜色为透明色
     *
     * @param activity 应用界面
     */
    public static void setTranslucentBars(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            ParentControlLogger.logWarn(TAG, "setNavigationBarStatusBarTranslucent -> get null window");
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            ParentControlLogger.logWarn(TAG, "setNavigationBarStatusBarTranslucent -> get null decorView");
            return;
        }
        // 底导航栏透明度
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The layout flags above let content extend under the status bar and navigation bar. The
        // transparent colors then let that content show through.
        window.setNavigationBarColor(Color.TRANSPARENT);
        // 状态栏透明度
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 把图片设置到ImageView中,需在ui主线程显示Bitmap
     *
     * @param imageView context 设置背景imageView
     * @param imageId   图片res id
     * @param activity  应用activity
     */
    public static void setResToImageView(ImageView imageView, int imageId, Activity activity) {
        if (imageView == null || activity == null) {
            ParentControlLogger.logWarn(TAG, "setResToImageView -> get null imageView or context");
            return;
        }
        Bitmap bitmap = null;
        try {
            // A bad resource id is logged and turns into a null bitmap, so nothing is set on the
            // view.
            bitmap = getResourceBitmap(activity, imageId);
        } catch (Resources.NotFoundException error) {
            ParentControlLogger.logWarn(TAG, "setResToImageView -> get error imageId");
        }
        // A bitmap that is already recycled is never set, because drawing it would fail.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        ParentControlLogger.logWarn(TAG, "setResToImageView -> set bitmap by id create");
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 获取图片的存储目录
     *
     * @param context 应用上下文
     * @return 方法获取到的存储目录
     */
    private static String getUserDir(Context context) {
        String targetDir = "";
        try {
            // Despite the variable name, this is the app's internal files directory and not
            // external storage.
            File externalFile = context.getFilesDir();
            if (externalFile == null) {
                ParentControlLogger.logWarn(TAG, "getUserDir -> get null file dir");
                return "";
            }
            // Pictures are kept in a subdirectory named by the owner string, so each owner has a
            // separate copy. If getCanonicalPath throws, targetDir is never assigned and stays
            // empty.
            targetDir = externalFile.getCanonicalPath()
                    + File.separator + SharedPreferencesUtils.getOwnerStr(context);
            File userFile = new File(targetDir);
            // A failed mkdirs is only logged, and the path is still returned even though the
            // directory may not exist.
            if (!userFile.exists() && !userFile.mkdirs()) {
                ParentControlLogger.logWarn(TAG, "getUserDir -> mkdirs return false.");
            }
        } catch (IOException error) {
            ParentControlLogger.logWarn(TAG, "getUserDir -> find IOException");
        }
        return targetDir;
    }

    /**
     * 获取Point
     *
     * @param screenSize 屏幕尺寸
     * @return 获取height
     */
    private static int getPointHeight(Point screenSize) {
        // A null Point falls back to the last value cached in the static field, whose default is
        // 2000.
        if (screenSize != null) {
            return screenSize.y;
        }
        return screenHeight;
    }

    /**
     * 获取Point
     *
     * @param screenSize 屏幕尺寸
     * @return 获取width
     */
    private static int getPointWidth(Point screenSize) {
        if (screenSize != null) {
            return screenSize.x;
        }
        return screenWidth;
    }

    /**
     * JSON字符串转换成List<Integer>
     *
     * @param jsonStr JSON字符串
     * @return List<Integer>
     */
    private static List<Integer> parseColorList(String jsonStr) {
        List<Integer> colors = new ArrayList<>(0);
        try {
            // json.get throws JSONException for a missing key, and new JSONObject throws it for
            // malformed text. Either way the list stays empty because the adds come after all
            // three reads.
            JSONObject json = new JSONObject(jsonStr);
            Integer colorTop = (Integer) json.get(COLOR_PICKER_KEY_TOP);
            Integer colorMiddle = (Integer) json.get(COLOR_PICKER_KEY_MIDDLE);
            Integer colorBottom = (Integer) json.get(COLOR_PICKER_KEY_BOTTOM);
            colors.add(colorTop);
            colors.add(colorMiddle);
            colors.add(colorBottom);
        } catch (JSONException error) {
            ParentControlLogger.logWarn(TAG, "getMapFromJsonStrom create json error");
        }
        return colors;
    }

    /**
     * 获取points
     *
     * @param context activity
     * @return point
     */
    private static Point getScreenSize(Context context) {
        // A point of (0,0) is returned whenever the context, window manager or display is
        // unavailable.
        final Point point = new Point();
        if (context != null) {
            Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
            if (!(systemService instanceof WindowManager)) {
                ParentControlLogger.logWarn(TAG, "getWindowPoint -> instanceof fail");
                return point;
            }
            WindowManager windowManager = (WindowManager) systemService;
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                // getRealSize includes system decorations such as the navigation bar, unlike
                // Display.getSize used elsewhere in this class.
                display.getRealSize(point);
            }
        }
        return point;
    }

    /**
     * 获取本地图片路径
     *
     * @param context 应用上下文
     * @return 本地图片路径
     */
    public static String getTestImagePath(Context context) {
        // 获取本地图片路径
        String testImagePath = "";
        try {
            // The public Pictures directory is used only on releases newer than Q with mounted
            // external storage. Otherwise the app-specific external Pictures directory is used.
            if (context != null
                    && Build.VERSION_CODES.Q < Build.VERSION.SDK_INT
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                testImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        + File.separator + GALLERY_LOCAL_PICTURE_NAME;
            } else if (context != null) {
                // getExternalFilesDir can return null, for example when storage is unavailable, in
                // which case the path stays empty.
                File targetFile = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (targetFile != null) {
                    testImagePath = targetFile.getCanonicalPath() + File.separator + GALLERY_LOCAL_PICTURE_NAME;
                }
            }
        } catch (IOException error) {
            ParentControlLogger.logWarn(TAG, "getImageFromGalleryPath -> find IOException");
        }
        ParentControlLogger.logWarn(TAG, "getImageFromGalleryPath -> path=" + testImagePath);
        // The result is empty when context is null or no directory is found. Callers such as
        // getBitmapByPath treat an empty path as invalid.
        return testImagePath;
    }

    /**
     * 获取本地图片路径
     *
     * @param context 应用上下文
     * @return 本地图片路径
     */
    public static File getTestImageFile(Context context) {
        String filePath = "";
        if (context != null) {
            // 获取图片路径
            filePath = getUserDir(context);
        }
        // When getUserDir returns an empty string, java.io.File resolves the name against a
        // system-dependent default directory instead of the user directory.
        return new File(filePath, GALLERY_LOCAL_PICTURE_NAME);
    }

    /**
     * 获取本地图片路径
     *
     * @param context 应用上下文
     * @return 本地图片路径
     */
    public static String getTestImagePathInFiles(Context context) {
        String testImagePath = "";
        if (context != null) {
            // 获取图片路径
            testImagePath = getUserDir(context);
        }
        // This gives the same location as getTestImageFile, but as a string. With an empty
        // directory, the result is only a separator followed by the file name.
        testImagePath += File.separator + GALLERY_LOCAL_PICTURE_NAME;
        return testImagePath;
    }

    /**
     * 获取相册应用包名
     *
     * @return 相册应用包名
     */
    public static String getGalleryPackage() {
        // The gallery package is chosen by checking whether one gallery is installed as a system
        // app, and the other package is used otherwise. selectFromAlbum and clipPhoto both target
        // the chosen package.
        if (CommonUtils.isSystemApp(MyApplication.getInstance(), "com.android.gallery3d")) {
            return "com.android.gallery3d";
        }
        return "com.huawei.photos";
    }

    /**
     * 格式化日期
     *
     * @param time 毫秒数
     * @return 月日
     */
    public static String formatDate(long time) {
        String dateStr = "";
        try {
            Date date = new Date(time);
            // Date.getMonth is zero-based and Date.getDate is the day of the month in local time.
            int target = date.getMonth();
            int target1 = date.getDate();
            // Both values are always non-negative, so the result is the month followed by the day
            // with no separator. For example, March 5 gives month 2 and day 5, so the string is
            // "25".
            if (target >= HOUR_ZERO && target1 >= HOUR_ZERO) {
                dateStr += target;
                dateStr += target1;
            }
        } catch (IllegalArgumentException ex) {
            ParentControlLogger.logWarn(TAG, "find IllegalArgumentException");
        }
        return dateStr;
    }

    /**
     * 判断根据名称获取的颜色值是否完整
     *
     * @param colorsMap 颜色
     * @return 是否错误
     */
    public static boolean isIncomplete(Map<Integer, HwColorPicker.PickedColor> colorsMap) {
        // Fewer than GRID_NUM entries, a null map, or any null PickedColor all count as
        // incomplete.
        if (colorsMap == null || colorsMap.size() < GRID_NUM) {
            return true;
        }
        // Only non-null values are checked here, and the presence of keys 0, 1 and 2 is not.
        for (HwColorPicker.PickedColor pickedColor : colorsMap.values()) {
            if (pickedColor == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果使用系统默认图片，更新保存背景图片id
     *
     * @param context    activity
     * @param defaultImg 默认图片id
     * @return 默认图片id
     */
    public static int checkImageResId(Context context, int defaultImg) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "checkImageResId -> get null context");
            return defaultImg;
        }
        List<Integer> imageResArray = new ArrayList<>(0);
        // DEFAULT_RES_IDS has only the day id, so every other id, including RES_NIGHT_ID, is
        // replaced.
        Collections.addAll(imageResArray, DEFAULT_RES_IDS);
        // An id not in the list is replaced with the day picture and the replacement is saved
        // under "image_res_id". For example, passing RES_NIGHT_ID returns RES_DAY_ID.
        if (!imageResArray.contains(defaultImg)) {
            ParentControlLogger.logInfo(TAG, "checkImageResId -> update version and resource id changed");
            defaultImg = RES_DAY_ID;
            SharedPreferencesUtils.setIntValue(context, "image_res_id", RES_DAY_ID);
        }
        return defaultImg;
    }

    /**
     * 查看是否宽色域
     *
     * @param context appContext
     * @return 是否是宽色域
     */
    public static boolean isWideColorGamut(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isScreenWideColorGamut context is null");
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // This reflects whether the current screen configuration reports a wide color gamut. It
        // decides the preferred color space used when decoding.
        return configuration.isScreenWideColorGamut();
    }

    /**
     * 当前设备是否支持广色域
     *
     * @return 是否支持广色域
     */
    public static boolean isWideColorEnabled() {
        boolean isFoldDisPlayer = FoldScreenUtils.isFoldDisplay();
        // The result is true on a foldable device when isFoldDisplay is false, or on any device
        // flagged as a tablet.
        return (FoldScreenUtils.foldable && !isFoldDisPlayer) || CommonUtils.isTablet;
    }

    /**
     * 获取资源文件中图片
     *
     * @param context 应用上下文
     * @param resId   图片资源id
     * @return 解析后的Bitmap
     */
    private static Bitmap getResourceBitmap(Activity context, int resId) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getBitmapByPath -> get null params");
            return null;
        }
        // Display P3 is requested on wide-gamut screens and sRGB otherwise. This is a preference
        // that the decoder applies when the image allows it.
        boolean isWideColorEnabled = isWideColorGamut(context);
        // 获取资源图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置成了true,不占用内存，只获取bitmap宽高
        options.inJustDecodeBounds = true;
        // 设置是否开启广色域
        if (isWideColorEnabled) {
            // This first decode has inJustDecodeBounds set, so it only fills outWidth and
            // outHeight and returns no bitmap.
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        } else {
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        }
        // The bounds pass has no effect on the result here, because the sample size below is
        // fixed.
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        // 获取窗口管理
        Display display = context.getWindowManager().getDefaultDisplay();
        if (display == null) {
            ParentControlLogger.logWarn(TAG, "getBitmapByPath -> get null display");
            return null;
        }
        Point outSize = new Point();
        display.getSize(outSize);
        // A sample size of 1 decodes the resource at full resolution, and the screen size read
        // above plays no part in it.
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            // An OutOfMemoryError is caught and leaves the bitmap null, which callers such as
            // setResToImageView treat as nothing to show.
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError outOfMemoryError) {
            ParentControlLogger.logWarn(TAG, "getBitmapByPath -> find OutOfMemoryError");
        }
        return bitmap;
    }

    /**
     * 根据路径对应的String获取图片
     *
     * @param context       应用上下文
     * @param imageFilePath 获取Bitmap的路径
     * @return 根据路径获取到的Bitmap
     */
    public static Bitmap getBitmapByPath(Activity context, String imageFilePath) {
        // Null, empty and the empty path returned by getTestImagePath are all rejected here.
        if (context == null || imageFilePath == null || "".equals(imageFilePath)) {
            ParentControlLogger.logWarn(TAG, "getBitmapByPath -> get null params");
            return null;
        }
        boolean isWideColorEnabled = isWideColorGamut(context);
        // 获取资源图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置成了true,不占用内存，只获取bitmap宽高
        options.inJustDecodeBounds = true;
        // 设置是否开启广色域
        if (isWideColorEnabled) {
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        } else {
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        }
        // The bounds-only decode fills outWidth and outHeight for the sample-size calculation
        // below without allocating pixels.
        BitmapFactory.decodeFile(imageFilePath, options);
        // 获取窗口管理
        Display display = context.getWindowManager().getDefaultDisplay();
        if (display == null) {
            ParentControlLogger.logWarn(TAG, "getBitmapByPath -> get null display");
            return null;
        }
        Point outSize = new Point();
        display.getSize(outSize);
        // The pixel budget is the display's width times height. Passing -1 means there is no
        // minimum side length, so only the pixel count limits the sample size.
        options.inSampleSize = computePowerOfTwoSampleSize(options, -1, outSize.x * outSize.y);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            // inJustDecodeBounds must be false again before this call, or no bitmap would be
            // returned. A missing file gives a null bitmap.
            bitmap = BitmapFactory.decodeFile(imageFilePath, options);
        } catch (OutOfMemoryError outOfMemoryError) {
            ParentControlLogger.logWarn(TAG, "getBitmapByPath -> find OutOfMemoryError");
        }
        return bitmap;
    }

    /**
     * 根据资源id获取图片
     *
     * @param context 应用上下文
     * @param resId   对应的资源res id
     * @return 对应的资源res id的bitmap
     */
    public static Bitmap getBitmapByResId(Context context, int resId) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getBitmapByResId -> get null bitmap");
            return null;
        }
        Drawable resource = null;
        try {
            // getDrawable can throw NotFoundException for an unknown id. That is logged and
            // handled as a null drawable.
            resource = context.getDrawable(resId);
        } catch (Resources.NotFoundException error) {
            ParentControlLogger.logWarn(TAG, "getBitmapByResId -> resId NotFound");
        }
        if (resource == null) {
            ParentControlLogger.logWarn(TAG, "getBitmapByResId -> get null drawable");
            return null;
        }
        Bitmap bitmap;
        // The drawable must have a positive intrinsic width and height, because createBitmap
        // rejects zero or negative sizes. Drawables without an intrinsic size report -1.
        bitmap = Bitmap.createBitmap(
                resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 将drawable绘制到位图上
        resource.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // Bounds are set to the full canvas before drawing, so the drawable fills the bitmap
        // exactly at its intrinsic size.
        resource.draw(canvas);
        return bitmap;
    }

    /**
     * 最优值降采样率计算
     *
     * @param options    BitmapFactory.Options类
     * @param minSideLen 压缩后，期望最短边长度
     * @param maxNumOfPixels 期望的最大像素数
     * @return 降采样率
     */
    private static int computePowerOfTwoSampleSize(
            BitmapFactory.Options options, int minSideLen, int maxNumOfPixels) {
        // The raw size is rounded up. Sizes up to 8 go to the next power of two (3 becomes 4, 5
        // becomes 8), and larger sizes go to the next multiple of 8 (9 becomes 16, 17 becomes 24).
        int initialSize = calculateSampleSize(options, minSideLen, maxNumOfPixels);
        int roundedSize;
        // An initial size of 1 or less stays 1, because the loop does not run.
        if (initialSize <= SPAN_SIZE) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // finally round up to the nearest multiple of 8
            roundedSize = (initialSize + SPAN_SIZE - 1) / SPAN_SIZE * SPAN_SIZE;
        }
        return roundedSize;
    }

    /**
     * 适合的降采样率计算
     *
     * @param options    BitmapFactory.Options类
     * @param minSideLen 压缩后，期望最短边长度
     * @param maxNumOfPixels 期望的最大像素数
     * @return 降采样率
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int minSideLen, int maxNumOfPixels) {
        // These are the bounds filled by a bounds-only decode.
        double width = options.outWidth;
        double height = options.outHeight;
        int lowerBound;
        int upperBound;
        // The lower bound is the smallest factor that brings width times height under the pixel
        // budget. For example, a 4000x3000 image with a 2,527,200-pixel screen gives sqrt(4.75) ≈
        // 2.18, which becomes 3 and is then rounded up to 4.
        if (maxNumOfPixels == -1) {
            lowerBound = 1;
        } else {
            // An image already smaller than the budget gives a ratio below 1, and the ceiling
            // makes that 1, so no downsampling happens.
            lowerBound = (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
        }
        // With no minimum side length, the upper bound is fixed at 128. Otherwise it is the
        // largest factor that keeps both sides at least minSideLen long.
        if (minSideLen == -1) {
            upperBound = 128;
        } else {
            upperBound = minOf(Math.floor(width / minSideLen), Math.floor(height / minSideLen));
        }
        // When the two bounds conflict, the pixel budget wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLen == -1) {
            return 1;
        }
        // This is the case getBitmapByPath uses: only a pixel budget is given, so the lower bound
        // is the answer.
        if (minSideLen == -1) {
            return lowerBound;
        }
        return upperBound;
    }

    /**
     * This returns the smaller value, truncated toward zero.
     */
    private static int minOf(double val1, double val2) {
        if (val1 < val2) {
            return (int) val1;
        } else {
            return (int) val2;
        }
    }

    /**
     * 根据当前时间获取默认背景图片，7点到19点为日间图片，其余为夜间图片
     *
     * @param resId 参数resId，未使用
     * @return 图片资源id
     */
    public static int getDefaultResId(int resId) {
        int defaultResId = RES_DAY_ID;
        Date date = new Date();
        // getHours uses the device's local time zone.
        int hour = date.getHours();
        // Hours 7 through 18 give the day picture. For example, 18:59 is day, while 19:00 and
        // 06:59 are night.
        if (hour >= HOUR_SEVEN && hour < HOUR_NINETEEN) {
            defaultResId = RES_IDS[0];
        } else {
            defaultResId = RES_IDS[1];
        }
        return defaultResId;
    }

    /**
     * 获取截图范围
     *
     * @return 三个区域的截图范围
     */
    public static Map<Integer, RectF> getSampleRects() {
        // A new map is built on each call, and keys 0, 1 and 2 are the indices getThemeColors and
        // colorsToJson read as top, middle and bottom.
        Map<Integer, RectF> sampleRects = new HashMap<>(0);
        sampleRects.put(0, getTopSampleRect());
        sampleRects.put(1, getMiddleSampleRect());
        sampleRects.put(2, getBottomSampleRect());
        return sampleRects;
    }
}
