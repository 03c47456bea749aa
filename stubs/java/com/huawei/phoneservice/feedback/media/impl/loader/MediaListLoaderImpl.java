// Stand-in for the feedback SDK's MediaStore list loader (not available from any registry).
package com.huawei.phoneservice.feedback.media.impl.loader;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.huawei.phoneservice.feedback.media.api.loader.MediaListLoader;
import com.huawei.phoneservice.feedback.media.api.loader.bean.PageParams;
import com.huawei.phoneservice.feedback.media.api.model.Media;
import com.huawei.phoneservice.feedback.media.api.model.MediaFolder;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;
import com.huawei.phoneservice.feedback.media.impl.MediaSelector;
import com.huawei.phoneservice.feedback.media.impl.MediaSelectorBuilder;
import com.huawei.phoneservice.feedback.media.impl.observable.LoadMediaDataObservable;
import com.huawei.phoneservice.feedback.media.impl.observable.MediaModeHolder;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaListLoaderImpl implements MediaListLoader {
    @Override
    public Observable<List<MediaFolder>> loadFolders(Application application) {
        return Observable.fromCallable(() -> {
            Map<Long, MediaFolder> folders = new LinkedHashMap<>();
            String[] columns = {MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA};
            String type = MediaStore.Files.FileColumns.MEDIA_TYPE;
            String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
            try (Cursor cursor = application.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    columns, type + "=? OR " + type + "=?", args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    MediaFolder folder = folders.get(cursor.getLong(0));
                    if (folder == null) {
                        folder = new MediaFolder();
                        folder.setId(cursor.getLong(0));
                        folder.setName(cursor.getString(1));
                        folder.setCover(cursor.getString(2));
                        String path = cursor.getString(2);
                        folder.setFolder(path == null ? null : new File(path).getParent());
                        folders.put(folder.getId(), folder);
                    }
                    folder.setCount(folder.getCount() + 1);
                }
            }
            return new ArrayList<>(folders.values());
        });
    }

    @Override
    public Observable<List<Media>> loadMedia(Application application, long bucketId, PageParams params) {
        MediaConfigs configs = MediaSelector.getInstance().getConfigs();
        if (configs == null) {
            configs = new MediaConfigs(new MediaSelectorBuilder());
        }
        MediaModeHolder.mediaMode = configs.mediaMode;
        return new LoadMediaDataObservable(application, bucketId, params, configs);
    }
}
