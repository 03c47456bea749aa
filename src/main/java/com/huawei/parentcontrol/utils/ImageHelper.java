/*
 * Fetches an image by name for a caller's Handler, first from the app's private files directory
 * and, if no decodable file is there, by downloading it over HTTP on a new background thread.
 * Either way the bitmap reaches the caller as a Message with what 1000 and the bitmap as obj. A
 * downloaded image is then written back as a PNG under the same name, so the next request for that
 * name is served locally. cleanLocalImage deletes that cached copy, which makes the next load
 * download again.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * load external service image helper
 */
public class ImageHelper {
    /**
     * load image from netlink and save it in local
     * @param context app context
     * @param url image url path
     * @param imageName local image name
     * @param handler target handler
     */
    public static void loadImage(final Context context, final String url,
        final String imageName, final Handler handler) {
        if (context == null) {
            Logger.e("ImageHelper", "context is null");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Logger.e("ImageHelper", "url is empty");
            return;
        }

        if (TextUtils.isEmpty(imageName)) {
            Logger.e("ImageHelper", "image name is empty");
            return;
        }

        if (handler == null) {
            Logger.e("ImageHelper", "handler is null");
            return;
        }

        // decodeFile returns null when the file is absent or cannot be decoded, and that null
        // sends control to the download branch. The null-name placeholder case in getLocalBitMap
        // cannot arise here because imageName was already checked to be non-empty.
        final Bitmap bm = getLocalBitMap(context, imageName);
        if (bm != null) {
            sendImageMessage(bm, handler);
        } else {
            // Network I/O runs on a plain new Thread, never on the caller's thread. The Handler
            // delivers the message on its own Looper's thread.
            new Thread() {
                @Override
                public void run() {
                    Bitmap netBitmap = makeBitmapFromURL(url);
                    if (netBitmap != null) {
                        // The message is sent before the PNG is written, so the receiver does not
                        // wait on disk I/O, and the result of the save is ignored. If the download
                        // or decode yields null, no message is sent at all.
                        sendImageMessage(netBitmap, handler);
                        saveLocalImage(context, netBitmap, imageName);
                    }
                }
            }.start();
        }
    }

    /**
     * remove local image
     * @param context app context
     * @param imageName local image name
     * @return remove result
     */
    public static boolean cleanLocalImage(final Context context, final String imageName) {
        if (context == null) {
            Logger.e("ImageHelper", "context is null");
            return false;
        }

        if (TextUtils.isEmpty(imageName)) {
            Logger.e("ImageHelper", "image name is empty");
            return false;
        }

        String path = context.getFilesDir().getAbsolutePath() + "/" + imageName;
        Logger.d("ImageHelper", "cleanLocalImage -> file path:" + path);
        File file = new File(path);
        // Only a regular file is deleted; a missing path or a directory falls through to return
        // false.
        if (file.isFile() && file.exists()) {
            try {
                boolean res = file.delete();
                Logger.d("ImageHelper", "cleanLocalImage -> result:" + res);

                return res;
            } catch (SecurityException sex) {
                Logger.e("ImageHelper", "cleanLocalImage -> SecurityException:" + sex);
            }
        }
        return false;
    }

    private static void sendImageMessage(Bitmap bm, Handler handler) {
        // Message.obtain takes a message from the pool and sets the handler as its target, so the
        // receiver must switch on what 1000 and cast obj back to Bitmap.
        Message msg = Message.obtain(handler, 1000, bm);
        handler.sendMessage(msg);
    }

    private static Bitmap makeBitmapFromURL(String src) {
        Logger.d("ImageHelper", "makeBitmapFromURL -> from url:" + src);
        // input stream
        InputStream input = null;
        // connection
        HttpURLConnection connection = null;
        // bitmap image
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            // decodeStream returns null without throwing when the response body is not a decodable
            // image, so the method can return null even when no exception occurs.
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad URL string also ends up here and
            // the method returns null.
            Logger.e("ImageHelper", "makeBitmapFromURL -> error:" + e.getMessage());
        } finally {
            // close connection
            CloseUtils.disconnect(connection);
            // close input
            CloseUtils.close(input);
        }

        return myBitmap;
    }

    private static boolean saveLocalImage(Context context, Bitmap bitmap, String imageName) {
        FileOutputStream fos = null;
        try {
            // The file goes into the same files directory that getLocalBitMap and cleanLocalImage
            // read, and MODE_PRIVATE overwrites any existing file with that name.
            fos = context.openFileOutput(imageName, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            Logger.d("ImageHelper", "saveLocalImage success");
        } catch (FileNotFoundException e) {
            Logger.e("ImageHelper", "saveLocalImage -> FileNotFoundException:" + e);
            return false;
        } catch (IOException e) {
            Logger.e("ImageHelper", "saveLocalImage -> IOException:" + e);
            return false;
        } finally {
            CloseUtils.close(fos);
        }

        return true;
    }

    private static Bitmap getLocalBitMap(Context context, String imageName) {
        if (imageName == null) {
            Logger.e("ImageHelper", "getLocalBitMap -> null image name");
            // A null name yields a bundled placeholder drawable instead of a file lookup.
            return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.account_image_null);
        } else {
            String path = context.getFilesDir().getAbsolutePath() + "/" + imageName;
            Logger.d("ImageHelper", "getLocalBitMap -> from path:" + path);
            return BitmapFactory.decodeFile(path);
        }
    }
}
