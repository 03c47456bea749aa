// Stand-in for the feedback SDK's media type and folder filters (not available from any registry).
package com.huawei.phoneservice.feedback.media.impl.configs;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class MediaFileFilters {
    /** MIME type assumed for a row that has none. */
    public static String defaultAuthor() {
        return "image/jpeg";
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isOther(String mimeType) {
        return mimeType != null && !isImage(mimeType) && !isVideo(mimeType);
    }

    /** Video rows go through the video size/folder filter. */
    public static boolean isVideoAuthorExcluded(String mimeType) {
        return isVideo(mimeType);
    }

    /** Image rows go through the image size/format filter. */
    public static boolean isImageAuthorExcluded(String mimeType) {
        return isImage(mimeType);
    }

    public static boolean isGifMime(String mimeType) {
        return "image/gif".equalsIgnoreCase(mimeType);
    }

    public static boolean isGifFile(String path) {
        return hasExt(path, ".gif");
    }

    public static boolean isWebpFile(String path) {
        return hasExt(path, ".webp");
    }

    public static boolean isWebpPath(String path) {
        return isWebpFile(path);
    }

    public static boolean isHeicFile(String path) {
        return hasExt(path, ".heic") || hasExt(path, ".heif");
    }

    public static boolean isHeicPath(String path) {
        return isHeicFile(path);
    }

    public static boolean isImageFile(String path) {
        return hasExt(path, ".jpg") || hasExt(path, ".jpeg") || hasExt(path, ".png") || hasExt(path, ".bmp")
            || isGifFile(path) || isWebpFile(path) || isHeicFile(path);
    }

    public static String getDcimPrefix() {
        return publicDir(Environment.DIRECTORY_DCIM);
    }

    public static String getDownloadPrefix() {
        return publicDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static String getScreenshotPrefix() {
        return publicDir(Environment.DIRECTORY_PICTURES) + File.separator + "Screenshots";
    }

    private static String publicDir(String type) {
        return Environment.getExternalStoragePublicDirectory(type).getPath();
    }

    private static boolean hasExt(String path, String ext) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(ext);
    }
}
