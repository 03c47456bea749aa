// Stand-in for the feedback SDK's MediaStore query base (not available from any registry).
package com.huawei.phoneservice.feedback.media.impl.observable;

import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class MediaQueryObservable<T> extends Observable<T> {
    protected final Uri contentUri = MediaStore.Files.getContentUri("external");

    // Order is read by index in the subclass: id, data, mime (read there as owner), width, height, size,
    // date added, name, mime, date modified, duration, orientation.
    protected final String[] projection = {
        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.DURATION,
        MediaStore.Images.ImageColumns.ORIENTATION
    };

    protected final MediaConfigs configs;

    public MediaQueryObservable(MediaConfigs configs) {
        this.configs = configs;
    }

    protected String getFileSelection() {
        return " AND " + MediaStore.MediaColumns.SIZE + ">0";
    }

    protected String getImageSelection() {
        return MediaStore.MediaColumns.SIZE + ">0";
    }

    protected String getVideoSelection() {
        return MediaStore.MediaColumns.DATA + " IS NOT NULL";
    }

    public abstract void load(ObserverWrapper<T> observerWrapper) throws Throwable;

    @SuppressWarnings("unchecked")
    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        observer.onSubscribe(Disposable.empty());
        try {
            load(new ObserverWrapper<>((Observer<T>) observer));
            observer.onComplete();
        } catch (Throwable t) {
            observer.onError(t);
        }
    }
}
