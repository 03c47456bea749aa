/*
 * Loads one page of media rows from the platform media store, for one bucket or for all, turns
 * them into Media objects and hands the list to an ObserverWrapper. load builds a selection and
 * matching arguments from the mode held in MediaModeHolder.mediaMode and queries with a limit and
 * offset taken from pageInfo. readCursorRows then walks the cursor and drops rows whose file is
 * missing or that the filter methods reject. The selection, argument and filter methods all read
 * that same static mode, so it must be set before load runs. Failures reach the observer as a
 * coded error instead of a list.
 */
package com.huawei.phoneservice.feedback.media.impl.observable;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.media.api.config.ImageMediaConfig;
import com.huawei.phoneservice.feedback.media.api.config.SizeMediaConfig;
import com.huawei.phoneservice.feedback.media.api.config.VideoMediaConfig;
import com.huawei.phoneservice.feedback.media.api.loader.bean.PageParams;
import com.huawei.phoneservice.feedback.media.api.model.Media;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;
import com.huawei.phoneservice.feedback.media.impl.configs.MediaFileFilters;
import com.huawei.phoneservice.feedback.media.impl.utils.BucketIdUtils;
import com.huawei.phoneservice.feedback.media.impl.utils.MediaQueryUtils;
import com.huawei.phoneservice.feedback.media.impl.utils.SdkVersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadMediaDataObservable extends MediaQueryObservable<List<Media>> {

    private final Application application;

    /**
     * A value of -1 means no bucket filter: the selection and argument builders then leave out the
     * bucket clause and its argument.
     */
    private final long bucketId;

    /**
     * Page numbers start at 1; load reads the page and size from it and writes back whether
     * another page may follow.
     */
    private final PageParams pageInfo;

    public LoadMediaDataObservable(Application application, long bucketId, PageParams pageInfo, MediaConfigs mediaConfigs) {
        super(mediaConfigs);
        this.application = application;
        this.bucketId = bucketId;
        this.pageInfo = pageInfo;
    }

    /**
     * Emits at most one value per call. A list, possibly empty, is emitted when the cursor is
     * non-null, nothing when the query returns null, and an error with code 1002 when any
     * Exception is thrown. Any opened cursor is closed afterwards.
     */
    @Override
    public void load(ObserverWrapper<List<Media>> observerWrapper) throws Throwable {
        Cursor cursor = null;
        try {
            if (SdkVersionUtils.isOreoOrLater()) {
                // From Oreo on, paging goes through a query Bundle with offset (page - 1) *
                // pageSize, so page 3 of size 20 skips 40 rows and returns at most 20, newest
                // modification date first.
                Bundle bundle = MediaQueryUtils.buildQueryBundle(
                        getPageSelection(bucketId),
                        getPageSelectionArgs(bucketId),
                        pageInfo.getPageSize(),
                        (pageInfo.getPage() - 1) * pageInfo.getPageSize(),
                        MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                cursor = application.getContentResolver().query(contentUri, projection, bundle, null);
            } else {
                // Older releases take no Bundle, so limit and offset are appended to the sort
                // order string, giving the same page as the Bundle branch.
                String orderBy = MediaStore.MediaColumns.DATE_MODIFIED
                        + " DESC limit " + pageInfo.getPageSize() + " offset " + (pageInfo.getPage() - 1) * pageInfo.getPageSize();
                cursor = application.getContentResolver()
                        .query(contentUri, projection, getPageSelection(bucketId), getPageSelectionArgs(bucketId), orderBy);
            }
            // A further page is guessed from a full page: 20 rows for a size of 20 sets it true,
            // 13 rows sets it false. The count is taken before the file and filter checks, so the
            // list passed on can be shorter than the page.
            pageInfo.setHasMore(cursor != null && cursor.getCount() >= pageInfo.getPageSize());
            if (null != cursor) {
                ArrayList<Media> mediaList = new ArrayList<>();
                final int fileCount = cursor.getCount();
                if (fileCount > 0) {
                    // The column order here must match the inherited projection;
                    // getColumnIndexOrThrow throws when a column is absent, and the catch below
                    // turns that into a coded error.
                    int idIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    int dataIndex = cursor.getColumnIndexOrThrow(projection[1]);
                    int ownerIndex = cursor.getColumnIndexOrThrow(projection[2]);
                    int widthIndex = cursor.getColumnIndexOrThrow(projection[3]);
                    int heightIndex = cursor.getColumnIndexOrThrow(projection[4]);
                    int sizeIndex = cursor.getColumnIndexOrThrow(projection[5]);
                    int dateAddedIndex = cursor.getColumnIndexOrThrow(projection[6]);
                    int nameIndex = cursor.getColumnIndexOrThrow(projection[7]);
                    int mimeIndex = cursor.getColumnIndexOrThrow(projection[8]);
                    int dateModifiedIndex = cursor.getColumnIndexOrThrow(projection[9]);
                    int durationIndex = cursor.getColumnIndexOrThrow(projection[10]);
                    int orientationIndex = cursor.getColumnIndexOrThrow(projection[11]);
                    // readCursorRows starts from the current row and expects at least one, which
                    // the fileCount check guarantees.
                    cursor.moveToFirst();
                    readCursorRows(cursor, mediaList, idIndex, dataIndex, ownerIndex, widthIndex, heightIndex, sizeIndex, dateAddedIndex,
                            nameIndex, mimeIndex, dateModifiedIndex, durationIndex, orientationIndex);
                }
                observerWrapper.onNext(mediaList);
            }
        } catch (Exception cause) {
            observerWrapper.onErrorWithCode(1002, cause);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads rows from the current position to the end and appends a Media for each row that
     * passes. In a do-while, continue jumps to the moveToNext test, so a skipped row still
     * advances the cursor.
     */
    private void readCursorRows(Cursor cursor, ArrayList<Media> mediaList, int idIndex, int dataIndex, int ownerIndex, int widthIndex,
                                int heightIndex, int sizeIndex, int dateAddedIndex, int nameIndex, int mimeIndex, int dateModifiedIndex,
                                int durationIndex, int orientationIndex) {
        do {
            long id = cursor.getLong(idIndex);
            String owner = cursor.getString(ownerIndex);
            // Rows without an owner value get a default, so the later suffix and author checks
            // never see null or empty text.
            if (TextUtils.isEmpty(owner)) {
                owner = MediaFileFilters.defaultAuthor();
            }
            String filePath = cursor.getString(dataIndex);
            // From Q on, the item is addressed by a path built from its id and owner; on earlier
            // releases the file path itself is used.
            String contentPath = SdkVersionUtils.isQOrLater() ? MediaQueryUtils.buildPath(id, owner) : filePath;
            try {
                // Rows whose file is gone or is not a regular file are skipped; a failure while
                // checking is logged and the row is skipped too.
                File f = new File(filePath);
                if (!f.exists() || !f.isFile()) {
                    continue;
                }
            } catch (Throwable t) {
                FaqLogger.e("model_medias", "doQuery delete file error" + t.getMessage());
                continue;
            }
            if (isFileFiltered(owner, filePath)) {
                continue;
            }
            int width = cursor.getInt(widthIndex);
            int height = cursor.getInt(heightIndex);
            int orientation = cursor.getInt(orientationIndex);
            // Rotated media reports its dimensions swapped
            if (orientation == 90 || orientation == 270) {
                width = cursor.getInt(heightIndex);
                height = cursor.getInt(widthIndex);
            }
            long size = cursor.getLong(sizeIndex);
            long createTime = cursor.getLong(dateAddedIndex);
            String fileName = cursor.getString(nameIndex);
            String mimeType = cursor.getString(mimeIndex);
            long modifiedTime = cursor.getLong(dateModifiedIndex);
            // The video and image filters run only when the matching author check marks the owner,
            // and a row can be dropped by either of them.
            if (MediaFileFilters.isVideoAuthorExcluded(owner) && isVideoFiltered(filePath, size, createTime)) {
                continue;
            }
            if (MediaFileFilters.isImageAuthorExcluded(owner) && isImageFiltered(filePath, size, createTime)) {
                continue;
            }
            Media media = Media.createMedia(createTime, fileName, filePath, owner, contentPath, cursor.getLong(durationIndex),
                    mimeType, width, height, id, cursor.getLong(durationIndex), modifiedTime, size);
            mediaList.add(media);
        } while (cursor.moveToNext());
    }

    /**
     * Chooses the selection by mode type: types 1, 2, 3 and 0 each have a builder, and any other
     * type logs and yields null. Its placeholders must line up, in order, with the array from
     * getPageSelectionArgs for the same mode and bucket.
     */
    private String getPageSelection(long bucketId) {
        String imageSelection = getImageSelection();
        String videoSelection = getVideoSelection();
        String fileSelection = getFileSelection();
        switch (MediaModeHolder.mediaMode.getType()) {
            case 1:
                return buildImageSelection(bucketId, fileSelection, videoSelection);
            case 2:
                return buildMediaSelection(bucketId, fileSelection, imageSelection, videoSelection);
            case 3:
                return buildMixedSelection(bucketId, fileSelection, imageSelection, videoSelection);
            case 0:
                return buildAllSelection(bucketId, fileSelection, imageSelection, videoSelection);
            default:
                FaqLogger.e("LoadMediaDataObservable", "getPageSelection with default!!!");
                return null;
        }
    }

    /**
     * For example, type 0 with a bucket gives three arguments: image type, video type and the
     * converted bucket id. These match the two MEDIA_TYPE placeholders and the bucket placeholder
     * of buildAllSelection.
     */
    private String[] getPageSelectionArgs(long bucketId) {
        switch (MediaModeHolder.mediaMode.getType()) {
            case 1:
                return buildPageArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, bucketId);
            case 2:
                return buildPageArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, bucketId);
            case 3:
                return buildPageArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, bucketId);
            case 0:
                return bucketId == -1L ? new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}
                        : new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), BucketIdUtils.toArg(bucketId)};
            default:
                FaqLogger.e("LoadMediaDataObservable", "getPageSelectionArgs with default!!!");
                return null;
        }
    }

    private String buildMediaSelection(long bucketId, String fileSelection, String imageSelection,
                                       String videoSelection) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(MediaStore.Files.FileColumns.MEDIA_TYPE);
        sb.append("=?");
        sb.append(fileSelection);
        sb.append(" AND ");
        sb.append(imageSelection);
        sb.append(") AND ");
        if (bucketId != -1) {
            sb.append(MediaStore.Files.FileColumns.BUCKET_ID);
            sb.append("=? AND ");
        }
        sb.append(videoSelection);
        return sb.toString();
    }

    /**
     * Same shape as buildMediaSelection without the image part, so it takes one type argument plus
     * the optional bucket argument.
     */
    private String buildImageSelection(long bucketId, String fileSelection, String videoSelection) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(MediaStore.Files.FileColumns.MEDIA_TYPE);
        sb.append("=?");
        sb.append(fileSelection);
        sb.append(") AND ");
        if (bucketId != -1) {
            sb.append(MediaStore.Files.FileColumns.BUCKET_ID);
            sb.append("=? AND ");
        }
        sb.append(videoSelection);
        return sb.toString();
    }

    /**
     * The only builder with two MEDIA_TYPE placeholders, joined by OR inside the parentheses,
     * which is why mode 0 supplies two type arguments. By SQL precedence, the image part binds
     * only to the second type test.
     */
    private String buildAllSelection(long bucketId, String fileSelection, String imageSelection, String videoSelection) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(MediaStore.Files.FileColumns.MEDIA_TYPE);
        sb.append("=?");
        sb.append(fileSelection);
        sb.append(" OR ");
        sb.append(MediaStore.Files.FileColumns.MEDIA_TYPE);
        sb.append("=? AND ");
        sb.append(imageSelection);
        sb.append(") AND ");
        if (bucketId != -1) {
            sb.append(MediaStore.Files.FileColumns.BUCKET_ID);
            sb.append("=? AND ");
        }
        sb.append(videoSelection);
        return sb.toString();
    }

    /**
     * Produces the same text as buildMediaSelection; mode 3 pairs it with the audio type argument.
     */
    private String buildMixedSelection(long bucketId, String fileSelection, String imageSelection,
                                       String videoSelection) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(MediaStore.Files.FileColumns.MEDIA_TYPE);
        sb.append("=?");
        sb.append(fileSelection);
        sb.append(" AND ");
        sb.append(imageSelection);
        sb.append(") AND ");
        if (bucketId != -1) {
            sb.append(MediaStore.Files.FileColumns.BUCKET_ID);
            sb.append("=? AND ");
        }
        sb.append(videoSelection);
        return sb.toString();
    }

    /**
     * One argument for the type, plus a second for the bucket unless bucketId is -1.
     */
    private String[] buildPageArgs(int type, long bucketId) {
        return bucketId == -1 ? new String[]{String.valueOf(type)}
                : new String[]{String.valueOf(type), BucketIdUtils.toArg(bucketId)};
    }

    private boolean isFileFiltered(String owner, String filePath) {
        if (owner.endsWith("image/*")) {
            // A generic type is replaced by the one resolved from the file path
            owner = MediaQueryUtils.getMimeType(filePath);
            if (!((ImageMediaConfig) MediaModeHolder.mediaMode).isImageGifAllowed()
                    && MediaFileFilters.isGifMime(owner)) {
                return true;
            }
        }
        if (MediaModeHolder.mediaMode instanceof ImageMediaConfig && !((ImageMediaConfig) MediaModeHolder.mediaMode).isImageHeicAllowed()
                && MediaFileFilters.isHeicPath(filePath)) {
            return true;
        }
        if (MediaModeHolder.mediaMode instanceof ImageMediaConfig && !((ImageMediaConfig) MediaModeHolder.mediaMode).isImageWebpAllowed()
                && MediaFileFilters.isWebpPath(filePath)) {
            return true;
        }
        return owner.endsWith("image/*");
    }

    /**
     * Drops images outside the configured size bounds, where a bound of 0 or less means no limit:
     * a minimum of 1024 with size 500 drops the row, while a maximum of 0 drops nothing. It also
     * drops zero-size rows, rows without a positive creation time, non-image paths and disallowed
     * GIF, WebP or HEIC files. The cast requires the current mode to be a SizeMediaConfig.
     */
    private boolean isImageFiltered(String filePath, long size, long createTime) {
        SizeMediaConfig config = (SizeMediaConfig) MediaModeHolder.mediaMode;
        if (config.getMinSize() > 0 && size < config.getMinSize()) {
            return true;
        }
        if (config.getMaxSize() > 0 && size > config.getMaxSize()) {
            return true;
        }
        if (size == 0) {
            return true;
        }
        if (createTime <= 0) {
            return true;
        }
        if (!MediaFileFilters.isImageFile(filePath)) {
            return true;
        }
        if (!config.allowsGif() && MediaFileFilters.isGifFile(filePath)) {
            return true;
        }
        if (!config.allowsWebp() && MediaFileFilters.isWebpFile(filePath)) {
            return true;
        }
        if (!config.allowsHeic() && MediaFileFilters.isHeicFile(filePath)) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same size and date rules as isImageFiltered to videos. It then drops paths under
     * the DCIM, screenshot or download prefixes when the config disallows them.
     */
    private boolean isVideoFiltered(String filePath, long size, long createTime) {
        VideoMediaConfig config = (VideoMediaConfig) MediaModeHolder.mediaMode;
        if (config.getMinSize() > 0 && size < config.getMinSize()) {
            return true;
        }
        if (config.getMaxSize() > 0 && size > config.getMaxSize()) {
            return true;
        }
        if (size == 0) {
            return true;
        }
        if (createTime <= 0) {
            return true;
        }
        if (!config.allowsDcim() && filePath.startsWith(MediaFileFilters.getDcimPrefix())) {
            return true;
        }
        if (!config.allowsScreenshots() && filePath.startsWith(MediaFileFilters.getScreenshotPrefix())) {
            return true;
        }
        if (!config.allowsDownload() && filePath.startsWith(MediaFileFilters.getDownloadPrefix())) {
            return true;
        }
        return false;
    }

}
