package com.huawei.phoneservice.feedback.media.api.loader;

import android.app.Application;

import com.huawei.phoneservice.feedback.media.api.loader.bean.PageParams;
import com.huawei.phoneservice.feedback.media.api.model.Media;
import com.huawei.phoneservice.feedback.media.api.model.MediaFolder;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * Both methods return RxJava Observables of lists, so callers receive results by subscribing.
 * loadMedia reads one folder, chosen by bucketId, one page at a time as PageParams gives.
 */
public interface MediaListLoader {

    /**
     * Load the collection of multimedia folders.
     *
     * @param application related context.
     * @return processing thread.
     */
    Observable<List<MediaFolder>> loadFolders(Application application);

    /**
     * Paging loads the collection of multimedia files.
     *
     * @param application related context.
     * @param bucketId    folder ID.
     * @param params      paging parameters.
     * @return processing thread.
     */
    Observable<List<Media>> loadMedia(Application application, long bucketId, PageParams params);
}
