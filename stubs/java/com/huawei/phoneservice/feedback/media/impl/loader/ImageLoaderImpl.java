// Stand-in for the feedback SDK's image loader (not available from any registry); plain Android decoding.
package com.huawei.phoneservice.feedback.media.impl.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.huawei.phoneservice.feedback.media.api.loader.ImageLoader;
import com.huawei.phoneservice.feedback.media.api.result.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoaderImpl implements ImageLoader {
    @Override
    public void initialize(Context context) {
    }

    @Override
    public void release(Context context) {
    }

    @Override
    public void loadThumbnail(Context context, String uri, int maxWidth, int maxHeight, ResultCallback<Bitmap> callback) {
        Bitmap thumbnail = null;
        try (InputStream in = context.getContentResolver().openInputStream(toUri(uri))) {
            Bitmap full = BitmapFactory.decodeStream(in);
            thumbnail = full == null ? null : ThumbnailUtils.extractThumbnail(full, maxWidth, maxHeight);
        } catch (IOException | SecurityException e) {
            Log.e("ImageLoaderImpl", "loadThumbnail failed: " + e.getMessage());
        }
        callback.onResult(thumbnail);
    }

    @Override
    public void loadImage(String uri, ImageView imageView) {
        imageView.setImageURI(toUri(uri));
    }

    @Override
    public void loadPreview(String uri, ImageView imageView) {
        imageView.setImageURI(toUri(uri));
    }

    private static Uri toUri(String uri) {
        return uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new File(uri));
    }
}
