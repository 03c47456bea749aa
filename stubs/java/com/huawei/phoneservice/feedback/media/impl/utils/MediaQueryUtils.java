// Stand-in for the feedback SDK's MediaStore query helpers (not available from any registry).
package com.huawei.phoneservice.feedback.media.impl.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.huawei.phoneservice.feedback.media.impl.configs.MediaFileFilters;

public class MediaQueryUtils {
    /** Content URI of a MediaStore row, by its MIME type. */
    public static String buildPath(long id, String mimeType) {
        Uri base = MediaFileFilters.isImage(mimeType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            : MediaFileFilters.isVideo(mimeType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            : MediaStore.Files.getContentUri("external");
        return ContentUris.withAppendedId(base, id).toString();
    }

    public static Bundle buildQueryBundle(String selection, String[] args, int limit, int offset, String sortOrder) {
        Bundle bundle = new Bundle();
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
        bundle.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
        return bundle;
    }

    /** MIME type from the file extension, image/jpeg when unknown. */
    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path == null ? "" : path);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(java.util.Locale.ROOT));
        return mime == null ? MediaFileFilters.defaultAuthor() : mime;
    }
}
