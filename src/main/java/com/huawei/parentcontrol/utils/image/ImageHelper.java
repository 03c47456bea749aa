/*
 * Delivers an image to a Handler as a message with what 1000 and the Bitmap as obj. loadImage
 * first decodes a copy stored under imageName in the files directory. If none exists it downloads
 * on MyThreadPool, sends the result, and then saves it as a PNG under the same name. Unlike
 * BitmapUtils there is no flag: whether a decodable file exists decides between the two paths.
 * cleanLocalImage deletes that stored copy.
 */
package com.huawei.parentcontrol.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageHelper {
    private static final String TAG = "ImageHelper";

    public static void loadImage(Context context, String url, String imageName, Handler handler) {
        // checkParams returns true when the parameters are invalid, so true means stop here.
        if (checkParams(context, url, imageName)) {
            return;
        }
        // A null handler only logs and loading continues; nothing is delivered, but a download
        // still saves the file.
        if (handler == null) {
            ParentControlLogger.logWarn(TAG, "handler is null");
        }
        // The local decode runs on the calling thread. imageName is non-empty here, so
        // getLocalBitmap's placeholder branch is not reached from this call.
        Bitmap bitmap = getLocalBitmap(context, imageName);
        if (bitmap != null) {
            sendImageMessage(bitmap, handler);
        } else {
            // Not stored locally yet: download, deliver and keep a local copy
            MyThreadPool.getInstance().submit(new MyThreadPool.IJob<Integer>() {
                public Integer run() {
                    Bitmap downloaded = makeBitmapFromUrl(url);
                    // A failed download sends nothing, so the receiver gets no message. The result
                    // is sent before the disk write so the write does not delay delivery.
                    if (downloaded != null) {
                        sendImageMessage(downloaded, handler);
                        saveLocalImage(context, downloaded, imageName);
                    }
                    return null;
                }
            }, null);
        }
    }

    /**
     * Returns true only when a regular file existed and File.delete succeeded. A missing file, a
     * directory, or a SecurityException returns false.
     */
    public static boolean cleanLocalImage(Context context, String name) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "context is null");
            return false;
        } else if (TextUtils.isEmpty(name)) {
            ParentControlLogger.logWarn(TAG, "image name is empty");
            return false;
        } else {
            String path = context.getFilesDir().getAbsolutePath() + "/" + name;
            ParentControlLogger.logDebug(TAG, "cleanLocalImage -> name:" + name);
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                try {
                    boolean result = file.delete();
                    ParentControlLogger.logDebug(TAG, "cleanLocalImage -> result:" + result);
                    return result;
                } catch (SecurityException e) {
                    ParentControlLogger.logWarn(TAG, "cleanLocalImage -> SecurityException");
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Checks context, url and image name in that order and logs the first one that fails.
     */
    private static boolean checkParams(Context context, String url, String imageName) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "context is null");
            return true;
        } else if (TextUtils.isEmpty(url)) {
            ParentControlLogger.logWarn(TAG, "url is empty");
            return true;
        } else if (!TextUtils.isEmpty(imageName)) {
            return false;
        } else {
            ParentControlLogger.logWarn(TAG, "image name is empty");
            return true;
        }
    }

    private static void sendImageMessage(Bitmap bitmap, Handler handler) {
        if (handler == null) {
            ParentControlLogger.logWarn(TAG, "sendImageMessage handler is null");
        } else {
            // Receivers must match on what == 1000 and cast obj back to Bitmap.
            handler.sendMessage(Message.obtain(handler, 1000, bitmap));
        }
    }

    /**
     * Runs only on the pool thread. Returns null for a connection that is not an
     * HttpURLConnection, an IOException, or undecodable data; the connection and stream are
     * released in finally either way.
     */
    private static Bitmap makeBitmapFromUrl(String url) {
        Bitmap bitmap = null;
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        ParentControlLogger.logDebug(TAG, "makeBitmapFromUrl");
        try {
            URLConnection connection = new URL(url).openConnection();
            if (connection instanceof HttpURLConnection) {
                httpConn = (HttpURLConnection) connection;
                httpConn.setDoInput(true);
                httpConn.connect();
                inputStream = httpConn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            ParentControlLogger.logWarn(TAG, "makeBitmapFromUrl -> IOException");
        } finally {
            CursorUtils.disconnect(httpConn);
            CursorUtils.close(inputStream);
        }
        return bitmap;
    }

    /**
     * loadImage ignores the result. FileNotFoundException is caught before IOException because it
     * is a subclass.
     */
    private static boolean saveLocalImage(Context context, Bitmap bitmap, String imageName) {
        FileOutputStream fileOutputStream = null;
        try {
            // An earlier file with this name is replaced.
            fileOutputStream = context.openFileOutput(imageName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            ParentControlLogger.logDebug(TAG, "saveLocalImage success");
            return true;
        } catch (FileNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "saveLocalImage -> FileNotFoundException");
            return false;
        } catch (IOException e) {
            ParentControlLogger.logWarn(TAG, "saveLocalImage -> IOException");
            return false;
        } finally {
            CursorUtils.close(fileOutputStream);
        }
    }

    /**
     * A null name returns the decoded placeholder resource. Otherwise a missing or undecodable
     * file returns null, which loadImage treats as not stored. The context must be non-null;
     * loadImage checks it first.
     */
    private static Bitmap getLocalBitmap(Context context, String imageName) {
        if (imageName == null) {
            ParentControlLogger.logWarn(TAG, "getLocalBitMap -> null image name");
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.account_image_null);
        }
        String path = context.getFilesDir().getAbsolutePath() + "/" + imageName;
        ParentControlLogger.logDebug(TAG, "getLocalBitMap -> from path:" + path);
        return BitmapFactory.decodeFile(path);
    }
}
