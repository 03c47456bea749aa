/*
 * Loads named images either from a PNG in the app's private files directory or by HTTP download,
 * and shows them on an ImageView as round drawables. A boolean preference under the key
 * "image_cache_" plus the name marks which names have a saved file. loadImg checks that flag and
 * reads the file through loadBitmap. On a miss it downloads on MyThreadPool, shows the result,
 * writes it with saveBitmap, and only then sets the flag. showAsRound changes the view only
 * through imgView.post, so it can be called from the pool thread. cacheBitmap does the
 * download-and-save half without showing anything.
 */
package com.huawei.parentcontrol.utils.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.CeSharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {
    public static final String TAG = "BitmapUtils";
    private static final String PREFIX_LOCAL_IMAGE_CACHE = "image_cache_";

    /**
     * Reads only the flag and never looks at the file, so a true result can still be followed by a
     * failed decode, which loadImg handles.
     */
    public static boolean isCached(Context context, String name) {
        return CeSharedPreferencesUtils.getBoolean(context, PREFIX_LOCAL_IMAGE_CACHE + name);
    }

    /**
     * In this document it is called only after saveBitmap has returned true for the same name.
     */
    public static void markCached(Context context, String name) {
        CeSharedPreferencesUtils.putBoolean(context, PREFIX_LOCAL_IMAGE_CACHE + name, true);
    }

    public static void removeCache(Context context, String name) {
        CeSharedPreferencesUtils.deleteKey(context, PREFIX_LOCAL_IMAGE_CACHE + name);
    }

    /**
     * Returns true when the image was shown from the file or a download was queued; the outcome of
     * that download is not reflected. Returns false for a null context, an empty name, an empty
     * url on a miss, or a flagged file that no longer decodes.
     */
    public static boolean loadImg(Context context, final ImageView imgView, final String name, final String url) {
        if (context == null || TextUtils.isEmpty(name)) {
            ParentControlLogger.logWarn(TAG, "loadImg get invalid params");
            return false;
        } else if (isCached(context, name)) {
            Bitmap bitmap = BitmapUtils.loadBitmap(context, name);
            if (bitmap == null) {
                ParentControlLogger.logError(TAG, "is bitmap cached ? it is get null, please check");
                // Clearing the flag before the retry makes isCached false, so the nested call
                // takes the download branch and cannot come back here.
                removeCache(context, name);
                // Cache entry is stale: retry, which now downloads from the url
                if (!TextUtils.isEmpty(url)) {
                    loadImg(context, imgView, name, url);
                }
                // Reports false even when the retry has just queued a download.
                return false;
            }
            showAsRound(context, imgView, bitmap);
            return true;
        } else {
            if (TextUtils.isEmpty(url)) {
                ParentControlLogger.logWarn(TAG, "loadImg get invalid url");
                return false;
            }
            // The job runs on the pool with no result callback; its return value is unused.
            MyThreadPool.getInstance().submit(new MyThreadPool.IJob<Integer>() {
                public Integer run() {
                    Bitmap bitmap = BitmapUtils.loadFromUrl(url);
                    // A failed download passes null here and shows the placeholder; saveBitmap
                    // then rejects the null bitmap, so the flag stays unset.
                    showAsRound(context, imgView, bitmap);
                    // Setting the flag only after a successful write keeps isCached from pointing
                    // at a file that was never written.
                    if (saveBitmap(context, bitmap, name)) {
                        markCached(context, name);
                    }
                    return 0;
                }
            }, null);
            return true;
        }
    }

    /**
     * A null bitmap, or a round conversion that yields null, falls back to the account_image_null
     * resource.
     */
    public static void showAsRound(Context context, final ImageView imgView, Bitmap bitmap) {
        if (context == null || imgView == null) {
            ParentControlLogger.logWarn(TAG, "showAsRound get invalid params");
        } else if (bitmap == null) {
            imgView.post(new Runnable() {
                public void run() {
                    imgView.setImageResource(R.drawable.account_image_null);
                }
            });
            ParentControlLogger.logError(TAG, "showAsRound bitmap is null");
        } else {
            Drawable drawable = CommonUtils.bitmapToRoundDrawable(context, context.getResources(), bitmap);
            if (drawable == null) {
                ParentControlLogger.logError(TAG, "showAsRound drawable is null");
                imgView.post(new Runnable() {
                    public void run() {
                        imgView.setImageResource(R.drawable.account_image_null);
                    }
                });
                return;
            }
            Drawable finalDrawable = drawable;
            imgView.post(new Runnable() {
                public void run() {
                    imgView.setImageDrawable(finalDrawable);
                }
            });
        }
    }

    /**
     * Same download-then-flag sequence as loadImg's miss branch, but with no view and no result;
     * the flag is set only if the PNG was written.
     */
    public static void cacheBitmap(Context context, String url, String locaName) {
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(locaName)) {
            ParentControlLogger.logWarn(TAG, "cacheBitMap get invalid params");
        } else {
            MyThreadPool.getInstance().submit(new MyThreadPool.IJob<Integer>() {
                public Integer run() {
                    Bitmap bitmap = BitmapUtils.loadFromUrl(url);
                    if (saveBitmap(context, bitmap, locaName)) {
                        markCached(context, locaName);
                    }
                    return 0;
                }
            }, null);
        }
    }

    /**
     * The unit is TypedValue.COMPLEX_UNIT_DIP. The cast truncates: 3dp at density 1.5 gives 4.5,
     * returned as 4. Returns -1 when the context or its resources are null.
     */
    public static int dpToInt(Context context, int dp) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "dpToInt -> context is null");
            return -1;
        }
        Resources resources = context.getResources();
        if (resources != null) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, resources.getDisplayMetrics());
        }
        return -1;
    }

    /**
     * Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap. Returns null for a
     * null context or when getDrawable yields null.
     */
    public static Bitmap getDrawableBitmap(Context context, int resId) {
        if (context == null) {
            return null;
        }
        Drawable drawable = context.getDrawable(resId);
        Bitmap bitmap = null;
        if (drawable != null) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * A null or empty name returns the decoded placeholder resource. Otherwise the name is a file
     * under getFilesDir(), and a missing or undecodable file makes decodeFile return null.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.account_image_null);
        }
        return BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + File.separator + name);
    }

    /**
     * Returns true once compress and flush finish without an IOException. A null context or
     * bitmap, or an empty name, returns false before any file is opened.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        OutputStream outputStream = null;
        boolean isSaved = false;
        if (context == null || bitmap == null || TextUtils.isEmpty(name)) {
            ParentControlLogger.logWarn(TAG, "cacheBitMap get invalid params");
            return false;
        }
        try {
            // An existing file of that name is replaced. PNG is lossless and ignores the quality value.
            outputStream = context.openFileOutput(name, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            // Only the first character of the name is written to the log.
            ParentControlLogger.logError(TAG, "cacheBitmap bitmap success:" + name.charAt(0));
            isSaved = true;
        } catch (IOException e) {
            ParentControlLogger.logDebug(TAG, "hava error on child picture save" + e.getClass());
        } finally {
            // The stream is closed on both the success and the failure path, and a failing close
            // does not change the result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    ParentControlLogger.logDebug(TAG, "io instream close error on save photo");
                }
            }
        }
        return isSaved;
    }

    /**
     * Does blocking network I/O, so its callers in this document run it on MyThreadPool. Returns
     * null for an empty url, a connection that is not an HttpURLConnection, an IOException, or
     * data BitmapFactory cannot decode.
     */
    public static Bitmap loadFromUrl(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) {
            ParentControlLogger.logWarn(TAG, "loadFromUrl urlPath is empty");
            return null;
        }
        InputStream inStream = null;
        Bitmap bitmap = null;
        try {
            URLConnection urlConnection = new URL(urlPath).openConnection();
            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection) urlConnection;
                httpConn.setDoInput(true);
                httpConn.connect();
                inStream = httpConn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inStream);
            }
        } catch (IOException e) {
            ParentControlLogger.logWarn(TAG, "loadFromUrl IOException");
        } finally {
            CursorUtils.close(inStream);
        }
        return bitmap;
    }
}
